// SPD Server replacement (stand-in, not the real server): the proxy sessions (protocol.md §4.1, §5, §11).
// No data client runs here, so the sessions come from the settings file (proxy.N, rll.N, tables.DOMAIN): each
// is a user with librefs bound to the server's domains and their tables, and the tables it has open. A plain
// proxy listens on its own port; RLL sessions are threads of the RLL proxy served on the RLL port, which
// SERV_OPER_RLL_INFO reports. Serves SERVER_O_U (38) on the operator port and, on the proxy and RLL ports, the
// token handshake, RLL user list/set (84, 98), libnames/dump/open data (40, 46, 43) and operator commands
// (64, 65): interrupt (16) stops the session's work (closes its open tables) and marks it; cancel (2) and
// disconnect (32) end it and close its port and connections.
package spdserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class Proxies {
    public static final int SERVER_O_U = 38, SERVER_O_U_REPL = 47;
    static final int RLL_USR_LIST = 84, RLL_USR_LIST_REPL = 95, RLL_USR_SET = 98, RLL_USR_SET_REPL = 111,
        SET_OPER = 64, SET_OPER_REPL = 73, OPER_CMD = 65, OPER_CMD_REPL = 74,
        SHOW_LIB_ALL = 40, SHOW_LIB_ALL_REPL = 39, SHOW_DMP = 46, SHOW_DMP_REPL = 49, SHOW_DAT = 43, SHOW_DAT_REPL = 42;
    public static final int CMD_CANCEL = 2, CMD_INTERRUPT = 16, CMD_DISCONNECT = 32;
    /** ACL words of librefs and tables: the owner may do everything, others read */
    static final int READ = 0x01, OWNER = 0x01 | 0x02 | 0x04 | 0x40;
    /** token flag of an ACL-special client (§3.6) */
    static final int TOKEN_ACLSPEC = 0x04;

    /** one proxy session: a plain proxy (thread 0, own port) or an RLL thread (served on the RLL port) */
    public static class Proxy {
        /** settings key (proxy.N / rll.N), user, O/S user */
        public final String key, user, osUser;
        public final int pid, thread;
        /** libref -> domain, both upper-case, in the order assigned */
        public final Map<String, String> librefs = new LinkedHashMap<>();
        /** open tables as LIBREF.TABLE, upper-case */
        public final Set<String> open = Collections.synchronizedSet(new LinkedHashSet<>());
        public volatile int interrupts;
        public volatile boolean ended;
        volatile ServerSocket listener;
        final Set<Socket> conns = Collections.synchronizedSet(new HashSet<>());

        Proxy(String key, String user, String osUser, int pid, int thread) {
            this.key = key; this.user = user; this.osUser = osUser; this.pid = pid; this.thread = thread;
        }

        /** the proxy's own port (plain proxies), 0 for RLL threads */
        public int port() { ServerSocket l = listener; return l == null ? 0 : l.getLocalPort(); }

        public boolean interrupted() { return interrupts > 0; }

        public String toString() {
            return user + (thread != 0 ? " thread " + thread : " port " + port()) + " librefs " + librefs.keySet()
                + " open " + open + (interrupted() ? " interrupted " + interrupts + "x" : "") + (ended ? " ended" : "");
        }
    }

    private static final Map<SpdServer, Proxies> all = Collections.synchronizedMap(new WeakHashMap<>());

    /** the proxy sessions of a server (for other server code: OPER_SYSTEM, profiler) */
    public static Proxies of(SpdServer s) { return all.get(s); }

    public final SpdServer server;
    /** every session still running, plain proxies first (guarded by this) */
    private final List<Proxy> sessions = new ArrayList<>();
    /** tables of each domain, upper-case domain -> table names as defined */
    private final Map<String, List<String>> tables = new TreeMap<>();
    private final int pid = (int) ProcessHandle.current().pid();

    public static void register(SpdServer s) {
        Proxies p = new Proxies(s);
        all.put(s, p);
        s.register(SERVER_O_U, p::serverOU);
        try {
            p.listen();
        } catch (IOException e) {
            throw new UncheckedIOException("proxy listeners", e);
        }
    }

    Proxies(SpdServer server) {
        this.server = server;
        Map<Integer, Proxy> plain = new TreeMap<>(), rll = new TreeMap<>();
        for (String k : server.settings.stringPropertyNames()) {
            if (!k.startsWith("tables.")) continue;
            List<String> l = new ArrayList<>();
            for (String t : server.settings.getProperty(k).trim().split("\\s+")) if (!t.isEmpty()) l.add(t);
            tables.put(SpdServer.key(k.substring(7)), l);
        }
        for (String k : server.settings.stringPropertyNames()) {
            String v = server.settings.getProperty(k).trim();
            if (k.matches("proxy\\.\\d+")) {
                plain.put(Integer.parseInt(k.substring(6)), session(k, v, 0));
            } else if (k.matches("rll\\.\\d+")) {
                int thr = Integer.parseInt(k.substring(4));
                if (thr == 0) throw new IllegalArgumentException(k + ": RLL thread ids start at 1");
                rll.put(thr, session(k, v, thr));
            }
        }
        sessions.addAll(plain.values());
        sessions.addAll(rll.values());
    }

    /** proxy.N / rll.N = USER LIBREF=DOMAIN ...; KEY.open = LIBREF.TABLE ...; rll.N.osuser = O/S user */
    private Proxy session(String k, String v, int thr) {
        String[] f = v.split("\\s+");
        User u = server.user(f[0]);
        if (u == null) throw new IllegalArgumentException(k + ": no user " + f[0]);
        Proxy p = new Proxy(k, u.name, server.settings.getProperty(k + ".osuser", u.name).trim(), pid, thr);
        for (int i = 1; i < f.length; i++) {
            String[] lr = f[i].split("=");
            if (lr.length != 2 || server.domainPath(lr[1]) == null)
                throw new IllegalArgumentException(k + ": " + f[i] + " is not LIBREF=DOMAIN of a defined domain");
            p.librefs.put(SpdServer.key(lr[0]), SpdServer.key(lr[1]));
        }
        for (String t : server.settings.getProperty(k + ".open", "").trim().split("\\s+")) {
            if (t.isEmpty()) continue;
            String[] lt = SpdServer.key(t).split("\\.");
            if (lt.length != 2 || !p.librefs.containsKey(lt[0]) || table(p.librefs.get(lt[0]), lt[1]) == null)
                throw new IllegalArgumentException(k + ".open: " + t + " is not LIBREF.TABLE of an assigned libref");
            p.open.add(lt[0] + "." + lt[1]);
        }
        return p;
    }

    /** opens each plain proxy's port (proxy.N.port, default any free port) and the RLL port (rll.port, 0 = any,
     *  negative = none, as an older server reports) */
    private void listen() throws IOException {
        InetAddress bind = InetAddress.getByName(server.settings.getProperty("bind.host", "localhost").trim());
        for (Proxy p : sessions()) {
            if (p.thread != 0) continue;
            p.listener = server.listen(bind, p.key + ".port", "proxy " + p.user, (s, c) -> new Conn(this, c, p));
            server.log("proxy " + p + " listening");
        }
        if (server.rllPort < 0) return;
        ServerSocket rll = server.listen(bind, "rll.port", "RLL", (s, c) -> new Conn(this, c, null));
        server.rllPort = rll.getLocalPort();
        server.rllPid = pid;
    }

    // ---------------------------------------------------------------- state, for the handlers and other areas

    /** the running sessions, plain proxies first */
    public synchronized List<Proxy> sessions() { return new ArrayList<>(sessions); }

    /** the tables of a domain (empty if none) */
    public List<String> tables(String domain) {
        List<String> l = tables.get(SpdServer.key(domain));
        return l == null ? Collections.emptyList() : l;
    }

    private String table(String domain, String name) {
        for (String t : tables(domain)) if (t.equalsIgnoreCase(name)) return t;
        return null;
    }

    /** interrupt: the session's current work stops, closing the tables it has open */
    public void interrupt(Proxy p) {
        p.open.clear();
        p.interrupts++;
        server.log("proxy interrupted: " + p);
    }

    /** cancel/disconnect: the session ends; a plain proxy's port and connections are closed */
    public void end(Proxy p) {
        synchronized (this) { sessions.remove(p); }
        p.ended = true;
        p.open.clear();
        try {
            if (p.listener != null) p.listener.close();
        } catch (IOException e) { /* closing anyway */ }
        for (Socket c : p.conns.toArray(new Socket[0]))
            try { c.close(); } catch (IOException e) { /* closing anyway */ }
        server.log("proxy ended: " + p);
    }

    /** owner of a libref's domain ("" if none) */
    private String domainOwner(String domain) {
        synchronized (server) {
            String o = server.domainOwners.get(domain);
            return o == null ? "" : o;
        }
    }

    // ---------------------------------------------------------------- SERVER_O_U (operator port)

    /** reply 47: u32 byte count, then per session char8 user, u32 pid, u32 port: the plain proxies, then the
     *  users logged in on the operator port (no proxy port: 0) */
    void serverOU(OperSession s, byte[] body) throws IOException {
        if (!s.checkMagic(Wire.of(body).u32())) return;
        Wire recs = new Wire();
        int k = 0;
        for (Proxy p : sessions()) {
            if (p.thread != 0) continue;
            recs.chars(p.user, 8).u32(p.pid).u32(p.port());
            k++;
        }
        Set<String> opers = new LinkedHashSet<>();
        for (OperSession o : server.sessions(OperSession.class)) if (o.user != null) opers.add(o.user.name);
        for (String u : opers) {
            recs.chars(u, 8).u32(pid).u32(0);
            k++;
        }
        s.send(SERVER_O_U_REPL, new Wire().u32(16L * k).bytes(recs.toBytes()).toBytes(), true);
    }

    // ---------------------------------------------------------------- proxy and RLL ports

    /** one connection to a proxy's port (proxy fixed) or to the RLL port (proxy set by RLL_PROXY_USR_SET) */
    static class Conn extends Session {
        final Proxies px;
        final boolean rll;
        Proxy focus;
        boolean special, operSet;

        Conn(Proxies px, Socket c, Proxy p) throws IOException {
            super(px.server, c);
            this.px = px;
            this.rll = p == null;
            this.focus = p;
            if (p != null) p.conns.add(c);
        }

        protected String portName() { return rll ? "RLL" : "proxy " + focus.user; }

        /** no magic here: the client sends its encrypted 17-byte token, the server answers "ACK" (§5.1) */
        protected boolean greet() throws IOException {
            byte[] enc = new byte[28];
            in.readFully(enc);
            byte[] tok = crypt.decrypt(enc, 0, 17);
            User u = server.user(new String(tok, 0, 8, StandardCharsets.US_ASCII));
            if (u == null) {
                server.log(portName() + ": token of an unknown user refused");
                return false;
            }
            special = (tok[16] & TOKEN_ACLSPEC) != 0 && u.isSpecial();
            out.write("ACK".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            return true;
        }

        /** request bodies on these ports are clear */
        protected boolean encryptedBodies() { return false; }

        public void close() {
            super.close();
            if (!rll) focus.conns.remove(socket);
        }

        protected void handle(Request r) throws IOException {
            switch (r.id) {
            case RLL_USR_LIST:
                if (!rll) { sendError("Not the RLL proxy"); return; }
                for (Proxy p : px.sessions())
                    if (p.thread != 0)
                        send(RLL_USR_LIST_REPL, new Wire().u32(p.thread).chars(p.user, 8).chars(p.osUser, 8).toBytes(), false);
                sendEof();
                return;
            case RLL_USR_SET: {
                Wire q = Wire.of(r.body);
                q.u32();
                String user = q.str().trim();
                long thr = q.u32();
                if (!rll) { sendError("Not the RLL proxy"); return; }
                focus = null;
                for (Proxy p : px.sessions())
                    if (p.thread != 0 && p.thread == thr && p.user.equalsIgnoreCase(user)) focus = p;
                if (focus == null) sendError("RLL user does not exist: " + user + " thread " + thr);
                else send(RLL_USR_SET_REPL, null, false);
                return;
            }
            case SET_OPER:
                if (!special) { sendError("Proxy operator commands need an ACL-special connection"); return; }
                operSet = true;
                send(SET_OPER_REPL, null, false);
                return;
            default:
                break;
            }
            Proxy p = focus;
            if (p == null || p.ended) {
                sendError(rll ? "Locking user no longer exists" : "Proxy no longer exists");
                return;
            }
            switch (r.id) {
            case SHOW_LIB_ALL: showLibs(p); break;
            case SHOW_DMP: dump(p, Wire.of(r.body).chars(8)); break;
            case SHOW_DAT: openData(p, Wire.of(r.body).chars(8)); break;
            case OPER_CMD: {
                long cmd = Wire.of(r.body).u32();
                if (!operSet) sendError("PROXY_SET_OPER_CMD must come before an operator command");
                else if (cmd == CMD_INTERRUPT) {
                    px.interrupt(p);
                    send(OPER_CMD_REPL, null, false);
                } else if (cmd == CMD_CANCEL || cmd == CMD_DISCONNECT) {
                    send(OPER_CMD_REPL, null, false);
                    px.end(p);
                } else sendError("Unknown proxy operator command " + cmd);
                break;
            }
            default:
                sendError("Unknown proxy request " + r.id);
            }
        }

        /** 40: one reply 39 per libref: u32 N, u32 libNum 1..N, str path, char8 owner, u32 acls, char8 libref */
        private void showLibs(Proxy p) throws IOException {
            List<Map.Entry<String, String>> libs = new ArrayList<>(p.librefs.entrySet());
            if (libs.isEmpty()) { sendError("No members to list"); return; }
            int n = 0;
            for (Map.Entry<String, String> l : libs) {
                String owner = px.domainOwner(l.getValue());
                send(SHOW_LIB_ALL_REPL, new Wire().u32(libs.size()).u32(++n).str(server.domainPath(l.getValue()))
                    .chars(owner, 8).u32(acls(p, owner)).chars(l.getKey(), 8).toBytes(), false);
            }
        }

        /** 46: one reply 49 per table of the libref's domain (u32 N, u32 dsNum 1..N, char32 name, char8 owner,
         *  u32 acls), then a record with dsNum 0 */
        private void dump(Proxy p, String libref) throws IOException {
            String dom = p.librefs.get(SpdServer.key(libref));
            if (dom == null) { sendError("Data library not assigned: " + libref.trim()); return; }
            List<String> t = px.tables(dom);
            String owner = tableOwner(p, dom);
            int n = 0;
            for (String name : t)
                send(SHOW_DMP_REPL, new Wire().u32(t.size()).u32(++n).chars(name, 32).chars(owner, 8)
                    .u32(acls(p, owner)).toBytes(), false);
            send(SHOW_DMP_REPL, new Wire().u32(t.size()).u32(0).chars("", 32).chars("", 8).u32(0).toBytes(), false);
        }

        /** 43: one reply 42 per open table of the libref (u32 N, u32 dsNum 1..N, char32 name, char8 owner,
         *  u32 acls, u32 ioState), or a single record with dsNum 0 when none is open */
        private void openData(Proxy p, String libref) throws IOException {
            String lr = SpdServer.key(libref);
            String dom = p.librefs.get(lr);
            if (dom == null) { sendError("Data library not assigned: " + libref.trim()); return; }
            List<String> open = new ArrayList<>();
            synchronized (p.open) {
                for (String o : p.open) if (o.startsWith(lr + ".")) open.add(px.table(dom, o.substring(lr.length() + 1)));
            }
            String owner = tableOwner(p, dom);
            int n = 0;
            for (String name : open)
                send(SHOW_DAT_REPL, new Wire().u32(open.size()).u32(++n).chars(name, 32).chars(owner, 8)
                    .u32(acls(p, owner)).u32(1).toBytes(), false);
            if (open.isEmpty())
                send(SHOW_DAT_REPL, new Wire().u32(0).u32(0).chars("", 32).chars("", 8).u32(0).u32(0).toBytes(), false);
        }

        /** tables belong to the domain owner, or to the session user if the domain has none */
        private String tableOwner(Proxy p, String dom) {
            String o = px.domainOwner(dom);
            return o.isEmpty() ? p.user : o;
        }

        private static int acls(Proxy p, String owner) {
            return p.user.equalsIgnoreCase(owner.trim()) ? OWNER : READ;
        }
    }
}
