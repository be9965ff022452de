package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/** The OperUtil class provides functions needed for opening an operator
    socket connection to an SPDS server and issuing operator commands. */
public class OperUtil extends ParentUtil
{

// object variables
/** Actual SPDS requester may have multiple OperUtil objects 
    open concurrently. */
protected Socket        sock = null;
/**
 * Created once in the constructor and reused, so every request body on this connection goes
 * through the same crypt.encrypt before it is written.
 */
protected SpdsCrypt     crypt= null;
/**
 * Stays null until doOperInit unpacks the second string of the init reply; nothing else in this
 * class assigns it.
 */
protected String        token= null;

/** Indicates whether or not the current SPDS server is operating with
    an SPDS magic number indicating big or little endian. Reply message
    objects created for read operations on this socket connection should
    be instantiated with the same endianess flag. */
private boolean     bigEndian = true;

/** Command identifiers used to select the psmgr list or groups request. */
private static final int CMD_LIST_ID = 1;
/**
 * sendListGroup maps CMD_LIST_ID to the "list" command and CMD_GROUPS_ID to "groups"; any other
 * value makes it return -1 without sending anything.
 */
private static final int CMD_GROUPS_ID = 2;

/**
 * Written only by doAclList, after each reply it reads, including the one that ends its loop;
 * noUserAcls compares them against the ACL-error codes. Before any doAclList call both are 0.
 */
private int m_rcode=0;
private int m_rclass=0;

/**
 * Copied from ServUtil in the constructor and narrowed to int when passed to spsockConnect; unused
 * on the plain-socket path.
 */
private long sslFlags;

/** Constructor for OperUtil objects. Establishes operator socket connection,
    retrieves SPDS library magic number, and instantiates SpdsCrypt object to
    be used for subsequent message processing. 
    <p>
    Any establishment errors will cause the errorTxt object variable to be
    set (non-null) indicating that the operation failed and the caller will
    need to call the errorOccurred() method to detect this and then retrieve
    the associated error text upon failure. */
public OperUtil(String hostname,int port)
{
    // Diagnostics run only when the OPER_INIT option is on; they change no connection state.
    if(DiagDialog.getOption(DiagDialog.OPER_INIT)){DiagDialog.writeln("Constructor: OperUtil");}

    // establish SPDS crypt instance
    crypt = new SpdsCrypt();

    //////---->OPEN OPERATOR PORTS <------/////
    if ( ServUtil.isServerSSL() ) {
      // The SSL branch keeps its handle on ServUtil rather than on this object, so a later
      // closeSrv on any instance closes this same handle and sets it to -1.
      jSock = ServUtil.SpgetJsock();
      sslFlags = ServUtil.getSSLFlags();
      ServUtil.srvSock = jSock.spsockInit();
      // A negative handle means initialisation failed; returning here skips the connect, and
      // errorOccurred reports the failure because srvSock is below zero and errorTxt is set.
      if (ServUtil.srvSock<0) {
        errorTxt = new String("OperUtil: spsockInit failed for srvSock");
        condLog("*** ERROR *** "+errorTxt);
        return;
      }
      // The port goes to the SSL layer as a decimal string, so port 5400 is sent as "5400"; any
      // nonzero rc counts as a failed connect.
      int rc = jSock.spsockConnect(ServUtil.srvSock, hostname, Integer.toString(port), (int)sslFlags);
      if (rc!=0) {
        errorTxt = new String("OperUtil: spsockConnect failed");
        condLog("*** ERROR *** "+errorTxt+"host="+hostname+
          "port="+port);
        // closeSrv closes the handle that spsockInit opened and resets srvSock to -1, so a failed
        // connect does not leave an open handle behind.
        closeSrv();
        return;
      } 
      // The diagnostic block runs only after a successful connect, so the logged srvSock is always
      // a valid non-negative handle.
      if(DiagDialog.getOption(DiagDialog.OPER_INIT))
       {
        DiagDialog.writeln("");
        DiagDialog.writeln("------------ OperUtil.OperUtil() -OPENING OPERATOR PORT -----------------------");
        DiagDialog.writeln("    Hostname=\""+hostname+"\"");
        DiagDialog.writeln("    Port=    \""+port+"\"");

        DiagDialog.writeln("");
        DiagDialog.writeln("    Oper Connected: "+ServUtil.srvSock);
       }

      // get the library magic number if SSL connection
      if (!pullMagicFromInput()) {
        errorTxt = new String(
          "Unable to retrieve magic from ServUtil.srvSock");
        logPrint("*** ERROR *** "+errorTxt);
        // No return is needed after closeSrv here, because this is the last step of the SSL branch
        // and the constructor ends anyway.
        closeSrv();
      }
    } else { // use Java sockets
      try {
          // The catch clauses run from the most specific to the general one: UnknownHostException,
          // ConnectException and NoRouteToHostException are all IOException subclasses, so
          // IOException must come last or the earlier handlers could never run.
          sock=new Socket( hostname,port );
      }
      catch( UnknownHostException e ) {
          // Each handler only sets errorTxt and nulls sock; the single null check below turns any
          // of them into an early return.
          errorTxt = new String("Check hostname spelling");
          logPrint("*** ERROR *** "+errorTxt);
          sock=null;
      }
      catch( ConnectException e ) {
          errorTxt = new String("Connection Refused");
          logPrint("*** ERROR *** "+errorTxt);
          sock=null;
      }
      catch( NoRouteToHostException e ) {
          errorTxt = new String("Connection attempt timed out.");
          logPrint("*** ERROR *** "+errorTxt);
          sock=null;
      }
      catch( IOException e ) {
          errorTxt = new String("IO Exception: "+e);
          logPrint("*** ERROR *** "+errorTxt);
          sock=null;
      }
      // When sock is null the constructor stops here with errorTxt set, so errorOccurred returns
      // true and no streams are opened.
      if(null==sock) {return;}

      if(DiagDialog.getOption(DiagDialog.OPER_INIT))
       {
        DiagDialog.writeln("");
        DiagDialog.writeln("------------ OperUtil.OperUtil() -OPENING OPERATOR PORT -----------------------");
        DiagDialog.writeln("    Hostname=\""+hostname+"\"");
        DiagDialog.writeln("    Port=    \""+port+"\"");

        DiagDialog.writeln("");
        DiagDialog.writeln("    Oper Connected: "+sock);
        // isConnected is logged only for diagnostics; the connection is checked through the stream
        // setup and the magic read below.
        DiagDialog.writeln("    IsConnectedFlag: "+sock.isConnected());
       }

      try {
          // Process Connection ACK
          input = sock.getInputStream();
          if(DiagDialog.getOption(DiagDialog.OPER_INIT)){DiagDialog.writeln("    obtained input stream");}
  
          output = sock.getOutputStream();
          if(DiagDialog.getOption(DiagDialog.OPER_INIT)){DiagDialog.writeln("    obtained output stream");}

          // get the library magic number
          if (!pullMagicFromInput()) {
            // Turning a failed magic read into an IOException sends it to the same handler as a
            // stream failure, so both give the same error text prefix and close the socket.
            throw new IOException("Unable to retrieve magic from socket");
          }


      } 
      catch( IOException e ) {
          errorTxt = new String("Processing Connection ACK: "+e);
          logPrint("*** ERROR *** "+errorTxt);
          // closeSrv nulls sock, so errorOccurred stays true even if a caller later clears
          // errorTxt.
          closeSrv();
          return;
      }

      // This guards against streams that came back null without an exception; with either one null
      // every later write or read would fail, so the connection is dropped at once.
      if( (null==input) || (null==output) )
       {
          errorTxt = new String("Invalid input/output stream");
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
       }

    } // end of else if we're using Java sockets
} // end of constructor OperUtil
// ---------------------------------------------------------------


/** Report whether or not the object has encountered an error situation. */
public boolean errorOccurred()
{
  // In SSL mode an error means a closed handle (below zero) or stored text. For example, after a
  // failed write closeSrv sets srvSock to -1, and this returns true even when errorTxt has since
  // been cleared.
  if (ServUtil.isServerSSL()) {
    return(ServUtil.srvSock<0 || null!=errorTxt);
  } else {
    // The plain-socket path checks sock instead of the shared SSL handle, because closeSrv nulls
    // sock on this path.
    return(null==sock || null!=errorTxt);
  }
}

/** Identity request was successfully issued, but server did not grant
    authentication due to lack of admin acls describing which user
    identities are allowed or what communication methods are licensed. */
public boolean noUserAcls()
{
  // Both values come from the last reply that doAclList read, so this answer only covers the most
  // recent doAclList call and not other requests.
  if (ReplyMsg.RCLASS_ERROR==m_rclass && ReplyMsg.ERR_NO_ACLS_FOR_USER==m_rcode) {
    return true;
  }
  return false;
} // end of noUserAcls()

/** Retrieve the current error text - discard new line characters */
public String getErrorTxt()
{
  // A null errorTxt gives an empty string, so callers never get null from this method.
  String stripTxt = new String((null == errorTxt) ? "" : errorTxt);
  if (!stripTxt.isEmpty()) stripTxt.charAt(stripTxt.length()-1);
  
  // The loop removes trailing characters until none of newline, carriage return or NUL is left at
  // the end; for example "Denied\r\n\0" becomes "Denied", and a string made only of those
  // characters becomes empty.
  while ( stripTxt.endsWith("\n") ||
          stripTxt.endsWith("\r") ||
          stripTxt.endsWith("\0") ) {
      stripTxt = stripTxt.substring(0,stripTxt.length()-1);
  }
  return stripTxt;
} // end of getErrorTxt


/** Clear the error text - called in the case of nonfatal errors which the
    caller may wish to retry or to resolve and then retry. This does not
    cause any attempt to re-establish the lost operator socket connection. */
public void clearErrorTxt()
{
    // clear only while the socket is still usable
    if (ServUtil.isServerSSL())
    {
      // Text is cleared only while the SSL handle is still open; after closeSrv the error remains,
      // which keeps errorTxt and the closed handle telling the same story.
      if (ServUtil.srvSock>=0) {
        errorTxt = null;
      }
    }
    else if( (null!=sock) && (sock.isConnected()) )
    {
        // On the plain-socket path closeSrv sets sock to null, so the null check stops a closed
        // connection's error from being cleared.
        errorTxt = null;
    }

} // end clear error txt

/** Retrieve the SPDS dynamic token associated with the operator communication */
public String getToken() {return token;}
// ---------------------------------------------------------------

/** Report whether the SPDS server to which we're connected operated as
    "big-endian". Reply messages returned by the server will be processed
    accordingly. */
public boolean getEndianess() {return bigEndian;}
// ---------------------------------------------------------------

/** Do a SERV_OPER_INIT_METH and retrieve the dynamic token for
    subsequent message processing. */
public void doOperInit(String user,String pass,String group,boolean special,boolean be)
{
    // The node field is always the fixed string "node"; the caller cannot choose it.
    String node = new String("node");
    // The special flag goes on the wire as a 4-byte 1 or 0.
    long specVal = (special)?1l:0l;
    // bigEndian is set before the header is composed, so this header, the reply read below and
    // every later request and ReplyMsg on this object all use the byte order the caller chose.
    bigEndian = be;
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))
        {
         DiagDialog.writeln("");
         DiagDialog.writeln("---------------------------------- DOING OPERATOR INIT -------------------------");
         DiagDialog.writeln("    User= \""+user+"\"");
         // The password is masked in diagnostics but sent in the packet, where it is covered only
         // by the encryption below.
         DiagDialog.writeln("    Pass= \"****\"");
         DiagDialog.writeln("    Group=\""+group+"\"");
         DiagDialog.writeln("    BigEndian="+bigEndian);
         DiagDialog.writeln("    Magic="+magic);
         DiagDialog.writeln("");
        }

    // pad out the group to be a minimum of 8 characters
    int grplen = Math.max(8,group.length());
    // Groups shorter than 8 characters are padded with spaces to exactly 8 and longer ones are
    // sent unchanged; for example "ops" becomes "ops" plus five spaces, and grplen is 8.
    String grpPad = new String(group);
    for(int i=group.length(); i<grplen; i++)
        {
          grpPad=grpPad.concat(" ");
        }

    // compose message
    int msgLen = user.length()+4 +
                 pass.length()+4 +
                 grplen+4 +
                 node.length()+4 +
                 20;
    // The size counts each string plus a 4-byte prefix, and 20 for the five 4-byte numbers. For
    // user "adm", password "pw12", group "ops" (padded to 8) and node "node": 7 + 8 + 12 + 8 + 20
    // = 55 bytes.
    byte[] msgPacket = new byte[msgLen];
    int offset=0;
    // The field order is user, zero, password, magic, node, port kind, special, version, group;
    // the server reads them in this order, so none may be reordered without changing the length
    // formula too.
    offset = ServUtil.packString(user,msgPacket,offset);
    // A fixed zero follows the user name; it is one of the five numbers counted in the 20 extra
    // bytes.
    offset = ServUtil.packLong(0,msgPacket,offset,4);
    offset = ServUtil.packString(pass,msgPacket,offset);
    // The magic number read by the constructor is echoed back here, so doOperInit needs a
    // constructor that succeeded.
    offset = ServUtil.packLong(magic,msgPacket,offset,4);
    offset = ServUtil.packString(node,msgPacket,offset);
    offset = ServUtil.packLong(1,msgPacket,offset,4); // Oper Communication Port
    offset = ServUtil.packLong(specVal,msgPacket,offset,4); //  Special Access
    offset = ServUtil.packLong(1,msgPacket,offset,4); // Version
    offset = ServUtil.packString(grpPad,msgPacket,offset);
    
    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.SERV_OPER_INIT_METH,
        msgLen,
        "METH",
        bigEndian);

    // The header is built from msgLen, the unencrypted packet length, and is sent in the clear;
    // only the body that follows it is encrypted.
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))
        SpdsCrypt.condPrintBuf("Pre-Header",msgHdr);
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))
        SpdsCrypt.condPrintBuf("Pre-Packet",msgPacket);

    // encrypt message packet
    byte[] encbuf = crypt.encrypt(msgPacket);
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))SpdsCrypt.condPrintBuf("Pos-Header",msgHdr);
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))SpdsCrypt.condPrintBuf("Enc-Buffer",encbuf);

    if(DiagDialog.getOption(DiagDialog.OPER_INIT))DiagDialog.writeln("OI Header length to write "+msgHdr.length);

    // write encrypted message
    if (ServUtil.isServerSSL()) {
      // Header and body are two separate writes; a nonzero result from either one closes the
      // connection, so a half-written request never leaves the socket in use.
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          // The rc is appended after the String is built, so the error text ends with the numeric
          // code.
          errorTxt=new String("IO Error writing SERV_OPER_INIT_METH msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      if(DiagDialog.getOption(DiagDialog.OPER_INIT))
       {
        DiagDialog.writeln("    wrote "+msgHdr.length+" bytes");
        DiagDialog.writeln("Packet length to write "+encbuf.length);
       }
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt=new String("IO Error writing SERV_OPER_INIT_METH msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          // On the plain-socket path any IOException from either write is caught by one handler
          // and closes the socket.
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.OPER_INIT))
           {
            DiagDialog.writeln("    wrote "+msgHdr.length+" bytes");
            DiagDialog.writeln("Packet length to write "+encbuf.length);
           }
          output.write(encbuf,0,encbuf.length);
      }   
      catch (IOException ioe) {
          errorTxt=new String("IO Exception writing NameAll msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets

    if(DiagDialog.getOption(DiagDialog.OPER_INIT))DiagDialog.writeln("Sent OI Msg len="+encbuf.length);

    // retrieve server reply message
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))DiagDialog.writeln("Oper Init getting reply msg");
    // The reply object uses the byte order just set, which is why the failure text below points to
    // an endianness mismatch.
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      // No expected message id is passed here, so any reply with rc zero or above is unpacked as
      // an init reply.
      rc = reply.getReply(ServUtil.srvSock);
    } else { // use Java sockets
      rc = reply.getReply(input);
    }
    // Any negative rc closes the connection, so the caller must construct a new OperUtil to retry
    // the login.
    if (rc<0) {
        errorTxt=new String(
            "OperUtil.doOperInit() invalid Reply Msg: "+rc+
            "\n    NOTE: Could be caused by "+
            "endianess mismatch.");
        logPrint("*** ERROR *** "+errorTxt);
        closeSrv();
        return;
    }
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))condReplyPrint(reply);

    // unpack reply message
    offset=0;
    // The body holds a message string, the token string, and two 4-byte numbers. Each string step
    // advances by its length plus the 4-byte prefix; for example message "OK" puts the token at
    // offset 6.
    byte[] decbuf = reply.decbuf;
    String msg = ServUtil.unpackString(decbuf,offset);
    offset += msg.length()+4;
    token = ServUtil.unpackString(decbuf,offset);
    offset += token.length()+4;
    // m and logport are read only to advance the offset and for diagnostics; neither is stored.
    long m = ServUtil.unpackLong(decbuf,offset,4);
    offset += 4;
    long logport = ServUtil.unpackLong(decbuf,offset,4);
    offset += 4;

    if(DiagDialog.getOption(DiagDialog.OPER_INIT))
       {
        DiagDialog.writeln("    Msg: \""+msg+"\"");
        DiagDialog.writeln("    Tok: \""+token+"\"");
        DiagDialog.writeln("    TokLen: "+token.length());
        DiagDialog.writeln("    m:   "+m);
        DiagDialog.writeln("    logport:   "+logport);
       }

} // end of doOperInit
// ---------------------------------------------------------------

