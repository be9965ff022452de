/*
 * Reads one reply from the SPDS server: a fixed 20-byte header, then a body of the length the
 * header gives, taken either from an InputStream or from a socket handle through the Spjsock
 * object that ServUtil returns. The header is decoded into the public id, len, name, rcode and
 * rclass fields in the chosen byte order. The body is read as clear bytes or read encrypted and
 * decrypted, and ends up in decbuf. Callers must call a getReply overload first and then walk
 * decbuf with the unpackNext methods, which share an offset that each getReply resets to zero.
 * Failures come back as negative return codes with errMsg filled in, while zero means success.
 */
package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;

/**
 * class to receive a response from SPDS Server - holds the reply data and reports errors through return codes
 */
public class ReplyMsg {

    /**
     * Message id from header bytes 0-3; the overloads taking ExpID compare it against the id the
     * caller expects.
     */
    public int id = 0;
    /**
     * After getReply this is the body length: the header's total length minus the 20 header bytes.
     * It is forced to 0 when that difference is negative.
     */
    public int len = 0;
    /**
     * Raw header bytes 8-11, copied unchanged; the array is allocated once in the constructor and
     * overwritten by every reply.
     */
    public byte[] name = null;
    /**
     * Reply code from header bytes 12-15; an EOF reply is recognised by this value matching
     * ERROR_EOF with an empty body.
     */
    public int rcode = 0;
    /**
     * Reply class from header bytes 16-19, compared by callers against the RCLASS constants.
     */
    public int rclass = 0;
    /**
     * Raw encrypted body as read; null on the clear path and for error replies.
     */
    public byte[] encbuf = null;
    /**
     * Body bytes the unpack methods read from, either as received or as decrypted; null after a
     * negative-length or failed socket read.
     */
    public byte[] decbuf = null;
    /**
     * Set to an empty string once a body read starts, so a message left over from an earlier reply
     * does not survive a success.
     */
    public String errMsg = null;

    /**
     * Byte order used to decode the header; defaults to big-endian unless the constructor or
     * auto-detection changes it.
     */
    private boolean bigEndian = true;
    /**
     * One-shot flag: when set, the next getReply guesses the byte order and then clears it.
     */
    private boolean autoEndian = false;
    /**
     * Read cursor into decbuf, advanced by each unpackNext call and reset to 0 by getReply.
     */
    private int offset;
    /**
     * rcode value that, together with a zero body length, marks end of file.
     */
    private final static int ERROR_EOF = 773; // 0x305
    /**
     * Failure codes are negative so they can never be confused with the success value 0.
     */
    public final static int ERR_WRONG_MSG_HDR_LEN = -1;
    public final static int ERR_WRONG_MSG_DATA_LEN = -2;
    public final static int ERR_IO_EXCEPTION = -3;
    public final static int ERR_UNEXPECTED_MSG_ID = -4;
    public final static int ERR_FATALERR_DELIMITER = -5;
    public final static int ERR_WITH_MESSAGE = -5;
    public final static int ERR_EOF = -6;
    public final static int ERR_USER_DOES_NOT_EXIST = -7;
    public final static int ERR_NO_ACLS_FOR_USER = -2147482805; // 0x8000034B
    
	/**
	 * Values for the doDecrypt argument of getReply; DONT_DECRYPT selects the clear-body path.
	 */
	public final boolean DECRYPT = true;
	public final boolean DONT_DECRYPT = false;

//  Msg IDs
	public final static int ERROR_REPL = 0x10;

    // Connect/Authenticate
    public final static int SERV_SPDS_INIT_METH = 0x18;
    public final static int SERV_SPDS_INIT_REPL = 0x1A;
    public final static int SERV_SPDS_INIT_454_REPL = 0x81;
    public final static int SERV_SPDS_INIT_V52_REPL = 0x90;
    public final static int SERV_SPDS_INIT_PROXY = 0;
    public final static int SERV_SPDS_INIT_LOCKING = 1;
    public final static int SERV_SPDS_INIT_AUTHEN = 2;
    
    // Get Libname / Netname info
    public final static int NSERV_NAME_ALL_METH = 0x30;
    public final static int NSERV_NAME_ALL_REPL = 0x34;
    
    // Get Netname / Libname info
     public final static int LIBNAME_INFO8_METH = 0x5B;
	 public final static int LIBNAME_INFO8_REPL = 0x1C;
	 public final static int LIBNAME_INFO8_V52_REPL = 0x8E;
	 public final static int LIBNAME_INFO8_V53_REPL = 0x93;

