/*
 * Builds the root of the plugin's navigation tree and the manager nodes beneath it. The
 * constructor takes the node's name and description from the resource bundle, then `_populateNode`
 * fills three parallel vectors with the manager child nodes, their display names and their
 * descriptions. Every child is handed the same `ServUtil` instance, so all managers work against
 * one server connection object. The tree callbacks (`children`, `getChildCount`, `getChildAt`,
 * `getIndex`) all read the node vector. The root offers no actions or list view of its own, only a
 * custom view built lazily on first request.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

public class RootNode extends AbstractNode implements SpdNode {
	/**
	 * Stays null until the constructor calls `setDescription`; `getDescription` copies it with
	 * `new String`, which throws `NullPointerException` while it is null.
	 */
	private String 		description 	=	null;
	/**
	 * The three vectors are parallel: `_populateNode` appends to each in the same order, so index
	 * i in the names and descriptions lists belongs to the node at index i here.
	 */
	protected Vector 	m_childNodesList = null;
	protected Vector 	m_childNamesList = null;
	protected Vector 	m_childDescrList = null;
	protected MgrTableModel	m_tableModel = null;
	/**
	 * Created on the first `getCustomView` call and returned on every later call.
	 */
	private CustomViewInterface m_mainView = null;

	/**
	 * Static, so one bundle serves every `RootNode`; all the name and description keys used in
	 * this class are resolved through it.
	 */
	protected static WAdminResource bundle = new WAdminResource(RootNode.class);

	protected DiagDialog diagDialog;


	/***************************************************************************/
	public RootNode(PluginNavigationInterface plugin)
	{
		super(plugin);
		// `_populateNode` passes `m_plugin` to every child node, so it must be assigned before the
		// call at the end of the constructor.
		m_plugin 		= plugin;
		setName(bundle.getString("Plugin.Name.txt"));
		setDescription(bundle.getString("Plugin.Description.txt"));
		System.err.println("Initializing Root Node");
  		if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
			DiagDialog.writeln("Root Node being Initialized.");
        }
		// Runs last, after the name and description are set, so the child vectors exist before any
		// tree callback can read them.
		_populateNode();
	}

	/***************************************************************************/
	public Enumeration children()
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
			DiagDialog.writeln("Root Node enumerated children : " + m_childNodesList.size());
        }
		// Unlike `getChildCount`, this does not go through `refreshChildLists`; it relies on the
		// constructor having built the vector, and the enumeration walks the live vector.
		return(m_childNodesList.elements());
	}

	/***************************************************************************/
	public int getChildCount()
	{
		// `refreshChildLists` calls `refresh` only when a list is null; the constructor always
		// builds both lists, and `refresh` is empty in this class.
		refreshChildLists();
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
			DiagDialog.writeln("Root Node getChildCount: " + m_childNodesList.size());
        }
		return(m_childNodesList.size());
	}
			  

	/***************************************************************************/
	public TreeNode getChildAt(int index)
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
			DiagDialog.writeln("Root Node getChildAt: " + index);
        }
		// An index outside 0 to size-1 makes `Vector.get` throw `ArrayIndexOutOfBoundsException`;
		// the cast assumes every stored element is a `TreeNode`, which holds for the nodes
		// `_populateNode` adds.
		return((TreeNode)m_childNodesList.get(index));
	}
		   
	/***************************************************************************/
	/**
	*
	*
	* This method returns true always, as this is the root node.
	*/
	/***************************************************************************/
	public boolean getAllowsChildren()
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
			DiagDialog.writeln("Root Node getAllowsChildren: true");
        }
		return(true);
	}

	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/*	NOTE THAT THE NODE ITSELF HAS NO TOOLBAR ACTIONS. EACH PLUGIN MGR
	*	DEFINES ITS OWN.
	*/
	public List getToolBarActions()
	{
		// A new empty list is made on each call, so a caller that adds to it changes nothing
		// shared.
		List toolBarActionsList = new Vector();
		return(toolBarActionsList);
	}

	/***************************************************************************/
	public List getContextMenuActions() {
		List	contextMenuActionsList = new Vector();
		
		if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
			DiagDialog.writeln("Root Node getContextMenuActions: " 
									+ contextMenuActionsList.size());
		}
		return(contextMenuActionsList);
	}

	/***************************************************************************/
	/* 	RootNode does NOT provide a list view for its children.
	*/
	public TableModelInterface getListViewData()
	{
		// Null tells the console there is no table of children to show for this node.
		return(null);
	}

	/***************************************************************************/
	public CustomViewInterface getCustomView()
	{
		// Lazy creation: the view is built from this node once and then reused.
		if (null == m_mainView) {
			m_mainView = new SpdMainView(this);
		}
		
		return(m_mainView);
	}
			

	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	/*	This method builds the list of manager child nodes, all sharing
	*	one server connection.
	*/
	protected void _populateNode()
	{		   
		m_childNodesList = new Vector();
		m_childNamesList = new Vector();
		m_childDescrList = new Vector();

		// The single `ServUtil` instance is given to each manager node below, so they all share
		// one connection state.
		ServUtil serv = new ServUtil();

		// create manager for SpdAcls
		AclNode aclNode = new AclNode(m_plugin, serv);
		m_childNodesList.add(aclNode);
		// Links the child back to this root so the tree can walk upward from any manager node.
		aclNode.setParent(this);
		m_childNamesList.add(bundle.getString("Plugin.AclMgr.Name.txt"));
		m_childDescrList.add(bundle.getString("Plugin.AclMgr.Description.txt"));

		// create manager for SpdPsmgr
		PsmgrNode psmgrNode = new PsmgrNode(m_plugin, serv);
		m_childNodesList.add(psmgrNode);
		psmgrNode.setParent(this);
		m_childNamesList.add(bundle.getString("Plugin.PassMgr.Name.txt"));
		m_childDescrList.add(bundle.getString("Plugin.PassMgr.Description.txt"));

		// create manager for SpdServers
		ServerNode serverNode = new ServerNode(m_plugin, serv);
		m_childNodesList.add(serverNode);
		serverNode.setParent(this);
		m_childNamesList.add(bundle.getString("Plugin.ServerMgr.Name.txt"));
		m_childDescrList.add(bundle.getString("Plugin.ServerMgr.Description.txt"));
		
		// create manager for SpdProfiles
		ProfileNode profileNode = new ProfileNode(m_plugin, serv);
		m_childNodesList.add(profileNode);
		profileNode.setParent(this);
		m_childNamesList.add(bundle.getString("Plugin.ProfileMgr.Name.txt"));
		m_childDescrList.add(bundle.getString("Plugin.ProfileMgr.Description.txt"));
		
		// create manager for SpdProxys
		ProxyNode proxyNode = new ProxyNode(m_plugin, serv);
		m_childNodesList.add(proxyNode);
		proxyNode.setParent(this);
		m_childNamesList.add(bundle.getString("Plugin.ProxyMgr.Name.txt"));
		m_childDescrList.add(bundle.getString("Plugin.ProxyMgr.Description.txt"));

		// create manager for SpdGrids
		if (DiagDialog.enableGridMgmt) {
			GridNode gridNode = new GridNode(m_plugin, serv);
			m_childNodesList.add(gridNode);
			gridNode.setParent(this);
			m_childNamesList.add(bundle.getString("Plugin.GridMgr.Name.txt"));
			m_childDescrList.add(bundle.getString("Plugin.GridMgr.Description.txt"));
		}

	}

	/***************************************************************************/
	/**
	*
	*
	* Does nothing; the managers do their work when their actions are
	* executed.
	*/
	/***************************************************************************/
	public void refresh()
	{
	}

	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	public Icon getIcon(int size)
	{
		return(m_plugin.getIcon(size));
	}
	/***************************************************************************/
	public int getIndex(TreeNode treeNode)
	{
		// Returns -1 for a node that is not one of this root's children, as `Vector.indexOf` does.
		return(m_childNodesList.indexOf(treeNode));
	}
	/***************************************************************************/
	public String getStatusLineText()
	{
		// An empty string, not null, so callers always receive a usable string.
		return(new String(""));
	}
	/***************************************************************************/
	public void drop(Vector dropItems) {
	}
	/***************************************************************************/
	/***************************************************************************/
	/***************************************************************************/
	public String getDescription()
	{
		// Returns a copy of the description.
		return(new String(description));
	}
	/***************************************************************************/
	public void setDescription(String d)
	{
		description = d; 
	}
	/***************************************************************************/
	protected void refreshChildLists()
	{
		// A null list triggers `refresh`, which does nothing in this class, so the lists are only
		// rebuilt if a subclass overrides `refresh`.
		if (null == m_childNodesList || null == m_childNamesList) {
			refresh();
		}
	}
}
