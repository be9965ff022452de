package com.ralnoro.SpdsMgr;

import java.util.Comparator;

// this class provides a wrapper for a Database Rec that can be used by a TableModel
public class DatasetItem implements Comparator {
  final static public boolean DUMP = false;  // dataset is NOT open
  final static public boolean OPEN = true;   // dataset IS open

  public long dsNum = 0;
  public String dsName = null;
  public String dsOwner = null;
  public long dsAcls = 0;
  public boolean dsOpen = false;
  public long dsIoState = 0;

  // perform this check for valid supplied ordering
  final static public int CMP_NUM = 0; // compare dataset numbers
  final static public int CMP_NAME = 1; // compare dataset names
  final static public int CMP_OWN = 2; // compare dataset owners
  final static public int CMP_OPEN = 3; // compare open state
  final static private int CMP_MAX = 4; // maximum number of modes
  final static public int CMP_DEFAULT = CMP_NAME;


  public DatasetItem() {

  }

  // if passed an optional reply message, then parse it into instances variables
  public DatasetItem(ReplyMsg r, boolean openDS) {
    this();
    getDSFromBuf(r, openDS);
  }

  // retrieve a new dataset object from the reply
  public void getDSFromBuf(ReplyMsg reply, boolean openDS) {
    // the reply buffer should be properly positioned (by the caller)
    dsNum = reply.unpackNextLong(4);
    dsName = reply.unpackNextChar(32);
    dsOwner = reply.unpackNextChar(8);  // just a fixed length name
    dsAcls = reply.unpackNextLong(4);
    // openDS must match the layout of the reply. When it is false, no I/O state is consumed and
    // dsIoState keeps its previous value, which is 0 for a new item.
    if (openDS) {
      dsIoState = reply.unpackNextLong(4);
      dsOpen = true;
    } else {
      dsOpen = false;
    }
  } // end getDSFromBuf


  // just convert the dataset to a string
  public String toString() {
    return new String("Num=" + dsNum + " Name=" + dsName + " Owner=" + dsOwner + " Acls=" + dsAcls + "IO-State=" + dsIoState + " Open=" + dsOpen);
  } // end toString


  // implement the Comparator interface - DEFAULT compare mode
  public int compare(Object o1, Object o2) {
    return compare(o1, o2, CMP_DEFAULT);
  }


  // implement the Comparator interface with an additional mode option
  public int compare(Object o1, Object o2, int order) {
    DatasetItem d1, d2;

    // Valid orders are 0 to 3, and CMP_MAX is one past the last mode. An order outside that range
    // matches no case below, so it falls through to return 0.
    if (0 > order || CMP_MAX <= order) {
      java.lang.Error err = new java.lang.Error("DatasetItem.compare() with Invalid sort order: " + order);
      SpdError.internalError(err, 801, true);  // trivial error
    }

    // A non-DatasetItem argument fails at this cast with ClassCastException.
    d1 = (DatasetItem) o1;
    d2 = (DatasetItem) o2;

    // sanity check that both objects are correct classes
    if (false == o1.getClass().isInstance(d1) || false == o2.getClass().isInstance(d2)) {
      java.lang.Error err = new java.lang.Error("DatasetItem.compare() but Supplied objects not an instance of DatasetItem: " + o1.getClass().getName()  + " and " + o2.getClass().getName());
      SpdError.internalError(err, 802, true);  // trivial error
    }

    switch (order) {
      // compare on dataset numbers
      case CMP_NUM:
        // always convert to Long objects to ensure same "type" as we compare
        Long l1 = new Long(d1.dsNum); // TIES ALLOWED
        Long l2 = new Long(d2.dsNum);
        return l1.compareTo(l2);

      // compare on dataset names
      case CMP_NAME:
        // be sure to handle null objects correctly
        if (null == d1.dsName && null == d2.dsName) {
          return 0; // TIE
        } else if (null == d1.dsName) {
          return -1; // one is less than 2
        } else if (null == d2.dsName) {
          return 1; // one is greater than 2
        }
        return d1.dsName.compareTo(d2.dsName);  // alpha comparison

      // compare on dataset owners
      case CMP_OWN:
        // be sure to handle null objects correctly
        if (null == d1.dsOwner && null == d2.dsOwner) {
          return 0; // TIE
        } else if (null == d1.dsOwner) {
          return -1; // one is less than 2
        } else if (null == d2.dsOwner) {
          return 1; // one is greater than 2
        }
        return d1.dsOwner.compareTo(d2.dsOwner);  // alpha comparison

      // compare on open state
      case CMP_OPEN:
        // Closed datasets sort before open ones.
        if (d1.dsOpen == d2.dsOpen)
          return 0; // TIE
        else if (d1.dsOpen)
          return 1; // first is "greater"
        else
          return -1; // first is "less"

    }  // end switch

    return 0;
  } // end compare

} // end class DatasetItem
