// SPD Server replacement (stand-in, not the real server): the profiler port (protocol.md §7, §11). After the
// client's 14-byte "Hello from SMC" it pushes, every parm.profiler.interval ms, one broadcast: 16-byte header
// (id, 16, record count, 104) + 104-byte records computed from this machine's real processes: the server's own
// process ("spdsserv"), its child processes and the processes of its sessions (the pids SERVER_O_U reports),
// measured with Java's ProcessHandle and, on Linux, /proc/<pid>/stat, status and io. Port: settings key profiler.port.
package spdserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

public class Profiler {
    static final byte[] HELLO = "Hello from SMC".getBytes(StandardCharsets.US_ASCII);
    static final int REC_LEN = 104, MAX_RECS = 500;
    private static final Map<SpdServer, ServerSocket> ports = Collections.synchronizedMap(new WeakHashMap<>());

    /** opens the profiler listener (settings key profiler.port, 0 = any free port) */
    public static void register(SpdServer s) {
        try {
            InetAddress bind = InetAddress.getByName(s.settings.getProperty("bind.host", "localhost").trim());
            ServerSocket ss = s.listen(bind, "profiler.port", "profiler", Conn::new);
            ports.put(s, ss);
            s.log("profiler port " + ss.getLocalPort());
        } catch (IOException e) {
            s.log("profiler port not opened: " + e);
        }
    }

    /** the profiler port of a server, -1 if none */
    public static int port(SpdServer s) {
        ServerSocket ss = ports.get(s);
        return ss == null ? -1 : ss.getLocalPort();
    }

    /** one profiler client: no magic, no framing; the server pushes broadcasts until the client goes away */
    static class Conn extends Session {
        Conn(SpdServer s, Socket c) throws IOException { super(s, c); }

        protected String portName() { return "profiler"; }

        protected void handle(Request r) { }

        public void run() {
            try {
                byte[] hello = new byte[HELLO.length];
                in.readFully(hello);
                if (!Arrays.equals(hello, HELLO)) {
                    server.log("profiler: unexpected hello, closing");
                    return;
                }
                for (int id = 1; !socket.isClosed(); id++) {
                    out.write(broadcast(server, id));   // one write per broadcast (004 reads each part once)
                    out.flush();
                    Thread.sleep(interval(server));
                }
            } catch (IOException e) {
                server.log("profiler: client gone: " + e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                close();
            }
        }
    }

    static long interval(SpdServer s) {
        try {
            return Math.max(100, Long.parseLong(ServerCmds.parms(s).getOrDefault("profiler.interval", "1000")));
        } catch (NumberFormatException e) {
            return 1000;
        }
    }

    /** pre-header (id, header length 16, record count, record length) + records */
    static byte[] broadcast(SpdServer s, int id) {
        List<byte[]> recs = records(s);
        Wire w = new Wire().u32(id).u32(16).u32(recs.size()).u32(REC_LEN);
        for (byte[] r : recs) w.bytes(r);
        return w.toBytes();
    }

    /** records for the server process, its descendants and its sessions' processes (pid -> SPD user name) */
    static List<byte[]> records(SpdServer s) {
        ProcessHandle self = ProcessHandle.current();
        Map<Long, String> procs = new LinkedHashMap<>();
        procs.put(self.pid(), null);
        self.descendants().forEach(p -> procs.put(p.pid(), null));
        for (Map.Entry<Long, String> e : sessionPids(s).entrySet()) procs.put(e.getKey(), e.getValue());
        List<byte[]> recs = new ArrayList<>();
        for (Map.Entry<Long, String> e : procs.entrySet()) {
            if (recs.size() == MAX_RECS) break;
            Optional<ProcessHandle> p = ProcessHandle.of(e.getKey());
            if (p.isPresent()) recs.add(record(p.get(), p.get().pid() == self.pid(), e.getValue()));
        }
        return recs;
    }

    /** pids of the server's sessions as SERVER_O_U lists them, with their SPD user */
    static Map<Long, String> sessionPids(SpdServer s) {
        Map<Long, String> m = new LinkedHashMap<>();
        Proxies px = Proxies.of(s);
        if (px != null)
            for (Proxies.Proxy p : px.sessions())
                if (p.thread == 0) m.putIfAbsent((long) p.pid, p.user);   // SERVER_O_U lists the plain proxies
        m.remove(ProcessHandle.current().pid());       // sessions served inside the server process: its own row
        return m;
    }

    /** one 104-byte record (client: PidItem.decodePid) */
    static byte[] record(ProcessHandle p, boolean server, String spdUser) {
        ProcessHandle.Info info = p.info();
        long pid = p.pid();
        String[] stat = procStat(pid);
        Map<String, String> status = procKeys(pid, "status");
        Map<String, String> io = procKeys(pid, "io");
        String name = server ? "spdsserv" : read("/proc/" + pid + "/comm")
            .orElse(info.command().map(c -> Path.of(c).getFileName().toString()).orElse("?"));
        String user = spdUser != null ? spdUser : info.user().orElse("");
        long rt = info.startInstant().map(t -> Duration.between(t, Instant.now()).getSeconds()).orElse(0L);
        long cpu = info.totalCpuDuration().map(Duration::getSeconds).orElse(0L);
        long threads = num(status.get("Threads"));
        long rss = num(status.get("VmRSS")), size = num(status.get("VmSize"));             // kB
        long ioKb = (num(io.get("rchar")) + num(io.get("wchar"))) / 1024;
        long pri = stat == null ? 0 : signed(stat[15]), nice = stat == null ? 0 : signed(stat[16]);
        return new Wire().chars(name.trim(), 32).chars(user, 32).u32(pid).u32(threads).u32(rss).u32(size)
            .u32(rt).u32(cpu).u32(ioKb).u32(pri).u32(nice).u32(0).toBytes();
    }

    /** /proc/<pid>/stat fields after the command name: [0] = field 3 (state), [15] = priority, [16] = nice */
    static String[] procStat(long pid) {
        Optional<String> st = read("/proc/" + pid + "/stat");
        if (st.isEmpty() || st.get().lastIndexOf(')') < 0) return null;
        String[] f = st.get().substring(st.get().lastIndexOf(')') + 1).trim().split("\\s+");
        return f.length > 16 ? f : null;
    }

    /** "Key: value ..." lines of /proc/<pid>/<file>, first word of each value */
    static Map<String, String> procKeys(long pid, String file) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : read("/proc/" + pid + "/" + file).orElse("").split("\n")) {
            int c = line.indexOf(':');
            if (c > 0) {
                String[] v = line.substring(c + 1).trim().split("\\s+");
                m.put(line.substring(0, c).trim(), v[0]);
            }
        }
        return m;
    }

    static Optional<String> read(String file) {
        try {
            return Optional.of(Files.readString(Path.of(file), StandardCharsets.ISO_8859_1).trim());
        } catch (IOException | RuntimeException e) {
            return Optional.empty();                 // not Linux, process gone or not ours
        }
    }

    static long signed(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long num(String v) {
        try {
            return v == null ? 0 : Math.max(0, Math.min(0x7FFFFFFFL, Long.parseLong(v.trim())));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
