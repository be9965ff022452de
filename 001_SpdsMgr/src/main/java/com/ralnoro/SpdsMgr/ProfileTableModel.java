/*
 * Shows process profile records in a read-only Swing table, one row per record and twelve fixed
 * columns. Rows come from a Vector whose elements getValueAt reads as PidItem and
 * getSelectedObjects reads as ElementInterface. An optional user map resolves each pid to a user
 * name. When a pid is missing from that map, getValueAt asks the attached ProfileMgr to reload,
 * searches again, and then caches a fallback entry. Sizes are scaled into K/M/G text. Elapsed
 * seconds are formatted through one GMT calendar that every call shares.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

/**
 * Filename:  ProfileTableModel.java
 * Purpose:   main table interface for Profiler Display
 */
public class ProfileTableModel extends AbstractTableModel {

    /**
     * Shared by all instances; the constructor reads the twelve column header names from it.
     */
    protected static WAdminResource bundle = new WAdminResource(
            ProfileTableModel.class);

    /**
     * Handed back unchanged by getNode; nothing else in this class reads it.
     */
    protected NodeInterface m_node;

    /**
     * Row source, which may be null and then gives zero rows. getValueAt casts each element to
     * PidItem and getSelectedObjects casts it to ElementInterface, so elements must satisfy both
     * casts.
     */
    protected Vector m_list;

    /**
     * Pid-to-user map of UserItem entries. When it is null or empty, the user column shows the
     * name stored in the row. getValueAt may append entries to it.
     */
    protected Vector userVect;

    /**
     * Pass FIRECHANGE or NOFIRECHANGE as the fireChange argument of setUserList.
     */
    public static final boolean FIRECHANGE = true;

    public static final boolean NOFIRECHANGE = false;

    // column widths
    public static final int[] colWidths = {
        8, 8, 6, 2, 6, 6,
        8, 8, 6, 2, 2, 2 };

    // column indexes in Array
    // !!! they must match Colnames !!!
    public static final int ColProcName = 0;

    public static final int ColUser = 1;

    public static final int ColPid = 2;

    public static final int ColThdCnt = 3;

    /**
     * RSS, SIZE and I/O values are shown with a K suffix, or scaled down to M or G once they pass
     * 10240.
     */
    public static final int ColRSS = 4;

    public static final int ColSize = 5;

    public static final int ColRealTime = 6;

    public static final int ColCpuTime = 7;

    public static final int ColIOBytes = 8;

    public static final int ColPri = 9;

    public static final int ColNice = 10;

    public static final int ColMNic = 11;

    // number of columns
    private static final int NumberCols = 12;

    // names of table columns
    protected String[] colNames = new String[NumberCols];

    /**
     * Zero offset and no daylight rule, so calendar fields of an epoch-based millisecond count
     * read directly as elapsed time.
     */
    protected SimpleTimeZone timeZone = null;

    /**
     * Reused by every realTimeToString call, and each call overwrites its time.
     */
    protected GregorianCalendar gcalendar = null;

    // Remember if this is editable
    private boolean isEditable=true;

    /**
     * Stays null until setProfileMgr is called. While it is null, a pid missing from the user map
     * is neither reloaded nor cached.
     */
    private ProfileMgr profileMgr = null;

    /**
     * Constant false, so condLog(String) never writes anything.
     */
    private static final boolean condLog = false;

    public ProfileTableModel(NodeInterface node, Vector itemsList) {
        this.m_node = node;
        this.m_list = itemsList;
        this.userVect = null;

        // Fixing GMT keeps realTimeToString from shifting durations by the local zone offset.
        timeZone = new SimpleTimeZone(0, "GMT");
        gcalendar = new GregorianCalendar();
        gcalendar.setTimeZone(timeZone);

        // init column names -- from Resource Bundle
        String colNamePropPrefix = new String(
                "Plugin.ProfileMgr.Main.ColName.Col-");
        String propertyName;
        for (int i = 0; i < NumberCols; i++) {
            // Keys are 1-based. Column 0 reads "Plugin.ProfileMgr.Main.ColName.Col-1" and column
            // 11 reads "...Col-12", so the bundle order must follow the Col constants.
            propertyName = colNamePropPrefix + Integer.toString(i + 1);
            colNames[i] = new String(bundle.getString(propertyName));
        }
    }

