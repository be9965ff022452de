package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.lang.Error;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Read-only table model over the proxy list; rows are kept sorted in place in proxyAL by the
 * comparator proxySortBy.
 */
public class ProxyTableModel extends SpdAbstractTableModel{

    protected static WAdminResource bundle = new WAdminResource(ProxyTableModel.class);
    
    protected ArrayList proxyAL; // array list for proxy list
    /**
     * Stays -1 until a sort request actually changes the key or direction.
     */
    protected int sortedColNum = -1; // Which proxy column is sorted on.
                                     // Corresponds to the Column number the user sees and can sort on.

    public static final int ColUser = 0;
    public static final int ColPid = 1;
    public static final int ColThread = 2;
    public static final int ColPort = 3;
    public static final int ColLibNum = 4;
    public static final int ColLibPath = 5;
    public static final int ColLibRef = 6;
    public static final int ColLibOwner = 7;
    public static final int ColLibAclDef = 8;
    public static final int ColLibDataSet = 9;
    public static final int ColLibDataSetOpen = 10;

    private boolean isEditable = true;

    private ProxyItem proxySortBy = null;

    private ProxyTabModInfo proxyTabModInfo = null;

    private static final boolean condLog = false;


    // Constructor
    public ProxyTableModel(JTable table, SpdAbstractTableModel subModel,
                          NodeInterface sasMcNode){

        super(table, subModel, sasMcNode);

        proxyTabModInfo = new ProxyTabModInfo();

        proxyAL = null;  // start off with no entries

        // One comparator instance keeps the current key and direction across setList calls; it
        // starts at CMP_DEFAULT, ascending.
        proxySortBy = new ProxyItem(); //sort should be default proxy sort order, when have entries!

        // proxyAL was just set to null, so no initial sort happens here.
        if ( null != proxyAL )
            setList(proxyAL, false);

        return;

    } // Constructor


    // Basic methods for table models
    public boolean isColumnSortable(int col) {
        return ( ProxyTabModInfo.isSortable( col ) );
    }

    /**
     * Names match case-insensitively through findColumn; an unknown name is reported as 1701 and
     * leaves the sort unchanged.
     */
    public boolean setSortBy(String colName, boolean ascend) {
        if ( DiagDialog.getOption( DiagDialog.PROXY ) )
            DiagDialog.writeln( "Sorting Proxy Table setSortBy( " + colName + " )" );

        int colNum = proxyTabModInfo.findColumn( colName );
        if ( 0 > colNum ) {
            Error err = new Error("Attempting Proxy Sort on column: " + colName + " which does not exist.\n" +
                                  "Ignoring Request!");
            SpdError.internalError(err, 1701, false);
            return false;
        }

        if ( DiagDialog.getOption( DiagDialog.PROXY ) )
            DiagDialog.writeln( "    Column Name found at index: " + colNum);

        // Wrap back to the public interface method which takes an integer for conciseness of implementation
        return setSortBy (colNum, ascend);
    }

    /**
     * Returns false only for an unsortable column; a request that changes nothing still returns
     * true.
     */
    public boolean setSortBy( int colNum, boolean ascend){
         
        if ( ! isColumnSortable( colNum ) ) {
            SpdError.showInfo( "Proxy Table Column NOT sortable by: " + colNum );
            if ( DiagDialog.getOption( DiagDialog.PROXY ) )
                DiagDialog.writeln( "    Column is NOT sortable." );
            return false;
        }

        // Column 5 (library path) maps to CMP_LPATH 5, column 9 (data set) to CMP_DSET 8.
        int sk = ProxyTabModInfo.getSortKey( colNum );

        if ( DiagDialog.getOption( DiagDialog.PROXY )
            || DiagDialog.getOption( DiagDialog.PROXY_SORT ) )
            DiagDialog.writeln("    Sort Order Key for column: " + colNum + "  is: " + sk);

        // Implementation information hidden within ProxyItem.
        // default to ascending [not changed] --- however, if changed,
        // it will record that information internally and make change accordingly.

        boolean changed  = proxySortBy.setSortOrder( sk );
        // Non-short-circuit so the direction is always stored, even when the key already changed.
        changed |= proxySortBy.setSortAscending( ascend );

        // only actually re-sort it if has actually changed
        if ( changed ) {
            int prevSortedCol = sortedColNum;
            // Recorded only on a change, so repeating the same request leaves the list and column
            // untouched.
            sortedColNum = colNum;
            // actually sort the array list
            setList( proxyAL, false );
        }
        return true;

    }

