// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import java.util.List;
import javax.swing.Icon;

/** A node of a navigation plug-in, as the console shows it. */
public interface NodeInterface {
    String getName();

    /** Icon for size 16 (tree) or 32. */
    Icon getIcon(int size);

    /** Actions (javax.swing.Action) for the node's pop-up menu. */
    List getContextMenuActions();

    /** Actions (javax.swing.Action) for the tool bar while the node is selected. */
    List getToolBarActions();

    /** Table shown as a list view, or null. */
    TableModelInterface getListViewData();

    /** View shown while the node is selected, or null. */
    CustomViewInterface getCustomView();

    /** Text for the console's status line, or null. */
    String getStatusLineText();

    void refresh();
}
