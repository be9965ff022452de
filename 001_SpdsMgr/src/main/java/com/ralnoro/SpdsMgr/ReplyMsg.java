package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one reply from the server. The 20-byte header holds id at 0, total length at 4 (header
 * included), a 4-byte name at 8, rcode at 12 and rclass at 16, followed by an optional body. The
 * body ends up in decbuf, and the unpackNext methods walk it from offset.
 */
public class ReplyMsg {

	// Fields for a Basic Reply Message Class
	public int id, len, rcode, rclass;
	public byte[] name;
	public byte[] encbuf;
	public byte[] decbuf;
	public String errMsg;
	private boolean bigEndian;
	private boolean autoEndian;

	private int offset;

	private static final int ERROR_EOF       = 0x0305;
	
	// Class ReplyMsg/SpdsException Internal ERROR Codes
	public static final int ERR_WRONG_MSG_HDR_LEN   = -1;
	public static final int ERR_WRONG_MSG_DATA_LEN  = -2;
	public static final int ERR_IO_EXCEPTION        = -3;
	public static final int ERR_UNEXPECTED_MSG_ID   = -4;
	public static final int ERR_FATALERR_DELIMITER  = -5;
	public static final int ERR_WITH_MESSAGE        = ERR_FATALERR_DELIMITER;  // shares the value of ERR_FATALERR_DELIMITER
	public static final int ERR_EOF                 = -6;
	public static final int ERR_USER_DOES_NOT_EXIST = -7;
	public static final int ERR_NO_ACLS_FOR_USER    = 0x8000034B;  // Return Code -2147482805


	// Wrapper to Decrypt or Don't Decrypt Boolean
	public final boolean DECRYPT = true;
	public final boolean DONT_DECRYPT = false;

	// ------------------------------------------------------------
	// Reply Message Status Codes
	public static final int ERROR_REPL                  = 0x0010;
	
	// SPD Server Admin
	public static final int SERV_SPDS_INIT_METH         = 0x0018; // ALL Objects
	public static final int SERV_SPDS_INIT_REPL         = 0x001a; // Disk, ALL, Connect Options Objects
	public static final int SERV_SPDS_INIT_454_REPL     = 0x0081; // IOFormat Hints Objects
	public static final int SERV_SPDS_INIT_V52_REPL     = 0x0090; // SPDS 5.2: + perf level, shared user proxy
	public static final int SERV_SPDS_INIT_PROXY        = 0;
	public static final int SERV_SPDS_INIT_LOCKING      = 1;
	public static final int SERV_SPDS_INIT_AUTHEN       = 2;

	public static final int NSERV_NAME_ALL_METH         = 0x0030;
	public static final int NSERV_NAME_ALL_REPL         = 0x0034;

	//MEMOIZE CACHE INFO
	public static final int LIBNAME_INFO8_METH          = 0x5b;
	public static final int LIBNAME_INFO8_REPL          = 0x001c;
	public static final int LIBNAME_INFO8_V52_REPL      = 0x008e; // SPDS 5.2
	public static final int LIBNAME_INFO8_V53_REPL      = 0x0093; // SPDS 5.3: + SSL flags

	// SSL flags of the LIBNAME_INFO8_V53_REPL reply
	public static final int SSL_NOT_SUPPORTED           = 0;
	public static final int SSL_ENCRYPT_NO              = 1;
	public static final int SSL_ENCRYPT_YES             = 2;
	public static final int SSL_ENCRYPT_PREFERRED       = 3;
	
	// SPD Server Operator Function
	public static final int SERV_OPER_INIT_METH         = 0x002d;
	public static final int SERV_OPER_INIT_REPL         = 0x002e;
	public static final int SERV_OPER_RLL_INFO_METH     = 0x0063;
	public static final int SERV_OPER_RLL_INFO_REPL     = 0x0070;

	
	// SPDS Grid Server Info Method
	public static final int SERVER_O_U_METH             = 0x0026; // Rlink Object
	public static final int SERVER_O_U_REPL             = 0x002f;

