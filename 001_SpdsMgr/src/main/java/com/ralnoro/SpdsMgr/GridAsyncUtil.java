package com.ralnoro.SpdsMgr;

import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * GridAsyncUtil Class
 *    
 * Name: GridAsyncUtil.java<p>
 *
 * Description: This class is a "thread" that waits
 *   for special Grid Async event messages.  The main
 *   operation is to record the event message in a log
 *   window as a separate window tab.
 *    
 */
public class GridAsyncUtil extends Thread
{

   // DO NOT remove the final modifiers. These allow the
   // compiler to completely remove the conditional code.

   private final static boolean condLog = false;
   /**
    * Output also requires the GRID_TRACE option at run time; see traceLog().
    */
   private final static boolean traceLog = true;

   protected Socket sock = null;
   protected InputStream input = null;
   protected OutputStream output = null;

   // If GridUtil is running in a GUI sense, it must have a frame. 

   private Frame frame = null;
   private GridEventDialog ged = null;

   // If GridUtil runs scripts, it needs a script utility. 

   private OperUtil scriptOper = null;

   /** Event ID's for Grid Async events */
   public static long GRID_ASYNC_FIRST_VALID_ID = 1;
   /**
    * IDs index GRIDASYNC_EVENT_NAMES directly. FIRST and LAST bound the accepted range, so a new
    * event needs a new name entry and a larger LAST value.
    */
   public static long GRID_ASYNC_REFRESH_DOMAINS = 1;
   public static long GRID_ASYNC_HOST_REMOVED = 2;
   public static long GRID_ASYNC_HOST_ADDED = 3;
   public static long GRID_ASYNC_LAST_VALID_ID = 3;

   /**
    * Slot 0 is a placeholder so that each event ID equals its array index, e.g. 2 gives "Host
    * Removed".
    */
   private static String[] GRIDASYNC_EVENT_NAMES = {
      "",
      "Domains Refreshed",
      "Host Removed",
      "Host Added"
   };

   /** Actual Object state for the Connection Info */
   private String myHost = null;
   private int myPort = -1;
   private String errorTxt = null;

   /**
    * Used for both the outgoing header and reply parsing. It is only assigned here.
    */
   private boolean bigEndian = true;

// run()

   public void run()
   {
      // GridEventDialog keeps its text area and dialog in statics, so the static writeln calls
      // below reach the dialog created here.
      ged = new GridEventDialog(this, frame);
      GridEventDialog.makeVisible(true);

      Date eventDate = new Date();

      // FIXME: Move string logic to language package.
      String eventType = " - Notify - ";
      GridEventDialog.writeln(eventDate + eventType + "Starting Grid Async Monitoring.");

      int rc = 0;

      // Ends on the first non-zero return. readGridAsyncEvent returns -2 for any failed or invalid
      // reply, so a read error stops monitoring.
      while (0 == rc) 
      {
          rc = readGridAsyncEvent();   // Keep reading until socket shutsdown.
      }

      eventDate = new Date();
      // FIXME: Move string logic to language package.
      eventType = " - Notify - ";
      GridEventDialog.writeln(eventDate + eventType + "Stopping Grid Async Monitoring.");

      // The dialog is removed only after the loop ends. Its close box closes the socket rather
      // than the window.
      ged.hide();
      ged.dispose();
      ged = null;

   } // run()

// constructor with existing grid manager

   //@todo This needs a big or little endian arg too.  Pass all the way down to reply msg calls.

