package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

/*
	Drives the API to the grid manager 
*/

public class GridUtil {

	private static final boolean condLog  = false;
	private static final boolean traceLog = false;

	protected 	Socket 			sock		= null;
	protected	InputStream		input		= null;
	protected	OutputStream	output		= null;

	private 	String 			myHost 		= null;
	private 	int				myPort 		= -1;

	private 	String			errorTxt	= null;

	// indicates endianess of clients for outgoing and incoming messages
	private boolean				bigEndian 	= true;

	// The GridGetInfo type flags - the request "types"
	//		AllHosts, Domains-Host, AllDomains, Hosts-Domain 
	public static long GRIDINFO_ALLHOSTS	= 1;	// All Grid Host Serv/Node info
	public static long GRIDINFO_LIBSHOST 	= 2;	// All Domains and Info for just one host
	public static long GRIDINFO_ALLLIBS	 	= 3;	// Just All Domains Info
	public static long GRIDINFO_HOSTSLIB	= 4;	// All Hosts w/Info for one Domain

	// names of the Grid request types, indexed by type - 1
	private static String GRIDINFO_TYPE_NAMES[] = {
		"All-Hosts",
		"Libs-Host",
		"All-Libs",
		"Hosts-Lib"
	};

	//--------------------------------------------------------------------
	//-------------------------- CONSTRUCTORS ----------------------------
	//--------------------------------------------------------------------

	//-------------- GridUtil Constructor ------------------------
	//-- Sets up the defaults
	public GridUtil() {
		traceLog(">>>>GridUtil.GridUtil():");

		if (DiagDialog.getOption(29)) {
			DiagDialog.writeln("Constructor: GridUtil");
		}

		initGridUtil();

		traceLog("    <<<<GridUtil.GridUtil():");
	}

	//-------------- GridUtil Constructor with Open Connect ------------
	// Sets up defaults and opens a connection to a GridMgr.
	//------------------------------------------------------------------
	public GridUtil(String hostname, int port) {
		traceLog(">>>>GridUtil.GridUtil() with Open:");
		traceLog("    Host=" + hostname + "  Port: " + port);

		if (DiagDialog.getOption(29)) {
			DiagDialog.writeln("Constructor: GridUtil with Open");
		}

		initGridUtil();

		if (!connectGridMgr(hostname, port)) {
			DiagDialog.writeln("GridUtil.connectGridMgr FAILED!");
			return;
		}

		traceLog("    <<<<GridUtil.GridUtil() with Open:");
	}

	//-------------- initGridUtil ---------------------------------------
	// Initializes instance state, resets variables to null 
	//-------------------------------------------------------------------
	private void initGridUtil() {
		traceLog(">>>>GridUtil.initGridUtil");

		close();

		input	= null;		// input from connectd gridmgr
		output	= null;		// output to connected gridmgr
		myHost 	= null;		// host of connected gridmgr
		myPort 	= -1;		// port of connected gridmgr

		traceLog("    <<<<GridUtil.initGridUtil");
	}

