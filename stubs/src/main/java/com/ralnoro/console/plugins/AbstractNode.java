// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import java.util.Collections;
import java.util.Enumeration;
import javax.swing.tree.TreeNode;

/** Base class of plug-in nodes; a leaf unless a subclass supplies children. */
public abstract class AbstractNode implements NodeInterface, TreeNode {
    protected PluginNavigationInterface m_plugin;
    private String name;
    private TreeNode parent;

    public AbstractNode(PluginNavigationInterface plugin) {
        m_plugin = plugin;
    }

    public PluginNavigationInterface getPlugin() { return m_plugin; }

    public void setName(String name) { this.name = name; }

    public String getName() { return name; }

    public void setParent(TreeNode parent) { this.parent = parent; }

    public TreeNode getParent() { return parent; }

    public int getChildCount() { return 0; }

    public TreeNode getChildAt(int index) {
        throw new ArrayIndexOutOfBoundsException(index);
    }

    public int getIndex(TreeNode node) { return -1; }

    public Enumeration children() { return Collections.emptyEnumeration(); }

    public boolean isLeaf() { return getChildCount() == 0; }
}
