/*
 * Opens an operator connection to a proxy and exchanges header-plus-body requests and replies over
 * it. The connection is either a native secure-socket handle used through jSock or a plain
 * java.net.Socket, and every method re-reads ServUtil.isServerSSL() to choose between them, so
 * that setting must stay the same while an instance is in use. The constructor connects and at
 * once sends an encrypted user token, expecting the three bytes ACK back. Each request method
 * builds a header with ServUtil.composeMsgHdr, writes an optional body, then reads ReplyMsg
 * records until a count, a record numbered 0 or an end-of-file code ends the listing. I/O failures
 * are reported rather than thrown: they set errorTxt, close the connection through closeSpd and
 * return null, -99 or an error code, so callers check errorOccurred.
 */
package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Holds one proxy connection: the secure path only ever sets spdSock and the plain path only ever
 * sets sock, and errorTxt keeps the latest failure until clearErrorTxt removes it.
 */
public class ProxyUtil extends ParentUtil {

  /**
   * Encrypts the user token in sendToken; it is created before any connection attempt, so it is
   * non-null even when connecting fails.
   */
  protected SpdsCrypt     crypt             = null;
  /**
   * Plain-socket connection, used only when the server is not in secure mode; null before
   * connecting, after a failed connect and after closeSpd.
   */
  protected Socket        sock              = null;
  /**
   * Latest failure message, or null; errorOccurred treats any non-null value as an error, and
   * getErrorTxt needs it to be non-null.
   */
  private String          errorTxt          = null;
  /**
   * Byte order passed to every composed header and every ReplyMsg, fixed by the constructor's be
   * argument.
   */
  private boolean         bigEndian         = true;
  /**
   * Native socket handle for secure mode; a negative value means no handle is open, and closeSpd
   * sets it back to -1 after closing.
   */
  private int             spdSock           = -1;


  /**
   * Connects and authenticates in one step. On success the connection is open and the token has
   * been acknowledged; on any failure errorTxt is set and the connection is closed or was never
   * opened, so callers test errorOccurred instead of catching an exception. sslFlags is cast to
   * int for spsockConnect, so only its low 32 bits reach the native call.
   */
  public ProxyUtil(String hostname, boolean be, int port, long sslFlags, byte[] tokenByte) {
    bigEndian = be;
    if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
      DiagDialog.writeln("Constructor: ProxyUtil connecting to ");
      DiagDialog.writeln("    " + hostname + ":" + port);
      DiagDialog.writeln("    BigEndian: " + bigEndian);
    }
    // Created before the transport branch so sendToken can use it on either path.
    crypt = new SpdsCrypt();
    if (ServUtil.isServerSSL()) {
      // The native socket helper comes from ServUtil; without it no secure connection can be made,
      // so construction stops here with errorTxt set.
      jSock = ServUtil.SpgetJsock();
      if (null == jSock) {
        errorTxt = new String("ProxyUtil: no jSock class init error");
        condLog("*** ERROR *** " + errorTxt);
        return;
      }
      // spdSock still holds its initial -1 at this point, so a handle is allocated; a negative
      // result from spsockInit means allocation failed and nothing needs closing.
      if (0 > spdSock) {
        spdSock = jSock.spsockInit();
        if (0 > spdSock) {
          errorTxt = new String("ProxyUtil: spsockInit failed for spdSock");
          condLog("*** ERROR *** " + errorTxt);
          return;
        }
      }
      // The port goes over as its decimal string. Any non-zero return is a connect failure, and
      // closeSpd then releases the handle allocated above.
      int rc = jSock.spsockConnect(spdSock, hostname, Integer.toString(port), (int) sslFlags);
      if (0 != rc) {
        errorTxt = new String("ProxyUtil: spsockConnect failed");
        condLog("*** ERROR *** " + errorTxt + "host=" + hostname + "port=" + port);
        closeSpd();
        return;
      }
    } else {
      // Each catch turns one exception type into a short message. ConnectException,
      // NoRouteToHostException and UnknownHostException are subclasses of IOException, so they
      // must come before it; Java rejects the reverse order as unreachable.
      try {
        sock = new Socket(hostname, port);
      } catch (UnknownHostException uhe) {
        errorTxt = new String("Check hostname spelling");
        logPrint("*** ERROR *** " + errorTxt);
        sock = null;
      } catch (ConnectException ce) {
        errorTxt = new String("Connection Refused");
        logPrint("*** ERROR *** " + errorTxt);
        sock = null;
      } catch (NoRouteToHostException ne) {
        errorTxt = new String("Connection attempt timed out.");
        logPrint("*** ERROR *** " + errorTxt);
        sock = null;
      } catch (IOException e) {
        errorTxt = new String("IO Exception: " + e);
        logPrint("*** ERROR *** " + errorTxt);
        sock = null;
      }
      // Every catch above leaves sock null, which ends construction here with errorTxt already
      // set.
      if (null == sock) {
        return;
      }
    }