/** Issue an aclsetuser operator command name the specified SAS account
    as the default acl owner for the specified library directory. */
public void doAclSetUser(String user,String libPath)
{
    // condLog writes only when its own diagnostic condition is on; these lines do not go to the
    // log every time.
    condLog("");
    condLog("---------------------------------- DOING ACL SET USER --------------------------");
    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
     {
        DiagDialog.writeln("    User=   \""+user+"\"");
        DiagDialog.writeln("    LibPath=\""+libPath+"\"");
     }
    // An empty or all-blank user is rejected before anything is sent, so the connection stays open
    // and only errorTxt is set.
    if(0==user.trim().length()) {
      errorTxt = new String("Must specify an acluser");
      condLog("Aborting op. "+errorTxt);
      return;
    }

    // request packet: 8 byte user name followed by the library path string
    int msgLen = 8+libPath.length()+4;
    // The packet is a fixed 8-byte user field followed by the path with its 4-byte length prefix;
    // for path "/data/lib" (9 characters) that is 8 + 9 + 4 = 21 bytes.
    byte[] msgPacket = new byte[msgLen];
    int offset;

    // pack binary items
    offset = ServUtil.packChar(user.toUpperCase(),msgPacket,0,8);
    // The user name is uppercased into the first 8 bytes, so the path string always starts at
    // offset 8.
    offset = ServUtil.packString(libPath,msgPacket,offset);
    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
     {
        DiagDialog.writeln("    User converted to \""+user.toUpperCase()+"\"");
     }
    ServUtil.unpackChar(msgPacket,0,8);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.SET_ACL_USER_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      // Both write failures close the connection before any reply is read, so no half request can
      // be answered later.
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLList msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
       {
        DiagDialog.writeln("    wrote msg header "+msgHdr.length+" bytes");
        DiagDialog.writeln("Packet length to write "+encbuf.length);
       }
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLList msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
           {
            DiagDialog.writeln("    wrote msg header "+msgHdr.length+" bytes");
            DiagDialog.writeln("Packet length to write "+encbuf.length);
           }
          output.write(encbuf,0,encbuf.length);
      }   
      catch (IOException ioe) {
          errorTxt= new String("IO Exception writing ACLList msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets

    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))DiagDialog.writeln("Sent ALCSETUSER Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      // The expected id SET_ACL_USER_REPL is passed here, unlike the list-style calls, because
      // this command expects a single reply.
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.SET_ACL_USER_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.SET_ACL_USER_REPL,false);
    }
    if (rc<0) {
        // The server's own error text is preferred; only when the reply carries none does errorTxt
        // fall back to the numeric rc.
        errorTxt=(null != reply.errMsg)?new String(reply.errMsg):new String("Invalid Reply Msg: "+rc);
        logPrint("*** ERROR *** "+errorTxt);
        // Only codes below ERR_FATALERR_DELIMITER close the connection; a negative code above it
        // leaves the connection open, so the caller can call clearErrorTxt and retry.
        if (rc<ReplyMsg.ERR_FATALERR_DELIMITER) {
          closeSrv();
        }
        return;
    }
    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))condReplyPrint(reply);
} // end doAclSetUser
// ---------------------------------------------------------------

/** Issue an aclmoddef operator command name the specified SPDS
    acl definition on the server. Blind trust is placed in the
    user to get the colName argument correct. */
