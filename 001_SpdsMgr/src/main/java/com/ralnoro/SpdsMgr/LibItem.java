package com.ralnoro.SpdsMgr;

import java.util.Comparator;

/**************************************************
 * The LibItem object contains the information provided
 * by the spds_mgr server for a single library defined
 * to that SPDS Manager process.
 *
 * This object is also used for comparisons when sorting
 * a list of LibItems. Sort order 0 sorts by libNum,
 * 1 by libPath and 2 by libRef.
 *
 */
public class LibItem implements Comparator {

    /* A list of valid numeric codes for the above three */
    public static final int CMP_LNUM  = 0;
    /**
     * Sort codes run from CMP_LNUM up to CMP_MAX - 1. compare() checks against this range, so a
     * new order must go below CMP_MAX and CMP_MAX must be raised by one.
     */
    public static final int CMP_LPATH = 1;
    public static final int CMP_LREF  = 2;
    private static final int CMP_MAX  = 3;
    public static final int CMP_DEFAULT = CMP_LPATH;

    public long  libNum;
    public String libPath;
    public String libOwner;
    public long  libAcls;           /* ACLs                       */
    public String libRef;           /* 8 byte ASCII name          */
    public long  libOpenDS;         /* number of open DSs, -1 if unknown */


    public LibItem() {
        libNum  = 0;
        libPath = null;
        libOwner = null;
        libAcls  = 0;
        libRef=null;
        // -1 marks the open count as unknown. getLibFromBuf never sets it, so an item decoded from
        // a reply keeps -1.
        libOpenDS = -1;
    }

    /** Create a new LibItem from a reference to
     * another LibItem object
     *
     * @param li LibItem object to be copied
     */
    public LibItem(LibItem li) {
        libNum   = li.libNum;
        libPath  = li.libPath;
        libOwner = li.libOwner;
        libAcls  = li.libAcls;
        libRef   = li.libRef;
        libOpenDS = li.libOpenDS;
    }

    /** Create a LibItem object from the content of
     * the supplied ReplyMsg packed buffer.
     *
     * @param r ReplyMsg containing the encoded library
     */
    public LibItem(ReplyMsg r) {
        // The defaults are set first, so libOpenDS keeps -1 because the buffer does not carry it.
        this();
        getLibFromBuf(r);
    }

    /**
     * Fill this object from the values in the ReplyMsg
     * packed buffer.
     *
     * @param reply ReplyMsg containing the encoded library
     */
    public void getLibFromBuf(ReplyMsg reply) {

        // Fields are read in wire order: a 4-byte number, a variable string, an 8-char owner,
        // 4-byte ACLs, then an 8-char reference. If these calls are reordered, every later field
        // is misread.
        libNum   = reply.unpackNextLong(4);
        libPath  = reply.unpackNextString();
        libOwner = reply.unpackNextChar(8);
        libAcls  = reply.unpackNextLong(4);
        libRef   = reply.unpackNextChar(8);

    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new String(
            "Num="         + this.libNum +
            " Path="         + this.libPath +
            " Owner="         + this.libOwner +
            " Acls="         + this.libAcls +
            " LibRef="         + this.libRef +
            " NumOpen="         + this.libOpenDS
            );
    }

    /** {@inheritDoc}
     *
     * By default sort by File Path. */
    public int compare(Object o1, Object o2) {
        return compare(o1, o2, CMP_DEFAULT);
    }

    /** Compare two LibItem objects, o1 & o2 and return a negative
     * value if the first is "less than" the second, 0 if they are
     * equal or a positive value if the second is "less than" the
     * first according to the numeric order specified in cmp.
     *
     * @param o1 LibItem object
     * @param o2 LibItem object
     * @param cmp  sort order code (CMP_LNUM, CMP_LPATH or CMP_LREF)
     * @return Comparator result
     */
    public int compare(Object o1, Object o2, int cmp) {

        // A code outside 0 to 2 is reported through SpdError. If that call returns, the switch
        // default gives 0, so the items sort as equal.
        if ((CMP_LNUM > cmp) || (CMP_MAX <= cmp))
        {
            java.lang.Error err = new java.lang.Error(
                "Invalid sort order for LibItem: " + cmp);
            SpdError.internalError(err, 1101, true);
        }
        LibItem  l1 = (LibItem)o1;
        LibItem  l2 = (LibItem)o2;
        if ((!(o1.getClass().isInstance(l1))) ||
            (!(o2.getClass().isInstance(l2))))
        {
            java.lang.Error err = new java.lang.Error(
                "Supplied objects for LibItem.compare()  are not an instance of LibItem: " +
                o1.getClass().getName() + " and " + o2.getClass().getName());
            SpdError.internalError(err, 1102, true);
        }

        switch (cmp) {
            case CMP_LNUM:
            {
                // Long.compareTo gives the sign directly, with none of the overflow that
                // subtracting two large longs could cause.
                Long v1 = new Long(l1.libNum);
                return (v1.compareTo(new Long(l2.libNum)));
            }
            case CMP_LPATH:
                // Path and reference order need non-null fields on both items. The no-argument
                // constructor leaves both of them null.
                return (l1.libPath.compareTo(l2.libPath));
            case CMP_LREF:
                return (l1.libRef.compareTo(l2.libRef));
            default:
                return 0;
        }

    }

}