	// SPDS Grid Server Async Method
	public static final int GRID_ASYNC_METH             = 0x0075; // Async Object
	public static final int GRID_ASYNC_REPL             = 0x0087;
	
	public static final int GRID_ASYNC_CMD_ASYNC        = 0x0001;

	// Proxy User ACL method.
	public static final int SET_ACL_USER_METH           = 0x003a;
	public static final int SET_ACL_USER_REPL           = 0x0042;
	public static final int ACL_LIST_METH               = 0x003e;
	public static final int ACL_LIST_REPL               = 0x0046;
	public static final int ACL_ADD_METH                = 0x003b;
	public static final int ACL_ADD_REPL                = 0x0043;
	public static final int ACL_MOD_DEF_METH            = 0x003c;
	public static final int ACL_MOD_DEF_REPL            = 0x0044;
	public static final int ACL_MOD_USER_METH           = 0x003d;
	public static final int ACL_MOD_USER_REPL           = 0x0045;
	public static final int ACL_DEL_METH                = 0x003f;
	public static final int ACL_DEL_REPL               = 0x0048;

	// PsMgr methods
	public static final int PSMGR_CMD_METH              = 0x0059;
	public static final int PSMGR_CMD_REPL              = 0x0064;
	public static final int PSMGR_CMD_LIST_REPL         = 0x0065;   // list reply type of pre 5.0 servers
	public static final int PSMGR_CMD_LIST_REPL_V50     = 0x008b;   // list reply type of 5.0 servers
	public static final int PSMGR_CMD_GRP_REPL          = 0x0066;

	// SPDS Grid Server Admin
	public static final int OPER_SYSTEM_METH            = 0x004d; // Object: Server & User
	public static final int OPER_SYSTEM_REPL            = 0x0057;
	public static final int SRVMGR_REFRESH_METH         = 0x005a; // Object: Server
	public static final int SRVMGR_REFRESH_REPL         = 0x0068;
	
	public static final int RLL_PROXY_USR_LIST_METH     = 0x0054;
	public static final int RLL_PROXY_USR_LIST_REPL     = 0x005f;
	public static final int RLL_PROXY_USR_SET_METH      = 0x0062;
	public static final int RLL_PROXY_USR_SET_REPL      = 0x006f;
	
	// SHOW operator
	public static final int SHOW_LIB_ALL_METH           = 0x0028;
	public static final int SHOW_LIB_ALL_REPL           = 0x0027; // Hadoop - Reply to SHOW_LIB_ALL_METH w/ 0x01 id field
	public static final int SHOW_LIB_DMP_ALL_METH       = 0x002e;
	public static final int SHOW_LIB_DMP_ALL_REPL       = 0x0031; // Pre-Hadoop Reply to SHOW_LIB_(DMP/DAT)_ALL_METH w/ 0x01 id field
	public static final int SHOW_LIB_DAT_ALL_METH       = 0x002b;
	public static final int SHOW_LIB_DAT_ALL_REPL       = 0x002a; // Pre-Hadoop Reply to SHOW_LIB_(DMP/DAT)_ALL_METH w/ 0x01 id field

	// Proxy Operator
	public static final int PROXY_SET_OPER_CMD_METH     = 0x0040; // Set Proxy Operator Parameters
	public static final int PROXY_SET_OPER_CMD_REPL     = 0x0049;
	public static final int PROXY_OPER_CMD_METH         = 0x0041;
	public static final int PROXY_OPER_CMD_REPL         = 0x004a;

	public static final int PROXY_OPER_CMD_HALT         = 0x0001; // used to Re-Init/Recycle proxy
	public static final int PROXY_OPER_CMD_CANCEL       = 0x0002; // used to cancel a user's running job
	public static final int PROXY_OPER_CMD_RESUME       = 0x0004; // used to resume user's running job
	public static final int PROXY_OPER_CMD_DEBUG        = 0x0008; // used to turn-on Debug for user's running job
	public static final int PROXY_OPER_CMD_INTERRT      = 0x0010; // used to send a interrupt command to the client's session
	public static final int PROXY_OPER_CMD_DISCONN      = 0x0020; // used to send a Disconnect. cmd to cancel both SYNC & ASYNC jobs