	//-------------- connectGridMgr -------------------------------
	// Opens the gridmgr socket with the host/port.
	// After success, the default socket will be the gridmgr connection.
	// The gridmgr will be closed automatically on replies for gridInfo
	//---------------------------------------------------------------
	public boolean connectGridMgr(String hostname, int port) {
		traceLog(">>>>GridUtil.connectGridMgr:");
		traceLog("    Host=" + hostname + "  Port: " + port);

		if (DiagDialog.getOption(32)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    ----------------------------- DOING connectGridMgr ---------------------");
			DiagDialog.writeln("    HostName=\"" + hostname + "\"   Port: " + port);
		}

		if ((null != sock) && (!sock.isClosed())) {
			java.lang.Error err = new java.lang.Error(
				"connecting to GridMgr when socket is already open.");
			SpdError.internalError(err, 2401, true);
		}
					
		try {
			sock = new Socket(hostname, port);
		} catch (UnknownHostException e) {
			errorTxt = new String(
					"GridUtil.connectGridMgr: Unknown Host\n" 
					+ "Host: " + hostname + "  Port: " + port);
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;  // force kill any hope of it working
		} catch (ConnectException e) {
			errorTxt = new String(
					"GridUtil.connectGridMgr: GridMgr Connection Refused.\n" 
					+ "Host: " + hostname + "  Port: " + port);
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;  // force kill any hope of it working
		} catch (NoRouteToHostException e) {
			errorTxt = new String(
					"GridUtil.connectGridMgr: GridMgr Connection attempt timed out.\n" 
					+ "Host: " + hostname + "  Port: " + port);
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;  // force kill any hope of it working
		} catch (IOException e) {
			errorTxt = new String(
					"GridUtil.connectGridMgr: GridMgr Connection IO Exception.\n" 
					+ "Host: " + hostname + "  Port: " + port
					+ "\nIO Exception: " + e);
			logPrint("*** ERROR *** " + errorTxt);
			sock = null;
		}

		if (sock == null) {
			if (DiagDialog.getOption(29)) {
				DiagDialog.writeln("    <<<<GridUtil.connectGridMgr:");
			}

			return false;
		}

		if (DiagDialog.getOption(29)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    ------- GridUtil.connectGridMgr() -OPENING Grid-Mgr PORT ------------------");
			DiagDialog.writeln("    Hostname=\"" + hostname + "\"");
			DiagDialog.writeln("    Port=    \"" + port + "\"");
			DiagDialog.writeln("");
			DiagDialog.writeln("    GridOper Connected: " + sock);
			DiagDialog.writeln("    IsConnectedFlag: " + sock.isConnected());
		}

		try {
			input = sock.getInputStream();

			if (DiagDialog.getOption(29)) {
				DiagDialog.writeln("    obtained input stream");
			}

			output = sock.getOutputStream();

			if (DiagDialog.getOption(29)) {
				DiagDialog.writeln("    obtained output stream");
			}
		} catch (IOException e) {
			errorTxt = new String(
				"GridUtil.connectGridMgr: GridMgr Opening in/out streams.\n" 
				+ "Host: " + hostname + "  Port: " + port);

			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock = null;

			traceLog("    <<<<GridUtil.connectGridMgr:");

			return false;
		}

		if (null == input || null == output) {
			errorTxt = new String(
				"GridUtil.connectGridMgr: GridMgr invalid"
				+ "input/output streams.\n" 
				+ "Host: " + hostname + "  Port: " + port);

			logPrint("*** ERROR *** " + errorTxt);
			close();
			sock = null;

			traceLog("    <<<<GridUtil.connectGridMgr:");

			return false;
		}

		myHost = hostname;
		myPort = port;

		if (DiagDialog.getOption(29)) {
			DiagDialog.writeln("GridUtil.connectGridMgr Success!");
		}

		traceLog("    <<<<GridUtil.connectGridMgr:");
		return true;
	}

	public boolean errorOccurred() { 
		return (null == sock) || (null != errorTxt); 
	}

	public String getErrorTxt() { 
		String stripTxt = new String(errorTxt);
		stripTxt.charAt(stripTxt.length() - 1);

		while ((stripTxt.endsWith("\n")) || (stripTxt.endsWith("\r"))
			|| (stripTxt.endsWith("\u0000"))) {
			stripTxt = stripTxt.substring(0, stripTxt.length() - 1);
		}

		return stripTxt; 
	}

	public void clearErrorTxt() {
		if ((null != sock) && (sock.isConnected())) {
			errorTxt = null;
		}
	}


	//------------------------------------------------------------------
	//------------------------ GETTER METHODS --------------------------
	//------------------------------------------------------------------

	// Returns the endianess of the clients, big or (false is) little.
	public boolean getEndianess() { return bigEndian; }


