// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import java.awt.Component;
import java.util.List;

/** A view the console embeds while its node is selected. */
public interface CustomViewInterface {
    Component getComponent();

    List getContextMenuActions();

    List getToolBarActions();

    NodeInterface getNode();

    /** Called by the console for each change event of the plug-in. */
    void pluginChange(PluginChangeEvent event);
}
