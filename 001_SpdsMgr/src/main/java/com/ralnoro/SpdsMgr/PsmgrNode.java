package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractNode;
import com.ralnoro.console.plugins.CustomViewInterface;
import com.ralnoro.console.plugins.PluginNavigationInterface;
import com.ralnoro.console.plugins.TableModelInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Defines a node in the navigation tree.
 * 
 */

public class PsmgrNode extends AbstractNode implements SpdNode {
	
	//  Statics and Enums used by the class

	 /** Resource bundle to handle our resource files  */
   protected static WAdminResource bundle = new WAdminResource (PsmgrNode.class);

	/** password manager that supplies the view and the actions of this node. */
  protected PsMgr psMgr;

  /** String used for the tool-tip for the node **/
  private String description = null;
	  


	/** 
	 * Creates a new password manager node with its name and description.
	 * 
	 * 	@param plugin The parent plugin
	 *  @param serv   the server utility used by the password manager
	 * 
	 */
	public PsmgrNode(PluginNavigationInterface plugin, ServUtil serv) {
		super(plugin);
		setName(bundle.getString("Plugin.PassMgr.Name.txt"));
		setDescription(bundle.getString("Plugin.PassMgr.Description.txt"));
		// The node's custom view, context menu and toolbar all come from this PsMgr, so it must
		// exist before any of those are asked for.
		psMgr = new PsMgr(this,serv);
		
	
	}

	
	
	/**
	 * A leaf with no children, so the tree shows it without an expand handle.
	 */
	public boolean getAllowsChildren () { return false; }
	
	public boolean isLeaf () { return true; }
	

	
	public List getContextMenuActions() {

		return psMgr.getContextMenuActions();
	}




  /** We do not display the ListView for PassMgr At This Time 
    *  - therefore, return null as the data 
    */
  public TableModelInterface getListViewData () { return null; }




  /**
   * Used to show the detail information when one clicks on the node.
   * 
   * 	@return the custom view which shows the details
   * 
   */
	public CustomViewInterface getCustomView() {

        // The trace is written only when the PLUGIN_OPS diagnostic option is on.
        if (DiagDialog.getOption (DiagDialog.PLUGIN_OPS))
					DiagDialog.writeln ("Plugin:PsmgrNode getCustomView");
		return (psMgr);
	}



	
	public List getToolBarActions () {
		return psMgr.getToolBarActions();
	}	




	/** Return a description string for the tree status line when this node 
   *  is displayed in the left pane of the nodes.
   **/
  public String getStatusLineText() { return null; }




  /** A stub for refresh **/
	public void refresh () { }
	
	
	
	/**
	 * Gets the description of the node
	 * 
	 * @return Description
	 */
	public String getDescription()  {
		// Returns a copy. A null description makes new String throw NullPointerException, so the
		// description must be set before this is called.
		return (new String (description));
	}
   
	
	
	/**
	 * Sets the description of the node
	 * 
	 * @param d  the Description
	 * 
	 */
	public void setDescription(String d) {
		
		 description = d;
	}






/****************************************************************************
 * Method to return the icon for the Navigation View
 * 
 *****************************************************************************/
	public Icon getIcon(int size) {
		ImageIcon icon = null;

		// Only size 16 gets the small image; every other size, not just 32, gets the 32 image.
		if (size == 16)
			icon = bundle.getImageIcon ("Plugin.PassMgr.image");
		else 
			icon = bundle.getImageIcon ("Plugin.PassMgr.32.image");

		return (icon);
	}
	
	
	
}