    public final static int SSL_NOT_SUPPORTED = 0;
    public final static int SSL_ENCRYPT_NO = 1;
    public final static int SSL_ENCRYPT_YES = 2;
    public final static int SSL_ENCRYPT_PREFERRED = 3;
    
    // Get Server Op Name
    public final static int SERV_OPER_INIT_METH = 0x2D;
    public final static int SERV_OPER_INIT_REPL = 0x2E;
    public final static int SERV_OPER_RLL_INFO_METH = 0x63;
    public final static int SERV_OPER_RLL_INFO_REPL = 0x70;
    public final static int SERVER_O_U_METH = 0x26;
    public final static int SERVER_O_U_REPL = 0x2F;
    
    // Libref Mgmt
    public final static int GRID_ASYNC_METH = 0x75;
    public final static int GRID_ASYNC_REPL = 0x87;
	/**
	 * Sub-command value for the grid async request rather than a message id.
	 */
	public final static int GRID_ASYNC_CMD_ASYNC = 0x01;
    
   // ACLs
   public final static int SET_ACL_USER_METH = 0x3A;
   public final static int SET_ACL_USER_REPL = 0x42;
   public final static int ACL_LIST_METH = 0x3E;
   public final static int ACL_LIST_REPL = 0x46;
   public final static int ACL_ADD_METH = 0x3B;
   public final static int ACL_ADD_REPL = 0x43;
   public final static int ACL_MOD_DEF_METH = 0x3C;
   public final static int ACL_MOD_DEF_REPL = 0x44;
   public final static int ACL_MOD_USER_METH = 0x3D;
   public final static int ACL_MOD_USER_REPL = 0x45;
   public final static int ACL_DEL_METH = 0x3F;
   public final static int ACL_DEL_REPL = 0x48;
    
    // PSMgr Commands
    public final static int PSMGR_CMD_METH = 0x59;
    public final static int PSMGR_CMD_REPL = 0x64;
    public final static int PSMGR_CMD_LIST_REPL = 0x65;
    public final static int PSMGR_CMD_LIST_REPL_V50 = 0x8B;
    public final static int PSMGR_CMD_GRP_REPL = 0x66;
    
    // RLLs and JDO params
     public final static int OPER_SYSTEM_METH = 0x4D;
     public final static int OPER_SYSTEM_REPL = 0x57;
     public final static int SRVMGR_REFRESH_METH = 0x5A;
     public final static int SRVMGR_REFRESH_REPL = 0x68;
    public final static int RLL_PROXY_USR_LIST_METH = 0x54;
    public final static int RLL_PROXY_USR_LIST_REPL = 0x5F;
    public final static int RLL_PROXY_USR_SET_METH = 0x62;
    public final static int RLL_PROXY_USR_SET_REPL = 0x6F;
    
     // Show Library / Data Set / Dump requests
     public final static int SHOW_LIB_ALL_METH = 0x28;
     public final static int SHOW_LIB_ALL_REPL = 0x27;
     public final static int SHOW_LIB_DMP_ALL_METH = 0x2E;
     public final static int SHOW_LIB_DMP_ALL_REPL = 0x31;
     public final static int SHOW_LIB_DAT_ALL_METH = 0x2B;
     public final static int SHOW_LIB_DAT_ALL_REPL = 0x2A;
	 
     // Proxy Server ops
     public final static int PROXY_SET_OPER_CMD_METH = 0x40;
     public final static int PROXY_SET_OPER_CMD_REPL = 0x49;
     public final static int PROXY_OPER_CMD_METH = 0x41;
     public final static int PROXY_OPER_CMD_REPL = 0x4A;
     /**
      * Each operator command value is a distinct single bit, from 0x01 up to 0x20.
      */
     public final static int PROXY_OPER_CMD_HALT	 = 0x01;
     public final static int PROXY_OPER_CMD_CANCEL	 = 0x02;
     public final static int PROXY_OPER_CMD_RESUME	 = 0x04;
     public final static int PROXY_OPER_CMD_DEBUG	 = 0x08;
     public final static int PROXY_OPER_CMD_INTERRT	 = 0x10;
     public final static int PROXY_OPER_CMD_DISCONN	 = 0x20;
     
	public final static int GRID_INFO_METH       = 0x71;
	public final static int GRID_INFO_REPL       = 0x7F;
	public final static int GRID_LIBINFO_REPL    = 0x80;
         
