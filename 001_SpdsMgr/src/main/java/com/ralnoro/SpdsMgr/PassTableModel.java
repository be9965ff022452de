package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

/**************************************************
 * A table model for displaying the list of users
 * defined to a SPDS Manager process.
 */
public class PassTableModel extends AbstractTableModel  {

    protected static WAdminResource bundle = new WAdminResource(PassTableModel.class);

    /**
     * The listener may be null. In that case every edit in setValueAt is dropped, because an item
     * changes only after the listener accepts it.
     */
    protected UsrChgListener chgListener = null;
    protected NodeInterface m_node; // the spds_mgr node hosting this list
    /**
     * Held by reference. setList replaces it and sorts the new vector in place.
     */
    protected Vector m_list;  // the list of user entries
    protected String colPrefix;  // localized column heading key
    protected String[] colNames; // array of localized column headings

    /// DEBUG - CONDITIONAL LOGGING UTILITIES
    private static final boolean condLog = false;

    public PassTableModel(NodeInterface node, Vector itemsList, UsrChgListener callback)
    {
        m_node = node;
        m_list = itemsList;
        chgListener = callback;
        colPrefix = "Plugin.PassMgr.User.ColumnHeader.";

        // The array position is the column index. getValueAt, isCellEditable and setValueAt use
        // the same numbers, so a column can only be moved by changing all four together.
        colNames = new String[15];
        colNames[0]  = bundle.getString(colPrefix + "Name.txt"); // User Name
        colNames[1]  = bundle.getString(colPrefix + "Auth.txt"); // Auth Level
        colNames[2]  = bundle.getString(colPrefix + "Perf.txt"); // Performance Level
        colNames[3]  = bundle.getString(colPrefix + "IPAddr.txt");
        colNames[4]  = bundle.getString(colPrefix + "DefGrp.txt");
        colNames[5]  = bundle.getString(colPrefix + "GroupB.txt");
        colNames[6]  = bundle.getString(colPrefix + "GroupC.txt");
        colNames[7]  = bundle.getString(colPrefix + "GroupD.txt");
        colNames[8]  = bundle.getString(colPrefix + "GroupE.txt");
        colNames[9]  = bundle.getString(colPrefix + "Expire.txt"); // Days to Password Expiration
        colNames[10] = bundle.getString(colPrefix + "PWMod.txt");
        colNames[11] = bundle.getString(colPrefix + "LastLogin.txt");
        colNames[12] = bundle.getString(colPrefix + "LoginTO.txt");
        colNames[13] = bundle.getString(colPrefix + "AllowFails.txt");
        colNames[14] = bundle.getString(colPrefix + "NumFails.txt");
    }

