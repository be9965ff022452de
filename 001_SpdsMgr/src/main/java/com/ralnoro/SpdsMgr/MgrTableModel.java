/*
 * Presents a list of SPDS Manager server entries as a one-column Swing table for the console
 * plugin framework. The list is held by reference, so rows always reflect the caller's list. Each
 * cell is rendered by wrapping the entry's text in a left-aligned JLabel. Selection lookups walk
 * the same list and return the chosen entries to the framework. No menu or toolbar actions are
 * built.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

/**************************************************
 * A simple single column table model for displaying
 * the list of SPDS Manager servers.
 *
 */
public class MgrTableModel extends AbstractTableModel {

    /**
     * Shared by every instance; supplies the localized column heading.
     */
    protected static WAdminResource bundle = new WAdminResource(MgrTableModel.class);

    protected NodeInterface m_node; // the spds_mgr node hosting this list
    protected List m_mgrList;      // the list of spds_mgr servers


    /**
     * Stores the caller's list itself, not a copy, so later additions or removals change the row
     * count without calling this model again.
     */
    public MgrTableModel(NodeInterface node, List itemsList) {
        m_node = node;
        m_mgrList = itemsList;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getColumnCount()
     */
    public int getColumnCount() { // a single column
        return 1;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        // The column index is ignored because there is only one column, and it always gets the
        // same heading.
        return bundle.getString("Plugin.Column.Mgr.txt");
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A fresh label is built on every call, and List.get throws if rowIndex is outside the
        // list.
        JLabel label = new JLabel();
        label.setText((String)m_mgrList.get(rowIndex));
        label.setHorizontalAlignment(JLabel.LEFT);
        return label;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getObjectAt(int)
     */
    public Object getObjectAt(int index) {
        return m_mgrList.get(index);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getRowCount()
     */
    public int getRowCount() {
        return m_mgrList.size();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getNode()
     */
    public NodeInterface getNode() {
        return m_node;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getSelectedObjects(javax.swing.ListSelectionModel)
     */
    public ElementInterface[] getSelectedObjects(ListSelectionModel selectionModel) {
        List selectedItemList = new Vector();

        // Checks every row index against the selection model, so the result follows list order;
        // with nothing selected it returns an empty array.
        for (int index = 0; index < m_mgrList.size(); ++index)
        {
            if (selectionModel.isSelectedIndex(index))
            {
                ElementInterface item = (ElementInterface) m_mgrList.get(index);
                selectedItemList.add(item);
            }
        }

        // Passing a zero-length ElementInterface array lets toArray allocate a result of that
        // element type instead of Object[].
        return (ElementInterface[]) selectedItemList.toArray(new ElementInterface[0]);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getContextMenuActions(javax.swing.ListSelectionModel)
     */
    public List getContextMenuActions(ListSelectionModel selectionModel) {
        // No context menu action list is built for this table.
        return null;
    }

    /**
     * No toolbar action list is built either.
     */
    public List getToolBarActions(ListSelectionModel selectionModel) {
        return null;
    }

    /**
     * No default action is supplied for the selection.
     */
    public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
        return null;
    }

}
