/*
 * Leaf node for the ACL manager plugin in the navigation tree: its name, description and icons
 * come from a resource bundle, and it passes requests for the custom view, context menu actions
 * and toolbar actions to an AclMgr. The constructor creates that AclMgr, giving it this node and
 * the server utility, and every later delegating call goes to that one instance. The node supplies
 * no list view data and no status text, and refresh does nothing.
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

public class AclNode extends AbstractNode
   implements SpdNode
{
   
   protected static WAdminResource bundle = new WAdminResource(AclNode.class);

   protected AclMgr aclMgr;

   private String description = null;

   public AclNode(PluginNavigationInterface plugin, ServUtil serv) {
      super(plugin);
      this.setName(bundle.getString("Plugin.AclMgr.Name.txt"));
      this.setDescription (bundle.getString("Plugin.AclMgr.Description.txt"));
      aclMgr = new AclMgr(this, serv);
   }

   public boolean getAllowsChildren(){ return false; }
   public boolean isLeaf() { return true; }

   public List getContextMenuActions (){
      return aclMgr.getContextMenuActions();
   }

   public TableModelInterface getListViewData (){
      return null;
   }


   public CustomViewInterface getCustomView(){
       if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
          DiagDialog.writeln("Plugin:AclNode getCustomView");
       }
       return aclMgr;
    }


   public List getToolBarActions (){
      return aclMgr.getToolBarActions();
   }

   public java.lang.String getStatusLineText (){
      return null;
   }

   public void refresh() {
   }

   public String getDescription () {
      // new String(description) throws NullPointerException while description is null.
      return new String(description);
   }

   public void setDescription(String d){
       description = d;
   }

    public Icon getIcon(int width) {
       ImageIcon icon = null;
       // Only a width of exactly 16 picks the small image; any other width, 32 or not, gets the
       // large one.
       if (width == 16) 
          icon = bundle.getImageIcon("Plugin.AclMgr.image"); 
       else
          icon = bundle.getImageIcon("Plugin.AclMgr.32.image"); 
       return icon;
    }



} // eof AclNode
