/*
 * Read-only Swing table model that shows a list of group names in a single column. setList takes
 * the caller's Vector of Strings, sorts it in place without regard to case, and tells the table to
 * refresh. Cells cannot be edited, and a direct setValueAt call raises an internal error. The node
 * and change listener are stored for the owner to use.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

public class GroupTableModel extends AbstractTableModel {

    /**
     * Resource bundle keyed by this class, used to look up the column header text.
     */
    protected static WAdminResource bundle =
        new WAdminResource(GroupTableModel.class);

    protected NodeInterface m_node;

    /**
     * Caller's list, held by reference; setList reorders that same Vector.
     */
    protected Vector m_list;

    protected String colPrefix;
    protected String[] colNames;

    protected UsrChgListener chgListener = null;

    private final static boolean condLog = false;

    /** Group Table Model
     *
     * @param node the node that the data is associated with
     * (things like SPDS domain)
     * @param itemsList
     * @param callback
     */
    public GroupTableModel(NodeInterface node, Vector itemsList, UsrChgListener callback) {

        // The list is stored as given and is not sorted here; only setList sorts.
        this.m_node = node;
        this.m_list = itemsList;

        this.chgListener = callback;

        colPrefix =
            "Plugin.PassMgr.Group.ColumnHeader.";
        colNames = new String[1];
        colNames[0] =
            bundle.getString(colPrefix +"Name.txt");
    }

    /**
     * v must be non-null and hold only Strings, since the sort calls size() and casts each
     * element.
     */
    public void setList(Vector v) {
        m_list = v;

	// and finally sort the list 
        boolean sorting;
	// Bubble sort that repeats passes until one makes no swap; for ["b","A","c"] the first pass
	// swaps to ["A","b","c"] and the second pass ends the loop.
	do {
            int cnt = m_list.size()-1;
            sorting = false;
            for (int i=0; i<cnt; ++i) {
                String itemA =
                    (String) m_list.get(i);
                String itemB =
                    (String) m_list.get(i+1);
                if (0 < itemA.compareToIgnoreCase(itemB)) {
                    m_list.set(i, itemB);
                    m_list.set(i+1, itemA);
                    sorting = true;
                }
            }
        } while (sorting);

        // Fired after sorting so the view redraws the reordered rows.
        fireTableDataChanged();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return colNames.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        return colNames[columnIndex];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // With a null list, column 0 shows an empty string, which matches the single row
        // getRowCount reports in that case.
        String item = null;
        if (null != m_list)
            item =
                (String) m_list.get(rowIndex);

        if (columnIndex == 0)
        {
            if (null == item) return new String("");
            return item.trim();
        }

        return null;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }  

    /**
     * isCellEditable always returns false, so a JTable does not call this; a direct call reports
     * error 1401 with ABORT.
     */
    public void setValueAt(Object val, int row, int col) {
        java.lang.Error err =
            new java.lang.Error(
                "Unallowed attempt to set user table value at "
                +row +"," +col);
        SpdError.internalError(err, 1401, SpdError.ABORT);

        return;
    }

    /**
     * Uses row 0 to find the type; with a null list that row is the empty string, giving String.
     */
    public Class getColumnClass(int column) {
        // use the getValueAt to determine the class. all rows
        // SHOULD hold the same type
        return getValueAt(0, column).getClass();
    }

    public Object getObjectAt(int index) {
        if (null == m_list) return null;
        return (m_list.get(index));
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // A null list still reports one row, which shows as blank.
        if (m_list == null) return 1;
        return m_list.size(); // assume everything ok
    }


    /** Returns the SPDS node for the table model
     */
    public NodeInterface getNode() {
        return m_node;
    }

    /**
     * Returns the list items whose rows are selected.
     */
    public ElementInterface[] getSelectedObjects(
        ListSelectionModel selectionModel) {

        // Walks every row in list order and collects the items whose index is selected.
        List selectedItemList = new Vector();

        for (int index = 0;
             m_list != null && index < m_list.size();
             index++) {

            if (selectionModel.isSelectedIndex(index)) {

                ElementInterface item =
                    (ElementInterface) m_list.get(index);

                selectedItemList.add(item);
            }
        }

        return (ElementInterface[]) selectedItemList.toArray(
            new ElementInterface[0]);
    }

    /**
     * The table offers no context menu, toolbar or default actions.
     */
    public List getContextMenuActions(ListSelectionModel selectionModel) {
        return null;
    }

    public List getToolBarActions(ListSelectionModel selectionModel) {
        return null;
    }

    public AbstractAction getDefaultContextMenuAction(
        ListSelectionModel selectionModel) {
        return null;
    }

    private void logPrint(String s) {
        DiagDialog.writeln(s);
    }

    private void condLog() { condLog(null); }
    private void condLog(String s) {
        if (condLog) logPrint(s);
    }
}
