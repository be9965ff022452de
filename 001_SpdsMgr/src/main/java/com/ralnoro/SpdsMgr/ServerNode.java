/*
 * Defines the leaf tree node for the server manager. It takes its name, description and icons from
 * the resource bundle and hands its view and actions to a `ServerMgr` built in the constructor
 * with the shared `ServUtil`. The toolbar and context menu both return the manager's toolbar list,
 * and the manager object itself is returned as the node's custom view.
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

public class ServerNode extends AbstractNode implements SpdNode
{
	protected static WAdminResource bundle =
                        new WAdminResource(ServerNode.class);
	protected ServerMgr serverMgr;
	private String 	description		=	null;

	/***************************************************************************/
	/***************************************************************************/
	public ServerNode(PluginNavigationInterface plugin, ServUtil serv)
	{
		super(plugin);
		setName(bundle.getString("Plugin.ServerMgr.Name.txt"));
		setDescription(bundle.getString("Plugin.ServerMgr.Description.txt"));
		// Passing `this` lets the manager return this node from `getNode`; the manager's
		// constructor builds its whole panel, so creating the node also builds the UI.
		serverMgr = new ServerMgr(this, serv);
	}
	
	///****************** INLINE CHILDREN METHODS ********************////
	/***************************************************************************/
	public boolean getAllowsChildren()
	{
		// Together with `isLeaf` returning true, this makes the tree show no expander for this
		// node.
		return(false);
	}

	/***************************************************************************/
	public boolean isLeaf()
	{
		return(true);
	}
	
	///***************** METHODS TO PROVIDE UI ***********************////
	///***************************************************************************/
	/********* ACTIONS WHEN RIGHT CLICK ON THE SELECTED NODE ***********/
	public List getContextMenuActions()
	{
		// Delegates to the manager, which builds a new list of the same four actions on each call.
		return(serverMgr.getToolBarActions());
	}
	
	//============================= METHOD ===============================
	public TableModelInterface getListViewData()
	{
		// Null means no table view; the node's content comes from the custom view only.
		return(null);
	}
	
	//============================= METHOD ===============================
	// This method is supposed to return the Window data goes within
	public CustomViewInterface getCustomView()
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln("Plugin:ServerNode getCustomView");
	    }
		// The same `ServerMgr` instance is returned on every call.
		return(serverMgr);
	}
	
	/*********** ACTIONS ON TOP, USUALLY SAME AS CONTEXTMENUACTIONS *********/
	public List getToolBarActions()
	{
		return(serverMgr.getToolBarActions());
	}
	
	//****************** METHODS USED AT CREATION ONLY ******************////
	public String getStatusLineText()
	{
		// Returns null, unlike `RootNode`, which returns an empty string.
		return(null);
	}
	
	//**************** METHODS CALLED WHEN COLLAPSED OR EXPANDED ********////
	public void refresh()
	{
	
	}
	
	
	//************************ GETTERS *********************************
	/***************************************************************************/
	public String getDescription()
	{
		// Returns a copy; throws `NullPointerException` if the description was set to null.
		return(new String(description));
	}

	/***************************************************************************/
	public void setDescription(String d)
	{
		description = d; 
	}
	
	/***************************************************************************/
	public Icon getIcon(int size)
	{
		ImageIcon icon = null;
		// Only a size of exactly 16 gets the small image; any other size, such as 24 or 32, gets
		// the 32-pixel image.
		if (size == 16) {
			icon = bundle.getImageIcon("Plugin.ServerMgr.image");
		} else {
			icon = bundle.getImageIcon("Plugin.ServerMgr.32.image");
		}
		return(icon);
	}
	
	
}
