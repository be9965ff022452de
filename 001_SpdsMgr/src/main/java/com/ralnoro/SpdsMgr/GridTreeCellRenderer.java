package com.ralnoro.SpdsMgr;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

// draws the grid topology tree: grid root, domains and hosts as folders (even when empty),
// a host's domain as a leaf
public class GridTreeCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    if (value instanceof GridTopoBranch) {
      setIcon(expanded ? getOpenIcon() : getClosedIcon());
    }
    return this;
  }

} // end class GridTreeCellRenderer
