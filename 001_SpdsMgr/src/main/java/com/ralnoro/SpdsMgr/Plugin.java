package com.ralnoro.SpdsMgr;

import com.ralnoro.console.ConsoleInterface;
import com.ralnoro.console.plugins.AbstractNavigationPlugin;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.plugins.AboutInterface;

import javax.swing.ImageIcon;

/********************************************************************************
 * Navigation plugin for administering SPDS Manager servers.
 */
public class Plugin extends AbstractNavigationPlugin {

    /** Resource bundle for this plugin */
    protected static WAdminResource bundle = new WAdminResource(Plugin.class);

    ////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for Plugin. Create an initial root node and set properties.
     *
     * @param   console             ConsoleInterface object supporting this Plugin
     */
    public Plugin(ConsoleInterface console) {
        super(console);

        // The icon and the two name strings come from the resource bundle. The category ID is a
        // fixed key.
        ImageIcon icon = bundle.getImageIcon("Plugin.TreeIcon.image");

        // The tree node
        setIcon(icon);

        // The plugin name, description and category Id
        setName(bundle.getString("Plugin.Name.txt"));
        setDescription(bundle.getString("Plugin.Description.txt"));
        _setCategoryID("Environment");

        // Set root node. This node drives all the other nodes in the plugin.
        RootNode newRoot = new RootNode(this);
        setRootNode(newRoot);
    }

    ////////////////////////////////////////////////////////////////////////////
    // NavigationPluginInterface methods
    ////////////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractNavigationPlugin#supportsDropOperations()
     */
    public boolean supportsDropOperations() {
        // False: nothing can be dropped onto this plugin's nodes.
        return false;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractNavigationPlugin#needsConnection()
     */
    public boolean needsConnection() {
        // Tells the console that this plugin does not need a console connection.
        return false;
    }

    /**
     * Return an About object that provides information on this plugin.
     *
     * @return  AboutInterface - information about this plugin
     */
    public AboutInterface getAbout() {
        // A new About object is built on every call.
        return (new AboutSpdsMgr());
    }
}
