/*
 * Holds the stream pair, SSL handle, magic number and error text shared by subclasses, plus
 * helpers that fill them. openSSL gets a socket object from ServUtil, connects, and replaces input
 * and output with streams that call through the SSL handle; closeSSL releases that handle.
 * pullMagicFromInput needs input to be set first, and it stores a four-byte big-endian value in
 * magic or sets errorTxt and returns false. The logging helpers print through DiagDialog, gated by
 * the condLog constant or a DiagDialog option.
 */
package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ParentUtil {
	/**
	 * With this constant false, condLog(String) never prints anything.
	 */
	protected static final boolean condLog = false;

	protected InputStream	input		= null;
	protected OutputStream	output		= null;
	protected long 			magic 		= 0;
	protected String 		errorTxt 	= null;

	protected Spjsock		jSock		= null;
	protected int			srvSock		= -1;		// SSL handle of this connection, -1 = none

	protected long getMagic() { return magic; }


	//----------------------------------------------------------
	// openSSL
	// Opens the SSL connection (ServUtil.isServerSSL()) to
	// hostname:port; input and output then read and write
	// through it.
	//----------------------------------------------------------
	protected boolean openSSL(String hostname, int port) {
		jSock = ServUtil.SpgetJsock();
		// On failure srvSock is -1, and input and output keep whatever streams they held before.
		srvSock = openSSL(jSock, hostname, port);
		if (srvSock < 0) {
			errorTxt = new String("SSL connection to " + hostname + ":" + port + " failed");
			return false;
		}
		input = sslInput(jSock, srvSock);
		output = sslOutput(jSock, srvSock);
		return true;
	}

	protected void closeSSL() {
		// Resetting to -1 makes a second call a no-op and keeps a closed handle from being used
		// again.
		if (srvSock >= 0) jSock.spsockClose(srvSock);
		srvSock = -1;
	}

	// spsockInit + spsockConnect with the server's SSL flags; the handle, or -1
	static int openSSL(Spjsock js, String hostname, int port) {
		int h = js.spsockInit();
		// Any nonzero result from spsockConnect counts as failure, so the handle from spsockInit
		// is closed here rather than left open, and -1 is returned.
		if (h >= 0 && 0 != js.spsockConnect(h, hostname, Integer.toString(port), (int) ServUtil.getSSLFlags())) {
			js.spsockClose(h);
			h = -1;
		}
		return h;
	}

	// the streams of an SSL handle
	static InputStream sslInput(final Spjsock js, final int h) {
		return new InputStream() {
			public int read() throws IOException {
				byte[] b = new byte[1];
				// Delegates to the bulk read; masking with 0xFF returns a byte as 0..255, so a
				// data byte 0xFF is never mistaken for the end-of-stream value -1.
				return (read(b, 0, 1) < 0) ? -1 : (b[0] & 0xFF);
			}
			public int read(byte[] b, int off, int len) throws IOException {
				if (0 == len) return 0;
				// A null result is treated as an error and an empty array as end of stream;
				// otherwise all buf.length bytes are copied into b starting at off.
				byte[] buf = js.spsockRead(h, len);
				if (null == buf) throw new IOException("spsockRead failed, SSL handle " + h);
				if (0 == buf.length) return -1;
				System.arraycopy(buf, 0, b, off, buf.length);
				return buf.length;
			}
		};
	}

	static OutputStream sslOutput(final Spjsock js, final int h) {
		return new OutputStream() {
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}
			public void write(byte[] b, int off, int len) throws IOException {
				// spsockWrite takes a buffer and a length but no offset, so the requested slice is
				// copied into a fresh array first; any nonzero return code becomes an IOException.
				byte[] buf = new byte[len];
				System.arraycopy(b, off, buf, 0, len);
				int rc = js.spsockWrite(h, buf, len);
				if (0 != rc) throw new IOException("spsockWrite failed, SSL handle " + h + ": " + rc);
			}
		};
	}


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

	 
		if (DiagDialog.getOption(DiagDialog.OPER_INIT)) {
			DiagDialog.writeln("    Waiting for Magic# of " + len + " bytes");
		}

		// plain socket, or SSL through input (openSSL)
		buf = new byte[len];

		int bytesRead = 0;

	
		try {
			bytesRead = ServUtil.readFully(input, buf, len);	// the four bytes may arrive in pieces
		} catch (IOException e) {
			errorTxt = "IOException of pullMagic:" + e.toString(); 
			return false;
		}

		if (DiagDialog.getOption(DiagDialog.OPER_INIT)) {
			DiagDialog.writeln("    Bytes Read: " + bytesRead); 
		}

		// Anything other than exactly four bytes, such as a stream that ends early, fails here.
		if (bytesRead != 4) {
			errorTxt = "Invalid magic number read from input";
			return false;
		}

		// get the long val of the MagicNumber
		for (i = 0; i < len; ++i) {
			// Big-endian assembly. For example, bytes 0x01 0x02 0x03 0x04 give 0x01020304 =
			// 16909060. The 0x0ffL mask stops negative bytes from sign-extending, so byte 0xFF
			// adds 255 and the result stays within 0..0xFFFFFFFF.
			retmagic = (retmagic << 8) + (buf[i] & 0x0ffL);
		}


		if (DiagDialog.getOption(DiagDialog.OPER_INIT)) {
			DiagDialog.writeln("    Magic number received: " + retmagic + "  0x" + Long.toHexString(retmagic));
		}

		// magic changes only on success; every failure path above leaves the previous value in
		// place.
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
		// Gated by the PROXY_USER option rather than by the condLog constant.
		if (DiagDialog.getOption(DiagDialog.PROXY_USER))
			logPrint(s); 
	}

	//---------------------------------------------------------------
	// Prints the reply's header fields and its clear buffer.
	//---------------------------------------------------------------
	protected void condReplyPrint(ReplyMsg reply) {
		// Prints every time it is called, whatever the DiagDialog options are set to.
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
