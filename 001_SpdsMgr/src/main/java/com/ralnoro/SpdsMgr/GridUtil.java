/*
 * Client for a grid manager server that sends one topology query over a TCP socket and returns the
 * hosts and libraries the server reports. A caller connects with connectGridMgr or the
 * two-argument constructor, then calls one of the getGridInfo* methods. Each of those sends a
 * request through requestGridInfo, reads the per-node reply messages through
 * collectGridInfoReplies and readGridInfoReplies, and then closes the socket. The socket, its two
 * streams and the sticky errorTxt are shared by every method, so each instance carries one query
 * at a time.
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

public class GridUtil {

    /**
     * Open connection to the grid manager; null means not connected, and close() always resets it
     * to null.
     */
    protected Socket sock = null;
    /**
     * Stream of the socket, read by ReplyMsg.getReply; close() leaves the reference set, but
     * closing the socket also closes this stream.
     */
    protected InputStream input = null;
    protected OutputStream output = null;
    /**
     * Set only after a fully successful connectGridMgr, together with myPort; initGridUtil resets
     * them to null and -1.
     */
    private String myHost = null;
    private int myPort = -1;
    /**
     * Last error message; it stays set until clearErrorTxt runs on a connected socket, so
     * errorOccurred reports an old failure even after a later success.
     */
    private String errorTxt = null;
    /**
     * Byte order passed to every message header and ReplyMsg; nothing in this class changes it, so
     * getEndianess always returns true.
     */
    private boolean bigEndian = true;

    private final static boolean condLog = false;
    private final static boolean traceLog = false;

    /**
     * Request type codes sent as the first 4 bytes of a GRID_INFO request; code N is named by
     * GRIDINFO_TYPE_NAMES[N-1].
     */
    public static long GRIDINFO_ALLHOSTS   = 1;
    public static long GRIDINFO_LIBSHOST   = 2;
    public static long GRIDINFO_ALLLIBS    = 3;
    public static long GRIDINFO_HOSTSLIB   = 4;

    /**
     * Diagnostic names indexed by type code minus one, so only codes 1 through 4 can be printed.
     */
    private static String[] GRIDINFO_TYPE_NAMES =
    {   "All-Hosts",        // [0] 
        "Libs-Host",        // [1] 
        "All-Libs",         // [2] 
        "Hosts-Lib"         // [3] 
    };

    /**
     * Builds an unconnected client; the caller must call connectGridMgr before any query.
     */
    public GridUtil() {
        traceLog(">>>>GridUtil.GridUtil():");

        if (DiagDialog.getOption(DiagDialog.GRID_INIT))
            DiagDialog.writeln("Constructor: GridUtil");

        initGridUtil();
        traceLog("    <<<<GridUtil.GridUtil():");
    }

    /**
     * Builds a client and connects at once; on failure it only logs, and the object is left with a
     * null socket, so callers should check errorOccurred.
     */
    public GridUtil(String hostname, int port) {
        traceLog(">>>>GridUtil.GridUtil() with Open:");
        traceLog("    Host=" +hostname +"  Port: " +port);

        if (DiagDialog.getOption(DiagDialog.GRID_INIT))
            DiagDialog.writeln("Constructor: GridUtil with Open");

        initGridUtil();
        if (!connectGridMgr(hostname, port)) {
            DiagDialog.writeln("GridUtil.connectGridMgr FAILED!");
            return;
        }
        traceLog("    <<<<GridUtil.GridUtil() with Open:");
    }

    /**
     * Closes any socket and clears the stream and endpoint fields; errorTxt and bigEndian are not
     * touched.
     */
    private void initGridUtil() {
        traceLog(">>>>GridUtil.initGridUtil");

        this.close();
        this.input = null;
        this.output = null;
        myHost = null;
        myPort = -1;
        traceLog("    <<<<GridUtil.initGridUtil");
    }

    /**
     * Opens the socket and both streams, returning true only when all three are usable; any
     * failure sets errorTxt, logs it, leaves sock null and returns false.
     */
    public boolean connectGridMgr(String hostname, int port) {
        traceLog(">>>>GridUtil.connectGridMgr:");
        traceLog("    Host=" +hostname +"  Port: " +port);

        if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"----------------------------- DOING connectGridMgr "
                +"---------------------");
            DiagDialog.writeln("    "
                +"HostName=\"" +hostname +"\"   Port: " +port);
        }
        // check if we trying to open a socket when one is already open!
        if (null != sock && !sock.isClosed()) {
            // A socket that is still open is reported through SpdError.internalError with code
            // 2401 before the new socket replaces the field.
            java.lang.Error err = new java.lang.Error(
                "connecting to GridMgr when socket is already open.");
            SpdError.internalError(err, 2401, true);
        }
        // The three specific exceptions are subclasses of IOException, so Java requires them to be
        // caught before the general IOException handler; each one gets its own message.
        try {
            sock = new Socket(hostname, port);
        } catch (UnknownHostException e) {
            errorTxt = new String("GridUtil.connectGridMgr: "
                +"Unknown Host\n"
                +"Host: " +hostname +"  Port: " +port);
            logPrint("*** ERROR *** " +errorTxt);
            sock = null;
        } catch (ConnectException e) {
            errorTxt = new String("GridUtil.connectGridMgr: "
                +"GridMgr Connection Refused.\n"
                +"Host: " +hostname +"  Port: " +port);
            logPrint("*** ERROR *** " +errorTxt);
            sock = null;
        } catch (NoRouteToHostException e) {
            errorTxt = new String("GridUtil.connectGridMgr: "
                +"GridMgr Connection attempt timed out.\n"
                +"Host: " +hostname +"  Port: " +port);
            logPrint("*** ERROR *** " +errorTxt);
            sock = null;
        } catch (IOException e) {
            errorTxt = new String("GridUtil.connectGridMgr: "
                +"GridMgr Connection IO Exception.\n"
                +"Host: " +hostname +"  Port: " +port
                +"\nIO Exception: " +e);
            logPrint("*** ERROR *** " +errorTxt);
            sock = null;
        }
        // Any failed socket creation ends here, with errorTxt already set by its catch block.
        if (null == sock) {
            if (DiagDialog.getOption(DiagDialog.GRID_INIT))
                DiagDialog.writeln("    <<<<GridUtil.connectGridMgr:");
            return false;
        }
        if (DiagDialog.getOption(DiagDialog.GRID_INIT)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"------- GridUtil.connectGridMgr() -OPENING Grid-Mgr PORT "
                +"------------------");
            DiagDialog.writeln("    Hostname=\"" +hostname +"\"");
            DiagDialog.writeln("    Port=    \"" +port +"\"");
            DiagDialog.writeln("");
            DiagDialog.writeln("    GridOper Connected: " +sock);
            DiagDialog.writeln("    IsConnectedFlag: " +sock.isConnected());
        }
        // The streams are fetched only after the socket exists; if either one fails, the socket is
        // closed again so no half-open connection stays in sock.
        try {
            input = sock.getInputStream();
            if (DiagDialog.getOption(DiagDialog.GRID_INIT))
                DiagDialog.writeln("    obtained input stream");
            output = sock.getOutputStream();
            if (DiagDialog.getOption(DiagDialog.GRID_INIT))
                DiagDialog.writeln("    obtained output stream");
        } catch (IOException e) {
            errorTxt = new String("GridUtil.connectGridMgr: "
                +"GridMgr Opening in/out streams.\n"
                +"Host: " +hostname +"  Port: " +port);
            logPrint("*** ERROR *** " +errorTxt);
            this.close();
            sock = null;
            traceLog("    <<<<GridUtil.connectGridMgr:");
            return false;
        }
        if ((null == this.input) || (null == this.output)) {
            errorTxt = new String("GridUtil.connectGridMgr: "
                +"GridMgr invalid"
                +"input/output streams.\n"
                +"Host: " +hostname +"  Port: " +port);
            logPrint("*** ERROR *** " +errorTxt);
            this.close();
            sock = null;
            traceLog("    <<<<GridUtil.connectGridMgr:");
            return false;
        }

        // The endpoint is recorded only on full success; errorTxt from an earlier failed attempt
        // is not cleared here.
        this.myHost = hostname;
        this.myPort = port;

        if (DiagDialog.getOption(DiagDialog.GRID_INIT))
            DiagDialog.writeln("GridUtil.connectGridMgr Success!");
        traceLog("    <<<<GridUtil.connectGridMgr:");
        return true;
    }

    /**
     * True when there is no socket or when any error text is recorded, so a closed client always
     * reports an error.
     */
    public boolean errorOccurred() {
        return ((null == sock)
            ||  (null != errorTxt)
            );
    }

    /**
     * Returns a copy of errorTxt, or an empty string for null, with trailing newline,
     * carriage-return and NUL characters removed one at a time; for example "Refused.\r\n" becomes
     * "Refused.".
     */
    public String getErrorTxt() {
        String stripTxt = new String((null == errorTxt) ? "" : errorTxt);
        char lastChar = stripTxt.isEmpty() ? '\0' : stripTxt.charAt(stripTxt.length()-1);
        while (stripTxt.endsWith("\n")
            || stripTxt.endsWith("\r")
            || stripTxt.endsWith("\0"))
            stripTxt = 
                stripTxt.substring(0, stripTxt.length()-1);
        return stripTxt;
    }

    /**
     * Clears the error only while a socket exists and is connected; with no socket the error
     * stays, and errorOccurred would still be true anyway.
     */
    public void clearErrorTxt() {
        if ((null != sock)
            && (sock.isConnected())) {
            errorTxt = null;
        }
    }

    public boolean getEndianess() { return (bigEndian); }

    /**
     * Sends one GRID_INFO request and reads its first reply, returning the number of node replies
     * that will follow; it returns -1 on a write failure and -2 on a bad reply, closing the socket
     * in both cases.
     */
    public int requestGridInfo(
        long infoType,
        String domain,
        String host) {
        traceLog(">>>>GridUtil.requestGridInfo:");

        if (DiagDialog.getOption(DiagDialog.GRID_METHOD)
            || DiagDialog.getOption(DiagDialog.GRID_OPER)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"----------------------------- DOING requestGridInfo "
                +"---------------------");
            // infoType must be 1 to 4 here, or the name lookup goes out of the array bounds.
            DiagDialog.writeln("    InfoType= " +infoType
                +" = " +GRIDINFO_TYPE_NAMES[(int)infoType-1]);
            DiagDialog.writeln("    DomainName= \"" +domain +"\"");
            DiagDialog.writeln("    HostName=\"" +host +"\"");
            DiagDialog.writeln("");
        }

        // Generate a 4-byte int and 2 strings to server.

        String domStr = (null == domain ? "" : domain);
        // Null domain or host is sent as an empty string, so a field is never missing from the
        // packet.
        String hstStr = (null == host ? "" : host);
        // Size of the packet body; for domain "" and host "h1" it is 4+4+0+4+2+4 = 18. The last 4
        // bytes are never packed and stay zero, as Java initialises new arrays.
        int msgLen =      4     // echo of infoType
            +4             // length of domStr
            +domStr.length()
            +4             // length of hstStr
            +hstStr.length() 
            +4             // trailing 4 zero bytes
        ;

        byte[] msgPacket = new byte[msgLen];
        int offset;
        // Each pack call returns the offset just past what it wrote, and that offset is passed to
        // the next call, so the fields sit end to end.
        offset = ServUtil.packLong(
                  infoType,
                  msgPacket,
                  0,
                  4);
        offset = ServUtil.packString(
                  domStr,
                  msgPacket,
                  offset);
        offset = ServUtil.packString(
                  hstStr,
                  msgPacket,
                  offset);
        // The header carries the body length msgLen, and it must be written before the body.
        byte[] msgHdr = ServUtil.composeMsgHdr(
            ReplyMsg.GRID_INFO_METH,
            msgLen,
            "METH",
            bigEndian);

        if (DiagDialog.getOption(DiagDialog.GRID_METHOD)) {
            SpdsCrypt.condPrintBuf("Pre-Header", msgHdr);
            SpdsCrypt.condPrintBuf("Pre-Packet", msgPacket);
        }

        try {
            if (DiagDialog.getOption(DiagDialog.GRID_METHOD))
                DiagDialog.writeln("GRID_INFO"
                    +" Header length to write "
                    +msgLen
                    );
            // The header goes first, then the body of exactly msgLen bytes.
            output.write(msgHdr, 0, msgHdr.length);
            if (DiagDialog.getOption(DiagDialog.GRID_METHOD))
                DiagDialog.writeln("    wrote "
                    +msgHdr.length
                    +" bytes");

            if (DiagDialog.getOption(DiagDialog.GRID_METHOD))
                DiagDialog.writeln("Packet length to write "
                    +msgLen
                    );
            output.write(msgPacket, 0, msgLen);
            if (DiagDialog.getOption(DiagDialog.GRID_METHOD))
                DiagDialog.writeln(
                    "Sent GRID_INFO"
                    +" Msg len="+msgLen);

        } catch (IOException ioe) {
            errorTxt = new String("IO Exception writing GRID_INFO msg: "
                +ioe);
            logPrint("*** ERROR *** " +errorTxt);
            this.close();
            return -1;
        }

        if (DiagDialog.getOption(DiagDialog.GRID_REPLY))
            DiagDialog.writeln("GRID_INFO getting reply msg");

        // The reply must be of type GRID_INFO_REPL; any nonzero rc is treated as a protocol
        // failure.
        ReplyMsg reply = new ReplyMsg(bigEndian);
        int rc = reply.getReply(
            input,
            ReplyMsg.GRID_INFO_REPL,
            false);

        if (0 != rc) {
            errorTxt = new String("Invalid GRID_INFO Reply Msg: " +rc);
            logPrint("*** ERROR *** " +errorTxt);
            condReplyPrint(reply);
            this.close();
            return -2;
        } else if (DiagDialog.getOption(DiagDialog.GRID_REPLY)) {
            condReplyPrint(reply);
        }  

        // The first 4 bytes of the reply buffer hold the count of node messages the server will
        // send next.
        byte[] decbuf = reply.decbuf;
        offset = 0; // back up to start of buffer to unpack longs/strings

        int replyCnt = 
            (int)ServUtil.unpackLong(decbuf, offset, 4);
        offset += 4;

        if (DiagDialog.getOption(DiagDialog.GRID_REPLY)) {
            DiagDialog.writeln("    Replies Count=" +replyCnt);
        }

        traceLog("    <<<<GridUtil.requestGridInfo:");
        // The socket is left open on success because the counted node replies are still waiting on
        // input.
        return (replyCnt);
    }

    /**
     * Reads replyCnt separate GRID_LIBINFO_REPL messages from the open socket and stores one new
     * GridInfoReply per message in nodes[0..replyCnt-1].
     */
    public void readGridInfoReplies(
        int replyCnt,
        GridInfoReply[] nodes
    ) {
        traceLog(">>>>GridUtil.readGridInfoReplies:");

        if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"--------------------------- DOING "
                +"readGridInfoReplies -------------------");
            DiagDialog.writeln("    "
                +"Expected Reply Count=" +replyCnt);
        }

        // A zero count returns without reading; a negative count skips the loop and also reads
        // nothing.
        if (0 == replyCnt) {
            if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
                DiagDialog.writeln("    "
                        +"Requesting " +replyCnt +"replies "
                        +"from GridUtil.readGridInfoReplies.");
                DiagDialog.writeln("Ignoring request.");
            }
            return;
        }
        // nodes must be non-null and hold at least replyCnt slots, or an internal error 2401 is
        // raised and nothing is read.
        if ((null == nodes)
            || (replyCnt > nodes.length)) {
                String estr = new String(
                    "Grid Topology Node array is too small"
                    +" (less than "
                    +replyCnt +" elements) or NULL\n"
                    +"Size=" +(null == nodes ? -1 : nodes.length)
                    +"  "
                    +"Array=" +(null != nodes ? "non-" : "")
                    +"NULL"
                    +"\n"
                );

                java.lang.Error err = new java.lang.Error(estr);
                SpdError.internalError(err, 2401, false);
                return;
        }

        // Each node arrives in its own message, so one ReplyMsg is built per iteration.
        for (int i=0; i<replyCnt; ++i) {

            ReplyMsg reply = new ReplyMsg(bigEndian);
            int rc = reply.getReply(
                input,
                ReplyMsg.GRID_LIBINFO_REPL,
                false);

            // On a bad reply the method shows an error and returns, leaving the entries from index
            // i onward untouched; collectGridInfoReplies relies on this to detect failure.
            if (0 != rc) {
                SpdError.showError(
                    "ERROR while reading requested GridInfo."
                    +"\n    "
                    +"Reply Msg RC=" +rc
                );

                return;
            } 

            // Fields are unpacked in the order the server sends them: host, a 4-byte port, domain,
            // path, opts and ropt.
            String itemHost = reply.unpackNextString();

            // port is sent as a 4-byte int
            int itemPort = (int)reply.unpackNextLong(4);
            
            String itemDom = reply.unpackNextString();

            String itemPath = reply.unpackNextString();

            String itemOpt = reply.unpackNextString();

            String itemRopt = reply.unpackNextString();

            if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
                DiagDialog.writeln("    "
                    +"Replies Message: " +(i+1));
                DiagDialog.writeln("        "
                    +"Host=\"" +itemHost +"\"");
                DiagDialog.writeln("        "
                    +"Port=" +itemPort);
                DiagDialog.writeln("        "
                    +"Dom =\"" +itemDom +"\"");
                DiagDialog.writeln("        "
                    +"Path=\"" +itemPath +"\"");
                DiagDialog.writeln("        "
                    +"Opts=\"" +itemOpt +"\"");
                DiagDialog.writeln("        "
                    +"Ropt=\"" +itemRopt +"\"");
            }

            nodes[i] = new GridInfoReply();
            nodes[i].host = itemHost;
            nodes[i].port = itemPort;
            nodes[i].dom = itemDom;
            nodes[i].path = itemPath;
            nodes[i].opts = itemOpt;
            nodes[i].ropt = itemRopt;
        }

        traceLog("    <<<<GridUtil.readGridInfoReplies:");
        return;
    }

    /**
     * Queries every host; on success it returns the nodes read, which can be fewer than announced
     * if a read fails, and the socket is closed afterwards.
     */
    public GridInfoReply[] getGridInfoAllHosts() {
        traceLog(">>>>GridUtil.getGridInfoAllHosts:");

        if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"-------------------------- DOING "
                +"getGridInfoAllHosts -------------");
        }

        // The All-Hosts request takes no domain or host, so both are sent empty.
        int replyCnt =
            requestGridInfo(GRIDINFO_ALLHOSTS, "", "");
        if (0 > replyCnt) {
            SpdError.showError(
                "ERROR: " +errorTxt
                + "\n"
                +"While getting Grid Info for All Hosts.");
            traceLog("    <<<<GridUtil.getGridInfoAllHOsts:");
            return (null);
        }
        GridInfoReply[] replies =
            collectGridInfoReplies(replyCnt);

        // This dump of all nodes is written without checking any diagnostic option.
        DiagDialog.writeln("================= " +replyCnt
            +" Grid Nodes obtained from GridMgr"
	        +" ====================");
        for (int i=0; i<replies.length; ++i)
            DiagDialog.writeln("Reply: " +i +"\n"
                +replies[i].nodeToString("    "));

        // The socket is closed after each query, so another query needs a new connectGridMgr call.
        this.close();

        traceLog("    <<<<GridUtil.getGridInfoAllHosts:");
        return (replies);
    }

    /**
     * Same flow as getGridInfoAllHosts with the All-Libs request code, and it writes no node dump.
     */
    public GridInfoReply[] getGridInfoAllDomains() {
        traceLog(">>>>GridUtil.getGridInfoAllDomains:");

        if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"------------------------- DOING "
                +"getGridInfoAllDomains ----------");
        }

        int replyCnt =
            requestGridInfo(GRIDINFO_ALLLIBS, "", "");
        if (0 > replyCnt) {
            SpdError.showError(
                "ERROR: " +errorTxt
                + "\n"
                +"While getting Grid Info for All Domains.");
            traceLog("    <<<<GridUtil.getGridInfoAllDomains:");
            return (null);
        }
        GridInfoReply[] replies =
            collectGridInfoReplies(replyCnt);

        this.close();

        traceLog("    <<<<GridUtil.getGridInfoAllDomains:");
        return (replies);
    }

    /**
     * Asks for every host that serves domName, using the Hosts-Lib code, with an empty host field.
     */
    public GridInfoReply[] getGridInfoDomainAllHosts(
        String domName) {
        traceLog(">>>>GridUtil.getGridInfoDomainAllHosts:");

        if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"------------------------- DOING "
                +"getGridInfoDomainAllHosts ----------");
        }

        int replyCnt =
            requestGridInfo(GRIDINFO_HOSTSLIB, domName, null);
        if (0 > replyCnt) {
            SpdError.showError(
                "ERROR: " +errorTxt
                + "\n"
                +"While getting Grid Info All Hosts for Domain: "
                +domName);
            traceLog("    <<<<GridUtil.getGridInfoDomainAllHosts:");
            return (null);
        }
        GridInfoReply[] replies =
            collectGridInfoReplies(replyCnt);

        // The socket is closed before the dump, since every reply has already been read into
        // memory.
        this.close();

        DiagDialog.writeln("================= Get "
            +replyCnt +" Host LibInfos for Domain: " +domName
            +" ==============");
        for (int i=0; i< replies.length; ++i)
            DiagDialog.writeln("Reply: " +(i+1) +"\n"
                +replies[i].nodeToString("    "));

        traceLog("    <<<<GridUtil.getGridInfoDomainAllHosts:");
        return (replies);
    }

    /**
     * Asks for every library on hostName, using the Libs-Host code, with an empty domain field.
     */
    public GridInfoReply[] getGridInfoHostAllDomains(
        String hostName) {
        traceLog(">>>>GridUtil.getGridInfoHostAllDomains:");

        if (DiagDialog.getOption(DiagDialog.GRID_OPER)) {
            DiagDialog.writeln("");
            DiagDialog.writeln("    "
                +"------------------------- DOING "
                +"getGridInfoHostAllDomains ----------");
        }

        int replyCnt =
            requestGridInfo(GRIDINFO_LIBSHOST, null, hostName);
        if (0 > replyCnt) {
            SpdError.showError(
                "ERROR: " +errorTxt
                + "\n"
                +"While getting Grid Info All Libs for Host: "
                +hostName);
            traceLog("    <<<<GridUtil.getGridInfoHostAllDomains:");
            return (null);
        }
        GridInfoReply[] replies =
            collectGridInfoReplies(replyCnt);

        this.close();

        DiagDialog.writeln("================= Get "
            +replyCnt +" Lib HostInfos for Host: " +hostName
            +" ==============");
        for (int i=0; i< replies.length; ++i)
            DiagDialog.writeln("Reply: " +(i+1) +"\n"
                +replies[i].nodeToString("    "));
    
        traceLog("    <<<<GridUtil.getGridInfoHostAllDomains:");
        return (replies);
    }

    /**
     * Closes an open socket, logging any IOException instead of throwing it, and always sets sock
     * to null, so it can be called more than once.
     */
    public void close() {
        traceLog(">>>>GridUtil.close");

        if ((null != sock)
            && (!sock.isClosed())) {
            if (DiagDialog.getOption(DiagDialog.GRID_INIT))
                DiagDialog.writeln("Closing GridMgr socket.");
            try {
                sock.close();
            } catch (IOException e) {
                logPrint("*** ERROR *** GridMgr Close Exception: " +e);
            }
        }
        sock = null;
        traceLog("    <<<<GridUtil.close");
    }

    // Reads up to replyCnt replies, growing the result as replies arrive.
    private GridInfoReply[] collectGridInfoReplies(int replyCnt) {
        // Reads the node replies one at a time into a single-slot array and stops at the first
        // failure; for replyCnt 3 with the second read failing, it returns an array of length 1,
        // and for replyCnt 0 it returns an empty array.
        Vector received = new Vector();
        GridInfoReply[] node = new GridInfoReply[1];
        for (int i=0; i<replyCnt; ++i) {
            // The slot is cleared first so that a null after the read shows that this message
            // failed.
            node[0] = null;
            readGridInfoReplies(1, node);
            if (null == node[0]) break;
            received.add(node[0]);
        }
        return (GridInfoReply[]) received.toArray(
            new GridInfoReply[received.size()]);
    }

    /**
     * All diagnostic output in this class ends up in DiagDialog.writeln.
     */
    private void logPrint(String s) {
        DiagDialog.writeln(s);
    }

    private void condLog() { condLog(null); }
    private void condLog(String s) {
        if (condLog) logPrint(s);
    }

    private void traceLog() { traceLog(null); }
    /**
     * Entry and exit trace lines print only while the GRID_TRACE option is on.
     */
    private void traceLog(String s) {
        if (DiagDialog.getOption(DiagDialog.GRID_TRACE))
            logPrint(s);
    }

    private void condLogUsr() { condLogUsr(null); }
    /**
     * Prints only while the PROXY_USER diagnostic option is on.
     */
    private void condLogUsr(String s) {
        if (DiagDialog.getOption(DiagDialog.PROXY_USER))
            logPrint(s);
    }

    // CONDITIONAL DIAG PRINT FUNCTIONS
    private void condReplyPrint(ReplyMsg reply) {
            // Dumps the reply header fields and its decbuf; every caller either has a failing
            // reply or has already checked the GRID_REPLY option.
            DiagDialog.writeln("    "
                +"Msg Id:       " +reply.id);
            DiagDialog.writeln("    "
                +"Msg Len:      " +reply.len);
            DiagDialog.writeln("    "
                +"Msg Name:     " +(new String(reply.name)));
            DiagDialog.writeln("    "
                +"Msg RCode:    " +reply.rcode);
            DiagDialog.writeln("    "
                +"Msg RClass:   " +reply.rclass);
            condBufPrint("Clear Reply Msg", reply.decbuf);
    }

    private void condBufPrint(String s, byte[] buf) {
        SpdsCrypt.condPrintBuf(s, buf, false);
    } 
}
