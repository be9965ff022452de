package com.ralnoro.SpdsMgr;

/** Class used to hold the result of a spds_mgr PID server command
 */
public class PidItem {

    /**
     * userName has no setter, so only decodePid fills it.
     */
    private String procName;
    private String userName;
    public int pid;
    public int thdCnt;
    public int rssSz;
    public int size;
    public int realtime;
    public int cpuTime;
    public int iobytes;
    public int pri;
    public int nice;
    public int mnic;

    public PidItem() { initPidItem(); }

    public void initPidItem() {
        procName = null;
        userName = null;
        pid = 0;
        thdCnt = 0;
        rssSz = 0;
        size = 0;
        realtime = 0;
        cpuTime = 0;
        iobytes = 0;
        pri = 0;
        nice = 0;
        mnic = 0;

    }
    /**
     * The getters return copies. The field must already be set, because copying a null String
     * throws.
     */
    public String getProcName() {
        return new String(procName);
    }
    public void setProcName(String nm) {
        procName = new String(nm);
    }
    public String getUserName() {
        return new String(userName);
    }

    /** Decode a complete PID Server return packet into this
     * process ID.
     *
     * @param buf  byte array to contain the data to decode
     * @param len  number of characters in buf
     * @return true if the buffer is too short to decode
     */
    public boolean decodePid(byte[] buf, int len) {

        // Fields are reset first, so a short buffer leaves a zeroed item instead of values left
        // from an earlier decode.
        this.initPidItem();

        // ensure the buffer contains the necessary fields
        if (104 > len) {
            SpdError.showError(
            "Profile data received of insufficient length.\n" +
            "Only received " + len + " bytes, but expected " +
            "at least 104.\nIgnoring data received.");
            return true;
        }

        // Layout is two 32-char names, then ten 4-byte values at offsets 64 through 100. That
        // gives 32 + 32 + 10 * 4 = 104, the minimum length checked above. Bytes past 104 are
        // ignored.
        procName = ServUtil.unpackChar(buf,  0, 32);
        userName = ServUtil.unpackChar(buf, 32, 32);
        pid      = (int)ServUtil.unpackLong(buf, 64, 4);
        thdCnt   = (int)ServUtil.unpackLong(buf, 68, 4);
        rssSz    = (int)ServUtil.unpackLong(buf, 72, 4);
        size     = (int)ServUtil.unpackLong(buf, 76, 4);
        realtime = (int)ServUtil.unpackLong(buf, 80, 4);
        cpuTime  = (int)ServUtil.unpackLong(buf, 84, 4);
        iobytes  = (int)ServUtil.unpackLong(buf, 88, 4);
        pri      = (int)ServUtil.unpackLong(buf, 92, 4);
        nice     = (int)ServUtil.unpackLong(buf, 96, 4);
        mnic     = (int)ServUtil.unpackLong(buf, 100, 4);

        return false;
    }

    public String toString() {

        return new String(
            "Process="      + this.procName          +
            " PID="         + this.pid               +
            " ThdCnt="      + this.thdCnt            +
            " rssSize="     + this.rssSz             +
            " Size="        + this.size              +
            " RealTime="    + this.realtime          +
            " CPU-Time="    + this.cpuTime           +
            " IO-Bytes="    + this.iobytes           +
            " Pri="         + this.pri               +
            " Nice="        + this.nice              +
            " MNic"         + this.mnic);

    }
}
