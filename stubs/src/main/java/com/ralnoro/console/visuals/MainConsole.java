// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.visuals;

import java.awt.Frame;

/** Gives plug-ins the console's main frame, the parent of their dialogs. */
public class MainConsole {
    private static Frame workspace;

    /** The console's frame (null until the host sets it). */
    public static Frame getWorkspace() {
        return workspace;
    }

    /** Host side: registers the console's frame. */
    public static void setWorkspace(Frame frame) {
        workspace = frame;
    }
}
