// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.workspace;

/** An application server (only a parameter type here). */
public interface AppServer {
}
