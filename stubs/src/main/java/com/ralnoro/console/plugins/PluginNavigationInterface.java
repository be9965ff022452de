// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import java.util.ArrayList;
import javax.swing.Icon;

/** A navigation plug-in as its nodes see it. */
public interface PluginNavigationInterface {
    /** The plug-in's icon; size 16 or 32. */
    Icon getIcon(int size);

    /** Tells the host that something changed (type 4: "go to this node"). */
    void firePluginChange(int type, NodeInterface node, ArrayList list);
}
