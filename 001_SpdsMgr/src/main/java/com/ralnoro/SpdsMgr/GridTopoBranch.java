/*
 * Non-leaf node of the grid topology tree, carrying a display name, a kind code and a port. The
 * kind decides which lines nodeToString produces, and toString returns the name, which JTree shows
 * as the node label.
 */
package com.ralnoro.SpdsMgr;

import javax.swing.tree.DefaultMutableTreeNode;

public class GridTopoBranch extends DefaultMutableTreeNode {

	public static final int TREENODE_UNKNOWN  = 0;
	public static final int TREENODE_HOST     = 1;
	public static final int TREENODE_LIB      = 2;
	public static final int TREENODE_GRIDROOT = 3;
	
	public String name;
	public int kind;
	public int port;
	
	public GridTopoBranch() {
		super();
		initializeBranch();
	}
	
	public GridTopoBranch(String name, int kind) {
		super();
		initializeBranch();
		this.name = name;
		this.kind = kind;
	}
	
	public GridTopoBranch(String name, int port, int kind) {
		super();
		initializeBranch();
		this.name = name;
		this.kind = kind;
		this.port = port;
	}
	
	/**
	 * Defaults are no name, kind TREENODE_UNKNOWN and port -1; each constructor runs this first
	 * and then overwrites only the fields it is given.
	 */
	private void initializeBranch() {
		this.name = null;
		this.kind = TREENODE_UNKNOWN;	
		this.port = -1;
	}
	
	 @Override public String toString() {
		return name;
	}
	 
	 public String nodeToString() {
			return nodeToString("");
	 }
	 
	 /**
	  * Host and grid-root kinds list name, kind and port; the lib kind is labelled Domain, has no
	  * port and ends with a newline; any other kind gives only the name. For example name h1, port
	  * 5, kind TREENODE_HOST and an empty prefix give "Name: h1\nKind: Host\nPort: 5".
	  */
	 public String nodeToString(String prefix) {
		 String s;
		 if (TREENODE_HOST == kind) {
			 String k = "Host"; 
			 s = new String(prefix + "Name: " + name + "\n" +
					   	    prefix + "Kind: " + k + "\n" +
					   	    prefix + "Port: " + port);			 
		 } else if (TREENODE_LIB == kind) {
			 String k = "Domain"; 
			 s = new String(prefix + "Name: " + name + "\n" +
					        prefix + "Kind: " + k + "\n");
		 } else if (TREENODE_GRIDROOT == kind) {
			 String k = "Grid-Root"; 
			 s = new String(prefix + "Name: " + name + "\n" +
				            prefix + "Kind: " + k + "\n" +
				            prefix + "Port: " + port);			 			 			 
		 } else {
			 s = new String(prefix + "Name: " + name + "\n");
		 }
		 return s;
	 }
	 
	 /**
	  * The four-space prefix indents every line under the header.
	  */
	 public String debugToString() {
		 return new String (
				 "GridTopoBranch:\n" + nodeToString("    ") 
				);
	 }

}
