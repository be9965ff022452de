/*
 * Holds one SPD server user record (SPD user name, O/S user, process id, thread id and port),
 * built from fields or unpacked from a fixed-layout server buffer. Several items are read at once
 * from a USERS=ALL reply by stepping through it in 16-byte records. The class is also its own
 * Comparator: compare sorts by any of five keys chosen by a CMP_ code, puts nulls first, and
 * equals builds on the default user-name order.
 */
package com.ralnoro.SpdsMgr;

import java.util.Comparator;
import java.util.Vector;

// =========================================================================== CLASS UserItem ===========================================================================
/// SPD Server User Item
//
public class UserItem
implements Comparator {

	/**
	 * Size of one record in a USERS=ALL buffer: an 8-byte user name at 0x00, a 4-byte pid at 0x08
	 * and a 4-byte port at 0x0C.
	 */
	private static final int userItemBufSize = 16;

	public static final int CMP_USER     = 0,
	                        CMP_OSUSER   = 1,
	                        CMP_PID      = 2,
	                        CMP_THREAD   = 3,
	                        CMP_PORT     = 4;
	/**
	 * Exclusive upper bound on order codes; compare rejects any order below 0 or at or above this
	 * value.
	 */
	private static final int CMP_MAX     = 5;
	public static final int CMP_DEFAULT  = CMP_USER;

    public String               user, osUsr;
	public int                  pid, thr, portNum;
	
	private static final boolean condLog = false;

	public UserItem() {
		clearUserItem();
	}
	
	private void clearUserItem () {
		user = null; osUsr = null; pid = 0; thr = 0; portNum = 0;
	}
	
	/**
	 * The buffer constructors set only user, pid and portNum, so osUsr stays null and thr stays 0,
	 * the Java field defaults.
	 */
	public UserItem(byte[] buf) {
		getUserFromBuf(buf, 0);
	}
	
	public UserItem(byte[] buf, int offset) {
		getUserFromBuf(buf, offset);
	}
	
	/**
	 * 
	 * @param u user
	 * @param p pid
	 * @param pn portNum
	 */
	public UserItem(String u, int p, int pn) {
		user = u; osUsr = null; pid = p; thr = 0; portNum = pn;
	}

	public UserItem(String u, String ou, int p, int t, int pn) {
		user = u; osUsr = ou; pid = p; thr = t; portNum = pn;
	}
	
	public UserItem(UserItem ou) {
		this(ou.user, ou.osUsr, ou.pid, ou.thr, ou.portNum);
	}
	
	/**
	 * Return the number of User items returned by a USERS=ALL request.
	 * @param len is the length of the SPDUSERS data buffer
	 * @return number of User items in a buffer.
	 */
	public static int getUserMsgCnt(int len) {
		// Integer division drops a trailing partial record; for example, a length of 40 gives 2
		// items and leaves 8 bytes unread.
		return len/userItemBufSize;
	}

	/** 
	 * Extract an entire userMsg burst message from a buffer from the server.
	 * @param buf containing burst messages with the START=0 USERS=ALL option.
	 * @param offset from where to start in a message buffer
	 * @return a Vector of the user items in the buffer
	 */
	public static Vector getAllUsersFromBuf(byte[] buf, int offset) {
		// Counts only the bytes after offset; for example, a 35-byte buffer at offset 3 leaves 32
		// bytes, giving 2 items read at offsets 3 and 19.
		int cnt = getUserMsgCnt(buf.length-offset);
		Vector userV = new Vector(cnt, 1);
		UserItem user = null;
		for (int i=0; i<cnt; i++) {
			user = new UserItem(buf, (i*userItemBufSize)+offset);
			userV.add(user);
		}
		return userV;
	}

	/**
	 * Reads only the three fields the server record carries and leaves osUsr and thr untouched, so
	 * reusing an item keeps their earlier values.
	 */
	public void getUserFromBuf(byte[] buf, int offset) {
		user = ServUtil.unpackChar(buf, offset+0x00, 8);
		pid = (int)ServUtil.unpackLong(buf, offset+0x08, 4);
		portNum = (int)ServUtil.unpackLong(buf, offset+0x0C, 4);
	}
	
	public void setLimitedUser(String spdUser, int pid, int thread) {
		// Clears first so that osUsr and portNum from any earlier contents are reset to null and
		// 0.
		clearUserItem();
		user = spdUser; this.pid = pid; this.thr = thread;
	}
	
	@Override
	public String toString() {
		return new String("SpdUser="+user+" O/S-Usr="+osUsr+" pid="+pid+" Thread="+thr+" PortNum="+portNum);
	}

    /*
	 * (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object obj1, Object obj2) {
		// The Comparator form always sorts by SPD user name.
		return compare(obj1, obj2, CMP_DEFAULT);
	}

    /*
	 * Compares two user items using the given sort order.
	 */
	public int compare(Object obj1, Object obj2, int order) {
	    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) {
	        DiagDialog.writeln("Order="+order+" Comparing o1="+obj1+" o2="+obj2);
	    }
       // An out-of-range order is passed to SpdError.internalError with code 901 before either
       // object is read.
       if (0 > order || CMP_MAX <= order) {
	        java.lang.Error err = new java.lang.Error("Invalid compare sort order: "+order);
	        SpdError.internalError(err, 901, true);
		}
		// make sure each comparing object is of type UserItem
		UserItem u1 = (UserItem)obj1;
		// A non-UserItem argument throws ClassCastException at these casts, while a null argument
		// passes through them.
		UserItem u2 = (UserItem)obj2;
		if ((null != obj1 && !obj1.getClass().isInstance(u1)) || (null != obj2 && !obj2.getClass().isInstance(u2))) {
			java.lang.Error err = new java.lang.Error("Supplied objects for comparison not instance of UserItem: "+
					obj1.getClass().getName()+" and "+obj2.getClass().getName());
			SpdError.internalError(err, 902, true);
		}
		// Nulls sort first: two nulls are equal, and a null object is less than any non-null one.
		if ((null == u1) && (null == u2)) {
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Both objects NULL"); }
			return 0;
		} if (null == u1) {
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Object1 is NULL"); }
			return -1;
		} if (null == u2) {
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Object2 is NULL"); }
			return 1;
		}
	    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Both objects NON-NULL"); }
		if (CMP_OSUSER == order) {
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Comparing OS-USER"); }
			// O/S user names are compared ignoring case, and an item with no O/S user sorts before
			// one that has it.
			if ((null != u1.osUsr) && (null != u2.osUsr)) {
			    int r = u1.osUsr.compareToIgnoreCase(u2.osUsr);
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   OS User Compare="+r); }
			    return r;
			} else if ((null == u1.osUsr) && (null == u2.osUsr)) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   Both O/S User1 & User2 are NULL"); }
				return 0;
			} else if (null == u1.osUsr) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   O/S User1 is NULL"); }
				return -1;
			} else {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   O/S User2 is NULL"); }
				return 1;
			}
		} else if (CMP_USER == order) {
		    // Both user names must be non-null here; the comparison ignores case, so "ADMIN" and
		    // "admin" give 0.
		    int r = u1.user.compareToIgnoreCase(u2.user);
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("SPD User Compare results="+r); }
			return r;
		} else if (CMP_PID == order) {
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Comparing PIDs"); }
			// Numeric keys are compared with < and > rather than by subtraction, so the result is
			// always -1, 0 or 1.
			if (u1.pid < u2.pid) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.PID is less"); }
				return -1;
			} else if (u1.pid > u2.pid) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u2.PID is greater"); }
				return 1;
			} else {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.PID equals u2.PID"); }
				return 0;
			}
		} else if (CMP_PORT == order) {
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Comparing Ports"); }
			if (u1.portNum < u2.portNum) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.port is less"); }
				return -1;
			} else if (u1.portNum > u2.portNum) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.port is greater"); }
				return 1;
			} else {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.port equals u2.port"); }
				return 0;
			}
		} else if (CMP_THREAD == order) {
		    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("Comparing Thread-Ids"); }
			if (u1.thr < u2.thr) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.thr is less"); }
				return -1;
			} else if (u1.thr > u2.thr) {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.thr is greater"); }
				return 1;
			} else {
			    if (DiagDialog.getOption(DiagDialog.PROXY_SORT)) { DiagDialog.writeln("   u1.thr equals u2.thr"); }
				return 0;
			}
		} else {
			// Orders that pass the range check all match a branch above; here the third argument
			// to internalError is false, unlike in the range check.
			java.lang.Error err = new java.lang.Error("Unknown UserItem compare/sort order: "+order);
			SpdError.internalError(err, 901, false);
		}
		// Reached only when an order matched no branch.
		return 0;
	}
	
	/*
	 * Two user items are equal when they compare equal in the default order.
	 */
	@Override
	public boolean equals(Object obj) {
		// Uses the default user-name order, so two items whose names differ only in case are equal
		// even when their pid, thread or port differ.
		int rc = compare(this, obj);
		if (0 == rc) { return true; }
		else { return false; }
	}
	
}
// ======================================================================= END CLASS UserItem ===========================================================================