    public void setProfileMgr(ProfileMgr pm) {
        profileMgr = pm;
        return;
    }
    
    /**
     * Replaces the whole row source and fires a full data change, so an attached JTable re-reads
     * the row count and every cell.
     */
    public void setList(Vector v, boolean canBeEdited) {
        this.m_list = v;
        isEditable = false;
        fireTableDataChanged();
    }

    /**
     * A null map is allowed; the user column then falls back to each row's own name. Without
     * fireChange, the new map only shows on the next repaint.
     */
    public void setUserList(Vector uv, boolean fireChange) {
        if (null == uv) {
            DiagDialog.writeln("Table Model setting NULL User List");
        } else {
            DiagDialog.writeln("Table Model setting Populated User List");
        }
        
        userVect = uv;
        
        // only notify listeners when the caller asks for it
        if (fireChange) {
            DiagDialog.writeln("Firing User Vector Change from within TblModel");
            fireTableDataChanged();
        }
    }
    public int getColumnCount() {
        return colNames.length;
    }

    public String getColumnName(int columnIndex) {
        return colNames[columnIndex];
    }

    /**
     * A null list or a row index at or past the list size leaves item null, and each column then
     * returns a fixed header-style label. A zero numeric field shows as blank text, and an index
     * outside 0..11 returns null.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        PidItem item = null;
        if ((m_list != null) && (m_list.size() > rowIndex)) {
            item = (PidItem) m_list.get(rowIndex);
        }

        // Stays 'K' unless a scaling branch below changes it.
        char unit = 'K';

        if (columnIndex == ColProcName) {
            // column #0 (proc name)
            if (null == item) {
                // no row -- pass out col name
                return new String("ProcName");
            }
            if (null == item.getProcName()) {
                return new String("");
            }
            else {
                return item.getProcName().trim();
            }

        } else if (columnIndex == ColUser) {
            // column #1
            if (null == userVect) {
                if (DiagDialog.getOption(DiagDialog.PROFILER)) {
                    DiagDialog.writeln("    UserVector is empty!!!!!");
                }
            }

            if (null == item) {
                // no row -- pass out col name
                return new String("Username");
            }
            // A row with no process name shows a blank user even if the map holds its pid.
            if (null == item.getProcName()) {
                return new String("");
            }
            
            // check for missing user map (empty user list)
            if ((null == userVect) || (0 == userVect.size())) {
                // Without a map, the row's own user name is used, with surrounding whitespace
                // trimmed.
                return item.getUserName().trim();
            }
            // look up the user for this pid
            for (int i = 0; i < userVect.size(); i++) {

                // Linear scan; the first entry whose pid matches wins.
                UserItem ui = (UserItem) userVect.get(i);
                if (ui.pid == item.pid) {
                    return ui.user;
                }
            }
            // failed to find user for this pid!
            // the server processes themselves are not worth considering
            if (item.getProcName().trim().equalsIgnoreCase("spdsserv")
                    || item.getProcName().trim().equalsIgnoreCase("spdssnet")
                    || item.getProcName().trim().equalsIgnoreCase("spdslog")) {
                // These three process names show the row's user name directly and skip the reload.
                return item.getUserName().trim();
            }
            
            // Report the details
            DiagDialog.writeln("Missing user name for pid: " + item.pid
                    + "\nWill reload user list from ProfileMgr.");
            
            // Only with a ProfileMgr attached is a reload tried. Otherwise every call for this
            // cell logs the miss again and returns the row's name.
            if (null != profileMgr) {
                UserItem ui = null;
                
                // Reget the user list
                profileMgr.getUsersTblModel();
                
                // and re-try
                int j;
                // Searches the map again after getUsersTblModel. If getUsersTblModel installs a
                // new list through setUserList, userVect now refers to it.
                for (j = 0; j < userVect.size(); j++) {
                    ui = (UserItem) userVect.get(j);
                    if (ui.pid == item.pid) {
                        break;
                    }
                }
                
                // After a loop with no match, ui still holds the last entry, so j < size is what
                // marks a real hit. On a miss, the row's name is stored under this pid, so the
                // first scan finds it next time and no further reload happens.
                if ((null != ui) && (j < userVect.size())) {
                    // found user for this pid after reload
                    return ui.user;
                }
                
                // User Map not up to date, add as much u can,
                // at least we would not be looking every time again.
                userVect.add(new UserItem(item.getUserName().trim(),
                        item.pid, 0));
            }
            
            return item.getUserName().trim();
        } else if (columnIndex == ColPid) {
            // column #2
            if (null == item) {
                // no row -- pass out col name
                return new String("PID");
            }
            // A zero pid shows as blank, like every zero field below.
            if (0 == item.pid) {
                return new String("");
            }
            else {
                return Integer.toString(item.pid);
            }

        } else if (columnIndex == ColThdCnt) {
            // column #3
            if (null == item) {
                // no row -- pass out col name
                return new String("TCnt");
            }
            if (0 == item.thdCnt) {
                return new String("");
            }
            else {
                return Integer.toString(item.thdCnt);
            }

        } else if (columnIndex == ColRSS) {
            // column #4
            if (null == item) {
                // no row -- pass out col name
                return new String("RSS");
            }
            if (0 == item.rssSz) {
                return new String("");
            }
            // Example: 20480 is over 10240, so (20480+512)/1024 = 20 and the cell reads "20M". A
            // second pass runs only above 10240M, so 20000000 becomes 19531M and then 19G.
            int rss = item.rssSz;
            // reduce number to appropriate range if need be
            if (10240 < rss) {
                // Adding 512 before dividing rounds to the nearest unit instead of down.
                rss = (rss + 512) / 1024;
                unit = 'M'; // set number to megabytes
                if (10240 < rss) {
                    rss = (rss + 512) / 1024;
                    unit = 'G'; // gigabytes
                }
            }
            return Integer.toString(rss) + unit;

        } else if (columnIndex == ColSize) {
            // column #5
            if (null == item) {
                // no row -- pass out col name
                return new String("SIZE");
            }
            if (0 == item.size) {
                return new String("");
            }
            // Same K/M/G scaling and rounding as the RSS column.
            int size = item.size;
            // reduce number to appropriate range if need be
            if (10240 < size) {
                size = (size + 512) / 1024;
                unit = 'M'; // set number to megabytes
                if (10240 < size) {
                    size = (size + 512) / 1024;
                    unit = 'G'; // gigabytes
                }
            }
            return Integer.toString(size) + unit;

        } else if (columnIndex == ColRealTime) {
            // column #6
            if (null == item) {
                // no row -- pass out col name
                return new String("RT");
            }
            // A zero elapsed time shows as blank; any other value is formatted by
            // realTimeToString.
            if (0 == item.realtime) {
                return new String("");
            }
            else {
                return realTimeToString(item.realtime);
            }

        } else if (columnIndex == ColCpuTime) {
            // column #7
            if (null == item) {
                // no row -- pass out col name
                return new String("CPU");
            }
            if (0 == item.cpuTime) {
                return new String("");
            }
            else {
                // CPU time is in seconds too and shares the elapsed-time formatter.
                return realTimeToString(item.cpuTime);
            }

        } else if (columnIndex == ColIOBytes) {
            // column #8
            if (null == item) {
                // no row -- pass out col name
                return new String("I/O");
            }
            // This column shows a single space for zero, where the other columns use an empty
            // string.
            if (0 == item.iobytes) {
                return new String(" ");
            }
            // Same K/M/G scaling and rounding as the RSS column.
            int iobytes = item.iobytes;
            // reduce number to appropriate range if need be
            if (10240 < iobytes) {
                iobytes = (iobytes + 512) / 1024;
                unit = 'M'; // set number to megabytes
                if (10240 < iobytes) {
                    iobytes = (iobytes + 512) / 1024;
                    unit = 'G'; // gigabytes
                }
            }
            return Integer.toString(iobytes) + unit;

        } else if (columnIndex == ColPri) {
            // column # 9
            if (null == item) {
                // no row -- pass out col name
                return new String("Pri");
            }
            // Zero and missing look the same here, since both show as blank.
            if (0 == item.pri) {
                return new String("");
            }
            else {
                return Integer.toString(item.pri);
            }

        } else if (columnIndex == ColNice) {
            // column # 10
            if (null == item) {
                // no row -- pass out col name
                return new String("Nice");
            }
            if (0 == item.nice) {
                return new String("");
            }
            else {
                return Integer.toString(item.nice);
            }

        } else if (columnIndex == ColMNic) {
            // column # 11
            if (null == item) {
                // no row -- pass out col name
                return new String("MNic");
            }
            if (0 == item.mnic) {
                return new String("");
            }
            else {
                return Integer.toString(item.mnic);
            }

        }
        // Reached only for a column index outside 0..11.
        return null;
    }

    /**
     * Treats rt as seconds since the epoch in GMT, then reads the calendar fields back as days,
     * hours, minutes and seconds. Example: 3725 gives " 1:02:05". 90061 is one day plus 3661
     * seconds and gives "1 days   1:01:01".
     */
    public String realTimeToString(int rt) {
        StringBuffer hrs = new StringBuffer("");
        StringBuffer min = new StringBuffer("");
        StringBuffer sec = new StringBuffer("");

        // The 1000L multiplier makes the product a long, so large second counts do not overflow
        // int.
        gcalendar.setTimeInMillis(rt * 1000L);

        // Days are whole years past 1970 times 365, plus the zero-based day of the year. A count
        // under one day leaves the prefix off.
        int val = (gcalendar.get(java.util.Calendar.YEAR) - 1970) * 365;
        val += gcalendar.get(java.util.Calendar.DAY_OF_YEAR) - 1;
        if (0 < val) {
            hrs.append(val);
            hrs.append(" days  ");
        }

        // The hour is padded with a space; minutes and seconds are padded with '0'.
        val = gcalendar.get(java.util.Calendar.HOUR_OF_DAY);
        if (10 > val) {
            hrs.append(' ');
        }
        hrs.append(val);
        hrs.append(':');

        val = gcalendar.get(java.util.Calendar.MINUTE);
        if (10 > val) {
            hrs.append('0');
        }
        hrs.append(val);
        hrs.append(':');

        val = gcalendar.get(java.util.Calendar.SECOND);
        if (10 > val) {
            hrs.append('0');
        }
        hrs.append(val);

        return (hrs.toString());
    }

