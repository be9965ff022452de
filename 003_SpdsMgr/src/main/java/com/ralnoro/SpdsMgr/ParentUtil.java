/*
 * Holds the shared stream pair, server magic value and last error text for a client connection,
 * and runs the opening handshake on them. The input and output streams start as null and must be
 * set before any handshake call. pullMagicFromInput must succeed before verifySpdsSSL, because the
 * acknowledgement packet carries the stored magic. Failures return false and mostly leave their
 * reason in errorTxt, while diagnostic output goes through DiagDialog gated by its options.
 */
package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
*
*   ParentUtil.java - common functions for client-server protocol
*
*/
public abstract class ParentUtil {
  
  /** 
   * Constant used for conditional logging;
   * Standard is false = not enabled.
   */
  protected static final boolean condLog = false;
   
  /** input connection from SPDS server */
  protected InputStream  input   = null;
  /** output connection to SPDS server */
  protected OutputStream output  = null;
  
  /** magic received from SPDS server on connect */
  protected long         magic   = 0;
  
  /** last error text */
  protected String       errorTxt = null;
  
  
	/**
   * return magic from SPDS server
   */
  protected long getMagic() {
    return(magic);
  }
    
  /**
   * read the magic bytes during handshake
   * @return true for magic read, false for read failure
   */
  protected boolean pullMagicFromInput()
  {
    long retmagic = 0;
    int  bytesRead;
    final int len = 4;
    final byte[] buf = new byte[len];

    if (DiagDialog.getOption(DiagDialog.OPER_INIT)) {
      DiagDialog.writeln("    Waiting for Magic# of "+len + " bytes");
    }

    try {
      int n;
      bytesRead = 0;
      // Stops once four bytes have arrived, or when read returns 0 or -1 (end of stream), so a
      // short stream leaves bytesRead below four.
      while (bytesRead < len && 0 < (n = input.read(buf, bytesRead, len - bytesRead))) {
        bytesRead += n;
      }
    } catch (IOException e) {
      errorTxt = "IOException of pullMagic:" + e.toString();
      return(false);
    };

    if (DiagDialog.getOption(DiagDialog.OPER_INIT)) {
      DiagDialog.writeln("    Bytes Read: "+bytesRead);
    }
    // A partial read is rejected here and magic keeps its previous value.
    if (4!=bytesRead) {
      errorTxt = new String("Invalid magic number read from input");
      return(false);
    }
    for(int i=0; i<len; i++){
      // Builds a big-endian value, and the 0xFF mask stops negative bytes from sign-extending;
      // bytes 01 02 03 04 give 0x01020304 = 16909060, and a byte of -1 adds 255.
      retmagic = (retmagic<<8) + (buf[i] & 0x00FF);
    }
    if (DiagDialog.getOption(DiagDialog.OPER_INIT)) {
      DiagDialog.writeln("    Magic number received: "+retmagic
                            + "  0x"+ Long.toHexString(retmagic));
    }

    this.magic = retmagic;
    return(true);
  } // end of pullMagicFromInput()