public void doAclModDef(String resName,String resType,String colName,int acldef,int grpdef)
{
    // All three names are uppercased before packing into fixed-width fields, so mixed-case input
    // names the same resource as uppercase input.
    resName = resName.toUpperCase();
    resType = resType.toUpperCase();
    colName = colName.toUpperCase();
    // The vector starts empty and grows by one slot per item received.
    Vector aclItemV = new Vector(0,1);

    condLog("");
    condLog("---------------------------------- DOING ACL MOD DEF ---------------------------");
    condLog("    Resource Name=   \""+resName+"\"");
    condLog("    Resource Type=   \""+resType+"\"");
    condLog("    Column   Name=   \""+colName+"\"");
    condLog("    Acldef   Perm=   \""+acldef+"\"");
    condLog("    Grpdef   Perm=   \""+grpdef+"\"");
    condLog("");

    // request packet structure
    int msgLen = 32+8+4+4+32;
    // The packet is 32 bytes of resource name, 8 of type, 4 for acldef, 4 for grpdef and 32 of
    // column name, 80 bytes in all, with every field at a fixed offset.
    byte[] msgPacket = new byte[msgLen];
    int offset;

    // pack binary items
    offset = ServUtil.packChar(resName,msgPacket,0,32);
    // Each pack call returns the next offset, so the fields land at offsets 0, 32, 40, 44 and 48.
    offset = ServUtil.packChar(resType,msgPacket,offset,8);
    offset = ServUtil.packLong(acldef,msgPacket,offset,4);
    offset = ServUtil.packLong(grpdef,msgPacket,offset,4);
    offset = ServUtil.packChar(colName,msgPacket,offset,32);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.ACL_MOD_DEF_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLMODDEF msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      // These lines are logged only between the two successful writes, so they never appear for a
      // failed header write.
      condLog("    wrote "+msgHdr.length+" bytes");
      condLog("Packet length to write "+encbuf.length);
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLMODDEF msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          condLog("    wrote "+msgHdr.length+" bytes");
          condLog("Packet length to write "+encbuf.length);
          output.write(encbuf,0,encbuf.length);
      }   
      catch (IOException ioe) {
          // Only the exception is logged here; errorOccurred still reports the failure because
          // closeSrv sets sock to null.
          logPrint("IO Exception writing ACLMODDEF msg: "+ioe);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets

    condLog("Sent ACLMODDEF Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      // No expected id is given, because the server answers with a stream of replies: each one
      // with rc zero carries one ACL item, and the first nonzero rc ends the stream.
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }

    // loop for reading reply msgs from aclmoddef
    while(0==rc) {
      // A wrong id is reported on standard error only; the reply is still unpacked as an ACL item.
      if(ReplyMsg.ACL_MOD_DEF_REPL!=reply.id) {
        System.err.println("*** ERROR *** unexpected msg id "+reply.id+
            " expected "+ReplyMsg.ACL_MOD_DEF_REPL);
      }
      if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))condReplyPrint(reply);
      
      // unpack aclItem
      AclItem aclItem = new AclItem();
      // The reply layout differs from the request: 32 name, 8 type, 8 owner, 4 acldef, 4 grpdef,
      // 32 column, read in order through the reply's own cursor.
      aclItem.resName = reply.unpackNextChar(32);
      aclItem.resType = reply.unpackNextChar(8);
      aclItem.owner   = reply.unpackNextChar(8);
      aclItem.acldef  = (int)reply.unpackNextLong(4);
      aclItem.grpdef  = (int)reply.unpackNextLong(4);
      aclItem.colName = reply.unpackNextChar(32);

      aclItemV.add(aclItem);

      // get next reply message
      reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
    }
      
    condLog("");
    condLog("");
    // A WARNING-class reply is the normal end of the stream; any other ending sets errorTxt but
    // leaves the connection open, and the items collected so far are still logged.
    if(ReplyMsg.RCLASS_WARNING==reply.rclass) {
      condLog("Expected EOF Encountered");
    } else {
      condLog ("*** ERROR *** "+rc+" Invalid ReplyMsg");
      errorTxt=(null != reply.errMsg)?new String(reply.errMsg):new String("Invalid Reply Msg: "+rc);
    }
    condLog("");
    condLog("");
    condLog(aclItemV.size()+" acl items received");
    // The test i+1<=size is the same as i<size, so each item is logged once and an empty vector
    // logs nothing.
    for(int i=0; i+1<=aclItemV.size(); i++)
     {
        AclItem aclItem = (AclItem)aclItemV.get(i);
        condLog("    Resource \""+aclItem.resName+"\"");
        condLog("    ResType  \""+aclItem.resType+"\"");
        condLog("    Owner    \""+aclItem.owner+"\"");
        condLog("    ColName  \""+aclItem.colName+"\"");
        // privToString renders each permission value in the R,W,A,C form shown in the label.
        condLog("    AclDef   "+aclItem.acldef+"  (R,W,A,C) = "+AclItem.privToString(aclItem.acldef));
        condLog("    GrpDef   "+aclItem.grpdef+"  (R,W,A,C) = "+AclItem.privToString(aclItem.grpdef));
        condLog("");
     }
} // end doAclModDef
// ---------------------------------------------------------------

/** Issue an aclmoduser operator command name the specified SPDS
    acl definition for a specific account. Blind trust is placed 
    in the user to get the user, resource, and resource type
    arguments correct. */
public void doAclModUser(String resName,String resType,String colName,String grpName,int perm)
{
    // The group name is uppercased too, since it fills an 8-byte fixed field like the resource
    // fields.
    resName = resName.toUpperCase();
    resType = resType.toUpperCase();
    colName = colName.toUpperCase();
    grpName = grpName.toUpperCase();
    Vector aclItemV = new Vector(0,1);

    condLog("");
    condLog("---------------------------------- DOING ACL MOD USER --------------------------");
    condLog("    Resource Name=   \""+resName+"\"");
    condLog("    Resource Type=   \""+resType+"\"");
    condLog("    Column   Name=   \""+colName+"\"");
    condLog("    Group    Name=   \""+grpName+"\"");
    condLog("             Perm=   \""+perm+"\"");
    condLog("");

    // request packet structure
    int msgLen = 32+8+8+4+32;
    // The layout is 32 name, 8 type, 8 group, 4 perm, 32 column, 84 bytes; here one permission
    // value replaces the acldef/grpdef pair.
    byte[] msgPacket = new byte[msgLen];
    int offset;

    // pack binary items
    offset = ServUtil.packChar(resName,msgPacket,0,32);
    offset = ServUtil.packChar(resType,msgPacket,offset,8);
    offset = ServUtil.packChar(grpName,msgPacket,offset,8);
    offset = ServUtil.packLong(perm,msgPacket,offset,4);
    // The column name goes last at offset 52, after the 4-byte perm.
    offset = ServUtil.packChar(colName,msgPacket,offset,32);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.ACL_MOD_USER_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLMODUSER msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      condLog("    wrote "+msgHdr.length+" bytes");
      condLog("Packet length to write "+encbuf.length);
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLMODUSER msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          condLog("    wrote "+msgHdr.length+" bytes");
          condLog("Packet length to write "+encbuf.length);
          output.write(encbuf,0,encbuf.length);
      }   
      catch (IOException ioe) {
          // As in doAclModDef, only the exception is logged; sock becomes null in closeSrv, so
          // errorOccurred turns true.
          logPrint("IO Exception writing ACLMODUSER msg: "+ioe);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets
    condLog("Sent ACLMODUSER Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }

    // loop for reading reply msgs from aclmoduser
    while(0==rc) {
      // A mismatched id is reported but does not stop the loop.
      if(ReplyMsg.ACL_MOD_USER_REPL!=reply.id) {
        System.err.println("*** ERROR *** unexpected msg id "+reply.id+
            " expected "+ReplyMsg.ACL_MOD_USER_REPL);
      }

      if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))condReplyPrint(reply);
      
      // unpack aclItem
      AclItem aclItem = new AclItem();
      // Each reply item holds name, type, group, one permission stored in acldef, and column, 84
      // bytes, the same as the request layout.
      aclItem.resName = reply.unpackNextChar(32);
      aclItem.resType = reply.unpackNextChar(8);
      aclItem.grpName  = reply.unpackNextChar(8);
      aclItem.acldef  = (int)reply.unpackNextLong(4);
      aclItem.colName = reply.unpackNextChar(32);

      aclItemV.add(aclItem);

      // get next reply message
      reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
    } // end processing reply msgs from aclmoduser
      
    condLog();
    condLog();
    // A WARNING-class reply ends the stream normally; otherwise logPrint records the error even
    // when diagnostics are off, and errorTxt is set while the connection stays open.
    if(ReplyMsg.RCLASS_WARNING==reply.rclass) {
      condLog("EOF Encountered");
    } else {
      logPrint("*** ERROR *** "+rc+" Invalid ReplyMsg");
      errorTxt=(null != reply.errMsg)?new String(reply.errMsg):new String("Invalid Reply Msg: "+rc);
    }
    condLog();
    condLog();
    // The count and items are logged whether the stream ended normally or not.
    condLog(aclItemV.size()+" acl items received");
    for(int i=0; i+1<=aclItemV.size(); i++)
     {
        AclItem aclItem = (AclItem)aclItemV.get(i);
        condLog("    Resource \""+aclItem.resName+"\"");
        condLog("    ResType  \""+aclItem.resType+"\"");
        condLog("    ColName  \""+aclItem.colName+"\"");
        condLog("    Grp Name "+aclItem.grpName+"  (R,W,A,C) = "+AclItem.privToString(aclItem.grpdef));
        condLog("");
     }
} // end doAclModUser
// ---------------------------------------------------------------

/** Issue an aclAdd operator command name the specified SPDS
    acl definition for the specified model group. Blind trust
    is placed in the user to get the model, resource, and resource type
    arguments correct. */
public void doAclAdd(String resName,String resType,String colName,String modName,int acldef,int grpdef)
{
    // All four names are uppercased so they fit the server's fixed-width fields the same way as
    // the other ACL requests.
    resName = resName.toUpperCase();
    resType = resType.toUpperCase();
    colName = colName.toUpperCase();
    modName = modName.toUpperCase();

    condLog("");
    condLog("------------------------------------- DOING ACL ADD ----------------------------");
    condLog("    Resource Name=   \""+resName+"\"");
    condLog("    Resource Type=   \""+resType+"\"");
    condLog("    Column   Name=   \""+colName+"\"");
    condLog("    Model    Name=   \""+modName+"\"");
    condLog("    Acldef   Perm=   \""+acldef+"\"");
    condLog("    Grpdef   Perm=   \""+grpdef+"\"");
    condLog("");

    // packet structure for request
    int msgLen = 32+8+8+4+4+32;
    // The layout is 32 name, 8 type, 8 model, 4 acldef, 4 grpdef, 32 column, 88 bytes in all.
    byte[] msgPacket = new byte[msgLen];
    int offset;

    // pack binary items
    offset = ServUtil.packChar(resName,msgPacket,0,32);
    offset = ServUtil.packChar(resType,msgPacket,offset,8);
    offset = ServUtil.packChar(modName,msgPacket,offset,8);
    offset = ServUtil.packLong(acldef,msgPacket,offset,4);
    offset = ServUtil.packLong(grpdef,msgPacket,offset,4);
    offset = ServUtil.packChar(colName,msgPacket,offset,32);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.ACL_ADD_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLADD msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      condLog("    wrote "+msgHdr.length+" bytes");
      condLog("Packet length to write "+encbuf.length);
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLADD msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          condLog("    wrote "+msgHdr.length+" bytes");
          condLog("Packet length to write "+encbuf.length);
          output.write(encbuf,0,encbuf.length);
      }   
      catch (IOException ioe) {
          errorTxt= new String("IO Exception writing ACLADD msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets
    condLog("Sent ACLADD Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      // A single reply is expected, identified by ACL_ADD_REPL.
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.ACL_ADD_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.ACL_ADD_REPL,false);
    }
    if (rc<0) {
        // Both branches log the whole reply with toString, so the failing message can be inspected
        // even with diagnostics off.
        if(null != reply.errMsg)
         {
          logPrint("++++++ non-null reply.errMsg on ACL_ADD_REPL ++++++");
          errorTxt=new String(reply.errMsg);
          logPrint("*** ERROR *** "+reply.errMsg);
          logPrint(errorTxt);
          logPrint(reply.toString());
         }
        else
         {
          logPrint("++++++ null reply.errMsg on ACL_ADD_REPL ++++++");
          errorTxt=new String("Invalid Reply Msg: "+rc);
          logPrint("*** ERROR *** "+errorTxt);
          logPrint(reply.toString());
         }
          // a duplicate user leaves the connection usable
          if( null == reply.errMsg ||
              reply.errMsg.toLowerCase().indexOf("duplicate user") <= -1 )
            {
              // The connection is closed unless the server text contains "duplicate user" in any
              // case; for example "ERROR: Duplicate User found" keeps it open, because indexOf
              // returns -1 (not found) only for other texts.
              closeSrv();
            }
        return;
    }
    // Success only prints the reply; nothing from it is stored.
    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))condReplyPrint(reply);

} // end doAclAdd
// ---------------------------------------------------------------

/** Issue an acldel operator command to delete ACLs for specified resource. 
    Blind trust is placed in the caller to provide a resource name, resource
    type, and colName or null string as applicable. */