	/**
	 * Values compared against rclass to tell a warning from an error.
	 */
	public final static int RCLASS_WARNING = 0x01;
    public final static int RCLASS_ERROR = 0x02;
    
	/**
	 * Header size in bytes; both readers also subtract it from the length field to get the body
	 * size.
	 */
	private static final int REPLY_HDR_LEN = 20; // 5 ints @4bytes = 20bytes
	private static final boolean condLog = false;
	
    /**
     * The id check runs only after a successful read, so read failures pass their own code through
     * unchanged. On a mismatch the body has already been read into decbuf.
     */
    public int getReply(InputStream input, int ExpID) {
        int rc = getReply(input, DECRYPT);
        if (rc == 0 && id != ExpID) {
            errMsg = "Unexpected Msg Id: " + id + " expected: " + ExpID;
            return ERR_UNEXPECTED_MSG_ID;
        }
        return rc;
    }
    
    /**
     * Socket-handle form of the id-checked read, always decrypting.
     */
    public int getReply(int sockid, int ExpID) {
        int rc = getReply(sockid, DECRYPT);
        if (rc == 0 && id != ExpID) {
            errMsg = "Unexpected Msg Id: " + id + " expected: " + ExpID;
            return ERR_UNEXPECTED_MSG_ID;
        }
        return rc;
    }
    
    /**
     * Id-checked stream read where the caller chooses whether the body is decrypted.
     */
    public int getReply(InputStream input, int ExpID, boolean doDecrypt) {
        int rc = getReply(input, doDecrypt);
        if (rc == 0 && id != ExpID) {
            errMsg = "Unexpected Msg Id: " + id + " expected: " + ExpID;
            return ERR_UNEXPECTED_MSG_ID;
        }
        return rc;
    }
    
    /**
     * Id-checked socket read where the caller chooses whether the body is decrypted.
     */
    public int getReply(int sockid, int ExpID, boolean doDecrypt) {
        int rc = getReply(sockid, doDecrypt);
        if (rc == 0 && id != ExpID) {
            errMsg = "Unexpected Msg Id: " + id + " expected: " + ExpID;
            return ERR_UNEXPECTED_MSG_ID;
        }
        return rc;
    }
    
    /**
     * Defaults to big-endian header decoding.
     */
    public ReplyMsg() {
        this(true);
    }
    
    /**
     * be sets the starting byte order; auto-detection stays off until setAutoEndianess is called.
     */
    public ReplyMsg(boolean be) {
        name = new byte[4];
        offset = 0;
        bigEndian = be;
        autoEndian = false;
    }
    
    /**
     * Stream read that always decrypts the body and does not check the id.
     */
    public int getReply(InputStream input) {
        return getReply(input, DECRYPT);
    }
    
    /**
     * Socket read that always decrypts the body and does not check the id.
     */
    public int getReply(int sockid) {
        return getReply(sockid, DECRYPT);
    }
    