    public int getSortedColumn() { return sortedColNum; }

    public boolean getSortedDirection() { return proxySortBy.isSortAscending(); }

    /**
     * Sorts the caller's list in place and keeps a reference to it rather than a copy; a null list
     * gives an empty table. The table is always left non-editable.
     */
    public void setList(ArrayList al, boolean canBeEdited){

        proxyAL = al;

        if ( null != proxyAL ){
            if ( DiagDialog.getOption( DiagDialog.PROXY ) )
                DiagDialog.writeln( "Sorting Proxy Table Items into array." );

            // sort the list into its internal representation
            // so that it is now sorted for the next getValueAt which access it!
            Collections.sort( proxyAL, proxySortBy );
        }

        isEditable = false; // no changes to Proxy Table KEYED by GUI -- that would be a bad idea
        // signal a change to the data
        fireTableDataChanged();
        return;
    }

    /**
     * Returns a new list holding the same item objects, or null when there is no list.
     */
    public ArrayList getList(){
        if ( null == proxyAL ) return null; // no list, no elements
        ArrayList al = new ArrayList( 0 );

        int itemCnt = proxyAL.size();

        for ( int i = 0; i < itemCnt; ++i ){
            al.add( proxyAL.get(i) );
        }

        return al;
    }

    // Methods for AbstractTableModel

    public int getColumnCount(){ return ProxyTabModInfo.getColumnCount(); }

    public String getColumnName(int columnIndex){ return proxyTabModInfo.getColumnName( columnIndex ); }