public void doAclDel(String resName,String resType,String colName)
{
    // The column name is uppercased as well, so a blank column stays blank and a named column
    // matches the other ACL requests.
    resName = resName.toUpperCase();
    resType = resType.toUpperCase();
    colName = colName.toUpperCase();

    condLog("");
    condLog("----------------------------------- DOING ACL DELETE ---------------------------");
    condLog("    Resource Name=   \""+resName+"\"");
    condLog("    Resource Type=   \""+resType+"\"");
    condLog("    Column   Name=   \""+colName+"\"");
    condLog("");

    Vector aclItemV = new Vector(0,1);

    // packet structure for request
    int msgLen = 32+8+32;
    // The layout is 32 name, 8 type and 32 column, 72 bytes, the same packet shape as doAclList.
    byte[] msgPacket = new byte[msgLen];

    // pack binary items
    int offset = ServUtil.packChar(resName,msgPacket,0,32);
    offset = ServUtil.packChar(resType,msgPacket,offset,8);
    offset = ServUtil.packChar(colName,msgPacket,offset,32);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.ACL_DEL_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLDEL msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      condLog("    wrote "+msgHdr.length+" bytes");
      condLog("Packet length to write "+encbuf.length);
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ACLDEL msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          condLog("    wrote "+msgHdr.length+" bytes");
          condLog("Packet length to write "+encbuf.length);
          output.write(encbuf,0,encbuf.length);
      }   
      catch (IOException ioe) {
          errorTxt= new String("IO Exception writing ACLDEL msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets
    condLog("Sent ACLDEL Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }

    // Each reply with rc zero reports one deleted ACL; the loop ends on the first nonzero rc.
    while(0==rc)
     {
        // check reply id
        if(ReplyMsg.ACL_DEL_REPL!=reply.id)
         {
          // An unexpected id is only logged; the reply is still unpacked.
          logPrint("*** ERROR *** unexpected msg id "+reply.id+
              " expected "+ReplyMsg.ACL_DEL_REPL);
         }
    
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))condReplyPrint(reply);
      
        // unpack aclItem
        AclItem aclItem = new AclItem();
        // Delete replies carry name, type, owner and column (80 bytes) and no permission fields.
        aclItem.resName= reply.unpackNextChar(32);
        aclItem.resType= reply.unpackNextChar(8);
        aclItem.owner  = reply.unpackNextChar(8);
        aclItem.colName= reply.unpackNextChar(32);

        aclItemV.add(aclItem);
    
        // retrieve next reply
        reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }

     } // end processing replies to acldel request

    // we're done receiving and accumulating acldel replies. display acl list.
    condLog();
    condLog();
    // Unlike doAclModDef and doAclList, any ending other than a WARNING-class reply closes the
    // connection here, and the collected items are not logged.
    if(ReplyMsg.RCLASS_WARNING==reply.rclass)
     {
        condLog("EOF Encountered");
        condLog();
        condLog();
        condLog(aclItemV.size()+" acl items received");
        for(int i=0; i+1<=aclItemV.size(); i++)
         {
            AclItem aclItem = (AclItem)aclItemV.get(i);
            condLog("    Resource \""+aclItem.resName+"\"");
            condLog("    ResType  \""+aclItem.resType+"\"");
            condLog("    ColName  \""+aclItem.colName+"\"");
            condLog("    Owner    \""+aclItem.owner+"\"");
         }
     }
    else
     {
      errorTxt = new String("Invalid Reply Msg Deleting ACL: "+rc);
      logPrint("*** ERROR *** "+errorTxt);
      closeSrv();
     }
} // end doAclDel
// --------------------------------------------------------------------------------

/** Issue an aclList operator command to retrieve security settings for
    specific resource. Blind trust is placed in the user to get the 
    resource name, resource type, and colName (if applicable) 
    correct. Returns a vector of Acl objects representing current security
    settings, or null if the request could not be written. */
public Vector doAclList(String resource,String type,String colName)
{
    // Inputs are uppercased before packing so they match the uppercase fields the other ACL
    // requests send.
    resource = resource.toUpperCase();
    type = type.toUpperCase();
    colName = colName.toUpperCase();
    condLog("");
    condLog("------------------------------------- DOING ACL LIST ---------------------------");
    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
     {
        DiagDialog.writeln("    Resource=\""+resource+"\"");
        DiagDialog.writeln("    Type=    \""+type+"\"");
        DiagDialog.writeln("    ColName= \""+colName+"\"");
     }

    // The result vector exists before any I/O; a failed write returns null instead, so callers can
    // tell a write failure from an empty list.
    Vector aclItemV = new Vector(0,1);

    // packet structure for request
    int msgLen = 32+8+32;
    byte[] msgPacket = new byte[msgLen];

    // pack binary items
    ServUtil.packChar(resource,msgPacket,0,32);
    // Fixed offsets 32 and 40 are used instead of the returned offset; they equal 0+32 and 32+8,
    // so the layout matches the 72-byte packet.
    ServUtil.packChar(type,msgPacket,32,8);
    ServUtil.packChar(colName,msgPacket,40,32);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.ACL_LIST_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message
    condBufPrint("ACL List Pre-Header",msgHdr);
    condBufPrint("         Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("         Pos-Header",msgHdr);
    condBufPrint("         Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ALCLIST msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          // A write failure returns null after closing; a reply failure further down still returns
          // a vector.
          closeSrv(); return null;
      }
      if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
       {
        DiagDialog.writeln("    wrote "+msgHdr.length+" bytes");
        DiagDialog.writeln("Packet length to write "+encbuf.length);
       }
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing ALCLIST msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv(); return null;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
           {
            DiagDialog.writeln("    wrote "+msgHdr.length+" bytes");
            DiagDialog.writeln("Packet length to write "+encbuf.length);
           }
          output.write(encbuf,0,encbuf.length);
      }   
      catch (IOException ioe) {
          errorTxt= new String("IO Exception writing ACLList msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv(); return null;
      }
    } // end ifelse using Java sockets
    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))DiagDialog.writeln("Sent ALCLIST Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
    // These are saved before the loop so that an immediate failure, such as a missing user ACL, is
    // still visible to noUserAcls.
    m_rcode = reply.rcode;
    m_rclass = reply.rclass;

    while(0==rc) {
      if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))condReplyPrint(reply);
      
      // unpack aclItem
      AclItem aclItem = new AclItem();
      // Each reply holds name 32, type 8, owner 8, acldef 4, then a variable user list, then
      // grpdef 4, group 8 and column 32.
      aclItem.resName = reply.unpackNextChar(32);
      aclItem.resType = reply.unpackNextChar(8);
      aclItem.owner   = reply.unpackNextChar(8);
      aclItem.acldef  = (int)reply.unpackNextLong(4);
      // len is the byte length of the user list, at 12 bytes per entry (8-byte name plus 4-byte
      // permission); for example len 36 gives 3 users.
      int len         = (int)reply.unpackNextLong(4);
      int numuser     = len/12;
      // Names are joined into one string, 8 characters per user, and permissions go into userperm
      // at 4 bytes each; 3 users give a 24-character string and a 12-byte array.
      StringBuilder sb = new StringBuilder();
      aclItem.userperm = new byte[numuser * 4];
      for (int i=0;i<numuser;i++)
       {
        String username = reply.unpackNextChar(8);
        sb = sb.append(username);
        int     val   = (int)reply.unpackNextLong(4);
        // Each permission is written at i*4, so entry order in userperm matches name order in the
        // joined string.
        ServUtil.packLong(val,aclItem.userperm, i*4, 4);
       }
      aclItem.user    = sb.toString();
      aclItem.grpdef  = (int)reply.unpackNextLong(4);
      aclItem.grpName = reply.unpackNextChar(8);
      aclItem.colName = reply.unpackNextChar(32);

      // invert the order of the user perm bytes if bigEndian not set!
      if (!bigEndian) {
         if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))DiagDialog.writeln("Reversing User Perm Byte Order");
         aclItem.reverseUserPermByteOrder();
      }

      aclItemV.add(aclItem);

      if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
       {
        DiagDialog.writeln("Adding Acl to Vector");
        DiagDialog.writeln(aclItem.toString());
        DiagDialog.writeln("    acl def:"+AclItem.privToString(aclItem.acldef));
        DiagDialog.writeln("    acl grp:"+AclItem.privToString(aclItem.grpdef));
        SpdsCrypt.condPrintBuf("acl users: ",aclItem.user.getBytes());
        DiagDialog.writeln("");
       }

      // get next reply message
      reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
      // Updated after every read, so once the loop ends these hold the reply that stopped it.
      m_rcode = reply.rcode;
      m_rclass = reply.rclass;

    }
      
    condLog();
    condLog();
    
    // A WARNING-class reply is the normal end; any other ending sets errorTxt and prints the
    // reply, but the connection stays open.
    if(ReplyMsg.RCLASS_WARNING==reply.rclass)
     {
      condLog("EOF Encountered");
     }
    else
     {
      condLog ("*** ERROR *** "+rc+" Invalid ReplyMsg");
      errorTxt = (null != reply.errMsg)?new String(reply.errMsg):new String("Invalid Reply Msg: "+rc);
      condLog("    Server Msg: \""+errorTxt+"\"");
      condLog("    Reply Msg contents:");
      condReplyPrint(reply);
     }
     condLog("");

    if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
       printAclItemVector(aclItemV);

    // The vector may hold items even when the stream ended with an error, so callers should also
    // check errorOccurred.
    return aclItemV;
} // end doAclList
// ---------------------------------------------------------------

/** Issues a Get Spd Users request to get User structures from server. */
public Vector doGetSpdUsers()
{
    // Create return structure
    Vector userItemV=null;  
    
    // condLogUsr is used for these banner lines instead of condLog.
    condLogUsr("");
    condLogUsr("--------------------------------- DOING GET USER LIST --------------------------");

    // The request body is only the 4-byte magic number.
    int msgLen = 4;
    byte[] msgPacket = new byte[msgLen];

    // pack request items into message packet
    ServUtil.packLong(magic,msgPacket,0,4);
    if((DiagDialog.getOption(DiagDialog.PROXY_OPER)) || (DiagDialog.getOption(DiagDialog.PROFILER)))
     {
       DiagDialog.writeln("Sending Magic Number: "+magic+"  0x"+Long.toHexString(magic));
     }
    
    // compose request header
    if((DiagDialog.getOption(DiagDialog.PROFILER)) || (DiagDialog.getOption(DiagDialog.PROXY)))
      DiagDialog.writeln("Sending SERVER_O_U_METH Message....");
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.SERVER_O_U_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt request message
    condBufPrint("Oper User Pre-Header",msgHdr);
    condBufPrint("          Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("         Pos-Header",msgHdr);
    condBufPrint("         Enc-Buffer",encbuf);

    // write request message
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt = new String("IO Exception writing GetUser msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
      if(DiagDialog.getOption(DiagDialog.PROFILER)) DiagDialog.writeln("....msg header sent with length of "+msgHdr.length+" bytes");
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt = new String("IO Exception writing GetUser msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
    } else { // use Java sockets
      try {
          if(null==output) {
            java.lang.Error err = new java.lang.Error("No operator socket for doGetSpdUsers");
            // A missing output stream is passed to SpdError.internalError with code 1501 before
            // the write is tried.
            SpdError.internalError(err,1501,true);
          }
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.PROFILER)) DiagDialog.writeln("....msg header sent with length of "+msgHdr.length+" bytes");
          output.write(encbuf,0,encbuf.length);
      } catch (IOException ioe) {
          errorTxt = new String("IO Exception writing GetUser msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
    } // end ifelse using Java Sockets
    
    if(DiagDialog.getOption(DiagDialog.PROFILER))
     {
        DiagDialog.writeln("....msg body sent with length of "+msgPacket.length+" bytes");
        DiagDialog.writeln("....msg encoded body sent with length of "+encbuf.length+" bytes");

        // decrypt the request packet for diagnostic display
        byte[] decbuf = crypt.decrypt(msgPacket);
        long ll = ServUtil.unpackLong(decbuf,0,4);
        DiagDialog.writeln("Decrypted Encryption: "+ll+"  0x"+Long.toHexString(ll));
     }
    
    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      // The expected id SERVER_O_U_REPL is passed along with the true flag, unlike the false flag
      // used by the ACL calls.
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.SERVER_O_U_REPL,true); // expected msg id
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.SERVER_O_U_REPL,true); // expected msg id
    }
    // Any nonzero rc returns null without closing the connection or setting errorTxt, so
    // errorOccurred does not show this failure.
    if (0!=rc) {
        logPrint("*** ERROR *** reply msg failure listing users: "+rc);
        if(DiagDialog.getOption(DiagDialog.PROFILER)) 
            DiagDialog.writeln("*** ERROR *** reply msg failure listing users: "+rc);
        return(null);
    }

    // unpack reply message
    int offset=0;
    byte[] replyBuf = reply.decbuf;
    SpdsCrypt.condPrintBuf("SPD Users Buffer: ",replyBuf);
    // buffer contains a count followed by the user info packets
    long ll = ServUtil.unpackLong(replyBuf,offset,4);
    // The leading 4-byte count is read only for logging; the user records are parsed from offset 4
    // by UserItem.getAllUsersFromBuf.
    offset+=4;
    int numUserBytes=(int)ll;
    if((DiagDialog.getOption(DiagDialog.PROXY_OPER)) || (DiagDialog.getOption(DiagDialog.PROFILER))) 
       DiagDialog.writeln("....Buffer indicates "+numUserBytes+" users info bytes.");

    // unpack multiple users from buffer and pack into user info vector
    userItemV = UserItem.getAllUsersFromBuf(replyBuf,offset);
    // The returned count comes from the vector size, not from the count read above.
    if((DiagDialog.getOption(DiagDialog.PROXY_OPER)) || (DiagDialog.getOption(DiagDialog.PROFILER)))
        DiagDialog.writeln("Returned User Count: "+userItemV.size());
    
    return(userItemV);

} // end doGetSpdUsers (server)
// ---------------------------------------------------------------