	// SHOW Grid Info Method
	public static final int GRID_INFO_METH              = 0x0071; 
	public static final int GRID_INFO_REPL              = 0x007f; 
	public static final int GRID_LIBINFO_REPL           = 0x0080;  
	
	// Misc Reply Message Constants
	public static final int RCLASS_WARNING              = 0x0001;
	public static final int RCLASS_ERROR                = 0x0002;


	// ------------------------------------------------------------
	// Fixed Reply Message Length
	private static final int REPLY_HDR_LEN = 20;

	// ------------------------------------------------------------
	// Local Debug Statics
	private static final boolean condLog = false;



	// ------------------------------------------------------------
	public ReplyMsg() {
		// Defaults to big-endian with auto-detection off.
		this(true);
	}


	
	public ReplyMsg(boolean be) {
		super();

		id = len = rcode = rclass = 0;
		name = new byte[4];
		encbuf = decbuf = null;
		offset = 0;

		bigEndian = be;
		autoEndian = false;		
	}



	// ------------------------------------------------------------
	// Generic Reply Message
	public int getReply(InputStream input, int ExpID) {
	    // Returns 0 only when the read succeeded and the id matches ExpID. On a mismatch the body
	    // has already been consumed from the stream.
	    int rc = getReply(input, DECRYPT);
		
		if (0 == rc) {
			if (id != ExpID) {
				errMsg = "Unexpected Msg Id: " + id + " expected: " + ExpID;
				rc = ERR_UNEXPECTED_MSG_ID;
			}
		}
			
		return (rc);
	}