  protected boolean verifySpdsSSL(long SSL_FLAGS) {
    SpdsCrypt crypt = new SpdsCrypt();

    if (DiagDialog.getOption(DiagDialog.SSL_TRACE)) {
      DiagDialog.writeln("");
      DiagDialog.writeln("ServUtil.verifySpdsSSL() with SSL_FLAGS="+SSL_FLAGS);
    }
    int bytesRead;
    // Flags meaning no encryption or not supported succeed without any exchange, and the flag for
    // required encryption fails. Any other value falls through to the acknowledgement exchange.
    if (ReplyMsg.SSL_ENCRYPT_NO == SSL_FLAGS || ReplyMsg.SSL_NOT_SUPPORTED == SSL_FLAGS) {
      return(true);
    }
    if (ReplyMsg.SSL_ENCRYPT_YES == SSL_FLAGS) { // SSL is required
      SpdError.showError("Unable to connect. SSL connection is required by this server.");
      return(false);
    }

    // SSL not disabled; so exchange SSL_ACK
    if (DiagDialog.getOption(DiagDialog.SSL_TRACE)) {
      DiagDialog.writeln("");
      DiagDialog.writeln("----------- ServUtil.verifySpdsSSL() - DOING SSL-ACK ---------------------");
    }
    byte[] replyBuf;
    String ackStr = "SSL__ACK";
    long desiredSSL = 0;

    // Eight characters plus two four-byte fields give a 16-byte packet.
    final int msgLen = ackStr.length() + 4 + 4;
    byte[] msgPacket = new byte[msgLen];
    // pack string, long (the magic from the server), long
    int offset = 0;

    // Each pack call returns the next free offset, so the three fields sit back to back.
    offset = ServUtil.packChar(ackStr.toUpperCase(), msgPacket, offset, ackStr.length());
    // Uses the magic stored by pullMagicFromInput, which is still 0 if that call has not
    // succeeded.
    offset = ServUtil.packLong(magic,                msgPacket, offset, 4);
    offset = ServUtil.packLong(desiredSSL,           msgPacket, offset, 4);

    byte[] encbuf = crypt.encrypt(msgPacket);
    condBufPrint("SSL Clear-Buffer", msgPacket);
    condBufPrint("SSL Enc-Buffer", encbuf);
    try {
      if (DiagDialog.getOption(DiagDialog.SSL_TRACE)) {
        DiagDialog.writeln("Sending SSL_ACK Msg len="+encbuf.length);
      }
      // Writes the encrypted buffer's own length, since it need not match the clear packet's 16
      // bytes.
      output.write(encbuf, 0, encbuf.length);
      if (DiagDialog.getOption(DiagDialog.SSL_TRACE)) {
        DiagDialog.writeln("Sent SSL_ACK Msg len="+encbuf.length);
      }
    } catch (IOException ioe) {
      errorTxt = new String("IO Exception writing SSL_ACK msg: ")+
        ioe;
        logPrint("*** ERROR *** " + errorTxt);
      return(false);
    };

    try { // Now the reply.
      replyBuf = new byte[4];
      if (DiagDialog.getOption(DiagDialog.SSL_TRACE)) {
        DiagDialog.writeln("Awaiting SSL_ACK REPLY len="+1);
      }
      bytesRead = 0;
      // Makes a single read of one byte and does not inspect its value. Only a count of exactly 1
      // succeeds, so -1 at end of stream fails.
      bytesRead = input.read(replyBuf, 0, 1);
      if (DiagDialog.getOption(DiagDialog.SSL_TRACE)) {
        DiagDialog.writeln("Received SSL_ACK REPLY len="+bytesRead);
      }
      if (1 == bytesRead) {
        return(true);
      }
      String errMsg = "Incorrect SSL Reply Msg Msg Len: " +bytesRead+" expected: "+1;
      logPrint(errMsg);
      return(false);
    } catch (IOException ioe) {
      errorTxt = "IO Exception reading SSL ReplyMsg msg: " + ioe;
      logPrint("*** ERROR *** " + errorTxt);
      return(false);
    }
  }

  /**
   * Writes unconditionally, unlike the cond* helpers below.
   */
  protected void logPrint(String s) {
    DiagDialog.writeln(s);
  }

  protected void condLog() {
    condLog(null);
  }

  /**
   * Prints only when the condLog constant is true, and as declared it is false, so these calls
   * produce no output.
   */
  protected void condLog(String s) {
    if (condLog) {
      logPrint(s);
    }
  }

  protected void condLogUsr() {
    condLogUsr(null);
  }

  /**
   * Unlike condLog, this is gated at run time by the PROXY_USER diagnostic option.
   */
  protected void condLogUsr(String s) {
    if (DiagDialog.getOption(DiagDialog.PROXY_USER)) {
      logPrint(s);
    }
  }

  /**
   * write the fields of a reply message and its clear buffer to the log
   */
  protected void condReplyPrint(ReplyMsg reply) {
    // The header fields are written unconditionally, and only the buffer dump goes through
    // condBufPrint.
    DiagDialog.writeln("    Msg Id:       "+reply.id);
    DiagDialog.writeln("    Msg Len:      "+reply.len);
    DiagDialog.writeln("    Msg Name:     "+new String(reply.name));
    DiagDialog.writeln("    Msg RCode:    "+reply.rcode);
    DiagDialog.writeln("    Msg RClass:   "+reply.rclass);
    condBufPrint("Clear Reply Msg", reply.decbuf);
  } // end of condReplyPrint()


  protected void condBufPrint(String s, byte[] buf) {
    SpdsCrypt.condPrintBuf(s,buf,false);
  }

} // end of class ParentUtil