/** Issues a Get RLL info request to get RLL Oper Port info from server. 
    Returns the PID and operator port number, or null on failure. */
public int[] doGetRllInfo()
{
        
    condLogUsr("");
    condLogUsr("--------------------------------- DOING GET RLL INFO  --------------------------");

    // As in doGetSpdUsers, the body is only the 4-byte magic, but the method id is
    // SERV_OPER_RLL_INFO_METH.
    int msgLen = 4;
    byte[] msgPacket = new byte[msgLen];

    // pack request items into message packet
    ServUtil.packLong(magic,msgPacket,0,4);
    if((DiagDialog.getOption(DiagDialog.PROXY_OPER)) || (DiagDialog.getOption(DiagDialog.PROFILER)))
     {
       DiagDialog.writeln("Sending Magic Number: "+magic+"  0x"+Long.toHexString(magic));
     }
    
    // compose request header
    if((DiagDialog.getOption(DiagDialog.PROFILER)) || (DiagDialog.getOption(DiagDialog.PROXY)))
      DiagDialog.writeln("Sending SERV_OPER_RLL_INFO_METH Message....");
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.SERV_OPER_RLL_INFO_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt request message
    condBufPrint("Oper User Pre-Header",msgHdr);
    condBufPrint("          Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("         Pos-Header",msgHdr);
    condBufPrint("         Enc-Buffer",encbuf);

    // write request message
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt = new String("IO Exception writing GetRLL msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
      if(DiagDialog.getOption(DiagDialog.PROFILER)) DiagDialog.writeln("....msg header sent with length of "+msgHdr.length+" bytes");
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt = new String("IO Exception writing GetRLL msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
    } else { // use Java sockets
      try {
          if(null==output) {
            java.lang.Error err = new java.lang.Error("No operator socket for doGetRllInfo()");
            // Code 1502 marks a missing output stream for this request.
            SpdError.internalError(err,1502,true);
          }
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.PROFILER)) DiagDialog.writeln("....msg header sent with length of "+msgHdr.length+" bytes");
          output.write(encbuf,0,encbuf.length);
      } catch (IOException ioe) {
          errorTxt = new String("IO Exception writing GetRLL msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
    } // end ifelse using Java Sockets
    
    if(DiagDialog.getOption(DiagDialog.PROFILER))
     {
        DiagDialog.writeln("....msg body sent with length of "+msgPacket.length+" bytes");
        DiagDialog.writeln("....msg encoded body sent with length of "+encbuf.length+" bytes");

        // decrypt the request packet for diagnostic display
        byte[] decbuf = crypt.decrypt(msgPacket);
        long ll = ServUtil.unpackLong(decbuf,0,4);
        DiagDialog.writeln("Decrypted Encryption: "+ll+"  0x"+Long.toHexString(ll));
     }
    
    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.SERV_OPER_RLL_INFO_REPL,true); // expected msg id
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.SERV_OPER_RLL_INFO_REPL,true); // expected msg id
    }
    // A nonzero rc gives null with the connection left open and errorTxt unchanged.
    if (0!=rc) {
        logPrint("*** ERROR *** reply msg failure doGetRllInfo(): "+rc);
        if(DiagDialog.getOption(DiagDialog.PROFILER)) 
            DiagDialog.writeln("*** ERROR *** reply msg failure getting RLL Info: "+rc);
        return(null);
    }

    // unpack reply message
    int offset;
    byte[] replyBuf = reply.decbuf;
    SpdsCrypt.condPrintBuf("SPD RLL Info Buffer: ",replyBuf);
    if(DiagDialog.getOption(DiagDialog.PROXY_OPER)||DiagDialog.getOption(DiagDialog.PROFILER))
         DiagDialog.writeln("BigEndian: "+bigEndian);
    offset = 0;
    // The body starts with a 4-byte PID at offset 0.
    long ll = ServUtil.unpackLong(replyBuf,offset,4);
    int pid = (int)ll;
    if(DiagDialog.getOption(DiagDialog.PROXY_OPER)||DiagDialog.getOption(DiagDialog.PROFILER)) 
       DiagDialog.writeln("....Buffer indicates PID="+pid);

    // port number follows
    offset = offset + 4;
    // The port follows at offset 4; for example a body holding PID 812 and port 5401 returns {812,
    // 5401}.
    ll = ServUtil.unpackLong(replyBuf,offset,4);
    int pn = (int)ll;
    if(DiagDialog.getOption(DiagDialog.PROXY_OPER)||DiagDialog.getOption(DiagDialog.PROFILER)) 
       DiagDialog.writeln("....Buffer indicates Oper-Port-Num="+pn);

    // Element 0 is the PID and element 1 is the port number.
    int[] rv = new int[2];
    rv[0]=pid;
    rv[1]=pn;
    return(rv);

} // end doGetRllInfo (server)
// ---------------------------------------------------------------

/** Issues a show lib all request. The reply is only displayed as diagnostics;
    always returns null. */
public Vector doShowLibnameAll(String usr)
{

    // Create return structure
    Vector userItemV=null;  
    
    condLog("");
    condLog("--------------------------------- DOING SHOW LIB ALL --------------------------");

    // The request body is the 4-byte magic number only, the same as the user and RLL queries.
    int msgLen = 4;
    byte[] msgPacket = new byte[msgLen];

    // pack request items into message packet
    ServUtil.packLong(magic,msgPacket,0,4);
    if(DiagDialog.getOption(DiagDialog.OPER_INIT))
     {
       DiagDialog.writeln("Sending Magic Number: "+magic+"  0x"+Long.toHexString(magic));
     }
    
    // compose request header
    if(DiagDialog.getOption(DiagDialog.PROXY))
      DiagDialog.writeln("Sending SHOW_LIB_ALL_METH Message....");
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.SHOW_LIB_ALL_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt request message
    condBufPrint("Oper User Pre-Header",msgHdr);
    condBufPrint("          Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("         Pos-Header",msgHdr);
    condBufPrint("         Enc-Buffer",encbuf);

    // write request message
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt = new String("IO Exception writing SHLIBALL msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
      if(DiagDialog.getOption(DiagDialog.PROXY)) DiagDialog.writeln("....msg header sent with length of "+msgHdr.length+" bytes");
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt = new String("IO Exception writing SHLIBALL msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
    } else { // use Java sockets
      try {
          if(null==output) {
            java.lang.Error err = new java.lang.Error("No operator socket for doGetSpdUsers");
            // Code 1503 marks a missing output stream for this request.
            SpdError.internalError(err,1503,true);
          }
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.PROXY)) DiagDialog.writeln("....msg header sent with length of "+msgHdr.length+" bytes");
          output.write(encbuf,0,encbuf.length);
      } catch (IOException ioe) {
          errorTxt = new String("IO Exception writing SHLIBALL msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(null); 
      }
    } // end ifelse using Java Sockets
    
    if(DiagDialog.getOption(DiagDialog.PROXY))
     {
        DiagDialog.writeln("....msg body sent with length of "+msgPacket.length+" bytes");
        DiagDialog.writeln("....msg encoded body sent with length of "+encbuf.length+" bytes");
     }
    
    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.SHOW_LIB_ALL_REPL,true); // expected msg id
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.SHOW_LIB_ALL_REPL,true); // expected msg id
    }
    // A nonzero rc returns null without closing, the same as the other single-reply queries.
    if (0!=rc) {
        logPrint("*** ERROR *** reply msg failure showing all libs: "+rc);
        if(DiagDialog.getOption(DiagDialog.PROXY)) 
            DiagDialog.writeln("*** ERROR *** reply msg failure listing all libnames: "+rc);
        return(null);
    }

    // unpack reply message
    byte[] replyBuf = reply.decbuf;
    SpdsCrypt.condPrintBuf("SPD ShowLibAll Buffer: ",replyBuf);
    // buffer contains a count, and then the libnames
    int numLibsAssigned = (int)ServUtil.unpackLong(replyBuf,0,4);

    // only the first lib is unpacked, for diagnostic display
    if(DiagDialog.getOption(DiagDialog.PROXY))
     {
        // Only the first library entry is parsed, and only when the PROXY diagnostic is on; the
        // count comes from offset 0.
        DiagDialog.writeln("....Buffer indicates "+numLibsAssigned+" number of libs assigned.");
        // The first entry has a 4-byte number at offset 4, the path string with its 4-byte prefix
        // at offset 8, then an 8-byte owner, a 4-byte ACL value and an 8-byte libref. A path
        // "/data" (5 characters) puts the owner at 17, ACLs at 25 and libref at 29.
        int offset = 4;

        int lnum = (int)ServUtil.unpackLong(replyBuf,offset,4);
        DiagDialog.writeln("    LibNum: "+lnum);

        String lpath = ServUtil.unpackString(replyBuf,8);
        int lpathLen = lpath.length();
        DiagDialog.writeln("    LibPath: "+lpathLen+" : "+lpath);
        offset = 12+lpathLen;

        String owner = ServUtil.unpackChar(replyBuf,offset,8);
        offset+=8;
        DiagDialog.writeln("    Owner:   \""+owner+"\"");

        long sacls = ServUtil.unpackLong(replyBuf,offset,4);
        offset+=4;
        DiagDialog.writeln("    ACLs:   "+sacls);

        String sref = ServUtil.unpackChar(replyBuf,offset,8);
        offset+=8;
        DiagDialog.writeln("    LibRef:   \""+sref+"\"");
     }

    // The parsed values are only logged, so callers always get null whether or not the reply
    // succeeded.
    return(null);

} // end of doShowLibnameAll
// ---------------------------------------------------------------