	//------------------------------------------------------------------
	//------------------------ UTIL METHODS ----------------------------
	//------------------------------------------------------------------

 
	//------------------------------------------------------------------
	//-------------------- requestGridInfo ------------------------------
	// Sends a GRID_INFO request to the gridmgr.
	// Returns the reply count, or -1 if the request could not be written.
	//--------------------------------------------------------------------
	public int requestGridInfo(long infoType, String domain, String host) {
		traceLog(">>>>GridUtil.requestGridInfo:");

		if (DiagDialog.getOption(30)
			|| DiagDialog.getOption(32)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    ----------------------------- DOING requestGridInfo ---------------------");
			DiagDialog.writeln("    InfoType= " + infoType 
				+ " = " + GRIDINFO_TYPE_NAMES[(int)infoType - 1]);
			DiagDialog.writeln("    DomainName= \"" + domain + "\"");
			DiagDialog.writeln("    HostName=\"" + host + "\"");
			DiagDialog.writeln("");
		}

		String domStr  = (null == domain  ? "" : domain);
		String hstStr  = (null == host    ? "" : host);

		// 4-byte info type, two length-prefixed strings, trailing 4 bytes
		int msgLen = 4
				   + 4 + domStr.length()
				   + 4 + hstStr.length()
				   + 4;

		byte[] msgPacket = 	new byte[msgLen];

		int offset = 0;
		offset = ServUtil.packLong(infoType, msgPacket, offset, 4);
		offset = ServUtil.packString(domStr, msgPacket, offset);
		offset = ServUtil.packString(hstStr, msgPacket, offset);

		byte[] msgHdr = ServUtil.composeMsgHdr(
				113, msgLen, "METH", bigEndian);

		if (DiagDialog.getOption(30)) {
			SpdsCrypt.condPrintBuf("Pre-Header", msgHdr);
			SpdsCrypt.condPrintBuf("Pre-Packet", msgPacket);
		}
		try {
			if (DiagDialog.getOption(30)) {
				DiagDialog.writeln("GRID_INFO Header length to write " + msgLen); 
			}

			output.write(msgHdr, 0, msgHdr.length); // send the message header

			if (DiagDialog.getOption(30)) {
				DiagDialog.writeln("    wrote " + msgHdr.length + " bytes");
				DiagDialog.writeln("Packet length to write " + msgLen);
			}

			output.write(msgPacket, 0, msgLen);

			if (DiagDialog.getOption(30)) {
				DiagDialog.writeln("Sent GRID_INFO Msg len=" + msgLen);
			}
		} catch (IOException ioe) {
			errorTxt = new String(
				"IO Exception writing GRID_INFO msg: " + ioe);
			logPrint("*** ERROR *** " + errorTxt);
			close();
			return -1;
		}

		if (DiagDialog.getOption(31)) {
			DiagDialog.writeln("GRID_INFO getting reply msg");
		}

		int replyCnt = 0;

		traceLog("    <<<<GridUtil.requestGridInfo:");
		return replyCnt;
	}



	//------------------------------------------------------------------
	//-------------------- readGridInfoReplies ------------------------------
	// Checks that the node array can hold the expected replies.
	//------------------------------------------------------------------
	public void readGridInfoReplies(int replyCnt, GridInfoReply nodes[]) {

		traceLog(">>>>GridUtil.readGridInfoReplies:");

		if (DiagDialog.getOption(32)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    --------------------------- DOING readGridInfoReplies -------------------");
			DiagDialog.writeln("    Expected Reply Count=" + replyCnt);
		}

		if (0 == replyCnt) {
			if (DiagDialog.getOption(32)) {

				DiagDialog.writeln(
					  "    Requesting " + replyCnt 
					+ "replies "
					+ "from GridUtil.readGridInfoReplies."); 
				DiagDialog.writeln("Ignoring request.");
			}

			return;
		}

		if ((null == nodes) || (replyCnt > nodes.length)) {
			String estr = "Grid Topology Node array is too "
				+ "small (less than " + replyCnt + " elements) or NULL\n"
				+ "Size=" + (null == nodes ? -1 : nodes.length)
				+ "  Array=" + (null != nodes ? "non-" : "") + "NULL\n";

			java.lang.Error err = new java.lang.Error(estr);
			SpdError.internalError(err, 2401, false);

			return;
		}

		traceLog("    <<<<GridUtil.readGridInfoReplies:");
	}


