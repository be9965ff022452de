/*
 * Connects a desktop client to a name server and then to the server it names, logs the user in,
 * and packs and unpacks the binary messages this needs. connect drives the flow. It opens a socket
 * to the name server and reads a 4-byte magic number, then uses doLibNameInfo to learn the node,
 * domain path, ports and SSL flags. It then makes up to two login attempts, each building two
 * OperUtil objects, validating the user over a short-lived second connection and running
 * doOperInit. The magic numbers, ports and grid-manager fields read in one step are used by the
 * next. The static SSL flags and socket layer are shared by every instance, and close resets the
 * per-instance state.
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

/**
 * Holds one name-server connection and the login state of one user. The connection fields are set
 * by connectNameServer and connectSPDS and are cleared again by close through initializeServUtil.
 */
public class ServUtil
{
	/**
	 * Compile-time switch that, together with the CONNECTION option, gates the buffer dumps in
	 * condBufPrint.
	 */
	private static final boolean condLog = false;
	/**
	 * Goes into the last byte of getUserToken; PS_TOKEN_ACLSPEC is ORed in for an ACL-special
	 * user, giving 0x14 instead of 0x10.
	 */
	private static final int PS_TOKEN_BASE   = 0x10;  /* The base token */
	private static final int PS_TOKEN_ACLSPEC = 0x04;  /* ACL special (TRUE/FALSE) */

	private static final long DS_TSM_0 = 0;
	private static final long DS_TSM_1 = 1;
	private static final long DS_TSM_2 = 2;
	private static final long DS_TSM_3 = 3;
	private static final long DS_TSM_4 = 4;
	private static final long DS_TSM_5 = 5;
	private static final long DS_TSM_6 = 6;
	private static final long DS_TSM_7 = 7;
	private static final long DS_TSM_8 = 8;
	private static final long DS_TSM_9 = 9;
	/**
	 * Shifted left 16 bits in validateUserPass, giving 0x50000, which is packed as the second
	 * field of the init message.
	 */
	private static final long DS_TSM  = 5;

	private static final long DS_HFN_0 = 0;
	private static final long DS_HFN_1 = 1;
	private static final long DS_HFN_2 = 2;
	private static final long DS_HFN_3 = 3;
	private static final long DS_HFN_4 = 4;
	private static final long DS_HFN_5 = 5;
	private static final long DS_HFN_6 = 6;
	private static final long DS_HFN_7 = 7;
	private static final long DS_HFN_8 = 8;
	private static final long DS_HFN_9 = 9;
	private static final long DS_HFN  = 0;

	/**
	 * Set by connectNameServer and reused by validateUserPass as the host for the second
	 * connection.
	 */
	private String hostname		;			// host name
	private Socket          sock		;			// CONTROL socket TO name server
	private InputStream     input		;			// the input stream to read from server
	private OutputStream  	output		;			// the output stream to write to server

	private Socket          spdsSock	;			// CONTROL socket TO Server
	private InputStream     spdsInput	;			// the input stream to read from server
	private OutputStream  	spdsOutput	;			// the output stream to write to server

	/**
	 * Both objects are built from the same node and port, and connect requires both to pass
	 * doOperInit before it leaves its retry loop.
	 */
	private OperUtil		oper, gridOper	;			// Operations Utility for user logged in
	/**
	 * magic is echoed as the first field of the LIBNAME_INFO8 request, spdsMagic and infoMagic as
	 * fields of the init request.
	 */
	private long			magic,			// name server magic number
					spdsMagic,		// Server magic number
					infoMagic ;		// info magic number
	private String			userName,		// name of user logged in
					groupName;		// group name sent back from server

	/**
	 * Taken from the dialog in connect; this is the only port field kept as an int.
	 */
	private int				nmsrvPortNum;		// port num used to connect to name server
	private long			spdsPortNum;		// SPDS SERVER Port Number
	private long			operPortNum;		// SPDS 'Oper Port Number'
	private long			rllPid;			// Pid of process running the RLL's name server
	private long			rllOperPort;		// Port on which the RLL's oper port is listening
	private String			operNodeName,		// name of node
					operDomPath;		// domain path etc.
	private String			userToken;		// userToken string


	private String			gridMgrHost;		// Grid Manager Name Server Host Name return from login
	private long			gridMgrPort;		// Grid Manager Name Server Port Number return from login

	private String			errorTxt = null;	// error description

	private boolean			aclSpecial;		// flag for ACL special User
	/**
	 * A non-negative value means connectSPDS opened an SSL handle, which closeSpd must release
	 * through jsock.
	 */
	private int			spdSock;		// SSL handle TO Server, -1 = none

	// Server Socket related: SSL flags from the last LIBNAME_INFO8 (SPDS 5.3) and the SSL layer,
	// shared by the connections this program opens; each closes its own handle
	public static long		sslFlags;
	/**
	 * Created lazily by connect the first time an SSL server is seen, then reused by every
	 * instance for openSSL and spsockClose.
	 */
	public static Spjsock		jsock = null;

	/** Constructor for the client server connection */

	public ServUtil() {
		// Starts from the same reset state that close restores, so ports read -1 and references
		// read null until a connect succeeds.
		initializeServUtil();
	}

	/**
	 *Resets the instance variables.
	 *Called by the constructor and whenever the close method is called.
	 **/
	private void initializeServUtil(){
		// Port fields use -1 and strings use null as "not known". isGridNode depends on
		// gridMgrPort being -1 when there is no grid manager.
		hostname		= null		;
		sock                    = null		;
		input                   = null		;
		output                  = null		;
		spdsSock                = null		;
		spdsInput               = null		;
		spdsOutput              = null		;
		oper                    = null		;
		gridOper                = null		;
		magic			= 0		;
		spdsMagic		= 0		;
		infoMagic 		= 0		;
		userName		= null		;
		groupName		= null		;
		spdsPortNum		= -1		;
		operPortNum		= -1		;
		rllPid			= -1		;
		rllOperPort		= -1		;
		operNodeName		= null		;
		operDomPath		= null		;
		userToken		= null		;
		gridMgrHost		= null		;
		gridMgrPort		= -1		;
		aclSpecial		= false		;
		spdSock			= -1		;
	}

