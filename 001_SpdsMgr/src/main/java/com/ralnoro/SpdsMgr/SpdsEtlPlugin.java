package com.ralnoro.SpdsMgr;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.wadmin.plugins.ShortcutInterface;
import com.ralnoro.workspace.AppServer;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * Tools-menu plugin. Only onSelected does work, by opening an EtlDialogWrapper on the current
 * workspace; the other interface methods return fixed values.
 */
public class SpdsEtlPlugin implements ShortcutInterface {

    // Resource bundle for the plugin user interface strings
    private static WAdminResource bundle = new WAdminResource(SpdsEtlPlugin.class);
    /**
     * Replaced on every onSelected call; any earlier wrapper reference is dropped.
     */
    private EtlDialogWrapper wrapDialog = null;
    
    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#initPlugin()
     */
    public void initPlugin() {
        // no initilization is required for this plugin
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#dispose()
     */
    public void dispose() {
        // no disposal is required for this plugin
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#getName()
     */
    public String getName() {
    	// These keys must exist in the bundle loaded for SpdsEtlPlugin. That static bundle is
    	// shared by all instances and by the menu action.
    	return bundle.getString("Plugin.SpdsEtlPlugin.PluginName.txt");
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#getDescription()
     */
    public String getDescription() {
        return bundle.getString("Plugin.SpdsEtlPlugin.Description.txt");
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#getIcon()
     */
    public Icon getIcon() {
        // No icons are supplied; both icon getters return null.
        return null;
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#getLargeIcon()
     */
    public Icon getLargeIcon() {
        return null;
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#getMenuItem()
     */
    public JMenuItem getMenuItem() {
        // Create the menu item
        JMenuItem menuItem = new JMenuItem(new ToolsMenuSmcSpdsAction());
        // Each call builds a new menu item with a new action.
        return menuItem;
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#getLocations()
     */
    public int getLocations() {
        // this plugin will be listed on the Tools menu
        return 2;
    }

    /*
     * This method will be called when the plugin is selected.
     * 
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#onSelected()
     */
    public void onSelected() {
        // Start the plugin by creating the ETL dialog wrapper.
        wrapDialog = new EtlDialogWrapper(Workspace.getWorkspace());
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#saveToExternalFile(java.lang.String,
     *      java.lang.String, java.lang.String, com.ralnoro.workspace.AppServer,
     *      java.lang.String)
     */
    public String saveToExternalFile(String code, String filename, String pathname, AppServer appServer,
            String storedProcessName) {
        // SPD doesn't support external file saves
        return new String("FAILURE: SPD doesn't support external file saves");
    }

    /*
     * @see com.ralnoro.wadmin.plugins.ShortcutInterface#getServerForClassifierMap(com.ralnoro.metadata.ClassifierMap)
     * 
     * The {@code getServerForClassifierMap} method returns {@code null}
     * because this plugin will not be assigning a
     * server context to a metadata classifier map.
     */
    public ServerContext getServerForClassifierMap(ClassifierMap classifierMap) {
        return null;
    }

    /**
     * This class represents the action of the plugin's menu item in the Tools menu.
     */
    protected class ToolsMenuSmcSpdsAction extends WsAbstractAction {

        /**
         * Creates a new smcAction for the menu item
         */
        public ToolsMenuSmcSpdsAction() {
            super(bundle, "Plugin.SpdsEtlPlugin.ToolsMenuItem");
        }

        /*
         * Does nothing when the menu item is clicked.
         */
        @Override
        public void actionPerformed(ActionEvent event) {
        }
    }
}
//
//
// ------------------------------------------------------- END CLASS SpdsEtlPlugin -------------------------------------------------------