	//------------------------------------------------------------------
	//-------------------- getGridInfoAllHosts -------------------------
	// Asks the Mon for All Host and Domain info thru the gridMgr socket.
	// - calls write request and read replies from monitor
	//------------------------------------------------------------------
	public GridInfoReply[] getGridInfoAllHosts() {
		traceLog(">>>>GridUtil.getGridInfoAllHosts:");

		if (DiagDialog.getOption(32)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    -------------------------- DOING getGridInfoAllHosts -------------");
		}


		int replyCnt = requestGridInfo(GRIDINFO_ALLHOSTS, "", "");

		if (0 > replyCnt) {
			SpdError.showError(
				"ERROR: " + errorTxt + "\nWhile getting "
				+ "Grid Info for All Hosts.");

			traceLog("    <<<<GridUtil.getGridInfoAllHOsts:");

			return null;
		}

		GridInfoReply replies[] = new GridInfoReply[replyCnt];

		readGridInfoReplies(replyCnt, replies);

		DiagDialog.writeln(
			"================= " + replyCnt
			+ " Grid Nodes obtained from GridMgr " 
			+ "====================");

		for (int i = 0; i < replyCnt; i++) {
			DiagDialog.writeln(
				"Reply: " + i + "\n"
				+ replies[i].nodeToString("    "));
		}

		close();  // close connection

		traceLog("    <<<<GridUtil.getGridInfoAllHosts:");
		return replies;
	}

	//------------------------------------------------------------------
	//-------------------- getGridInfoAllDomains -----------------------
	//------------------------------------------------------------------
	public GridInfoReply[] getGridInfoAllDomains() {
		traceLog(">>>>GridUtil.getGridInfoAllDomains:");

		if (DiagDialog.getOption(32)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    ------------------------- DOING getGridInfoAllDomains ----------");
		}

		int replyCnt = requestGridInfo(GRIDINFO_ALLLIBS, "", "");
		if (0 > replyCnt) {
			SpdError.showError(
				"ERROR: " + errorTxt + "\nWhile getting "
				+ "Grid Info for All Domains.");

			traceLog("    <<<<GridUtil.getGridInfoAllDomains:");

			return null;
		}

		GridInfoReply replies[] = new GridInfoReply[replyCnt];

		readGridInfoReplies(replyCnt, replies);

		close();

		traceLog("    <<<<GridUtil.getGridInfoAllDomains:");
		return replies;
	}

	//------------------------------------------------------------------
	//---------------------- getGridInfoDomainAllHosts -----------------
	//------------------------------------------------------------------
	public GridInfoReply[] getGridInfoDomainAllHosts(String domName) {
		traceLog(">>>>GridUtil.getGridInfoDomainAllHosts:");

		if (DiagDialog.getOption(32)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    ------------------------- DOING getGridInfoDomainAllHosts ----------");
		}

		int replyCnt = requestGridInfo(GRIDINFO_HOSTSLIB, domName, null);

		if (0 > replyCnt) {
			SpdError.showError(
				"ERROR: " + errorTxt + "\nWhile getting "
				+ "Grid Info All Hosts for Domain: " + domName);

			traceLog("    <<<<GridUtil.getGridInfoDomainAllHosts:");

			return null;
		}

		GridInfoReply replies[] = new GridInfoReply[replyCnt];

		readGridInfoReplies(replyCnt, replies);

		close();

		DiagDialog.writeln(
			"================= Get " + replyCnt 
			+ " Host LibInfos for Domain: " + domName
			+ " ==============");

		for (int i = 0; i < replyCnt; i++) {
			DiagDialog.writeln(
				"Reply: " + (i + 1) + "\n"
				+ replies[i].nodeToString("    "));
		}

		traceLog("    <<<<GridUtil.getGridInfoDomainAllHosts:");
		return replies;
	}


