package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Filename:  ProfileUtil.java
 * Purpose:    utility socket connection class for Profiler Display
 *             to the SPDS Profile Daemon
 */
public class ProfileUtil {

    private static final boolean condLog = false;

    private String hostname; // host for SPDS daemon to report from

    private Socket sock; // connection to daemon for pid reports

    private InputStream input; // input stream to read from (for sock)

    private OutputStream output; // socket output stream (for sock)

    private Socket spdsSock; // connection to daemon for spds log reports


    private InputStream spdsInput; // input stream to read from (for spdsSock)

    private OutputStream spdsOutput; // socket output stream (for spdsSock)


    private Spjsock jSock; // SSL layer (ServUtil.isServerSSL())

    private int srvSock; // SSL handle of the connection, -1 = none

    private int profilePortNum;

    private String errorTxt = null;

    // create a profile utility object
    public ProfileUtil() {
        initializeProfileUtil();
    }

    /**
     * Returns to the unconnected state, with both connections null, srvSock -1 and port -1.
     * errorTxt is left alone, so a failure message survives close().
     */
    private void initializeProfileUtil() {
        hostname = null;

        sock = null;
        input = null;
        output = null;

        spdsSock = null;
        spdsInput = null;
        spdsOutput = null;

        srvSock = -1;
        profilePortNum = -1;
    }

    /**
     * dialog.getPort() parses the port text again. The outcome is reported through getErrorTxt()
     * and connectionFailed(), not by an exception.
     */
    public void connect(String hstNm, ProfilerConnectDialog dialog,
            JLabel statusField) {
        profilePortNum = dialog.getPort();

        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
            DiagDialog.writeln("Connect Profile Server host=\"" + hstNm
                    + "\" port=" + profilePortNum);
        }

