// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console;

/** The console a navigation plug-in is loaded into. The plug-in only passes it on to its base class. */
public interface ConsoleInterface {
}
