// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import java.util.EventObject;

/** What a plug-in reports through firePluginChange: the type of change and the node it concerns. */
public class PluginChangeEvent extends EventObject {
    private final int type;
    private final NodeInterface node;

    public PluginChangeEvent(Object source, int type, NodeInterface node) {
        super(source);
        this.type = type;
        this.node = node;
    }

    public int getEventType() { return type; }

    /** Host side: the node the change concerns. */
    public NodeInterface getNode() { return node; }
}
