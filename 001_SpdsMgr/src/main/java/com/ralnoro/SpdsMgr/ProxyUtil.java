package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * This class implements the RLL proxy connection and methods.
 * 
 */


public class ProxyUtil extends ParentUtil {      
                                                    // Classvars
   protected SpdsCrypt       crypt    = null;
   protected Socket          sock     = null;
                 	
   private boolean           bigEndian = true;  


/**
 * Constructor for class ProxyUtil().
 *
 * This constructor creates a socket and does the handshaking with
 * the proxy operator port on the server.
 */
   public ProxyUtil(String hostname,                   // server's name
                    boolean  be,                       // big or little endian
                    int      port,                     // proxy op port num
                    byte[]   token)                    // auth token for os
   {
      final String caller = "ProxyUtil.ProxyUtil() ";

      bigEndian = be;

      if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
      {
         DiagDialog.writeln("Constructor: ProxyUtil connecting to ");
         DiagDialog.writeln("    " + hostname + ":" + port);
         DiagDialog.writeln("    BigEndian: " + bigEndian);
      }
    
      crypt = new SpdsCrypt();  // obj to enc/dec RLL messages

      if (ServUtil.isServerSSL())  // SSL: input and output go through an Spjsock handle
      {
         try
         {
            if (openSSL(hostname, port))
               sendToken(token);
            else
               logPrint("*** ERROR *** " + errorTxt);
         }
         catch (IOException ioe)
         {
            errorTxt = new String("Processing Connection ACK: " + ioe);
            logPrint("*** ERROR *** " + errorTxt);
            close();
         }
         return;
      }

      try
	 {
	    sock = new Socket(hostname, port);  // open proxy op socket
	 }
      catch (UnknownHostException uhe)
	 {
	    errorTxt = new String("Check hostname spelling");
	    logPrint("*** ERROR *** " + errorTxt);
	    sock = null;  // init sock to null, indicates error
	 }
      catch (ConnectException ce)
      {
         errorTxt = new String("Connection Refused");
         logPrint("*** ERROR *** " + errorTxt);
         sock = null;  // init sock to null, indicates error
      }
      catch  (NoRouteToHostException nrthe)
      {
	 errorTxt = new String("Connection attempt timed out.");

	 logPrint("*** ERROR *** " + errorTxt);
	 sock = null;  // init sock to null, indicates error
      }
      catch (IOException | IllegalArgumentException ioe)   // also a port out of range
      {
         errorTxt = new String("IO Exception: " + ioe);
         logPrint("*** ERROR *** " + errorTxt);
         sock = null;  // init sock to null, indicates error
      }

      if (null == sock)
         return;

      if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
         {
            DiagDialog.writeln("");
            DiagDialog.writeln(
               "------------ " + caller + 
               "-OPENING PROXY OPERATOR PORT -----------------");
            DiagDialog.writeln("    Hostname=\"" + hostname + "\"");
            DiagDialog.writeln("    Port=    \"" + port     + "\"");
            DiagDialog.writeln("");
            DiagDialog.writeln(
               "    Oper Connected: " + sock);
            DiagDialog.writeln(
               "    IsConnectedFlag: " + sock.isConnected());
         }

/*---------------------------------------------------------------------\
|                    B E G I N   H A N D S H A K E                     |
|  Once we make it to here, we are connected to the operator socket.   |
|  Send the encrypted user token, then wait for the ACK reply that     |
|  validates the user connecting.                                      |
\---------------------------------------------------------------------*/

   /* set up the input and output streams */

      try  
      { 
         input = sock.getInputStream(); 

            if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
               DiagDialog.writeln("    obtained input stream");

         output = sock.getOutputStream();

            if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
               DiagDialog.writeln("    obtained output stream");
      
         if (false == sendToken(token))
            return;

      } // end try
      catch (IOException ioe)
      {
         errorTxt = new String("Processing Connection ACK: " + ioe);
         logPrint("*** ERROR *** " + errorTxt);
         close();
         sock = null;    // set obj to null on error
         return;
      }

      if ((    null == input) ||
          (    null == output))
         {
            errorTxt = new String("Invalid input/output stream");
            logPrint("*** ERROR *** " + errorTxt);
            close();
            sock = null;
            return;
         }

   } // constructor

/**
 * Send the encrypted user token and check the ACK reply that
 * validates the user connecting.
 */
   private boolean sendToken(byte[] token) throws IOException
   {
         if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
         {
            DiagDialog.writeln("    Sending encrypted user token.");
            DiagDialog.writeln("    Token Length: " + token.length);
         }

         byte encbuf[] = crypt.encrypt(token); // encrypt user token

         SpdsCrypt.condPrintBuf("Dec-UserToken", token);
         SpdsCrypt.condPrintBuf("Enc-UserToken", encbuf);

         output.write(encbuf, 0, encbuf.length);

         if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
         {
            DiagDialog.writeln("    Encrypted user token sent.");
            DiagDialog.writeln("    Encrypted Length: " + encbuf.length);

            DiagDialog.writeln(
               "    Waiting for Proxy User ACK");
         }

      /*
       * Read the acknowledgement message, and make sure it is right.
       */
         byte ackBuf[] = new byte[8];  // max ack length plus some...

         int bytesRead = input.read(ackBuf, 0, 3); // read user ack msg

         // a closed stream yields -1; treat it as an empty (invalid) ack
         String ackRecv = new String(ackBuf, 0, Math.max(bytesRead, 0));

         if (false == ackRecv.equals("ACK"))
         {
            errorTxt = 
               new String("Invalid Ack read on ProxyUtil: \"" 
                          + ackRecv + "\"");

            logPrint("*** ERROR *** " + errorTxt);

            close();           // close socket
            sock = null;       // null object
            return false;
         }

         if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
            DiagDialog.writeln("    Proxy User Acknowlegement Received");
         return true;
   }
   
/**
 * Close class variable socket.
 * Close the TCP connection to the server.
 * Nullify the socket object when finished.
 */
   public void close()
   {
      closeSSL();
      if (null != sock)
      {
         if (true == DiagDialog.getOption(DiagDialog.PROXY_INIT))
            DiagDialog.writeln("Closing Operator socket.");

         try
         {
            sock.close();
         }
         catch  (IOException ioe)
	 {
            logPrint("Close Exception: " + ioe);
	 }

         sock = null;  // nullify closed sock
      }
      return;
   }

   
/**
 * Return a boolean indication that an error has occurred.
 * 
 */
   public boolean errorOccurred()  
   {
      if ((   null == sock && srvSock < 0) || 
	  (   null != errorTxt))
	 return true;
	 else
	    return false;
   }


/**
 * Return the error text from this connection.
 * 
 */
   public String getErrorTxt()  
   {
      // Strip trailing newline, carriage-return and NUL characters from the error msg.
      String stripTxt = new String((null == errorTxt) ? "" : errorTxt);

      while (stripTxt.endsWith("\n") || stripTxt.endsWith("\r") || stripTxt.endsWith("\u0000"))
	 stripTxt = stripTxt.substring(0,stripTxt.length() - 1);

      return stripTxt;
   }

/**
 * Clear error text by setting it to null
 * 
 */
   public void clearErrorTxt()  
   {
      // Make sure the socket is still good before setting it to null
      if (((null != sock) && (true == sock.isConnected())) || (srvSock >= 0))
	 errorTxt = null;
   }

   
/**
 * Get a list of users that are connected using RLL. 
 * This method will return the users, the procIDs & threadIDs that RLL is running under.
 */
   public ArrayList getRllUsers(int pidNum, int portNum)
   {
      final String caller = "ProxyUtil.getRllUsers() ";

      if (true == DiagDialog.getOption(DiagDialog.PROXY_USER))
         {
            DiagDialog.writeln();
            DiagDialog.writeln("--------------------------------- DOING " 
                               + caller + "----------"); 
         }

      if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	 DiagDialog.writeln("Sending RLL_PROXY_USR_LIST_METH Message....");

   /* send the command message to get the user list */
      byte msgHdr[] = ServUtil.composeMsgHdr(
		         ReplyMsg.RLL_PROXY_USR_LIST_METH,
			 0,
			 "METH",
                         bigEndian);

      if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
         {
            SpdsCrypt.condPrintBuf("Oper User Pre-Header", msgHdr);
         }

      try  
	 { 
            if (null == output)
            {
               java.lang.Error err = 
                  new java.lang.Error(
                     "No operator socket for getRllUsers");
               SpdError.internalError(err, 1601, true);
            }

            output.write(msgHdr, 0, msgHdr.length);

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                      (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
               DiagDialog.writeln(
                  "....msg header sent with length of " + 
                     msgHdr.length + " bytes");
	 }
      catch (IOException ioe)
	 {
	    errorTxt = new String(
	                     "IO Exception writing " +
	                     "RLL_PROXY_USR_LIST_METH msg: " + ioe);
	    logPrint("*** ERROR *** " + errorTxt);
	    close();
	    sock = null;
	    return null;
	 }

   /* obtain rlls user list*/
      ArrayList uAl = new ArrayList(0);

      if (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR))
	 {
	    DiagDialog.writeln();
	    DiagDialog.writeln("Reading RLL Users: ");
	 }

      boolean eof = false;

      do // while not eof
      {
      /* retrieve reply message bytes */
         ReplyMsg reply = new ReplyMsg(bigEndian);
         
         int rc = reply.getReply(
                     input, 
                     ReplyMsg.RLL_PROXY_USR_LIST_REPL,
                     false);

         if (0 != rc)
	    {
	       if (ReplyMsg.ERR_EOF != rc)
	       {
		  String err = 
		     "Message failure with Proxy\n" +
		     "Attempting to retrieve list of RLL users. RC="+rc+
		     ": "+reply.errMsg;

		  SpdError.showError(err);

		  logPrint(err);

		  if (true == DiagDialog.getOption(DiagDialog.PROXY))
		     DiagDialog.writeln(err);

		  return new ArrayList(0);
	       }
	       else
	       {
		  eof = true;
	       }
	    }
         else
         {
            byte replyBuf[] = reply.decbuf;

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                      (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
               SpdsCrypt.printBuf("Proxy List Users Reply: ", replyBuf);

         /* unpack answer */
            int threadId = 
               (int) (reply.unpackNextLong(4)); 

	    String spdUsername = 
	       reply.unpackNextChar( 8 );

	    String osUsername = 
	       reply.unpackNextChar( 8 );

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                      (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
            {
	       DiagDialog.writeln("RLL User Thread-id: " + threadId);
	       DiagDialog.writeln("    SPD Username:   " + spdUsername );
	       DiagDialog.writeln("    O/S Username:   " + osUsername );
            }

	 /* add new user to list*/
            UserItem ui =
	       new UserItem(spdUsername, osUsername, pidNum, threadId, portNum);

            uAl.add(ui);
        } // else - rc 0
    } while ((false == eof));
    return uAl;
    }

    /*
     * Set the RLL user to a particular thread-pid.
     * Focusing RLL onto a user.
     */
    public int setRllUser(String uname, int threadId)
    {
	final String caller = "ProxyUtil.setRllUser() ";

	if (true == DiagDialog.getOption(DiagDialog.PROXY_USER))
        {
	  DiagDialog.writeln();
	  DiagDialog.writeln("--------------------------------- DOING " + caller + "----------"); 
	}

	int msgLen = 8 + uname.length() + 4;
	byte msgPacket[] = new byte[msgLen];
	int offset = 0;

	offset = ServUtil.packLong(0, msgPacket, offset, 4);
	offset = ServUtil.packString(uname, msgPacket, offset);
	offset = ServUtil.packLong(threadId, msgPacket, offset, 4);
	
	if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
           DiagDialog.writeln("Sending RLL_PROXY_USR_SET_METH Message....");

	// Compose the message header and send the first message to the monitor port
	byte msgHdr[] = 
           ServUtil.composeMsgHdr( 
 	      ReplyMsg.RLL_PROXY_USR_SET_METH,
	      msgLen,
	      "METH",
              bigEndian);

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
           {
              SpdsCrypt.condPrintBuf("RLL Set User Pre-Header", msgHdr);
              SpdsCrypt.condPrintBuf("RLL Set User Content", msgPacket);
           }

	try  
	{ 
           if (null == output)
           {
              java.lang.Error err = 
                 new java.lang.Error(
                    "No operator socket for setRllUser");
              SpdError.internalError(err, 1602, true);
           }

	   output.write(msgHdr, 0, msgHdr.length);

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
           DiagDialog.writeln(
            "....msg header sent with length of " + 
               msgHdr.length + " bytes");

	   output.write(msgPacket, 0, msgPacket.length);

           if (       (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
              DiagDialog.writeln(
                 "....msg body sent with length of " + 
                    msgPacket.length + " bytes");
	}
	catch (IOException ioe)
	{
	   errorTxt = 
              new String("IO Exception writing " +
	                 "RLL_PROXY_USR_SET_METH msg: " + ioe);
	   logPrint("*** ERROR *** " + errorTxt);
	   close();
	   sock = null;
	   return -99;
	}

	if (true == DiagDialog.getOption(DiagDialog.PROXY_USER))
	  DiagDialog.writeln("Reading RLL User Set Reply: ");

	// retrieve reply message bytes
	ReplyMsg reply = new ReplyMsg(bigEndian);

	int rc = reply.getReply(input, ReplyMsg.RLL_PROXY_USR_SET_REPL, false);

	if (0 != rc)
	{
	   String err = "Message failure with Proxy\nAttempting to Focus/set RLL user. RC="+rc+": "+reply.errMsg;
	   logPrint(err);

	   // Check for the RLL special error when the user does not exist. That should not be reported as a real error.
	   if (-1 != reply.errMsg.toLowerCase().indexOf("user does not exist"))
	      return ReplyMsg.ERR_USER_DOES_NOT_EXIST;

	   SpdError.showError(err);

	   if (true == DiagDialog.getOption(DiagDialog.PROXY))
	      DiagDialog.writeln(err);

	   return rc;
	}
	else
	{
	   byte replyBuf[] = reply.decbuf;

	   if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	      SpdsCrypt.printBuf("Proxy User Set Reply: ", replyBuf);
	}
	return 0;
    }

    /*
     * Sets the PID/operator thread to be capable of running RLL commands.
     */
    public int doRllSetOper()
    {
	final String caller = "ProxyUtil.doRllSetOper() ";

	if (true == DiagDialog.getOption(DiagDialog.PROXY_USER))
        {
	  DiagDialog.writeln();
	  DiagDialog.writeln("--------------------------------- DOING " + caller + "----------"); 
	}

	int msgLen = 4;
	byte msgPacket[] = new byte[msgLen];
	int offset = 0;

	offset = ServUtil.packLong(1, msgPacket, offset, 4);
	
	if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
           DiagDialog.writeln("Sending PROXY_SET_OPER_CMD_METH Message....");

	// Compose the message header and send the first message to the monitor port
	byte msgHdr[] = 
           ServUtil.composeMsgHdr( 
 	      ReplyMsg.PROXY_SET_OPER_CMD_METH,
	      msgLen,
	      "METH",
              bigEndian);

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
           {
              SpdsCrypt.condPrintBuf("RLL Set Oper Command Pre-Header", msgHdr);
           }

	try  
	{ 
           if (null == output)
           {
              java.lang.Error err = 
                 new java.lang.Error(
                    "No operator socket for doRllSetOper");
              SpdError.internalError(err, 1603, true);
           }

	   output.write(msgHdr, 0, msgHdr.length);

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
              DiagDialog.writeln("....msg header sent with length of " + 
                                    msgHdr.length + " bytes");

	   output.write(msgPacket, 0, msgPacket.length);

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
              DiagDialog.writeln(
                 "....msg body sent with length of " +
                    msgPacket.length + " bytes");
	}
	catch (IOException ioe)
	{
	   errorTxt = new String("IO Exception writing PROXY_SET_OPER_CMD_METH msg: " + ioe);
	   logPrint("*** ERROR *** " + errorTxt);
	   close();
	   sock = null;
	   return -99;
	}

	if (true == DiagDialog.getOption(DiagDialog.PROXY_USER))
	  DiagDialog.writeln("Reading RLL Set Oper Command Reply: ");

	// retrieve reply message bytes
	ReplyMsg reply = new ReplyMsg(bigEndian);

	int rc = reply.getReply(input, ReplyMsg.PROXY_SET_OPER_CMD_REPL, false);

	if (0 != rc)
	{
	   String err = "Message failure with Proxy\nAttempting to perform RLL Set Oper Command RC="+rc+": "+reply.errMsg;
	   SpdError.showError(err);

	   logPrint(err);

	   if (true == DiagDialog.getOption(DiagDialog.PROXY))
	      DiagDialog.writeln(err);

	   return rc;
	}
	else
	{
	   byte replyBuf[] = reply.decbuf;

	   if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	      SpdsCrypt.printBuf("Proxy RLL Set Oper Command Reply: ", replyBuf);
	}
	return 0;
    }

    /*
     * Sends an RLL operator command.
     * The operator thread is first set with doRllSetOper(); only commands
     * 2, 16 and 32 are sent, any other command returns -1.
     */
    public int doRllOperCmd(int cmd)
    {

	final String caller = "ProxyUtil.doRllOperCmd() ";

	if (true == DiagDialog.getOption(DiagDialog.PROXY_USER))
        {
	  DiagDialog.writeln();
	  DiagDialog.writeln("--------------------------------- DOING " + caller + "----------"); 
	}

	
	int  rc = doRllSetOper();

	if (0 != rc)
	{
	  String err = "Message failure with Proxy\nAttempting to perform RLL Set Oper Command RC="+rc;
	  SpdError.showError(err);

	  logPrint(err);

	  if (true == DiagDialog.getOption(DiagDialog.PROXY))
	    DiagDialog.writeln(err);

	  return rc;
	}
	if ((ReplyMsg.PROXY_OPER_CMD_CANCEL == cmd) || 
	    (ReplyMsg.PROXY_OPER_CMD_INTERRT == cmd)  ||
	    (ReplyMsg.PROXY_OPER_CMD_DISCONN == cmd))
        {
	   int msgLen = 5*4;
	   byte msgPacket[] = new byte[msgLen];
	   
	   int offset = 0;

	   offset = ServUtil.packLong(cmd, msgPacket, offset, 4);
	   offset = ServUtil.packLong(0  , msgPacket, offset, 4);
	   offset = ServUtil.packLong(0  , msgPacket, offset, 4);
	   offset = ServUtil.packLong(0  , msgPacket, offset, 4);
	   offset = ServUtil.packLong(0  , msgPacket, offset, 4);
	
	   if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
               DiagDialog.writeln("Sending PROXY_OPER_CMD_METH Message. Cmd=" + cmd + " ....");
           
	   // Compose the message header and send the first message to the monitor port
	   byte msgHdr[] = 
              ServUtil.composeMsgHdr( 
 	          ReplyMsg.PROXY_OPER_CMD_METH,
	          msgLen,
	          "METH",
                  bigEndian);

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
              {
                 SpdsCrypt.condPrintBuf("RLL Set User Pre-Header", msgHdr);
              }

	   try  
	   { 
              if (null == output)
              {
                 java.lang.Error err = 
                    new java.lang.Error(
                       "No operator socket for doRllOperCmd");
                 SpdError.internalError(err, 1604, true);
              }

	      output.write(msgHdr, 0, msgHdr.length);

              if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
                 DiagDialog.writeln(
                    "....msg header sent with length of " + 
                       msgHdr.length + " bytes");

	      output.write(msgPacket, 0, msgPacket.length);

              if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
                 DiagDialog.writeln(
                    "....msg body sent with length of " +
                       msgPacket.length + " bytes");
	   }
	   catch (IOException ioe)
	   {
	      errorTxt = new String("IO Exception writing PROXY_OPER_CMD_METH msg: " + ioe);
	      logPrint("*** ERROR *** " + errorTxt);
	      close();
	      sock = null;
	      return -99;
	   }

	   if (true == DiagDialog.getOption(DiagDialog.PROXY_USER))
	     DiagDialog.writeln("Reading RLL Oper Command Reply: ");

	   // retrieve reply message bytes
	   ReplyMsg reply = new ReplyMsg(bigEndian);

	   rc = reply.getReply(input, ReplyMsg.PROXY_OPER_CMD_REPL, false);

	   if (0 != rc)
	   {
	      String err = "Message failure with Proxy\nAttempting to perform RLL Oper Command="+cmd+"\nRC="+rc+": "+reply.errMsg;
	      SpdError.showError(err);

	      logPrint(err);

	      if (true == DiagDialog.getOption(DiagDialog.PROXY))
		DiagDialog.writeln(err);

	      return rc;
	   }
	   else
	   {
	      byte replyBuf[] = reply.decbuf;

	      if (      (true == DiagDialog.getOption(DiagDialog.PROXY_USER)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
		 SpdsCrypt.printBuf("Proxy RLL Oper Command Reply: ", replyBuf);
	   }
	}
	else
	{
	   return -1;
	}

	return 0;
    }


/**
 * Get a list of all the domains ("libnames") that a user may have on the server.
 *
 * A remote exit-code of -5 ends the list with an empty result; the error is
 * shown unless it reports "no members to list".
 */
    public ArrayList doShowLibnameAll( String usr)        // user id for list
    {
	final String caller = "ProxyUtil.doShowLibnameAll() ";

	if (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR))
        {
	  DiagDialog.writeln();
	  DiagDialog.writeln("--------------------------------- DOING " + caller + "----------"); 
	}

	if (      (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	   DiagDialog.writeln("Sending SHOW_LIB_ALL_METH Message....");


        byte msgHdr[] = ServUtil.composeMsgHdr(
		            ReplyMsg.SHOW_LIB_ALL_METH,
		            8, "METH",
		            bigEndian);
        byte userBuff[] = new byte[8];            // body: the user, blank padded
        ServUtil.packChar(usr, userBuff, 0, 8);

	      if (      (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR)) &&
                        (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
             SpdsCrypt.condPrintBuf("Oper User Pre-Header", msgHdr);


	try  
	{
           if (null == output)
           {
              java.lang.Error err = 
                 new java.lang.Error(
                    "No operator socket for doGetSpdUsers");
              SpdError.internalError(err, 1605, true);
           }

		output.write(msgHdr, 0, msgHdr.length);
		output.write(userBuff, 0, 8);

                if (      (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR)) &&
                        (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
                   DiagDialog.writeln(
                      "....msg header sent with length of " +
                         msgHdr.length + " bytes");
	}
	catch (IOException ioe)
	{
           errorTxt = new String("IO Exception writing SHLIBALL msg: " + ioe);
           logPrint("*** ERROR *** " + errorTxt);
           close();
           sock = null;
	   return null;
	}

      /* obtain all libs for the user */
	ArrayList  libAL = new ArrayList( 0 );
	long numLibsAssigned  = 0;
	long numLibsProcessed = 0;

	if (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR))
           DiagDialog.writeln("Reading Libs for User: " + usr);

	do            // while still libraries to process in buffer
         {

	/* retrieve reply message bytes */
         ReplyMsg reply = new ReplyMsg(bigEndian);

	   int rc = reply.getReply(input, 
                               ReplyMsg.SHOW_LIB_ALL_REPL, false);

	   if (0 != rc)
	   {
	      if (ReplyMsg.ERR_WITH_MESSAGE == rc)
	      {
	        if (0 > reply.errMsg.toLowerCase().indexOf("no members to list"))
                   SpdError.showError(reply.errMsg);
		return new ArrayList(0);
	      }

	      String err = 
	         "Message failure with Server\n" +
		 "Attempting to retrieve all domains for a user."+rc+
		 ": "+reply.errMsg;

	      SpdError.showError(err);

	      logPrint(err);

	      if (true == DiagDialog.getOption(DiagDialog.PROXY))
	         DiagDialog.writeln(err);

	      return new ArrayList(0);
	   }

	   byte replyBuf[] = reply.decbuf;

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR)) &&
                     (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	      SpdsCrypt.printBuf("SPD ShowLibAll Buffer: ", replyBuf);

         
	   numLibsAssigned = reply.unpackNextLong( 4 );

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR)) &&
                     (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	      DiagDialog.writeln("Total Libs for User: " + usr + 
                                 "  " + numLibsAssigned);

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR)) &&
                     (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
           {
	      DiagDialog.writeln("Total Reply Length: " + reply.getTotalLength());
	      DiagDialog.writeln("Total Remain " + reply.getRemainingLength());
           }

           LibItem libItem = new LibItem(reply);

	   numLibsProcessed++;

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR)) &&
                     (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	      DiagDialog.writeln("Total Libs Processed: " + numLibsProcessed);

           if (numLibsProcessed != libItem.libNum)
	   {
              if (true == DiagDialog.getOption(DiagDialog.INTERN_ERRS))
              DiagDialog.writeln(
                 "*** Internal Error ***\n" +
                 "Out-of-Sequence libinfo number: " + numLibsProcessed +
                 " instead of " + libItem.libNum);

	      return null;
	   }

	   if (true == DiagDialog.getOption(DiagDialog.PROXY_LIBR))
	   {
              if (true == DiagDialog.getOption(DiagDialog.MESSAGES))
              {
                 DiagDialog.writeln("....Buffer indicates " + numLibsAssigned 
                                    + " number of libs assigned.");
		 DiagDialog.writeln("    LibNum: " + libItem.libNum);
		 DiagDialog.writeln("    LibPath: " + libItem.libPath.length() + " : "
                                    + libItem.libPath);
		 DiagDialog.writeln("    Owner:   \"" + libItem.libOwner + "\"");
		 DiagDialog.writeln("    ACLs:   " + libItem.libAcls);
		 DiagDialog.writeln("    LibRef:   \"" + libItem.libRef + "\"");
              }
	      DiagDialog.writeln("    LibItem: " +  libItem );

              if (true == DiagDialog.getOption(DiagDialog.MESSAGES))
                 DiagDialog.writeln("Tot Remain " + reply.getRemainingLength());
	   }

	   libAL.add(libItem);

	} // while numProcessed < numAssigned

	while ((numLibsProcessed < numLibsAssigned) );

	return libAL;
    }


    /*
     * Dumpset retrieval of all dumpsets created by all the datasets for a user.  This is performed on a
     * libref. Note that the libref must be assigned.
     */
    public ArrayList doShowLibDumpAll(LibItem li)
    {
	if ((null == li) || (null == li.libRef) || (0 == li.libRef.length()))
	{
	   java.lang.Error err = new java.lang.Error("Bad parameter passed: " + li);
	   SpdError.internalError(err, 1606, false);
	   return null;
	}

        String libRef = li.libRef;  
 
	final String caller = "ProxyUtil.doShowLibDumpAll() ";

	if (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP))
        {
	  DiagDialog.writeln("------------------------------ DOING " + 
                             caller + "-------"); 
	}

        int msgLen      = 8;
	byte msgPacket[] = new byte[msgLen];

	ServUtil.packChar(libRef, msgPacket, 0, 8);

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	{
	   DiagDialog.writeln("Sending SHOW_LIB_DMP_ALL_METH Message....");
	   DiagDialog.writeln("    Lib Ref: \"" + libRef + "\"");
	}

             // Compose the message header

	byte msgHdr[] = ServUtil.composeMsgHdr(
	                    ReplyMsg.SHOW_LIB_DMP_ALL_METH,
                            msgLen, "METH", bigEndian);

	      if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                        (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
         {
	    condBufPrint("Oper User Pre-Header", msgHdr);
	    condBufPrint("          Pre-Packet", msgPacket);
         }

	byte decbuf[] = msgPacket;
	byte encbuf[] = crypt.encrypt(
                            decbuf);

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	{
           condBufPrint("         Pos-Header", msgHdr);
	   condBufPrint("         Dec-Buffer", decbuf);
	   condBufPrint("         Enc-Buffer", encbuf);
	}

	try  
	{ 
           if (null == output)
           {
              java.lang.Error err = 
                 new java.lang.Error(
                    "no operator socket for doGetSpdUsers");
              SpdError.internalError(err, 1607, true);
           }

	   output.write(msgHdr, 0, msgHdr.length);

           if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
              DiagDialog.writeln(
                 "....msg header sent with length of " +
                    msgHdr.length + " bytes");

	   output.write(decbuf, 0, decbuf.length);

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                        (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	    {
               DiagDialog.writeln("....msg body sent with length of " +
                                     msgPacket.length + " bytes");
	       DiagDialog.writeln("....msg encoded body sent with length of " + 
                                     decbuf.length + " bytes");
	    }
	}
	catch (IOException ioe)
	{
           errorTxt = 
	      new String("IO Exception writing SHLIBDMPALL msg: " + ioe);
           logPrint("*** ERROR *** " + errorTxt);
           close();
           sock = null;
	   return null;
	}

	ArrayList      datasetAL       = new ArrayList(0);
	long      totalDSOpen         = 0;
	long      numDSProcessed      = 0;

	DatasetItem dsItem = null; 
	int        rc = 0;
	boolean    firstPass = true;

	do
	{
	    // retrieve reply message bytes
            ReplyMsg reply = new ReplyMsg(bigEndian);

	    rc = reply.getReply(input, 
                              ReplyMsg.SHOW_LIB_DMP_ALL_REPL, 
                              false);

	    if (0 != rc)
	    {
	        if (ReplyMsg.ERR_WITH_MESSAGE == rc)
		{
		   if ((0 > reply.errMsg.toLowerCase().indexOf("no members to list")) &&
		       (0 > reply.errMsg.toLowerCase().indexOf("data library not assigned"))
                            &&
		       (0 > 
                            reply.errMsg.toLowerCase().indexOf(
                               "locking user no longer exists")))
			 SpdError.showError(reply.errMsg);
		   return new ArrayList(0);
		}
		else
	        {
		   String err = 
                      "Message failure with Server\n" +
		      "Attempting to retrieve all dump sets."+rc+": "+reply.errMsg;

		   SpdError.showError(err);

		   logPrint(err);

		   if (true == DiagDialog.getOption(DiagDialog.PROXY))
		      DiagDialog.writeln(err);

		   return new ArrayList(0);
                }
            }


	    byte replyBuf[] = reply.decbuf;

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                  (true == DiagDialog.getOption(DiagDialog.BUFFER_DUMP)))
	       SpdsCrypt.printBuf("SPD ShowLibDumpAll Buffer: ", replyBuf);

	    totalDSOpen = reply.unpackNextLong( 4 );

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                      (true == firstPass))
	       DiagDialog.writeln("Total Datasets Open for User: " + totalDSOpen);

		if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                          (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
		{
                   DiagDialog.writeln("Total Reply Length: " + 
                                         reply.getTotalLength());
		   DiagDialog.writeln("Total Remain " + 
                                         reply.getRemainingLength());
		}

	    dsItem = new DatasetItem(reply, false);

	    numDSProcessed++;

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                      (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
            {
		DiagDialog.writeln("....Buffer indicates " + totalDSOpen + 
                                   " total open datasets for user/libref.");
		DiagDialog.writeln("    DatasetNum: " + dsItem.dsNum);
		DiagDialog.writeln("    DatasetName: " + dsItem.dsName.length() + 
                                   " : " + dsItem.dsName);
		DiagDialog.writeln("    Owner:   \"" + dsItem.dsOwner + "\"");
		DiagDialog.writeln("    ACLs:   " + dsItem.dsAcls);
		DiagDialog.writeln("Tot Remain " + reply.getRemainingLength());
		DiagDialog.writeln("Total Dumpsets Processed: " + 
                                numDSProcessed);
            }

            if (      (0L != dsItem.dsNum ) && 
                      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)))
		DiagDialog.writeln("    LibItem: " + dsItem);

	    if (0L == dsItem.dsNum)
	    {
                if (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP))
		   DiagDialog.writeln("....End of ShowDmpLibALL for lib=" + libRef);

	    }
	    else
	    {
	        if (numDSProcessed != dsItem.dsNum)
		{
                   java.lang.Error err = 
                           new java.lang.Error(
                              "In ProxyUtil.doShowLibDumpAll().\n" +
			      "Out-of-Sequence Dataset number: " +
			      numDSProcessed + " instead of " + dsItem.dsNum);
                   SpdError.internalError(err, 1608, false);
                   DiagDialog.writeln("*** Internal Error ***\n" + err);
		   return null;
		 }

	       if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                         (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
		  DiagDialog.writeln("    Adding dsItem: " +  dsItem );

	       datasetAL.add(dsItem);
	    }
	firstPass = false;
	}
	while ((0 == rc) && (0L != dsItem.dsNum));

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DUMP)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	   DiagDialog.writeln(".....Exiting with rc=" + rc + " dsNum=" + 
                              dsItem.dsNum);

	return datasetAL;
    }

    /*
     * Datalib retrieval of all datasets for a user.  This is performed on a libref.  Note that the
     * libref must be assigned.
     * Datasets already in the given list are marked open; new ones are added to it.
     */
    public ArrayList doShowLibDataAll(ArrayList  ds,
                                      LibItem    li)
    {
	if ((null == li) || (null == li.libRef) || (0 == li.libRef.length()))
	{
	   java.lang.Error err = new java.lang.Error("Bad parameter passed: " + li);
	   SpdError.internalError(err, 1609, false);
	   return null;
	}


	String libRef = li.libRef;

	final String caller = "ProxyUtil.doShowLibDataAll() ";

	if (true == DiagDialog.getOption(DiagDialog.PROXY_DSET))
        {
	   DiagDialog.writeln("------------------------------ DOING " + 
                              caller + "-------"); 
	}

	int msgLen = 8;
	byte msgPacket[] = new byte[msgLen];

	ServUtil.packChar(libRef, msgPacket, 0, 8);

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
        {
            DiagDialog.writeln("Sending Lib Ref: \"" + libRef + "\"");
            DiagDialog.writeln("Sending SHOW_LIB_DAT_ALL_METH Message....");
        }

	// Compose the message header
	byte msgHdr[] = ServUtil.composeMsgHdr(
	                    ReplyMsg.SHOW_LIB_DAT_ALL_METH,
                            msgLen, "METH", bigEndian);

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	{
	  condBufPrint("Oper User Pre-Header", msgHdr);
	  condBufPrint("          Pre-Packet", msgPacket);
	}

	byte decbuf[] = msgPacket;
	byte encbuf[] = crypt.encrypt(decbuf);

        if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	{
           condBufPrint("         Pos-Header", msgHdr);
	   condBufPrint("         Dec-Buffer", decbuf);
	   condBufPrint("         Enc-Buffer", encbuf);
	}

	try  
	{ 
          if (null == output)
          {
      	      java.lang.Error err = 
      		 new java.lang.Error(
      		    "no operator socket for doShowLibDataAll");
      	      SpdError.internalError(err, 1610, true);
          }

	  output.write(msgHdr, 0, msgHdr.length);

	  if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                    (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	     DiagDialog.writeln("....msg header sent with length of " + 
                                 msgHdr.length + " bytes");

	  output.write(decbuf, 0, decbuf.length);

	  if ((true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                    (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	  {
	     DiagDialog.writeln("....msg body sent with length of " + 
                                  msgPacket.length + " bytes");
	     DiagDialog.writeln("....msg plain-text body sent with length of " + 
                                  decbuf.length + " bytes");
	  }
	}
	catch (IOException ioe)
	{
	  errorTxt = new String("IO Exception writing SHLIBDATALL msg: " + ioe);
	  logPrint("*** ERROR *** " + errorTxt);
	  close();
	  sock = null;
	  return null;
	}

	long      totalDSOpen    = 0;
	long      numDSProcessed = 0;

	DatasetItem dsItem = null; 
	int        rc = 0;

	do
	{
	    // retrieve reply message bytes
          ReplyMsg reply = new ReplyMsg(bigEndian);

	    rc = reply.getReply(input, 
                                ReplyMsg.SHOW_LIB_DAT_ALL_REPL, 
                                false);

	    if (0 != rc)
	    {
	        if (ReplyMsg.ERR_WITH_MESSAGE == rc)
		{
	            if ((0 > reply.errMsg.toLowerCase().indexOf("no members to list")) &&
	            (0 > reply.errMsg.toLowerCase().indexOf("locking user no longer exists")))
		       SpdError.showError(reply.errMsg);
	            return new ArrayList(0);
		}
		else
	        {
		   String err = 
                       "Message failure with Server\n" +
		      "Attempting to retrieve all data sets."+rc+": "+reply.errMsg;

		   SpdError.showError(err);

		   logPrint(err);

		   if (true == DiagDialog.getOption(DiagDialog.PROXY))
		      DiagDialog.writeln(err);

		   return new ArrayList(0);
                }
            }

	    byte replyBuf[] = reply.decbuf;

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                  (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
	       SpdsCrypt.printBuf("SPD ShowLibDataAll Buffer: ", replyBuf);

	    totalDSOpen = reply.unpackNextLong( 4 );

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                      (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
            {
		DiagDialog.writeln("Total Datasets Open for User: " + totalDSOpen);
		DiagDialog.writeln("Total Reply Length: " + reply.getTotalLength());
		DiagDialog.writeln("Total Remain " + reply.getRemainingLength());
            }

	    dsItem = new DatasetItem(reply, true);

	    numDSProcessed++;

            if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                      (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
            {
		DiagDialog.writeln("    Buffer indicates " + totalDSOpen + 
                                      " total open datasets for user/libref.");
		DiagDialog.writeln("    DatasetNum: " + dsItem.dsNum);
		DiagDialog.writeln("    DatasetName: " + dsItem.dsName.length() + 
                                      " : " + dsItem.dsName);
		DiagDialog.writeln("    Owner:   \"" + dsItem.dsOwner + "\"");
		DiagDialog.writeln("    ACLs:   " + dsItem.dsAcls);
		DiagDialog.writeln("    IOState: " + dsItem.dsIoState);
		DiagDialog.writeln("Tot Remain " + reply.getRemainingLength());
		DiagDialog.writeln("Total Datasets Processed: " + numDSProcessed);
            }

            if (      (0L != dsItem.dsNum) && 
                      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)))
		DiagDialog.writeln("    LibItem: " + dsItem);

	    if (0L != dsItem.dsNum)
	    {
	        if (numDSProcessed != dsItem.dsNum)
		{
	           if (true == DiagDialog.getOption(DiagDialog.INTERN_ERRS))
		   {
              DiagDialog.writeln(
                 "*** Internal Error ***\n" +
                     "Out-of-Sequence dataset number: " +
		     numDSProcessed + " instead of " + dsItem.dsNum);
           }
		   return null;
		}

	       if (      (true == DiagDialog.getOption(DiagDialog.PROXY_DSET)) &&
                         (true == DiagDialog.getOption(DiagDialog.MESSAGES)))
		  DiagDialog.writeln(".....Searching for existing dsItem: " + dsItem );

	       // Let's see if we can find this within existing datasets, otherwise, we'll add it.
	       int i;
	       for (i = 0; i < ds.size(); i++)
	       {
	           DatasetItem eds = (DatasetItem) ds.get(i);

		   if (      (eds.dsName.equalsIgnoreCase(dsItem.dsName)) &&
		             (eds.dsOwner.equalsIgnoreCase(dsItem.dsOwner)))
	           {
		       eds.dsOpen = true;
		       break;
		   }
	       }

	       // If we went through the entire array and didn't find it, we must be new.
	       if (i == ds.size())
		  ds.add(dsItem);
	    }
	    else
	    {
	           if (true == DiagDialog.getOption(DiagDialog.PROXY_DSET))
		      DiagDialog.writeln("...End of ShowDatLibALL for lib="+libRef);
	    }
       }
       while ((0 == rc) && (0L != dsItem.dsNum) && (numDSProcessed < totalDSOpen));
 
        if (true == DiagDialog.getOption(DiagDialog.PROXY_DSET))
	   DiagDialog.writeln(".....Exiting with rc=" + rc + " dsNum=" + 
                                 dsItem.dsNum);

	return ds;  // return the given datasets plus the newly found ones
    }

    protected void condBufPrint(String s, byte buf[])
    {
       if (true == DiagDialog.getOption(DiagDialog.MESSAGES))
          SpdsCrypt.condPrintBuf(s, buf);
    }

} // class ProxyUtil
