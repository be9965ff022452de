// SPD Server replacement (stand-in, not the real server): holds the state (settings, password database, groups,
// domains) and runs the name-server, SPDS and operator listeners on localhost, one thread per connection.
// Settings version/ssl choose the form it answers in (old 4.x, 5.2, 5.3); with ssl 2 or 3 every listener except
// the name server and the grid manager is a TLS listener (key store ssl.keystore, password ssl.password).
// Each area adds its operator-port handlers through a static register(SpdServer) hook called in the constructor.
package spdserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocketFactory;

public class SpdServer {
    /** the settings file as loaded (see stubs/spdserver.properties for the keys) */
    public final Properties settings;
    /** password database, keyed by upper-case user name. Lock the server (synchronized (server)) to read/change. */
    public final Map<String, User> users = new TreeMap<>();
    /** defined groups, upper-case name -> name as defined. Same lock. */
    public final Map<String, String> groups = new TreeMap<>();
    /** domains, upper-case name -> path. Same lock. */
    public final Map<String, String> domains = new TreeMap<>();
    /** domain owners, upper-case domain name -> owner ("" if none) */
    public final Map<String, String> domainOwners = new TreeMap<>();

    /** node name sent to the client for the operator connection; must be this machine */
    public final String nodeName;
    /** RLL proxy: pid and operator port reported by SERV_OPER_RLL_INFO (the proxy area may change them) */
    public volatile int rllPid;
    public volatile int rllPort;
    /** shared by LIBNAME_INFO8 replies and checked in SERV_SPDS_INIT */
    public final long infoMagic = 0x5D5E0000L + (System.nanoTime() & 0xFFFF);
    public final boolean logging;
    /** the server version the replies imitate (settings key version): "4" (old form), "5.2" or "5.3" */
    public final String version;
    /** SSL flag of the 0x93 reply (settings key ssl): 0, 2 = required, 3 = preferred; 2 and 3 = TLS listeners */
    public final int ssl;
    /** makes the TLS listeners; null without SSL */
    private final SSLServerSocketFactory tls;

