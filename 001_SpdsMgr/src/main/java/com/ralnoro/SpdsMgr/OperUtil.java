package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/*******************************************************************************
*
* Class: OperUtil
* <br>Description: <p>
*
*   Data Members:
*		                Description
*   ------------        --------------------------------------------------------
*   sock                Operator Port # socket for Oper Utility read/write
*   input               Input stream to access Socket
*   output              Output stream to access Socket
*   magic				Magic # assigned to client by server
*   crypt               Cipher code for socket comm
*   errorTxt            Optional error text for failed server requests.
*   token				Security Token to be used for message operations.
*
*/

public class OperUtil extends ParentUtil
{
	//-------------------------------------------------------------------------------------
	// Data Members
	//-------------------------------------------------------------------------------------

	protected        Socket  sock = null;

	protected         SpdsCrypt crypt = null;
	/**
	 * Null until a doOperInit reply supplies it.
	 */
	protected             String token = null;

	/**
	 * Stays big-endian until doOperInit sets it. It decides the header byte order and how replies
	 * are parsed.
	 */
	private boolean bigEndian   = true;

	// Commands for List-Group
	private static final int CMD_LIST_ID  = 1;
	/**
	 * Only sendListGroup accepts these ids, mapping them to the command words "list" and "groups".
	 */
	private static final int CMD_GROUPS_ID = 2;



	//-------------------------------------------------------------------------------------
	// Singular data members for error tracking
	//-------------------------------------------------------------------------------------

	private int m_rcode  = 0;
	/**
	 * Set only by doAclList, from its latest reply, and read by noUserAcls.
	 */
	private int m_rclass = 0;


	//-------------------------------------------------------------------------------------
	// METHODS
	//-------------------------------------------------------------------------------------

	/*******************************************************************************
	*
	* Constructor OperUtil
	*		constructs socket connection, performs protocol information exchange
	*      [including setting magic #].  Caller should call errorOccurred()
	*      to see if errors were encountered while attempting to communicate with
	*      the server.
	*
	* INPUTS:
	*       hostname:   Server name (or address)
	*		port:       Operator port
	*/

	public OperUtil(String hostname, int port)
	{
		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
			DiagDialog.writeln("Constructor: OperUtil");

		// The cipher is created before any connection attempt, so every request method can encrypt
		// in both SSL and plain mode.
		crypt = new SpdsCrypt();

		// SSL server (ServUtil.isServerSSL()): input and output go through an Spjsock handle
		if (ServUtil.isServerSSL())
		{
			// In SSL mode the magic number is read only if the SSL open succeeded. Either way the
			// constructor returns here, so the plain socket is never tried.
			if (false == openSSL(hostname, port) || false == pullMagicFromInput())
			{
				logPrint("*** ERROR *** " + errorTxt);
				close();
			}
			return;
		}

		// Each connection failure leaves sock null and a message in errorTxt. The constructor
		// never throws, so callers must check errorOccurred().
		try                  {   sock = new Socket(hostname, port);                }
		catch(UnknownHostException e) {
			errorTxt = new String("Check hostname spelling");
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;   }
		catch(ConnectException e) {
			errorTxt = new String("Connection Refused");
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;   }
		catch(NoRouteToHostException e) {
			errorTxt = new String("Connection attempt timed out.");
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;   }                
		catch(IOException e) {
			errorTxt = new String("IO Exception: " + e);
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;   }

		// Abort if connection could not be made
		if (null == sock)
			return;

		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
		{
			DiagDialog.writeln("");
			DiagDialog.writeln("------------ OperUtil.OperUtil() -OPENING OPERATOR PORT -----------------------");
			DiagDialog.writeln("    Hostname=\"" + hostname + "\"");
			DiagDialog.writeln("    Port=    \"" + port     + "\"");
			DiagDialog.writeln("");
			DiagDialog.writeln("    Oper Connected: "   + sock);
			DiagDialog.writeln("    IsConnectedFlag: " + sock.isConnected());
		}

		// Connection successfull -  Exchange Protocol information
		try
		{
			// Create our IO streams so we can read/write from the socket
			  input = sock.getInputStream();

			if (DiagDialog.getOption(DiagDialog.OPER_INIT)) DiagDialog.writeln("    obtained input stream");
			output = sock.getOutputStream();
			if (DiagDialog.getOption(DiagDialog.OPER_INIT)) DiagDialog.writeln("    obtained output stream");


			// Read magic#.
			int         len = 4;
			byte[]      buf = new byte[len];
			if (DiagDialog.getOption(DiagDialog.OPER_INIT)) DiagDialog.writeln("    Waiting for Magic# of " + len + " bytes");
			int  bytesRead = ServUtil.readFully(input, buf, len);	// may arrive in pieces

			if (DiagDialog.getOption(DiagDialog.OPER_INIT)) DiagDialog.writeln("    Bytes Read: " + bytesRead);

			// Any count other than exactly 4 bytes closes the connection, and magic is left
			// untouched.
			if (bytesRead != 4)
			{
				errorTxt = new String("Invalid magic number read on OperUtil");
				logPrint("*** ERROR *** " + errorTxt);
				close();
				sock = null;
				return;
			}

			// The four bytes are combined most significant first, so bytes 0x01 0x02 0x03 0x04
			// yield 0x01020304. Masking with 0xFFL stops bytes above 0x7F from sign-extending into
			// the result.
			for (int i = 0;  i < len; i++)
				magic = (magic << 8) +(buf[i] & 0xFFL);

			if (DiagDialog.getOption(DiagDialog.OPER_INIT))
				DiagDialog.writeln("    Magic number received: " + magic + "  0x" + Long.toHexString(magic));
		}
		catch(IOException e)
		{
			errorTxt=new String("Processing Connection ACK: " + e);
			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock = null;
			return;
		}

		if ((null == input) || (null == output))
		{
			errorTxt = new String("Invalid input/output stream");
			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock = null;
			return;
		}
	}


	/*******************************************************************************
	*
	* Check whether the previous constructor or operator command failed.
	* @return             true if there is no connection or an error message exists.
	*
	*/        
	public boolean errorOccurred()
	{
		// A connection counts as absent only when sock is null and srvSock is negative. Any stored
		// error text also counts as a failure.
		return ((null == sock && srvSock < 0) || null != errorTxt);      
	}


	/*******************************************************************************
	*
	* Retrieve indicator of user acl failure.
	* @return             true if the user does not have rights to view acls.
	*
	*/        
	public boolean noUserAcls()
	{
		if ((ReplyMsg.RCLASS_ERROR == m_rclass) && (ReplyMsg.ERR_NO_ACLS_FOR_USER == m_rcode))
			return true;
		return false;
	}


	/*******************************************************************************
	*
	* Retrieve any error messages from the previous constructor or operator command.
	* @return             error text without trailing newline, return or NUL characters.
	*
	*/        
	public String getErrorTxt()
	{
		// A null error yields an empty string. Trailing newline, carriage return and NUL
		// characters are removed repeatedly, so "Denied\r\n\0" becomes "Denied". The same
		// characters inside the text are kept.
		String stripTxt = new String((null == errorTxt) ? "" : errorTxt);

		char lastChar = stripTxt.isEmpty() ? '\0' : stripTxt.charAt(stripTxt.length()-1);
		while (stripTxt.endsWith("\n") || stripTxt.endsWith("\r") || stripTxt.endsWith("\0"))
			stripTxt = stripTxt.substring(0, stripTxt.length()-1);
		return stripTxt;      
	}


	/*******************************************************************************
	*
	* Clear an error message, if the socket is connected.
	*
	*/        
	public void clearErrorTxt()
	{
		// While no connection is open the error text is kept, so errorOccurred() keeps reporting
		// the failure. Requests that call this start with a clear error only on a live connection.
		if ((null != sock && sock.isConnected()) || srvSock >= 0)
			errorTxt=null;
	}



	/*******************************************************************************
	*
	* Retrieve Magic# obtained from server.
	* @return             magic number
	*
	*/        
	public long getMagic()
	{
		return magic;
	}



	/*******************************************************************************
	*
	* Retrieve the current server security token.
	* @return             token
	*
	*/        
	public String getToken()
	{
		return token;
	}


	/*******************************************************************************
	*
	* Retrieve reported OperUtil endianess.
	* @return             bigendian
	*
	*/        
	public boolean getEndianess()
	{
		return bigEndian;
	}




	/*******************************************************************************
	*
	* @param:      user=      	User ID
	* @param:      pass=    	Password
	* @param:      group=     	Group
	* @param:      special=    	true=special user
	* @param:      be=       	false=littleendian
	*
	*/

	public void doOperInit(String user, String pass, String group, boolean special, boolean be)
	{
		//  Construct OPER_INIT msg
		String   node=null;
		byte[] msgPacket = null;
		int       offset = 0;

		node= new String("node");
		long spec = special?1L:0L;

		// The byte order chosen here is used for every later header and reply object.
		bigEndian = be;

		if (DiagDialog.getOption(DiagDialog.OPER_INIT)) 
		{
			DiagDialog.writeln("");
			DiagDialog.writeln("---------------------------------- DOING OPERATOR INIT -------------------------");
			DiagDialog.writeln("    User= \"" + user     + "\"");
			DiagDialog.writeln("    Pass= \"****\"");
			DiagDialog.writeln("    Group=\""  + group    + "\"");
			DiagDialog.writeln("    BigEndian=" + bigEndian);
			DiagDialog.writeln("    Magic=" + magic);
			DiagDialog.writeln("");
		}
		// The group name is sent at least 8 characters long, padded with blanks. "ADM" becomes
		// "ADM" plus five blanks, and a name of 8 or more characters is sent unchanged.
		int grplen = Math.max(8, group.length());
		String grpPad = new String(group);
		for (int i=group.length(); i < grplen; i++)
			grpPad = grpPad.concat(" ");

		// The body length counts four strings, each with a 4-byte length prefix, plus five 4-byte
		// numbers. It is therefore the sum of the string lengths plus 36. For user "bob", password
		// "pw12", group "ADM" padded to 8 and "node", that is 3+4+8+4+36 = 55 bytes.
		int msgLen = user.length() +
		4 + pass.length() +
		4 + grplen +
		4 + node.length() +
		4 + 20;
		msgPacket = new byte[msgLen];

		// Pack the user account into the message packet
		offset=0;
		// The server reads this packet in a fixed field order: user, 0, password, magic, "node",
		// 1, special flag, 1, group. Any change to that order or to a field also means changing
		// msgLen above.
		offset=ServUtil.packString(user, msgPacket, offset);           
		offset=ServUtil.packLong(      0L, msgPacket, offset, 4);

		// Pack the password and magic number
		offset=ServUtil.packString(pass, msgPacket, offset);      
		offset=ServUtil.packLong(     magic, msgPacket, offset, 4);

		// Pack the mandatory NODE string followed by a 1 flag
		offset=ServUtil.packString(node, msgPacket, offset);           
		offset=ServUtil.packLong(    1, msgPacket, offset, 4);

		// Pack the special user flag
		offset=ServUtil.packLong(spec, msgPacket, offset, 4);

		// Pack a 1 flag ahead of the group name
		offset=ServUtil.packLong(    1, msgPacket, offset, 4);           

		// Pack the name of the matching group.
		offset=ServUtil.packString(grpPad, msgPacket, offset);                 

		// Create the message with the common header indicating [method] id=45(OPER_INIT), sending the body, packed with "METH"
		byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SERV_OPER_INIT_METH, msgLen, "METH", bigEndian); 

		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
		{                        
			SpdsCrypt.condPrintBuf("Pre-Header", msgHdr);
			SpdsCrypt.condPrintBuf("Pre-Packet", msgPacket);   
		}

