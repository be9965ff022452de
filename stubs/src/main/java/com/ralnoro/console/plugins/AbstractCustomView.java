// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

/** Base class of custom views. */
public abstract class AbstractCustomView implements CustomViewInterface {
    public AbstractCustomView() {
    }
}