    /**
    * @param rowIndex row index in the model
    * @param columnIndex column index in the model
    * @return value in the model
    */
    public Object getValueAt(int rowIndex, int columnIndex){

        ProxyItem proxyItem = null;
        UserItem usrItem = null;
        LibItem libItem = null;
        DatasetItem dsItem = null;

        if ( null != proxyAL ){ // grab proxy item if have a proxy item list, otherwise will remain as null
            // rowIndex must be below the list size; ArrayList.get throws otherwise.
            proxyItem =(ProxyItem) proxyAL.get( rowIndex );
            if ( null != proxyItem ){
                usrItem = proxyItem.uitem;
                libItem = proxyItem.litem;
                dsItem = proxyItem.dsitem;
            } // got proxyItem
        }

        String temp;

        // All Strings lowercase and get rid of leading and ending white spaces
        switch ( columnIndex ){
            case ColUser:
                if ( null == usrItem || null == usrItem.user )
                    return new String("");
                else {
                    temp = usrItem.user;
                    temp = temp.trim();
                    temp = temp.toLowerCase();
                    return temp;
                }
            case ColPid:
                if ( null == usrItem ) return new Integer(0);
                return new Integer( usrItem.pid );
            case ColThread:
                // A thread of 0 shows as an empty string, so this column holds both Integer and
                // String values.
                if ( null == usrItem ) return new Integer( 0 );
                else if ( 0 == usrItem.thr ) return new String("");
                return new Integer( usrItem.thr );
            case ColPort:
                if ( null == usrItem ) return new Integer( 0 );
                return new Integer( usrItem.portNum );
            case ColLibNum:
                // Library numbers are shown as Long, unlike the Integer columns above.
                if ( null == libItem ) return new Long( 0 );
                return new Long( libItem.libNum );
            case ColLibPath:
                if ( null == libItem || null == libItem.libPath )
                    return new String("");
                else {
                    temp = libItem.libPath;
                    temp = temp.trim();
                    temp = temp.toLowerCase();
                    return temp;
                }
            case ColLibRef:
                if ( null == libItem || null == libItem.libRef)
                    return new String("");
                else {
                    temp = libItem.libRef;
                    temp = temp.trim();
                    temp = temp.toLowerCase();
                    return temp;
                }
            case ColLibOwner:
                if ( null == dsItem || null == dsItem.dsOwner )
                    return new String("");
                else {
                    temp = dsItem.dsOwner;
                    temp = temp.trim();
                    temp = temp.toLowerCase();
                    return temp;
                }
            case ColLibAclDef:
                if ( null == dsItem )
                    return new String("");
                else {
                    // The ACL value is narrowed to int before formatting.
                    return AclItem.privToString((int) dsItem.dsAcls);
                }
            case ColLibDataSet:
                if ( null == dsItem || null == dsItem.dsName)
                    return new String("");
                else {
                    temp = dsItem.dsName;
                    temp = temp.trim();
                    temp = temp.toLowerCase();
                    return temp;
                } // else info available
            case ColLibDataSetOpen:
                // Needs both the library and the dataset item; either missing gives an empty cell.
                if ( null == libItem || null == dsItem ){
                    return new String("");
                } else {
                    return (dsItem.dsOpen? "Y" : "N");
                }
            default:
                if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) ){
                    DiagDialog.writeln("*** Internal Error ***\n" +
                                       "Invalid column index from ProxyTableModel.getValueAt( " +
                                       rowIndex + ", " + columnIndex + " )." );
                } // DiagDialog.getOption( DiagDialog.INTERN_ERRS )
                // An unknown column yields null, with a diagnostic only when INTERN_ERRS is on.
                return null;
        } // switch on columnIndex
    } // getValueAt()

    public boolean isCellEditable(int row, int col){ return false; }

    public void setValueAt(Object val, int row, int col){ return; }

    /**
     * The column class is taken from row 0's value; with no list the placeholders decide it, and
     * for the thread column it depends on row 0's thread number.
     */
    public Class getColumnClass(int column) { return getValueAt( 0, column).getClass(); }


    public Object getObjectAt(int index){
        return null;
    }

    public int getRowCount() {
        // No list means no rows.
        return (( null != proxyAL ) ? proxyAL.size() : 0); // no proxy list -- no rows in table
    }

    public ProxyTabModInfo getProxyTabModInfo(){ return proxyTabModInfo; }

    public NodeInterface getNode(){ return m_node; }

    /**
     * We are implementing customView interface method
     *
     * Get all the selected objects that the view represents
     * @param selectionModel List selections
     * @return The array of selected Objects
     * @see com.ralnoro.console.plugins.CustomViewInterface#getSelectedObjects(javax.swing.ListSelectionModel)
     */
    public ElementInterface[] getSelectedObjects(ListSelectionModel selectionModel) {
        List selectedItemList = new Vector();
        // The null check sits in the loop condition, so a missing list gives an empty array.
        for (int index = 0; proxyAL != null && index < proxyAL.size(); ++index) {
            if (selectionModel.isSelectedIndex(index)) {
                ElementInterface item =  (ElementInterface) proxyAL.get(index);
                selectedItemList.add(item);
            }
        }
        return (ElementInterface[]) selectedItemList.toArray(new ElementInterface[0]);
    }

    /**
     * Returns the list of context menu actions for this view.
     * @param selectionModel List selections
     * @return The list of context menu actions, or null if there are none
     * @see com.ralnoro.console.plugins.CustomViewInterface#getContextMenuActions(javax.swing.ListSelectionModel)
     */
    public List getContextMenuActions(ListSelectionModel selectionModel) {
        // No context menu items.
        return null;
    }

    /**
     * getContextMenuActions always returns null here, so this returns an empty Vector.
     */
    public List getToolBarActions(ListSelectionModel selectionModel) {
        // First build up the list of context menu actions, to get the latest state.
        List toolBarActions = getContextMenuActions(selectionModel);
        if (toolBarActions == null) {
            return new Vector();
        }
        // A copy is filtered so the context-menu list itself is not altered.
        List copyActions = new Vector();
        // Add all, then remove the actions which are disabled
        copyActions.addAll(toolBarActions);
        for (int i = 0; i < toolBarActions.size(); ++i) {
            Action currentAction = (Action)toolBarActions.get(i);
            if (currentAction.isEnabled() == false) {
                copyActions.remove(currentAction);
                --i;
            }
        }
        toolBarActions = copyActions;
        return toolBarActions;
    }

    /**
     * Returns the default action, which will be invoked
     * when ENTER key is pressed
     * @param selectionModel List selections
     * @return The default action or null if there is none (default)
     * @see com.ralnoro.console.plugins.CustomViewInterface#getDefaultContextMenuAction(javax.swing.ListSelectionModel)
     */
    public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
        // No default action
        return null;
}


    private void logPrint( String s ){
        DiagDialog.writeln( s );
    }

    private void condLog() { condLog(null); }

    /**
     * Intentionally empty; callers get no output.
     */
    private void condLog( String s ){
    } // condLog

    /**
     * Writes only when PROXY_SORT or GUI_ACTIONS diagnostics are enabled.
     */
    private void condLogSortGUI( String s){
        if ( DiagDialog.getOption( DiagDialog.PROXY_SORT )
            || DiagDialog.getOption( DiagDialog.GUI_ACTIONS ) )
            logPrint( s );
    }


} // java class ProxyTableModel