	//------------------------------------------------------------------
	//-------------------- getGridInfoHostAllDomains -----------------------
	//------------------------------------------------------------------
	public GridInfoReply[] getGridInfoHostAllDomains(String hostName) {
		traceLog(">>>>GridUtil.getGridInfoHostAllDomains:");

		if (DiagDialog.getOption(32)) {
			DiagDialog.writeln("");
			DiagDialog.writeln("    ------------------------- DOING getGridInfoHostAllDomains ----------");
		}

		int replyCnt = requestGridInfo(GRIDINFO_LIBSHOST, null, hostName);

		if (0 > replyCnt) {
			SpdError.showError(
				"ERROR: " + errorTxt + "\nWhile getting "
				+ "Grid Info All Libs for Host: " + hostName);

			traceLog("    <<<<GridUtil.getGridInfoHostAllDomains:");

			return null;
		}

		GridInfoReply replies[] = new GridInfoReply[replyCnt];

		readGridInfoReplies(replyCnt, replies);

		close();

		DiagDialog.writeln(
			"================= Get " + replyCnt 
			+ " Lib HostInfos for Host: " + hostName
			+ " ==============");

		for (int i = 0; i < replyCnt; i++) {
			DiagDialog.writeln(
				"Reply: " + (i + 1) + "\n" 
				+ replies[i].nodeToString("    "));
		}

		traceLog("    <<<<GridUtil.getGridInfoHostAllDomains:");
		return replies;
	}


	//------------------------------------------------------------------
	//-------------------- close -----------------------
	//-- closes the current gridmgr socket (for grid info request)
	//------------------------------------------------------------------
	public void close() {
		traceLog(">>>>GridUtil.close");

		if ((null != sock) && (!sock.isClosed())) {
			if (DiagDialog.getOption(29)) {
				DiagDialog.writeln("Closing GridMgr socket.");
			}

			try {
				sock.close();
			} catch (IOException e) {
				logPrint("*** ERROR *** GridMgr Close Exception: " + e);
			}
		}

		sock = null;

		traceLog("    <<<<GridUtil.close");
	}


	//------------------------------------------------------------------
	//------------------------------------------------------------------
	//------------------------- LOGGING ETC... -------------------------
	//------------------------------------------------------------------
	//------------------------------------------------------------------

	//---------------------------------------------------------------
	// simpler writeln
	//---------------------------------------------------------------
	private void logPrint(String s) { 
		DiagDialog.writeln(s);	
	}


	//---------------------------------------------------------------
	// conditional logging
	//---------------------------------------------------------------
	private void condLog() { 
		condLog(null); 
	}

	private void condLog(String s) {
		if (condLog) 
			logPrint(s); 
	}

	private void traceLog() { 
		traceLog(null); 
	}

	private void traceLog(String s) {
		if (DiagDialog.getOption(34))
			logPrint(s); 
	}


	//---------------------------------------------------------------
	// conditional logging of user-level control flow
	//---------------------------------------------------------------
	private void condLogUsr() { 
		condLogUsr(null); 
	}

	private void condLogUsr(String s) {
		if (DiagDialog.getOption(22))
			logPrint(s); 
	}

	//---------------------------------------------------------------
	// Prints the reply's header fields and its clear buffer.
	//---------------------------------------------------------------
	private void condReplyPrint(ReplyMsg reply) {
		DiagDialog.writeln("    Msg Id:       " + reply.id);
		DiagDialog.writeln("    Msg Len:      " + reply.len);
		DiagDialog.writeln("    Msg Name:     " + new String(reply.name));
		DiagDialog.writeln("    Msg RCode:    " + reply.rcode);
		DiagDialog.writeln("    Msg RClass:   " + reply.rclass);
		condBufPrint("Clear Reply Msg", reply.decbuf);
	}

	private void condBufPrint(String s, byte[] buf) {
 		SpdsCrypt.condPrintBuf(s, buf, false);
	}
}
