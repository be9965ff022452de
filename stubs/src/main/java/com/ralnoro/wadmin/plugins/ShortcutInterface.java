// Stand-in of the host workspace API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.wadmin.plugins;

import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.ServerContext;
import com.ralnoro.workspace.AppServer;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/** A shortcut plug-in: an entry the workspace puts into one of its menus. */
public interface ShortcutInterface {
    void initPlugin();

    void dispose();

    String getName();

    String getDescription();

    Icon getIcon();

    Icon getLargeIcon();

    JMenuItem getMenuItem();

    /** Where the entry goes; 2 = Tools menu. */
    int getLocations();

    /** Called when the user chooses the entry. */
    void onSelected();

    String saveToExternalFile(String code, String filename, String pathname, AppServer appServer,
            String storedProcessName);

    ServerContext getServerForClassifierMap(ClassifierMap classifierMap);
}