	/** connect to the name server
	 * @param     hstNm    name of host server is running on
	 * @param     dialog   reference to SpdsConnectDialog object with passwords
	 */
	public void connect ( String  hstNm,
					   SpdsConnectDialog  dialog,
					   JLabel statusField )
	{
		// The dialog's domain is sent as the library name in doLibNameInfo, so a wrong domain
		// shows up as a failed or empty reply rather than a socket error.
		nmsrvPortNum = dialog.getPort();
		String  domain = dialog.getDomain();

		//////////////////////////////////////////////////////////////////////////////
		//  connect to name server and get server library information
		if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
			DiagDialog.writeln("ServUtil.connect() - Connect Server domain=\"" + domain +
					   "\" port=" + nmsrvPortNum);
		// Leaves sock null on failure, and connectionFailed reads that.
		connectNameServer(hstNm, nmsrvPortNum);

		if (false == connectionFailed()) {
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
				DiagDialog.writeln("ServUtil.connect() - name server connection successful");
			// The static flags are overwritten on every connect, so isServerSSL always reflects
			// the most recently queried server.
			sslFlags = doLibNameInfo(domain);
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
				DiagDialog.writeln("");
				DiagDialog.writeln("ServUtil.connect() - return from doLibNameInfo()");
				DiagDialog.writeln("   SSL Flags=" + sslFlags);
			}
		}

