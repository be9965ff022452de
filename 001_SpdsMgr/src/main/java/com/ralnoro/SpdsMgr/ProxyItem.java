/*
 * Pairs a user item with a library item and, optionally, a dataset item, and also serves as the
 * Comparator that orders lists of these pairs. One instance is configured through setSortOrder and
 * setSortAscending and then passed to a sort. compare ignores the sort settings of the items it
 * receives. It uses its own key to choose the user, library or dataset item, calls that item's
 * three-argument compare, and negates the result for descending order.
 */
package com.ralnoro.SpdsMgr;

import java.lang.Error;
import java.util.Comparator;

public class ProxyItem implements Comparator{
    // Sort Enums for Proxy List Sorting

    public  final static int CMP_USER   = 0;
    public  final static int CMP_OSUSER = 1;
    public  final static int CMP_PID    = 2;
    public  final static int CMP_THREAD = 3;
    public  final static int CMP_PORT   = 4;

    /**
     * Keys below 5 compare the user item, 5 and 6 compare the library item, and 7 through 9
     * compare the dataset item.
     */
    public  final static int CMP_LPATH   = 5;
    public  final static int CMP_LREF    = 6;
    public  final static int CMP_OWN     = 7;
    public  final static int CMP_DSET    = 8;
    public  final static int CMP_OPEN    = 9;
    /**
     * Exclusive upper bound, so setSortOrder accepts only 0 through 9.
     */
    private final static int MAX_SORT = 10;

    public  final static int CMP_DEFAULT = 8;

    public UserItem uitem       = null;
    public LibItem litem        = null;
    public DatasetItem dsitem   = null;

    private int sortOrder = CMP_DEFAULT;
    private boolean revOrder = false; // boolean to indicate reverse order

    public ProxyItem(){    } // noop constructor

    public ProxyItem(UserItem u, LibItem l){
        this();
        uitem = u;
        litem = l;
    }

    public ProxyItem(UserItem u, LibItem l, DatasetItem ds){
        this();
        uitem = u;
        litem = l;
        dsitem = ds;
    }

    /**
     * Returns true only when the stored key changes. An out-of-range key such as 10 or -1 is
     * reported as a non-fatal internal error and replaced by CMP_DEFAULT, so the result is then
     * true unless the key was already 8.
     */
    public boolean setSortOrder( int so ){
        int old = sortOrder;
        if ( 0 > so || MAX_SORT <= so ){
            Error err = new Error( "Invalid Proxy sort order: " + so + "\n" +
                                   "To avoid aborting, using default user sort order." );
            SpdError.internalError( err, 1201, false );
            so = CMP_DEFAULT;
        }
        sortOrder = so;
        return (old != so);
    } // method setSortOrder

    /**
     * Direction is stored inverted in revOrder, so its default of false means ascending. Returns
     * whether the direction changed.
     */
    public boolean setSortAscending( boolean newAscend ){
        boolean prevAscend = ! revOrder;
        if ( prevAscend == newAscend ){
            return false; // no change in state
        }
        revOrder = ! newAscend;
        return true; // state has changed
    }

    public boolean isSortAscending() {
        return ! revOrder;
    }


    // The third argument selects the field compared by the user, library or dataset item
    public int compare( Object o1, Object o2 ){
        ProxyItem p1 = (ProxyItem) o1;
        ProxyItem p2 = (ProxyItem) o2;
        int rev = (revOrder) ? -1 : 1;
        switch( sortOrder ) {
            case CMP_USER:
                return p1.uitem.compare( p1.uitem, p2.uitem, UserItem.CMP_USER ) * rev;
            case CMP_OSUSER:
                return p1.uitem.compare( p1.uitem, p2.uitem, UserItem.CMP_OSUSER ) * rev;
            case CMP_PID:
                return p1.uitem.compare( p1.uitem, p2.uitem, UserItem.CMP_PID ) * rev;
            case CMP_THREAD:
                return p1.uitem.compare( p1.uitem, p2.uitem, UserItem.CMP_THREAD ) * rev;
            case CMP_PORT:
                return p1.uitem.compare( p1.uitem, p2.uitem, UserItem.CMP_PORT ) * rev;
            case CMP_LPATH:
                return p1.litem.compare( p1.litem, p2.litem, LibItem.CMP_LPATH ) * rev;
            case CMP_LREF:
                return p1.litem.compare( p1.litem, p2.litem, LibItem.CMP_LREF ) * rev;
            case CMP_OWN:
                return p1.dsitem.compare( p1.dsitem, p2.dsitem, DatasetItem.CMP_OWN ) * rev;
            case CMP_DSET:
                return p1.dsitem.compare( p1.dsitem, p2.dsitem, DatasetItem.CMP_NAME ) * rev;
            case CMP_OPEN:
                return p1.dsitem.compare( p1.dsitem, p2.dsitem, DatasetItem.CMP_OPEN ) * rev;
            default:
                Error err = new Error( "Invalid ProxyItem sort order: " + sortOrder );
                // sortOrder is private and is set only by its initial value or through
                // setSortOrder's range check, so the shown code does not reach this branch.
                SpdError.internalError(err, 1202, true);
                return 0;
        }
    } // method compare

    /**
     * Equality looks only at the user item, so two pairs with the same user but different
     * libraries are equal.
     */
    public boolean equals(Object o){
        ProxyItem pi = (ProxyItem) o;
        return uitem.equals( pi.uitem);
    }
    /**
     * The parts are joined with no separator, and the dataset part is left out when there is none.
     */
    public String toString(){  return new String( uitem.toString() + litem.toString() + ((null == dsitem) ? "" : dsitem.toString()) );  }
}
