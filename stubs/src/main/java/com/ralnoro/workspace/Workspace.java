// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.workspace;

import java.awt.Frame;
import javax.swing.JFrame;

/** The workspace's main frame; creating one registers it for {@link #getWorkspace()}. */
public class Workspace extends JFrame {
    private static Workspace workspace;

    public Workspace(String title) {
        super(title);
        workspace = this;
    }

    /** The workspace's frame (null until one is created). */
    public static Frame getWorkspace() {
        return workspace;
    }
}
