// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.metadata;

/** A metadata classifier map (only a parameter type here). */
public interface ClassifierMap {
}
