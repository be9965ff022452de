package com.ralnoro.SpdsMgr;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

// draws the grid topology tree: hosts and domains as folders, host domains as leaves,
// with the node's details as its tool tip
public class GridTreeCellRenderer extends DefaultTreeCellRenderer {

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
    javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
    if (value instanceof GridTopoLeaf) {
      setIcon(getLeafIcon());
      setToolTipText(((GridTopoLeaf)value).nodeToString());
    } else if (value instanceof GridTopoBranch) {
      setIcon(expanded ? getOpenIcon() : getClosedIcon());
      setToolTipText(((GridTopoBranch)value).nodeToString());
    }
    return this;
  }

} // end class GridTreeCellRenderer