    /**
     * Every cell is read-only, so setValueAt below never receives an edit.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void setValueAt(Object val, int row, int col) {
        return;
    }

    /**
     * Row 0 is always queried. On an empty table it returns the header label, and every column
     * branch returns a String, so each column reports String.class.
     */
    public Class getColumnClass(int column) {
        return getValueAt(0, column).getClass();
    }

    /**
     * Returns null when there is no list. An index outside the list throws from Vector.get.
     */
    public Object getObjectAt(int index) {
        if(null==m_list) return null;
        return m_list.get(index);
    }

    public int getRowCount() {
        if(m_list == null) return 0;
        return m_list.size();
    }

    public NodeInterface getNode() {
        return m_node;
    }

    /**
     * Walks every row, keeps those the selection model marks as selected, and returns them in row
     * order.
     */
    public ElementInterface[] getSelectedObjects(ListSelectionModel selectionModel) {
        List selectedItemList = new Vector();
        for (int index = 0; ((m_list != null) && (index < m_list.size())); index++) {
            if (selectionModel.isSelectedIndex(index)) {
                ElementInterface item = (ElementInterface)m_list.get(index);
                selectedItemList.add(item);
            }
        }
        // A zero-length typed array makes toArray return an ElementInterface[] sized to the
        // selection.
        return (ElementInterface[])selectedItemList.toArray(new ElementInterface[0]);
    }

    /**
     * This model supplies no context menu actions, toolbar actions or default action, and all
     * three return null.
     */
    public List getContextMenuActions(ListSelectionModel selectionModel) {
        return null;
    }

    public List getToolBarActions(ListSelectionModel selectionModel) {
        return null;
    }

    public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
        return null;
    }

    private void logPrint(String s) {
        DiagDialog.writeln(s);
        return;
    }

    private void condLog() {
        condLog(null);
    }

    private void condLog(String s) {
        if (condLog) {
            logPrint(s);
        }
        return;
    }

}
