/*
 * Decodes the fixed 16-byte pre-header sent ahead of profile data into four integer fields: a
 * command id, a length, a record count and a record length. A failed decode resets all four fields
 * to zero and returns true.
 */
package com.ralnoro.SpdsMgr;

public class PidHeader {
    public  int id;
    public int len;
    public int recCnt;
    public int recLen;

    /**
     * Four 4-byte fields at offsets 0, 4, 8 and 12.
     */
    static final int PreHeaderLen = 16;

    public PidHeader()  {
        initPidHeader();
    }

    public void initPidHeader() {

        id = 0;
        len = 0;
        recCnt = 0;
        recLen = 0;
    }

    /**
     * Returns true on error, not success. The length must be exactly 16, so a 12-byte or 20-byte
     * buffer both show an error and zero the fields.
     */
    public boolean decodePreHeader(byte[] buf, int bufLen) {
        // validate the buffer length
        if (PreHeaderLen != bufLen) {
            SpdError.showError(
                            "Profile header received of insufficient length.\n" +
                            "Only received " + bufLen + " bytes, but " +
                            "expected at least " + PreHeaderLen + "\n" +
                            "Ignoring " +
                            "all data received.");
            this.initPidHeader();
            return true;
        }

        // Each field is unpacked as 4 bytes into a long and then narrowed to int.
        id = (int)ServUtil.unpackLong(buf,   0, 4);
        len = (int)ServUtil.unpackLong(buf,   4, 4);
        recCnt = (int)ServUtil.unpackLong(buf,   8, 4);
        recLen = (int)ServUtil.unpackLong(buf,  12, 4);

        return false;

    }

    public String toString() {
        return new String(
            "Command-Id="  + this.id +
            " Length="     + this.len +
            " Record-Cnt=" + this.recCnt +
            " Record-Len=" + this.recLen);
    }

}