    private final Map<Integer, OperHandler> handlers = new HashMap<>();
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());
    private final Set<Session> sessions = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<ServerSocket> listeners = Collections.synchronizedSet(new HashSet<>());
    private ServerSocket nameServer, spds, oper;
    private volatile boolean stopped;
    private final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);

    public SpdServer(Properties settings) {
        this.settings = settings;
        nodeName = settings.getProperty("node.name", "localhost").trim();
        rllPort = Integer.parseInt(settings.getProperty("rll.port", "0").trim());
        rllPid = rllPort == 0 ? 0 : (int) ProcessHandle.current().pid();
        logging = Boolean.parseBoolean(settings.getProperty("log", "true").trim());
        String v = settings.getProperty("version", "").trim();
        version = v.isEmpty() ? "4" : v;
        ssl = Integer.parseInt(settings.getProperty("ssl", "0").trim());
        tls = ssl == 0 ? null : tlsFactory();
        loadSettings();

        // one line per area: each registers its operator-port handlers
        Login.register(this);
        Proxies.register(this);
        Grid.register(this);
        Acl.register(this);
        Psmgr.register(this);
        ServerCmds.register(this);
    }

    /** starts a server with the given settings; port 0 = ephemeral (see the port getters) */
    public static SpdServer start(Properties settings) throws IOException {
        SpdServer s = new SpdServer(settings);
        s.startListeners();
        return s;
    }

    /** args: the settings file, then key=value settings that override the file's (e.g. version=5.3 ssl=2) */
    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: SpdServer <settings.properties> [key=value ...]");
            System.exit(2);
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(args[0])) { p.load(in); }
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 1) {
                System.err.println("not key=value: " + args[i]);
                System.exit(2);
            }
            p.setProperty(args[i].substring(0, eq).trim(), args[i].substring(eq + 1).trim());
        }
        p.setProperty("settings.file", args[0]);   // re-read by SRVMGR refresh (ServerCmds)
        SpdServer s = start(p);
        System.out.println("SPD Server stand-in (version " + s.version + ", ssl " + s.ssl + ") on " + s.nodeName
            + ": name server port " + s.nameServerPort()
            + ", SPDS port " + s.spdsPort() + ", operator port " + s.operPort() + ", RLL port " + s.rllPort
            + "; domains " + s.domains.keySet() + ", users " + s.users.keySet());
        s.done.await();        // the listener threads are daemons: run until stop()
    }

    // ---------------------------------------------------------------- extension points

    /** the handler for an operator-port message id (replaces an earlier one) */
    public synchronized void register(int msgId, OperHandler h) { handlers.put(msgId, h); }

    public synchronized OperHandler handler(int msgId) { return handlers.get(msgId); }

    /** grid manager host and port strings for the SERV_SPDS_INIT reply; "" = not a grid node */
    public String gridHost() { return grid == null ? "" : grid.managerHost; }
    public String gridPort() { return grid == null ? "" : String.valueOf(grid.port()); }
    /** the grid manager, set by Grid.register when the settings name one (grid.manager) */
    public volatile Grid grid;

    /** a user by name, case-insensitive, or null */
    public synchronized User user(String name) { return name == null ? null : users.get(key(name)); }

    /** domain path by name, case-insensitive, or null */
    public synchronized String domainPath(String name) { return name == null ? null : domains.get(key(name)); }

    /** map key for names: trimmed, upper-case */
    public static String key(String name) { return name.trim().toUpperCase(Locale.ROOT); }

    /** checks a login against the password database; returns the user, or throws with the text for the client */
    public synchronized User login(String name, String password, String group, boolean special, String clientIp)
            throws LoginRefused {
        User u = user(name);
        if (u == null) throw new LoginRefused("User " + name.trim() + " is not defined in the password database");
        if (u.locked()) throw new LoginRefused("User " + u.name + " is locked after " + u.failCount + " failed logins");
        if (!u.password.equals(password)) {
            u.failCount++;
            throw new LoginRefused("Invalid password for user " + u.name);
        }
        Date now = new Date();
        if (u.expired(now)) throw new LoginRefused("Password of user " + u.name + " has expired");
        if (!u.ip.isEmpty() && !u.ip.equals(clientIp))
            throw new LoginRefused("User " + u.name + " may not log in from " + clientIp);
        String g = group == null ? "" : group.trim();
        if (!g.isEmpty() && !u.inGroup(g))
            throw new LoginRefused("User " + u.name + " is not a member of group " + g);
        if (special && !u.isSpecial())
            throw new LoginRefused("User " + u.name + " does not have ACL special privilege");
        u.failCount = 0;
        u.lastLogin = now;
        return u;
    }

    /** a refused login; the message is sent to the client */
    public static class LoginRefused extends Exception {
        public LoginRefused(String text) { super(text); }
    }

    public void log(String s) { if (logging) System.err.println("spdserver: " + s); }

    // ---------------------------------------------------------------- ports

    public int nameServerPort() { return nameServer.getLocalPort(); }
    public int spdsPort() { return spds.getLocalPort(); }
    public int operPort() { return oper.getLocalPort(); }

    private void startListeners() throws IOException {
        InetAddress bind = InetAddress.getByName(settings.getProperty("bind.host", "localhost").trim());
        nameServer = listen(bind, "nameserver.port", "name server", NameServerSession::new);
        spds = listen(bind, "spds.port", "SPDS", SpdsSession::new);
        oper = listen(bind, "oper.port", "operator", OperSession::new);
    }

    /** creates a session for an accepted socket */
    public interface SessionFactory { Session create(SpdServer s, Socket c) throws IOException; }

    /** opens a listener with a port from the settings (0 = ephemeral) and serves each connection in its own thread;
     *  with SSL a TLS listener, except for the name server and the grid manager */
    public ServerSocket listen(InetAddress bind, String portKey, String what, SessionFactory f) throws IOException {
        int port = Integer.parseInt(settings.getProperty(portKey, "0").trim());
        boolean plain = tls == null || portKey.equals("nameserver.port") || portKey.equals("grid.port");
        ServerSocket ss = plain ? new ServerSocket(port, 50, bind) : tls.createServerSocket(port, 50, bind);
        listeners.add(ss);
        Thread t = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket c = ss.accept();
                    c.setTcpNoDelay(true);
                    open.add(c);
                    Session session = f.create(this, c);
                    sessions.add(session);
                    Thread w = new Thread(session, "spds-" + what + "-" + c.getPort());
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    if (!stopped && !ss.isClosed()) log(what + " accept: " + e);
                    if (ss.isClosed()) break;
                }
            }
        }, "spds-" + what + "-listener");
        t.setDaemon(true);
        t.start();
        return ss;
    }

    /** TLS listener factory with the key of ssl.keystore (PKCS12, default stubs/spdserver.p12; password ssl.password) */
    private SSLServerSocketFactory tlsFactory() {
        String file = settings.getProperty("ssl.keystore", "stubs/spdserver.p12").trim();
        char[] pass = settings.getProperty("ssl.password", "spdserver").trim().toCharArray();
        try (InputStream in = new FileInputStream(file)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c.getServerSocketFactory();
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("ssl.keystore " + file + ": " + e, e);
        }
    }

    /** closes the listeners and every open connection */
    public void stop() {
        stopped = true;
        done.countDown();
        for (ServerSocket ss : listeners.toArray(new ServerSocket[0]))
            try { ss.close(); } catch (IOException e) { /* closing anyway */ }
        for (Socket c : open.toArray(new Socket[0]))
            try { c.close(); } catch (IOException e) { /* closing anyway */ }
        open.clear();
    }

    /** keep track of a connection opened by another area, so that stop() closes it */
    public void remember(Socket c) { open.add(c); }

    /** the open connections of one kind, e.g. sessions(OperSession.class), oldest first */
    public <T extends Session> List<T> sessions(Class<T> kind) {
        List<T> l = new ArrayList<>();
        synchronized (sessions) {
            for (Session x : sessions) if (kind.isInstance(x)) l.add(kind.cast(x));
        }
        return l;
    }

    void forget(Session s) {
        open.remove(s.socket);
        sessions.remove(s);
    }

    // ---------------------------------------------------------------- settings

    private void loadSettings() {
        for (String g : settings.getProperty("groups", "").trim().split("\\s+"))
            if (!g.isEmpty()) groups.put(key(g), g);
        for (String k : settings.stringPropertyNames()) {
            String v = settings.getProperty(k).trim();
            if (k.startsWith("domain.") && k.endsWith(".owner")) {
                domainOwners.put(key(k.substring(7, k.length() - 6)), v);
            } else if (k.startsWith("domain.")) {
                domains.put(key(k.substring(7)), v);
            } else if (k.startsWith("user.")) {
                addUser(k.substring(5), v);
            }
        }
    }

    /** user.NAME=password,authlevel,groups[,perf[,expireDays[,timeout[,allowedFails[,ip]]]]] */
    private void addUser(String name, String v) {
        String[] f = v.split(",", -1);
        if (f.length < 2) throw new IllegalArgumentException("user." + name + ": need at least password,authlevel");
        User u = new User(name, f[0].trim(), Integer.parseInt(f[1].trim()));
        if (f.length > 2)
            for (String g : f[2].trim().split("\\s+"))
                if (!g.isEmpty()) {
                    if (!groups.containsKey(key(g))) groups.put(key(g), g);
                    u.groups.add(g);
                }
        if (f.length > 3 && !f[3].isBlank()) u.perfClass = Integer.parseInt(f[3].trim());
        if (f.length > 4 && !f[4].isBlank()) u.expireDays = Integer.parseInt(f[4].trim());
        if (f.length > 5 && !f[5].isBlank()) u.timeout = Integer.parseInt(f[5].trim());
        if (f.length > 6 && !f[6].isBlank()) u.allowedFails = Integer.parseInt(f[6].trim());
        if (f.length > 7) u.ip = f[7].trim();
        users.put(key(name), u);
    }
}