   public GridAsyncUtil(Frame _frame, String _host, int _port, OperUtil _scriptOper)
   {

      // On a connect or request failure the constructor shows the error and returns early, without
      // setting the daemon flag; errorOccurred() reports that state.
      traceLog(">>>>GridAsyncUtil.GridAsyncUtil() with Open:");
      traceLog("    Host=" + _host + "  Port: " + _port);

      if (DiagDialog.getOption(DiagDialog.GRID_ASYNC))
         DiagDialog.writeln("Constructor: GridAsyncUtil with Open");

      // frame can be null if called from command line in diagnostics mode.
      frame = _frame;

      scriptOper = _scriptOper;

      // Closes any socket and clears streams and host/port before the new connection is attempted.
      initGridAsyncUtil();

      // Try to connect to the Grid Server
      if (connectGridMgr(_host, _port) == false)
      {
         DiagDialog.writeln("GridUtil.connectGridMgr FAILED!");
         SpdError.showError("GridAsyncUtil.connectGridMgr() failed!"
                            + "\nHost: " + _host + " Port: " + _port
                         + "\n" + getErrorTxt() + "\n");

         return;

      }

      // Try to request Grid Async Monitoring from Grid Server
      requestGridAsyncMonitoring();
      // Checks state rather than the return value. A failed write calls close(), which nulls sock,
      // so errorOccurred() is true.
      if (errorOccurred())
      {
         DiagDialog.writeln("GridUtil.requestGridAsyncMonitoring FAILED!");
         SpdError.showError("GridAsyncUtil.requestGridAsyncMonitoring() failed!"
                            + "\nHost: " + _host + " Port: " + _port
                         + "\n" + getErrorTxt() + "\n");

         return;

      }

      // A daemon thread does not keep the JVM running. This flag can only be set before the thread
      // is started.
      setDaemon(true);

      traceLog("    <<<<GridAsyncUtil.GridAsyncUtil() with Open:");

   } // GridAsyncUtil with existing open connection


// ==========
// initGridAsyncUtil() method
// ==========

   private void initGridAsyncUtil()
   {
      traceLog(">>>>GridUtil.initGridAsyncUtil");

      // Close first so an open socket is shut down before its streams are dropped.
      close();

      // Invalidate our private variables
      input =  null;
      output = null;

      myHost = null;
      myPort = -1;

      traceLog("    <<<<GridAsyncUtil.initGridAsyncUtil");

   } // initGridAsyncUtil


// Connect the GridMgr client to the Grid Manager CMR port
// Returns true for success, false otherwise.

