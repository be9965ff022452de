// SPD Server replacement (stand-in, not the real server): one framed client connection (name server, SPDS or
// operator port). Sends the 4-byte magic, reads 12-byte request headers + bodies, writes 20-byte reply headers
// + bodies, each reply in one write (protocol.md §1.2, §1.3, §10).
package spdserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ThreadLocalRandom;

import com.ralnoro.SpdsMgr.SpdsCrypt;

public abstract class Session implements Runnable {
    public static final int ERROR_REPL = 0x10;
    public static final int RC_EOF = 0x305;
    public static final int RCLASS_WARNING = 1;
    public static final int RCLASS_ERROR = 2;

    public final SpdServer server;
    public final Socket socket;
    /** the magic number sent on connect; clients echo it in their requests */
    public final long magic;
    /** byte order of the headers, taken from the last request header (§1.5) */
    public volatile boolean bigEndian = true;

    protected final DataInputStream in;
    protected final OutputStream out;
    protected final SpdsCrypt crypt = new SpdsCrypt();

    /** one request: id, clear body length and the (decrypted) body */
    public static class Request {
        public int id;
        public byte[] body;
    }

    protected Session(SpdServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.magic = ThreadLocalRandom.current().nextLong(1, 0x7FFFFFFFL);
    }

    /** what the port is called in the log */
    protected abstract String portName();

    /** serve one request; the body is already decrypted */
    protected abstract void handle(Request r) throws IOException;

    /** what the server sends first: the 4-byte magic here; false refuses the connection */
    protected boolean greet() throws IOException {
        byte[] m = new byte[4];
        for (int i = 0; i < 4; i++) m[i] = (byte) (magic >> (24 - 8 * i));
        out.write(m);
        out.flush();
        return true;
    }

    /** request bodies are encrypted on these ports; the proxy and grid ports send them clear */
    protected boolean encryptedBodies() { return true; }

    public void run() {
        try {
            if (!greet()) return;
            for (Request r; (r = readRequest()) != null; ) {
                try {
                    handle(r);
                } catch (IllegalArgumentException e) {   // malformed body (Wire ran past its end)
                    server.log(portName() + ": bad request " + r.id + ": " + e.getMessage());
                    sendError("Malformed request " + r.id);
                }
            }
        } catch (IOException e) {
            if (!socket.isClosed()) server.log(portName() + ": " + e);
        } finally {
            close();
        }
    }

    /** next request, or null at end of stream */
    protected Request readRequest() throws IOException {
        byte[] h = new byte[12];
        try {
            in.readFully(h);
        } catch (EOFException e) {
            return null;
        }
        long idBe = be(h, 0), lenBe = be(h, 4);
        bigEndian = lenBe < 0x01000000L;       // same rule as the client's auto-detection
        Request r = new Request();
        r.id = (int) (bigEndian ? idBe : le(h, 0));
        long len = (bigEndian ? lenBe : le(h, 4)) - 12;
        if (len < 0 || len > 1 << 16) throw new IOException("bad request length " + len + " for id " + r.id);
        int clear = (int) len;
        if (clear == 0 || !encryptedBodies()) {
            r.body = new byte[clear];
            in.readFully(r.body);
        } else {
            byte[] enc = new byte[((clear + 5) / 3) * 4];
            in.readFully(enc);
            r.body = crypt.decrypt(enc, 0, clear);
        }
        return r;
    }

    // ---------------------------------------------------------------- replies

    /** a success reply (rcode 0, rclass 0); body encrypted or clear */
    public void send(int replyId, byte[] clearBody, boolean encrypt) throws IOException {
        send(replyId, 0, 0, clearBody, encrypt);
    }

    /** any reply: header in this session's byte order, length = 20 + clear length, one write */
    public synchronized void send(int replyId, int rcode, int rclass, byte[] clearBody, boolean encrypt) throws IOException {
        if (clearBody == null) clearBody = new byte[0];
        byte[] body = !encrypt ? clearBody
                : clearBody.length == 0 ? new byte[4]      // client still reads 4 bytes (§10.4)
                : crypt.encrypt(clearBody);
        Wire w = new Wire(bigEndian);
        w.u32(replyId).u32(20 + clearBody.length).chars("Spr ", 4).u32(rcode).u32(rclass).bytes(body);
        out.write(w.toBytes());
        out.flush();
    }

    /** error reply: id 0x10, clear str text, rclass 2 */
    public void sendError(String text) throws IOException {
        server.log(portName() + ": error reply: " + text);
        send(ERROR_REPL, 1, RCLASS_ERROR, new Wire().str(text).toBytes(), false);
    }

    /** end-of-list marker: bare header, rcode 0x305, rclass 1 */
    public void sendEof() throws IOException {
        send(0, RC_EOF, RCLASS_WARNING, null, false);
    }

    /** the client's address, e.g. "127.0.0.1" */
    public String clientIp() { return socket.getInetAddress().getHostAddress(); }

    public void close() {
        try { socket.close(); } catch (IOException e) { /* closing anyway */ }
        server.forget(this);
    }

    static long be(byte[] b, int o) {
        return ((b[o] & 0xFFL) << 24) | ((b[o + 1] & 0xFFL) << 16) | ((b[o + 2] & 0xFFL) << 8) | (b[o + 3] & 0xFFL);
    }

    static long le(byte[] b, int o) {
        return ((b[o + 3] & 0xFFL) << 24) | ((b[o + 2] & 0xFFL) << 16) | ((b[o + 1] & 0xFFL) << 8) | (b[o] & 0xFFL);
    }
}