private void printAclItemVector(Vector aclItemV)
{
        // Only doAclList calls this, and only under ACL_DETAILS; unlike the doAcl* loops it logs
        // through logPrint with no further condition.
        logPrint("");
        logPrint(aclItemV.size()+" acl items received");
        AclItem aclItem=null;
        for(int i=0; i+1<=aclItemV.size(); i++)
         {
            aclItem = (AclItem)aclItemV.get(i);
            logPrint("    Resource \""+aclItem.resName+"\"");
            logPrint("    ResType  \""+aclItem.resType+"\"");
            logPrint("    ColName  \""+aclItem.colName+"\"");
            logPrint("    Owner    \""+aclItem.owner+"\"");
            logPrint("    GrpName  \""+aclItem.grpName+"\"");
            logPrint("    AclDef   "+aclItem.acldef+"  (R,W,A,C) = "+AclItem.privToString(aclItem.acldef));
            logPrint("    GrpDef   "+aclItem.grpdef+"  (R,W,A,C) = "+AclItem.privToString(aclItem.grpdef));
            logPrint("    User     \""+aclItem.user+"\"");

           // loop over all user/perm and display values.
           int numUsers = aclItem.getNumUsers();
           // Len is the length of the joined name string, which is 8 times the user count when
           // names fill their fields.
           logPrint("        Items="+numUsers+" Len="+aclItem.user.length());
           for (int j=0;j<numUsers;j++)
            {
             // Permission and name are fetched by the same index j, which relies on userperm and
             // the joined name string being in the same order.
             int def = aclItem.getUserPerm(j);
             logPrint("        User="+aclItem.getUserName(j)+" = (R,W,A,C) = "+AclItem.privToString(def));
            } 
            logPrint("");
         }

} // end printAclItemVector
// ---------------------------------------------------------------------------------

/** Issue a psmgr command addressed to the SAS/SPDS Psmgr utility. */
public void doPsmgrCmd(String cmd)
{
    // condLog with no argument writes an empty line, used as spacing.
    condLog();
    condLog("------------------------------------ DOING PSMGR CMD ---------------------------");
    condLog("    Command = \""+cmd+"\"");
    condLog("");

    // clear any earlier error condition
    clearErrorTxt();

    // The body is the command string with its 4-byte prefix; for "list" that is 8 bytes.
    int msgLen = 4+cmd.length();
    byte[] msgPacket = new byte[msgLen];

    // pack request items into message packet
    int offset = 0;
    offset = ServUtil.packString(cmd,msgPacket,offset);

    // compose request header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.PSMGR_CMD_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt request message
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing PSMGR msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      condLog("    wrote "+msgHdr.length+" bytes");
      condLog("Packet length to write "+encbuf.length);
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing PSMGR msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          condLog("    wrote "+msgHdr.length+" bytes");
          condLog("Packet length to write "+encbuf.length);
          output.write(encbuf,0,encbuf.length);
          condLog("Sent PSMGR Cmd Msg len="+encbuf.length);
      } catch (IOException ioe) {
          logPrint("IO Exception writing PSMGR Cmd msg: "+ioe);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets
    condLog("Sent PSMGR Cmd Msg len="+encbuf.length);


    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      // The first reply carries a message, a list count and a group count; the item replies come
      // after it.
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.PSMGR_CMD_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.PSMGR_CMD_REPL,false);
    }
    // Reply failures here are only logged; unpacking goes on regardless of the rc.
    if (0!=rc) { logPrint("*** ERROR *** reply message failure: "+rc);}
    if(ReplyMsg.PSMGR_CMD_REPL!=reply.id) {
      logPrint("*** ERROR *** unexpected msg id "+reply.id+
          " expected "+ReplyMsg.PSMGR_CMD_REPL);
    }
    if(DiagDialog.getOption(DiagDialog.PSMGR_CMDS))condReplyPrint(reply);

    // unpack list info
    String msg = reply.unpackNextString();
    condLog("    MSG      ="+msg);
    int listNum = (int)reply.unpackNextLong(4);
    condLog("    List Num ="+listNum);
    int grpNum = (int)reply.unpackNextLong(4);
    condLog("    Grp  Num ="+grpNum);

    // receive user/group items. Loop until eof
    int eof=0; // assume no eof
    // Each item reply starts with a 4-byte eof flag; zero means more replies follow.
    reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
    if (0!=rc) { logPrint("*** ERROR *** reply message failure: "+rc);}
    if(ReplyMsg.PSMGR_CMD_LIST_REPL!=reply.id
     &&ReplyMsg.PSMGR_CMD_GRP_REPL!=reply.id) {
      logPrint("*** ERROR *** unexpected msg id "+reply.id+
          " expected "+ReplyMsg.PSMGR_CMD_LIST_REPL+
          " or "+ReplyMsg.PSMGR_CMD_GRP_REPL);
    }
    while(0==eof) 
     {
        // unpack PSMGR user info
        if(DiagDialog.getOption(DiagDialog.PSMGR_CMDS))condReplyPrint(reply);
        // The flag is read before the record, so the record that carries a nonzero eof is still
        // unpacked and logged, and then the loop stops without reading another reply.
        eof = (int)reply.unpackNextLong(4);
        condLog("    EOF      ="+eof);

        String user = reply.unpackNextString(); // this will be group msg
        // List replies carry a full user record after the string; group replies carry only that
        // string, which is logged as a group message.
        if(ReplyMsg.PSMGR_CMD_LIST_REPL==reply.id)
         {
          condLog("    User     \""+user+"\"");
          int priv = (int)reply.unpackNextLong(4);
          condLog("    Priv     ="+priv);
          String ipaddr = reply.unpackNextString();
          condLog("    IpAddr   \""+ipaddr+"\"");
          String defgrp = reply.unpackNextString();
          condLog("    GroupA   \""+defgrp+"\"");
          String grpb = reply.unpackNextString();
          condLog("    GroupB   \""+grpb+"\"");
          String grpc = reply.unpackNextString();
          condLog("    GroupC   \""+grpc+"\"");
          String grpd = reply.unpackNextString();
          condLog("    GroupD   \""+grpd+"\"");
          String grpe = reply.unpackNextString();
          condLog("    GroupE   \""+grpe+"\"");
          int expire = (int)reply.unpackNextLong(4);
          condLog("    Expire   ="+expire);
          String lstlog = reply.unpackNextString();
          condLog("    Last Log \""+lstlog+"\"");
          String pwdmod = reply.unpackNextString();
          condLog("    Pass Mod \""+pwdmod+"\"");
          int timeout = (int)reply.unpackNextLong(4);
          condLog("    Timeout  ="+timeout);
         } // end processing SEND_USR
        else // group message
         {
          condLog("    Grp Msg  \""+user+"\"");
         }

        // get next psmgr info only if not last
        if(0==eof)
         {
          // The expected id here is PSMGR_CMD_LIST_REPL, but a group reply is also accepted by the
          // check that follows.
          reply = new ReplyMsg(bigEndian);
          if (ServUtil.isServerSSL()) {
            rc = reply.getReply(ServUtil.srvSock,ReplyMsg.PSMGR_CMD_LIST_REPL,false);
          } else { // use Java sockets
            rc = reply.getReply(input,ReplyMsg.PSMGR_CMD_LIST_REPL,false);
          }
          if (0!=rc) { logPrint("*** ERROR *** reply msg failure: "+rc);}
          if(ReplyMsg.PSMGR_CMD_LIST_REPL!=reply.id
           &&ReplyMsg.PSMGR_CMD_GRP_REPL!=reply.id) {
            logPrint("*** ERROR *** unexpected msg id "+reply.id+
              " expected "+ReplyMsg.PSMGR_CMD_LIST_REPL+
              " or "+ReplyMsg.PSMGR_CMD_GRP_REPL);
          }
         } // end of getting next item for processing
      } // end of while eof==0

    condLog(" ");
    condLog("End of PSMGR Cmd");
    condLog(" ");

} // end doPsmgrCmd
// ---------------------------------------------------------

/** List the users defined in the current Psmgr dataset.
    <p>
    This method will either return a vector of PassItem objects, each of which
    contains the user name and other information about the associated SPDS 
    user account. Or it will return a null vector if an unexpected reply
    message was received. */
