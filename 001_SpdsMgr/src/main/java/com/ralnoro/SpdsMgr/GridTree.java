/*
 * Builds a Swing tree of grid topology for one host and port, using replies fetched through
 * GridUtil. refreshGridTree empties the shared root, then adds a "Nodes" branch (hosts with their
 * domains) and a "Domains" branch (domains with their hosts). Each node leaf's lib comes from
 * findNodeLibMatch, which searches the finished domain branches. setJTree must run before any
 * refresh, because refresh clears the stored tree's selection and casts its model to
 * GridTreeModel.
 */
package com.ralnoro.SpdsMgr;

import java.lang.Error;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class GridTree {

/**
 * Null until setJTree supplies a tree; refreshGridTree needs it to be set.
 */
private JTree jTree ;
public String name ;
public String host ;
public int port ;
/**
 * The same root object is kept for the whole lifetime; refreshes only replace its children and
 * overwrite its name, kind and port.
 */
private GridTopoBranch gridRoot;
private GridTreeCellRenderer tcr;
private final static boolean condLog = true;
private final static boolean traceLog = true;

public GridTree()
{
	traceLog(">>>>GridTree");
	tcr = new GridTreeCellRenderer();
	// With no host given, the tree starts with host "Unknown" and port -1.
	initializeTree("Unknown",-1);
	gridRoot = new GridTopoBranch("No Grids",GridTopoBranch.TREENODE_GRIDROOT) ;
	traceLog("    <<<<GridTree");
}
public GridTree(String hostname, int hostport)
{
	traceLog(">>>>GridTree with host="+hostname+" port="+hostport);
	tcr = new GridTreeCellRenderer();
	initializeTree(hostname,hostport);
	gridRoot = new GridTopoBranch("No Grids",GridTopoBranch.TREENODE_GRIDROOT) ;
	traceLog("    <<<<GridTree");
}
private void initializeTree (String initHost, int initPort) {
	traceLog(">>>>GridTree.initializeTree");
	host = initHost;
	name = host;
	port = initPort;
	jTree = null ;
	traceLog("    >>>>GridTree.initializeTree");
	return ;
}
public DefaultMutableTreeNode getGridRoot () {
	traceLog(">>>>GridTree.getGridRoot()<<<<");
	return gridRoot ;
}
/**
 * The renderer is installed on the tree before it is stored, so refreshed nodes are drawn by it.
 */
public void setJTree (JTree chgTree) {
	traceLog(">>>>GridTree.setJTree()");
	chgTree.setCellRenderer(tcr);
	jTree = chgTree;
	traceLog("    <<<<GridTree.setJTree()");
}
/**
 * Fields are changed in place and the model is not notified here; refreshGridTree calls reload
 * afterwards.
 */
public void changeGridRoot (String rootNm, int rootKind, int rootPort) {
	traceLog(">>>>GridTree.changeGridRoot()");
	gridRoot.name = rootNm;
	gridRoot.kind = rootKind;
	gridRoot.port = rootPort;
	traceLog("    <<<<GridTree.changeGridRoot()");
}

public void refreshGridTree (String gridHost, int gridPort) {
	traceLog(">>>>GridTree.refreshGridTree()");

	GridUtil gridUtil=null;
	GridInfoReply[] replies=null;
	GridInfoReply[] subReplies=null;
	GridTopoLeaf leaf=null;
	String[] gridLibNm=null;
	String[] nodeLibNm=null;
	condLog("Refreshing Grid Tree: Host="+gridHost+" Port="+gridPort);
	condLog("            Previous: Host="+host+" Port="+port);
	// The new host and port are stored first, so every GridUtil created below queries them.
	host = gridHost;
	port = gridPort;

	gridRoot.removeAllChildren();

	// populate the full Domain list, one branch per domain with its hosts as leaves
	GridTopoBranch domains = new GridTopoBranch("Domains",GridTopoBranch.TREENODE_UNKNOWN);
	// A new GridUtil is created for each query against the same host and port.
	gridUtil = new GridUtil (host, port);
	replies = gridUtil.getGridInfoAllDomains() ;
	gridLibNm = new String[replies.length];
	nodeLibNm = new String[replies.length];

	for (int i=0; i < replies.length; i++) {
		// A domain reply with two hosts gives a branch named after the domain, holding two leaves
		// named after those hosts.
		GridTopoBranch branch = new GridTopoBranch(replies[i].dom,GridTopoBranch.TREENODE_LIB);
		gridUtil = new GridUtil (host, port);
		subReplies = gridUtil.getGridInfoDomainAllHosts(replies[i].dom);
		for (int j=0 ; j < subReplies.length ; j++) {
			leaf = new GridTopoLeaf(subReplies[j].host,replies[i].dom,subReplies[j]);
			branch.add(leaf);
		}
		domains.add(branch);
	}

	// The node branches are built after the domain branches because each node leaf's lib is looked
	// up in the completed domain tree.
	GridTopoBranch nodes = new GridTopoBranch("Nodes",GridTopoBranch.TREENODE_UNKNOWN);
	gridUtil = new GridUtil (host, port);
	replies = gridUtil.getGridInfoAllHosts() ;

	for (int i=0; i < replies.length; i++) {
		GridTopoBranch branch = new GridTopoBranch(replies[i].host,replies[i].port,GridTopoBranch.TREENODE_HOST);
		gridUtil = new GridUtil (host, port);
		subReplies = gridUtil.getGridInfoHostAllDomains(replies[i].host);
		for (int j=0 ; j < subReplies.length ; j++) {
			// the lib name is taken from the matching leaf in the domain branches (above)

			String nlib = findNodeLibMatch(domains,subReplies[j].dom,replies[i].host);

			leaf = new GridTopoLeaf(subReplies[j].dom,subReplies[j].dom,subReplies[j]);
			leaf.lib = nlib;
			leaf.host=replies[i].host;
			leaf.port=replies[i].port;
			branch.add(leaf);

		}
		nodes.add(branch);
	}
	// Nodes is added first, so it appears above Domains under the root.
	gridRoot.add(nodes);
	gridRoot.add(domains);

	// The selection is cleared before the reload, since the old selected paths refer to nodes that
	// were just removed.
	jTree.clearSelection();
	changeGridRoot("Grid Mgr",GridTopoBranch.TREENODE_GRIDROOT,port);
	GridTreeModel treeModel = (GridTreeModel) jTree.getModel();
	treeModel.reload();
	traceLog("    <<<<GridTree.refreshGridTree()");
	return;
}
/**
 * Runs two linear, case-insensitive scans: first for a domain branch by name, then for a host leaf
 * inside it. For example, dom "east" and host "h1" match branch "EAST" and leaf "H1". Returns null
 * on null input (reported as internal error 2501) and when either scan finds nothing.
 */
private String findNodeLibMatch(GridTopoBranch subroot, String dom, String host) {

	traceLog(">>>>GridTree.findNodeLibMatch()");
	int childCnt;
	String libMatch;
	Error err;

	DiagDialog.writeln("Lib Matching Dom="+dom+" and Host="+host);
	if ((null == subroot) || (null == dom) ||( null == host)) {
		err = new Error("Invalid or Null Parameters:\n"+
			"    Branch="+subroot+"\n"+
			"    Domain="+dom+"\n"+
			"    Host="+host);
		SpdError.internalError( err, 2501, false);
		traceLog("    <<<<GridTree.findNodeLibMatch()");
		return null;
	}
	libMatch = "";

	childCnt = subroot.getChildCount();
	GridTopoBranch subChild = null;
	GridTopoLeaf leaf = null;
	DiagDialog.writeln("    "+childCnt+" Domains");
	for (int i=0;i < childCnt; i++) {
		subChild = (GridTopoBranch) subroot.getChildAt(i);
		if (subChild.name.equalsIgnoreCase(dom)) {
			DiagDialog.writeln("    Match found at child "+(i+1));
			break;
		}
		// Resetting on each miss means a null after the loop signals that no domain matched.
		subChild = null;
	}
	if (null == subChild) {
		traceLog ("    <<<<GridTree.findNodeLibMatch() --- no domain match");
		return null;
	}
	childCnt = subChild.getChildCount();
	DiagDialog.writeln("    "+childCnt+" leafs to search");
	for (int i=0; i<childCnt ; i++) {
		leaf = (GridTopoLeaf) subChild.getChildAt(i);
		if (leaf.name.equalsIgnoreCase(host)) {
			DiagDialog.writeln("    Match found at leaf "+(i+1));
			break;
		}
		// A null after this loop signals that no host matched.
		leaf = null;
	}
	if (null == leaf) {
		traceLog("    <<<<GridTree.findNodeLibMatch() --- no host match");
		return null;
	}

	libMatch = new String (leaf.lib);
	DiagDialog.writeln("    Leaf Node Lib: "+libMatch);
	traceLog("    <<<<GridTree.findNodeLibMatch() --- match "+libMatch);
	return libMatch;
}
public String toString() {
	traceLog(">>>>GridTree.toString()<<<<");
	return name ;
}
/**
 * Each line starts with the prefix; debugToString passes four spaces.
 */
public String treeToString(String prefix) {
	traceLog(">>>>GridTree.treeToString()");
	String s = new String(
		prefix+"Name: "+name+"\n"+
		prefix+"Port: "+port
		);
	traceLog("    <<<<GridTree.treeToString()");
	return s;
}
public String debugToString() {
	return new String(
		"GridTree:\n"+
		treeToString("    ")
		);
}
private void logPrint (String s) {
	DiagDialog.writeln(s);
}
/**
 * The no-argument logging overloads forward null as the message.
 */
private void condLog () {
	condLog(null) ;
}
private void condLog (String s) {
	logPrint(s);
}
private void traceLog () {
	traceLog(null);
}
private void traceLog (String s) {
	/** trace option is checked but not acted on; output is always written **/
	if (!DiagDialog.getOption(DiagDialog.GRID_TRACE));
	logPrint(s);
}

}
