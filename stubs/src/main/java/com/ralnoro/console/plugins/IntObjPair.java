// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

/** An index with the object found at that index. */
public class IntObjPair {
    private final int index;
    private final Object child;

    public IntObjPair(int index, Object child) {
        this.index = index;
        this.child = child;
    }

    public Object getChild() { return child; }
}