		// Checked again because doLibNameInfo calls close on a write or reply error, which nulls
		// sock after the first check passed.
		if (connectionFailed()) {
			String  tmpTxt = new String("Connection failed. ");
			SpdError.showError( tmpTxt + "\n" + errorTxt + "\n" +
					    "Verify port number");
			condLog(tmpTxt);
			condLog("    "+errorTxt);
			return;
		} else if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("");
			DiagDialog.writeln("ServUtil.connect() - doLibNameInfo() successful.");
		}

		// These three values come from the LIBNAME_INFO8 reply just parsed; operPort stays -1 if
		// the reply was never read.
		String  nodeName = getOperNodeName();
		String  domainPath = getOperDomPath();
		long operPort = getOperPortNum();

		// open the server connections over SSL when the server asks for it
		if (isServerSSL() && jsock == null)
			jsock = new Spjsock();
		// Reports whether connectSPDS will take the SSL path or the plain-socket path.
		if (DiagDialog.getOption(DiagDialog.SSL_TRACE))
			DiagDialog.writeln("ServUtil.connect() - SSL flags " + sslFlags + (isServerSSL() ? ", SSL connections" : ", plain sockets"));

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
			DiagDialog.writeln("Connecting to Server nodename=\"" + nodeName +
					   "\" domainpath=\"" + domainPath + "\"" +
					   " OperPort: " + operPort);

		String  tmpTxt=null, errTxt=null;
		// Two attempts: retries is 2 on the first pass and 1 on the second, so the log shows
		// attempt numbers 3 - retries, that is 1 and 2.
		int retries = 2;
		for( ; retries > 0 ; retries --) {
			condLog("#### Attempting login number " + (3 - retries) );
			// New OperUtil objects on each pass, since a failed first pass closes the old ones.
			oper = new OperUtil(nodeName, (int) operPort);
			gridOper = new OperUtil(nodeName, (int) operPort);
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
				DiagDialog.writeln( (null == oper)     ? "    NULL oper" :
							"    non-null oper");
				DiagDialog.writeln( (null == gridOper) ? "    NULL gridOper" :
							"    non-null gridOper");
			}
			// validateUserPass opens and closes its own server connection on each pass. On failure
			// it has already called close, so this method returns at once without retrying.
			if (false == oper.errorOccurred()) {
				if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
					DiagDialog.writeln("    Attempting to validate user/password. Iteration: "
							   + retries);
				if (false == validateUserPass(dialog)) {
					tmpTxt = new String("User/Password validation failed. ");
					SpdError.showError(tmpTxt);
					condLog("*** " + tmpTxt);
					if (null != oper) condLog("    "+oper.getErrorTxt() );
					return;
				}
			}

			if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
				logPrint("OperUtil construction complete");

			//////////////////////////////////////////////////////////////////////////////
			// do rest of op_init
			if (false == oper.errorOccurred() &&
			    false == gridOper.errorOccurred() ) {
				// Values are read from the dialog on each pass and stored in userName and
				// groupName only after doOperInit has been called.
				String  usrStr = dialog.getUsername(),
					pwdStr = dialog.getPassword(),
					grpStr = dialog.getGroup();
				// first attempt is big-endian, the retry little-endian
				boolean bigEndian = ( retries == 2 );

				if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
					DiagDialog.writeln("Oper Init user=\"" + usrStr +
							   "\" pwd=\"****\" grp=\"" + grpStr + "\"");
					DiagDialog.writeln("Trying as BigEndian: " + bigEndian);
				}
				// bigEndian is true on the first pass and false on the retry, so a server that
				// rejects the big-endian init gets a little-endian one.
				oper.doOperInit(
						      usrStr, pwdStr, grpStr, dialog.getSpecial(), bigEndian);
				gridOper.doOperInit(
						     usrStr, pwdStr, grpStr, dialog.getSpecial(), bigEndian);
				userName  = usrStr;
				groupName = grpStr;
			}

			// Success only when both objects report no error after init; otherwise the failure
			// handling below runs.
			if (! (oper.errorOccurred()) && ! (gridOper.errorOccurred()) ) break;

			// The first failure's text is kept in errTxt and is the one shown if the retry also
			// fails.
			if (retries == 2) {
				tmpTxt = new String("Connection (Oper Init) failed.");
				errTxt = oper.getErrorTxt();
				// Closing the pair here lets the second pass open fresh connections.
				oper.close();  gridOper.close();   // the retry opens new ones
			}

			// On the last pass errTxt still holds the first attempt's message, because it is only
			// assigned when retries is 2.
			if (1 == retries) {

				// For a refused connection the user gets a hint, and the whole object is reset, so
				// getOper afterwards returns null.
				if (errTxt.equalsIgnoreCase("connection refused")) {
					errTxt += "\n" + "Verify port and/or domain are correct";
					if (null != sock) close();
				}

				SpdError.showError(tmpTxt + "\n" + errTxt);
				condLog("*** " + tmpTxt);
				condLog("    " + errTxt);
				return;
			}
		}

		if(DiagDialog.getOption( DiagDialog.GRID_INIT ) || DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("Is a grid node. GridMgr=\"" + getGridMgrHost() + " Port=" + getGridMgrPort());
		}
		// Grid status comes from validateUserPass, which sets gridMgrHost and gridMgrPort only
		// from replies that carry them.
		if (isGridNode()) {
			condLog("Is a grid node. GridMgr=\"" + getGridMgrHost() + " Port=" + getGridMgrPort());
		} else {
			condLog("Is NOT a grid node.");
		}
		condLog("Set User=\"" + dialog.getUsername() + "\" domainpath=\"" + domainPath + "\"");

		// A null result is taken to mean the server cannot report this information, and the fields
		// keep their -1 defaults.
		int []rv = oper.doGetRllInfo();
		if( null!=rv ) {
			// Element 0 is the process id and element 1 the oper port.
			rllPid    = rv[0];
			rllOperPort = rv[1];
			condLog("Getting RLL Info Succeeded." +
				"\n" + "    RLL Pid: " + rllPid + " RLL PortNum: " + rllOperPort) ;
		} else
			condLog("*=*=*=*=* WARNING *=*=*=*=*\n" + "Pre-4.4.2 SPD Server. No RLL Port Info.");
	}

	/**
	 * Opens the plain TCP socket to the name server and reads the 4-byte magic number the server
	 * sends first. On any failure it sets errorTxt and leaves sock null, or calls close.
	 */
	private void connectNameServer(String  m_hostname, int port) {
		hostname		= m_hostname;
		// Cleared so that a stale message from an earlier connect is not shown for this one.
		errorTxt = null;

		try {
			// Each catch below maps one socket exception to a short text for the user; the general
			// IOException catch must come last because the others are its subclasses.
			sock = new Socket(hostname, port);
		} catch (UnknownHostException e) {
			errorTxt = new String("Check hostname spelling");
			condLog("*** ERROR *** " + errorTxt);
			sock = null;
		} catch (ConnectException e) {
			errorTxt = new String("Connection Refused");
			condLog("*** ERROR *** " + errorTxt);
			sock = null;
		} catch (NoRouteToHostException e) {
			errorTxt = new String("Connection attempt timed out");
			condLog("*** ERROR *** " + errorTxt);
			sock = null;
		} catch (IOException e) {
			errorTxt = new String("IO Exception" + e);
			condLog("*** ERROR *** " + errorTxt);
			sock = null;
		}

		// The caller detects this failure through connectionFailed.
		if (sock == null) return;

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("ServUtil.conectServer - Server Connected: " +sock);
			DiagDialog.writeln("    IsConnectedFlag: " +sock.isConnected() );
		}

		try {
			input = sock.getInputStream();
			output = sock.getOutputStream();
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
				DiagDialog.writeln("    obtained input stream");
				DiagDialog.writeln("    obtained output stream");
			}
			int len = 4;
			byte []buf = new byte[len];
			// The 5-second timeout covers only the magic-number read; the previous timeout is
			// restored right after so later reads are not cut short.
			int operSocketTimeout = 5000;  // time in ms.
			int prevSocketTimeout = sock.getSoTimeout();
			sock.setSoTimeout(operSocketTimeout);

			if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
				DiagDialog.writeln("ServUtil.connectServer() - Waiting for magic number: " + len);
			// A short count means the stream ended before 4 bytes arrived; a silent server instead
			// raises SocketTimeoutException, caught below.
			int n = readFully(input, buf, len);	// the bytes may arrive in pieces
			sock.setSoTimeout(prevSocketTimeout);

			if (len == n) {
				// The bytes are folded big-endian; for example, bytes 00 00 01 02 give 0x102,
				// which is 258.
				for (int i=0; i < len; i++)
					magic = (magic << 8) + (buf[i] & (long)0xFF);
				if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
					DiagDialog.writeln("    Magic number received: "+magic+"  0x"+Long.toHexString(magic));
			} else {
				// close here nulls sock, so connectionFailed reports the failure and this text
				// reaches the user through connect.
				errorTxt = new String("Reading magic number, expected " + len +
						      " bytes received " + n);
				condLog("*** ERROR *** " + errorTxt);
				close();
			}
		} catch (SocketTimeoutException sto) {
			errorTxt = new String("Connection Time Out");
			condLog("*** ERROR *** " + errorTxt);
			close();
		} catch (IOException e) {
			errorTxt = new String("Connection Failed processing ACK");
			condLog("*** ERROR *** " + errorTxt);
			close();
		}
	}

	/** ***************************  Get Functions ** **********************/
	/** see if connection failed - true means failure
	 */
	public boolean connectionFailed() { return null == sock; }
	/**
	 * Holds the most recent failure text from any step; a later step that fails overwrites it.
	 */
	public String getErrorTxt() { return errorTxt; }
	public long   getMagic() { return magic; }
	public String getNmSrvHostname() { return hostname; }
	public long   getNmSrvPortNum() { return nmsrvPortNum; }
	public long   getOperPortNum() { return operPortNum; }
	public long   getRllOperPortNum() { return rllOperPort; }
	public long   getRllPidNum() { return rllPid; }
	public String getOperNodeName() { return operNodeName; }
	public String getOperDomPath() { return operDomPath; }
	public String getUserPass() { return userToken; }
	public static Spjsock SpgetJsock() { return jsock; }
	public static long getSSLFlags() { return sslFlags; }
	/**
	 * True for both the YES and the PREFERRED setting, so a server that only prefers SSL also gets
	 * SSL connections.
	 */
	public static boolean isServerSSL() {
		return (ReplyMsg.SSL_ENCRYPT_YES == sslFlags) || (ReplyMsg.SSL_ENCRYPT_PREFERRED == sslFlags);
	}

	/** get reference to operUtil object
	 */
	public OperUtil getOper()     { return (false == connectionFailed()) ? oper     : null; }
	/**
	 * Both getters return null once the name-server socket is gone, for example after close.
	 */
	public OperUtil getGridOper() { return (false == connectionFailed()) ? gridOper : null; }

	/** get user name for this connection
	 */
	public String getUsername()	   { return userName; }
	public String getGroupname()	   { return groupName; }

	/**
	 * A grid node needs both a host and a decoded port; validateUserPass resets both together when
	 * either is missing or the port does not parse.
	 */
	public boolean	isGridNode() {
		return ((null != gridMgrHost) && (-1 != gridMgrPort) );
	}

	/**
	 * Returns a new String object rather than the field itself.
	 */
	public String	getGridMgrHost() {
		return (null != gridMgrHost) ? new String(gridMgrHost) : null;
	}

	/**
	 * The long port is cast to int, so a non-grid connection returns -1.
	 */
	public int	getGridMgrPort() {
		return (int) gridMgrPort;
	}

	public String	getGridMgrName() { return groupName; }

	/**
	 * Builds a 17-byte token: user name in bytes 0 to 7 and group name in bytes 8 to 15, each
	 * blank-padded or cut to 8 bytes, then a flag byte.
	 */
	public byte[] getUserToken() {
		byte[]  token = new byte[17];
		packChar(userName, token, 0, 8);
		packChar(groupName, token, 8, 8);
		// The flag byte is 0x10, or 0x14 when the ACL-special flag was set at validation.
		token[16] = PS_TOKEN_BASE;
		if (aclSpecial)
			token[16] |= PS_TOKEN_ACLSPEC;
		return token;
	}

	/** ***********************************************************************/
	/** *******************  Name Server Request Messages *********************/
	/** ***********************************************************************/

	public long doLibNameInfo( String libName )
	{
		// Sends the LIBNAME_INFO8 request for one library name and reads the reply into the node,
		// domain path, port and magic fields that login needs. It returns the SSL flags from the
		// reply, or 0 on error or when the reply carries none.
		SpdsCrypt crypt = new SpdsCrypt();

		// setup send and receive of information
		int offset;
		// Returns 0 for the SSL flags here and on every error path, so isServerSSL will be false.
		if (connectionFailed() ) {		// need to reconnect
			logPrint("*** INT ERROR *** socket not available in doLibNameInfo");
			return 0;
		}

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("");
			DiagDialog.writeln("----------- ServUtil.doLibNameInfo() - DOING LIBNAME INFO8 ---------------------");
			DiagDialog.writeln("    Libname=\"" + libName + "\"");
			DiagDialog.writeln("");
		}

		// Size is 4 for the magic plus five length-prefixed strings: 4 + (4 + name length) + 4 × 4
		// empty strings = 24 + name length. For example, a library name "SALES" gives 29 bytes.
		int  msgLen = 24+libName.length();
		byte[]  msgPacket = new byte[msgLen];

		offset = 0;
		// The first field echoes the magic number read by connectNameServer.
		offset = packLong(magic, msgPacket, offset, 4);
		// The name is sent in upper case; the four null strings that follow each pack as a zero
		// length with no bytes.
		offset = packString(libName.toUpperCase(), msgPacket, offset);
		offset = packString(null, msgPacket, offset);
		offset = packString(null, msgPacket, offset);
		offset = packString(null, msgPacket, offset);
		offset = packString(null, msgPacket, offset);

		// The header carries the unencrypted packet length, and composeMsgHdr adds its own 12
		// bytes.
		byte[]  msgHdr = composeMsgHdr(ReplyMsg.LIBNAME_INFO8_METH, msgLen, "METH");

		condBufPrint("Pre-Header",msgHdr);
		condBufPrint("Pre-Packet",msgPacket);
		// Only the packet goes through SpdsCrypt.encrypt; the header is written as built.
		byte[] encbuf = crypt.encrypt(msgPacket);
		condBufPrint("Pos-Header",msgHdr);
		condBufPrint("Enc-Buffer",encbuf);

		try {
			output.write(msgHdr, 0, msgHdr.length);
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
				DiagDialog.writeln("    wrote " + msgHdr.length +" bytes");
				DiagDialog.writeln("Packet length to write " + encbuf.length);
			}
			output.write(encbuf, 0, encbuf.length);
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
				DiagDialog.writeln("Sent LIBNAME_INFO8 Msg len=" + encbuf.length);
		} catch (IOException ioe) {
			errorTxt = new String("IO Exception writing LIBNAME_INFO8 msg: ") + ioe;
			logPrint("*** ERROR *** " + errorTxt);
			close();
			return 0;
		}

		// get and process reply message
		ReplyMsg  reply = new ReplyMsg(true);

		// A negative code means the reply could not be read or was not valid, and the connection
		// is dropped.
		int rc = reply.getReply(input);
		if (rc < 0) {
			errorTxt = new String("Invalid Reply Msg: " + rc);
			logPrint("*** ERROR *** " + errorTxt);
			close();
			return 0;
		}

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("    Msg Id:       " + reply.id );
			DiagDialog.writeln("    Msg Len:      " + reply.len );
			DiagDialog.writeln("    Msg Name:     " + new String(reply.name) );
			DiagDialog.writeln("    Msg RCode:    " + reply.rcode );
			DiagDialog.writeln("    Msg RClass:   " + reply.rclass);

			condBufPrint("Decrypt Reply Msg ",reply.decbuf);
		}

		String  options, ropts, owner;
		long      odbc, backup, perf, flag;

		// Fields must be read in exactly this order, because each unpackNext call moves through
		// the reply buffer.
		operDomPath = reply.unpackNextString();
		operNodeName  = reply.unpackNextString();
		spdsPortNum = reply.unpackNextLong(4);
		options     = reply.unpackNextString();
		ropts       = reply.unpackNextString();
		infoMagic   = reply.unpackNextLong(4);
		owner       = reply.unpackNextChar(8);
		odbc        = reply.unpackNextLong(4);
		operPortNum = reply.unpackNextLong(4);
		perf        = reply.unpackNextLong(4);
		backup      = reply.unpackNextLong(4);
		flag        = reply.unpackNextLong(4);
		// Replies of other ids leave this at 0, so the connection stays on plain sockets.
		long      ssl = 0;

		// reply ids 142 (5.2) and 147 (5.3) carry extra fields, 147 the SSL flags
		if ((ReplyMsg.LIBNAME_INFO8_V52_REPL == reply.id) || (ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id)) {
			// The extra fields in newer replies are read and thrown away only to move the cursor
			// to the SSL value.
			reply.unpackNextLong(4);
			reply.unpackNextLong(4);
			for (int i = 0; i < 6; i++)
				reply.unpackNextString();		// hdfscfg and 5 more
			// Only the newest reply id has one more string followed by the 4-byte SSL flags.
			if (ReplyMsg.LIBNAME_INFO8_V53_REPL == reply.id) {
				reply.unpackNextString();
				ssl = reply.unpackNextLong(4);
			}
		}

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("    pathname=\"" + operDomPath + "\"");
			DiagDialog.writeln("    nodename=\"" + operNodeName + "\"");
			DiagDialog.writeln("    port=" + spdsPortNum);
			DiagDialog.writeln("    options= \"" + options + "\"");
			DiagDialog.writeln("    roptions=\"" + ropts + "\"");
			DiagDialog.writeln("    magic=   " + infoMagic);
			DiagDialog.writeln("    owner=   \"" + owner + "\"");
			DiagDialog.writeln("    odbc=    " + odbc);
			DiagDialog.writeln("    operPort=" + operPortNum);
			DiagDialog.writeln("    perf=    " + perf);
			DiagDialog.writeln("    backup=  " + backup);
			DiagDialog.writeln("    flag=    " + flag);
			DiagDialog.writeln("    reply=   " + reply.id + " ssl=" + ssl);
		}
		return ssl;
	}

	/**
	 * Opens a second connection to the server port learned from doLibNameInfo, sends an init
	 * message with the dialog's credentials and reads back the user token and grid-manager
	 * location. It returns true on success and closes that connection either way. On failure it
	 * also closes the name-server connection and resets all state.
	 */
	public boolean validateUserPass( SpdsConnectDialog dialog)
	{
		SpdsCrypt crypt = new SpdsCrypt();

		// setup send and receive of information
		int offset;
		if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
			DiagDialog.writeln("ServUtil.validateUserPass()");

		// With no dialog there are no credentials, so the whole object is reset.
		if (null == dialog) {
			close();
			return false;
		}

		if (connectionFailed() ) {		// need to reconnect
			logPrint("*** INT ERROR *** socket not available in validateUser");
			close();
			return false;
		}

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("");
			DiagDialog.writeln("---------------ServUtil.validateUserPass SPD Server Init ----------------------");
			DiagDialog.writeln("");
		}

		// Uses the name server's host with the port from the LIBNAME_INFO8 reply; connectSPDS also
		// reads spdsMagic, which is packed below.
		if( false == connectSPDS(hostname, (int) spdsPortNum) ) {
			logPrint("*** ERROR *** User validation Failed: " + errorTxt);
			close();
			return false;
		}

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
			DiagDialog.writeln("Connected to SPD Server for Validation");

		String  user = dialog.getUsername(),
			pass = dialog.getPassword(),
			node = dialog.getServername(),
			group = dialog.getGroup();
		// 5 shifted 16 bits is 0x50000.
		long    m = DS_TSM << 16;
		// The dialog's special flag is sent as 1 or 0 and is also saved in aclSpecial once the
		// reply is accepted.
		long    special = (dialog.getSpecial()) ? 1 : 0;
		// empty field kept in the message so the server sees the expected field layout
		String  newpass = new String();


		// Five length-prefixed strings cost 4 bytes each plus their text, seven 4-byte numbers
		// cost 28 and the blank-padded user field costs 8, so the fixed part is 56. For example,
		// user "bob", password "secret", node "srv1" and group "" give 56 + 3 + 6 + 4 = 69 bytes.
		int  msgLen = user.length() + 4 +
			4 + pass.length() + 4 +
			4 + node.length() + 4 + 4 + 4 + 4 + newpass.length() + 4 + group.length() + 4 + 4 + 8 + 4;

		byte[]  msgPacket = new byte[msgLen];
		offset = 0;
		offset = packString(user, msgPacket, offset);
		offset = packLong(m, msgPacket, offset, 4);
		offset = packString(pass, msgPacket, offset);
		// spdsMagic is the value connectSPDS just read from this connection.
		offset = packLong(spdsMagic, msgPacket, offset, 4);
		offset = packString(node, msgPacket, offset);
		offset = packLong(0, msgPacket, offset, 4);
		offset = packLong(special, msgPacket, offset, 4);
		offset = packLong(infoMagic, msgPacket, offset, 4);
		offset = packString(newpass, msgPacket, offset);
		offset = packString(group, msgPacket, offset);
		offset = packLong(1,msgPacket, offset, 4);
		// The user name appears a second time as a fixed 8-byte blank-padded field.
		offset = packChar(user, msgPacket, offset, 8);
		offset = packLong(0, msgPacket, offset, 4);		// shUsrProxy

		// Written to spdsOutput, not to the name-server stream, so the SSL path and the plain path
		// share the code below.
		byte[]  msgHdr = composeMsgHdr(ReplyMsg.SERV_SPDS_INIT_METH, msgLen, "METH");

		condBufPrint("Pre-Header",msgHdr);
		condBufPrint("Pre-Packet",msgPacket);
		byte[] encbuf = crypt.encrypt(msgPacket);
		condBufPrint("Pos-Header",msgHdr);
		condBufPrint("Enc-Buffer",encbuf);

		try {
			spdsOutput.write(msgHdr, 0, msgHdr.length);

			if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
				DiagDialog.writeln("    wrote " + msgHdr.length +" bytes");
				DiagDialog.writeln("Packet length to write " + encbuf.length);
			}
			spdsOutput.write(encbuf, 0, encbuf.length);

			if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
				DiagDialog.writeln("Sent Server-Init Msg len=" + encbuf.length);
		} catch (IOException ioe) {
			errorTxt = new String("IO Exception writing SERVER-INIT msg: ") + ioe;
			logPrint("*** ERROR *** " + errorTxt);
			closeSpd();
			close();
			return false;
		}

		// get and process reply message
		ReplyMsg  reply = new ReplyMsg(true);
		int rc = reply.getReply(spdsInput);
		// A readable reply with an unexpected id is turned into ERR_UNEXPECTED_MSG_ID, so both
		// kinds of error share the cleanup below.
		if ((0 == rc)
		    && ((ReplyMsg.SERV_SPDS_INIT_REPL != reply.id)
			&& (ReplyMsg.SERV_SPDS_INIT_454_REPL != reply.id) && (ReplyMsg.SERV_SPDS_INIT_V52_REPL != reply.id)) ) {
			errorTxt = new String("Invalid Reply Msg: " + reply.id + " expected: "
					      + ReplyMsg.SERV_SPDS_INIT_REPL + " or " + ReplyMsg.SERV_SPDS_INIT_454_REPL + " or " + ReplyMsg.SERV_SPDS_INIT_V52_REPL);
			logPrint("*** ERROR *** " + errorTxt);
			rc = ReplyMsg.ERR_UNEXPECTED_MSG_ID; // error return code
		} else if (rc < 0) {
			errorTxt = new String("Invalid Reply Msg: " + rc +
					      "\n        " + reply.errMsg);
			logPrint("*** ERROR *** " + errorTxt);
		}
		// Both connections are closed on failure, so connect sees the failure through
		// connectionFailed.
		if (rc < 0) {
			closeSpd();
			close();
			return false;
		}

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("    Msg Id:       " + reply.id );
			DiagDialog.writeln("    Msg Len:      " + reply.len );
			DiagDialog.writeln("    Msg Name:     " + new String(reply.name) );
			DiagDialog.writeln("    Msg RCode:    " + reply.rcode );
			DiagDialog.writeln("    Msg RClass:   " + reply.rclass );

			condBufPrint("Decrypt Reply Msg ",reply.decbuf);
		}

		// Kept for getUserToken and isAclSpecial.
		aclSpecial = dialog.getSpecial();

		/* send some information in user token */
		String  ackMsg;
		String  repGroup, gridMgrPortStr=null;
		long      code, cpu, model, left, expire, lockport;

		// Order must match the reply layout; userToken is the value getUserPass returns later.
		ackMsg      = reply.unpackNextString();
		code        = reply.unpackNextLong(4);
		model       = reply.unpackNextLong(4);
		cpu         = reply.unpackNextLong(4);
		left        = reply.unpackNextLong(4);
		expire        = reply.unpackNextLong(4);
		repGroup    = reply.unpackNextString();
		lockport        = reply.unpackNextLong(4);
		userToken   = reply.unpackNextString();
		// Only the two newer reply ids carry grid-manager fields, so grid status is reset for
		// older ones.
		if ((ReplyMsg.SERV_SPDS_INIT_454_REPL == reply.id) || (ReplyMsg.SERV_SPDS_INIT_V52_REPL == reply.id)) {
			gridMgrHost = reply.unpackNextString();
			gridMgrPortStr = reply.unpackNextString();
			// Both strings must be non-empty. The port is decoded with Long.decode, so "7551" and
			// "0x1D7F" both parse, and a bad string clears grid status and shows an error.
			if ((0 < gridMgrHost.length()) && (0 < gridMgrPortStr.length()) ) {
				try {
					gridMgrPort = Long.decode(gridMgrPortStr).longValue();
				} catch (NumberFormatException nfe) {
					gridMgrHost = null;
					gridMgrPort = -1;
					SpdError.showError("Could not convert Grid-Manager's Port number from string " +
							   "\"" + gridMgrPortStr + "\" to long.");
				}
			} else {
				gridMgrHost = null;
				gridMgrPort = -1;
			}
		} else {
			gridMgrHost = null;
			gridMgrPort = -1;
		}
		// These stay -1 unless the reply is the newest id.
		long	perfLevel = -1, shUsrProx = -1;
		if (ReplyMsg.SERV_SPDS_INIT_V52_REPL == reply.id) {	// SPDS 5.2
			perfLevel = reply.unpackNextLong(4);
			shUsrProx = reply.unpackNextLong(4);
		}

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("    ackmsg=\"" + ackMsg + "\"");
			DiagDialog.writeln("    code=" + code);
			DiagDialog.writeln("    model=" + model);
			DiagDialog.writeln("    cpu=" + cpu);
			DiagDialog.writeln("    left=" + left);
			DiagDialog.writeln("    expire=" + expire);
			DiagDialog.writeln("    group=\"" + repGroup + "\"");
			DiagDialog.writeln("    lockport=" + lockport);
			DiagDialog.writeln("    token=\"****\"");
			DiagDialog.writeln("    tokenLen=\"" + userToken.length());
			DiagDialog.writeln("    GridHost=\"" + gridMgrHost + "\"");
			DiagDialog.writeln("    GridHostLen=\"" + ((null == gridMgrHost) ? 0 : gridMgrHost.length()));
			DiagDialog.writeln("    GridSrvPort=\"" + gridMgrPortStr + "\"");
			DiagDialog.writeln("    GridSrvPortLen=\"" + ((null == gridMgrPortStr) ? 0 : gridMgrPortStr.length()));
			DiagDialog.writeln("    perfLevel=" + perfLevel);
			DiagDialog.writeln("    shUsrProx=" + shUsrProx);
		}
		// The validation connection is closed on success too; later work goes through OperUtil.
		closeSpd();
		return true;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////
	// list all names on the names server
	//
	public void doNameSrvNameAll()
	{
		// Sends a one-byte NAME_ALL request and logs the first entry of the reply. The reply's
		// oper port is saved in operPortNum.
		byte  msgPacket[] = {0,};
		SpdsCrypt crypt = new SpdsCrypt();

		logPrint("******************************");
		logPrint("*** Getting NameSrvNameAll ***");
		logPrint("******************************");

		if (connectionFailed() ) {		// need to reconnect
			logPrint("*** ERROR *** socket not available in doNameSrvNameAll");
			return;
		}

		// Unlike the other requests, this header uses the method name "NAME".
		byte[]  msgHdr = composeMsgHdr(ReplyMsg.NSERV_NAME_ALL_METH, msgPacket.length, "NAME");
		byte[] encbuf = crypt.encrypt(msgPacket);

		SpdsCrypt.condPrintBuf("Pos-Header",msgHdr);
		SpdsCrypt.condPrintBuf("Enc-Buffer",encbuf);

		// send message
		try {
			logPrint("Header length to write " + msgHdr.length);
			// Diagnostics here go to standard error as well as to logPrint.
			if (output == null) {
				logPrint("Output stream is NULL");
				return;
			} else {
				logPrint("Output stream is NON-NULL");
				output.write(msgHdr, 0, msgHdr.length);
				System.err.println("    wrote " + msgHdr.length +" bytes");
				System.err.println("Packet length to write " + encbuf.length);
				output.write(encbuf, 0, encbuf.length);
				System.err.println(  "Sent NameAll Msg len="+msgHdr.length + " + " + encbuf.length);
			}
		} catch (IOException ioe) {
			logPrint("IO Exception writing NameAll msg: " + ioe);
			close();
			return;
		}

		// view reply from the server
		boolean      be       = true;
		ReplyMsg  reply = new ReplyMsg();

		// Auto-endianness lets the reply reader decide byte order, which getEndianess then reports
		// for the field parsing below.
		reply.setAutoEndianess(true);
		logPrint("Reply Object created (auto Endian), getting reply");
		int rc = reply.getReply(input);
		if (rc < 0) {
			logPrint("*** ERROR *** Reading NameServer Reply " + rc);
			return;
		} else {
			logPrint("Reply Obtained");
			System.err.println("Msg Id:     " + reply.id );
			System.err.println("Msg Len:    " + reply.len );
			System.err.println("Msg Name:   " + new String(reply.name) );
			System.err.println("Msg RCode:  " + reply.rcode );
			System.err.println("Msg RClass: " + reply.rclass );
			msgPacket = reply.decbuf;
		}

		logPrint("Unpacking information");
		be = reply.getEndianess();
		logPrint("Reply Endianess: " + be);
		// The first 4 bytes are always read big-endian, whichever order the rest uses.
		long   servLen = unpackLong(msgPacket, 0, 4);
		long   idNum, servPort, operPort, logPort, aclOn;
		String nameStr;
		long nameLen, serMagic;
		logPrint("    servLen=" + servLen);
		if (be) {
			logPrint("Unpacking Big Endian");
			idNum    = unpackLong(msgPacket, 4, 4);
			servPort = unpackLong(msgPacket, 8, 4);
			operPort = unpackLong(msgPacket, 12, 4);
			logPort  = unpackLong(msgPacket, 16, 4);
			aclOn    = unpackLong(msgPacket, 20, 4);
			// Fixed offsets: five 4-byte numbers at 4 to 20, name text from offset 24, its length
			// at 64 and the magic at 68, so only the first entry is read.
			nameLen  = unpackLong(msgPacket, 64, 4);
			logPrint("    nameLen=" + nameLen);
			// The name is read using the length stored after it, at offset 64.
			nameStr  = new String(msgPacket, 24, (int)nameLen);
			serMagic = unpackLong(msgPacket, 68, 4);
		} else {
			logPrint("Unpacking little Endian");
			idNum    = unpackLongRev(msgPacket, 4, 4);
			servPort = unpackLongRev(msgPacket, 8, 4);
			operPort = unpackLongRev(msgPacket, 12, 4);
			logPort  = unpackLongRev(msgPacket, 16, 4);
			aclOn    = unpackLongRev(msgPacket, 20, 4);
			nameLen  = unpackLongRev(msgPacket, 64, 4);
			logPrint("    nameLen=" + nameLen);
			nameStr  = new String(msgPacket, 24, (int)nameLen);
			serMagic = unpackLongRev(msgPacket, 68, 4);
		}

		// The entry count is estimated by dividing the length by 68; for example, a length of 136
		// logs 2 entries.
		logPrint("Info len " + servLen + " num entries " + (servLen/68) );
		logPrint("    Id Num    " + idNum);
		logPrint("    Serv Port " + servPort);
		logPrint("    Oper Port " + operPort);
		logPrint("    Log  Port " + logPort);
		logPrint("    ACL ON    " + aclOn);
		logPrint("    Name Len  " + nameLen);
		logPrint("    Name \"" + nameStr + "\"");
		// Logs each character with its numeric code so that padding or hidden characters in the
		// name can be seen.
		for (int k=0; k < nameLen; k++) {
			int v = nameStr.charAt(k);
			logPrint("    " + k + ": '" + nameStr.charAt(k) + "' " + v);
		}
		logPrint("    Magic     " + serMagic);

		// save important information
		operPortNum = operPort;
	}

	/**
	 * connect to SPD server
	 * @param hostname   - DNS name of host
	 * @param port       - port number of the SPD server
	 */
	public boolean connectSPDS(String hostname, int port) {
		// With SSL, spdsSock stays null and the streams come from the shared jsock handle, which
		// closeSpd releases through spdSock.
		if (isServerSSL()) {		// SSL: spdsInput/spdsOutput go through an Spjsock handle
			// A negative handle means the SSL open failed; no stream is fetched in that case.
			spdSock = ParentUtil.openSSL(jsock, hostname, port);
			if (spdSock < 0) {
				errorTxt = new String("SSL connection to SPD Server failed");
				condLog("*** ERROR *** " + errorTxt);
				return false;
			}
			spdsInput = ParentUtil.sslInput(jsock, spdSock);
			spdsOutput = ParentUtil.sslOutput(jsock, spdSock);
			try {
				// Any failure after the handle opened falls through to closeSpd, so the handle is
				// not left open.
				if (pullSpdsMagicFromInput(spdsInput)) return true;
			} catch (IOException e) {
				errorTxt = new String("Connection Failed processing ACK");
				condLog("*** ERROR *** " + errorTxt);
			}
			closeSpd();
			return false;
		}
		// The plain path uses the same exception-to-text mapping as connectNameServer.
		try {
			spdsSock = new Socket(hostname, port);
		} catch (UnknownHostException e) {
			errorTxt = new String("Check hostname spelling");
			condLog("*** ERROR *** " + errorTxt);
			spdsSock = null;
		} catch (ConnectException e) {
			errorTxt = new String("Connection Refused");
			condLog("*** ERROR *** " + errorTxt);
			spdsSock = null;
		} catch (NoRouteToHostException e) {
			errorTxt = new String("Connection attempt timed out");
			condLog("*** ERROR *** " + errorTxt);
			spdsSock = null;
		} catch (IOException e) {
			errorTxt = new String("IO Exception" + e);
			condLog("*** ERROR *** " + errorTxt);
			spdsSock = null;
		}

		// Returns without touching the name-server connection; validateUserPass then does the full
		// close.
		if (spdsSock == null) return false;

		if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
			DiagDialog.writeln("SPD Server Connected: " + spdsSock);
			DiagDialog.writeln("    IsConnectedFlag: " + spdsSock.isConnected() );
		}

		try {
			spdsInput = spdsSock.getInputStream();
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) DiagDialog.writeln("    obtained input stream");
			spdsOutput = spdsSock.getOutputStream();
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) DiagDialog.writeln("    obtained output stream");
			// A short magic read here resets the whole object through close, not just this
			// connection.
			if (false == pullSpdsMagicFromInput(spdsInput)) {
				close();
				spdsSock = null;
				return false;
			}
		} catch (IOException e) {
			errorTxt = new String("Connection Failed processing ACK");
			condLog("*** ERROR *** " + errorTxt);
			// After an IOException only the field is nulled; the caller's closeSpd and close
			// finish the cleanup.
			spdsSock = null;
			return false;
		}
		return true;
	}

	/** read the SPD Server magic number (plain or SSL stream) */
	private boolean pullSpdsMagicFromInput(InputStream is) throws IOException {
		// Reads the first 4 bytes the server sends and folds them big-endian into spdsMagic; false
		// means the stream ended early.
		int len = 4;
		byte []buf = new byte[len];
		if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
			DiagDialog.writeln("Waiting for magic number: " + len);
		int n = readFully(is, buf, len);	// the bytes may arrive in pieces
		if (len == n) {
			for (int i=0; i < len; i++)
				spdsMagic = (spdsMagic << 8) + (buf[i] & (long)0xFF);
			if(DiagDialog.getOption( DiagDialog.CONNECTION ) )
				DiagDialog.writeln("Spd Server Magic number received: "+spdsMagic+
						   "  0x"+Long.toHexString(spdsMagic) );
			return true;
		}
		errorTxt = new String("Reading Spd Server magic number, expected " + len + " bytes received " + n);
		condLog("*** ERROR *** " + errorTxt);
		return false;
	}

	/**
	 * Set only by a successful validateUserPass and cleared by close.
	 */
	public boolean isAclSpecial() { return aclSpecial; }

	/** read len bytes, continuing across partial reads; fewer only at the end of the stream */
	public static int readFully(InputStream input, byte []buf, int len) throws IOException {
		int total = 0;
		// Keeps reading until len bytes are in or read returns -1 at end of stream. For example, 4
		// bytes arriving as 1 then 3 give two reads and a total of 4.
		for (int n; total < len && 0 < (n = input.read(buf, total, len - total)); total += n);
		return total;
	}

	/** pack Long number into specified byte array */
	public static int packLong(long val, byte  []buf, int off, int len) {
		// Only 0 to 4 bytes are allowed; a bad length returns -1 as the offset.
		if (len < 0 || len > 4) {
			logPrint("*** ERROR *** Invalid len " + len + " in packLong()");
			return -1;
		}
		// Writes the low len bytes big-endian from the last position backward; for example,
		// 0x01020304 with len 4 gives 01 02 03 04, and higher bits are dropped.
		for (int i = off + len - 1; i >= off; i--) {
			buf[i] = (byte)(val & 0xFF);
			val = val >> 8;
		}
		return off + len;
	}

	/**
	 * Little-endian version of packLong: 0x01020304 gives 04 03 02 01, and it returns the offset
	 * just past the field.
	 */
	public static int packLongRev(long val, byte  []buf, int off, int len) {
		if (len < 0 || len > 4) {
			logPrint("*** ERROR *** Invalid len " + len + " in packLongRev()");
			return -1;
		}
		for (int i =  off; i < off + len; i++) {
			buf[i] = (byte)(val & 0xFF);
			val  = val >> 8;
		}
		return off + len;
	}

	/** unpack Long number from specified byte array */
	public static long unpackLong(byte  []buf, int off, int len) {
		if (len < 0 || len > 4) {
			logPrint("*** ERROR *** Invalid len " + len + " in unpackLong()");
			return 0;
		}
		long  val = 0;
		// Reads len bytes big-endian into a non-negative value; bytes 01 02 give 258. A bad length
		// returns 0.
		for (int i = off; i <= off + len - 1; i++)
			val = (val << 8) + (buf[i] & (long)0xFF);
		return val;
	}

	/**
	 * Little-endian reader: bytes 01 02 give 0x0201, which is 513.
	 */
	public static long unpackLongRev(byte  []buf, int off, int len) {
		if (len < 0 || len > 4) {
			logPrint("*** ERROR *** Invalid len " + len + " in unpackLongRev()");
			return 0;
		}
		long val = 0;
		for (int i = off + len - 1; i >= off; i--)
			val = (val << 8) + (buf[i] & (long)0xFF);
		return val;
	}

	/** pack String into specified byte array */
	public static int packString(String s, byte  []buf, int off) {
		int len;
		byte sb[] = null;
		// A null string packs as a zero length and no text, which the LIBNAME_INFO8 request relies
		// on.
		if ( null == s ) {
			len = 0;
			sb = null;
		} else {
			len = s.length();
			sb = s.getBytes();
		}

		// A 4-byte big-endian length comes first, then the raw bytes; "AB" takes 6 bytes in all.
		off = packLong(len, buf, off, 4);
		for (int j = 0; j < len; j++)
			buf[off+j] = sb[j];
		return off + len;
	}

	/** unpack String from specified byte array */
	public static String unpackString(byte  []buf, int off) {
		// Reads the 4-byte length at off and then that many bytes as text, the reverse of
		// packString.
		if (buf.length < 4) {
			logPrint("*** ERROR *** unpackString buf too short");
			return null;
		}
		int len = (int)unpackLong(buf, off, 4);
		return new String(buf, off+4, len);
	}

	/** pack String into specified byte array
	 * NOTE: this will pack into the field max bytes, adding blank as needed
	 */
	public static int packChar(String s, byte  []buf, int off, int max) {
		// Writes exactly max bytes: "ab" with max 4 gives 'a', 'b', ' ', ' ', and longer text is
		// cut at max. It returns off + max.
		int len = s.length();
		byte sb[] = s.getBytes();

		for (int i = 0 ;  i < max;  i++, off++)
			buf[off] = (len > i) ? sb[i] : (byte) ' ';
		return off;
	}

	/** unpack String from specified byte array
	 * NOTE this does not do any space trimming
	 */
	public static String unpackChar(byte  []buf, int off, int max) {
		// Reads max bytes as a string with any blank padding left in place.
		return new String(buf, off, max);
	}

	/*** compose the 12-byte message header: id, total length, method name ***/
	public static byte[] composeMsgHdr(int id, int len, String name) {
		// The three-argument form always builds a big-endian header.
		if(DiagDialog.getOption( DiagDialog.MESSAGES ) ) DiagDialog.writeln("Composing Msg " + id + " in Normal order");
		return composeMsgHdr(id, len, name, true);
	}

	/**
	 * Builds a 12-byte header: id in bytes 0 to 3, total length in bytes 4 to 7 and the method
	 * name in bytes 8 to 11.
	 */
	public static byte[] composeMsgHdr(int id, int len, String name, boolean bigEndian) {
		byte  []msg = new byte[12];
		byte[] nb = name.getBytes();

		if (bigEndian) {
			packLong(id, msg, 0, 4);
			// The length field counts the header too; a 29-byte packet gives 41.
			packLong(len+12, msg, 4, 4);
			if(DiagDialog.getOption( DiagDialog.MESSAGES ) ) {
				DiagDialog.writeln("    Packing Msg Id Normal (Big-Endien)");
				DiagDialog.write("    Packing Len Normal, ");
			}
		} else {
			packLongRev(id, msg, 0, 4);
			packLongRev(len+12, msg, 4, 4);
			if(DiagDialog.getOption( DiagDialog.MESSAGES ) ) {
				DiagDialog.writeln("    Packing Msg Id Reversed (Lil-Endien");
				DiagDialog.write("    Packing Len Reversed, ");
			}
		}

		if(DiagDialog.getOption( DiagDialog.MESSAGES ) ) DiagDialog.writeln("  Meth Type: " + name);

		// The name is cut or zero-padded to 4 bytes, so "METH" fills all four.
		for (int i=0; i < 4; i++)
			msg[8 + i] = (i < nb.length) ? nb[i] : (byte)0;
		return msg;
	}

	/**
	 * Closes the name-server socket and both OperUtil objects, then resets every field, including
	 * the ports and the magic numbers.
	 */
	public void close() {
		if (sock != null) {
			condLog("Closing Name Server socket.");
			try { sock.close(); } catch (IOException e) { logPrint("Close Exception: " + e); }
			sock = null;
		}
		if (null != oper) oper.close();
		if (null != gridOper) gridOper.close();
		// After the reset connectionFailed returns true and the getters return their defaults.
		initializeServUtil();
	}

	/** close the SPDS socket (plain or SSL) */
	public void closeSpd() {
		// Releases the SSL handle if one is open, then the plain socket if one is open; it can be
		// called again safely because both fields are cleared.
		if (spdSock >= 0) {
			condLog("Closing SPDS socket.");
			jsock.spsockClose(spdSock);
			spdSock = -1;
		}
		try {
			if (null != spdsSock) spdsSock.close();
		} catch (IOException ioe) {
			// do nothing
		}
		spdsSock = null;
	}

	/**
	 * Writes to the diagnostics dialog without checking any option.
	 */
	private static void logPrint( String s )
	{ DiagDialog.writeln(s); }

	private void condLog() { condLog(null); }
	/**
	 * Writes only when the CONNECTION option is on.
	 */
	private void condLog(String s) { if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) logPrint(s); }

	/**
	 * Dumps a buffer only when both the condLog constant and the CONNECTION option are on.
	 */
	private static final void condBufPrint(String s, byte[] buf) {
		if(condLog) { if(DiagDialog.getOption( DiagDialog.CONNECTION ) ) SpdsCrypt.condPrintBuf(s, buf); }
	}
}