    /**
     * Change the vector of items associated with this model and sort
     * it by user name.
     *
     * This uses a simple bubble sort.
     *
     * @param v Vector containing the new list of PassItems
     */
    public void setList(Vector v) {

        // sort new list
        m_list = v;
        // Every entry must have a non-null usrName. Items swap only when strictly greater, so
        // names that match ignoring case keep their order. Example: bob, Al, carl becomes Al, bob,
        // carl in the first pass, and a second pass with no swap ends the loop.
        boolean sorting;
        do
        {
           sorting = false;
           // For an empty or one-item vector, cnt is -1 or 0 and the inner loop is skipped.
           int cnt = m_list.size() - 1;
           for(int i = 0; i < cnt; ++i) {
              PassItem itemA = (PassItem)m_list.get(i);
              PassItem itemB = (PassItem)m_list.get(i+1);

              if (0 < itemA.usrName.compareToIgnoreCase(itemB.usrName)) {
                 m_list.set(i, itemB);
                 m_list.set(i+1, itemA);
                 sorting = true;
              }
           }
        }
        while (sorting);

        // now notify swing that the data changed and the table needs redrawing
        fireTableDataChanged();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getColumnCount()
     */
    public int getColumnCount() {
        return colNames.length; // one per column heading
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int columnIndex) {
        return colNames[columnIndex];
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        PassItem item = null;
        // With a null list every cell is null. This matches the single row that getRowCount
        // reports in that case.
        if (null != this.m_list) {
            item = (PassItem) m_list.get(rowIndex);
        }
        if (null == item) {
            return null;
        } else if (0 == columnIndex) {
            if (null == item.usrName) {
                return (new String(""));
            } else {
                return item.usrName.trim();
            }
        } else if (1 == columnIndex) {
            return (new Integer(item.level));
        } else if (2 == columnIndex) {
            // Any perf other than the three exact codes shows as None, without the error that
            // getUserPerfCmdLvl raises.
            if (PassItem.PERF_LOW == item.perf) {
                return ("Low");
            } else if (PassItem.PERF_MED == item.perf) {
                return ("Med");
            } else if (PassItem.PERF_HGH == item.perf) {
                return ("High");
            } else {
                return ("None");
            }
        } else if (3 == columnIndex) {
            if (null == item.ipAddr) {
                return (new String(""));
            } else {
                return item.ipAddr.trim();
            }
        } else if (4 <= columnIndex && 8 >= columnIndex) {
            // Columns 4 to 8 map to groups[0] through groups[4]. For example, column 6 is
            // groups[2].
            if (null == item.groups[columnIndex - 4]) {
                return (new String(""));
            } else {
                return (item.groups[columnIndex - 4]);
            }
        } else if (9 == columnIndex) {
            // The stored maximum shows as 0, which undoes the substitution made when 0 is entered.
            if (PassItem.MAX_EXPIRE == item.expire) {
                return (new Long(0));
            }
            return (new Long(item.expire));
        } else if (10 == columnIndex) {
            if (null == item.pwLastMod) {
                return (new String(""));
            }

            String parseStr    = "EEE MMM dd HH:mm:ss yyyy";
            // Server text is parsed with English day and month names. Output uses the default
            // locale, so the same timestamp can read differently on other machines.
            SimpleDateFormat idf = new SimpleDateFormat(parseStr, Locale.US);
            SimpleDateFormat odf = new SimpleDateFormat(parseStr);
            ParsePosition pp = new ParsePosition(0);
            Date dateTime = null;
            // parse with a ParsePosition returns null on failure instead of throwing. In both
            // failure paths the raw server text is shown.
            try {
                dateTime = idf.parse(item.pwLastMod, pp);
            }
            catch (java.lang.NullPointerException np) {
                return (item.pwLastMod); /* Return the original because it didnt parse */
            }
            if (null == dateTime) {
                return (item.pwLastMod); /* Return the original because it didnt parse */
            } else {
                return (odf.format(dateTime));
            }

        } else if (11 == columnIndex) {
            if (null == item.lastLogin) {
                return (new String(""));
            }

            String parseStr    = "EEE MMM dd HH:mm:ss yyyy";
            // Same parse and reformat as the password-modified column above.
            SimpleDateFormat idf = new SimpleDateFormat(parseStr, Locale.US);
            SimpleDateFormat odf = new SimpleDateFormat(parseStr);
            ParsePosition pp     = new ParsePosition(0);
            Date dateTime        = null;
            try {
                dateTime = idf.parse(item.lastLogin, pp);
            }
            catch (java.lang.NullPointerException np) {
                return (item.lastLogin); /* Return the original because it didnt parse */
            }
            if (null == dateTime) {
                return (item.lastLogin); /* Return the original because it didnt parse */
            } else {
                return (odf.format(dateTime));
            }
        } else if (12 == columnIndex) {
            // Timeout and allowed failures also show their stored maximum as 0.
            if (PassItem.MAX_TIMEOUT == item.timeout) {
                return (new Long(0));
            }
            return (new Long(item.timeout));
        } else if (13 == columnIndex) {
            if (PassItem.MAX_ALLOWED == item.allowed) {
                return (new Long(0));
            }
            return (new Long(item.allowed));
        }

        // remaining column: accrued login failures
        return (new Long(item.accrued));
    }

    /**
     * Canonical test to determine if a cell can be edited.
     * Auth level, perf level, IP address, groups, expiration,
     * timeout and allowed failures can be edited.
     *
     * @param row
     * @param col
     * @return true if the cell in column col can be edited
     */
    public boolean isCellEditable(int row, int col) {

        // select on the available columns
        if ((1 <= col && 3 >= col) ||  // auth-level, perf-level, or ip-addr
             (9 == col || 12 == col || 13 == col) || // expire, timeout & allowed fails
             (4 <= col && 8 >= col)) { // the various group spots
            // Columns 0, 10, 11 and 14 are read-only, and setValueAt has no case for them.
            return true; // these are the only cells that can be edited
        }

        // return false for all others
        return false;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object val, int row, int col) {

        // A null value is logged and ignored, and the item is left untouched.
        if (null == val) {
            condLog("*** Setting value at " + row + "," + col +
                    " to NULL an instance of UNKNOWN");
            return;
        }
        condLog("*** Setting value at " + row + "," + col +
                " to " + val + " an instance of " + val.getClass());

        // row must be a valid index into m_list. It is not checked here.
        PassItem item = (PassItem) m_list.get(row);
        condLog("Modifying Password Entry: " + item);
        switch (col) {
            case 1:  /* Auth Level */
                condLog("Changing Auth Level at row " + row);

                // fetch the value object
                Integer intNum = (Integer)val;

                // send the requested change to the server (change type 1: level)
                if (null != chgListener) {
                    // The local item changes only when the listener returns 0. Any other result
                    // leaves the shown value as it was.
                    if (0 == chgListener.usrChanged(item, UsrChgListener.CHANGE_AUTH_LEVEL,
                                                  row, col, intNum)) {
                        item.level = intNum.intValue();
                    }
                }
                break;

            case 2:  /* Performance Level */
                condLog("Changing Performance Level at row " + row);
                try {
                    // Only an exact String instance is accepted. Any other class is logged and
                    // ignored.
                    if (Class.forName("java.lang.String") == val.getClass()) {
                        String strVal = (String)val;
                        // newVal is the 1 to 3 code sent to the listener, while newEncodedVal is
                        // the bit stored in the item. For example, "med" sends 2 and stores 64.
                        int newVal = 0; // enumeration code which command level is allowed
                        int newEncodedVal = 0; // raw value in the SPDS encoded password file
                        boolean chgOccurred = true; // flag to determine if there really was a change

                        if (strVal.equalsIgnoreCase("low"))
                        {
                            newVal = 1;
                            newEncodedVal = (int)PassItem.PERF_LOW;
                            // Re-selecting the current level sends nothing to the server.
                            if (item.perf == newEncodedVal) { chgOccurred = false; }
                        }
                        else if (strVal.equalsIgnoreCase("med"))
                        {
                            newVal = 2;
                            newEncodedVal = (int)PassItem.PERF_MED;
                            if (item.perf == newEncodedVal) { chgOccurred = false; }
                        }
                        else if (strVal.equalsIgnoreCase("high"))
                        {
                            newVal = 3;
                            newEncodedVal = (int)PassItem.PERF_HGH;
                            if (item.perf == newEncodedVal) { chgOccurred = false; }
                        }
                        else
                        {
                            java.lang.Error err = new java.lang.Error("Invalid Perf-Lvl String Value: " + strVal);
                            SpdError.internalError(err, 1301, SpdError.ABORT);
                            // This break leaves the switch, so an unknown string is never sent.
                            break;
                        }
                        if (chgOccurred) {
                            condLog("    new value is " + newVal);
                            // change type 2: performance level
                            if (null != chgListener) {
                                if (0 == chgListener.usrChanged(item, UsrChgListener.CHANGE_PERF_LEVEL, row, col,
                                        new Integer(newVal))) {
                                    item.perf = newEncodedVal;
                                }
                            }
                        } else {
                            condLog("   value is unchanged at " + newVal);
                        }
                    }
                    else  {
                        logPrint("    Invalid Perf-Lvl String Class: " + val.getClass());
                        break;
                    }
                } catch (ClassNotFoundException cnfe) {
                    logPrint("    Invalid Perf-Lvl String Class: " + val.getClass());
                    logPrint(cnfe.toString());
                }
                break;

            case 3:  /* IP Address */
                condLog("Changing IP-Address at row " + row);
                if (val.getClass() != (new String()).getClass()) {
                    logPrint("    Invalid IP-Address String Class: " + val.getClass());
                    break;
                }

                String strVal = (String) val;
                // The comparison ignores case, so a change in letter case alone is not sent. A
                // null ipAddr never matches, so any value is sent.
                if (!strVal.equalsIgnoreCase(item.ipAddr)) {
                    condLog("    new value is \"" + strVal + "\"");
                    // change type 7: IP address
                    if (null != chgListener) {
                        if (0 == chgListener.usrChanged(item, UsrChgListener.CHANGE_IP_ADDRESS, row, col, strVal)) {
                            item.ipAddr = strVal;
                        }
                    }
                } else {
                    condLog("   value is unchanged at \"" + strVal + "\"");
                }
                break;


            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                condLog("Changing group name for column " + col);
                if (val.getClass() != (new String()).getClass()) {
                    logPrint("    Invalid String Class: " + val.getClass());
                    break;
                }
                 // strVal is the variable declared under case 3. All switch cases share one scope,
                 // so that declaration must stay ahead of this use.
                 strVal = (String) val;
                if (!strVal.equalsIgnoreCase(item.groups[col-4])) {
                    condLog("    new value is \"" + strVal + "\"");
                    // change type 5: group
                    if (null != chgListener) {
                        if (0 == chgListener.usrChanged(item, UsrChgListener.CHANGE_GROUP,
                                                      row, col, strVal)) {
                            item.groups[col-4] = strVal;
                            condLog("    value successfully changed to \"" + item.groups[col-4] + "\"");
                        }
                    }
                } else {
                    condLog("   value is unchanged at \"" + strVal + "\"");
                }
                break;

            case 9:  /* Days to Expiration */
                condLog("Changing Expiration at row " + row);
                // intNum is declared under case 1, and i under case 12. Later cases reuse both, so
                // those cases must keep their order.
                intNum = (Integer)val;
                if (null != chgListener) {
                    // Here the 0 is replaced before the listener runs, so the server receives
                    // MAX_EXPIRE. Timeout and allowed failures below send the 0 itself and
                    // substitute only in the local item.
                    if (0 == intNum.intValue()) { /* Use the max value instead of 0 */
                        intNum = new Integer((int)PassItem.MAX_EXPIRE);
                    }
                    // change type 4: expiration
                    if (0 == chgListener.usrChanged(item, UsrChgListener.CHANGE_EXPIRES, row, col, intNum)) {
                        item.expire = intNum.intValue();
                    }
                }
                break;

            case 12: /* Timeout */
                condLog("Changing Timeout at row " + row);
                int i;

                intNum = (Integer)val;
                if (null != chgListener) {

                    // change type 3: timeout
                    if (0 == chgListener.usrChanged(item, UsrChgListener.CHANGE_TIMEOUT,
                                                  row, col, intNum)) {
                        i = intNum.intValue();
                        // 0 is stored locally as MAX_TIMEOUT, so getValueAt shows it as 0 again.
                        if (0 == i) {
                            item.timeout = PassItem.MAX_TIMEOUT;
                        } else {
                            item.timeout = i;
                        }
                    }
                }
                break;

            case 13: /* Max Allowed Login Failures */
                condLog("Changing Allowed Login Failures at row " + row);
                intNum = (Integer)val;
                if (null != chgListener) {

                    // change type 6: allowed login failures
                    if (0 == chgListener.usrChanged(item, UsrChgListener.CHANGE_ALLOW_FAILS,
                                                  row, col, intNum)) {
                        i = intNum.intValue();
                        // Same 0-to-maximum substitution as for timeout, using MAX_ALLOWED.
                        if (0 == i) {
                            item.allowed = PassItem.MAX_ALLOWED;
                        } else {
                            item.allowed = i;
                        }
                    }
                }
                break;

            default:
                // Reached for read-only columns only if a caller skips isCellEditable.
                logPrint("Invalid column specified to PassTableModel.setValueAt()");
                break;
        }
    }

    /**
     * This is required in order for JTable to properly
     * assign a cell editor.
     *
     * @param column
     * @return Class in which the column will return provided data
     */
    public Class getColumnClass(int column) {
        // The class is taken from row 0, so every row gets the editor chosen for the first row's
        // value in that column.
        return (this.getValueAt(0,column)).getClass();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getObjectAt(int)
     */
    public Object getObjectAt(int index) {
        if (null == m_list) {
            return null;
        } else {
            return m_list.get(index);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getRowCount()
     */
    public int getRowCount() {
        if (null == m_list) {
            // A null list still reports one row, and getValueAt returns null for each of its
            // cells.
            return 1;
        } else {
            return m_list.size();
        }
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
        List selectedItemList = new java.util.Vector();

        // The null check sits in the loop condition, so a null list gives an empty array.
        for (int index = 0; (null != m_list) && (index < m_list.size()); ++index)
        {
            if (selectionModel.isSelectedIndex(index))
            {
                ElementInterface item = (ElementInterface) m_list.get(index);
                selectedItemList.add(item);
            }
        }

        return (ElementInterface[]) selectedItemList.toArray(new ElementInterface[0]);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getContextMenuActions(javax.swing.ListSelectionModel)
     */
    public List getContextMenuActions(ListSelectionModel selectionModel) {
        return null;
    }

    public List getToolBarActions(ListSelectionModel selectionModel) {
        return null;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.console.plugins.AbstractTableModel#getDefaultContextMenuAction(javax.swing.ListSelectionModel)
     */
    public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
        return null;
    }

    /**
     * Write a line to the diagnostic log
     */
    private void logPrint(String s) {
        DiagDialog.writeln(s);
    }

    /**
     * Allow for conditional logging of requests & responses
     */
    private void condLog() {
        condLog(null);
    }

    /**
     * Allow for conditional logging of requests & responses
     */
    private void condLog(String s) {
        // Logs only when the PSMGR_ADDDEL diagnostic option is set. logPrint itself always writes.
        if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL)) {
            logPrint(s);
        }
    }

}
