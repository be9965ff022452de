package com.ralnoro.SpdsMgr;

/**************************************************
 * This entry type is designed to hold information
 * obtained from the spds_mgr server in response
 * to a password listing request.
 */
public class PassItem {

    public String usrName = null;  // user id of SPDS Manager password file entry
    public int level = 0;      // user authorization level
    public int perf = 0;       // user performance level for command level
    public String ipAddr = null;
    /**
     * There are always five slots. PassTableModel shows them as columns 4 through 8.
     */
    public String groups[] = new String[5];
    public long expire = 0;
    public String pwLastMod = null;
    public String lastLogin = null;
    public long timeout = 0;
    public long allowed = 0;
    public long accrued = 0;

    // used for encoding/decoding password file entry
    public static final long PERF_LOW = 32;
    public static final long PERF_MED = 64;
    public static final long PERF_HGH = 128;
    /**
     * PERF_MASK is 32 | 64 | 128 = 224. LVL_MASK 7 keeps the low three bits, so levels run from 0
     * to 7.
     */
    public static final long PERF_MASK = PERF_LOW | PERF_MED | PERF_HGH;
    public static final long LVL_MASK = 7;

    /**
     * PassTableModel tests these with exact equality. A stored value equal to the maximum
     * therefore displays as 0, the same as an entered 0.
     */
    public static final long MAX_TIMEOUT = 24855; /* stored when 0 is entered, shown as 0 */
    public static final long MAX_EXPIRE  = 24855;     /* stored when 0 is entered, shown as 0 */
    public static final long MAX_ALLOWED = 0x7FFFFFFF; /* stored when 0 is entered, shown as 0 */

    public PassItem() {
        for (int i = 0; i < 5; ++i) { groups[i] = null; }
    }

    /**
     * Get the numeric enumerated command performance level from the
     * enumeration of SPDS Manager performance levels.
     *
     * @return 1 for low, 2 for medium, 3 for high, 0 if invalid
     */
    public int getUserPerfCmdLvl() {

        // perf must equal exactly one code. A value with two bits set, such as 96, goes to the
        // error path.
        if (PassItem.PERF_LOW == perf) {
            return 1;
        } else if (PassItem.PERF_MED == perf) {
            return 2;
        } else if (PassItem.PERF_HGH == perf) {
            return 3;
        } else {
            java.lang.Error err = new java.lang.Error("Invalid User Performance Command Level: " +
                 this.perf);
            SpdError.internalError(err, 1001, SpdError.ABORT);
            // This line runs only if SpdError.internalError returns.
            return 0;
        }
    }

    public String toString() {

        return new String(
            "UsrName="      + this.usrName      +
            " Level="       + this.level +
            " Perf="        + this.perf        +
            " IP-Addr="      + this.ipAddr      +
            " Group-1="     + this.groups[0]      +
            " Group-2="     + this.groups[1]      +
            " Group-3="     + this.groups[2]      +
            " Group-4="     + this.groups[3]      +
            " Group-5="     + this.groups[4]      +
            " Expire="      + this.expire      +
            " PW-Last-Mod="  + this.pwLastMod  +
            " Last-Login="   + this.lastLogin   +
            " Timeout="     + this.timeout     +
            " AllowedFails=" + this.allowed +
            " AccruedFails=" + this.accrued);
    }

}
