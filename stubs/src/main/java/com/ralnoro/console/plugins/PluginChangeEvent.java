// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import java.util.ArrayList;
import java.util.EventObject;

/** What a plug-in reports through firePluginChange: a type, a node and a list. */
public class PluginChangeEvent extends EventObject {
    private final int type;
    private final NodeInterface node;
    private final ArrayList list;

    public PluginChangeEvent(Object source, int type, NodeInterface node, ArrayList list) {
        super(source);
        this.type = type;
        this.node = node;
        this.list = list;
    }

    public int getEventType() { return type; }

    public NodeInterface getNode() { return node; }

    public ArrayList getList() { return list; }
}
