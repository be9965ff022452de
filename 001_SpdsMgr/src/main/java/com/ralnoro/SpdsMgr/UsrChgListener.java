/*
 * Callback reporting a change to a PassItem, with one of the seven CHANGE_ codes (1 to 7) naming
 * what changed, plus the row, column and new value.
 */
package com.ralnoro.SpdsMgr;

public interface UsrChgListener {

    public static final int CHANGE_AUTH_LEVEL   = 1;
    public static final int CHANGE_PERF_LEVEL   = 2;
    public static final int CHANGE_TIMEOUT      = 3;
    public static final int CHANGE_EXPIRES      = 4;
    public static final int CHANGE_GROUP        = 5;
    public static final int CHANGE_ALLOW_FAILS  = 6;
    public static final int CHANGE_IP_ADDRESS   = 7;

    public int usrChanged(PassItem usr, int actionCode, int row, int col, Object newValue);

}