        connectProfileServer(hstNm, profilePortNum); // create Profile connection
    }

    /**
     * Establish a profiler session to a distributed host
     * @param m_hostname hostname or ip address string supplied by user
     */
    private void connectProfileServer(String m_hostname, int port) {

        // Control message sent to the spds profiler server to establish
        // a (Profile reporting) connection
        byte[] buf = { 72, 101, 108, 108, 111,
                32, 102, 114,
                111, 109, 32,
                83, 77, 67 };

        // Clears any earlier error. From here, a null errorTxt means the connect message was
        // written.
        hostname = m_hostname;
        errorTxt = null;
        // The SSL path marks the connection with srvSock and leaves sock null; connectionFailed()
        // checks both.
        if (ServUtil.isServerSSL()) { // SSL: input and output go through an Spjsock handle
            jSock = ServUtil.SpgetJsock();
            srvSock = ParentUtil.openSSL(jSock, hostname, port);
            if (srvSock < 0) {
                errorTxt = new String("SSL connection to the profile server failed");
                condLog("*** ERROR *** " + errorTxt);
                return;
            }
            input = ParentUtil.sslInput(jSock, srvSock);
            output = ParentUtil.sslOutput(jSock, srvSock);
            try {
                // The same connect message is written on both paths, and a failed write closes
                // everything.
                output.write(buf, 0, buf.length);
            }
            catch (IOException ioe) {
                errorTxt = new String("Connection Failed Initializing connection");
                condLog("*** ERROR *** " + errorTxt);
                close();
            }
            return;
        }
        try {
            sock = new Socket(hostname, port);
        }
        catch (UnknownHostException e) {
            errorTxt = new String("Check hostname spelling");
            condLog("*** ERROR *** " + errorTxt);
            sock = null;
        }
        catch (ConnectException e) {
            errorTxt = new String("Connection Refused");
            condLog("*** ERROR *** " + errorTxt);
            sock = null;
        }
        catch (NoRouteToHostException e) {
            errorTxt = new String("Connection attempt timed out");
            condLog("*** ERROR *** " + errorTxt);
            sock = null;
        }
        catch (IOException e) {
            errorTxt = new String("IO Exception" + e);
            condLog("*** ERROR *** " + errorTxt);
            sock = null;
        }
        if (sock == null) {
            return;
        }
        else {
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                DiagDialog.writeln("Profile Server Connected: " + sock);
                DiagDialog.writeln("    IsConnectedFlag: " + sock.isConnected());
            }
        }
        try {
            input = sock.getInputStream();
            output = sock.getOutputStream();
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                DiagDialog.writeln("    obtained input stream");
                DiagDialog.writeln("    obtained output stream");
            }

            // send a connect message to the profiler server
            output.write(buf, 0, buf.length);

        }
        catch (IOException ioe) {
            errorTxt = new String("Connection Failed Initializing connection");
            condLog("*** ERROR *** " + errorTxt);
            close();
            return;
        }

        return;
    }
    
    public void disconnectProfileServer () {
        close();
        return;
    }

    /**
     * Get and process PID structures from broadcast
     * This is read from the "pid" socket connection
     * @return true on failure, false on success.  On error, this
     * method will attempt to shutdown connection.
     */
    public boolean processPidBroadcast(Vector pidList) {

        // Process response for Pid records
        // the structure read from broadcast is a simple Pid Header, followed
        // by the Pid Records if Pid Header was valid

        byte[] preBuf;
        byte[] lostHeader;
        byte[] pidBuf;

        int bytesRead;

        PidHeader pidHeader = new PidHeader();

        // verify input on calling pidList
        if (null == pidList) {
            errorTxt = new String(
                    "*** INTERNAL ERROR *** null Pid vector passed to ProfileUtil.processPidBroadcast.\n");
            condLog(errorTxt);
            return true;

        } else {
            // The list is cleared before any read. On a failure partway through the records, it
            // holds only those decoded so far.
            pidList.clear();
        }

        if ((null == output) || (null == input)) {
            errorTxt = new String(
                    "*** INTERNAL ERROR *** Socket failure attempting to process SPD Profiler PID broadcast.");
            condLog(errorTxt);
            return true;
        }
        try {
            // read the fixed 16 byte pre-header first
            int len = PidHeader.PreHeaderLen;
            preBuf = new byte[len];
            condLog("Reading PID broadcast pre-header len: " + len);
            // readBlock keeps reading across partial reads. Anything short of 16 bytes, or -1 at
            // end of stream, counts as a broken stream.
            bytesRead = readBlock(preBuf, len);
            if (len != bytesRead) {
                errorTxt = new String(
                        "Failure reading Pid Broadcast pre-header expected "
                                + len + " bytes received " + bytesRead);
                condLog("*** ERROR *** " + errorTxt);
                close();
                return true;
            }
            if (DiagDialog.getOption(DiagDialog.PROFILEDATA)) {
                SpdsCrypt.printBuf("PID Broadcast pre-buffer", preBuf);
            }

            // decode the preheader and verify it is intact
            if (pidHeader.decodePreHeader(preBuf, len)) {
                errorTxt = new String(
                        "Pid broadcast pre-header error occurred.");
                condLog("*** ERROR *** " + errorTxt);
                close();
                return true;
            }
            // For example, a header len of 24 means 24 - 16 = 8 extra bytes are read and
            // discarded, so the stream stays aligned on the first record.
            if (pidHeader.len > PidHeader.PreHeaderLen) {
                // dispose of extra post-header bytes if the size exceeds
                // the 16 bytes of the pre-header

                // to dispose of it we can just read it into a byte array...
                len = pidHeader.len - len;
                errorTxt = new String(
                        "Pid broadcast extended-header detected. Expected 16"
                                + " bytes but header indicates " + pidHeader.len
                                + " exists\n Attempting to read extended "
                                + "header " + len + "bytes.\n");
                condLog("*** ERROR *** " + errorTxt);

                lostHeader = readUpTo(len);
                bytesRead = lostHeader.length;
                if (len != bytesRead) {
                    errorTxt = new String(
                            "Pid broadcast extended-header error occurred: "
                                    + "expected " + len + " bytes "
                                    + "received " + bytesRead + "\n");
                    condLog("*** ERROR *** " + errorTxt);
                    close();
                    return true;
                }
                condLog("Excessive post header disposed of.\n");
                if (DiagDialog.getOption(DiagDialog.PROFILEDATA)) {
                    SpdsCrypt.printBuf("PID Broadcast post-buffer", lostHeader);
                }
            }

            // now go after each and every Pid Record
            condLog("...Processing " + pidHeader.recCnt + " PID Records\n");
            len = pidHeader.recLen;
            // Checked before readUpTo, because a negative length would make its array allocation
            // throw NegativeArraySizeException. A recCnt of 0 is valid and returns an empty list.
            if (len < 0 || pidHeader.recCnt < 0) {
                errorTxt = new String(
                        "Pid broadcast header reports invalid record length "
                                + len + " or record count " + pidHeader.recCnt);
                condLog("*** ERROR *** " + errorTxt);
                close();
                return true;
            }
            condLog("Expecting " + len + " bytes of Pid Record len\n");
            // note that if (recCnt==0) we will still process and return w/ success
            int recsRead = 0;
            for (; recsRead < pidHeader.recCnt; recsRead++) {
                // Each record is exactly recLen bytes, so a short read means the stream ended
                // mid-record.
                pidBuf = readUpTo(len);
                bytesRead = pidBuf.length;
                if (len != bytesRead) {
                    errorTxt = new String("Pid Record read failure: expected "
                            + len + " bytes " + "received " + bytesRead + "\n");
                    condLog("*** ERROR *** " + errorTxt);
                    close();
                    return true;
                }
                if (DiagDialog.getOption(DiagDialog.PROFILEDATA)) {
                    SpdsCrypt.printBuf("PID Broadcast rec-buffer", pidBuf);
                }

                PidItem pidItem = new PidItem();
                pidItem.decodePid(pidBuf,len);
                pidList.add(pidItem);
                condLog("Pid " + recsRead + pidItem + "\n");

            } // each record

        }
        catch (IOException e) {
            errorTxt = new String("Connection Failed processing ACK");
            condLog("*** ERROR *** " + errorTxt);
            close();
            return true;
        }
        condLog("....Returning with successful Pid Records Read\n");
        return false;
    }

    // read up to len bytes, continuing across partial socket reads;
    // returns -1 if the stream ended before anything was read
    private int readBlock(byte[] buf, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int count = input.read(buf, total, len - total);
            if (count < 0) {
                return (0 == total) ? count : total;
            }
            total += count;
        }
        return total;
    }

    // read up to len bytes, growing the buffer only as data arrives;
    // the returned array is shorter than len if the stream ended early
    private byte[] readUpTo(int len) throws IOException {
        // Starts at no more than 8192 bytes and doubles as data arrives, so a large declared
        // length costs memory only as fast as bytes actually arrive. For example, len 20000 grows
        // 8192, 16384, then 20000.
        byte[] buf = new byte[Math.min(len, 8192)];
        int total = 0;
        while (total < len) {
            if (total == buf.length) {
                // Long arithmetic keeps twice the length from overflowing int before the cap at
                // len.
                byte[] bigger = new byte[(int) Math.min((long) len,
                        2L * buf.length)];
                System.arraycopy(buf, 0, bigger, 0, total);
                buf = bigger;
            }
            int count = input.read(buf, total, buf.length - total);
            if (count < 0) {
                break;
            }
            total += count;
        }
        // Trimmed so callers can compare the length with len to detect a short read.
        if (total < buf.length) {
            byte[] shorter = new byte[total];
            System.arraycopy(buf, 0, shorter, 0, total);
            buf = shorter;
        }
        return buf;
    }

    public boolean connectionFailed() {
        // True when neither a plain socket nor an SSL handle is open, which includes any time
        // after close().
        return (null == sock && srvSock < 0);
    }

    public String getErrorTxt() {
        return errorTxt;
    }

    public String getProfileHostname() {
        return hostname;
    }

    public int getProfilePortNum() {
        return profilePortNum;
    }

    /**
     * Close current socket connection
     */
    public void close() {
        if (srvSock >= 0) {
            logPrint("Closing Profile Server SSL connection.");
            // Closed through the same Spjsock handle it was opened with. initializeProfileUtil
            // below resets srvSock to -1.
            jSock.spsockClose(srvSock);
        }
        if (null != sock) {
            logPrint("Closing Profile Server socket.");
            try {
                sock.close();
            }
            catch (IOException e) {
                logPrint("Close Exception: " + e);
            }
            sock = null;
        }

        initializeProfileUtil();
    }

    private static void condBufPrint(String str, byte[] bArray) {

        if (condLog) {
            StringBuffer outB = new StringBuffer(str);
            outB.append(" [");
            outB.append(bArray.length);
            outB.append("]  ");

            for (int i = 0; i < bArray.length; i++) {
                // toHexString of a negative byte gives eight digits; for example, (byte)0x80 gives
                // "ffffff80", and substring(6) keeps "80". Single digits get a leading zero.
                String hexStr = Integer.toHexString((int) bArray[i]);
                if (2 < hexStr.length()) {
                    outB.append(hexStr.substring(6));
                }
                else
                    if (1 == hexStr.length()) {
                        outB.append('0');
                        outB.append(hexStr);
                    }
                    else {
                        outB.append(hexStr);
                    }
                outB.append(',');
            }
            logPrint(outB.toString());
        }
    }

    private static void logPrint(String s) {
        DiagDialog.writeln(s);
        return;
    }

    private void condLog() {
        condLog(null);
    }

    private void condLog(String s) {
        // This gate follows the PROFILER diagnostic option at run time, not the static condLog
        // flag.
        if (DiagDialog.getOption(DiagDialog.PROFILER)) {
            logPrint(s);
        }
        return;
    }

}