    /**
     * Reads the header and body from a stream, fills the public fields and decbuf, and returns 0
     * or a negative code. IOException is turned into ERR_IO_EXCEPTION instead of being thrown.
     */
    public int getReply(InputStream input, boolean doDecrypt) {
        // Resets the cursor so the unpack methods start at the first byte of the new body.
        offset = 0;
        int bytesRead;
        SpdsCrypt crypt = new SpdsCrypt();
        condLog("Reading reply with ReplyMsg.getReply()");
        try {
            byte[] replyHdr = new byte[REPLY_HDR_LEN];
    	    int hdrRead = 0;
    	    // InputStream.read may return fewer bytes than asked, so the loop keeps reading until
    	    // 20 bytes arrive or read returns 0 or -1.
    	    while (hdrRead < REPLY_HDR_LEN && 0 < (bytesRead = input.read(replyHdr, hdrRead, REPLY_HDR_LEN - hdrRead))) {
    	        hdrRead += bytesRead;
    	    }
    	    // A stream that closes mid-header leaves hdrRead below 20 and ends the call here.
    	    if (hdrRead != REPLY_HDR_LEN) {
    		    errMsg = "Incorrect Reply Msg Hdr Len: " + hdrRead + " expected: " + REPLY_HDR_LEN;
    		    logPrint(errMsg);
    		    return ERR_WRONG_MSG_HDR_LEN;
    	    }
    		SpdsCrypt.condPrintBuf("ReplyHdr", replyHdr);
    	    // unpack incoming msg, optionally guessing the byte order from the length field
            if (autoEndian) {
                logPrint("Auto Determining Endianess");
                len = (int)ServUtil.unpackLong(replyHdr, 4, 4);
                // A length below 0x01000000 when read big-endian means the server is big-endian
                bigEndian = (0 <= len && 0x01000000 > len) ? true:false;
                autoEndian = false;
                logPrint("    Big Endian = " + bigEndian);
            }
    	    if (bigEndian) {
    			id = (int)ServUtil.unpackLong(replyHdr, 0, 4);
                len = (int)ServUtil.unpackLong(replyHdr, 4, 4);
    			// Skip over "Spr " literal
                rcode = (int)ServUtil.unpackLong(replyHdr, 12, 4);
                rclass = (int)ServUtil.unpackLong(replyHdr, 16, 4);
    	    } else {
    			id = (int)ServUtil.unpackLongRev(replyHdr, 0, 4);
                len = (int)ServUtil.unpackLongRev(replyHdr, 4, 4);
    			// Skip over "Spr " literal
                rcode = (int)ServUtil.unpackLongRev(replyHdr, 12, 4);
                rclass = (int)ServUtil.unpackLongRev(replyHdr, 16, 4);
    	    }
    	    condWrite("    expected length " + len);
			// Bytes 8-11 are copied raw and are not byte-swapped for either order.
			for (int i = 0; i < 4; i++) {
				name[i] = replyHdr[i+8];
			}
    	    // Converts the total length to a body length; for example, a header length of 120
    	    // leaves a 100-byte body.
    	    len -= REPLY_HDR_LEN;
    		condLog("   w/o header " + len);
    		// An EOF reply is a bare header, so it returns before any body read is tried.
    		if ((0 == len) && (ERROR_EOF == rcode)) {
    			errMsg = "End-of-File detected";
    			return ERR_EOF;
    		}
    		// A length field smaller than the header cannot describe a body, so both buffers are
    		// cleared and nothing more is read.
    		if (0 > len) {
    			errMsg = "Incorrect Msg Data Length: " + len + ", skipping read of raw data";
    			condLog("    " + errMsg);
                encbuf = null;
    			decbuf = null;
                len = 0;
    			return ERR_WRONG_MSG_DATA_LEN;
    		}
            //
            //  ERROR MESSAGES STOP EXECUTION HERE
            //
    		if (id == ERROR_REPL) {
    			condLog();
    			condLog("*** ERROR MSG RECEIVED ***");
                encbuf = null;
    			decbuf = new byte[len];
    		    bytesRead = input.read(decbuf, 0, len);
    			errMsg = ServUtil.unpackString(decbuf, 0);
    			condLog("\"" + errMsg + "\"");
    			condLog("RCode=" + rcode + "    RClass=" + rclass);
    			SpdsCrypt.condPrintBuf("Error Buffer", decbuf);
    			return ERR_WITH_MESSAGE;
    		}
            errMsg = new String();
            // Clear path: the body is read straight into decbuf with no decryption.
            if (DONT_DECRYPT == doDecrypt) {
                encbuf = null;
                decbuf = new byte[len];
                condLog("    Reading unencrypted buffer, expecting " + len + " bytes");
                int numRead = 0;
                // A read returning 0 or -1 before len bytes arrive is reported as a data-length
                // error, along with how many bytes did arrive.
                while (numRead < len) {
          	        bytesRead = input.read(decbuf, numRead, len - numRead);
                    if (0 < bytesRead) {
                        numRead += bytesRead;
                        condLog("    Read " + bytesRead + " for total " + numRead);
                    } else {
      					condLog("*** ERROR reading multi-reply buffer: " + bytesRead);
                        errMsg = "Incorrect Msg Data Length: " + numRead + " expected: " + len;
                        return ERR_WRONG_MSG_DATA_LEN;
                    }
                }
                condLog("        read clear bytes " + numRead);
            } else {
                // SpdsCrypt decides how many bytes the encrypted form of a len-byte body takes on
                // the wire. That count is read, then decrypt produces len bytes of plain data.
                int encLen = SpdsCrypt.getEncryptLength(len);
                encbuf = new byte[encLen];
                condLog("    Reading encrypted buffer, expecting " + encLen + " bytes");
                int numRead = 0;
                while (numRead < encLen && 0 < (bytesRead = input.read(encbuf, numRead, encLen - numRead))) {
                    numRead += bytesRead;
                }
                condLog("        read encrypted bytes " + numRead);
                // A short encrypted read returns an error before decrypting, because decrypt would
                // be given an incomplete buffer.
                if (numRead != encLen) {
                    errMsg = "Incorrect Msg Data Length: " + numRead + " expected: " + encLen;
                    condLog("    " + errMsg);
                    return ERR_WRONG_MSG_DATA_LEN;
                }
                decbuf = crypt.decrypt(encbuf, 0, len);
            }
  	    } catch (IOException ioe) {
  		    errMsg = "IO Exception reading ReplyMsg msg: " + ioe;
  		    condLog(errMsg);
  		    return ERR_IO_EXCEPTION;
  	    }
  	    return 0;
    } // end getReply()
    