public Vector doPsmgrList()
{
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       DiagDialog.writeln("PsMgr.doPsmgrList()");
    // sendListGroup sends "list" and consumes the header reply; listCnt is only logged, and the
    // user records are read from the next reply onward.
    int listCnt = sendListGroup(CMD_LIST_ID);
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       DiagDialog.writeln("    listCnt="+listCnt);
    
    int eof;
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       DiagDialog.writeln("    Creating Reply with BigEndian="+bigEndian);
    ReplyMsg reply = new ReplyMsg(bigEndian);
    Vector usrItemV = new Vector(0,1);
    int rc;
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       DiagDialog.writeln("    reply.getReply()");
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
     {
       DiagDialog.writeln("        rc="+rc);
       DiagDialog.writeln("        replyId="+reply.id);
     }
    if (0!=rc) { logPrint("*** ERROR *** reply message failure: "+rc);}
    // The first reply's id decides the group format for the whole listing: the V50 id means one
    // packed group string per user, otherwise five separate strings.
    boolean groupsV50 = false;
    // check for new mid prior to processing
    if((ReplyMsg.PSMGR_CMD_LIST_REPL_V50==reply.id))
     {
        groupsV50 = true;
     }
    else if(ReplyMsg.PSMGR_CMD_LIST_REPL!=reply.id)
     {
        // An unknown id shows an info message to the user but does not stop the parse.
        SpdError.showInfo("Receiving UNKNOWN Psmgr List Reply ID="+reply.id);
        logPrint("*** ERROR *** unexpected msg id "+reply.id+
          " expected "+ReplyMsg.PSMGR_CMD_LIST_REPL);
     }

    // receive list of users
      eof = (int)reply.unpackNextLong(4);
    // Here the eof flag is read before the loop and at the end of each pass, so a reply with
    // nonzero eof ends the listing without being unpacked as a user.
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       DiagDialog.writeln("        EOF="+eof);
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       DiagDialog.writeln("    While-Loop");
    boolean largeGroupsFound=false;
    String groupStrV50 = null;
    while(0==eof)
     {
        if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
         {
           DiagDialog.writeln("        While-Loop Iteration");
           condReplyPrint(reply);
         }
        
        PassItem usrItem = new PassItem();
        usrItem.usrName = reply.unpackNextString();
        // One 4-byte value holds both fields: perf keeps the bits in 0xe0 and level keeps the low
        // three bits. For example a raw 0x45 gives perf 0x40 and level 5.
        usrItem.level = (int)reply.unpackNextLong(4); // includes level and perf
        usrItem.perf = (0xe0 & usrItem.level);
        usrItem.level = (usrItem.level & 0x7);
        usrItem.ipAddr = reply.unpackNextString();

        // group info is either five strings or one packed string
        if ( false==groupsV50 ) {
          // The older format sends each of the five groups as its own length-prefixed string.
          usrItem.groups[0] = reply.unpackNextString();
          usrItem.groups[1] = reply.unpackNextString();
          usrItem.groups[2] = reply.unpackNextString();
          usrItem.groups[3] = reply.unpackNextString();
          usrItem.groups[4] = reply.unpackNextString();
        } else {
            // trust the server to return a contiguous 
            // stream of 8 char group names without any pad bytes.
            groupStrV50 = reply.unpackNextString();
            // Groups are cut as fixed 8-character slices, so the packed string must be at least 40
            // characters long, or substring throws StringIndexOutOfBoundsException.
            usrItem.groups[0] = groupStrV50.substring( 0,8);
            usrItem.groups[1] = groupStrV50.substring( 8,16);
            usrItem.groups[2] = groupStrV50.substring(16,24);
            usrItem.groups[3] = groupStrV50.substring(24,32);
            usrItem.groups[4] = groupStrV50.substring(32,40);
            // Any non-blank text past character 40 means the user has more than five groups; for
            // example a 48-character string with a name in characters 40 to 47 sets the flag.
            String remainder = groupStrV50.substring(40);
            int remLen = remainder.trim().length();
            if (0<remLen) {
              largeGroupsFound = true;
            }
        }

        // The remaining fields follow in a fixed order: expire, last login, password change,
        // timeout, allowed and accrued.
        usrItem.expire = reply.unpackNextLong(4);
        usrItem.lastLogin = reply.unpackNextString();
        usrItem.pwLastMod = reply.unpackNextString();
        usrItem.timeout = reply.unpackNextLong(4);
        usrItem.allowed = reply.unpackNextLong(4);
        usrItem.accrued = reply.unpackNextLong(4);
        
        if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
         {
           DiagDialog.writeln("    EOF      ="+eof);
           DiagDialog.writeln("    User     \""+usrItem.usrName+"\"");
           DiagDialog.writeln("    Priv     ="+usrItem.level);
           DiagDialog.writeln("    Perf     ="+usrItem.perf);
           DiagDialog.writeln("    IpAddr   \""+usrItem.ipAddr+"\"");
           DiagDialog.writeln("    GroupA   \""+usrItem.groups[0]+"\"");
           DiagDialog.writeln("    GroupB   \""+usrItem.groups[1]+"\"");
           DiagDialog.writeln("    GroupC   \""+usrItem.groups[2]+"\"");
           DiagDialog.writeln("    GroupD   \""+usrItem.groups[3]+"\"");
           DiagDialog.writeln("    GroupE   \""+usrItem.groups[4]+"\"");
           DiagDialog.writeln("    Expire   ="+usrItem.expire);
           DiagDialog.writeln("    Last Log \""+usrItem.lastLogin+"\"");
           DiagDialog.writeln("    Pass Mod \""+usrItem.pwLastMod+"\"");
           DiagDialog.writeln("    Timeout  ="+usrItem.timeout);
           DiagDialog.writeln("    Allowed  ="+usrItem.allowed);
           DiagDialog.writeln("    Accrued  ="+usrItem.accrued);
         }

        // accumulate each PassItem into return structure
        usrItemV.add(usrItem);
    
        // get next psmgr info
          reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
          if (0!=rc) { logPrint("*** ERROR *** reply msg failure: "+rc);}
          // A wrong id in the middle of the listing returns null and drops the users already
          // collected; a wrong first id is only logged.
          if(ReplyMsg.PSMGR_CMD_LIST_REPL!=reply.id
           &&ReplyMsg.PSMGR_CMD_LIST_REPL_V50!=reply.id)
           {
            logPrint("*** ERROR *** unexpected msg id "+reply.id+
              " expected "+ReplyMsg.PSMGR_CMD_LIST_REPL);
            return(null);
           }
          eof = (int)reply.unpackNextLong(4);
     } // end of while-not-EOF (all users)
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       DiagDialog.writeln("    While-Loop Complete");

    
    // Only one info message is shown, no matter how many users have extra groups.
    if (largeGroupsFound) {
      if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
         DiagDialog.writeln("    New 5.0 ver Pwd DSet which contains "+
           " more 5 groups for user.");
      // tell the user only the first 5 groups are available
         SpdError.showInfo(
          "Password Dataset contains user(s) with more\n"+
          "than 5 groups. Only the first 5 for each\n"+
          "user can be viewed or modified.\n"+
          "Use PSMGR utility to access additional groups.");
    }

    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
     {
      DiagDialog.writeln(" ");
      DiagDialog.writeln("End of PSMGR List - "+usrItemV.size()+" items");
      DiagDialog.writeln(" ");
     }
    return usrItemV;
} // end doPsmgrList
// ---------------------------------------------------------

/** List the groups defined in the current Psmgr dataset */
public Vector doPsmgrGroups()
{
    // A negative count means the request could not be sent, so null is returned before any reply
    // is read.
    int listCnt = sendListGroup(CMD_GROUPS_ID);
    if(0>listCnt)
     {
      logPrint("sendListGroup() failure attempting to get group listing");
      return(null);
     }

    ReplyMsg reply = new ReplyMsg(bigEndian);
    Vector grpItemV = new Vector(0,1);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,false);
    } else { // use Java sockets
      rc = reply.getReply(input,false);
    }
    if (0!=rc) { logPrint("*** ERROR *** reply message failure: "+rc);}
    // A wrong id on the first item reply is only logged; the eof flag is still read from it.
    if(ReplyMsg.PSMGR_CMD_GRP_REPL!=reply.id)
     {
      logPrint("*** ERROR *** unexpected msg id "+reply.id+
          " expected "+ReplyMsg.PSMGR_CMD_GRP_REPL);
     }

    // unpack list info
    int eof = (int)reply.unpackNextLong(4);
    
    // As in doPsmgrList, the reply that carries a nonzero eof ends the loop without its group
    // string being read.
    while(0==eof) 
     {
        // unpack PSMGR group info
        if(DiagDialog.getOption(DiagDialog.PSMGR_GROUP))condReplyPrint(reply);

        // Each item reply adds one group name, kept as a plain String.
        String grpItem = reply.unpackNextString();
        if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
         {
           DiagDialog.writeln("    EOF      ="+eof);
           DiagDialog.writeln("    Group    \""+grpItem+"\"");
         }

        // accumulate each group information into return structure
        grpItemV.add(grpItem);
        
        // get next psmgr info
        reply = new ReplyMsg(bigEndian);
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.PSMGR_CMD_GRP_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.PSMGR_CMD_GRP_REPL,false);
    }
        if (0!=rc) { logPrint("*** ERROR *** reply msg failure: "+rc);}
        if(ReplyMsg.PSMGR_CMD_GRP_REPL!=reply.id)
         {
          logPrint("*** ERROR *** unexpected msg id "+reply.id+
            " expected "+ReplyMsg.PSMGR_CMD_GRP_REPL);
           // A wrong id in the middle returns null and drops the groups gathered so far.
           return(null);
         }
        eof = (int)reply.unpackNextLong(4);
      }

    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
     {
      DiagDialog.writeln(" ");
      DiagDialog.writeln("End of PSMGR Groups - "+grpItemV.size()+" items");
      DiagDialog.writeln(" ");
     }
    return grpItemV;
} // end doPsmgrGroups
// ---------------------------------------------------------

/** Retrieve list info from Psmgr utility */
private int sendListGroup(int cmdId)
{
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
     {
      DiagDialog.writeln();
      DiagDialog.writeln("------------------------------------ DOING PSMGR LIST --------------------------");
      DiagDialog.writeln("");
     }

    // clear any earlier error condition
    clearErrorTxt();

    // Set command string based on cmdId
    String cmd;
    // Only the two known ids produce a command; any other value returns -1 before any I/O, which
    // doPsmgrGroups treats as failure.
    if(CMD_LIST_ID==cmdId)
     {
      cmd = "list";
     }
    else if(CMD_GROUPS_ID==cmdId)
     {
      cmd = "groups";
     }
    else
     {
      condLog("*** ERROR *** Internal error: Invalid Cmd ID: "+cmdId);
      cmd=null;
      return -1;
     }

    // compose request packet
    int msgLen = 4+cmd.length();
    // The body is the command with its 4-byte prefix; "groups" gives 10 bytes.
    byte[] msgPacket = new byte[msgLen];

    // pack request items into message packet
    int offset = 0;
    offset = ServUtil.packString(cmd,msgPacket,offset);

    // compose request header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.PSMGR_CMD_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt request message
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write request
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing PSMGR Cmd msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(-1);
      }
      if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
       {
        DiagDialog.writeln("    wrote clear "+msgHdr.length+" bytes");
        DiagDialog.writeln("    encrypted length to write "+encbuf.length);
       }
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing PSMGR Cmd msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return(-1);
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
           {
            DiagDialog.writeln("    wrote clear "+msgHdr.length+" bytes");
            DiagDialog.writeln("    encrypted length to write "+encbuf.length);
           }
          output.write(encbuf,0,encbuf.length);
      } catch (IOException ioe) {
          logPrint("IO Exception writing PSMGR Cmd msg: "+ioe);
          closeSrv();
          return(-1);
      }
    } // end ifelse using Java sockets
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))DiagDialog.writeln("Sent PSMGR Cmd Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      // This reads only the header reply; the caller must read the item replies that follow on the
      // same connection.
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.PSMGR_CMD_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.PSMGR_CMD_REPL,false);
    }
    // Reply failures are only logged, so the counts returned below come from whatever the reply
    // body held.
    if (0!=rc) { logPrint("*** ERROR *** reply message failure: "+rc);}
    if(ReplyMsg.PSMGR_CMD_REPL!=reply.id) {
      logPrint("*** ERROR *** unexpected msg id "+reply.id+
          " expected "+ReplyMsg.PSMGR_CMD_REPL);
    }

    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST) ||
       DiagDialog.getOption(DiagDialog.PSMGR_GROUP) )
                        condReplyPrint(reply);
    
    // unpack list info
    String msg = reply.unpackNextString();
    int listNum = (int)reply.unpackNextLong(4);
    int grpNum = (int)reply.unpackNextLong(4);
    if(DiagDialog.getOption(DiagDialog.PSMGR_LIST))
     {
      DiagDialog.writeln("    MSG      ="+msg);
      DiagDialog.writeln("    List Num ="+listNum);
      DiagDialog.writeln("    Grp  Num ="+grpNum);
     }
    // The list count is returned for CMD_LIST_ID and the group count otherwise; write failures
    // return -1 instead.
    return(CMD_LIST_ID==cmdId)?listNum:grpNum;
} // end sendListGroup
// --------------------------------------------------------------------