	public int getReply(InputStream input, int ExpID, boolean doDecrypt) {
	    int rc = getReply(input, doDecrypt);
		
		if (0 == rc) {
			if (id != ExpID) {
				errMsg = "Unexpected Msg Id: " + id + " expected: " + ExpID;
				rc = ERR_UNEXPECTED_MSG_ID;
			}
		}
			
		return (rc);
	}
	

	
	/** 
	 * Generic Reply Message that's Decrypted by default
	 * 
	 *  @return       Returns the ReplyMsg return code
	 * <p>Actual return code will either be:<ul>
	 * <li>Internal ERR_xxxx Return Codes
	 * <li>SUCCESS = 0
	 * </ul>
	 * 
	 */
	public int getReply(InputStream input) {

		return (getReply(input, DECRYPT));
	}


	 
	/** 
	 * Reply Message Read
	 * 
	 *  @param input   the input stream to read the data from
	 *  @param doDecrypt Boolean to Decrypt Text Data prior to Reply
	 * 
	 *  @return       Returns the ReplyMsg return code
	 * <p>Actual return code will either be:<ul>
	 * <li>Internal ERR_xxxx Return Codes
	 * <li>SUCCESS = 0
	 * </ul>
	 * 
	 */
	public int getReply(InputStream input, boolean doDecrypt) {
		int rc , i;
		byte replyHdr[];
		SpdsCrypt crypt;
		int encLen;
		int totalRead;

		// Reset the unpack offset when getting new reply
		offset = 0;
		// A new SpdsCrypt is made for every reply.
		crypt = new SpdsCrypt();
	
		condLog ("Reading reply with ReplyMsg.getReply()");

		try {
			// lets build up a buffer to cache the reply header
			replyHdr = new byte[REPLY_HDR_LEN];
			
			// read the reply
			rc = ServUtil.readFully (input, replyHdr, REPLY_HDR_LEN); 
			// On a short header nothing is parsed, so id, len and the other fields keep the
			// previous reply's values.
			if (REPLY_HDR_LEN != rc) {
				errMsg = new String ("Incorrect Reply Msg Hdr Len: " +
						rc +  " expected: " + REPLY_HDR_LEN); 
				logPrint (errMsg);
				return (ERR_WRONG_MSG_HDR_LEN);
			}



			// do any debugging, if set
			SpdsCrypt.condPrintBuf ("ReplyHdr", replyHdr);


			//
			// parse the reply's header info
			//
			// if endian is set for auto detection, then we'll determine big vs little endian
			if (autoEndian) {
				logPrint ("Auto Determining Endianess");
				// Detection reads the length big-endian. A value from 0 up to 0x00FFFFFF means
				// big-endian. A little-endian length of 20 (bytes 14 00 00 00) reads as 0x14000000
				// = 335544320, which is over the limit, so little-endian is chosen. Detection runs
				// once and is then switched off.
				len = (int) ServUtil.unpackLong (replyHdr, 4, 4);
				bigEndian = (0 <= len && 0x01000000 > len) ? true : false;
				autoEndian = false;
				logPrint ("    Big Endian = " + bigEndian);
				}

			// Parse Reply Msg using appropriate endianess
			if (bigEndian) 
				{
				// The name at 8 to 11 is copied as raw bytes below and is not byte-swapped.
				id = (int) ServUtil.unpackLong (replyHdr, 0, 4);
				len = (int) ServUtil.unpackLong (replyHdr, 4, 4);
				rcode = (int) ServUtil.unpackLong (replyHdr, 12, 4);
				rclass = (int) ServUtil.unpackLong (replyHdr, 16, 4);
	    		}		    
			else
				{
				id = (int) ServUtil.unpackLongRev (replyHdr, 0, 4);
				len = (int) ServUtil.unpackLongRev (replyHdr, 4, 4);
				rcode = (int) ServUtil.unpackLongRev (replyHdr, 12, 4);
				rclass = (int) ServUtil.unpackLongRev (replyHdr, 16, 4);
	    		}

			condWrite ("    expected length " + len);


			//
			// get the message name from the header
			//
			for (i = 0; i < 4; i++)
	    		name[i] = replyHdr[i+8];


			// compute data length without header 
			len -= REPLY_HDR_LEN;
			// len now excludes the header: a total of 120 leaves a body of 100.
			condLog ("   w/o header " + len);

			// Check for EOF or if header length is not correct
			if ((0 == len) && (ERROR_EOF == rcode)) {
				// EOF is reported only for an empty body with rcode ERROR_EOF; a body with that
				// rcode is read normally.
				errMsg = "End-of-File detected";
				return (ERR_EOF);
				}
			else if (0 > len) {
				errMsg = "Incorrect Msg Data Length: " + len + ", skipping read of raw data";
				condLog ("    " + errMsg);
				// A negative body length reads nothing more from the stream and leaves both
				// buffers null with len 0.
				encbuf = null;
				decbuf = null;
				len = 0;
				return (ERR_WRONG_MSG_DATA_LEN); }

			// check if msg is an error msg
			if (id == ERROR_REPL) {
				condLog();
				condLog ("*** ERROR MSG RECEIVED ***");
				encbuf = null;
				// An error body is len bytes in clear, with no encryption padding, and its message
				// text starts at offset 0.
				decbuf = new byte[len];
            	rc = ServUtil.readFully (input, decbuf, len); // don't decrypt an error message

				// the error text is a string at the start of the message
				errMsg = ServUtil.unpackString(decbuf, 0);
				condLog ("\"" + errMsg + "\"");
				condLog ("RCode=" + rcode + "    RClass=" + rclass);

				SpdsCrypt.condPrintBuf ("Error Buffer", decbuf);

				return (ERR_WITH_MESSAGE);
			}


			// From here on errMsg is an empty string, not null, on every path that returns 0.
			errMsg = new String();

			// Read the message body
			if (DONT_DECRYPT == doDecrypt) {
				int numNeeded;
				encbuf = null;
				decbuf = new byte[len];

				numNeeded = len;
				condLog ("    Reading unencrypted buffer, expecting " + numNeeded + " bytes");

	            // Keep looping for the full number of bytes we expect 
	            for (totalRead = 0; totalRead < numNeeded;) {
	            	rc = input.read (decbuf, totalRead, numNeeded - totalRead);
	            	if (0 >= rc) {
	            		condLog ("*** ERROR reading multi-reply buffer: " + rc);
	            		break;
	            		}
		            totalRead += rc;
	            	condLog ("    Read " + rc + " for total " + totalRead);
	            	} /// for()

				condLog ("        read clear bytes " + totalRead);
				if (totalRead < numNeeded) {
					errMsg = "Incorrect Msg Data Length: read " + totalRead + " expected: " + numNeeded;
					return (ERR_WRONG_MSG_DATA_LEN); }
			}
			else {
				// The encrypted size comes from getEncryptLength(len) and is read in full. decrypt
				// is given len as the plain length.
				encLen = SpdsCrypt.getEncryptLength (len);
				encbuf = new byte[encLen];
				condLog ("    Reading encrypted buffer, expecting " + encLen + " bytes");

				rc = ServUtil.readFully (input, encbuf, encLen);
				condLog ("        read encrypted bytes " + rc);
				if (encLen != rc) {
					errMsg = "Incorrect Msg Data Length: read " + rc + " expected: " + encLen;
					return (ERR_WRONG_MSG_DATA_LEN); }
		
				decbuf = crypt.decrypt (encbuf, 0, len);
			}


		} catch (IOException ioe) {
    		// Any IOException from the header or body reads ends here with ERR_IO_EXCEPTION.
    		errMsg = "IO Exception reading ReplyMsg msg: " + ioe;
	    	condLog (errMsg);
	    	return (ERR_IO_EXCEPTION);
		}

		return (0);
	}