    /**
     * Same protocol as the stream form, but reads through spsockRead on a socket handle. A null
     * result is treated as failure, and there is no IOException to catch.
     */
    public int getReply(int sockid, boolean doDecrypt) {
    	Spjsock jSock = ServUtil.SpgetJsock();
        offset = 0;
        SpdsCrypt crypt = new SpdsCrypt();
        condLog("Reading reply with ReplyMsg.getReply()");
    	byte[] replyHdr = jSock.spsockRead(sockid, REPLY_HDR_LEN);
        // The header must come back as exactly 20 bytes; a null or short array falls through to
        // the header-length error.
        if ((replyHdr != null) && (replyHdr.length == REPLY_HDR_LEN)) {
    		SpdsCrypt.condPrintBuf("ReplyHdr", replyHdr);
    	    // unpack incoming msg, optionally guessing the byte order from the length field
            if (autoEndian) {
                logPrint("Auto Determining Endianess");
                len = (int)ServUtil.unpackLong(replyHdr, 4, 4);
                // A length below 0x01000000 when read big-endian means the server is big-endian
                bigEndian = (0 <= len && 0x01000000 > len) ? true:false;
                autoEndian = false;
                logPrint("    Big Endian = " + bigEndian);
            }
    	    if (bigEndian) {
    			id = (int)ServUtil.unpackLong(replyHdr, 0, 4);
                len = (int)ServUtil.unpackLong(replyHdr, 4, 4);
    			rcode = (int)ServUtil.unpackLong(replyHdr, 12, 4);
                rclass = (int)ServUtil.unpackLong(replyHdr, 16, 4);
    	    } else {
    			id = (int)ServUtil.unpackLongRev(replyHdr, 0, 4);
                len = (int)ServUtil.unpackLongRev(replyHdr, 4, 4);
    			rcode = (int)ServUtil.unpackLongRev(replyHdr, 12, 4);
                rclass = (int)ServUtil.unpackLongRev(replyHdr, 16, 4);
    	    }
    	    condWrite("    expected length " + len);
			for (int i = 0; i < 4; i++) {
				name[i] = replyHdr[i+8];
			}
    	    len -= REPLY_HDR_LEN;
    		condLog("   w/o header " + len);
    		if ((0 == len) && (ERROR_EOF == rcode)) {
    			errMsg = "End-of-File detected";
    			return ERR_EOF;
    		}
    		if (0 > len) {
    			errMsg = "Incorrect Msg Data Length: " + len + ", skipping read of raw data";
    			condLog("    " + errMsg);
                encbuf = null;
    			decbuf = null;
                len = 0;
    			return ERR_WRONG_MSG_DATA_LEN;
    		}
            //
            //  ERROR MESSAGES STOP EXECUTION HERE
            //
    		if (id == ERROR_REPL) {
    			condLog();
    			condLog("*** ERROR MSG RECEIVED ***");
                encbuf = null;
    			// A null body read still returns ERR_WITH_MESSAGE, but errMsg is then left as it
    			// was before the call.
    			decbuf = jSock.spsockRead(sockid, len);
                if (decbuf != null) {
    			    errMsg = ServUtil.unpackString(decbuf, 0);
    			    condLog("\"" + errMsg + "\"");
    			    condLog("RCode=" + rcode + "    RClass=" + rclass);
    			    SpdsCrypt.condPrintBuf("Error Buffer", decbuf);
                }
    			return ERR_WITH_MESSAGE;
    		}
            errMsg = new String();
            if (DONT_DECRYPT == doDecrypt) {
                encbuf = null;
                decbuf = new byte[len];
                condLog("    Reading unencrypted buffer, expecting " + len + " bytes");
                int numRead = 0;
                // spsockRead may return fewer bytes than requested, so each chunk is copied into
                // decbuf at numRead until len bytes are filled.
                while (numRead < len) {
                	byte[] decbufptr = jSock.spsockRead(sockid, len - numRead);
                    // A failed chunk read discards the partial body and reports ERR_WITH_MESSAGE
                    // rather than a length error.
                    if (decbufptr == null) {
      					condLog("*** ERROR reading multi-reply buffer from sockid = " + sockid);
                        decbuf = null;
                        errMsg = " spsockRead decbuf null ";
                        return ERR_WITH_MESSAGE;
                    } else {
                    	System.arraycopy(decbufptr, 0, decbuf, numRead, decbufptr.length);
                        numRead += decbufptr.length;
                        condLog("    Read " + decbufptr.length + " for total " + numRead);
                    }
                }
                condLog("        read clear bytes " + numRead);
                return 0;
            } else {
                int encLen = SpdsCrypt.getEncryptLength(len);
                condLog("    Reading encrypted buffer, expecting " + encLen + " bytes");
            	// A null encrypted read is reported as ERR_WITH_MESSAGE with a fixed errMsg.
            	encbuf = jSock.spsockRead(sockid, encLen);
            	if ( encbuf == null) {
            		errMsg = " spsockRead encbuf null ";
            		return ERR_WITH_MESSAGE;
            	}
                condLog("        read encrypted bytes " + encbuf.length);
                decbuf = crypt.decrypt(encbuf, 0, len);
            }
  	    } else {
  		    errMsg = "Incorrect Reply Msg Hdr Len: " + ((replyHdr!= null)?replyHdr.length:"null") + " expected: " + REPLY_HDR_LEN;
  		    logPrint(errMsg);
  		    return ERR_WRONG_MSG_HDR_LEN;
  	    }
  	    return 0;
    } // end getReply()

