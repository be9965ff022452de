// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

/** Table data the console can show as a node's list view. */
public interface TableModelInterface extends TableModel {
    Object getObjectAt(int index);

    NodeInterface getNode();

    ElementInterface[] getSelectedObjects(ListSelectionModel selectionModel);

    List getContextMenuActions(ListSelectionModel selectionModel);

    List getToolBarActions(ListSelectionModel selectionModel);

    AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel);
}
