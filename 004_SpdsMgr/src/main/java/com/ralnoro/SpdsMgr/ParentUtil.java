package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ParentUtil {
	protected static final boolean condLog = false;

	protected InputStream	input		= null;
	protected OutputStream	output		= null;
	protected long 			magic 		= 0;
	protected String 		errorTxt 	= null;

	protected Spjsock		jSock		= null;

	protected long getMagic() { return magic; }


	//----------------------------------------------------------
	// pullMagicFromInput
	// Pulls magic number from the client (input).
	// (After reading req from client). Sets magic prop with it.
	//----------------------------------------------------------
	protected boolean pullMagicFromInput() {

		int				i;
		byte[] 			buf;
		int				len = 4;
		long 			retmagic=0;				

	 
		if (DiagDialog.getOption(3)) {
			DiagDialog.writeln("    Waiting for Magic# of " + len + " bytes");
		}

		if (ServUtil.isServerSSL()) {
			buf = jSock.spsockRead(ServUtil.srvSock, len);

			if (buf == null ||  buf.length != len) { 
				errorTxt = new String(
					"pullMagicFromInput: "
					+ "Invalid magic number read len = " + (buf == null ? -1 : buf.length));
	
				condLog("*** ERROR *** " + errorTxt);

				jSock.spsockClose(ServUtil.srvSock);
 
				return false;
			}
		} else {	// normal unencrypted
			buf = new byte[len];

			int bytesRead = 0;

	
			try {
				bytesRead = input.read(buf, 0, len);
			} catch (IOException e) {
				errorTxt = "IOException of pullMagic:" + e.toString(); 
				return false;
			}

			if (DiagDialog.getOption(3)) {
				DiagDialog.writeln("    Bytes Read: " + bytesRead); 
			}

			if (bytesRead != 4) {
				errorTxt = "Invalid magic number read from input";
				return false;
			}
		}

		// get the long val of the MagicNumber
		for (i = 0; i < len; ++i) {
			retmagic = (retmagic << 8) + (buf[i] & 0x0ffL);
		}


		if (DiagDialog.getOption(3)) {
			DiagDialog.writeln("    Magic number received: " + retmagic + "  0x" + Long.toHexString(retmagic));
		}

		magic = retmagic;

		return true;
	}


 
	//------------------------------------------------------------------
	//------------------------------------------------------------------
	//------------------------- LOGGING ETC... -------------------------
	//------------------------------------------------------------------
	//------------------------------------------------------------------

	//---------------------------------------------------------------
	// simpler writeln
	//---------------------------------------------------------------
	protected void logPrint(String s) { 
		DiagDialog.writeln(s);	
	}


	//---------------------------------------------------------------
	// conditional logging
	//---------------------------------------------------------------
	protected void condLog() { 
		condLog(null); 
	}

	protected void condLog(String s) {
		if (condLog) logPrint(s); 
	}


	//---------------------------------------------------------------
	// conditional logging of user-level control flow
	//---------------------------------------------------------------
	protected void condLogUsr() { 
		condLogUsr(null); 
	}

	protected void condLogUsr(String s) {
		if (DiagDialog.getOption(22))
			logPrint(s); 
	}

	//---------------------------------------------------------------
	// Prints the reply's header fields and its clear buffer.
	//---------------------------------------------------------------
	protected void condReplyPrint(ReplyMsg reply) {
		DiagDialog.writeln("    Msg Id:       " + reply.id);
		DiagDialog.writeln("    Msg Len:      " + reply.len);
		DiagDialog.writeln("    Msg Name:     " + new String(reply.name));
		DiagDialog.writeln("    Msg RCode:    " + reply.rcode);
		DiagDialog.writeln("    Msg RClass:   " + reply.rclass);
		condBufPrint("Clear Reply Msg", reply.decbuf);
	}

	protected void condBufPrint(String s, byte buf[]) {
 		SpdsCrypt.condPrintBuf(s, buf, false);
	}
}
// end of ParentUtil.java
