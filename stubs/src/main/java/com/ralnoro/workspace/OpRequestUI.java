// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.workspace;

/** An operation-request UI (only a field type here). */
public interface OpRequestUI {
}
