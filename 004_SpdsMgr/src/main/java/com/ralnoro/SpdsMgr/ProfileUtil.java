/*
 * Keeps one client connection to a profile server and reads PID broadcasts from it. When ServUtil
 * reports SSL, the connection is an integer handle from the Spjsock layer; otherwise it is a plain
 * Java Socket with its streams. connect opens the link and sends a fixed greeting.
 * processPidBroadcast then reads a pre-header, any extra header bytes and a counted run of
 * fixed-length records, decoding each into a PidItem. Every failure stores a message in errorTxt,
 * and most also call closeSrv, which resets all connection state. ServUtil.isServerSSL() is asked
 * again in each method, so the mode must not change while a connection is open.
 */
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

public class ProfileUtil {
   private static final boolean condLog = false; 
   private String hostname;
   private Socket sock;
   private InputStream input;
   private OutputStream output;
   /**
    * Socket layer used in SSL mode; it is fetched again each time the state is reset.
    */
   private Spjsock jSock;
   /**
    * SSL connection handle; -1 means not connected, and connectionFailed relies on that in SSL
    * mode.
    */
   private int srvSock;
   private long sslFlags;
   /**
    * Port taken from the dialog in connect; it is -1 before any connect and again after closeSrv.
    */
   private int profilePortNum;
   /**
    * Last failure message. initializeProfileUtil does not clear it, so it can still be read after
    * closeSrv has reset everything else.
    */
   private String errorTxt = null;
	
	public ProfileUtil() {
        super();
		initializeProfileUtil();
	}
	
	/**
	 * Puts every connection field back to its unconnected value. The constructor and closeSrv both
	 * call it, so after a close the hostname and port read as null and -1.
	 */
	private void initializeProfileUtil() {
        hostname = null;
		sock = null;
		input = null;
		output = null;
		srvSock = -1;
        sslFlags = 0;
		jSock = ServUtil.SpgetJsock();
		sslFlags = ServUtil.getSSLFlags();
		profilePortNum = -1;
	}
	
	/**
	 * Only the dialog's port is used. The host name is passed through to connectProfileServer, and
	 * the result is read later through connectionFailed and getErrorTxt.
	 */
	public void connect(String hstNm, ProfilerConnectDialog dialog, JLabel statusField) {
		profilePortNum = dialog.getPort();
		if (DiagDialog.getOption(DiagDialog.CONNECTION)) { 
            DiagDialog.writeln("Connect Profile Server host=\"" + hstNm + "\" port=" +
                    profilePortNum);
		}
		connectProfileServer(hstNm, profilePortNum);
		return;
	}
	