		// encrypt the data packet
		byte[]    encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
		{                        
			SpdsCrypt.condPrintBuf("Pos-Header", msgHdr);
			SpdsCrypt.condPrintBuf("Enc-Buffer", encbuf);                
		}

		try
		{
			if (DiagDialog.getOption(DiagDialog.OPER_INIT))
				DiagDialog.writeln("OI Header length to write " + msgHdr.length);
			// The header goes out in clear and must precede the encrypted body. It carries msgLen,
			// the body length before encryption.
			output.write(msgHdr, 0,  msgHdr.length); // head                              
			if (DiagDialog.getOption(DiagDialog.OPER_INIT))
			{
				DiagDialog.writeln("    wrote " + msgHdr.length + " bytes");

				DiagDialog.writeln("Packet length to write " + encbuf.length);
			}
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.OPER_INIT))
				DiagDialog.writeln("Sent OI Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing NameAll msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close(); sock=null;  return;
		}

		// Get Reply Msg for doOperInit()
		if (DiagDialog.getOption(DiagDialog.OPER_INIT)) 
			DiagDialog.writeln("Oper Init getting reply msg");
		ReplyMsg          reply = new ReplyMsg(bigEndian);
		int                  rc = reply.getReply(input);
		if (rc < 0)
		{
			// Any negative rc closes the connection. The message names a byte-order mismatch as
			// one possible cause.
			errorTxt = new String("OperUtil.doOperInit() invalid Reply Msg: "
					+ rc + "\n    NOTE: Could be caused by "
					+ "endianess mismatch.");
			logPrint("*** ERROR *** " + errorTxt);
			close();  sock=null;  return;
		}
		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
			condReplyPrint(reply);

		offset=0;
		byte[] decbuf = reply.decbuf;
		// Strings in the reply carry a 4-byte length prefix, so each one advances offset by 4 plus
		// its length. The token is kept for getToken(), and the two numbers after it are only
		// logged.
		String       msg = ServUtil.unpackString(decbuf, offset);  offset += 4 + msg.length();
		token = ServUtil.unpackString(decbuf, offset);  offset += 4 + token.length();
		long            m = ServUtil.unpackLong(decbuf, offset, 4);  offset += 4;
		long      logport = ServUtil.unpackLong(decbuf, offset, 4);  offset += 4;

		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
		{
			DiagDialog.writeln("    Msg: \"" + msg + "\"");    
			DiagDialog.writeln("    Tok: \"" + token + "\"");  
			DiagDialog.writeln("    TokLen: " + token.length());
			DiagDialog.writeln("    m:   " + m);  
			DiagDialog.writeln("    logport:   " + logport);
		}
		return;
	}


	/*******************************************************************************
	*
	* @param:      user=    User ID
	* @param:      libpath= libpath
	*
	*/

	public void doAclSetUser(String user, String libPath)
	{
		// ALC_SetACLUSER  [struct] id=58
		//   <char[8]:userid><String:path>
		// Reply msg: [struct] id=66

		condLog(""); 
		condLog("---------------------------------- DOING ACL SET USER --------------------------");
		if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
		{                     
			DiagDialog.writeln("    User=   \"" + user     + "\"");
			DiagDialog.writeln("    LibPath=\"" + libPath     + "\"");
		}

		// check for valid user
		if (0==user.trim().length())
		{
			// A blank user aborts before anything is sent. errorTxt is set but the connection is
			// left open.
			errorTxt = new String("Must specify an acluser");
			condLog("Aborting op. " + errorTxt);
			return;
		}

		// Construct packet
		int    msgLen = 8 + libPath.length() + 4;
		// The body is the user name in a fixed 8-character field followed by the path with its
		// 4-byte length prefix. A 6-character path makes 8 + 4 + 6 = 18 bytes.
		byte[]msgPacket = new byte[msgLen];

		// Pack the user account into the message packet
		int   offset=0;
		// The user name is sent upper-cased in the fixed 8-byte field.
		offset=ServUtil.packChar(user.toUpperCase() , msgPacket, 0, 8);           
		offset=ServUtil.packString( libPath, msgPacket, offset);           


		if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))        
			DiagDialog.writeln("    User converted to \"" +  user.toUpperCase() + "\"");
		String    rcvuser = ServUtil.unpackChar(msgPacket,  0, 8);

		// Create the message with the common header indicating [method] id=58(ACL_SetACLUSER), sending the body, packed with "METH"
		byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SET_ACL_USER_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[] encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try             
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
			{                              
				DiagDialog.writeln("    wrote msg header " + msgHdr.length + " bytes");
				DiagDialog.writeln("Packet length to write " + encbuf.length);
			}
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
				DiagDialog.writeln("Sent ALCSETUSER Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing ACLList msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close(); sock=null;  return;
		}

		// Get Reply Msg for doAclSetUser()
		ReplyMsg reply = new ReplyMsg(bigEndian);
		// The reply body for this request arrives in clear, hence the false flag.
		int     rc = reply.getReply(input, ReplyMsg.SET_ACL_USER_REPL, false);   // the reply body is clear
		if (rc < 0)
		{  
			errorTxt = (null == reply.errMsg) ? "Invalid Reply Msg: " + rc : reply.errMsg;
			logPrint("*** ERROR *** " + errorTxt);
			// Only errors below ERR_FATALERR_DELIMITER close the connection. Milder ones set
			// errorTxt and leave the connection open for further requests.
			if (rc < ReplyMsg.ERR_FATALERR_DELIMITER) {
				close();   sock=null;  }
			return;
		}
		if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
			condReplyPrint(reply);
		return;
	}  // end method doAclSetUser()




	/*******************************************************************************
	*
	* @param:      resName=
	* @param:      resType=
	* @param:      colName=
	* @param:      acldef=       default permissions (user inherits)
	* @param:      grpdef=       default permissions (user overrides)
	*
	*/

	public void doAclModDef(String resName, String resType, String colName, int acldef, int grpdef)
	{
		// ALC_MODDEF  [struct] id=60
		//   <char[32]:resource name><char[8]:resource type>
		//   <u_long:accessdef><u_long:groupdef><char[32]:column name>
		// ALC_RESULT  [struct] id=68  - only for success, no more for errors
		//   <char[32]:resource name><char[8]:resource type><char[8]:owner>
		//   <u_long:accessdef><u_long:groupdef><char[32]:column name>
		//   <EOF>



		// fix to be upcase
		resName=resName.toUpperCase(); resType=resType.toUpperCase(); colName=colName.toUpperCase();



		// Items echoed back by the server
		Vector  aclItemV = new Vector(0,1);  // initialized empty

		condLog(""); 
		condLog("---------------------------------- DOING ACL MOD DEF ---------------------------");
		condLog("    Resource Name=   \"" + resName       + "\"");
		condLog("    Resource Type=   \"" + resType       + "\"");
		condLog("    Column   Name=   \"" + colName       + "\"");
		condLog("    Acldef   Perm=   \"" + acldef       + "\"");
		condLog("    Grpdef   Perm=   \"" + grpdef   + "\"");
		condLog("");

		// Construct packet
		int              msgLen = 32 + 8 + 4 + 4 + 32;  // Resource Name, type, acl def, grp def, column name
		// 80 bytes: two 32-character names, an 8-character type and two 4-byte permission words,
		// in the order packed below.
		byte[]        msgPacket = new byte[msgLen];

		// Pack the request fields into the message packet
		int   offset=0;
		offset=ServUtil.packChar(   resName, msgPacket, offset, 32);           
		offset=ServUtil.packChar(   resType, msgPacket, offset,  8);        
		offset=ServUtil.packLong(    acldef, msgPacket, offset,  4);                   
		offset=ServUtil.packLong(   grpdef, msgPacket, offset,  4);                   
		offset=ServUtil.packChar(   colName, msgPacket, offset, 32);           

		// Create the message with the common header indicating [method] id=60(ACL_MODDEF), sending the body, packed with "METH"
		byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.ACL_MOD_DEF_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[] encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			condLog("    wrote " + msgHdr.length + " bytes");
			condLog("Packet length to write " + encbuf.length);
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			condLog("Sent ACLMODDEF Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			logPrint("IO Exception writing ACLMODDEF msg: " + ioe);
			close();   sock=null;  return;
		}

		// Get Reply Msgs for doAclModDef()
		int                  rc;
		ReplyMsg reply = new ReplyMsg(bigEndian);
		// Result records keep arriving until getReply returns nonzero. A terminating reply of
		// class RCLASS_WARNING is the normal end of the list. Any other terminating reply sets
		// errorTxt, but the items already collected are kept and the connection stays open.
		for (rc = reply.getReply(input, false);  0 == rc;  rc = reply.getReply(input, false))
		{  
			// A record with an unexpected id is reported but still parsed and added.
			if (reply.id != ReplyMsg.ACL_MOD_DEF_REPL)
				System.err.println("*** ERROR *** unexpected msg id "
						+ reply.id + " expected "
						+ ReplyMsg.ACL_MOD_DEF_REPL);

			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
				condReplyPrint(reply);

			AclItem aclItem = new AclItem();
			aclItem.resName = reply.unpackNextChar( 32);
			aclItem.resType = reply.unpackNextChar( 8);
			aclItem.owner   = reply.unpackNextChar( 8);
			aclItem.acldef  = (int) reply.unpackNextLong( 4);
			aclItem.grpdef  = (int) reply.unpackNextLong( 4);
			aclItem.colName = reply.unpackNextChar( 32);
			aclItemV.add(aclItem);
			// Each message gets its own new ReplyMsg, so the unpackNext calls for the next record
			// work on a fresh object.
			reply = new ReplyMsg(bigEndian);
		}

		condLog(""); condLog("");
		if (reply.rclass == ReplyMsg.RCLASS_WARNING)
			condLog("Expected EOF Encountered");
		else
		{
			condLog("*** ERROR *** " + rc + " Invalid ReplyMsg");
			errorTxt = (null == reply.errMsg) ? "Invalid Reply Msg: " + rc : reply.errMsg;
		}
		condLog("");
		condLog("");

		// Show the acl we got back from the defaults update

		condLog(aclItemV.size() + " acl items received");

		for (int i=0; i < aclItemV.size(); i++)
		{
			AclItem     aclItem = (AclItem) aclItemV.get(i);
			condLog("    Resource \"" + aclItem.resName  + "\"");
			condLog("    ResType  \"" + aclItem.resType  + "\"");
			condLog("    Owner    \"" + aclItem.owner    + "\"");
			condLog("    ColName  \"" + aclItem.colName  + "\"");
			condLog("    AclDef   " + aclItem.acldef     + "  (R,W,A,C) = "
					+ AclItem.privToString(aclItem.acldef));
			condLog("    GrpDef   " + aclItem.grpdef     + "  (R,W,A,C) = "
					+ AclItem.privToString(aclItem.grpdef));
			condLog("");
		}


		return;
	}  // end method doAclModDef()


	/*******************************************************************************
	*
	* @param:      resName=
	* @param:      resType=
	* @param:      colName=
	* @param:      grpName=
	* @param:      perm=          perm
	*
	*/
	public void doAclModUser(String resName, String resType, String colName, String grpName, int perm)
	{
		// ALC_MODUSER  [struct] id=61
		//   <char[32]:resource name><char[8]:resource type><char[8]:group_name>
		//   <u_long:access><char[32]:columnName>  
		// ALC_RESULT  [struct] id=69
		//   <char[32]:resource name><char[8]:resource type><char[8]:group_name>
		//   <u_long:access><char[32]:columnName>
		//   <EOF>



		// fix to be upcase
		resName=resName.toUpperCase(); resType=resType.toUpperCase(); colName=colName.toUpperCase(); grpName=grpName.toUpperCase();



		// Items echoed back by the server
		Vector  aclItemV = new Vector(0,1);  // initialized empty

		condLog("");
		condLog("---------------------------------- DOING ACL MOD USER --------------------------");
		condLog("    Resource Name=   \"" + resName       + "\"");
		condLog("    Resource Type=   \"" + resType       + "\"");
		condLog("    Column   Name=   \"" + colName       + "\"");
		condLog("    Group    Name=   \"" + grpName   + "\"");
		condLog("             Perm=   \"" + perm   + "\"");
		condLog("");

		// Construct packet
		int              msgLen = 32 + 8 + 8 + 4 + 32;  // Resource Name, type, group name, perm, column name
		// 84 bytes: resource 32, type 8, group 8, permission 4, column 32.
		byte[]        msgPacket = new byte[msgLen];

		// Pack the request fields into the message packet
		int  offset=0;
		offset=ServUtil.packChar(   resName, msgPacket, offset, 32);           
		offset=ServUtil.packChar(   resType, msgPacket, offset,  8);        
		offset=ServUtil.packChar(   grpName, msgPacket, offset,  8);                   
		offset=ServUtil.packLong(      perm, msgPacket, offset,  4);                   
		offset=ServUtil.packChar(   colName, msgPacket, offset, 32);           

		// Create the message with the common header indicating [method] id=61(ACL_MODUSER), sending the body, packed with "METH"
		byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.ACL_MOD_USER_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[] encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			condLog("    wrote " + msgHdr.length + " bytes");
			condLog("Packet length to write " + encbuf.length);
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			condLog("Sent ACLMODUSER Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			logPrint("IO Exception writing ACLMODUSER msg: " + ioe);
			close();   sock=null;  return;
		}

		// Get Reply Msgs for doAclModUser()
		int                  rc;
		ReplyMsg reply = new ReplyMsg(bigEndian);
		for (rc = reply.getReply(input, false);   0 == rc;  rc = reply.getReply(input, false))
		{
			if (reply.id != ReplyMsg.ACL_MOD_USER_REPL)
				System.err.println("*** ERROR *** unexpected msg id "
						+ reply.id + " expected "
						+ ReplyMsg.ACL_MOD_USER_REPL);

			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
				condReplyPrint(reply);

			AclItem aclItem = new AclItem();
			aclItem.resName  = reply.unpackNextChar( 32);
			aclItem.resType  = reply.unpackNextChar( 8);
			aclItem.grpName  = reply.unpackNextChar( 8);
			aclItem.acldef   = (int) reply.unpackNextLong( 4);
			aclItem.colName  = reply.unpackNextChar( 32);
			aclItemV.add(aclItem);
			reply = new ReplyMsg(bigEndian);
		}

		condLog(); condLog();
		if (reply.rclass == ReplyMsg.RCLASS_WARNING)
			condLog("EOF Encountered");
		else
		{
			logPrint("*** ERROR *** " + rc + " Invalid ReplyMsg");    
			errorTxt = (null == reply.errMsg) ? "Invalid Reply Msg: " + rc : reply.errMsg;
		}
		condLog(); condLog();


		// Show the acl we got back from the user update

		condLog(aclItemV.size() + " acl items received");

		for (int i=0;i < aclItemV.size(); i++)
		{
			AclItem     aclItem = (AclItem) aclItemV.get(i);
			condLog("    Resource \"" + aclItem.resName  + "\"");
			condLog("    ResType  \"" + aclItem.resType  + "\"");
			condLog("    ColName  \"" + aclItem.colName  + "\"");
			condLog("    Grp Name " + aclItem.grpName    + "  (R,W,A,C) = "
					+ AclItem.privToString(aclItem.grpdef));
			condLog("");
		}
		return;
	}  // end method doAclModUser()






	/*******************************************************************************
	*
	* @param:      resName=
	* @param:      resType=
	* @param:      colName=
	* @param:      modName=
	* @param:      acldef=
	* @param:      grpdef=
	*
	*/


	public void doAclAdd(String resName, String resType, String colName, String modName, int acldef, int grpdef)
	{
		// ALC_ADD  [struct] id=59
		//   <char[32]:resource name><char[8]:resource type><char[8]:model name>
		//   <u_long:accessdef><u_long:groupdef><char[32]:column name>
		// ALC_ADD reply  [struct] id=67

		// fix to be upcase
		resName=resName.toUpperCase(); resType=resType.toUpperCase(); colName=colName.toUpperCase(); modName=modName.toUpperCase();



		condLog(""); 
		condLog("------------------------------------- DOING ACL ADD ----------------------------");
		condLog("    Resource Name=   \"" + resName       + "\"");
		condLog("    Resource Type=   \"" + resType       + "\"");
		condLog("    Column   Name=   \"" + colName       + "\"");
		condLog("    Model    Name=   \"" + modName       + "\"");
		condLog("    Acldef   Perm=   \"" + acldef       + "\"");
		condLog("    Grpdef   Perm=   \"" + grpdef   + "\"");
		condLog(""); 

		// Construct packet
		int  msgLen = 32 + 8 + 8 + 4 + 4 + 32;  // Resource Name, type, model, acl def, grp def, colName
		// 88 bytes: resource 32, type 8, model 8, two 4-byte permission words, column 32.
		byte[]      	msgPacket = new byte[msgLen];

		// Pack the request fields into the message packet
		int             offset=0;
		offset=ServUtil.packChar(   resName, msgPacket, offset, 32);           
		offset=ServUtil.packChar(   resType, msgPacket, offset,  8);        
		offset=ServUtil.packChar(   modName, msgPacket, offset,  8);           
		offset=ServUtil.packLong(    acldef, msgPacket, offset,  4);                   
		offset=ServUtil.packLong(   grpdef, msgPacket, offset,  4);                   
		offset=ServUtil.packChar(   colName, msgPacket, offset, 32);           

		// Create the message with the common header indicating [method] id=59(ACL_ADD), sending the body, packed with "METH"
		byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.ACL_ADD_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);   

		// encrypt the data packet
		byte[] encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try             
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			condLog("    wrote " + msgHdr.length + " bytes");
			condLog("Packet length to write " + encbuf.length);
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			condLog("Sent ACLADD Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing ACLADD msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close();   sock=null;  return;
		}

		// Get Reply Msg for doAclAdd()
		ReplyMsg reply = new ReplyMsg(bigEndian);
		int     rc = reply.getReply(input, ReplyMsg.ACL_ADD_REPL, false);
		if (rc < 0)
		{  
			if (null != reply.errMsg) {
				logPrint("++++++ non-null reply.errMsg on ACL_ADD_REPL ++++++");
				errorTxt = new String(reply.errMsg);
				logPrint("*** ERROR *** " + reply.errMsg);
				logPrint(errorTxt);
				logPrint(reply.toString());
				}
			else {
				logPrint("++++++ null reply.errMsg on ACL_ADD_REPL ++++++");
				errorTxt = new String("Invalid Reply Msg: " + rc);
				logPrint("*** ERROR *** " + errorTxt);
				logPrint(reply.toString());
				}

			// A duplicate user error leaves the connection usable
			if (null == reply.errMsg || 0 > reply.errMsg.toLowerCase().indexOf("duplicate user"))
			{
				close();   sock=null; }
			return;
		}
		if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
			condReplyPrint(reply);
		return;
	}  // end method doAclAdd()





	/*******************************************************************************
	*
	* @param:      resName=
	* @param:      resType=
	* @param:      colName=
	*
	*/


	public void doAclDel(String resName, String resType, String colName)
	{
		// ALC_DEL  [struct] id=63
		//   <char[32]:resource name><char[8]:resource type><char[32]:column name>
		// ALC_RESULT  [struct] id=72
		//   <char[32]:resource name><char[8]:resource type><char[8]:owner>
		//   <char[32]:column name>
		//   <EOF>


		// fix to be upcase
		resName=resName.toUpperCase(); resType=resType.toUpperCase(); colName=colName.toUpperCase();


		condLog(""); 
		condLog("----------------------------------- DOING ACL DELETE ---------------------------");
		condLog("    Resource Name=   \"" + resName       + "\"");
		condLog("    Resource Type=   \"" + resType       + "\"");
		condLog("    Column   Name=   \"" + colName       + "\"");
		condLog(""); 

		// Items echoed back by the server
		Vector  aclItemV = new Vector(0,1);  // initialized empty

		// Construct packet
		int          msgLen = 32 + 8 + 32;  // Resource Name, type, column name
		// 72 bytes: resource 32, type 8, column 32.
		byte[]    msgPacket = new byte[msgLen];

		// Pack the request fields into the message packet
		int   offset=0;
		offset=ServUtil.packChar(   resName, msgPacket, offset, 32);           
		offset=ServUtil.packChar(   resType, msgPacket, offset,  8);        
		offset=ServUtil.packChar(   colName, msgPacket, offset, 32);           

		// Create the message with the common header indicating [method] id=63(ACL_DEL), sending the body, packed with "METH"
		byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.ACL_DEL_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);


		// encrypt the data packet
		byte[] encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			condLog("    wrote " + msgHdr.length + " bytes");
			condLog("Packet length to write " + encbuf.length);
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			condLog("Sent ACLDEL Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing ACLDEL msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close();   sock=null;  return;
		}

		// Get Reply Msgs for doAclDel()
		int                  rc;
		ReplyMsg reply = new ReplyMsg(bigEndian);
		for (rc = reply.getReply(input, false);  0 == rc;  rc = reply.getReply(input, false)) {
			if (reply.id != ReplyMsg.ACL_DEL_REPL) {
				logPrint("*** ERROR *** unexpected msg id "+reply.id+" expected "+ReplyMsg.ACL_DEL_REPL);
			}
			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS)) condReplyPrint(reply);
			AclItem aclItem = new AclItem();
			aclItem.resName = reply.unpackNextChar( 32);
			aclItem.resType = reply.unpackNextChar( 8);
			aclItem.owner   = reply.unpackNextChar( 8);
			aclItem.colName = reply.unpackNextChar( 32);
			aclItemV.add(aclItem);
			reply = new ReplyMsg(bigEndian);
		}

		condLog();
		condLog();
		// Unlike the list and modify operations, a delete whose terminating reply is not the
		// end-of-list warning closes the connection.
		if (reply.rclass == ReplyMsg.RCLASS_WARNING) {
			condLog("EOF Encountered");
			condLog();
			condLog();

			// Show the acl we get back from a delete

			condLog(aclItemV.size() + " acl items received");                
			for (int i=0;  i < aclItemV.size(); i++) {
			AclItem     aclItem = (AclItem) aclItemV.get(i);
			condLog("    Resource \"" + aclItem.resName  + "\"");
			condLog("    ResType  \"" + aclItem.resType  + "\"");
			condLog("    ColName  \"" + aclItem.colName  + "\"");
			condLog("    Owner    \"" + aclItem.owner    + "\""); }
		} else {
			errorTxt = new String("Invalid Reply Msg Deleting ACL: " + rc);
			logPrint("*** ERROR *** " + errorTxt);
			close();   sock=null;  return; }
		return;
	}  // end method doAclDel()






	/*******************************************************************************
	*
	* @param:      resource=
	* @param:      type=
	* @param:      colName=
	* @return: vector of user access details (struct AclItem).
	*
	*/

	public Vector doAclList(String resource, String type, String colName)
	{
		// ALC_LIST  [struct] id=62
		//   <char[32]:resource name><char[8]:resource type><char[32]:column name>
		// ALC_RESULT  [struct]
		//   <char[32]:resource name><char[8]:resource type><char[8]:owner>
		//   <u_long:accessdef><String:users><u_long:groupdef><char[8]:group name>
		//   <char[32]:column name> [<EOF>]+

		// fix to be upcase
		resource=resource.toUpperCase(); type=type.toUpperCase(); colName=colName.toUpperCase();


		condLog(""); 
		condLog("------------------------------------- DOING ACL LIST ---------------------------");

		if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
		{                     
			DiagDialog.writeln("    Resource=\"" + resource       + "\"");
			DiagDialog.writeln("    Type=    \"" + type           + "\"");
			DiagDialog.writeln("    ColName= \"" + colName       + "\"");
		}

		// Items returned by the server
		Vector  aclItemV = new Vector(0,1);  // initialized empty

		// Construct packet
		int    msgLen = 32 + 8 + 32;  // Resource Name, type, column name
		// This uses the same 72-byte layout as a delete. The fixed offsets 0, 32 and 40 follow the
		// field widths.
		byte[]msgPacket = new byte[msgLen];

		// Pack the request fields into the message packet
		ServUtil.packChar(     resource, msgPacket,  0, 32);           
		ServUtil.packChar(         type, msgPacket, 32,  8);        
		ServUtil.packChar(      colName, msgPacket, 40, 32);           

		// Create the message with the common header indicating [method] id=62(ACL_LIST), sending the body, packed with "METH"
		byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.ACL_LIST_METH, msgLen, "METH", bigEndian); 
		condBufPrint("ACL List Pre-Header", msgHdr);
		condBufPrint("         Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[]encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("         Pos-Header", msgHdr);
		condBufPrint("         Enc-Buffer", encbuf);
		try
		{
			// Write the header and packet to our output stream
			output.write(msgHdr, 0,  msgHdr.length); // head
			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
			{                              
				DiagDialog.writeln("    wrote " + msgHdr.length + " bytes");
				DiagDialog.writeln("Packet length to write " + encbuf.length);
			}
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
				DiagDialog.writeln("Sent ALCLIST Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing ACLList msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close(); sock=null;  return null;
		}

		// Get Reply Msg for doAclList()
		ReplyMsg reply = new ReplyMsg(bigEndian);
		int     rc = reply.getReply(input, false);
		// m_rclass and m_rcode are refreshed after every reply, so when the loop ends they
		// describe the terminating reply. noUserAcls reads them to tell a denied ACL listing apart
		// from other failures.
		m_rclass = reply.rclass;
		m_rcode  = reply.rcode;

		while (0==rc)
		{
			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
				condReplyPrint(reply);

			// Have unpack the entire message - including embedded vectors of shorts
			AclItem aclItem = new AclItem();
			aclItem.resName = reply.unpackNextChar( 32);
			aclItem.resType = reply.unpackNextChar( 8);
			aclItem.owner   = reply.unpackNextChar( 8);
			aclItem.acldef  = (int) reply.unpackNextLong( 4);
			// The user list is preceded by its length in bytes, 12 per user: an 8-character name
			// and a 4-byte permission. A length of 36 gives three users, a 12-byte userperm array
			// and a 24-character user string. Integer division drops any partial entry.
			int     len     = (int) reply.unpackNextLong( 4);   // 12 bytes per user: 8 char name, 4 byte permission
			StringBuilder sb = new StringBuilder();
			// Names are concatenated in 8-character slots. User N starts at character N*8 of
			// aclItem.user, and its permission at byte N*4 of userperm.
			aclItem.userperm = new byte[len / 12 * 4];
			for (int i = 0; i < len / 12; i++)
			{
				sb.append(reply.unpackNextChar( 8));
				ServUtil.packLong(reply.unpackNextLong( 4), aclItem.userperm, i*4, 4);
			}
			aclItem.user    = sb.toString();
			aclItem.grpdef  = (int) reply.unpackNextLong( 4);
			aclItem.grpName = reply.unpackNextChar( 8);
			aclItem.colName = reply.unpackNextChar( 32);

			// Each permission was repacked with packLong above. When the server was reported
			// little-endian, the byte order of every packed permission is reversed here.
			if ( ! bigEndian)
			{
				if (DiagDialog.getOption(DiagDialog.ACL_DETAILS)) 
					DiagDialog.writeln("Reversing User Perm Byte Order");
				aclItem.reverseUserPermByteOrder();
			}

			aclItemV.add(aclItem);

			if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
			{
				DiagDialog.writeln("Adding Acl to Vector");
				DiagDialog.writeln(aclItem.toString());                                        
				DiagDialog.writeln("    acl def:" + AclItem.privToString(aclItem.acldef));
				DiagDialog.writeln("    acl grp:" + AclItem.privToString(aclItem.grpdef));
				SpdsCrypt.condPrintBuf("acl users: ", aclItem.user.getBytes());
				DiagDialog.writeln("");
			}

			// Get next reply buffer. Should be a subsequent AclItem, or EOF
			reply = new ReplyMsg(bigEndian);
			rc = reply.getReply(input, false);
			m_rclass = reply.rclass;
			m_rcode  = reply.rcode;
		}

		condLog();
		condLog();
		if (reply.rclass == ReplyMsg.RCLASS_WARNING)
			condLog("EOF Encountered");
		else
		{
			condLog("*** ERROR *** " + rc + " Invalid ReplyMsg");
			errorTxt = (null == reply.errMsg) ? "Invalid Reply Msg: " + rc : reply.errMsg;
			condLog("    Server Msg: \"" + errorTxt + "\"");
			condLog("    Reply Msg contents:");                
			condReplyPrint(reply);                
		}
		condLog("");

		// Show the acl we got back from a list
		if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
			printAclItemVector(aclItemV);
		// The vector is returned even when the list ended in an error, and then holds the items
		// read so far. Null is returned only after a write failure.
		return aclItemV;
	}  // end method doAclList()

	//----------------------------------------------------------------------------
	// Query for the existing Spds User IDs
	/*******************************************************************************
	*
	* doGetSpdUsers
	* Get a list of the SPDS Users
	*
	* @return:     vector of users, or null on failure
	*
	*/

	public Vector doGetSpdUsers()
	{
		// SERVER_O_U_METH [struct] id=38
		//   <long:magic>
		// SERVER_O_U_RESULT  [struct] id=47
		//   <int: # of bytes of data> [<PASSWORD:info>]+
		Vector userItemV = null;

		condLogUsr(""); 
		condLogUsr("--------------------------------- DOING GET USER LIST --------------------------");

		// Construct packet carrying the magic number
		int          msgLen = 4;
		byte[]    msgPacket = new byte[msgLen];        
		// The body is only the magic number, in 4 bytes.
		ServUtil.packLong(magic, msgPacket, 0, 4);        
		if (DiagDialog.getOption(DiagDialog.PROXY_OPER) || DiagDialog.getOption(DiagDialog.PROFILER))
			DiagDialog.writeln("Sending Magic Number: " + magic + "  0x"
					+ Long.toHexString(magic));

		if (DiagDialog.getOption(DiagDialog.PROFILER) || DiagDialog.getOption(DiagDialog.PROXY))
			DiagDialog.writeln("Sending SERVER_O_U_METH Message....");

		// Create the message with the common header indicating [method] id=38(SERVER_O_U_METH), sending the body, packed with "METH"
		byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SERVER_O_U_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Oper User Pre-Header", msgHdr);
		condBufPrint("          Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[]encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("         Pos-Header", msgHdr);
		condBufPrint("         Enc-Buffer", encbuf);
		try             
		{
			// output is null when no connection was made. That case is reported as an internal
			// error before the write.
			if (null == output)
			{
				java.lang.Error err = new java.lang.Error("No operator socket for doGetSpdUsers");
				SpdError.internalError(err, 1501, true);
			}
			// Write the header and packet to our output stream
			output.write(msgHdr, 0,  msgHdr.length); // head
			if (DiagDialog.getOption(DiagDialog.PROFILER))
				DiagDialog.writeln("....msg header sent with length of "
						+ msgHdr.length + " bytes");        
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.PROFILER))
			{
				DiagDialog.writeln("....msg body sent with length of "
						+ msgPacket.length + " bytes");                                                
				DiagDialog.writeln("....msg encoded body sent with length of "
						+ encbuf.length    + " bytes");                                                


				// Decrypting the buffer that was just encrypted shows in the log whether the magic
				// number survives the round trip.
				byte[]    decbuf = crypt.decrypt(encbuf);
				long                  ll = ServUtil.unpackLong(decbuf, 0, 4);
				DiagDialog.writeln("Decrypted Encryption: " + ll + "  0x" + Long.toHexString(ll));                        
			}
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing GetUser msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close(); sock=null;  return null;
		}

		// Get Reply Msg for Get User Info
		ReplyMsg reply = new ReplyMsg(bigEndian);
		// This reply body is encrypted, so the last argument asks for decryption. A failed reply
		// returns null without closing the connection.
		int               rc = reply.getReply(input, ReplyMsg.SERVER_O_U_REPL, true);
		if (0 != rc)
		{  
			logPrint("*** ERROR *** reply msg failure listing users: " + rc);
			if (DiagDialog.getOption(DiagDialog.PROFILER))
				DiagDialog.writeln("*** ERROR *** reply msg failure listing users: " + rc);
			return null;
		}

		byte[] replyBuf = reply.decbuf;
		SpdsCrypt.condPrintBuf("SPD Users Buffer: ", replyBuf);
		// The first 4 bytes of the decrypted reply give the size of the user data in bytes. rc is
		// reused to hold that size, which is only logged. User records start at offset 4.
		rc = (int) ServUtil.unpackLong(replyBuf, 0, 4);
		if (DiagDialog.getOption(DiagDialog.PROXY_OPER) || DiagDialog.getOption(DiagDialog.PROFILER))
			DiagDialog.writeln("....Buffer indicates " + rc + " users info bytes.");
		userItemV = UserItem.getAllUsersFromBuf(replyBuf, 4);
		if (DiagDialog.getOption(DiagDialog.PROXY_OPER) || DiagDialog.getOption(DiagDialog.PROFILER))
			DiagDialog.writeln("Returned User Count: " + userItemV.size());
		return userItemV;
	}



	//----------------------------------------------------------------------------
	// Query for the existing Rll Information (Pid and Oper Port)
	/*******************************************************************************
	*
	* doGetRllInfo
	* Get the Rll Pid and Oper Port numbers
	*
	* @return:     int[] = {Pid #, Oper Port #}, or null on failure
	*
	*/

	public int[] doGetRllInfo()
	{
		condLogUsr(""); 
		condLogUsr("--------------------------------- DOING GET RLL INFO  --------------------------");

		// Construct packet carrying the magic number
		int          msgLen = 4;
		byte[]    msgPacket = new byte[msgLen];        
		ServUtil.packLong(magic, msgPacket, 0, 4);        
		if (DiagDialog.getOption(DiagDialog.PROXY_OPER) || DiagDialog.getOption(DiagDialog.PROFILER))
			DiagDialog.writeln("Sending Magic Number: " + magic + "  0x"
					+ Long.toHexString(magic));

		if (DiagDialog.getOption(DiagDialog.PROFILER) || DiagDialog.getOption(DiagDialog.PROXY))
			DiagDialog.writeln("Sending SERV_OPER_RLL_INFO_METH Message....");

		// Create the message with the common header indicating [method] id=99(SERV_OPER_RLL_INFO_METH), sending the body, packed with "METH"
		byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SERV_OPER_RLL_INFO_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Oper User Pre-Header", msgHdr);
		condBufPrint("          Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[]encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("         Pos-Header", msgHdr);
		condBufPrint("         Enc-Buffer", encbuf);
		try             
		{
			if (null == output)
			{
				java.lang.Error err = new java.lang.Error("No operator socket for doGetRllInfo()");
				SpdError.internalError(err, 1502, true);
			}
			// Write the header and packet to our output stream
			output.write(msgHdr, 0,  msgHdr.length); // head
			if (DiagDialog.getOption(DiagDialog.PROFILER))
				DiagDialog.writeln("....msg header sent with length of "
						+ msgHdr.length + " bytes");        
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.PROFILER))
			{
				DiagDialog.writeln("....msg body sent with length of "
						+ msgPacket.length + " bytes");                                                
				DiagDialog.writeln("....msg encoded body sent with length of "
						+ encbuf.length    + " bytes");                                                


				byte[]    decbuf = crypt.decrypt(encbuf);
				long                  ll = ServUtil.unpackLong(decbuf, 0, 4);
				DiagDialog.writeln("Decrypted Encryption: " + ll + "  0x" + Long.toHexString(ll));                        
			}
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing GetRLL msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close(); sock=null;  return null;
		}

		// Get Reply Msg for Get RLL Info
		ReplyMsg reply = new ReplyMsg(bigEndian);
		int               rc = reply.getReply(input, ReplyMsg.SERV_OPER_RLL_INFO_REPL, true);
		// An unexpected message id is accepted as well as success. In both cases the body is read
		// as a PID at offset 0 followed by a port number at offset 4.
		if (ReplyMsg.ERR_UNEXPECTED_MSG_ID == rc || 0 == rc)
		{  
			byte[] replyBuf = reply.decbuf;
			SpdsCrypt.condPrintBuf("SPD RLL Info Buffer: ", replyBuf);
			int pid;
			if (DiagDialog.getOption(DiagDialog.PROXY_OPER) || DiagDialog.getOption(DiagDialog.PROFILER))
				DiagDialog.writeln("BigEndian: " + bigEndian);
			// These two numbers are read in the server's byte order, using unpackLongRev when the
			// server is little-endian.
			if (bigEndian) 
				pid = (int) ServUtil.unpackLong(replyBuf, 0, 4);
			else
				pid = (int) ServUtil.unpackLongRev(replyBuf, 0, 4);
			if (DiagDialog.getOption(DiagDialog.PROXY_OPER) || DiagDialog.getOption(DiagDialog.PROFILER))
				DiagDialog.writeln("....Buffer indicates PID=" + pid);        

			int pn;
			if (bigEndian)
				pn = (int) ServUtil.unpackLong(replyBuf, 4, 4);
			else
				pn = (int) ServUtil.unpackLongRev(replyBuf, 4, 4);
			if (DiagDialog.getOption(DiagDialog.PROXY_OPER) || DiagDialog.getOption(DiagDialog.PROFILER))
				DiagDialog.writeln("....Buffer indicates Oper-Port-Num=" + pn);        

			// The result always has two entries: index 0 is the PID and index 1 the operator port.
			int[]rv = new int[2];
			rv[0] = pid;
			rv[1] = pn;
			return rv;
		}
		logPrint("*** ERROR *** reply msg failure doGetRllInfo(): " + rc);
		if (DiagDialog.getOption(DiagDialog.PROFILER))
			DiagDialog.writeln("*** ERROR *** reply msg failure getting RLL Info: " + rc);
		return null;
	}



	//----------------------------------------------------------------------------
	// Query for the existing SPDS libnames and their assignments
	/*******************************************************************************
	*
	* show the of SPDS libnames
	*
	* @param:      usr=      unused
	*
	* @return: null
	*
	*/

	public Vector doShowLibnameAll(String usr)
	{
		// SHOW_LIB_ALL_METH [struct] id=40
		//   <long:magic>
		// SHOW_LIB_ALL_RESULT  [struct] id=39
		//   <int: #libs>
		//	 For each:
		//   <int:     libnum>
		//   <String:libpath>
		//   <char(8):	Owner, or "none">
		//   <int:     ACL flag (0/1)>
		//   <char(8):	libref, or "none">

		Vector userItemV = null;

		condLog(""); 
		condLog("--------------------------------- DOING SHOW LIB ALL --------------------------");

		// Construct packet carrying the magic number
		int          msgLen = 4;
		byte[]    msgPacket = new byte[msgLen];        
		ServUtil.packLong(magic, msgPacket, 0, 4);        
		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
			DiagDialog.writeln("Sending Magic Number: " + magic + "  0x"
					+ Long.toHexString(magic));

		if (DiagDialog.getOption(DiagDialog.PROXY))
			DiagDialog.writeln("Sending SHOW_LIB_ALL_METH Message....");

		// Create the message with the common header indicating [method] id=40(SHOW_LIB_ALL_METH), sending the body, packed with "METH"
		byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SHOW_LIB_ALL_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Oper User Pre-Header", msgHdr);
		condBufPrint("          Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[]encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("         Pos-Header", msgHdr);
		condBufPrint("         Enc-Buffer", encbuf);
		try             
		{
			if (null == output)
			{
				java.lang.Error err = new java.lang.Error("No operator socket for doGetSpdUsers");
				SpdError.internalError(err, 1503, true);
			}
			// Write the header and packet to our output stream
			output.write(msgHdr, 0,  msgHdr.length); // head
			if (DiagDialog.getOption(DiagDialog.PROXY))
				DiagDialog.writeln("....msg header sent with length of "
						+ msgHdr.length + " bytes");        
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.PROXY))
			{
				DiagDialog.writeln("....msg body sent with length of "
						+ msgPacket.length + " bytes");                                                
				DiagDialog.writeln("....msg encoded body sent with length of "
						+ encbuf.length    + " bytes");                                                
			}
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing SHLIBALL msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close(); sock=null;  return null;
		}

		// Get Reply Msg for Show Lib All
		ReplyMsg reply = new ReplyMsg(bigEndian);
		int               rc = reply.getReply(input, ReplyMsg.SHOW_LIB_ALL_REPL, true);
		if (0 != rc)
		{  
			logPrint("*** ERROR *** reply msg failure showing all libs: " + rc);
			if (DiagDialog.getOption(DiagDialog.PROXY))
				DiagDialog.writeln("*** ERROR *** reply msg failure listing all libnames: " + rc);
			return null;
		}

		byte[] replyBuf = reply.decbuf;
		SpdsCrypt.condPrintBuf("SPD ShowLibAll Buffer: ", replyBuf);
		int numLibsAssigned;
		numLibsAssigned = (int) ServUtil.unpackLong(replyBuf, 0, 4);
		if (DiagDialog.getOption(DiagDialog.PROXY))
			DiagDialog.writeln("....Buffer indicates " + numLibsAssigned + " number of libs assigned.");        

		// Show the data from the msg
		if (DiagDialog.getOption(DiagDialog.PROXY))
		{					
			// Only the first library is decoded, and only for diagnostics. The method returns null
			// whatever the reply holds.
			int off = 4;
			int            libNum = (int) ServUtil.unpackLong(replyBuf, 4, 4);           DiagDialog.writeln("    LibNum: " + libNum);                    
			String         libPath = ServUtil.unpackString(replyBuf, 8);
			int            libPathLen = libPath.length();                                         
			DiagDialog.writeln("    LibPath: " + libPathLen + " : " + libPath);                    
			// Offset 12 plus the path length skips the library count, the library number and the
			// path's own 4-byte length prefix. With a 7-character path, the owner starts at byte
			// 19.
			off = 12+libPathLen;
			String         owner = ServUtil.unpackChar(replyBuf, off, 8);            off += 8;  
			DiagDialog.writeln("    Owner:   \"" + owner + "\"" );                   
			long            acls = ServUtil.unpackLong(replyBuf, off, 4);             off += 4;  
			DiagDialog.writeln("    ACLs:   "  + acls  );                    
			String        libref = ServUtil.unpackChar(replyBuf, off, 8);             off += 8;  
			DiagDialog.writeln("    LibRef:   \"" + libref + "\"" );                   
		}
		return null;
	}


	/*******************************************************************************
	*
	* printAclItemVector - Helper function to view the acllist so we can manually
	*                      verify its content solely by the Server's ReplyMsg
	*                      perspective.
	*
	* @param aclItemV      Vector of AclItem objects constructed from reply msg
	*
	*/                    

	private void printAclItemVector(Vector aclItemV)
	{
		logPrint("");
		logPrint(aclItemV.size() + " acl items received");

		for (int i=0; i < aclItemV.size(); i++)
		{
			AclItem     aclItem = (AclItem) aclItemV.get(i);
			logPrint("    Resource \"" + aclItem.resName     + "\"");
			logPrint("    ResType  \"" + aclItem.resType    + "\"");
			logPrint("    ColName  \"" + aclItem.colName + "\"");
			logPrint("    Owner    \"" + aclItem.owner     + "\"");
			logPrint("    GrpName  \"" + aclItem.grpName  + "\"");
			logPrint("    AclDef   " + aclItem.acldef   + "  (R,W,A,C) = "
					+ AclItem.privToString(aclItem.acldef));
			logPrint("    GrpDef   " + aclItem.grpdef     + "  (R,W,A,C) = "
					+ AclItem.privToString(aclItem.grpdef));
			logPrint("    User     \"" + aclItem.user      + "\"");

			int  numUsers = aclItem.getNumUsers();
			logPrint("        Items=" + numUsers + " Len=" + aclItem.user.length());
			for (int j=0; j < numUsers; j++)
			{
				int def = aclItem.getUserPerm(j);
				logPrint("        User=" + aclItem.getUserName(j) + " = (R,W,A,C) = "
						+ AclItem.privToString(def));
			}
			logPrint("");
		}
		return;
	}



	//----------------------------------------------------------------------------
	/**
	* doPsmgrCmd() -  Issue a PSMGR related command to the server
	*
	* @param:      cmd    PSMGR command string
	*
	*/

	public void doPsmgrCmd(String cmd)
	{

		condLog(); 
		condLog("------------------------------------ DOING PSMGR CMD ---------------------------");
		condLog("    Command = \"" + cmd   + "\"");
		condLog("");

		clearErrorTxt();

		// Construct packet
		int          msgLen = 4 + cmd.length();
		// The body is the command string behind its 4-byte length prefix, so "list" gives 8 bytes.
		byte[]    msgPacket = new byte[msgLen];

		ServUtil.packString(cmd, msgPacket, 0);

		// Create the message with the common header indicating [method] id=89(PSMGR command), sending the body, packed with "METH"
		byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.PSMGR_CMD_METH, msgLen, "METH", bigEndian);
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[]encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try             
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			condLog("    wrote " + msgHdr.length + " bytes");
			condLog("Packet length to write " + encbuf.length);
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			condLog("Sent PSMGR Cmd Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			logPrint("IO Exception writing PSMGR Cmd msg: " + ioe);
			close();   sock=null;  return;
		}

		// Get Reply Msg for the PSMGR Cmd
		ReplyMsg reply = new ReplyMsg(bigEndian);
		int               rc = reply.getReply(input, ReplyMsg.PSMGR_CMD_REPL, false);
		// Failures here are only logged, and parsing continues on whatever the reply holds.
		if (rc != 0) logPrint("*** ERROR *** reply message failure: " + rc);
		if (reply.id != ReplyMsg.PSMGR_CMD_REPL)
			logPrint("*** ERROR *** unexpected msg id " + reply.id + " expected " + ReplyMsg.PSMGR_CMD_REPL);
		if (DiagDialog.getOption(DiagDialog.PSMGR_CMDS))
			condReplyPrint(reply);

		// The first reply to a PSMGR command carries a message string and two counts, one for the
		// list and one for the groups. Here they are only logged.
		String      serverMsg = reply.unpackNextString();    condLog("    MSG      =" +       serverMsg);
		int       listNum = (int) reply.unpackNextLong(4);   condLog("    List Num =" +         listNum);
		int         grpNum = (int) reply.unpackNextLong(4);   condLog("    Grp  Num =" +           grpNum);

		// Get Next Message
		reply = new ReplyMsg(bigEndian);
		rc = reply.getReply(input, false);
		if (rc != 0) logPrint("*** ERROR *** reply message failure: " + rc);
		if (reply.id != ReplyMsg.PSMGR_CMD_LIST_REPL && reply.id != ReplyMsg.PSMGR_CMD_GRP_REPL)
			logPrint("*** ERROR *** unexpected msg id " + reply.id + " expected "
					+ ReplyMsg.PSMGR_CMD_LIST_REPL + " or " + ReplyMsg.PSMGR_CMD_GRP_REPL);
		for (int eof=0;  0==eof; )
		{
			if (DiagDialog.getOption(DiagDialog.PSMGR_CMDS))
				condReplyPrint(reply);
			// Unlike doPsmgrList, this loop still parses and logs the record that carries a
			// nonzero end flag before it stops.
			eof = (int) reply.unpackNextLong(4);        condLog("    EOF      =" +         eof);

			String           msg = reply.unpackNextString(); 
			if (reply.id == ReplyMsg.PSMGR_CMD_LIST_REPL)
			{
				condLog("    User     \"" +         msg        + "\"");
				int         priv = (int) reply.unpackNextLong(4); condLog("    Priv     =" +      priv);
				String    ipaddr = reply.unpackNextString();      condLog("    IpAddr   \"" +    ipaddr       + "\"");
				String    defgrp = reply.unpackNextString();      condLog("    GroupA   \"" + defgrp   + "\"");
				String      grpb = reply.unpackNextString();      condLog("    GroupB   \"" +    grpb             + "\"");
				String      grpc = reply.unpackNextString();      condLog("    GroupC   \"" +    grpc             + "\"");
				String      grpd = reply.unpackNextString();      condLog("    GroupD   \"" +    grpd              + "\"");
				String      grpe = reply.unpackNextString();      condLog("    GroupE   \"" +    grpe              + "\"");
				int         expire = (int) reply.unpackNextLong(4); condLog("    Expire   =" +    expire);
				String    lstlog = reply.unpackNextString();      condLog("    Last Log \"" +  lstlog         + "\"");
				String    pwdmod = reply.unpackNextString();      condLog("    Pass Mod \"" +  pwdmod        + "\"");
				int         timeout = (int) reply.unpackNextLong(4);  condLog("    Timeout  =" +    timeout);
			}
			else condLog("    Grp Msg  \"" +        msg        + "\"");                

			// Get next listing
			if (0 == eof)
			{
				reply = new ReplyMsg(bigEndian);
				rc = reply.getReply(input, ReplyMsg.PSMGR_CMD_LIST_REPL, false);
				if (rc != 0) logPrint("*** ERROR *** reply msg failure: " + rc);
				if (reply.id != ReplyMsg.PSMGR_CMD_LIST_REPL && reply.id != ReplyMsg.PSMGR_CMD_GRP_REPL)
					logPrint("*** ERROR *** unexpected msg id " + reply.id
							+ " expected " + ReplyMsg.PSMGR_CMD_LIST_REPL + " or "
							+ ReplyMsg.PSMGR_CMD_GRP_REPL);
			}
		}           

		condLog(" ");
		condLog("End of PSMGR Cmd");
		condLog(" ");
	}

	/**
	* doPsmgrList()
	*
	* @return:          vector of PassItem objects
	* 
	*/
	public Vector doPsmgrList()
	{
		String groupStrV50=null; boolean largeGroupsFound=false;
		int         eof=0;
		int      listCnt;
		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST)) DiagDialog.writeln("PsMgr.doPsmgrList()");
		listCnt = sendListGroup(CMD_LIST_ID);  
		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST)) DiagDialog.writeln("    listCnt=" + listCnt);
		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST)) DiagDialog.writeln("    Creating Reply with BigEndian=" + bigEndian);
		ReplyMsg            reply = new ReplyMsg(bigEndian);
		Vector             usrItemV = new Vector(0,1);  // initialized empty
		int                     rc;


		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST)) DiagDialog.writeln("    reply.getReply()");
		rc=reply.getReply(input, false);
		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
		{
			DiagDialog.writeln("        rc=" + rc);
			DiagDialog.writeln("        replyId=" + reply.id);
		}
		if (rc != 0) logPrint("*** ERROR *** reply message failure: " + rc);


		// The id of the first reply decides the record layout for the whole list. The 5.0 id sends
		// the groups as one string, the older id as five separate strings. An unknown id is
		// reported, but parsing continues with the older layout.
		boolean groupsV50 = false;
		if (reply.id == ReplyMsg.PSMGR_CMD_LIST_REPL_V50)
			groupsV50 = true;
		else if (reply.id != ReplyMsg.PSMGR_CMD_LIST_REPL)
		{ // unexpected msg id
			SpdError.showInfo("Receiving UNKNOWN Psmgr List Reply ID=" + reply.id);
			logPrint("*** ERROR *** unexpected msg id " + reply.id
					+ " expected " + ReplyMsg.PSMGR_CMD_LIST_REPL);		
		}

		// Each record starts with a 4-byte end flag. A nonzero flag ends the list, and the rest of
		// that message is not read.
		eof = (int) reply.unpackNextLong(4);
		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
		{
			DiagDialog.writeln("        EOF=" + eof);
			DiagDialog.writeln("    While-Loop");
		}
		largeGroupsFound=false;
		while (0 == eof)
		{
			if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
			{
				DiagDialog.writeln("        While-Loop Iteration");        
				condReplyPrint(reply);
			}

			PassItem usrItem = new PassItem();
			usrItem.usrName  = reply.unpackNextString();        
			// The 4-byte level carries two fields. The low three bits are the privilege level and
			// bits 5 to 7 are the perf value. A raw 0xA3 gives level 3 and perf 0xA0, because perf
			// is kept unshifted.
			usrItem.level    = (int) reply.unpackNextLong(4); usrItem.perf = (0xE0 & usrItem.level); usrItem.level = (0x07 & usrItem.level);
			usrItem.ipAddr   = reply.unpackNextString();

			if (false == groupsV50)
			{
				usrItem.groups[0] = reply.unpackNextString(); 
				usrItem.groups[1] = reply.unpackNextString(); 
				usrItem.groups[2] = reply.unpackNextString(); 
				usrItem.groups[3] = reply.unpackNextString(); 
				usrItem.groups[4] = reply.unpackNextString(); 
			}
			else // 5.0 record
			{ 
				// A 5.0 record packs all groups into one string of 8-character slots, and the
				// first five slots fill groups[0..4]. The string must be at least 40 characters
				// long, or substring throws StringIndexOutOfBoundsException. Any non-blank text
				// past character 40 means the user has more groups than can be shown.
				groupStrV50 = reply.unpackNextString();
				usrItem.groups[0] = groupStrV50.substring( 0,   8); 
				usrItem.groups[1] = groupStrV50.substring( 8,  16); 
				usrItem.groups[2] = groupStrV50.substring(16,  24); 
				usrItem.groups[3] = groupStrV50.substring(24,  32); 
				usrItem.groups[4] = groupStrV50.substring(32,  40); 
				String remainder = groupStrV50.substring(40);
				int remLen = remainder.trim().length();
				if (0 < remLen) largeGroupsFound=true;
			}
			usrItem.expire   = reply.unpackNextLong(4);
			usrItem.lastLogin= reply.unpackNextString();
			usrItem.pwLastMod= reply.unpackNextString();
			usrItem.timeout  = reply.unpackNextLong(4);

			// Enhanced SPDS Server user var's
			usrItem.allowed  = reply.unpackNextLong(4);
			usrItem.accrued  = reply.unpackNextLong(4);

			if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
			{
				DiagDialog.writeln( "    EOF      =" + eof);
				DiagDialog.writeln( "    User     \"" +  usrItem.usrName  + "\"");
				DiagDialog.writeln( "    Priv     =" +  usrItem.level);
				DiagDialog.writeln( "    Perf     =" +  usrItem.perf);
				DiagDialog.writeln( "    IpAddr   \"" +  usrItem.ipAddr   + "\"");
				DiagDialog.writeln( "    GroupA   \"" +  usrItem.groups[0] + "\"");
				DiagDialog.writeln( "    GroupB   \"" +  usrItem.groups[1]   + "\"");
				DiagDialog.writeln( "    GroupC   \"" +  usrItem.groups[2]   + "\"");
				DiagDialog.writeln( "    GroupD   \"" +  usrItem.groups[3]    + "\"");
				DiagDialog.writeln( "    GroupE   \"" +  usrItem.groups[4]    + "\"");
				DiagDialog.writeln( "    Expire   =" +  usrItem.expire);
				DiagDialog.writeln( "    Last Log \"" +  usrItem.lastLogin+ "\"");
				DiagDialog.writeln( "    Pass Mod \"" +  usrItem.pwLastMod+ "\"");
				DiagDialog.writeln( "    Timeout  =" +  usrItem.timeout);
				DiagDialog.writeln( "    Allowed  =" +  usrItem.allowed);
				DiagDialog.writeln( "    Accrued  =" +  usrItem.accrued);
			}


			usrItemV.add(usrItem);
			reply=new ReplyMsg(bigEndian);
			rc=reply.getReply(input, false);
			if (rc != 0) logPrint("*** ERROR *** reply msg failure: " + rc);

			// If a reply in the middle of the list has any other id, the method returns null and
			// the users collected so far are dropped.
			if (reply.id != ReplyMsg.PSMGR_CMD_LIST_REPL
				&& reply.id != ReplyMsg.PSMGR_CMD_LIST_REPL_V50)
			{
				logPrint("*** ERROR *** unexpected msg id "
						+ reply.id + " expected "
						+ ReplyMsg.PSMGR_CMD_LIST_REPL);
				return null;
			}
			eof = (int) reply.unpackNextLong(4);
		}
		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST)) DiagDialog.writeln("    While-Loop Complete");

		// The notice about extra groups is shown once, after the whole list, however many users
		// have them.
		if (largeGroupsFound)
		{
			if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
				DiagDialog.writeln("    New 5.0 ver Pwd DSet which contains "
						+ " more 5 groups for user.");
			SpdError.showInfo("Password Dataset contains user(s) with more\n" +
					"than 5 groups. Only the first 5 for each\n"
					+ "user can be viewed or modified.\n"
					+ "Use PSMGR utility to access additional groups.");
		}

		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
		{
			DiagDialog.writeln(" ");
			DiagDialog.writeln("End of PSMGR List - " + usrItemV.size() + " items");
			DiagDialog.writeln(" ");
		}
		return usrItemV;
	}       // end PsmgrList()

	/**
	* doPsmgrGroups()
	*
	* @return:          vector of String objects
	* 
	*/
	public Vector doPsmgrGroups()
	{
		int      listCnt = sendListGroup(CMD_GROUPS_ID);
		// listCnt is negative only for an invalid id or a failed write. Reply failures inside
		// sendListGroup are only logged.
		if (0 > listCnt)
		{
			logPrint("sendListGroup() failure attempting to get group listing");
			return null;
		}

		ReplyMsg  reply = new ReplyMsg(bigEndian);
		Vector       rv = new Vector(0,1);
		int          rc;


		// Get all the group listings

		rc = reply.getReply(input, false);
		if (rc != 0) logPrint("*** ERROR *** reply message failure: " + rc);
		if (reply.id != ReplyMsg.PSMGR_CMD_GRP_REPL)
			logPrint("*** ERROR *** unexpected msg id "
					+ reply.id + " expected "
					+ ReplyMsg.PSMGR_CMD_GRP_REPL);

		// The group list uses the same leading end flag. A reply with an unexpected id in the
		// middle of the list returns null.
		int eof = (int) reply.unpackNextLong(4);
		while (0 == eof)
		{
			if (DiagDialog.getOption(DiagDialog.PSMGR_GROUP)) condReplyPrint(reply);

			String           grpItem = reply.unpackNextString();
			if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
			{
				DiagDialog.writeln( "    EOF      =" +   eof);
				DiagDialog.writeln( "    Group    \"" + grpItem + "\"");
			}

			rv.add(grpItem);
			reply=new ReplyMsg(bigEndian);
			rc=reply.getReply(input, ReplyMsg.PSMGR_CMD_GRP_REPL, false);
			if (rc != 0) logPrint("*** ERROR *** reply msg failure: " + rc);

			if (reply.id != ReplyMsg.PSMGR_CMD_GRP_REPL)
			{
				logPrint("*** ERROR *** unexpected msg id "
						+ reply.id + " expected "
						+ ReplyMsg.PSMGR_CMD_GRP_REPL);
				return null;
			}
			eof = (int) reply.unpackNextLong(4);
		}

		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
		{
			DiagDialog.writeln(" ");
			DiagDialog.writeln("End of PSMGR Groups - " + rv.size() + " items");
			DiagDialog.writeln(" ");
		}
		return rv;
	} // end PsmgrGroups()

	//----------------------------------------------------------------------------
	// Helper to send both Psmgr List and Group list
	private int sendListGroup(int cmdId) 
	{
		String cmd;

		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
		{
			DiagDialog.writeln( );
			DiagDialog.writeln( "------------------------------------ DOING PSMGR LIST --------------------------");
			DiagDialog.writeln( "");
		}
		clearErrorTxt();

		// Only these two ids map to a command word. Any other id returns -1 before anything is
		// sent.
		if (CMD_LIST_ID == cmdId)
			cmd = "list";
		else if (CMD_GROUPS_ID == cmdId)
			cmd = "groups";
		else
		{ // invalid command id
			condLog("*** ERROR *** Internal error: Invalid Cmd ID: " + cmdId);
			cmd=null;
			return -1;
		}

		// Construct packet
		int          msgLen = 4 + cmd.length();
		byte[]    msgPacket = new byte[msgLen];

		ServUtil.packString(cmd, msgPacket, 0);

		// Create the message with the common header indicating [method] id=89(PSMGR command), sending the body, packed with "METH"
		byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.PSMGR_CMD_METH, msgLen, "METH", bigEndian); 
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[] encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try             
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
			{
				DiagDialog.writeln("    wrote clear " + msgHdr.length      + " bytes");
				DiagDialog.writeln("    encrypted length to write " + encbuf.length);
			}
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
				DiagDialog.writeln("Sent PSMGR Cmd Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			logPrint("IO Exception writing PSMGR Cmd msg: " + ioe);
			close();
			sock=null;
			return -1;
		}

		// Get Reply Msg for the PSMGR Cmd
		ReplyMsg  reply = new ReplyMsg(bigEndian);
		int          rc = reply.getReply(input, ReplyMsg.PSMGR_CMD_REPL, false);
		if (rc != 0)
			logPrint("*** ERROR *** reply message failure: " + rc);
		if (reply.id != ReplyMsg.PSMGR_CMD_REPL)
			logPrint("*** ERROR *** unexpected msg id "
					+ reply.id + " expected " + ReplyMsg.PSMGR_CMD_REPL);

		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST) || DiagDialog.getOption(DiagDialog.PSMGR_GROUP))
			condReplyPrint(reply);

		String   msg    = reply.unpackNextString();
		int  listNum = (int) reply.unpackNextLong(4);
		int   grpNum = (int) reply.unpackNextLong(4);
		if (DiagDialog.getOption(DiagDialog.PSMGR_LIST))
		{                
			DiagDialog.writeln("    MSG      =" + msg      );
			DiagDialog.writeln("    List Num =" + listNum  );
			DiagDialog.writeln("    Grp  Num =" + grpNum    );
		}

		// "list" returns the list count and "groups" the group count. -1 signals an invalid id or
		// a failed write. A failed reply only logs the failure, and whatever counts were unpacked
		// are still returned.
		return (CMD_LIST_ID==cmdId) ? listNum : grpNum;
	} // end sendListGroup()



	/**
	* doPsmgrUserAdd()
	*
	* @param cmd    PSMGR command; a failure reply is kept as the error text
	* 
	*/
	public void doPsmgrUserAdd(String cmd)
	{
		if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
		{
			DiagDialog.writeln( );
			DiagDialog.writeln( "----------------------------- DOING PSMGR USER ADD/DELETE ---------------------");
			DiagDialog.writeln( "    Command = \"" + cmd + "\"");
			DiagDialog.writeln( "");
		}
		clearErrorTxt();

		// Construct packet
		int          msgLen = 4 + cmd.length();
		byte[]    msgPacket = new byte[msgLen];

		ServUtil.packString(cmd, msgPacket, 0);        

		// Create the message with the common header indicating [method] id=89(PSMGR command), sending the body, packed with "METH"
		byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.PSMGR_CMD_METH,
				msgLen, "METH", bigEndian); 
		if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
		{
			SpdsCrypt.condPrintBuf("Pre-Header", msgHdr);
			SpdsCrypt.condPrintBuf("Pre-Packet", msgPacket);
		}

		// encrypt the data packet
		byte[]encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
		{
			SpdsCrypt.condPrintBuf("Pos-Header", msgHdr);
			SpdsCrypt.condPrintBuf("Enc-Buffer", encbuf);
		}

		try             
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
			{
				DiagDialog.writeln("    wrote " + msgHdr.length + " bytes");
				DiagDialog.writeln("Packet length to write " + encbuf.length);
			}
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
				DiagDialog.writeln("Sent PSMGR Cmd Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing PsMgr User Add msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close(); sock=null;  return;
		}

		// Get Reply Msg for the PSMGR Cmd
		ReplyMsg            reply = new ReplyMsg(bigEndian);
		int                    rc = reply.getReply(input, ReplyMsg.PSMGR_CMD_REPL, false);
		if (rc != 0)
		{
			errorTxt = new String("PsMgr User Add reply message failure: " + rc);
			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock=null;
		}
		else if (reply.id != ReplyMsg.PSMGR_CMD_REPL)
		{
			errorTxt = new String("unexpected msg id "
					+ reply.id + " expected " + ReplyMsg.PSMGR_CMD_REPL);
			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock=null;
		}
		else
		{
			String replyMsg = ServUtil.unpackString(reply.decbuf, 0);
			if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
				DiagDialog.writeln("Reply Msg: \"" + replyMsg        + "\"");

			// Success is judged by the reply text alone. Unless the text contains "success" in any
			// case, the whole text becomes errorTxt while the connection stays open. A failed
			// reply or a wrong id closes the connection instead.
			if (-1 == replyMsg.toLowerCase().indexOf("success"))
			{
				errorTxt = replyMsg;
				condLog("    ErrorTxt: \"" + errorTxt + "\"");
			}
			else if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL))
				DiagDialog.writeln("    Success");
		}

		if (DiagDialog.getOption(DiagDialog.PSMGR_ADDDEL) || DiagDialog.getOption(DiagDialog.PSMGR_USER))
		{
			condReplyPrint(reply);
			DiagDialog.writeln(" ");
			DiagDialog.writeln("End of PSMGR User Add");
			DiagDialog.writeln(" ");
		}
	} // end doPsmgrUserAdd()
	
	
		public String doSrvmgrRefresh(final String cmd)
		{
			condLog(); 
			condLog("--------------------------------- DOING SrvMGR Refresh ------------------------");
			condLog("    Command = \"" + cmd   + "\"");
			condLog("");

			clearErrorTxt();

			// Construct packet
			int          msgLen = 8 + cmd.length();
			byte[]    msgPacket = new byte[msgLen];

			int offset=0; long doms, parm;
			// The command selects one of two flags, compared in any case. "domains" sends 1,0,
			// "parms" sends 0,1, and anything else sends 0,0.
			doms = (cmd.equalsIgnoreCase("domains")) ? 1L : 0L;
			parm = (cmd.equalsIgnoreCase("parms"))   ? 1L : 0L;
			condLog("Domains flag: " + doms + "   Parms flag: " + parm);
			// These flags are packed in the server's byte order, reversed for a little-endian
			// server. The other requests in this class pack their numbers with packLong whatever
			// the byte order.
			if (bigEndian) { // pack correctly
				offset=ServUtil.packLong(doms, msgPacket, offset, 4);        
				offset=ServUtil.packLong(parm, msgPacket, offset, 4);        }
			else { // pack reverse
				offset=ServUtil.packLongRev(doms, msgPacket, offset, 4);        
				offset=ServUtil.packLongRev(parm, msgPacket, offset, 4);        }

			// Create the message with the common header indicating [method] id=90 SrvMgr Refresh request, sending the body, packed with "METH"
			byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.SRVMGR_REFRESH_METH, msgLen, "METH", bigEndian);
			condBufPrint("Pre-Header", msgHdr);
			condBufPrint("Pre-Packet", msgPacket);

			// encrypt the data packet
			byte[]encbuf = crypt.encrypt(msgPacket);

			// Write the header and the encrypted packet out to the server, then wait for reply
			condBufPrint("Pos-Header", msgHdr);
			condBufPrint("Enc-Buffer", encbuf);
			try             
			{
				output.write(msgHdr, 0,  msgHdr.length); // head
				condLog("    wrote " + msgHdr.length + " bytes");
				condLog("Packet length to write " + encbuf.length);
				output.write(encbuf, 0, encbuf.length); // encoded msg                
				condLog("Sent PSMGR Cmd Msg len=" + encbuf.length);
			}
			catch(IOException ioe) {
				errorTxt = new String("IO Exception writing SrvMgr Refresh msg: " + ioe);
				logPrint("*** ERROR *** " + errorTxt);
				// A write failure returns the error text itself rather than null. A failed reply
				// instead returns null with errorTxt set.
				close(); sock=null;  return "*** ERROR *** " + errorTxt;
			}

			// Get Reply Msg for the SrvMgr Refresh Cmd
			ReplyMsg            reply = new ReplyMsg(bigEndian);
			String              replyMsg = null;
			int                    rc = reply.getReply(
					input, ReplyMsg.SRVMGR_REFRESH_REPL, false);
			if (rc != 0)
			{
				errorTxt = new String("SrvMgr Refresh reply message failure: " + rc);
				logPrint("*** ERROR *** " + errorTxt);
				close();
				sock=null;
			}
			else if (reply.id != ReplyMsg.SRVMGR_REFRESH_REPL)
			{
				errorTxt = new String("unexpected msg id "+ reply.id + " expected " + ReplyMsg.SRVMGR_REFRESH_REPL);
				logPrint("*** ERROR *** " + errorTxt);
				close();
				sock=null;
			}
			else
			{
				replyMsg = ServUtil.unpackString(reply.decbuf, 0);
				condLog("Reply Msg: \"" + replyMsg        + "\"");

				// The same "success" test applies: other reply text is kept as errorTxt and also
				// returned.
				if (-1 == replyMsg.toLowerCase().indexOf("success"))
				{
					errorTxt = replyMsg;
					condLog("    ErrorTxt: \"" + errorTxt + "\"");
				}
				else
					condLog("    Success");
			}

			if (DiagDialog.getOption(DiagDialog.SRVMGR))
				condReplyPrint(reply);

			condLog(" ");
			condLog("End of PSMGR User Add");
			condLog(" ");

			return replyMsg;
		}
	
	

	/**
	* doOperSystemCmd() 
	*
	* @param cmd           Command to issue on system
	*
	* @return:    reply msg, or null on failure
	* 
	*/
	public String doOperSystemCmd(final String cmd)
	{
		condLog(); 
		condLog("----------------------------------- DOING Oper System -------------------------");
		condLog("    Command = \"" + cmd   + "\"");
		condLog("");

		clearErrorTxt();

		// Construct packet
		int          msgLen = 4 + cmd.length();
		byte[]    msgPacket = new byte[msgLen];

		condLog("Oper System Cmd: "+cmd);            
		ServUtil.packString(cmd, msgPacket, 0);

		// Create the message with the common header indicating [method] id=77(Oper System command), sending the body, packed with "METH"
		byte[]msgHdr = ServUtil.composeMsgHdr(ReplyMsg.OPER_SYSTEM_METH, msgLen, "METH", bigEndian);
		condBufPrint("Pre-Header", msgHdr);
		condBufPrint("Pre-Packet", msgPacket);

		// encrypt the data packet
		byte[]encbuf = crypt.encrypt(msgPacket);

		// Write the header and the encrypted packet out to the server, then wait for reply
		condBufPrint("Pos-Header", msgHdr);
		condBufPrint("Enc-Buffer", encbuf);
		try             
		{
			output.write(msgHdr, 0,  msgHdr.length); // head
			condLog("    wrote " + msgHdr.length + " bytes");
			condLog("Packet length to write " + encbuf.length);
			output.write(encbuf, 0, encbuf.length); // encoded msg                
			condLog("Sent OperSystem Cmd Msg len=" + encbuf.length);
		}
		catch(IOException ioe) {
			errorTxt = new String("IO Exception writing OperSys Refresh msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			// As in doSrvmgrRefresh, a write failure returns the error text, while a failed reply
			// returns null.
			close(); sock=null;  return "*** ERROR *** " + errorTxt;
		}

		// Get Reply Msg for the Oper System Cmd
		ReplyMsg            reply = new ReplyMsg(bigEndian);
		String              replyMsg = null;
		condLog("Getting OperSystem Command Reply");
		int                 rc = reply.getReply(input, ReplyMsg.OPER_SYSTEM_REPL, false);
		if (rc != 0)
		{
			errorTxt = new String("OperSys Refresh reply message failure: " + rc);
			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock=null;
		}
		else if (reply.id != ReplyMsg.OPER_SYSTEM_REPL)
		{
			errorTxt = new String("unexpected msg id "+ reply.id + " expected " + ReplyMsg.OPER_SYSTEM_REPL);
			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock=null;
		}
		else
		{
			condLog("    Reply message received");        
			replyMsg = ServUtil.unpackString(reply.decbuf, 0);
			condLog("Reply Msg: \"" + replyMsg        + "\"");

			if (-1 == replyMsg.toLowerCase().indexOf("success"))
			{
				errorTxt = replyMsg;
				condLog("    ErrorTxt: \"" + errorTxt + "\"");
			}
			else
				condLog("    Success");
		}

		if (DiagDialog.getOption(DiagDialog.SRVMGR))
			condReplyPrint(reply);

		condLog(" ");
		condLog("End of Oper System Command");
		condLog(" ");
		return replyMsg;
	}
	
	
	
	
	/*******************************************************************************
	*
	* Close operator connection (if it was open.)
	* 
	*/                

	public void close()
	{
		// The SSL side is closed first and unconditionally. A connection made in SSL mode, where
		// sock stays null, is therefore released as well.
		closeSSL();
		// Don't bother if no operator connection was established
		if (null == sock) return;

		if (DiagDialog.getOption(DiagDialog.OPER_INIT))
			DiagDialog.writeln("Closing Operator socket.");
		try      {        sock.close();                }
		catch(IOException e) {
			logPrint("Close Exception: " + e);       
		}
		sock = null;   
	}


}       /*   end  public class OperUtil   */

/* End of File */
