// SPD Server replacement (stand-in, not the real server): the grid manager (protocol.md §3.3, §6, §11). The grid is
// an in-memory host x domain topology taken from the grid.* settings. Its own listener (no magic, clear bodies,
// big-endian) answers GRID_INFO (113) and takes GRID_ASYNC (117) subscriptions; when an operator command
// (OPER_SYSTEM 77 through OperSystem) adds or removes a host or changes a host's domains, every subscriber gets a
// GRID_ASYNC event (135). The grid-notify command that the client sends back for each event is recorded.
package spdserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class Grid {
    public static final int GRID_INFO = 113, GRID_INFO_COUNT = 127, GRID_INFO_ITEM = 128;
    public static final int GRID_ASYNC = 117, GRID_ASYNC_EVENT = 135;
    public static final int ALL_HOSTS = 1, DOMAINS_OF_HOST = 2, ALL_DOMAINS = 3, HOSTS_OF_DOMAIN = 4;
    public static final int DOMAINS_REFRESHED = 1, HOST_REMOVED = 2, HOST_ADDED = 3;

    final SpdServer server;
    /** host the client is told to open the grid manager port on */
    final String managerHost;
    private final ServerSocket listener;
    /** grid host -> its domains (upper-case); host names compared case-insensitively. Lock: this. */
    private final Map<String, List<String>> hosts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** texts of the grid-notify commands the client sent back, in order */
    public final List<String> notifications = Collections.synchronizedList(new ArrayList<>());

    /** called from the SpdServer constructor: a grid manager when the settings name one, and the grid commands */
    public static void register(SpdServer s) {
        OperSystem.addCommand("grid-host-add", (srv, a) -> srv.grid == null ? NO_GRID : srv.grid.hostAdd(a));
        OperSystem.addCommand("grid-host-remove", (srv, a) -> srv.grid == null ? NO_GRID : srv.grid.hostRemove(a));
        OperSystem.addCommand("grid-host-domains", (srv, a) -> srv.grid == null ? NO_GRID : srv.grid.hostDomains(a));
        OperSystem.addCommand("./grid-notify-refresh-event", (srv, a) -> srv.grid == null ? NO_GRID : srv.grid.notified(a));
        if (s.settings.getProperty("grid.manager", "").trim().isEmpty()) return;
        try {
            s.grid = new Grid(s);
        } catch (IOException e) {
            throw new UncheckedIOException("grid manager listener", e);
        }
    }

    private static final String NO_GRID = "ERROR: this server is not a grid node";

    Grid(SpdServer s) throws IOException {
        server = s;
        managerHost = s.settings.getProperty("grid.manager").trim();
        for (String k : new TreeSet<>(s.settings.stringPropertyNames()))
            if (k.startsWith("grid.host.")) {
                String[] f = s.settings.getProperty(k).trim().split("\\s+");
                hosts.put(hostName(f[0]), domains(f, 1));
            }
        InetAddress bind = InetAddress.getByName(s.settings.getProperty("bind.host", "localhost").trim());
        listener = s.listen(bind, "grid.port", "grid manager", (srv, c) -> new GridSession(srv, c, this));
    }

    /** "@host" stands for this machine's own name */
    private static String hostName(String name) {
        if (!name.equals("@host")) return name;
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "localhost.localdomain";
        }
    }

    private static List<String> domains(String[] f, int from) {
        List<String> d = new ArrayList<>();
        for (String x : Arrays.asList(f).subList(from, f.length)) if (!d.contains(SpdServer.key(x))) d.add(SpdServer.key(x));
        return d;
    }

    public int port() { return listener.getLocalPort(); }

    // ---------------------------------------------------------------- operator commands (OPER_SYSTEM 77)

    /** grid-host-add host domain ... */
    String hostAdd(String args) {
        String[] f = args.trim().split("\\s+");
        if (f.length < 2) return "ERROR: usage: grid-host-add <host> <domain> ...";
        synchronized (this) {
            if (hosts.containsKey(f[0])) return "ERROR: host " + f[0] + " is already in the grid";
            hosts.put(f[0], domains(f, 1));
        }
        push(HOST_ADDED, f[0]);
        return "Host " + f[0] + " added to the grid: success";
    }

    /** grid-host-remove host */
    String hostRemove(String args) {
        String h = args.trim();
        synchronized (this) {
            if (hosts.remove(h) == null) return "ERROR: host " + h + " is not in the grid";
        }
        push(HOST_REMOVED, h);
        return "Host " + h + " removed from the grid: success";
    }

    /** grid-host-domains host domain ... : the host now serves these domains */
    String hostDomains(String args) {
        String[] f = args.trim().split("\\s+");
        if (f.length < 2) return "ERROR: usage: grid-host-domains <host> <domain> ...";
        synchronized (this) {
            if (!hosts.containsKey(f[0])) return "ERROR: host " + f[0] + " is not in the grid";
            hosts.put(f[0], domains(f, 1));
        }
        push(DOMAINS_REFRESHED, f[0]);
        return "Domains of host " + f[0] + " refreshed: success";
    }

    /** ./grid-notify-refresh-event <date> - Notify - <event>: <host>, sent back by the client for each event */
    String notified(String text) {
        notifications.add(text.trim());
        server.log("grid: notify " + text.trim());
        return "Grid notification recorded: success";
    }

    /** sends an event to every subscriber; a subscriber that cannot be written to is dropped */
    void push(int event, String host) {
        byte[] body = new Wire().u32(event).str(host).toBytes();
        for (GridSession g : server.sessions(GridSession.class))
            if (g.subscribed)
                try {
                    g.send(GRID_ASYNC_EVENT, body, false);
                } catch (IOException e) {
                    g.close();
                }
    }

    // ---------------------------------------------------------------- GRID_INFO

    /** one 128 record per answer: host, executor port, domain, path, options, rename options */
    synchronized List<byte[]> info(long type, String domain, String host) {
        List<byte[]> r = new ArrayList<>();
        int port = server.spdsPort();          // the data server on each host: all of them are this machine
        if (type == ALL_HOSTS) {
            for (String h : hosts.keySet()) r.add(item(h, port, ""));
        } else if (type == DOMAINS_OF_HOST) {
            for (String d : hosts.getOrDefault(host, List.of())) r.add(item(host(host), port, d));
        } else if (type == ALL_DOMAINS) {
            TreeSet<String> all = new TreeSet<>();
            for (List<String> d : hosts.values()) all.addAll(d);
            for (String d : all) r.add(item(managerHost, port(), d));
        } else if (type == HOSTS_OF_DOMAIN) {
            for (Map.Entry<String, List<String>> e : hosts.entrySet())
                if (e.getValue().contains(SpdServer.key(domain))) r.add(item(e.getKey(), port, SpdServer.key(domain)));
        } else {
            return null;
        }
        return r;
    }

    /** the host name as the grid has it */
    private String host(String name) {
        for (String h : hosts.keySet()) if (h.equalsIgnoreCase(name)) return h;
        return name;
    }

    private byte[] item(String host, int port, String dom) {
        String path = dom.isEmpty() ? "" : server.domainPath(dom);
        return new Wire().str(host).u32(port).str(dom).str(path == null ? "" : path).str("").str("").toBytes();
    }

    // ---------------------------------------------------------------- the grid manager port

    /** one grid manager connection: nothing is sent first, requests are clear and big-endian */
    static class GridSession extends Session {
        private final Grid grid;
        /** GRID_ASYNC received: events are pushed to this connection */
        volatile boolean subscribed;

        GridSession(SpdServer s, Socket c, Grid g) throws IOException {
            super(s, c);
            grid = g;
        }

        protected String portName() { return "grid"; }

        /** nothing is sent first on this port */
        protected boolean greet() { return true; }

        /** requests are clear (and big-endian, which the header's length tells) */
        protected boolean encryptedBodies() { return false; }

        protected void handle(Request r) throws IOException {
            Wire q = Wire.of(r.body);
            if (r.id == GRID_INFO) {
                long type = q.u32();
                String domain = q.str(), host = q.str();
                List<byte[]> items = grid.info(type, domain, host);
                if (items == null) {
                    sendError("Unknown grid info type " + type);
                    return;
                }
                send(GRID_INFO_COUNT, new Wire().u32(items.size()).toBytes(), false);
                for (byte[] b : items) send(GRID_INFO_ITEM, b, false);
            } else if (r.id == GRID_ASYNC) {
                q.u32();                          // 1 = start monitoring; no reply
                subscribed = true;
                server.log("grid: event monitor subscribed from " + clientIp());
            } else {
                sendError("Unknown grid manager request " + r.id);
            }
        }
    }
}