/** Add a Psmgr user to the Psmgr dataset */
public void doPsmgrUserAdd(String cmd)
{
    if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
     {
      DiagDialog.writeln();
      DiagDialog.writeln("----------------------------- DOING PSMGR USER ADD/DELETE ---------------------");
      DiagDialog.writeln("    Command = \""+cmd+"\"");
      DiagDialog.writeln("");
     }

    // clear any earlier error condition
    clearErrorTxt();

    // compose request
    int msgLen = 4+cmd.length();
    // The whole add command is sent as one length-prefixed string, 4 bytes longer than cmd.
    byte[] msgPacket = new byte[msgLen];

    // pack request items into message packet
    int offset = 0;
    offset = ServUtil.packString(cmd,msgPacket,offset);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.PSMGR_CMD_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message packet -- compose send buffer
    if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
     {
        SpdsCrypt.condPrintBuf("Pre-Header",msgHdr);
        SpdsCrypt.condPrintBuf("Pre-Packet",msgPacket);
     }
    // Encryption runs even when diagnostics are off; only the buffer dumps depend on PSMGR_ADDDEL.
    byte[] encbuf = crypt.encrypt(msgPacket);
    if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
     {
        SpdsCrypt.condPrintBuf("Pos-Header",msgHdr);
        SpdsCrypt.condPrintBuf("Enc-Buffer",encbuf);
     }

    // write cmd packet
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing PSMGR User Add msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
      if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
       {
        DiagDialog.writeln("    wrote "+msgHdr.length+" bytes");
        DiagDialog.writeln("Packet length to write "+encbuf.length);
       }
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          errorTxt= new String("IO Exception writing PSMGR User Add msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
           {
            DiagDialog.writeln("    wrote "+msgHdr.length+" bytes");
            DiagDialog.writeln("Packet length to write "+encbuf.length);
           }
          output.write(encbuf,0,encbuf.length);
      }
      catch( IOException ioe) {
          errorTxt = new String("IO Exception writing PsMgr User Add msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return;
      }
    } // end ifelse using Java sockets

    if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))DiagDialog.writeln("Sent PSMGR Cmd Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.PSMGR_CMD_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.PSMGR_CMD_REPL,false);
    }
    // Both a failed read and a wrong id close the connection, unlike the list methods, which only
    // log them.
    if (0!=rc) {
      errorTxt = new String("PsMgr User Add reply message failure: "+rc);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
    } else if(ReplyMsg.PSMGR_CMD_REPL!=reply.id) {
      errorTxt = new String("unexpected msg id "+reply.id+
          " expected "+ReplyMsg.PSMGR_CMD_REPL);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
    } else {
      // The reply text is read from offset 0 of the body. The request counts as successful only if
      // the text contains "success" in any case, as in "User added successfully"; any other text
      // becomes errorTxt with the connection left open.
      String replyMsg = ServUtil.unpackString(reply.decbuf,0);
      if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
        DiagDialog.writeln("Reply Msg: \""+replyMsg+"\"");
      if(-1 == replyMsg.toLowerCase().indexOf("success"))
       {
           errorTxt = replyMsg;
           condLog("    ErrorTxt: \""+errorTxt+"\"");
       }
      else
       {if(DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))DiagDialog.writeln("    Success");}
    }

    // The reply is printed under either of two diagnostic options, including after failures.
    if((DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))||
        DiagDialog.getOption(DiagDialog.PSMGR_USER))
     {
      condReplyPrint(reply);
      DiagDialog.writeln(" ");
      DiagDialog.writeln("End of PSMGR User Add");
      DiagDialog.writeln(" ");
     }
} // end doPsmgrUserAdd
// --------------------------------------------------------------------

/** Give command to server to reread files for refresh function */
public String doSrvmgrRefresh(String cmd)
{

    condLog();
    condLog("--------------------------------- DOING SrvMGR Refresh ------------------------");
    condLog("    Command = \""+cmd+"\"");
    condLog("");

    // clear any earlier error condition
    clearErrorTxt();

    // compose request
    int msgLen = 8+cmd.length();
    // The size is 8 plus the command length, but only the two 4-byte flags are written; for
    // "domains" that is 15 bytes, with the last 7 left at zero.
    byte[] msgPacket = new byte[msgLen];

    // pack request items into message packet
    int offset = 0;
    // Matching ignores case: "domains" sets only the domains flag, "parms" sets only the parms
    // flag, and any other command sends both as zero.
    long doms = (cmd.equalsIgnoreCase("domains")) ? 1 :0;
    long parm = (cmd.equalsIgnoreCase("parms")) ? 1 : 0;

    condLog("Domains flag: "+doms+"   Parms flag: "+parm);

    // Unlike the other requests in this class, the flags are packed with packLong for big-endian
    // connections and packLongRev otherwise.
    if(bigEndian)
     {
      offset = ServUtil.packLong(doms,msgPacket,offset,4);
      offset = ServUtil.packLong(parm,msgPacket,offset,4);
     }
    else
     {
      offset = ServUtil.packLongRev(doms,msgPacket,offset,4);
      offset = ServUtil.packLongRev(parm,msgPacket,offset,4);
     }

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.SRVMGR_REFRESH_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message packet -- compose send buffer
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write cmd packet
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          // On write failure the text is logged and also returned to the caller with an error
          // prefix, so the return value shows whether the send failed.
          String errorTxt = new String("IO Exception writing SrvMgr Refresh msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return("*** ERROR *** "+errorTxt);
      }
      condLog("    wrote "+msgHdr.length+" bytes");
      condLog("Packet length to write "+encbuf.length);
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          String errorTxt = new String("IO Exception writing SrvMgr Refresh msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return("*** ERROR *** "+errorTxt);
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          condLog("    wrote "+msgHdr.length+" bytes");
          condLog("Packet length to write "+encbuf.length);
          output.write(encbuf,0,encbuf.length);
      }
      catch( IOException ioe) {
          String errorTxt = new String("IO Exception writing SrvMgr Refresh msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return("*** ERROR *** "+errorTxt);
      }
    } // end ifelse using Java sockets
    condLog("Sent PSMGR Cmd Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    String replyMsg = null;
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.SRVMGR_REFRESH_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.SRVMGR_REFRESH_REPL,false);
    }
    // After a failed read or a wrong id the connection is closed and replyMsg stays null, so the
    // caller gets null.
    if (0!=rc) {
      String errorTxt = new String("SrvMgr Refresh reply message failure: "+rc);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
    } else if(ReplyMsg.SRVMGR_REFRESH_REPL!=reply.id) {
      String errorTxt = new String("unexpected msg id "+reply.id+
          " expected "+ReplyMsg.SRVMGR_REFRESH_REPL);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
    } else {
      replyMsg = ServUtil.unpackString(reply.decbuf,0);
      condLog("Reply Msg: \""+replyMsg+"\"");
      // Without "success" in the text the result is only logged; the server text is returned
      // either way.
      if(-1 == replyMsg.toLowerCase().indexOf("success"))
       {
           String errorTxt = replyMsg;
           condLog("    ErrorTxt: \""+errorTxt+"\"");
       }
      else
       {
        condLog("    Success");
       }
    }

    if(DiagDialog.getOption(DiagDialog.SRVMGR)) condReplyPrint(reply);
    condLog(" ");
    condLog("End of PSMGR User Add");
    condLog(" ");
    // Returns the server's reply text, an error string after a write failure, or null after a
    // reply failure.
    return(replyMsg);
} // end doSrvMgrRefresh
// --------------------------------------------------------------------

/** Issue system command. */
public String doOperSystemCmd(String cmd)
{

    condLog();
    condLog("----------------------------------- DOING Oper System -------------------------");
    condLog("    Command = \""+cmd+"\"");
    condLog("");

    // clear any earlier error condition
    clearErrorTxt();

    // compose request
    int msgLen = 4+cmd.length();
    // The body is the command with its 4-byte prefix; "df -k" gives 9 bytes.
    byte[] msgPacket = new byte[msgLen];
    // The offset returned by packString is not needed, since the command is the only field.
    ServUtil.packString(cmd,msgPacket,0);

    condLog("Oper System Cmd: "+cmd);

    // compose message header
    byte[] msgHdr = ServUtil.composeMsgHdr(
        ReplyMsg.OPER_SYSTEM_METH,
        msgLen,
        "METH",
        bigEndian);

    // encrypt message packet -- compose send buffer
    condBufPrint("Pre-Header",msgHdr);
    condBufPrint("Pre-Packet",msgPacket);
    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("Pos-Header",msgHdr);
    condBufPrint("Enc-Buffer",encbuf);

    // write cmd packet
    if (ServUtil.isServerSSL()) {
      int rc = jSock.spsockWrite(ServUtil.srvSock,msgHdr,msgHdr.length);
      if (rc!=0) {
          String errorTxt = new String("IO Exception writing OperSys Refresh msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return("*** ERROR *** "+errorTxt);
      }
      condLog("    wrote "+msgHdr.length+" bytes");
      condLog("Packet length to write "+encbuf.length);
      rc = jSock.spsockWrite(ServUtil.srvSock,encbuf,encbuf.length);
      if (rc!=0) {
          String errorTxt = new String("IO Exception writing OperSys Refresh msg: ")+rc;
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return("*** ERROR *** "+errorTxt);
      }
    } else { // use Java sockets
      try {
          output.write(msgHdr,0,msgHdr.length);
          condLog("    wrote "+msgHdr.length+" bytes");
          condLog("Packet length to write "+encbuf.length);
          output.write(encbuf,0,encbuf.length);
      }
      catch( IOException ioe) {
          String errorTxt = new String("IO Exception writing OperSys Refresh msg: "+ioe);
          logPrint("*** ERROR *** "+errorTxt);
          closeSrv();
          return("*** ERROR *** "+errorTxt);
      }
    } // end ifelse using Java sockets
    condLog("Sent OperSystem Cmd Msg len="+encbuf.length);

    // retrieve server reply message
    ReplyMsg reply = new ReplyMsg(bigEndian);
    String replyMsg = null;
    condLog("Getting OperSystem Command Reply");
    int rc;
    if (ServUtil.isServerSSL()) {
      rc = reply.getReply(ServUtil.srvSock,ReplyMsg.OPER_SYSTEM_REPL,false);
    } else { // use Java sockets
      rc = reply.getReply(input,ReplyMsg.OPER_SYSTEM_REPL,false);
    }
    // Read failures and wrong ids close the connection and leave replyMsg null.
    if (0!=rc)
      {
        String errorTxt = new String("OperSys Refresh reply message failure: "+rc);
        logPrint("*** ERROR *** "+errorTxt);
        closeSrv();
      }
    else if(ReplyMsg.OPER_SYSTEM_REPL!=reply.id)
      {
       String errorTxt = new String("unexpected msg id "+reply.id+
          " expected "+ReplyMsg.OPER_SYSTEM_REPL);
       logPrint("*** ERROR *** "+errorTxt);
       closeSrv();
      }
    else
      {
        condLog("    Reply message received");
        // The text comes from offset 0 of the body; the "success" check below only affects
        // logging.
        replyMsg = ServUtil.unpackString(reply.decbuf,0);
        condLog("Reply Msg: \""+replyMsg+"\"");
        if(-1 == replyMsg.toLowerCase().indexOf("success"))
          {
           String errorTxt = replyMsg;
           condLog("    ErrorTxt: \""+errorTxt+"\"");
          } // end if got success msg back
         else
          {
            condLog("    Success");
          }
      } // end if reply type is reply message

    if(DiagDialog.getOption(DiagDialog.SRVMGR))
       condReplyPrint(reply);
    condLog(" ");
    condLog("End of Oper System Command");
    condLog(" ");
    // The caller gets the server text, an error string after a failed write, or null after a
    // failed reply.
    return(replyMsg);
} // end doOperSystemCmd
// --------------------------------------------------------------------

/** terminate operator connection. invoked upon error or upon menu
    operator selection */
public void closeSrv() {
  // A second call does nothing, because the handle is reset to -1, or sock to null, after the
  // first close.
  if (ServUtil.isServerSSL()) {
    if (ServUtil.srvSock>=0) {
      if(DiagDialog.getOption(DiagDialog.OPER_INIT))
          DiagDialog.writeln("Closing Operator socket.");
      // This closes the static handle shared through ServUtil, so any other OperUtil using the SSL
      // path loses its connection too.
      jSock.spsockClose(ServUtil.srvSock);
      ServUtil.srvSock=-1;
    }
  } else {
    if(null != sock)
     {
      if(DiagDialog.getOption(DiagDialog.OPER_INIT))
          DiagDialog.writeln("Closing Operator socket.");
      try {
          // A failed close is only logged; sock is still set to null, so errorOccurred reports the
          // connection as gone.
          sock.close();
      } catch( IOException e ) {
          logPrint("Close Exception: "+e);
      }
      sock=null;
     }
  }
}

}
