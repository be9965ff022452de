/*
 * Navigation node for the grid plugin in the console tree: it takes its name and description from
 * the resource bundle and creates one GridMgr, passing itself as that view's node. The node never
 * has children, and its toolbar, context-menu and custom-view requests are all answered by that
 * GridMgr.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GridNode extends AbstractNode implements SpdNode {
	protected static WAdminResource bundle = new WAdminResource(GridNode.class);
	protected GridMgr gridMgr;

	private String description = null;

	/**
	 * GridMgr is built last, after name and description are set, and receives this node, which its
	 * getNode then returns.
	 */
	public GridNode(PluginNavigationInterface plugin, ServUtil serv) {
		super(plugin);
		setName(bundle.getString("Plugin.GridMgr.Name.txt"));
		setDescription(bundle.getString("Plugin.GridMgr.Description.txt"));
		gridMgr = new GridMgr(this, serv);
	} // ctor.

	// API method to tell whether this ever has children or not.
	@Override public boolean getAllowsChildren() {
		return (false);
	}

	// Tell whether this object has (leaf == false)
	// or does not have (leaf == true)
	// any other branch objects as children.
	@Override public boolean isLeaf() {
		return (true);
	}

	/**
	 * Reuses GridMgr's toolbar list, so the context menu shows the same four actions.
	 */
	public List getContextMenuActions() {
		return (gridMgr.getToolBarActions());
	}

	public TableModelInterface getListViewData() {
		return (null);
	}

	public CustomViewInterface getCustomView() {
		if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
			DiagDialog
					.writeln("Plugin:GridNode getCustomView");
		}
		return (gridMgr);
	}

	public List getToolBarActions() {
		return (gridMgr.getToolBarActions());
	}

	public String getStatusLineText() {
		return (null);
	}

	public void refresh() {
	}

	@Override public String getDescription() {
		// Returns a new String with the same text as description.
		return (new String(description));
	}
	
	@Override public void setDescription(String s) {
		description = s;
	}

	/**
	 * Size 16 picks the small image; every other size, not only 32, gets the 32-pixel image.
	 */
	@Override public Icon getIcon(int size) {
		ImageIcon icon = null;
		if (size == 16)
			icon = bundle.getImageIcon("Plugin.GridMgr.image");
		else
			icon = bundle.getImageIcon("Plugin.GridMgr.32.image");
		return (icon);
	}

} // class