	// ------------------------------------------------------------
	public void setAutoEndianess (boolean b) { 
		// Takes effect on the next getReply, and only for that one reply.
		logPrint ("setting Reply to Auto-Endian: " + b);
		autoEndian = b;
	}


	public boolean getEndianess () { return (bigEndian); }

	/**
	 * Each unpackNext call reads at offset and advances it by the bytes consumed. getReply resets
	 * offset to 0 for every new reply.
	 */
	public String unpackNextChar (int num) { 
		String s = ServUtil.unpackChar(decbuf, offset, num);

		offset += num;
		return (s);
	}

	public long unpackNextLong (int num) { 
		// Body numbers are always read with unpackLong, whatever bigEndian says about the header.
		long val = ServUtil.unpackLong (decbuf, offset, num);

		offset += num;
		return (val);
	}


	public String unpackNextString() {
		String s = ServUtil.unpackString (decbuf, offset);

		// The advance is 4 plus the string's length, so "ABC" moves offset by 7.
		offset += s.length() + 4;
		return (s);
	}

	public int getTotalLength() { return (decbuf.length); }
	
	/**
	 * Goes negative if unpacking ran past the end of decbuf.
	 */
	public int getRemainingLength() { return (decbuf.length - offset); }



	// ------------------------------------------------------------
	// Internal Print Debugging Functions
	private void logPrint() { logPrint (null); }

	// Print without end of line char
	private void logWrite (String s) 
	  { DiagDialog.write (s); }
	
	// Print with end of line char
	private void logPrint (String s) 
	  { DiagDialog.writeln (s); }

	private void condLog() { condLog (null); }

	private void condLog (String s) {
		// Output appears when the static condLog flag is set or the MESSAGES diagnostic option is
		// on.
		if ((true == condLog) || DiagDialog.getOption (DiagDialog.MESSAGES)) 
		    logPrint (s); }
	
	private void condWrite (String s) {
		if ((true == condLog) || DiagDialog.getOption (DiagDialog.MESSAGES)) 
		    logWrite (s); }



	// ------------------------------------------------------------
	// Object Overloaded Public Methods
	public String toString() {
		return new String ("ReplyMsg Class\n  MsgId=" + id + "  MsgLen=" + len + "\n" +
		                       "  Name=" + name + "\n" +
		                       "  RCode=" + rcode + "  RClass=" + rclass + "\n" +
		                       "  ErrMsg=" + errMsg + "\n" + 
		                       "  BigEndian=" + bigEndian + "\n" +
		                       "  AutoEndian=" + autoEndian + "\n" +
		                       "  Offset=" + offset);
	}
}