   public boolean connectGridMgr(String hostname, int port)
   {
      traceLog(">>>>GridAsyncUtil.connectGridMgr:");
      traceLog("    Host=" + hostname + "  Port: " + port);

      if (DiagDialog.getOption(DiagDialog.GRID_OPER))
      {
         DiagDialog.writeln("");
         DiagDialog.writeln("    ----------------------------- DOING connectGridMgr ---------------------");
         DiagDialog.writeln("    HostName=\"" + hostname + "\"   Port: " + port);
      } // data option

      // If socket looks still open, report an internal error.

      if ((null != sock) && (! sock.isClosed()))
      {
          // An already open socket is reported through SpdError.internalError; the code then goes
          // on to open a new socket into sock.
          java.lang.Error err = new java.lang.Error("connecting to GridMgr when socket is already open.");
          SpdError.internalError(err, 2601, true);
      }   

      // Every failure below sets errorTxt and leaves sock null, which the null check that follows
      // turns into a false return.
      try {
	             sock = new Socket(hostname, port);
         } catch (UnknownHostException e1) {
             errorTxt = new String("GridAsyncUtil.connectGridMgr: Unknown Host\n" + "Host: " + hostname + "  Port: " + port);
             logPrint("*** ERROR *** " + errorTxt);
             sock = null;
         } catch (ConnectException e2) {
             errorTxt = new String("GridAsyncUtil.connectGridMgr: GridMgr Connection Refused.\n"
                                + "Host: " + hostname + "  Port: " + port);
             logPrint("*** ERROR *** " + errorTxt);
             sock = null;
         } catch (NoRouteToHostException e3) {
             errorTxt = new String("GridAsyncUtil.connectGridMgr: GridMgr Connection attempt timed out.\n"
                                + "Host: " + hostname + "  Port: " + port);
             logPrint("*** ERROR *** " + errorTxt);
             sock = null;
         } catch (IOException e4) {
             errorTxt = new String("GridAsyncUtil.connectGridMgr: GridMgr Connection IO Exception.\n"
                                + "Host: " + hostname + "  Port: " + port + "\n"
				+ "IO Exception: " + e4);
             logPrint("*** ERROR *** " + errorTxt);
             sock = null;
        }

      // If socket wasn't set up correctly, return failure.

      if (null == sock)
      {
         // No socket means no streams were opened; errorTxt already holds the reason.
         if (DiagDialog.getOption(DiagDialog.GRID_INIT))
             DiagDialog.writeln("    <<<<GridAsyncUtil.connectGridMgr:");
         return (false);      
      }

      // Report the new connection

      if (DiagDialog.getOption(DiagDialog.GRID_ASYNC))
      {
         DiagDialog.writeln("");

         DiagDialog.writeln("    ------- GridAsyncUtil.connectGridMgr() "
                    +"-OPENING Grid-Mgr PORT ------------------");
         DiagDialog.writeln("    Hostname=\"" + hostname + "\"");
         DiagDialog.writeln("    Port=    \""+ port + "\"");
         DiagDialog.writeln("");
         DiagDialog.writeln("    GridOper Connected: " + sock);
         DiagDialog.writeln("    IsConnectedFlag: " + sock.isConnected());
      } // init option

      // Open Server streams

      
      try {
              input = sock.getInputStream();
              if (DiagDialog.getOption(DiagDialog.GRID_ASYNC))
		 DiagDialog.writeln("    obtained input stream");

              output = sock.getOutputStream();
              if (DiagDialog.getOption(DiagDialog.GRID_ASYNC))
	         DiagDialog.writeln("    obtained output stream");
          } catch (IOException e) {
              errorTxt = new String("GridAsyncUtil.connectGridMgr: GridMgr Opening in/out streams.\n"
                                + "Host: " + hostname + "  Port: " + port);
              logPrint("*** ERROR *** " + errorTxt);
              close();
              sock = null;
              traceLog("    <<<<GridAsyncUtil.connectGridMgr:");
              return (false);
          }

      // Check for any anomalies regarding opening the connection.

      if ( (null == input) || (null == output))
      {
              errorTxt = new String("GridAsyncUtil.connectGridMgr: GridMgr invalid input/output streams.\n"
                                + "Host: " + hostname + "  Port: " + port);
              logPrint("*** ERROR *** " + errorTxt);
              close();
              sock = null;
              traceLog("    <<<<GridAsyncUtil.connectGridMgr:");
              return (false);
      }

      // Host and port are recorded only once the socket and both streams exist.
      myHost = hostname;
      myPort = port;

      if (DiagDialog.getOption(DiagDialog.GRID_INIT))
         DiagDialog.writeln("GridAsyncUtil.connectGridMgr Success!");

      traceLog("    <<<<GridAsyncUtil.connectGridMgr:");

      return(true);

   } // connectGridMgr

   /** Returns whether an error occurred. */
   public boolean errorOccurred()
   {
      // True when there is no socket or any error text remains. A later successful connect does
      // not clear errorTxt.
      return ((null == sock) || (null != errorTxt));
   } // errorOccurred

   /** Returns: error text.  Trims off trailing newlines and nulls. */
   public String getErrorTxt()
   {
      // Trailing newlines, carriage returns and NULs are removed repeatedly, e.g. "Refused.\n\r\0"
      // becomes "Refused.". A null errorTxt gives "".
      String stripTxt = new String((null == errorTxt) ? "" : errorTxt);
      char ch = stripTxt.isEmpty() ? '\0' : stripTxt.charAt(stripTxt.length()-1);

      while ((stripTxt.endsWith("\n"))   // Strip trailing newline
            || (stripTxt.endsWith("\r")) // or carriage return or nulls
            || (stripTxt.endsWith("\0")))
      {
         stripTxt = stripTxt.substring(0, stripTxt.length() -1 );
      }

      return stripTxt;

   } // getErrorTxt

   /** Clears the error text */
   public void clearErrorTxt()
   {
      // Error text is kept while there is no connected socket, so the reason for a failure stays
      // readable.
      if ((null != sock) && (sock.isConnected()))
      {
         errorTxt = null;
      }
   } // clearErrorTxt

   /** Returns: endianess for current connection. */
   public boolean getEndianess() { return(bigEndian); }

// requestGridAsyncMonitoring() method
//
// This function requests the Grid Manager to start the asynchronous notification process
// for the current connection.  It does not wait for a reply.
//
// Returns true for success, otherwise false.

