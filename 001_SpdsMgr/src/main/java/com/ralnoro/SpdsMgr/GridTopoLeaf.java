/*
 * Leaf node of the grid topology tree describing one library on a grid node: display name, host,
 * port, grid and node library names, path and option strings. GridMgr enables table info when a
 * leaf is selected and shows its nodeToString text.
 */
package com.ralnoro.SpdsMgr;

import javax.swing.tree.DefaultMutableTreeNode;

public class GridTopoLeaf extends DefaultMutableTreeNode {

	public String name;
	public String host;
	public int port;
	public String lib;
	public String dom;
	public String path;
	public String opts;
	public String ropt;
		
	public GridTopoLeaf() {
		super();
		initializeLeaf();
	}
	
	public GridTopoLeaf(String hostname, int portNum) {
		super();
		initializeLeaf();
		host = hostname;
		port = portNum;	
	}
	
	/**
	 * Host, port, path and options come from the reply; the reply's dom becomes lib, while the dn
	 * argument, the parent domain, goes into dom.
	 */
	public GridTopoLeaf(String nm, String dn, GridInfoReply gir) {
		super();
		initializeLeaf();
		name = nm;  // displayed name of lib domain: i.e <host>:<dom> 
		host = gir.host;
		port = gir.port;
		dom  = dn;  // parent domain name
		lib  = gir.dom;
		path = gir.path;
		opts = gir.opts;
		ropt = gir.ropt;
	}
	
	/**
	 * Every string starts null and port -1, so unset fields show as null or -1 in the text.
	 */
	private void initializeLeaf() {
		this.name = null;
		this.host = null;	
		this.port = -1;	
		this.lib  = null;
		this.dom  = null;
		this.path = null;
		this.opts = null;
		this.ropt = null;
	} // init.
	
	 @Override public String toString() {
		return name;
	}
	 
	 public String nodeToString() {
			return nodeToString("");
	 }
	 
	 /**
	  * Always six lines; the display name is left out, and only debugToString adds it.
	  */
	 public String nodeToString(String prefix) {
		 String s = new String (
				      prefix + "Grid Lib:  " + dom + "\n" +
				      prefix + "Node Lib:  " + lib + "\n" +
				      prefix + "Node Name: " + host +  "    Port: " + port + "\n" +
				      prefix + "Pathname:  " + path + "\n" +
				      prefix + "Options:   " + opts + "\n" +
				      prefix + "ROptions:  " + ropt
		 			);
		 return s;
	 }
	 
	 public String debugToString() {
		 return new String (
				 "GridTopoLeaf:\n" + 
				    "    Display Name: " + name + "\n" +
				    nodeToString("    ") 
				);
	 }

}
