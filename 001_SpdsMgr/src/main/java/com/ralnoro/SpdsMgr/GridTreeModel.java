/*
 * A DefaultTreeModel subclass that passes its constructor arguments through; GridTree casts the
 * tree's model to it before calling reload.
 */
package com.ralnoro.SpdsMgr;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class GridTreeModel extends DefaultTreeModel {

public GridTreeModel (TreeNode root) {
	super (root);
}
public GridTreeModel (TreeNode root, boolean asksAllowsChildren) {
	super (root, asksAllowsChildren);
}
}
