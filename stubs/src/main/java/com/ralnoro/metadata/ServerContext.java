// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.metadata;

/** A metadata server context (only a return type here). */
public interface ServerContext {
}