   public boolean requestGridAsyncMonitoring()
   {
      traceLog(">>>>GridUtil.requestGridAsyncMonitoring:");
      long gridCmd = ReplyMsg.GRID_ASYNC_CMD_ASYNC;

      if (DiagDialog.getOption(DiagDialog.GRID_METHOD)
          || DiagDialog.getOption(DiagDialog.GRID_ASYNC))
      {
         DiagDialog.writeln("\n    "
                            + "----------------------------- DOING requestGridAsyncMonitoring"
                            + " ----------\n");
      } // data option

      // Assemble and pack a GRID_ASYNC msg.

      int msgLen = 4;   // length of packet (msg gid field)
      // The payload is one 4-byte field, the async command id. The header built below carries
      // msgLen, and it is written first.
      byte[] msgPacket = new byte[msgLen];

      int offset = 0;

      offset = ServUtil.packLong(gridCmd, msgPacket, offset, 4); // packet gid

      byte[] msgHdr = ServUtil.composeMsgHdr(ReplyMsg.GRID_ASYNC_METH, msgLen, "METH", bigEndian);

      if (DiagDialog.getOption(DiagDialog.GRID_ASYNC))
      {
         SpdsCrypt.condPrintBuf("Pre-Header", msgHdr);
         SpdsCrypt.condPrintBuf("Pre-Packet", msgPacket);
      }

      try {
              if (DiagDialog.getOption(DiagDialog.GRID_METHOD))
		DiagDialog.writeln("GRID_INFO Header length to write " + msgLen);
              output.write(msgHdr, 0, msgHdr.length);
              if (DiagDialog.getOption(DiagDialog.GRID_METHOD))
              {
		DiagDialog.writeln("    wrote " + msgHdr.length + " bytes");
                DiagDialog.writeln("Packet length to write " + msgLen);
              }
              output.write(msgPacket, 0, msgLen);
              if (DiagDialog.getOption(DiagDialog.GRID_METHOD))
		    DiagDialog.writeln("Sent GRID_INFO Msg len=" + msgLen);
          } catch(IOException ioe) {
			// close() also nulls sock, so errorOccurred() reports the failure even if the return
			// value is ignored.
			errorTxt = new String("IO Exception writing GRID_ASYNC msg: " + ioe);
                        logPrint("*** ERROR *** " + errorTxt);
        		close();
			return(false);
		}

      // DO NOT wait for reply.

      traceLog("    <<<<GridUtil.requestGridAsyncMonitoring:");

      // Nothing is read here. Event messages are read one at a time by readGridAsyncEvent() from
      // run().
      return(true);  // success

   } // requestGridAsyncMonitoring

// readGridAsyncEvent() method
//
// Wait for and process a single GRID_ASYNC message
// which indicates that configuration has changed on the Grid
// Port -- presumably a result of an ADD or REMOVE operation.
//
// Note: This method is called from the run() routine, looping
// until the server closes the TCPIP connection.

