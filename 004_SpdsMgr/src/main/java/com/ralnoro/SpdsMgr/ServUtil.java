/*
 * Connects a client to an SPD server in stages and then hands the session to OperUtil for the
 * operating process. connect drives the sequence. connectNameServer reads a 4-byte greeting magic
 * from the name server. doLibNameInfo sends a LIBNAME_INFO8 request and learns the operating node,
 * the ports and the SSL flags. validateUserPass checks the user over a short-lived connection
 * opened by connectSPDS, and OperUtil.doOperInit then logs in, retried once with its big-endian
 * flag cleared. The static helpers pack and unpack length-prefixed strings, blank-padded fields,
 * integers in either byte order and 12-byte headers; SpdsCrypt encrypts each payload while the
 * header goes out as is. SSL state (sslFlags, jsock, spdSock) is static and shared by every
 * instance, and constructing a ServUtil or failing before an OperUtil exists resets it.
 */
package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.swing.JLabel;

/*
 | Performs the following:
 |     Connect to and disconnect from SPD server.
 |        Calls OperUtil to do oper_init and close.
 |     Validate user with SPD Server
 |     Create Oper Util Object
 |     Perform LIBNAME_INFO8 request
 |
 |-------------------------------------------------------------------------*/

public class ServUtil {
    private static final boolean condLog = false;

    // Flags packed into the last byte of the user token
    private static final int PS_TOKEN_BASE = 16;
    /**
     * OR'd into byte 16 of getUserToken's result when aclSpecial is set; with the base of 16 the
     * flag byte becomes 20.
     */
    private static final int PS_TOKEN_ACLSPEC = 4;

    /**
     * Name-server socket; null means no name-server connection, which nmConnectionFailed reports,
     * and which srvConnectionFailed also reports outside SSL mode.
     */
    private Socket sock;
    /**
     * Name-server host, reused by validateUserPass as the host of the server control process it
     * connects to.
     */
    private String hostname;
    private InputStream input;
    private OutputStream output;
    /**
     * Plain validation socket to the server control process, opened by connectSPDS and closed
     * again at the end of validateUserPass; in SSL mode the static spdSock handle is used instead.
     */
    private Socket spdsSock;
    private InputStream spdsInput;
    private OutputStream spdsOutput;
    /**
     * Operating-process connection built in connect; once it is non-null, closeNm stops resetting
     * the rest of this object.
     */
    private OperUtil oper;
    /**
     * Name server's 4-byte greeting, echoed as the first field of the LIBNAME_INFO8 request.
     */
    private long magic;
    /**
     * Control process's 4-byte greeting, read by pullSpdsMagicFromInput and echoed in the Server
     * Init message.
     */
    private long spdsMagic;
    /**
     * Magic from the LIBNAME_INFO8 reply, echoed back in the Server Init message.
     */
    private long infoMagic;
    private String userName;
    private String groupName;
    private int nmsrvPortNum;
    private long spdsPortNum;    // Server Control Process Port Number
    private long operPortNum;    // Operating Process Port Number
    private long rllPid;         // RLL PID
    private long rllOperPort;    // RLL oper port number 
    private String operNodeName;
    private String operDomPath;
    /**
     * Token string taken from the Server Init reply.
     */
    private String userToken;
    /**
     * Reason for the last failure; initializeServUtil does not clear it, so it survives the reset
     * that closeNm can trigger and connect can still show it.
     */
    private String errorTxt = null;
    /**
     * Set from the dialog's special option only after an accepted Server Init reply; drives the
     * ACL flag in getUserToken.
     */
    private boolean aclSpecial;

    // Server Socket related:
    public static long sslFlags;
    /**
     * Native SSL socket wrapper, static and so shared by all instances; connect creates it only
     * for a server reporting SSL, and initializeServUtil terminates and drops any existing one.
     */
    public static Spjsock jsock = null;
    public static int srvSock;        // SPDS Server Control Process socket fd
    /**
     * Handle from jsock.spsockInit; -1 means closed, which closeSpd checks so a handle is not
     * closed twice.
     */
    public static int spdSock;        // SPDS server Operating process socket fd
    private static final long DS_TSM_5 = 5;
    private static final long DS_TSM   = DS_TSM_5;

    private static final long DS_HFN_0 = 0;
    private static final long DS_HFN   = DS_HFN_0;

    /*-------------------------------------------------------------------------
    | Constructor
    |------------------------------------------------------------------------*/
    public ServUtil() {
        // Starts from a reset state; because jsock is static this also terminates an SSL wrapper
        // left by an earlier instance.
        initializeServUtil();
    }

    /*------------------------------------------------------------------------
    | Initialize class variables
    |------------------------------------------------------------------------*/
    private void initializeServUtil() {
        // The wrapper is terminated before the reference is dropped below, and the effect is
        // visible to every instance.
        if(jsock != null) {
           jsock.spsockTerm();
        }
        hostname    = null;
        sock        = null;
        input       = null;
        output      = null;
        spdsSock    = null;
        spdsInput   = null;
        spdsOutput  = null;
        oper        = null;
        magic       = 0;
        spdsMagic   = 0;
        infoMagic   = 0;
        userName    = null;
        groupName   = null;
        // -1 marks the ports and the RLL pid as not yet learned from the server.
        spdsPortNum = -1;
        operPortNum = -1;
        rllPid      = -1;
        rllOperPort = -1;
        operNodeName = null;
        operDomPath  = null;
        userToken    = null;
        aclSpecial   = false;

        // Server Socket related variable :
        jsock = null;
        srvSock = -1;
        spdSock = -1;
        // Zero SSL flags make isServerSSL false until doLibNameInfo supplies new ones.
        sslFlags = 0;
    }

    /*-------------------------------------------------------------------------
    | Connects to the name server, validates the user and performs oper init
    |------------------------------------------------------------------------*/
    public void connect(String hstNm, SpdsConnectDialog dialog, JLabel statusField) {
            
        // Port and domain come from the dialog; the host arrives separately as hstNm. The port is
        // kept for getNmSrvPortNum.
        nmsrvPortNum = dialog.getPort();
        String domain = dialog.getDomain();

	if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
	    DiagDialog.writeln("ServUtil.connect() - Connect Server domain=\""+
	       domain + "\" port=" + nmsrvPortNum);
	}

        // open socket connection to name server process.
        connectNameServer(hstNm, nmsrvPortNum);