    /**
     * Takes effect only for the next getReply, which clears the flag after guessing the order.
     */
    public void setAutoEndianess(boolean b) {
        logPrint("setting Reply to Auto-Endian: " + b);
        autoEndian = b;
    }
    
    /**
     * Gives the current byte order, including a value chosen by auto-detection.
     */
    public boolean getEndianess() {
        return bigEndian;
    }

    /**
     * Returns num bytes from the cursor as characters and moves the cursor past them.
     */
    public String unpackNextChar(int num) {
        String s = ServUtil.unpackChar(decbuf, offset, num);
        offset += num;
        return s;
    }
    
    /**
     * Reads a num-byte integer at the cursor through ServUtil.unpackLong and moves the cursor past
     * it.
     */
    public long unpackNextLong(int num) {
        long val = ServUtil.unpackLong(decbuf, offset, num);
        offset += num;
        return val;
    }
    
    /**
     * Moves the cursor by the string's length plus four, so the string must occupy exactly that
     * many bytes in decbuf.
     */
    public String unpackNextString() {
        String s = ServUtil.unpackString(decbuf, offset);
        offset += s.length() + 4;
        return s;
    }
    
    /**
     * Full body size; throws NullPointerException when the last reply left decbuf null.
     */
    public int getTotalLength() {
        return decbuf.length;
    }
    
    /**
     * Bytes not yet consumed by the unpack methods; callers can loop while this is positive.
     */
    public int getRemainingLength() {
        return decbuf.length - offset;
    }

    private void logPrint() {
        logPrint(null);
    }
    
    private void logWrite(String s) {
        DiagDialog.write(s);
    }
    
    /**
     * Always writes to DiagDialog, regardless of its options.
     */
    private void logPrint(String s) {
        DiagDialog.writeln(s);
    }
    
    private void condLog() {
        condLog(null);
    }
    
    /**
     * Writes only when the DiagDialog MESSAGES option is on, which keeps per-read tracing quiet by
     * default.
     */
    private void condLog(String s) {
        if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
            logPrint(s);
        }
    }
    
    /**
     * Like condLog, but writes without ending the line.
     */
    private void condWrite(String s) {
        if (DiagDialog.getOption(DiagDialog.MESSAGES)) {
            logWrite(s);
        }
    }

    /**
     * Summary of the header fields and reader state for diagnostics; the buffer contents are not
     * included.
     */
    public String toString() {
        return new String("ReplyMsg Class" +
            "\n  MsgId=" + id + "  MsgLen=" + len +
            "\n  Name=" + name + 
            "\n  RCode=" + rcode + "  RClass=" + rclass +
            "\n  ErrMsg=" + errMsg +
            "\n  BigEndian=" + bigEndian + "\n  AutoEndian=" + autoEndian +
            "\n  Offset=" + offset);
    }
    
} // End public class ReplyMsg