    if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
      DiagDialog.writeln("");
      DiagDialog.writeln("------------ ProxyUtil.ProxyUtil() -OPENING PROXY OPERATOR PORT -----------------");
      DiagDialog.writeln("    Hostname=\"" + hostname + "\"");
      DiagDialog.writeln("    Port=    \"" + port + "\"");
      DiagDialog.writeln("");
      DiagDialog.writeln("    Oper Connected: " + (ServUtil.isServerSSL() ? spdSock : sock));
    }
    // Only the plain socket needs Java streams; in secure mode all traffic goes through jSock
    // calls on spdSock, so input and output are not set on that path.
    if (!ServUtil.isServerSSL()) {
      try {
        input = sock.getInputStream();
        if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
          DiagDialog.writeln("    obtained input stream");
        }
        output = sock.getOutputStream();
        if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
          DiagDialog.writeln("    obtained output stream");
        }
      } catch (IOException ie) {
        errorTxt = new String("Processing Connection ACK: " + ie);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return;
      }
      // Checks the streams before the token exchange, which writes to output and reads from input.
      if ((null == input) || (null == output)) {
        errorTxt = new String("Invalid input/output stream");
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return;
      }
    }

    // Reached only after a successful connect. sendToken records its own failure in errorTxt and
    // closes the connection, so the constructor needs no check afterwards.
    sendToken(tokenByte);

  }// end of ProxyUtil constructor


  /**
   * Authenticates the new connection: the token is encrypted with crypt and written, then three
   * bytes are read and must spell ACK. A write failure, read failure or any other reply closes the
   * connection and sets errorTxt; nothing is returned, so the outcome is only visible through
   * errorOccurred.
   */
  private void sendToken(byte[] token) {
    if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
      DiagDialog.writeln("    Sending encrypted user token.");
      DiagDialog.writeln("    Token Length: " + (token.length));
    }
    // The whole token is encrypted in one call; its plain and encrypted forms then go to the
    // conditional buffer dump so diagnostic output can compare them.
    byte[] encbuf = crypt.encrypt(token);
    SpdsCrypt.condPrintBuf("Dec-UserToken", token);
    SpdsCrypt.condPrintBuf("Enc-UserToken", encbuf);
    if (ServUtil.isServerSSL()) {
      // spsockWrite returns 0 on success; any other code is appended to errorTxt to help
      // diagnosis.
      int rc = jSock.spsockWrite(spdSock, encbuf, encbuf.length);
      if (0 != rc) {
        errorTxt = new String("Processing Connection ACK: ") + rc;
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return;
      }
      // Asks for three bytes and uses the length of the array that comes back, so any reply other
      // than exactly the characters ACK fails the comparison below.
      byte[] ackBuf = jSock.spsockRead(spdSock, 3);
      int bytesRead = ackBuf.length;
      String ackRecv = new String(ackBuf, 0, bytesRead);
      if (!ackRecv.equals("ACK")) {
        errorTxt = new String("Invalid Ack read on ProxyUtil: \"" + ackRecv + "\"");
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return;
      }
    } else {
      try {
        output.write(encbuf, 0, encbuf.length);
        if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
          DiagDialog.writeln("    Encrypted user token sent.");
          DiagDialog.writeln("    Encrypted Length: " + (encbuf.length));
        }
        if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
          DiagDialog.writeln("    Waiting for Proxy User ACK");
        }
        // The buffer holds eight bytes but only three are requested. One read call may return
        // fewer than three bytes, and such a partial ACK is rejected the same way as a wrong one.
        byte[] ackBuf = new byte[8];
        int bytesRead = input.read(ackBuf, 0, 3);
        // a closed stream reads -1 and is treated as an invalid ack
        String ackRecv = (bytesRead > 0) ? new String(ackBuf, 0, bytesRead) : "";
        if (!ackRecv.equals("ACK")) {
          errorTxt = new String("Invalid Ack read on ProxyUtil: \"" + ackRecv + "\"");
          logPrint("*** ERROR *** " + errorTxt);
          closeSpd();
          return;
        }
      } catch (IOException ie) {
        errorTxt = new String("Processing Connection ACK: " + ie);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return;
      }
      if ((null == input) || (null == output)) {
        errorTxt = new String("Invalid input/output stream");
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return;
      }
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
      DiagDialog.writeln("    Proxy User Acknowlegement Received");
    }
  }// end of sendToken


  /**
   * Closes whichever transport is active and marks it closed, spdSock back to -1 or sock to null,
   * which is what makes errorOccurred report an error afterwards. Each branch first checks for an
   * open connection, so a second call does nothing. errorTxt is left as it is.
   */
  public void closeSpd() {
    if (ServUtil.isServerSSL()) {
      if (0 <= spdSock) {
        jSock.spsockClose(spdSock);
        spdSock = -1;
      }
    } else {
      if (null != sock) {
        if (DiagDialog.getOption(DiagDialog.PROXY_INIT)) {
          DiagDialog.writeln("Closing Operator socket.");
        }
        try {
          // A failure while closing is only logged; sock is still cleared below so the instance
          // counts as closed.
          sock.close();
        } catch (IOException ce) {
          logPrint("Close Exception: " + ce);
        }
        sock = null;
      }
    }
  }// end of closeSpd


  /**
   * True when there is no open connection or a failure message is pending. An open connection with
   * a pending errorTxt still counts as an error until clearErrorTxt runs.
   */
  public boolean errorOccurred() {
    if (ServUtil.isServerSSL()) {
      return (0 > spdSock || (null != errorTxt));
    } else {
      return (null == sock || (null != errorTxt));
    }
  }// end of errorOccurred


  /**
   * Returns errorTxt with trailing newline, carriage return and NUL characters removed, one per
   * loop pass in any mix; for example "Refused\r\n\0" becomes "Refused". Call it only once a
   * failure has set errorTxt, because new String(String) throws NullPointerException on null.
   */
  public String getErrorTxt() {
    String stripTxt = new String(errorTxt);
    while (stripTxt.endsWith("\n") || stripTxt.endsWith("\r") || stripTxt.endsWith("\0")) {
      stripTxt = stripTxt.substring(0, stripTxt.length() - 1);
    }
    return stripTxt;
  }// end of getErrorTxt


  /**
   * Clears the pending failure only while the connection is still open. A failure that closed the
   * connection therefore stays recorded, and errorOccurred keeps reporting it.
   */
  public void clearErrorTxt() {
    if (ServUtil.isServerSSL()) {
      if (0 <= spdSock) {
        errorTxt = null;
      }
    } else {
      if (null != sock && sock.isConnected()) {
        errorTxt = null;
      }
    }
  }// end of clearErrorTxt


  /**
   * Requests the proxy's list of RLL users and adds one UserItem per reply record until getReply
   * returns ReplyMsg.ERR_EOF. Returns null when the request cannot be written, after closing the
   * connection. Returns a new empty list when any reply other than end-of-file fails, which drops
   * users already read.
   */
  public ArrayList getRllUsers(int pidNum, int portNum) {
    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      DiagDialog.writeln();
      DiagDialog.writeln("--------------------------------- DOING ProxyUtil.getRllUsers() ----------");
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("Sending RLL_PROXY_USR_LIST_METH Message....");
    }
    boolean eof = false;
    int rc;
    // Body length 0: the header alone is the request.
    byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.RLL_PROXY_USR_LIST_METH, 0, "METH", bigEndian);
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      SpdsCrypt.condPrintBuf("Oper User Pre-Header", msgHdr);
    }
    if (ServUtil.isServerSSL()) {
      rc = jSock.spsockWrite(spdSock, msgHdr, msgHdr.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing RLL_PROXY_USR_LIST_METH msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
      if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
      }

    } else {
      try {
        if (null == output) {
          java.lang.Error err = new java.lang.Error("No operator socket for getRllUsers");
          SpdError.internalError(err, 1601, true);
        }
        output.write(msgHdr, 0, msgHdr.length);
        if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
        }
      } catch (IOException ioe) {
        errorTxt = new String("IO Exception writing RLL_PROXY_USR_LIST_METH msg: " + ioe);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
    }
    // Starts empty, so if the first reply is already end-of-file the caller gets an empty list,
    // not null.
    ArrayList uAl = new ArrayList(0);
    byte[] replyBuf;

    if (DiagDialog.getOption(DiagDialog.PROXY_LIBR)) {
      DiagDialog.writeln();
      DiagDialog.writeln("Reading RLL Users: ");
    }
    // A fresh ReplyMsg is read for each record. The proxy ends the list with an end-of-file reply
    // rather than sending a count, so the loop runs until that code arrives.
    do {
      ReplyMsg reply = new ReplyMsg(bigEndian);
      if (ServUtil.isServerSSL()) {
        rc = reply.getReply(spdSock, ReplyMsg.RLL_PROXY_USR_LIST_REPL, false);
      } else {
        rc = reply.getReply(input, ReplyMsg.RLL_PROXY_USR_LIST_REPL, false);
      }
      if (0 != rc) {
        // ERR_EOF is the normal end of the list; only other codes are shown to the user and
        // logged.
        if (ReplyMsg.ERR_EOF != rc) {// if not EOF
          String err = "Message failure with Proxy\n" + "Attempting to retrieve list of RLL users. RC=" + rc + ": " + reply.errMsg;
          SpdError.showError(err);
          logPrint(err);
          if (DiagDialog.getOption(DiagDialog.PROXY)) {
            DiagDialog.writeln(err);
          }
          return new ArrayList(0);
        } else {
          eof = true;
        }
      } else {
        replyBuf = reply.decbuf;
        if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          SpdsCrypt.printBuf("Proxy List Users Reply: ", replyBuf);
        }
        // Record layout, read in this order: a 4-byte thread id, then two 8-character fields
        // holding the SPD and O/S user names. A 4-byte value fits the int cast.
        int threadId = (int) reply.unpackNextLong(4);
        String spdUsername = reply.unpackNextChar(8);
        String osUsername = reply.unpackNextChar(8);

        if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          DiagDialog.writeln("RLL User Thread-id: " + threadId);
          DiagDialog.writeln("    SPD Username:   " + spdUsername);
          DiagDialog.writeln("    O/S Username:   " + osUsername);
        }

        // pidNum and portNum come from the caller, not the reply, so every UserItem from one call
        // carries the same two values.
        UserItem ui = new UserItem(spdUsername, osUsername, pidNum, threadId, portNum);
        uAl.add(ui);
      }
    } while (!eof);
    return uAl;
  }// end of getRllUsers


  /**
   * Asks the proxy to focus on one RLL user, named by uname and thread id, and waits for a single
   * reply. Returns 0 on success and -99 when a write fails, after closing the connection. Returns
   * ReplyMsg.ERR_USER_DOES_NOT_EXIST when the proxy's error text says so. Any other failure
   * returns the non-zero getReply code after the error has been shown.
   */
  public int setRllUser(String uname, int threadId) {
    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      DiagDialog.writeln();
      DiagDialog.writeln("--------------------------------- DOING ProxyUtil.setRllUser() ----------");
    }
    // Body size is 8 plus the name length plus 4; for the name "abc" that is 15 bytes. The same
    // msgLen goes into the header, so the proxy knows how many body bytes follow it.
    int msgLen = 8 + uname.length() + 4;
    byte[] msgPacket = new byte[msgLen];
    int offset = 0;
    // Fields are packed in a fixed order: a 4-byte flags word sent as zero, the user name, then
    // the 4-byte thread id. Each pack call's return value becomes the offset for the next field.
    offset = ServUtil.packLong(0, msgPacket, offset, 4); // dummy flags
    offset = ServUtil.packString(uname, msgPacket, offset);
    offset = ServUtil.packLong(threadId, msgPacket, offset, 4);

    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("Sending RLL_PROXY_USR_SET_METH Message....");
    }
    byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.RLL_PROXY_USR_SET_METH, msgLen, "METH", bigEndian);
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      SpdsCrypt.condPrintBuf("RLL Set User Pre-Header", msgHdr);
      SpdsCrypt.condPrintBuf("RLL Set User Content", msgPacket);
    }
    if (ServUtil.isServerSSL()) {
      // Header and body are sent as two writes; if either fails, the connection is closed and -99
      // is returned.
      int rc = jSock.spsockWrite(spdSock, msgHdr, msgHdr.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing RLL_PROXY_USR_SET_METH msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
      rc = jSock.spsockWrite(spdSock, msgPacket, msgPacket.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing RLL_PROXY_USR_SET_METH msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
    } else {
      try {
        if (null == output) {
          java.lang.Error err = new java.lang.Error("No operator socket for setRllUser");
          SpdError.internalError(err, 1602, true);
        }
        output.write(msgHdr, 0, msgHdr.length);
        if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
        }
        output.write(msgPacket, 0, msgPacket.length);
      } catch (IOException ioe) {
        errorTxt = new String("IO Exception writing RLL_PROXY_USR_SET_METH msg: " + ioe);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
    }

    byte[] replyBuf;

    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      DiagDialog.writeln("Reading RLL User Set Reply: ");
    }
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(spdSock, ReplyMsg.RLL_PROXY_USR_SET_REPL, false);
    } else {
      rc = reply.getReply(input, ReplyMsg.RLL_PROXY_USR_SET_REPL, false);
    }
    if (0 != rc) {
      String err = "Message failure with Proxy\n" + "Attempting to Focus/set RLL user. RC=" + rc + ": " + reply.errMsg;
      // The failure is logged before the check below. A missing user is therefore recorded in the
      // log but, unlike other failures, is not passed to SpdError.showError.
      logPrint(err);
      // special case: if user does not exist, return -7
      if (-1 != (reply.errMsg.toLowerCase().indexOf("user does not exist"))) {
        return ReplyMsg.ERR_USER_DOES_NOT_EXIST;
      } else {
        SpdError.showError(err);
        if (DiagDialog.getOption(DiagDialog.PROXY)) {
          DiagDialog.writeln(err);
        }
        return rc;
      }
    } else {
      // The reply body holds nothing this method uses; it is only dumped when diagnostics are on.
      replyBuf = reply.decbuf;
      if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        SpdsCrypt.printBuf("Proxy User Set Reply: ", replyBuf);
      }
    }

    return 0;
  }// end of setRllUser


  /**
   * Sends PROXY_SET_OPER_CMD_METH with a 4-byte body holding 1 and waits for its reply;
   * doRllOperCmd runs it before each operator command. Returns 0 on success and -99 after a write
   * failure that closed the connection. On a failed reply it returns the non-zero getReply code
   * after showing the error.
   */
  public int doRllSetOper() {
    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      DiagDialog.writeln();
      DiagDialog.writeln("--------------------------------- DOING ProxyUtil.doRllSetOper() ----------");
    }
    // The body is one 4-byte value, so the header announces a length of 4.
    int msgLen = 4;
    byte[] msgPacket = new byte[msgLen];
    int offset = 0;
    offset = ServUtil.packLong(1, msgPacket, offset, 4);

    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("Sending PROXY_SET_OPER_CMD_METH Message....");
    }
    byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.PROXY_SET_OPER_CMD_METH, msgLen, "METH", bigEndian);
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      SpdsCrypt.condPrintBuf("RLL Set Oper Command Pre-Header", msgHdr);
    }
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(spdSock, msgHdr, msgHdr.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing PROXY_SET_OPER_CMD_METH msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
      if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
      }
      rc = jSock.spsockWrite(spdSock, msgPacket, msgPacket.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing PROXY_SET_OPER_CMD_METH msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
    } else {
      try {
        if (null == output) {
          java.lang.Error err = new java.lang.Error("No operator socket for doRllSetOper");
          SpdError.internalError(err, 1603, true);
        }
        output.write(msgHdr, 0, msgHdr.length);
        if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
        }
        output.write(msgPacket, 0, msgPacket.length);
      } catch (IOException ioe) {
        errorTxt = new String("IO Exception writing PROXY_SET_OPER_CMD_METH msg: " + ioe);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }

    }
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("....msg body sent with length of " + (msgPacket.length) + " bytes");
    }

    byte[] replyBuf;

    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      DiagDialog.writeln("Reading RLL Set Oper Command Reply: ");
    }
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(spdSock, ReplyMsg.PROXY_SET_OPER_CMD_REPL, false);
    } else {
      rc = reply.getReply(input, ReplyMsg.PROXY_SET_OPER_CMD_REPL, false);
    }
    if (0 != rc) {
      String err = "Message failure with Proxy\n" + "Attempting to perform RLL Set Oper Command RC=" + rc + ": " + reply.errMsg;
      SpdError.showError(err);
      logPrint(err);
      if (DiagDialog.getOption(DiagDialog.PROXY)) {
        DiagDialog.writeln(err);
      }
      return rc;
    } else {
      replyBuf = reply.decbuf;
      if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        SpdsCrypt.printBuf("Proxy RLL Set Oper Command Reply: ", replyBuf);
      }
    }

    return 0;
  }// end of doRllSetOper


  /**
   * Sends one operator command in two exchanges: first doRllSetOper, then PROXY_OPER_CMD_METH
   * carrying cmd. Only the cancel, interrupt and disconnect constants are accepted, but that check
   * follows doRllSetOper, so an unknown cmd still sends the set-operator request before -1 is
   * returned. Otherwise it returns -99 on a write failure, the getReply code on a failed reply and
   * 0 on success.
   */
  public int doRllOperCmd(int cmd) {
    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      DiagDialog.writeln();
      DiagDialog.writeln("--------------------------------- DOING ProxyUtil.doRllOperCmd() ----------");
    }
    // doRllSetOper
    int rc = doRllSetOper();
    // A failure here has already been shown once inside doRllSetOper; a second message is shown
    // and the same code is passed back.
    if (0 != rc) {
      String err = "Message failure with Proxy\n" + "Attempting to perform RLL Set Oper Command RC=" + rc;
      SpdError.showError(err);
      logPrint(err);
      if (DiagDialog.getOption(DiagDialog.PROXY)) {
        DiagDialog.writeln(err);
      }
      return rc;
    }
    // Now do command
    if (!(ReplyMsg.PROXY_OPER_CMD_CANCEL == cmd || ReplyMsg.PROXY_OPER_CMD_INTERRT == cmd || ReplyMsg.PROXY_OPER_CMD_DISCONN == cmd)) {
      return -1; // unknown RLL command
    }

    // The body is 20 bytes: the command word, then four 4-byte words sent as zero, matching the
    // length given in the header.
    int msgLen = 20;
    byte[] msgPacket = new byte[msgLen];
    int offset = 0;
    offset = ServUtil.packLong(cmd, msgPacket, offset, 4); // the command
    offset = ServUtil.packLong(0, msgPacket, offset, 4); // dummy
    offset = ServUtil.packLong(0, msgPacket, offset, 4); // dummy
    offset = ServUtil.packLong(0, msgPacket, offset, 4); // dummy
    offset = ServUtil.packLong(0, msgPacket, offset, 4); // dummy

    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("Sending PROXY_OPER_CMD_METH Message. Cmd=" + cmd + " ....");
    }
    byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.PROXY_OPER_CMD_METH, msgLen, "METH", bigEndian);
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      SpdsCrypt.condPrintBuf("RLL Set User Pre-Header", msgHdr);
    }
    if (ServUtil.isServerSSL()) {
      rc = jSock.spsockWrite(spdSock, msgHdr, msgHdr.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing PROXY_OPER_CMD_METH msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
      if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
      }
      rc = jSock.spsockWrite(spdSock, msgPacket, msgPacket.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing PROXY_OPER_CMD_METH msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
    } else {
      try {
        if (null == output) {
          java.lang.Error err = new java.lang.Error("No operator socket for doRllOperCmd");
          SpdError.internalError(err, 1604, true);
        }
        output.write(msgHdr, 0, msgHdr.length);
        if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
        }
        output.write(msgPacket, 0, msgPacket.length);
      } catch (IOException ioe) {
        errorTxt = new String("IO Exception writing PROXY_OPER_CMD_METH msg: " + ioe);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return -99;
      }
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("....msg body sent with length of " + (msgPacket.length) + " bytes");
    }

    byte[] replyBuf;

    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      DiagDialog.writeln("Reading RLL Oper Command Reply: ");
    }
    ReplyMsg reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(spdSock, ReplyMsg.PROXY_OPER_CMD_REPL, false);
    } else {
      rc = reply.getReply(input, ReplyMsg.PROXY_OPER_CMD_REPL, false);
    }
    if (0 != rc) {
      String err = "Message failure with Proxy\n" + "Attempting to perform RLL Oper Command=" + cmd + "\nRC=" + rc + ": " + reply.errMsg;
      SpdError.showError(err);
      logPrint(err);
      if (DiagDialog.getOption(DiagDialog.PROXY)) {
        DiagDialog.writeln(err);
      }
      return rc;
    } else {
      replyBuf = reply.decbuf;
      if (DiagDialog.getOption(DiagDialog.PROXY_USER) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        SpdsCrypt.printBuf("Proxy RLL Oper Command Reply: ", replyBuf);
      }
    }

    return 0;
  }// end of doRllOperCmd


  /**
   * Lists every library assigned to the given user, with the user name packed into an 8-character
   * request body. Each reply record starts with the total number of assigned libraries, followed
   * by one library that LibItem builds from the rest of the reply. Records must arrive numbered 1,
   * 2, 3 and so on. Returns null when the request cannot be written or a record is out of
   * sequence, and an empty list when the server reports an error.
   */
  public ArrayList doShowLibnameAll(String usr) {
    byte[] userBuff = new byte[8];
    if (DiagDialog.getOption(DiagDialog.PROXY_LIBR)) {
      DiagDialog.writeln();
      DiagDialog.writeln("--------------------------------- DOING ProxyUtil.doShowLibnameAll() ----------");
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_LIBR) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("Sending SHOW_LIB_ALL_METH Message....");
    }
    // The header announces an 8-byte body, and the next line packs usr into exactly that 8-byte
    // field.
    byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SHOW_LIB_ALL_METH, 8, "METH", bigEndian);
    ServUtil.packChar(usr, userBuff, 0, 8);
    if (DiagDialog.getOption(DiagDialog.PROXY_LIBR) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      SpdsCrypt.condPrintBuf("Oper User Pre-Header", msgHdr);
    }
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(spdSock, msgHdr, msgHdr.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing SHLIBALL msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
      rc = jSock.spsockWrite(spdSock, userBuff, 8);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing SHLIBALL msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
    } else {
      try {
        if (null == output) {
          java.lang.Error err = new java.lang.Error("No operator socket for doGetSpdUsers");
          SpdError.internalError(err, 1605, true);
        }
        output.write(msgHdr, 0, msgHdr.length);
        output.write(userBuff, 0, 8);
      } catch (IOException ioe) {
        errorTxt = new String("IO Exception writing SHLIBALL msg: " + ioe);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_LIBR) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
    }

    ArrayList libAL = new ArrayList(0);
    // numLibsAssigned is read again from every record, and the loop compares the running count
    // against the latest value.
    long numLibsAssigned = 0;
    long numLibsProcessed = 0;

    if (DiagDialog.getOption(DiagDialog.PROXY_LIBR)) {
      DiagDialog.writeln("Reading Libs for User: " + usr);
    }
    // A do-while, so at least one reply is read. With 3 libraries assigned, the records numbered
    // 1, 2 and 3 are read, and the loop stops when numLibsProcessed reaches 3.
    do {
      ReplyMsg reply = new ReplyMsg(bigEndian);
      int rc;
      if (ServUtil.isServerSSL()) {
        rc = reply.getReply(spdSock, ReplyMsg.SHOW_LIB_ALL_REPL, false);
      } else {
        rc = reply.getReply(input, ReplyMsg.SHOW_LIB_ALL_REPL, false);
      }
      if (0 != rc) {
        if (ReplyMsg.ERR_WITH_MESSAGE == rc) {
          // Matched without regard to case, the text "no members to list" means the user has no
          // libraries. It gives an empty list without showing anything; any other message is shown
          // first.
          if (0 > (reply.errMsg.toLowerCase().indexOf("no members to list"))) {
            SpdError.showError(reply.errMsg);
          }
          return new ArrayList(0);// nothing to report
        } else {
          String err = "Message failure with Server\n" + "Attempting to retrieve all domains for a user." + rc + ": " + reply.errMsg;
          SpdError.showError(err);
          logPrint(err);
          if (DiagDialog.getOption(DiagDialog.PROXY)) {
            DiagDialog.writeln(err);
          }
          return new ArrayList(0);
        }
      }
      byte[] replyBuf = reply.decbuf;
      if (DiagDialog.getOption(DiagDialog.PROXY_LIBR) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        SpdsCrypt.printBuf("SPD ShowLibAll Buffer: ", replyBuf);
      }
      numLibsAssigned = reply.unpackNextLong(4);
      if (DiagDialog.getOption(DiagDialog.PROXY_LIBR) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("Total Libs for User: " + usr + "  " + numLibsAssigned);
      }

      if (DiagDialog.getOption(DiagDialog.PROXY_LIBR) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("Total Reply Length: " + reply.getTotalLength());
        DiagDialog.writeln("Total Remain " + reply.getRemainingLength());
      }
      // The LibItem is built from the same reply after the count has been unpacked from its front.
      LibItem libItem = new LibItem(reply);
      numLibsProcessed++;

      if (DiagDialog.getOption(DiagDialog.PROXY_LIBR) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("Total Libs Processed: " + numLibsProcessed);
      }
      // A mismatch, such as a record numbered 3 arriving second, drops the whole listing and
      // returns null, not a partial list. The message appears only when internal-error diagnostics
      // are on.
      if (numLibsProcessed != libItem.libNum) {
        if (DiagDialog.getOption(DiagDialog.INTERN_ERRS)) {
          DiagDialog.writeln("*** Internal Error ***\n" + "Out-of-Sequence libinfo number: " + numLibsProcessed + " instead of "
              + libItem.libNum);
        }
        return null;
      } else {
        if (DiagDialog.getOption(DiagDialog.PROXY_LIBR)) {
          if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
            DiagDialog.writeln("....Buffer indicates " + numLibsAssigned + " number of libs assigned.");
            DiagDialog.writeln("    LibNum: " + libItem.libNum);
            DiagDialog.writeln("    LibPath: " + (libItem.libPath.length()) + " : " + libItem.libPath);
            DiagDialog.writeln("    Owner:   \"" + libItem.libOwner + "\"");
            DiagDialog.writeln("    ACLs:   " + libItem.libAcls);
            DiagDialog.writeln("    LibRef:   \"" + libItem.libRef + "\"");
          }
          DiagDialog.writeln("    LibItem: " + libItem);
          if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
            DiagDialog.writeln("Tot Remain " + reply.getRemainingLength());
          }
        }
        libAL.add(libItem);
      }
    } while (numLibsProcessed < numLibsAssigned);

    return libAL;
  }// end of doShowLibnameAll


  /**
   * Lists the dump sets of one library, named by li.libRef packed into an 8-character body.
   * Replies are read until a record with dataset number 0 arrives. Every other record must be
   * numbered 1, 2, 3 in order and becomes a DatasetItem in the result. Returns null for a missing
   * or empty libRef, a failed write or an out-of-sequence record, and an empty list when the
   * server answers with an error.
   */
  public ArrayList doShowLibDumpAll(LibItem li) {
    String libRef = null;
    ArrayList datasetAL;
    byte[] decbuf, encbuf;
    // li, its libRef and a non-empty libRef are all required; internalError is called with false
    // here and the method then returns null itself.
    if (null == li || null == li.libRef || 0 == li.libRef.length()) {
      java.lang.Error err = new java.lang.Error("Bad parameter passed: " + li);
      SpdError.internalError(err, 1606, false);
      return null;
    }

    libRef = li.libRef;

    if (DiagDialog.getOption(DiagDialog.PROXY_DUMP)) {
      DiagDialog.writeln("------------------------------ DOING ProxyUtil.doShowLibDumpAll() -------");
    }
    int msgLen = 8;
    byte[] msgPacket = new byte[msgLen];
    ServUtil.packChar(libRef, msgPacket, 0, 8);
    if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("Sending SHOW_LIB_DMP_ALL_METH Message....");
      DiagDialog.writeln("    Lib Ref: \"" + libRef + "\"");
    }
    byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SHOW_LIB_DMP_ALL_METH, msgLen, "METH", bigEndian);
    if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      condBufPrint("Oper User Pre-Header", msgHdr);
      condBufPrint("          Pre-Packet", msgPacket);
    }
    decbuf = msgPacket;
    encbuf = crypt.encrypt(decbuf);
    if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      condBufPrint("         Pos-Header", msgHdr);
      condBufPrint("         Dec-Buffer", decbuf);
      condBufPrint("         Enc-Buffer", encbuf);
    }

    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(spdSock, msgHdr, msgHdr.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing SHLIBDMPALL msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
      if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("....msg header sent with length of " + msgHdr.length + " bytes");
      }
      rc = jSock.spsockWrite(spdSock, decbuf, decbuf.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing SHLIBDMPALL msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
    } else {
      try {
        if (null == output) {
          java.lang.Error err = new java.lang.Error("no operator socket for doGetSpdUsers");
          SpdError.internalError(err, 1607, true);
        }
        output.write(msgHdr, 0, msgHdr.length);
        if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          DiagDialog.writeln("....msg header sent with length of " + msgHdr.length + " bytes");
        }
        output.write(decbuf, 0, decbuf.length);
      } catch (IOException ioe) {
        errorTxt = new String("IO Exception writing SHLIBDMPALL msg: " + ioe);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("....msg body sent with length of " + msgPacket.length + " bytes");
      DiagDialog.writeln("....msg encoded body sent with length of " + decbuf.length + " bytes");
    }
    byte[] replyBuf;
    datasetAL = new ArrayList(0);
    long totalDSOpen = 0;
    long numDSProcessed = 0;
    DatasetItem dsItem = null;
    // firstPass only limits the total-count diagnostic line to the first record.
    boolean firstPass = true;
    int rc;

    do {
      ReplyMsg reply = new ReplyMsg(bigEndian);
      if (ServUtil.isServerSSL()) {
        rc = reply.getReply(spdSock, ReplyMsg.SHOW_LIB_DMP_ALL_REPL, false);
      } else {
        rc = reply.getReply(input, ReplyMsg.SHOW_LIB_DMP_ALL_REPL, false);
      }
      if (0 != rc) {
        if (ReplyMsg.ERR_WITH_MESSAGE == rc) {
          // These three messages, matched without regard to case, mean there is nothing to list
          // for this library, so an empty list comes back without showing anything; any other
          // message is shown first.
          if (0 > reply.errMsg.toLowerCase().indexOf("no members to list")
              && 0 > reply.errMsg.toLowerCase().indexOf("data library not assigned")
              && 0 > reply.errMsg.toLowerCase().indexOf("locking user no longer exists")) {
            SpdError.showError(reply.errMsg);
          }
          return new ArrayList(0);// nothing to report
        } else {
          String err = "Message failure with Server\n" + "Attempting to retrieve all dump sets." + rc + ": " + reply.errMsg;
          SpdError.showError(err);
          logPrint(err);
          if (DiagDialog.getOption(DiagDialog.PROXY)) {
            DiagDialog.writeln(err);
          }
          return new ArrayList(0);
        }
      }
      replyBuf = reply.decbuf;
      if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.BUFFER_DUMP)) {
        SpdsCrypt.printBuf("SPD ShowLibDumpAll Buffer: ", replyBuf);
      }
      // The total is unpacked before DatasetItem reads the rest of the record; here it only feeds
      // diagnostics and does not end the loop.
      totalDSOpen = reply.unpackNextLong(4);
      if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && firstPass) {
        DiagDialog.writeln("Total Datasets Open for User: " + totalDSOpen);
      }
      if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("Total Reply Length: " + reply.getTotalLength());
        DiagDialog.writeln("Total Remain " + reply.getRemainingLength());
      }
      // false: these records have no extra I/O-state field, unlike doShowLibDataAll, which passes
      // true.
      dsItem = new DatasetItem(reply, false);
      numDSProcessed++;
      if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("....Buffer indicates " + totalDSOpen + " total open datasets for user/libref.");
        DiagDialog.writeln("    DatasetNum: " + dsItem.dsNum);
        DiagDialog.writeln("    DatasetName: " + (dsItem.dsName.length()) + " : " + dsItem.dsName);
        DiagDialog.writeln("    Owner:   \"" + dsItem.dsOwner + "\"");
        DiagDialog.writeln("    ACLs:   " + dsItem.dsAcls);
        DiagDialog.writeln("Tot Remain " + reply.getRemainingLength());
        DiagDialog.writeln("Total Dumpsets Processed: " + numDSProcessed);
      }
      if (0 != dsItem.dsNum && DiagDialog.getOption(DiagDialog.PROXY_DUMP)) {
        DiagDialog.writeln("    LibItem: " + dsItem);
      }
      // Dataset number 0 marks the end of the listing; that record is not added to the result.
      if (0 == dsItem.dsNum) {
        if (DiagDialog.getOption(DiagDialog.PROXY_DUMP)) {
          DiagDialog.writeln("....End of ShowDmpLibALL for lib=" + libRef);
        }
      } else {
        // The first real record must be numbered 1, the second 2, and so on. A record numbered 2
        // arriving first is reported through internalError and DiagDialog, and the whole call
        // returns null.
        if (numDSProcessed != dsItem.dsNum) {
          java.lang.Error err = new java.lang.Error("In ProxyUtil.doShowLibDumpAll().\n" + "Out-of-Sequence Dataset number: " + numDSProcessed + " instead of "
              + dsItem.dsNum);
          SpdError.internalError(err, 1608, false);
          DiagDialog.writeln("*** Internal Error ***\n" + err);
          return null;
        } else {
          if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
            DiagDialog.writeln("    Adding dsItem: " + dsItem);
          }
          datasetAL.add(dsItem);
        }
      }
      // Every non-zero rc has already returned inside the loop, so the loop condition is decided
      // by dsNum alone: reading goes on until a record numbered 0 arrives.
      firstPass = false;
    } while (0 == rc && 0 != dsItem.dsNum);// end of do-while
    if (DiagDialog.getOption(DiagDialog.PROXY_DUMP) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln(".....Exiting with rc=" + rc + " dsNum=" + dsItem.dsNum);
    }

    return datasetAL;
  }// end of doShowLibDumpAll


  /**
   * Reads the open data sets of one library and merges them into the caller's list ds, which is
   * changed in place and returned. An entry in ds with the same name and owner, compared without
   * regard to case, is marked open and the new item is dropped; an item with no match is appended.
   * On early returns (null or a new empty list), ds may already contain changes from records
   * merged before the failure.
   */
  public ArrayList doShowLibDataAll(ArrayList ds, LibItem li) {
    String libRef = null;
    byte[] decbuf, encbuf;

    if (null == li || null == li.libRef || 0 == li.libRef.length()) {
      java.lang.Error err = new java.lang.Error("Bad parameter passed: " + li);
      SpdError.internalError(err, 1609, false);
      return null;
    }

    libRef = li.libRef;

    if (DiagDialog.getOption(DiagDialog.PROXY_DSET)) {
      DiagDialog.writeln("------------------------------ DOING ProxyUtil.doShowLibDataAll() -------");
    }
    int msgLen = 8;
    byte[] msgPacket = new byte[msgLen];
    ServUtil.packChar(libRef, msgPacket, 0, 8);
    if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("Sending Lib Ref: \"" + libRef + "\"");
      DiagDialog.writeln("Sending SHOW_LIB_DAT_ALL_METH Message....");
    }
    // Same 8-byte libRef body as doShowLibDumpAll; only the method code and the reply layout
    // differ.
    byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SHOW_LIB_DAT_ALL_METH, msgLen, "METH", bigEndian);
    if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      condBufPrint("Oper User Pre-Header", msgHdr);
      condBufPrint("          Pre-Packet", msgPacket);
    }
    decbuf = msgPacket;
    encbuf = crypt.encrypt(decbuf);
    if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      condBufPrint("         Pos-Header", msgHdr);
      condBufPrint("         Dec-Buffer", decbuf);
      condBufPrint("         Enc-Buffer", encbuf);
    }

    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(spdSock, msgHdr, msgHdr.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing SHLIBDATALL msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
      if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("....msg header sent with length of " + (msgHdr.length) + " bytes");
      }
      rc = jSock.spsockWrite(spdSock, decbuf, decbuf.length);
      if (0 != rc) {
        errorTxt = new String("IO Exception writing SHLIBDATALL msg: " + rc);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
    } else {
      try {
        if (null == output) {
          java.lang.Error err = new java.lang.Error("no operator socket for doShowLibDataAll");
          SpdError.internalError(err, 1610, true);
        }
        output.write(msgHdr, 0, msgHdr.length);
        if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
          DiagDialog.writeln("....msg header sent with length of " + msgHdr.length + " bytes");
        }
        output.write(decbuf, 0, decbuf.length);
      } catch (IOException ioe) {
        errorTxt = new String("IO Exception writing SHLIBDATALL msg: " + ioe);
        logPrint("*** ERROR *** " + errorTxt);
        closeSpd();
        return null;
      }
    }
    if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
      DiagDialog.writeln("....msg body sent with length of " + (msgPacket.length) + " bytes");
      DiagDialog.writeln("....msg plain-text body sent with length of " + decbuf.length + " bytes");
    }

    byte[] replyBuf;
    long totalDSOpen = 0;
    long numDSProcessed = 0;
    DatasetItem dsItem = null;
    int rc;

    do {
      ReplyMsg reply = new ReplyMsg(bigEndian);
      if (ServUtil.isServerSSL()) {
        rc = reply.getReply(spdSock, ReplyMsg.SHOW_LIB_DAT_ALL_REPL, false);
      } else {
        rc = reply.getReply(input, ReplyMsg.SHOW_LIB_DAT_ALL_REPL, false);
      }
      if (0 != rc) {
        // Unlike doShowLibDumpAll, "data library not assigned" is not one of the quiet messages
        // here, so that text is shown.
        if (ReplyMsg.ERR_WITH_MESSAGE == rc) {
          if (0 > reply.errMsg.toLowerCase().indexOf("no members to list")
              && 0 > reply.errMsg.toLowerCase().indexOf("locking user no longer exists")) {
            SpdError.showError(reply.errMsg);
          }
          return new ArrayList(0);// nothing to report
        } else {
          String err = "Message failure with Server\n" + "Attempting to retrieve all data sets." + rc + ": " + reply.errMsg;
          SpdError.showError(err);
          logPrint(err);
          if (DiagDialog.getOption(DiagDialog.PROXY)) {
            DiagDialog.writeln(err);
          }
          return new ArrayList(0);
        }
      }
      replyBuf = reply.decbuf;
      if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        SpdsCrypt.printBuf("SPD ShowLibDataAll Buffer: ", replyBuf);
      }
      // totalDSOpen is read from every record and, unlike in doShowLibDumpAll, also limits the
      // loop.
      totalDSOpen = reply.unpackNextLong(4);
      if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("Total Datasets Open for User: " + totalDSOpen);
        DiagDialog.writeln("Total Reply Length: " + reply.getTotalLength());
        DiagDialog.writeln("Total Remain " + reply.getRemainingLength());
      }
      // Have to read the extra field returned
      dsItem = new DatasetItem(reply, true);
      // numDSProcessed counts every record read, including a final record numbered 0.
      numDSProcessed++;
      if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
        DiagDialog.writeln("    Buffer indicates " + totalDSOpen + " total open datasets for user/libref.");
        DiagDialog.writeln("    DatasetNum: " + dsItem.dsNum);
        DiagDialog.writeln("    DatasetName: " + (dsItem.dsName.length()) + " : " + dsItem.dsName);
        DiagDialog.writeln("    Owner:   \"" + dsItem.dsOwner + "\"");
        DiagDialog.writeln("    ACLs:   " + dsItem.dsAcls);
        DiagDialog.writeln("    IOState: " + dsItem.dsIoState);
        DiagDialog.writeln("Tot Remain " + reply.getRemainingLength());
        DiagDialog.writeln("Total Datasets Processed: " + numDSProcessed);
      }
      if (0 != dsItem.dsNum && DiagDialog.getOption(DiagDialog.PROXY_DSET)) {
        DiagDialog.writeln("    LibItem: " + dsItem);
      }
      if (0 == dsItem.dsNum) {
        if (DiagDialog.getOption(DiagDialog.PROXY_DSET)) {
          DiagDialog.writeln("...End of ShowDatLibALL for lib=" + libRef);
        }
      } else {
        if (numDSProcessed != dsItem.dsNum) {
          if (DiagDialog.getOption(DiagDialog.INTERN_ERRS)) {
            DiagDialog.writeln("*** Internal Error ***\n" + "Out-of-Sequence dataset number: " + numDSProcessed + " instead of "
                + dsItem.dsNum);
          }
          // Ends the call with null; ds may already have been changed by earlier records in this
          // call.
          return null;
        } else {
          if (DiagDialog.getOption(DiagDialog.PROXY_DSET) && DiagDialog.getOption(DiagDialog.MESSAGES)) {
            DiagDialog.writeln(".....Searching for existing dsItem: " + dsItem);
          }
          // Find the existing item, if any and
          // set it open
          int i;
          DatasetItem eds;
          // Linear search of ds; every element must be a DatasetItem or the cast throws
          // ClassCastException. Only the first match is marked open.
          for (i = 0; i < ds.size(); i++) {
            eds = (DatasetItem) ds.get(i);
            if (eds.dsName.equalsIgnoreCase(dsItem.dsName) && eds.dsOwner.equalsIgnoreCase(dsItem.dsOwner)) {
              eds.dsOpen = true;
              break;
            }
          }
          // i equals ds.size() only when the search ran to the end without a break, so no entry
          // matched. For example, with 2 items and no match, i ends at 2 and the new item is
          // appended. Items appended this way are also searched for later records.
          if (i == ds.size()) {
            ds.add(dsItem);
          }
        }
      }
    } while (0 == rc && 0 != dsItem.dsNum && numDSProcessed < totalDSOpen);// end of do-while

    // The loop has ended on a record numbered 0 or when numDSProcessed reached totalDSOpen. With a
    // total of 2, the records numbered 1 and 2 end it and no further record is read.
    if (DiagDialog.getOption(DiagDialog.PROXY_DSET)) {
      DiagDialog.writeln(".....Exiting with rc=" + rc + " dsNum=" + dsItem.dsNum);
    }

    // The result is the caller's own list object, not a new one.
    return ds;
  }// end of doShowLibDataAll
}