        // perform LibName Info8
        if(false == nmConnectionFailed()) {

            if (DiagDialog.getOption(DiagDialog.CONNECTION))
                DiagDialog.writeln("ServUtil.connect() - name server"
                    + " connection successful");

             // doLibNameInfo returns 0 on any failure and closes the name-server socket then, so
             // the nmConnectionFailed check below catches the failure; 0 also leaves SSL off.
             sslFlags = doLibNameInfo(domain);
             if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                 DiagDialog.writeln("");
                 DiagDialog.writeln("ServUtil.connect() - return from"
                     + " doLibNameInfo()");
                 DiagDialog.writeln("   SSL Flags="+sslFlags);
             }
        }

        // open socket connection to domain server
        if(true == nmConnectionFailed()) {
            // errorTxt holds the reason recorded by connectNameServer or doLibNameInfo, such as
            // "Connection Refused".
            String tmpTxt = new String("Connection failed. ");
            SpdError.showError(tmpTxt+"\n"+
                               errorTxt+"\n"+
                               "Verify port number");
            condLog(tmpTxt);
            condLog("    "+errorTxt);
        }
        else {
          if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
             DiagDialog.writeln("");
             DiagDialog.writeln("ServUtil.connect() - doLibNameInfo()"
                 + " successful.");
          }
          //open a socket connection to a server operating process:

          if(isServerSSL() && jsock == null) {
             // The wrapper must exist before validateUserPass, since connectSPDS and the SSL reads
             // and writes all go through jsock; an existing wrapper is reused rather than
             // replaced.
             jsock = new Spjsock();
          }
           // Node, domain path and operating port were all unpacked from the LIBNAME_INFO8 reply.
           String nodeName = getOperNodeName();
           String domainPath = getOperDomPath();
           long operPort = getOperPortNum();
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
              DiagDialog.writeln("Connecting to Server nodename=\""+nodeName+
                 "\" domainpath=\""+domainPath+"\"" + " OperPort: "+ operPort);
            }
            // Declared outside the loop so the second failure can report the text saved on the
            // first pass.
            String tmpTxt = null; 
            String errTxt = null; 

            // Two passes: retries is 2 on the first and 1 on the second, so the log shows attempt
            // numbers 3 - 2 = 1 and 3 - 1 = 2.
            for (int retries = 2; retries > 0; retries -- ) { 
                  condLog("#### Attempting login number " + (3 - retries));
                  // A fresh OperUtil is built on every pass; it reports problems through
                  // errorOccurred rather than by exception.
                  oper = new OperUtil(nodeName,(int)operPort);
                  if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
                     DiagDialog.writeln ((null == oper) ? "    NULL oper" : "    non-null oper");
                  }
                  // Validation runs only when the OperUtil was created without error, and it runs
                  // again on the second pass.
                  if (true != oper.errorOccurred()) {
                     if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
                        DiagDialog.writeln ("    Attempting to validate user/password. Iteration: " + retries);
                     }
                     // A failed validation ends connect at once, with no retry, after closing the
                     // operating connection and the name server.
                     if (false == validateUserPass(dialog)) {
                        tmpTxt="User/Password validation failed. ";
                        SpdError.showError(tmpTxt);
                        condLog("*** "+tmpTxt);
                        if(null != oper) {
                             condLog("    "+oper.getErrorTxt());
                        }
                        oper.closeSrv();
                        // oper is non-null here, so closeNm closes the name-server socket without
                        // resetting the rest of the object.
                        closeNm();
                        return;
                     }
                  }
                  if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
                    logPrint("OperUtil construction complete");
                  }

                  // doOperInit is skipped if the OperUtil already failed; the errorOccurred check
                  // below still sees that earlier error.
                  if(true != oper.errorOccurred()) {
                    String usrStr  = dialog.getUsername();
                    String pwdStr  = dialog.getPassword();
                    String grpStr  = dialog.getGroup();
                    // retries 2 gives true for the first Oper Init and retries 1 gives false for
                    // the retry.
                    boolean bigEndian = (retries == 2);
                    if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
                       DiagDialog.writeln("Oper Init user=\""+usrStr+
                             "\" pwd=\"****"+
                             "\" grp=\""+grpStr+"\"");
                       DiagDialog.writeln ("Trying as BigEndian: " + bigEndian);
                    }
                    oper.doOperInit(usrStr, pwdStr, grpStr,
                                           dialog.getSpecial(), bigEndian);
                    // User and group are stored even if the init then fails; getUserToken packs
                    // them later.
                    userName  = usrStr;
                    groupName = grpStr;
                  }
                  // Success on either pass leaves the loop and keeps oper for the RLL query below.
                  if ( !oper.errorOccurred()) {
                     break;
                  }
                  // Only the first pass's message is saved; the second pass's own error text is
                  // never shown.
                  if(retries == 2) {
                        tmpTxt="Connection (Oper Init) failed.";
                        errTxt = oper.getErrorTxt();
                  }
                  // On the second failure the first pass's text is shown; a "connection refused"
                  // error also gets a port/domain hint and closes the operating connection.
                  if(1 == retries) {
                      if(errTxt.equalsIgnoreCase("connection refused")) { 
                              errTxt=errTxt + "\n"+
                                "Verify port and/or domain are correct";
                              oper.closeSrv();
                      }
                      SpdError.showError(tmpTxt + "\n" + errTxt);
                      condLog("*** " + tmpTxt);
                      condLog("    " + errTxt);
                      // oper is set, so this close keeps the rest of the object's state.
                      closeNm();
                      return;
                  }
            }
            condLog("Set User=\""+dialog.getUsername()+"\" domainpath=\""+
                    domainPath+"\"");

            // Get RLL Pid and Port
            int[] rv = oper.doGetRllInfo();
            // A null result is treated as an older server without RLL data, leaving rllPid and
            // rllOperPort at -1.
            if(null != rv) {
                  rllPid = rv[0];
                  rllOperPort = rv[1];
                  condLog("Getting RLL Info Succeeded.\n    RLL Pid: "+ 
                               rllPid + " RLL PortNum: " + rllOperPort );
            }  else {
                  condLog("*=*=*=*=* WARNING *=*=*=*=*\nPre-4.4.2 SPD Server. No RLL Port Info." );
            }
        }
    }


    /*=========================================================================
    | opens socket connection to name server
    |========================================================================*/
    private void connectNameServer(String m_hostname, int port) {

          // Stored before the attempt, so it names the requested host even when the connection
          // fails.
          hostname = m_hostname;
          // Cleared so that any non-null errorTxt afterwards comes from this attempt.
          errorTxt = null;

          // Each catch leaves sock null with a short reason; the more specific socket exceptions
          // must come before IOException, their superclass, or the code will not compile.
          try {
              sock = new Socket(hostname,port);
          }
          catch (UnknownHostException e) {
              errorTxt = new String ("Check hostname spelling");
              condLog("*** ERROR *** "+errorTxt);
              sock = null;
          }
          catch (ConnectException e) {
              errorTxt = new String ("Connection Refused");
              condLog("*** ERROR *** "+errorTxt);
              sock = null;
          }
          catch (NoRouteToHostException e) {
             errorTxt = new String ("Connection attempt timed out");
             condLog("*** ERROR *** "+errorTxt);
             sock = null;
          }
          catch (IOException e) {
             errorTxt = new String ("IO Exception"+e);
             condLog("*** ERROR *** "+errorTxt);
             sock = null;
          }
          // A null sock here is what nmConnectionFailed reports back to connect.
          if(sock == null)
             return;

          if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
             DiagDialog.writeln("ServUtil.conectServer - Server Connected: "+
                                  sock);
             DiagDialog.writeln("    IsConnectedFlag: "+sock.isConnected());
          }

          try {
              //
              // Make sure connection was received.   Server sends a four byte
              // magic number upon initial connect.   Fail if the
              // four bytes are not received.
              //
              input  = sock.getInputStream();
              output = sock.getOutputStream();
              if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                  DiagDialog.writeln("    obtained input stream");
                  DiagDialog.writeln("    obtained output stream");
              }
              // The greeting is exactly 4 bytes, taken with a single read call.
              int len = 4;
              byte [] buf = new byte[len];
              // The previous timeout is saved so the 5000 ms limit applies only to this greeting
              // read.
              int prevSocketTimeout = sock.getSoTimeout();
              sock.setSoTimeout(5000);
              if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                  DiagDialog.writeln("ServUtil.connectServer() - Waiting "+
                     "for magic number: "+len);
              }

              // One read may return fewer than 4 bytes, or -1 at end of stream; either counts as
              // failure below.
              int bytesRead = input.read(buf,0,len);
              sock.setSoTimeout(prevSocketTimeout);
              if( len == bytesRead) {
                 for (int i = 0; i < len; i++) {
                     // Bytes combine big-endian, and the 0xff mask stops sign extension; for
                     // example bytes 00 01 00 FF give 65536 + 255 = 65791.
                     magic = (magic << 8) + (buf[i] & 0xff);
                 }
                 if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                    DiagDialog.writeln("    Magic number received: "+magic+
                                           "  0x"+Long.toHexString(magic));
                 }
              }
              else {
                 // closeNm runs while oper is still null, so it also resets the object; errorTxt
                 // survives that reset.
                 errorTxt = new String("Reading magic number, expected "+
                    len+" bytes received "+bytesRead);
                 condLog("*** ERROR *** "+errorTxt);
                 closeNm();
                 return;
              }
          }
          catch (SocketTimeoutException sto) {
              // A greeting that does not arrive within 5 s lands here as a SocketTimeoutException.
              errorTxt = new String("Connection Time Out");
              condLog("*** ERROR *** "+errorTxt);
              closeNm();
              return;

          }
          catch (IOException e) {
              errorTxt = new String("Connection Failed processing ACK");
              condLog("*** ERROR *** "+errorTxt);
              closeNm();
              return;
          }
   
    }
   
    /**
     * Static accessor for the shared SSL wrapper; null until connect creates one for an SSL
     * server.
     */
    public static Spjsock SpgetJsock () {
    return jsock;
    }

    /*------------------------------------------------------------------------
    | Status of name server socket connection:
    |------------------------------------------------------------------------*/
    public boolean nmConnectionFailed() {
        // True whenever sock is null, whether the connect failed or closeNm dropped the socket.
        return null == sock;
    }

    /*------------------------------------------------------------------------
    | Status of server socket connection:
    |------------------------------------------------------------------------*/
    public boolean srvConnectionFailed() {
      // In SSL mode the static srvSock handle decides; otherwise the name-server socket is tested.
      if( isServerSSL() ) {
        return srvSock < 0;
      } else {
        return null == sock;
      }
    }

    public String getErrorTxt() { return errorTxt; }

    public long getMagic() {    return magic; }

    public String getNmSrvHostname() { return hostname; }

    public long getNmSrvPortNum() { return nmsrvPortNum; }

    public static long getSSLFlags() { return  sslFlags; } 

    public static boolean isServerSSL() {
      // Only these two flag values select SSL; any other value, including the 0 that doLibNameInfo
      // returns for replies older than V53, means plain sockets.
      if ((sslFlags == ReplyMsg.SSL_ENCRYPT_YES) || (sslFlags == ReplyMsg.SSL_ENCRYPT_PREFERRED))
        return true;
      else
        return false;
    }     

    public long getOperPortNum() { return operPortNum; }

    public long getRllOperPortNum() { return rllOperPort; }

    public long getRllPidNum() { return rllPid; }

    public String getOperNodeName() { return operNodeName; }

    public String getOperDomPath() { return operDomPath; }

    /**
     * Returns the raw token string from the Server Init reply, not the packed bytes built by
     * getUserToken.
     */
    public String getUserPass() { return userToken; }

    /*-------------------------------------------------------------------------
    | Returns the OperUtil, or null if the server connection failed
    |------------------------------------------------------------------------*/
    public OperUtil getOper() {
        // Returns null whenever srvConnectionFailed reports true, even if oper is set.
        OperUtil retVal = null;
        if (false == srvConnectionFailed()) {
            retVal = oper;
        }
        return retVal;
    }
    public String getUsername()  {return userName; }

    public String getGroupname() {return groupName;}
    /*------------------------------------------------------------------------
    | Return user token expected by Server:
    |------------------------------------------------------------------------*/
    public byte[] getUserToken() {
        // Layout of the 17 bytes: 0-7 user name, 8-15 group, each blank-padded or cut to 8, then
        // one flag byte.
        byte[] token = new byte[17];
        // userName and groupName must already be set by connect, since packChar dereferences them.
        packChar(userName,token,0,8);
        packChar(groupName,token,8,8);
        // Base flag 16; a special sign-on ORs in 4, so user "bob", group "dev" and special give
        // "bob" and "dev" each padded to 8, then byte 20.
        token[16] = PS_TOKEN_BASE;
        if(aclSpecial) {
            token[16] |= PS_TOKEN_ACLSPEC;
        }
        return token;
    }
    /*=========================================================================
    | Perform Libname Info Connection
    | Return: SSL flags reported by the server, 0 on failure
    |=======================================================================*/
    public long doLibNameInfo(String libName) {
          ReplyMsg reply;
          // A new SpdsCrypt is made per message; only the payload is encrypted and the 12-byte
          // header is written as is.
          SpdsCrypt crypt = new SpdsCrypt();

          // Without a name-server socket nothing is sent and 0 is returned, which leaves SSL off.
          if (nmConnectionFailed() ) {
             // print error
             logPrint("*** INT ERROR *** socket not available in doLibNameInfo");
             return (0) ;
          }
          if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
             DiagDialog.writeln("");
             DiagDialog.writeln("----------- ServUtil.doLibNameInfo() - DOING LIBNAME INFO8 ---------------------");
             DiagDialog.writeln("    Libname=\""+libName+"\"");
             DiagDialog.writeln("");
          }
          // Payload size: 4 bytes of magic plus five 4-byte string lengths make 24, plus the
          // domain's characters; a 3-letter domain gives 27 bytes.
          int msgLen = 24 + libName.length();
          byte[] msgPacket = new byte[msgLen];

          // Pack Message Fields:
          int offset = packLong(magic,msgPacket,0,4);
          // The domain goes out upper-cased, right after the echoed name-server magic.
          offset = packString(libName.toUpperCase(),msgPacket,offset);
          // Each of the four null strings packs as a bare zero length, 4 bytes apiece, filling the
          // rest of the 24 fixed bytes.
          offset = packString(null,msgPacket,offset);
          offset = packString(null,msgPacket,offset);
          offset = packString(null,msgPacket,offset);
          offset = packString(null,msgPacket,offset);
          
          // The header's length field becomes msgLen + 12, so a 27-byte payload is announced as
          // 39.
          byte[] msgHdr = composeMsgHdr(ReplyMsg.LIBNAME_INFO8_METH,msgLen,"METH");
          // Save Pre-Encrypt Values
          condBufPrint("Pre-Header",msgHdr);
          condBufPrint("Pre-Packet",msgPacket);
          // Encrypt Message, Ignoring the header
          byte[] encbuf = crypt.encrypt(msgPacket);
          // Save Pos-Encrypt Values
          condBufPrint("Pos-Header",msgHdr);
          condBufPrint("Enc-Buffer",encbuf);
          try {
             // The header goes first, then the encrypted payload, on the same name-server stream.
             output.write(msgHdr,0,msgHdr.length);
             if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                 DiagDialog.writeln("    wrote "+msgHdr.length+
                                        " bytes");
                 DiagDialog.writeln ("Packet length to write " + encbuf.length);
             }
             output.write(encbuf,0,encbuf.length);
             if (DiagDialog.getOption(DiagDialog.CONNECTION)) {  
                DiagDialog.writeln("Sent LIBNAME_INFO8 Msg len=" + encbuf.length);
             }
          }
          catch (IOException ioe) {
             errorTxt = new String
                 ("IO Exception writing LIBNAME_INFO8 msg: ")+ioe;
             logPrint("*** ERROR *** "+errorTxt);
             // oper is still null, so closeNm resets the object and connect's next check sees a
             // failed name-server connection.
             closeNm();
             return(0);
          }
          // The reply is read from the name-server stream; a negative code is treated as failure
          // and closes the connection.
          reply = new ReplyMsg(true);
          int rc = reply.getReply(input);
          if(rc < 0) {
             errorTxt = new String("Invalid Reply Msg: "+rc);
             logPrint("*** ERROR *** "+errorTxt);
             closeNm();
             return(0);
          }
          if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
            DiagDialog.writeln("    Msg Id:       "+reply.id);
            DiagDialog.writeln("    Msg Len:      "+reply.len);
            DiagDialog.writeln("    Msg Name:     "+new String(reply.name));
            DiagDialog.writeln("    Msg RCode:    "+reply.rcode);
            DiagDialog.writeln("    Msg RClass:   "+reply.rclass);
            condBufPrint("Decrypt Reply Msg ",reply.decbuf);
          }
          // Each unpackNext call consumes the next field, so the order must match the server's:
          // path, node, control port, two option strings, info magic, an 8-char owner, then five
          // 4-byte numbers.
          operDomPath = reply.unpackNextString();
          operNodeName = reply.unpackNextString();
          spdsPortNum = reply.unpackNextLong(4);
          String options = reply.unpackNextString();
          String ropts   = reply.unpackNextString();
          // Kept so validateUserPass can echo it in the Server Init message.
          infoMagic = reply.unpackNextLong(4);

          String owner = reply.unpackNextChar(8);
          long   odbc = reply.unpackNextLong(4);    // ODBC Port
          // Only the operating port is kept from these port numbers; the others appear only in the
          // diagnostics.
          operPortNum = reply.unpackNextLong(4);    // Operating Mode Port Num
          long   perf = reply.unpackNextLong(4);    // Perf Port Num
          long   backup = reply.unpackNextLong(4);  // Backup Port Num
          long   flag = reply.unpackNextLong(4);
          // ssl stays 0 unless the reply is the V53 form, so older replies always lead to plain
          // sockets.
          long   ssl = 0;
          // V52 and V53 replies carry extra trailing fields that are read only to step past them;
          // only V53 goes on to the SSL value.
          if(  (ReplyMsg.LIBNAME_INFO8_V52_REPL == reply.id) || (ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id) ) {
               // grab extra data from ver 5.2
               reply.unpackNextLong(4);
               reply.unpackNextLong(4);
               String hdfscfg = reply.unpackNextString();
               reply.unpackNextString();
               reply.unpackNextString();
               reply.unpackNextString();
               reply.unpackNextString();
               reply.unpackNextString();
             // V53 adds one more string before the 4-byte SSL flag value.
             if(ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id) {
               hdfscfg = reply.unpackNextString();
               ssl = reply.unpackNextLong(4);
             }
          }
          if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                if (ReplyMsg.LIBNAME_INFO8_V52_REPL == reply.id)
                    DiagDialog.writeln("   Reply Version: 5.2");
                else if (ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id)
                    DiagDialog.writeln("   Reply Version: 5.3");
                else 
		        DiagDialog.writeln("   Reply Version: Pre 5.2");
                 DiagDialog.writeln("    pathname=\""+operDomPath+ "\"");
                 DiagDialog.writeln("    nodename=\""+operNodeName+"\"");
                 DiagDialog.writeln("    port="+spdsPortNum);
                 DiagDialog.writeln("    options= \""+options+"\"");
                 DiagDialog.writeln("    roptions=\""+ropts+"\"");
                 DiagDialog.writeln("    magic=   "+infoMagic);
                 DiagDialog.writeln("    owner=   \""+owner+"\"");
                 DiagDialog.writeln("    odbc=    "+odbc);
                 DiagDialog.writeln("    operPort="+operPortNum);
                 DiagDialog.writeln("    perf=    "+perf);
                 DiagDialog.writeln("    backup=  "+backup);
                 DiagDialog.writeln("    flag=    "+flag);
                 DiagDialog.writeln("    ssl=     "+ssl);
          }
          // connect stores this in the static sslFlags, which sends all later connections down the
          // SSL path if isServerSSL accepts the value.
          return (ssl);
    }
    /**
     * Checks the user's credentials by sending a Server Init message to the server control process
     * over a connection of its own, closed again before returning; on success it keeps the reply's
     * token and the special flag. oper must already exist, because the early exits call
     * oper.closeSrv.
     */
    public boolean validateUserPass(SpdsConnectDialog dialog) {
        // Pack and send a Server Init message to validate the user:
        SpdsCrypt crypt = new SpdsCrypt();
        if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
           DiagDialog.writeln ("ServUtil.validateUserPass()");
        }

        // A null dialog or a failed server connection also closes the operating connection and
        // returns false.
        if (null == dialog) {
           oper.closeSrv();
           return (false);
        }
        if (srvConnectionFailed() ) {
           // print error
           logPrint("*** INT ERROR *** socket not available in validateUser");
           oper.closeSrv();
           return (false);
        }
        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
           DiagDialog.writeln("");
           DiagDialog.writeln("---------------ServUtil.validateUserPass SPD Server Init ----------------------");
           DiagDialog.writeln("");
        }
        // Connects to the name-server host at the control-process port from LIBNAME_INFO8;
        // connectSPDS also reads spdsMagic, which is packed into the message below.
        if(false == connectSPDS(hostname,(int)spdsPortNum)) {
            logPrint("*** ERROR *** User validation Failed: "+errorTxt);
  	    oper.closeSrv();
            return(false);
        }
        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
           DiagDialog.writeln ("Connected to SPD Server for Validation");
        }

        String user  = dialog.getUsername();        // usrid
        // Fixed user magic value, sent unchanged.
        long   m     = 327680L;                     // userMagic
        String pass  = dialog.getPassword();        // password
        String node  = dialog.getServername();      // nodename
        String group = dialog.getGroup();           // group
        // Empty new password; it packs as a 4-byte zero length and nothing else.
        String newpass = new String();              // newpassword
        // The dialog's special option becomes 1 or 0 on the wire.
        long   special = dialog.getSpecial() ? 1:0; // special
        // Each string costs its length plus a 4-byte prefix; user "bob", password "pw", node "srv"
        // and group "grp" give 7+4+6+4+7+4+4+4+4+7+4+8+4 = 67 bytes.
        int msgLen =  user.length() + 4 +           // usrid
                      4 +                           // usermagic
                      pass.length() + 4 +           // password
                      4 +                           // spdsmagic
                      node.length() + 4 +           // nodename
                      4 +                           // unused dummy data
                      4 +                           // special
                      4 +                           // infoMagic
                      newpass.length() + 4 +        // newpassword
                      group.length() + 4 +          // group
                      4 +                           // newOperMode
                      8 +                           // shUsrId
                      4;                            // shUsrProxy


        byte [] msgPacket = new byte[msgLen];

        // Pack Message Fields/Values:
        int offset = packString (user, msgPacket,0);
                   // The packing order must match the length sum above; each call returns the
                   // offset of the next field, ending exactly at msgLen.
                   offset = packLong(m,msgPacket,offset,4);
                   offset = packString(pass,msgPacket,offset);
                   offset = packLong(spdsMagic,msgPacket,offset,4);
                   offset = packString(node,msgPacket,offset);
                   offset = packLong(0,msgPacket,offset,4);
                   offset = packLong(special,msgPacket,offset,4);
                   offset = packLong(infoMagic,msgPacket,offset,4);
                   offset = packString(newpass,msgPacket,offset);
                   offset = packString(group,msgPacket,offset);
                   // newOperMode is sent as 1.
                   offset = packLong(1,msgPacket,offset,4);
                   // shUsrId repeats the user name, blank-padded or truncated to 8 bytes;
                   // shUsrProxy follows as 0.
                   offset = packChar(user,msgPacket,offset,8);
                   offset = packLong(0,msgPacket,offset,4);

        // The header announces msgLen + 12, 79 for the 67-byte example above.
        byte[] msgHdr = composeMsgHdr(ReplyMsg.SERV_SPDS_INIT_METH,msgLen,"METH");
        // Save Pre-Encrypt Values
        condBufPrint("Pre-Header",msgHdr);
        condBufPrint("Pre-Packet",msgPacket);
        // Encrypt Message, Ignoring the header
        byte[] encbuf = crypt.encrypt(msgPacket);
        // Save Pos-Encrypt Values
        condBufPrint("Pos-Header",msgHdr);
        condBufPrint("Enc-Buffer",encbuf);
	// SSL servers are written through the native wrapper on spdSock; otherwise the plain stream
	// opened by connectSPDS is used.
	if (isServerSSL()) {
          // spsockWrite reports success as 0; any other code closes the SSL handle and fails
          // validation.
          int rc = jsock.spsockWrite(spdSock, msgHdr, msgHdr.length);
          if (rc != 0) {
               errorTxt = new String("IO Error writing SERVER_INIT msg: ")+rc;
               logPrint("*** ERROR *** "+errorTxt);
               closeSpd();
               return(false);
          }
          if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
             DiagDialog.writeln("    wrote "+msgHdr.length+
                                        " bytes");
             DiagDialog.writeln ("Packet length to write " + encbuf.length);
          }
          rc = jsock.spsockWrite(spdSock, encbuf, encbuf.length);
          if (rc != 0) {
                errorTxt = new String("IO Error writing SERV_INIT msg: ")+rc;
                logPrint("*** ERROR *** "+errorTxt);
                closeSpd();
                return(false);
          }
        } else {
          	try {
		  spdsOutput.write(msgHdr,0,msgHdr.length);
		  if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
		     DiagDialog.writeln("    wrote "+msgHdr.length+
					" bytes");
		     DiagDialog.writeln ("Packet length to write " 
					 + encbuf.length);
		  }
		  spdsOutput.write(encbuf,0,encbuf.length);
		  if (DiagDialog.getOption(DiagDialog.CONNECTION)) {  
		     DiagDialog.writeln("Sent Server-Init Msg len=" 
					+ encbuf.length);
		  }
        } 
          catch (IOException ioe) {
		  errorTxt = new String
		      ("IO Exception writing SERVER-INIT msg: ")+ioe;
		  logPrint("*** ERROR *** "+errorTxt);
		  // Close errors are ignored because the method is already failing; the reference is
		  // dropped so the socket is not reused.
		  try { spdsSock.close(); } catch(IOException sioe) {}
		  spdsSock = null;
		  return(false);
        }
	}
          ReplyMsg reply = new ReplyMsg(true);
	  int rc;
	  // The reply is read from whichever connection carried the request.
	  if (isServerSSL()) 
	      rc = reply.getReply(spdSock);
	  else
	      rc = reply.getReply(spdsInput);
          // A well-formed reply must also carry one of the three accepted Server Init ids; any
          // other id is logged with the expected ids and its code replaced.
          if(rc == 0 && reply.id != ReplyMsg.SERV_SPDS_INIT_REPL && reply.id != ReplyMsg.SERV_SPDS_INIT_454_REPL && reply.id != ReplyMsg.SERV_SPDS_INIT_V52_REPL ) {
              errorTxt = new String("Invalid Reply Msg: "+reply.id+
                                    " expected: "+ReplyMsg.SERV_SPDS_INIT_REPL+
                                    " or "+ReplyMsg.SERV_SPDS_INIT_454_REPL+
                                    " or "+ReplyMsg.SERV_SPDS_INIT_V52_REPL);
              logPrint("*** ERROR *** "+errorTxt);
              rc = ReplyMsg.ERR_UNEXPECTED_MSG_ID;
          }
          else if(rc < 0) {
              errorTxt = new String("Invalid Reply Msg: "+rc+"\n        "+reply.errMsg);
              logPrint("*** ERROR *** "+errorTxt);
          }
	  // On failure the validation connection is closed in the mode it was opened in.
	  if (rc < 0) {
	      if (isServerSSL()) {
                closeSpd();
		return (false);
	      } else {
               try { spdsSock.close(); } catch (IOException sioe) {}
               spdsSock = null;
               return (false);
	      }
	  }
          if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
            DiagDialog.writeln("    Msg Id:       "+reply.id);
            DiagDialog.writeln("    Msg Len:      "+reply.len);
            DiagDialog.writeln("    Msg Name:     "+new String(reply.name));
            DiagDialog.writeln("    Msg RCode:    "+reply.rcode);
            DiagDialog.writeln("    Msg RClass:   "+reply.rclass);
            condBufPrint("Decrypt Reply Msg ",reply.decbuf);
          }
          // Most of the following fields are only logged
          aclSpecial = dialog.getSpecial();
          // Fields are consumed in the server's order; most are only logged under diagnostics.
          String ackMsg     = reply.unpackNextString();
          long   code       = reply.unpackNextLong(4);
          long   model      = reply.unpackNextLong(4);
          long   cpu        = reply.unpackNextLong(4);
          long   left       = reply.unpackNextLong(4);
          long   expire     = reply.unpackNextLong(4);
          String repGroup   = reply.unpackNextString();
          long   lockPort   = reply.unpackNextLong(4);
          // Kept for getUserPass; only its length is ever logged.
          userToken  = reply.unpackNextString(); // Server uses in next msg
          long   perfLevel  = -1;
          long   shUsrProx  = -1;
          // V52 replies add a performance level and a proxy id; for older replies both are logged
          // as -1.
          if(ReplyMsg.SERV_SPDS_INIT_V52_REPL == reply.id) {
              DiagDialog.writeln("    Unpacking Fields for Ver 52 ReplyMsg");
              perfLevel = reply.unpackNextLong(4);
              shUsrProx = reply.unpackNextLong(4);
          }
          if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                DiagDialog.writeln("    ackmsg=\""+ackMsg+"\"");
                DiagDialog.writeln("    code="+code);
                DiagDialog.writeln("    model="+model);
                DiagDialog.writeln("    cpu="+cpu);
                DiagDialog.writeln("    left="+left);
                DiagDialog.writeln("    expire="+expire);
                DiagDialog.writeln("    group=\""+repGroup+"\"");
                DiagDialog.writeln("    lockport="+lockPort);
                DiagDialog.writeln("    token=\"****\"");
                DiagDialog.writeln("    tokenLen=\""+userToken.length());
		DiagDialog.writeln("    perfLevel="+perfLevel);
                DiagDialog.writeln("    shUsrProx="+shUsrProx);

          }
	  // The validation connection is closed on success as well; the operating work continues over
	  // OperUtil's own connection.
	  if (isServerSSL())
              closeSpd();
	  else {
              try { spdsSock.close(); } catch(IOException sioe) {}
              spdsSock = null;
            }
	    return(true);
    }

    /*========================================================================
    | opens socket connection to SPD server
    |======================================================================*/

    public boolean connectSPDS(String hostname, int port)  {


          // The mode follows the static sslFlags from LIBNAME_INFO8; the SSL branch needs jsock,
          // which connect creates beforehand.
          if( isServerSSL() ) {
              // open SPDS server socket ( SSL )
              spdSock = jsock.spsockInit();
              if (spdSock < 0) {
                    errorTxt = new String("connectSPDS: spsockInit failed");
                    condLog("*** ERROR *** "+errorTxt);
                    return false;
              }
              // The port is passed as a decimal string along with the SSL flags cast to int; 0
              // means success.
              int rc = jsock.spsockConnect(spdSock, hostname, Integer.toString(port), (int)sslFlags); 
              if (rc != 0) {
                    errorTxt = new String("connectSPDS: spsockConnect failed");
                    condLog("*** ERROR *** "+errorTxt+"host="+hostname+"port="+port);
                    // The failed handle is freed and spdSock set to -1 so closeSpd will not close
                    // it again.
                    jsock.spsockClose(spdSock);
                    spdSock = -1;
                    return false;
              }
          } else {
              // open SPDS server socket ( socket )
              try {
                    // Plain mode: the same exception handling as the name-server connect, each
                    // case leaving spdsSock null with a reason.
                    spdsSock = new Socket(hostname,port);
              }
              catch (UnknownHostException e) {
                   errorTxt = new String ("Check hostname spelling");
                   condLog("*** ERROR *** "+errorTxt);
                   spdsSock = null;
              }
              catch (ConnectException e) {
                   errorTxt = new String ("Connection Refused");
                   condLog("*** ERROR *** "+errorTxt);
                   spdsSock = null;
              }
              catch (NoRouteToHostException e) {
                   errorTxt = new String ("Connection attempt timed out");
                   condLog("*** ERROR *** "+errorTxt);
                   spdsSock = null;
              }
              catch (IOException e) {
                   errorTxt = new String ("IO Exception"+e);
                   condLog("*** ERROR *** "+errorTxt);
                   spdsSock = null;
              }
              if(spdsSock == null)
                    return(false);
          }

          if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
             DiagDialog.writeln("SPD Server Connected: "+
                                  (isServerSSL() ? spdSock :spdsSock));
             DiagDialog.writeln("    sslFlags: "+sslFlags);
          }

 	  // The control process also greets with a 4-byte magic, which must be read before any request
 	  // is sent.
 	  if(isServerSSL()) {
              // The int overload reads through the SSL wrapper and reports failure by its return
              // value.
              if(false == pullSpdsMagicFromInput(spdSock)) {
                    jsock.spsockClose(spdSock);
                    spdSock = -1;
                    return false;
              } 
          } else {
          try {
              //
              // Make sure connection was received.   Server sends a four byte
              // magic number upon initial connect.
              //
              spdsInput  = spdsSock.getInputStream();
              if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                 DiagDialog.writeln("    obtained input stream");
              }
              spdsOutput  = spdsSock.getOutputStream();
              if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                 DiagDialog.writeln("    obtained output stream");
              }
              // The stream overload reports a short read by throwing IOException after closing
              // spdsSock; the catch below then replaces errorTxt with the exception text.
              pullSpdsMagicFromInput(spdsInput);
          }
          catch (IOException e) {
              errorTxt = new String("Connection Failed processing ACK:" + e.toString());
              condLog("*** ERROR *** "+errorTxt);
              spdsSock = null;
              return(false);
          }
	  }
          return(true);
    }
     /*-------------------------------------------------------------------------
    | Reads the SPD Server magic number from a plain socket stream
    |------------------------------------------------------------------------*/

    private void pullSpdsMagicFromInput(InputStream is) throws IOException {
              // Unlike the name-server greeting, no read timeout is set here, so the read waits as
              // long as the socket's current timeout allows.
              int len = 4;
              byte [] buf = new byte[len];
              if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                 DiagDialog.writeln("Waiting for magic number: "+len);
              }
              int bytesRead = is.read(buf,0,len);
              if( len == bytesRead) {
                 // Zeroed first so a reconnect does not shift the previous magic into the new
                 // value.
                 spdsMagic = 0;
                 for (int i = 0; i < len; i++) {
                     // Same big-endian combination as the name-server magic; bytes 00 00 01 02
                     // give 258.
                     spdsMagic = (spdsMagic << 8) + (buf[i] & 0xff);
                 }
                 if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                    DiagDialog.writeln("Spd Server Magic number received: "+
                        spdsMagic+"  0x"+Long.toHexString(spdsMagic));
                 }
              }
              else {
                 errorTxt = new String("Reading Spd Server magic number"+
                    ", expected "+len+" bytes received "+bytesRead);
                 condLog("*** ERROR *** "+errorTxt);
                 // The socket is closed before throwing, so the caller only has to drop its
                 // reference.
                 try { spdsSock.close(); } catch (IOException sioe) {}
                 spdsSock = null;
                 throw new IOException("Unable to reading Spd Server magic number, expected "+
                        len+" bytes received "+bytesRead);
              }
      }

    /*-------------------------------------------------------------------------
    | Reads the SPD Server magic number from an SSL socket
    |------------------------------------------------------------------------*/
    private boolean pullSpdsMagicFromInput(int sockid) {
              int len = 4;
              if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                 DiagDialog.writeln("Waiting for magic number: "+len);
              }
              // spsockRead returns the bytes read or null; a shorter array counts as failure
              // below.
              byte [] buf = jsock.spsockRead(sockid,len); 
              if(buf == null) {
                        String errMsg = "Unable to reading Spd Server magic number, spsockRead buf == null";
                        logPrint(errMsg);
                        return(false);
              }
              int bytesRead = buf.length;
              if ( len == bytesRead ) {
                 // Zeroed first for the same reason as in the stream overload.
                 spdsMagic = 0;
                 for (int i = 0; i < len; i++) {
                     spdsMagic = (spdsMagic << 8) + (buf[i] & 0xff);
                 }
                 if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                    DiagDialog.writeln("Spd Server Magic number received: "+
                        spdsMagic+"  0x"+Long.toHexString(spdsMagic));
                 }
              }
              else {
                 errorTxt = new String("Reading Spd Server magic number"+
                    ", expected "+len+" bytes received "+bytesRead);
                 condLog("*** ERROR *** "+errorTxt);
                 String errMsg = "Unable to read Spd Server magic number, "+
                        " expected "+len+" bytes received "+bytesRead;
                 logPrint(errMsg);
                 return(false);
      }
      return(true) ;
    }

    /*-------------------------------------------------------------------------
    | Returns true, if user signed on with SPECIAL attribute
    |------------------------------------------------------------------------*/
    public boolean isAclSpecial() { return aclSpecial; }


    /*-------------------------------------------------------------------------
    | Packs a value into a field of len bytes, most significant byte first
    |------------------------------------------------------------------------*/
    public static int packLong(
           long val,       // long binary data 
           byte[] buf,     // packet buffer
           int    off,     // offset into packet
           int    len     // width of field to pack
    ) {
        // Widths 0 to 4 are accepted; width 0 writes nothing and returns off, and any other width
        // is logged and returns -1 instead of an offset.
        if(len < 0  || len > 4) {
            logPrint("*** ERROR *** Invalid len "+len+" in packLong()");
            return(-1);
        }
        // Fills from the field's last byte backwards, so the most significant byte comes first;
        // 0x01020304 with len 4 gives 01 02 03 04, and with len 2 gives 03 04, dropping the high
        // bytes.
        for (int i = off+len-1; i >= off; i--) {
          buf[i] = (byte)(val & 0xff);
          val = val >> 8;
        }
        return (off+len);
    }

    /**
     * Same contract as packLong but least significant byte first; 0x01020304 with len 4 gives 04
     * 03 02 01.
     */
    public static int packLongRev(
           long val,       // long binary data 
           byte[] buf,     // packet buffer
           int    off,     // offset into packet
           int    len     // width of field to pack
    ) {
        if(len < 0  || len > 4) {
            logPrint("*** ERROR *** Invalid len "+len+" in packLongRev()");
            return(-1);
        }
        for (int i = off ; i < off+len; i++) {
          buf[i] = (byte)(val & 0xff);
          val = val >> 8;
        }
        return (off+len);
    }

    /**
     * Reads len bytes as an unsigned big-endian number, the inverse of packLong; 00 00 01 02 gives
     * 258, and widths outside 0 to 4 give 0.
     */
    public static long unpackLong(
           byte[] buf,   // packet buffer
           int    off,   // offset int packet
           int    len    // width of field to unpack
    ) {
        long val = 0;
        if(len < 0  || len > 4) {
            logPrint("*** ERROR *** Invalid len "+len+" in unpackLong()");
            return(val);
        }
        for (int i = off; i <= off+len-1; i++) {
          // Masking with 0xff keeps a byte such as FF from adding a negative value.
          val = (val << 8) + (buf[i] & 0xff);
        }
        return val;
    }

    /**
     * Inverse of packLongRev: the last byte is the most significant, so 02 01 00 00 gives 258.
     */
    public static long unpackLongRev(
           byte[] buf,   // packet buffer
           int    off,   // offset int packet
           int    len    // width of field to unpack
    ) {
        long val = 0;
        if(len < 0  || len > 4) {
            logPrint("*** ERROR *** Invalid len "+len+" in unpackLongRev()");
            return(val);
        }
        for (int i = off+len-1; i >= off; i--) {
          val = (val << 8) + (buf[i] & 0xff);
        }
        return val;
    }

    /*-------------------------------------------------------------------------
    | Pack a String, prefixing a 4 byte length. Return next offset:
    |------------------------------------------------------------------------*/
    public static int packString(
            String s, 
           byte[] buf,
            int off) {
        int len;
        byte[] sb;
        // A null string packs as a zero length with no bytes, 4 bytes in total.
        if(null == s) {
            len = 0;
            sb = null;
        }
        else {
           len = s.length();
           // getBytes uses the platform default charset; len counts characters, and the copy below
           // stops at that count.
           sb = s.getBytes();
        }
        // The prefix is 4 bytes big-endian; "AB" at offset 0 writes 00 00 00 02 41 42 and returns
        // 6.
        off = packLong(len,buf,off,4);
        for (int j = 0; j < len; j++) {
           buf[off+j] = sb[j];
        }
        return(off+len);
    }
     
    /*-------------------------------------------------------------------------
    | Assuming first 4 bytes are string's length, extracts string:
    |------------------------------------------------------------------------*/
    public static String unpackString(byte[] buf, int off) {
        // The size check looks at the whole buffer, not at the bytes after off.
        if(buf.length < 4) {
            logPrint("*** ERROR *** unpackString buf too short");
            return(null);
        }
        int len = (int)unpackLong(buf,off,4);
        // Builds the String from len bytes after the prefix in the default charset; 00 00 00 02 41
        // 42 at offset 0 yields "AB".
        return new String(buf,off+4,len);
     
    }

    /*-------------------------------------------------------------------------
    |   Pack a blank padded fixed length string, return next offset
    |   Note: String longer than max fields, are truncated to max.
    |------------------------------------------------------------------------*/
    public static int packChar(
           String s, 
           byte[] buf,
           int    off,
           int    max
      ) {
        // Writes exactly max bytes and returns off + max; shorter strings are blank-padded and
        // longer ones truncated, so "bob" with max 8 becomes "bob" plus five spaces. s must not be
        // null.
        int len = s.length();
        byte[] sb = s.getBytes();
        for(int i = 0; i < max; i++,off++) {
            buf[off] = (len > i) ? sb[i] : (byte)' ';
        }
        return(off);
    }

    /*-------------------------------------------------------------------------
    | Unpack a fixed length character field.
    |------------------------------------------------------------------------*/
    public static String unpackChar(byte[] buf, int off, int max) {
     
        // Any blank padding is kept in the returned String.
        return  new String(buf,off,max);
     
    }

    /*-------------------------------------------------------------------------
    | Pack Msg Hdr Fields in Normal ( Big-Endian ) order
    |------------------------------------------------------------------------*/
    public static byte[] composeMsgHdr(
           int    id,
           int    len,
           String name
      ) {
          if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
             DiagDialog.writeln("Composing Msg "+id+" in Normal order");
          }
          // Normal order means bigendian true.
          return composeMsgHdr(id, len, name, true);
     }

    /*-------------------------------------------------------------------------
    | Pack Msg Hdr Fields in Big-Endian or reversed ( Little-Endian ) order
    |------------------------------------------------------------------------*/
    public static byte[] composeMsgHdr(
           int    id,
           int    len,
           String name,
           boolean bigendian
      ) {
          // Header layout: 4-byte id, 4-byte total length, 4-byte method name.
          byte[] msg = new byte[12];
          // Stringified Method Name:
          byte[] nb = name.getBytes();
          if (bigendian) {
              packLong (id, msg, 0,4);
              // The length field is payload plus the 12 header bytes; a 27-byte payload gives 39.
              packLong (len+12, msg, 4, 4);
              if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
                  DiagDialog.writeln("    Packing Msg Id Normal (Big-Endien)");
                  DiagDialog.write  ("    Packing Len Normal, ");
              }

          } else {
             // Same fields with each number's bytes reversed, least significant first.
             packLongRev (id, msg, 0,4);
             packLongRev (len+12, msg, 4, 4);
             if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
                  DiagDialog.writeln("    Packing Msg Id Reversed (Lil-Endien");
                  DiagDialog.write  ("    Packing Len Reversed, ");

             }

          }
     
          if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
              DiagDialog.writeln("  Meth Type: "+name);
          }
          // Stringyfied method
          for( int i = 0; i < 4; i++) {
              // The name is cut to 4 bytes or padded with zero bytes, not blanks; "METH" fills all
              // four.
              msg[8+i] = (i < nb.length) ? nb[i] : (byte)0;
          }
          return msg;
     }

    /*-------------------------------------------------------------------------
    | Closes Name Server Socket Connection
    |------------------------------------------------------------------------*/
    public void closeNm() {
            // Safe to call when no socket is open; the null check skips the close.
            if(sock != null) {
                condLog("Closing Name Server socket.");

                try { sock.close(); } catch (IOException e) {
                     logPrint("Close Exception: "+e);
                }
                sock = null;
            }
            // Before an OperUtil exists, a close also resets every field, static SSL state
            // included; once oper is set only the socket is dropped. errorTxt is kept either way.
            if(oper == null)
                initializeServUtil();

        }

    /*-------------------------------------------------------------------------
    | Close the SPDS socket
    |------------------------------------------------------------------------*/
           
    public void closeSpd() {
            // Only the SSL handle is closed here; a plain validation socket is closed by its
            // callers directly.
            if(spdSock >= 0) {
                condLog("Closing SPDS socket.");
                jsock.spsockClose(spdSock);
                spdSock = -1;
            }
     }      
 

    /*------------------------------------------------------------------------
    | Unconditionally writes to the diagnostics output
    |------------------------------------------------------------------------*/
    private static void logPrint(String s) {
        DiagDialog.writeln(s);
    }

    /*-------------------------------------------------------------------------
    | Writes only when communication diagnostics are enabled
    |------------------------------------------------------------------------*/
    private void condLog(String s) {
        if(DiagDialog.getOption(DiagDialog.CONNECTION)) {
            logPrint(s);
        }
    }  

    /*-------------------------------------------------------------------------
    | Buffer dump hook; prints nothing
    |------------------------------------------------------------------------*/
    private static void condBufPrint(String s, byte[] buf) {
    }

}
