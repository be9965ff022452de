// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

/** Marker for an object selected in a list view. */
public interface ElementInterface {
}
