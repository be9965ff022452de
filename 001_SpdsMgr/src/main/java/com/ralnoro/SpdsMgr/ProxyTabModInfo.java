/*
 * Holds the column metadata for the proxy table. Eleven header strings are loaded from the
 * resource bundle when an instance is built. A static table maps each column index to a ProxyItem
 * sort key, or to -1 for a column that cannot be sorted. Sort-key lookups and the column count are
 * static and need no instance, while header lookups read the per-instance name array. Out-of-range
 * indexes are reported through SpdError.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.workspace.WAdminResource;
import java.lang.Error;

final class ProxyTabModInfo {

    private String[] infoColName = null;
    
    protected static WAdminResource bundle = new WAdminResource(ProfileMgr.class);    
    protected final static String m_colNamePropPrefix = "Plugin.ProxyMgr.TableColHdr.Name.Col-";        

    /**
     * Indexed by column id, with -1 marking the library-number and ACL columns (4 and 8) as
     * unsortable. For example, column 3 maps to CMP_PORT, which is 4. The array has eleven
     * entries, the same as MAX_ID, so the column count matches the header array.
     */
    private static final int[] infoSortKey =  { ProxyItem.CMP_USER, ProxyItem.CMP_PID,
                                                ProxyItem.CMP_THREAD, ProxyItem.CMP_PORT,
                                                -1, ProxyItem.CMP_LPATH,
                                                ProxyItem.CMP_LREF, ProxyItem.CMP_OWN,
                                                -1, ProxyItem.CMP_DSET,
                                                ProxyItem.CMP_OPEN };

    public final static int USER_ID = 0;
    public final static int PID_ID = 1;
    public final static int THREAD_ID = 2;
    public final static int PORT_ID = 3;
    public final static int LIB_NUM_ID = 4;
    public final static int LIB_PATH_ID = 5;
    public final static int LIB_REF_ID = 6;
    public final static int OWNER_ID = 7;
    public final static int DEF_ACL_ID = 8;
    public final static int DATA_SET_ID = 9;
    public final static int OPEN_ID = 10;

    private static final int MAX_ID = 11;


    // Methods
    public static int getColumnCount(){ return infoSortKey.length; }

    public String getColumnName(int col) { 
        if ( null == infoColName ){
            Error err = new Error("Uninitialized Proxy Column Name for Column:" + 
                                     col + " in ProxyTabModInfo.getColumnName()" );
            SpdError.internalError(err, 1801, true);
        }
        if (0 > col || infoColName.length <= col ) {
            Error err = new Error("Invalid column number specifier: " + col + "\n" +
                                  "Must be between 0 and " + (infoColName.length -1) + " inclusive.");
            SpdError.internalError(err, 1801, true);
        }
        // wrapped in new String to ensure are not returning reference to internal elements        
        return new String(infoColName[col]);
    }    

    /**
     * Case-insensitive linear search that returns the first matching index, or -1 when no header
     * matches. A null name throws NullPointerException.
     */
    public int findColumn( String nm){
        if ( null == infoColName ){
            Error err = new Error("Uninitialized Proxy Column Names Table: " +
                                        "in ProxyTabModInfo.findColumn()" );
            SpdError.internalError(err, 1801, true);
        }
        for ( int i = 0; i < infoColName.length; ++i ){
            if ( nm.equalsIgnoreCase(infoColName[i]) ){
                return i;
            }
        }
        return -1;
    }
    public static int getSortKey( int i ){
        // An out-of-range id such as 11 is reported as non-fatal and falls back to CMP_DEFAULT, so
        // the table sorts by dataset name.
        if ( 0 > i || infoSortKey.length <= i ) {
            Error err = new Error("ProxyTabModInfo.getSortKey(): Invalid column id: " + i + "\n" +
                                  "Ignoring and continuing");
            SpdError.internalError(err, 1802, false);
            return ProxyItem.CMP_DEFAULT;
        }

        if ( DiagDialog.getOption( DiagDialog.PROXY ) 
            || DiagDialog.getOption( DiagDialog.PROXY_SORT ) ) {
            DiagDialog.writeln("ProxyTabModInfo Sort Key is: " + infoSortKey[i]);
        }

        return infoSortKey[i];
    }

    public static boolean isSortable( int i ) {
        if ( 0 > i || infoSortKey.length <= i ) {
            Error err = new Error("ProxyTabModInfo.isSortable(): Invalid column id: " + i + "\n" +
                                  "Ignoring and continuing");
            SpdError.internalError(err, 1803, false);
            return false;
        }

        // A negative table entry marks the column unsortable, so isSortable(4) and isSortable(8)
        // return false.
        if ( 0 > infoSortKey[i] )
            return false;
        else
            return true;
    }
    public ProxyTabModInfo() {
        infoColName = new String[MAX_ID];
        // column headers come from the resource bundle, numbered from 1

        for ( int i = 0; i < MAX_ID; ++i ){
            // Property suffixes are one-based: column 0 reads the key ending in Col-1, and column
            // 10 reads the key ending in Col-11.
            String propertyName = m_colNamePropPrefix + Integer.toString(i + 1);
            infoColName[i] = new String (bundle.getString(propertyName) );
        }
    }
}
