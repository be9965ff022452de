// SPD Server replacement (stand-in, not the real server): SRVMGR_REFRESH (90) (protocol.md §4.11, §8.3, §11).
// "Refresh domains" / "refresh parameters" re-read the domain.* / parm.* keys of the settings file the server was
// started with (key settings.file, set by SpdServer.main) and report what was loaded. Reply 104, clear `str msg`;
// "success" in the text means OK to the client. Also registers the operator commands (77) and the profiler port.
package spdserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ServerCmds {
    public static final int SRVMGR_REFRESH = 90, SRVMGR_REFRESH_REPL = 104;

    public static void register(SpdServer s) {
        s.register(SRVMGR_REFRESH, ServerCmds::refresh);
        OperSystem.register(s);
        Profiler.register(s);
    }

    static void refresh(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body, s.bigEndian);      // the two flags are packed little-endian on an LE connection
        boolean doms = q.u32() != 0, parms = q.u32() != 0;
        String reply;
        if (!s.special) reply = "ERROR: refresh needs an ACL-special login";
        else if (doms) reply = refreshDomains(s.server);
        else if (parms) reply = refreshParms(s.server);
        else reply = "ERROR: nothing to refresh";
        s.server.log("oper: SRVMGR_REFRESH by " + s.user.name + ": " + reply.replace('\n', ' '));
        // always reply 104: the client closes the operator socket on any other reply (protocol.md §10.5)
        s.send(SRVMGR_REFRESH_REPL, new Wire().str(reply).toBytes(), false);
    }

    /** the settings file as it is now, or null if the server was not started from one */
    static Properties reread(SpdServer s) throws IOException {
        String file = s.settings.getProperty("settings.file");
        if (file == null) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) { p.load(in); }
        return p;
    }

    static String refreshDomains(SpdServer s) {
        Map<String, String> doms = new TreeMap<>(), owners = new TreeMap<>();
        try {
            Properties p = reread(s);
            if (p == null) return "ERROR: no settings file to re-read the domains from";
            for (String k : p.stringPropertyNames()) {
                String v = p.getProperty(k).trim();
                if (k.startsWith("domain.") && k.endsWith(".owner")) owners.put(SpdServer.key(k.substring(7, k.length() - 6)), v);
                else if (k.startsWith("domain.")) doms.put(SpdServer.key(k.substring(7)), v);
            }
        } catch (IOException | IllegalArgumentException e) {
            return "ERROR: cannot read the settings file: " + e.getMessage();
        }
        StringBuilder b = new StringBuilder("Domains refreshed successfully: " + doms.size() + " domains loaded\n");
        synchronized (s) {
            for (String d : doms.keySet())
                b.append(d).append(" = ").append(doms.get(d))
                 .append(s.domains.containsKey(d) ? "" : "  (new)").append('\n');
            for (String d : s.domains.keySet())
                if (!doms.containsKey(d)) b.append(d).append("  (removed)\n");
            s.domains.clear();
            s.domains.putAll(doms);
            s.domainOwners.clear();
            s.domainOwners.putAll(owners);
        }
        return b.toString();
    }

    static String refreshParms(SpdServer s) {
        Map<String, String> parms = new TreeMap<>();
        try {
            Properties p = reread(s);
            if (p == null) return "ERROR: no settings file to re-read the parameters from";
            for (String k : p.stringPropertyNames())
                if (k.startsWith("parm.")) parms.put(k, p.getProperty(k).trim());
        } catch (IOException | IllegalArgumentException e) {
            return "ERROR: cannot read the settings file: " + e.getMessage();
        }
        StringBuilder b = new StringBuilder("Parameters refreshed successfully: " + parms.size() + " parameters loaded\n");
        synchronized (s.settings) {
            for (String k : s.settings.stringPropertyNames())
                if (k.startsWith("parm.") && !parms.containsKey(k)) s.settings.remove(k);
            for (Map.Entry<String, String> e : parms.entrySet()) {
                b.append(e.getKey().substring(5)).append(" = ").append(e.getValue()).append('\n');
                s.settings.setProperty(e.getKey(), e.getValue());
            }
        }
        return b.toString();
    }

    /** the server parameters now in use (parm.NAME keys), name -> value */
    static Map<String, String> parms(SpdServer s) {
        Map<String, String> m = new TreeMap<>();
        for (String k : s.settings.stringPropertyNames())
            if (k.startsWith("parm.")) m.put(k.substring(5), s.settings.getProperty(k).trim());
        return m;
    }
}
