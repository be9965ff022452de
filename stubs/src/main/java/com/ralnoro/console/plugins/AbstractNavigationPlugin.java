// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.workspace.plugins.AboutInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import javax.swing.Icon;

/** Base class of a navigation plug-in: a named root node shown in the console's tree. */
public abstract class AbstractNavigationPlugin implements PluginNavigationInterface {
    private final ConsoleInterface console;
    private final List<Consumer<PluginChangeEvent>> listeners = new CopyOnWriteArrayList<>();
    private Icon icon;
    private String name;
    private String description;
    private String categoryID;
    private NodeInterface rootNode;

    protected AbstractNavigationPlugin(ConsoleInterface console) {
        this.console = console;
    }

    public void setIcon(Icon icon) { this.icon = icon; }

    /** This stand-in keeps one icon for both sizes. */
    public Icon getIcon(int size) { return icon; }

    public void setName(String name) { this.name = name; }

    /** Host side. */
    public String getName() { return name; }

    public void setDescription(String description) { this.description = description; }

    protected void _setCategoryID(String id) { this.categoryID = id; }

    public void setRootNode(NodeInterface node) { this.rootNode = node; }

    /** Host side: the node at the top of the plug-in's tree. */
    public NodeInterface getRootNode() { return rootNode; }

    public abstract boolean supportsDropOperations();

    public abstract boolean needsConnection();

    public abstract AboutInterface getAbout();

    /** Host side: registers a listener for {@link #firePluginChange}. */
    public void addPluginChangeListener(Consumer<PluginChangeEvent> listener) {
        listeners.add(listener);
    }

    /** Delivers a {@link PluginChangeEvent} to every registered listener. */
    public void firePluginChange(int type, NodeInterface node, ArrayList list) {
        PluginChangeEvent event = new PluginChangeEvent(this, type, node);
        for (Consumer<PluginChangeEvent> l : listeners) {
            l.accept(event);
        }
    }
}