    /**
     * Tries one connection in the current mode and then sends buf as a greeting. On return either
     * a live connection exists or errorTxt is set. A failed connect in SSL mode also resets
     * hostname through closeSrv.
     */
    private void connectProfileServer(String m_hostname, int port) {
        // Fixed greeting bytes, written in full right after the connection opens in both modes.
        byte[] buf = {0x48, 0x65, 0x6c, 0x6c, 0x6f, 0x20, 0x66, 0x72, 0x6f, 0x6d, 0x20, 0x53, 0x4d, 0x43};
        hostname = m_hostname; // Used to retrieve via getProfileHostname()
        // Cleared first so that a message from an earlier attempt is not reported for this one.
        errorTxt = null;
        if (ServUtil.isServerSSL()) {
            srvSock = jSock.spsockInit();
            if (srvSock < 0) {
                errorTxt = new String("ProfileUtil: spsockInit failed for srvSock");
                condLog("*** ERROR *** " + errorTxt);
                return;
            }
            // The port goes to the socket layer as a decimal string, so 5000 becomes "5000". A
            // non-zero rc means failure, and the handle from spsockInit is released through
            // closeSrv.
            int rc = jSock.spsockConnect(srvSock, hostname, Integer.toString(port), (int)sslFlags);
            if (rc != 0) {
                errorTxt = new String("ProfileUtil: spsockConnect failed");
                condLog("*** ERROR *** " + errorTxt + "host=" + hostname + "port=" + port);
                closeSrv();
                return;
            }
            
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) { 
                DiagDialog.writeln("Profile Server Connected: " + srvSock);
            }
            // A failed greeting write is logged through logPrint, which does not depend on the
            // PROFILER option, and the connection is closed.
            rc = jSock.spsockWrite(srvSock, buf, buf.length);
            if (rc != 0) {
                errorTxt = new String("Connection Failed Initializing connection");
                logPrint("*** ERROR *** " + errorTxt);
                closeSrv();
                return;
            }
        }
        else {
            // Each catch sets sock to null, which is what connectionFailed checks. The more
            // specific exceptions must come before IOException because they are subclasses of it.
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
                condLog("*** ERROR *** " +errorTxt);
                sock = null;
            }
            catch (IOException e) {
                errorTxt = new String("IO Exception"+e);
                condLog("*** ERROR *** " +errorTxt);
                sock = null;
            }
            if (sock == null)
                return;
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) { 
                DiagDialog.writeln("Profile Server Connected: " + sock);
                DiagDialog.writeln("    IsConnectedFlag: " + sock.isConnected());
            }
            try {
                input = sock.getInputStream();
                output = sock.getOutputStream();
                if (DiagDialog.getOption(DiagDialog.CONNECTION)) { 
                    DiagDialog.writeln("    obtained input stream");
                    DiagDialog.writeln("    obtained output stream");
                }
                // The streams are stored before the write, so a write failure still leads to
                // closeSrv, which discards them.
                output.write(buf,0,buf.length);
            }
            catch (IOException ioe) {
                errorTxt = new String("Connection Failed Initializing connection");
                condLog("*** ERROR *** " + errorTxt);
                closeSrv();
                return;
            }
        }
    }
	
	/**
	 * Same as closeSrv; after it, connectionFailed reports true in either mode.
	 */
	public void disconnectProfileServer() {
        closeSrv();
	}
	
	//Reads a Pid broadcast and fills the vector with the decoded Pid Records.
	//Returns false on success.
	//Returns true and sets errorTxt if a failure occurs
    public boolean processPidBroadcast(Vector pidList) {
        PidHeader pidHeader = new PidHeader();
        int recsRead;
        // The read starts with a fixed-size pre-header. len is reused afterwards for the
        // extra-header length and then the record length.
        int len = PidHeader.PreHeaderLen;

        if (null == pidList) {
            errorTxt = new String("*** INTERNAL ERROR *** null Pid vector passed to ProfileUtil.processPidBroadcast.\n");
            condLog(errorTxt);
            return true;
        }

        // The list is emptied before any check that can fail, so a failed read leaves it with only
        // the records decoded before the failure.
        pidList.clear();   // Clear existing list

        //Must check for socket failure
        if (ServUtil.isServerSSL()) {
            // Returns without closing, because there is no open connection to close.
            if (srvSock < 0) {
                errorTxt = new String("*** INTERNAL ERROR *** Socket failure attempting to process SPD Profiler PID broadcast.");
                condLog(errorTxt);
                return true;
            }
        }
        else {
            if ((null == output) || (null == input)) {
                errorTxt = new String("*** INTERNAL ERROR *** Socket failure attempting to process SPD Profiler PID broadcast.");
                condLog(errorTxt);
                return true;
            }
        }

        condLog("Reading PID broadcast pre-header len: " + len);

        byte[] preBuf;
        
        if (!ServUtil.isServerSSL()) {
            try {
                preBuf = new byte[len];
                int bytesRead = 0, n;
                // A single read may return fewer bytes than asked for, so the loop keeps reading
                // until len bytes have arrived. It stops early if read returns 0 or -1 at end of
                // stream, and the count check below then reports the shortfall.
                while (bytesRead < len && 0 < (n = input.read(preBuf, bytesRead, len - bytesRead))) {
                    bytesRead += n;
                }
                if (len != bytesRead) {
                    errorTxt = new String("Failure reading Pid Broadcast pre-header expected " + len + " bytes received " + bytesRead);
                    condLog("*** ERROR *** " + errorTxt);
                    closeSrv();
                    return true;
                }
            }
            catch (IOException ioe) {
                errorTxt = new String("Connection Failed reading Pid Broadcast pre-header");
                condLog("*** ERROR *** " + errorTxt);
                closeSrv();
                return true;
            }
        }
        else {
            // The SSL read returns a byte array instead of filling a buffer. A null or short array
            // is treated as a failure.
            preBuf = jSock.spsockRead(srvSock, len);
            if ((preBuf == null) || (preBuf.length != len)) {
                errorTxt = new String("Failure reading Pid Broadcast pre-header expected " + len + " bytes received " + (preBuf == null ? 0 : preBuf.length));
                condLog("*** ERROR *** " + errorTxt);
                closeSrv();
                return true;
            }
        }

        if (DiagDialog.getOption(DiagDialog.PROFILEDATA)) { 
            SpdsCrypt.printBuf("PID Broadcast pre-buffer", preBuf);
        }

        // decodePreHeader returns true on failure, the same convention as this method.
        if (pidHeader.decodePreHeader(preBuf, len)) {
            errorTxt = new String("Pid broadcast pre-header error occurred.");
            condLog("*** ERROR *** " + errorTxt);
            closeSrv();
            return true;        //return failure
        }
        
        // Extra header bytes are read and thrown away so that the stream lines up with the first
        // record. With a pre-header length of 16 and a header length of 24, len becomes 8 and 8
        // bytes are discarded. Only the message is recorded in errorTxt, and the method goes on.
        if (pidHeader.len > PidHeader.PreHeaderLen) {
            len = pidHeader.len - len;
            errorTxt = new String("Pid broadcast extended-header detected. Expected 16 bytes but header indicates "+pidHeader.len +" exists\n Attempting to read extended header "+ len + "bytes.\n");
            condLog("*** ERROR *** " + errorTxt);
            
            byte[] lostHeader;
            if (!ServUtil.isServerSSL()) {
                lostHeader = new byte[len];
                try {
                    int bytesRead = 0, n;
                    while (bytesRead < len && 0 < (n = input.read(lostHeader, bytesRead, len - bytesRead))) {
                        bytesRead += n;
                    }
                    if (len != bytesRead) { 
                        errorTxt = new String("Pid broadcast extended-header error occurred: expected "+ len + " bytes "+"received "+ bytesRead + "\n");
                        condLog("*** ERROR *** " + errorTxt);
                        closeSrv();
                        return true;        //return failure
                    }
                }
                catch (IOException ioe) {
                    errorTxt = new String("Connection Failed reading Pid Broadcast extended-header");
                    condLog("*** ERROR *** " + errorTxt);
                    closeSrv();
                    return true;
                }
            }
            else {
                lostHeader = jSock.spsockRead(srvSock, len);
                if ((lostHeader == null) || (lostHeader.length != len)) {
                    errorTxt = new String("Pid broadcast extended-header error occurred: expected "+ len + " bytes "+"received "+ (lostHeader == null ? 0 : lostHeader.length) + "\n");
                    condLog("*** ERROR *** " + errorTxt);
                    closeSrv();
                    return true;        //return failure
                }
            }
            condLog("Excessive post header disposed of.\n");
            
            if (DiagDialog.getOption(DiagDialog.PROFILEDATA)) { 
                SpdsCrypt.printBuf("PID Broadcast post-buffer", lostHeader);
            }
            
        }   
        
        condLog("...Processing "+ pidHeader.recCnt+" PID Records\n");
        
        // Each record has the same length, recLen, and recCnt records follow.
        len = pidHeader.recLen;
        
        // Negative values are rejected before any array is allocated. A count of 0 reads nothing
        // and returns success with an empty list. A length of 0 decodes each record from an empty
        // buffer without reading.
        if (len < 0 || pidHeader.recCnt < 0) {
            errorTxt = new String("Pid broadcast header error occurred: invalid record length " + len + " or record count " + pidHeader.recCnt + "\n");
            condLog("*** ERROR *** " + errorTxt);
            closeSrv();
            return true;        //return failure
        }
        
        condLog("Expecting " + len + " bytes of Pid Record len\n");
        
        
        if (!ServUtil.isServerSSL()) {
            // One buffer is refilled for each record, so each PidItem is decoded from it before
            // the next read overwrites it.
            byte[] pidBuf = new byte[len];
            try {
                for (recsRead = 0; recsRead < pidHeader.recCnt; recsRead++) {
                    int bytesRead = 0, n;
                    while (bytesRead < len && 0 < (n = input.read(pidBuf, bytesRead, len - bytesRead))) {
                        bytesRead += n;
                    }
                    if (len != bytesRead) {
                        errorTxt = new String("Pid Record read failure: expected "+len+" bytes "+"received "+bytesRead+"\n");
                        condLog("*** ERROR *** " + errorTxt);
                        closeSrv();
                        return true;        //return failure
                    }
                    if (DiagDialog.getOption(DiagDialog.PROFILEDATA)) { 
                        SpdsCrypt.printBuf("PID Broadcast rec-buffer", pidBuf);
                    }
                    
                    PidItem pidItem = new PidItem();
                    pidItem.decodePid(pidBuf, len);
                    pidList.add(pidItem);
                    condLog("Pid "+recsRead+pidItem+"\n");

                }
            }
            catch (IOException ioe) {
                errorTxt = new String("Connection Failed reading Pid Records");
                condLog("*** ERROR *** " + errorTxt);
                closeSrv();
                return true;
            }
        }
        else {
            // In SSL mode each record comes back from spsockRead as a new array of the requested
            // length.
            for (recsRead = 0; recsRead < pidHeader.recCnt; recsRead++) {
                byte[] pidBuf;
                
                pidBuf = jSock.spsockRead(srvSock, len);
                if ((pidBuf == null) || (pidBuf.length != len)) {
                    errorTxt = new String("Pid Record read failure: expected "+len+" bytes "+"received "+(pidBuf == null ? 0 : pidBuf.length)+"\n");
                    condLog("*** ERROR *** " + errorTxt);
                    closeSrv();
                    return true;        //return failure
                }
                if (DiagDialog.getOption(DiagDialog.PROFILEDATA)) { 
                    SpdsCrypt.printBuf("PID Broadcast rec-buffer", pidBuf);
                }
                
                PidItem pidItem = new PidItem();
                pidItem.decodePid(pidBuf, len);
                pidList.add(pidItem);
                condLog("Pid "+recsRead+pidItem+"\n");
                
            }
        }
 
        condLog("....Returning with successful Pid Records Read\n");

        // false means success here, as decodePreHeader also does.
        return false;
    }
	
	/**
	 * Checks the handle in SSL mode and the socket otherwise. In plain mode it is only true when
	 * the socket was never opened or has been closed.
	 */
	public boolean connectionFailed() { 
        if (ServUtil.isServerSSL()) {
            return srvSock < 0;
        }
        else {
            return (null == sock);
        }
    }

	/**
	 * Returns the message from the most recent failure, or null if the last connect succeeded and
	 * nothing has failed since.
	 */
	public String getErrorTxt() { 
        return errorTxt;
    }
	
	/**
	 * Returns null before connect and after any closeSrv, including the one done inside a failed
	 * SSL connect.
	 */
	public String getProfileHostname() { 
        return hostname;
    }
	
	public int getProfilePortNum() { return profilePortNum; }
	

	/**
	 * Closes whichever connection the current mode uses and then resets every field except
	 * errorTxt. It is safe to call again, because the closed handle or socket is marked before the
	 * reset.
	 */
	public void closeSrv() {
        if (ServUtil.isServerSSL()) {
            if (srvSock >= 0) {
                logPrint("Closing Profile Server socket.");
                jSock.spsockClose(srvSock);
                srvSock = -1;
            }
        }
        else {
            if (null != sock) {
                logPrint("Closing Profile Server socket.");
                try {
                    sock.close();
                } catch (IOException e) {
                    logPrint("Close Exception: " + e);
                }
                sock = null;
            }
        }
        // This also drops the input and output streams, so processPidBroadcast reports a socket
        // failure until connect is called again.
        initializeProfileUtil();
	}

    /**
     * Always writes to the diagnostic dialog, whatever options are set.
     */
    private static void logPrint(String s) {
        DiagDialog.writeln(s);
    }

    /**
     * Writes only when the PROFILER diagnostic option is on, so most error messages are silent
     * unless it is enabled.
     */
    private void condLog(String s) {
        if (DiagDialog.getOption(DiagDialog.PROFILER)) {
            logPrint(s);
        }
    }
}