   public int readGridAsyncEvent()
   {
      traceLog(">>>>GridUtil.readGridAsyncEvent:");

      if (DiagDialog.getOption(DiagDialog.GRID_METHOD)
          || DiagDialog.getOption(DiagDialog.GRID_ASYNC))
      {
         DiagDialog.writeln("\n    "
                            + "----------------------------- DOING readGridAsyncEvent"
                            + " ------------------\n");
      } // data option

     if (DiagDialog.getOption(DiagDialog.GRID_REPLY))
          DiagDialog.writeln("GRID_ASYNC waiting for async notification msg");

      ReplyMsg reply = new ReplyMsg(bigEndian);
      // Blocks on the socket input until a reply arrives or the read fails.
      int rc = reply.getReply(input, ReplyMsg.GRID_ASYNC_REPL, false);

      if (0 != rc)
      {
          // The non-zero code is kept in errorTxt, and -2 makes run() leave its loop.
          errorTxt = new String("Invalid GRID_ASYNC Reply Msg: " + rc);
          GridEventDialog.writeln("*** ERROR *** " + errorTxt);
          logPrint("*** ERROR *** " + errorTxt);
          condReplyPrint(reply);
          return(-2);
      }

      if (DiagDialog.getOption(DiagDialog.GRID_REPLY))
          condReplyPrint(reply);

      // The message was good, the results should be unwrapped and displayed.

      int eventID = (int)reply.unpackNextLong(4);  // INT4 Packet gid
      // Payload order is a 4-byte event ID followed by the host string; the reads must stay in
      // this order.
      String hostname = reply.unpackNextString();  // host the event refers to

      String eventName = null;
      // IDs outside 1..3, including 0, are shown as invalid instead of indexing the name array.
      if ((eventID >= GRID_ASYNC_FIRST_VALID_ID)
           && (eventID <= GRID_ASYNC_LAST_VALID_ID))
          eventName = GRIDASYNC_EVENT_NAMES[eventID];
      else
          eventName = "INVALID EventID";

      if (DiagDialog.getOption(DiagDialog.GRID_REPLY)
          || DiagDialog.getOption(DiagDialog.GRID_ASYNC))
      {
         DiagDialog.writeln("    Async ID=" + eventID + "  " + eventName);
         DiagDialog.writeln("    Hostname=" + hostname);
      } // data option

      // Log this event as notify, adding it to the event log.

      // Time stamp the event.
      Date eventDate = new Date();

      String eventType = " - Notify - ";
      // This full line, with date, type, event name and host, is both logged and passed to the
      // event script. The next event is read only after the script call returns.
      String estr = eventDate + eventType + eventName + ": " + hostname;
      GridEventDialog.writeln(estr);

      // Now, start the real work.

      invokeEventServerScript(estr);

      traceLog("    <<<<GridUtil.readGridAsyncEvent:");

      return(0);  // no error

   } // readGridAsyncEvent

// invokeEventServerScript() method
//
// This method invokes a script on the event server that performs the 
// desired function.  By default, the script invoked is the grid
// notify event refresh script.
//    

   public void invokeEventServerScript(String es)
   {
     // Right now this method simply uses the default refresh script.

     if (null == scriptOper) condLog("Creating Invoking Grid Notification Script: " + es);
     // The event line is appended to the script command as its argument. Without scriptOper no
     // command is run.
     String scriptStr = "./grid-notify-refresh-event " + es;
     if (null != scriptOper) scriptOper.doOperSystemCmd(scriptStr);

   } // invokeEventServerScript

// close() method

   /** Close the Grid socket.  Should be called before Starting Grid Scripts. */
   public void close()
   {
      traceLog(">>>>GridAsyncUtil.close");

      // Safe to call repeatedly; sock is nulled whether or not it was open. Closing the socket
      // makes a read blocked on its input stream fail in the monitor thread.
      if ((null != sock) && (! sock.isClosed()))
            {
               if (DiagDialog.getOption(DiagDialog.GRID_ASYNC))
                   DiagDialog.writeln("Closing GridAsync socket.");
               try { sock.close(); }
               catch (IOException e) { logPrint("*** ERROR *** GridAsyncUtil Close Exception: " + e); }
            }

      sock = null;

      traceLog("    <<<<GridAsyncUtil.close");

      return;

   } // close


// ==================================================
// Utilities
// ==================================================

   private void logPrint(String s)
   {

        DiagDialog.writeln(s);

   } // logPrint

// not the cleanest logLine routine, but I just want to prefix
// ">" to each line, so keep it simple.

   private void condLog() { condLog(null); }
   /**
    * condLog is a compile-time false constant, so this body is dropped.
    */
   private void condLog(String s)
   {
       if (condLog)
       {
	   if (null == s)
	       DiagDialog.writeln(">");
	   else
	       DiagDialog.writeln(">" + s);
       }
   } // condlog

   private void traceLog() { traceLog(null); }
   private void traceLog(String s)
   {
       // Both the constant and the GRID_TRACE option must be on for any output.
       if (!traceLog) return;
       if (!DiagDialog.getOption(DiagDialog.GRID_TRACE)) return;
       logPrint(s);

   } // traceLog

   private void condReplyPrint(ReplyMsg reply)
   {
   } // condReplyPrint


   private void condBufPrint(String s, byte[] buf)
   {
      SpdsCrypt.condPrintBuf(s, buf, false);

   } // condBufPrint


} // GridAsyncUtil
