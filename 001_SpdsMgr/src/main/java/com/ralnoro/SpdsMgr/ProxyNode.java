/*
 * Presents the proxy manager as a single leaf in the console's navigation tree. The constructor
 * reads the node's name and description from the resource bundle, then creates the ProxyMgr that
 * backs the node. The custom view, the context-menu actions and the toolbar actions all come from
 * that one manager. List-view data and status text are null, and refresh does nothing.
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

public class ProxyNode extends AbstractNode implements SpdNode{
    

    protected static WAdminResource bundle = new WAdminResource(ProxyNode.class);
 
    protected ProxyMgr proxyMgr;
    private String description = null;        

    public ProxyNode(PluginNavigationInterface plugin, ServUtil serv){         
        super(plugin);
        setName(bundle.getString("Plugin.ProxyMgr.Name.txt"));
        setDescription(bundle.getString("Plugin.ProxyMgr.Description.txt"));
        proxyMgr = new ProxyMgr(this, serv);
    }

    public boolean getAllowsChildren()  { return false; }

    public boolean isLeaf()  {  return true; }

    /**
     * The context menu and the toolbar share the manager's toolbar action list.
     */
    public List getContextMenuActions(){
        return proxyMgr.getToolBarActions();
    }
    
    public TableModelInterface getListViewData(){ return null; }
    
    public CustomViewInterface getCustomView(){ 
        if ( DiagDialog.getOption(DiagDialog.PLUGIN_OPS) ) DiagDialog.writeln("Plugin:ProxyNode getCustomView");
        return proxyMgr; 
    }

    public List getToolBarActions(){
        return proxyMgr.getToolBarActions();
    }

    public String getStatusLineText(){ return null; }
    
    public void refresh() {  } // do nothing
        

    /**
     * Returns a new String copy of the stored description rather than the stored reference.
     */
    public String getDescription(){  return new String( description ); }
    
    public void setDescription( String d){  description = d; }


    /**
     * Returns an icon for this node.
     * @param size 16 for the small icon, any other value for the large icon.
     * @return The icon that represents this node.
     */
    public Icon getIcon( int size ) {
        ImageIcon icon = null;

        // Only a size of exactly 16 selects the small image; any other size, such as 24, gets the
        // 32-pixel image.
        if ( size == 16 ) { // 16x16 icon
            icon  = bundle.getImageIcon("Plugin.ProxyMgr.image");
        } else { // 32x32 icon
            icon = bundle.getImageIcon("Plugin.ProxyMgr.32.image");
        }

        return icon;
    } 
}
