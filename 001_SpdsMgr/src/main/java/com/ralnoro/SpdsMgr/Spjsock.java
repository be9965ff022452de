package com.ralnoro.SpdsMgr;

import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Spjsock.java - the SSL socket layer of the SPDS client.
 * Connections to an SPD Server whose LIBNAME_INFO8 reply asks for SSL
 * (flags 2 = required, 3 = preferred) are made here, on Java's SSL sockets,
 * and addressed by int handles. The server's certificate is checked against
 * the default trust store (javax.net.ssl.trustStore) and must name the host.
 */
public class Spjsock {

	private final ArrayList<SSLSocket> socks = new ArrayList<SSLSocket>();	// handle = index

	/** allocate a handle; < 0 = failure */
	public synchronized int spsockInit() {
		socks.add(null);
		return socks.size() - 1;
	}

	/** TCP connect and TLS handshake; 0 = success */
	public int spsockConnect(int sockid, String hostname, String port, int sslFlags) {
		try {
			SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket(hostname, Integer.parseInt(port));
			SSLParameters p = s.getSSLParameters();
			p.setEndpointIdentificationAlgorithm("HTTPS");	// the certificate must name the host connected to
			s.setSSLParameters(p);
			s.startHandshake();
			synchronized (this) { socks.set(sockid, s); }
			trace("Handle " + sockid + " connected to " + hostname + ":" + port + " sslFlags=" + sslFlags
			      + " " + s.getSession().getProtocol());
			return 0;
		} catch (IOException | RuntimeException e) {
			trace("*** ERROR *** Handle " + sockid + " connecting to " + hostname + ":" + port + ": " + e);
			return -1;
		}
	}

	/** write len bytes of buf; 0 = success */
	public int spsockWrite(int sockid, byte[] buf, int len) {
		try {
			get(sockid).getOutputStream().write(buf, 0, len);
			return 0;
		} catch (IOException e) {
			trace("*** ERROR *** Handle " + sockid + " write: " + e);
			return -1;
		}
	}

	/** read up to len bytes: what arrived, an empty array at end of stream, null on failure */
	public byte[] spsockRead(int sockid, int len) {
		try {
			byte[] buf = new byte[len];
			int n = get(sockid).getInputStream().read(buf, 0, len);
			if (n == len) return buf;
			byte[] part = new byte[Math.max(n, 0)];
			System.arraycopy(buf, 0, part, 0, part.length);
			return part;
		} catch (IOException e) {
			trace("*** ERROR *** Handle " + sockid + " read: " + e);
			return null;
		}
	}

	/** close one handle */
	public void spsockClose(int sockid) {
		SSLSocket s;
		synchronized (this) {
			if (sockid < 0 || sockid >= socks.size()) return;
			s = socks.set(sockid, null);
		}
		if (null == s) return;
		trace("Handle " + sockid + " closed");
		try { s.close(); } catch (IOException e) { trace("Close Exception: " + e); }
	}

	private synchronized SSLSocket get(int sockid) throws IOException {
		SSLSocket s = (sockid < 0 || sockid >= socks.size()) ? null : socks.get(sockid);
		if (null == s) throw new IOException("SSL handle " + sockid + " not connected");
		return s;
	}

	private static void trace(String s) {
		if (DiagDialog.getOption(DiagDialog.SSL_TRACE)) DiagDialog.writeln("Spjsock: " + s);
	}
}
