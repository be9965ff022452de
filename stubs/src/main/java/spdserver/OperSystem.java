// SPD Server replacement (stand-in, not the real server): OPER_SYSTEM (77) operator commands (protocol.md §4.12,
// §8.2, §11). The real server runs the text as an OS command; this one runs nothing on the OS: the text is looked up
// by its first word (case-insensitive) in a small command set acting on the server's own state. Other areas add
// commands with addCommand (e.g. the grid's host add/remove). Reply 87, clear `str msg`; the client treats a reply
// without "success" as an error text, so built-in commands end with "... success" and errors start with "ERROR:".
package spdserver;

import java.util.Map;
import java.util.TreeMap;

public class OperSystem {
    public static final int OPER_SYSTEM = 77, OPER_SYSTEM_REPL = 87;

    /** one operator command; args = the text after the first word (trimmed, "" if none); returns the reply text */
    public interface Command { String run(SpdServer s, String args); }

    private static final Map<String, Command> commands = new TreeMap<>();

    /** adds (or replaces) the command for a verb; verbs are compared case-insensitively */
    public static synchronized void addCommand(String verb, Command c) { commands.put(SpdServer.key(verb), c); }

    static synchronized Command command(String verb) { return commands.get(SpdServer.key(verb)); }

    static {
        addCommand("help", OperSystem::help);
        addCommand("list", OperSystem::list);
    }

    public static void register(SpdServer s) {
        s.register(OPER_SYSTEM, OperSystem::operSystem);
    }

    static void operSystem(OperSession s, byte[] body) throws java.io.IOException {
        String text = Wire.of(body).str().trim();
        String reply = run(s.server, text, s.special);
        s.server.log("oper: OPER_SYSTEM \"" + text + "\" by " + s.user.name + ": " + reply.replace('\n', ' '));
        // always reply 87: the client closes the operator socket on any other reply (protocol.md §10.5)
        s.send(OPER_SYSTEM_REPL, new Wire().str(reply).toBytes(), false);
    }

    /** the reply text for one command line */
    static String run(SpdServer s, String text, boolean special) {
        if (!special) return "ERROR: operator commands need an ACL-special login";
        String[] w = text.split("\\s+", 2);
        Command c = w[0].isEmpty() ? null : command(w[0]);
        if (c == null) return "ERROR: unknown operator command \"" + w[0] + "\" (help lists the commands)";
        try {
            return c.run(s, w.length > 1 ? w[1].trim() : "");
        } catch (RuntimeException e) {
            return "ERROR: " + w[0] + ": " + e.getMessage();
        }
    }

    static String help(SpdServer s, String args) {
        StringBuilder b = new StringBuilder("Operator commands (no OS command is run):\n");
        synchronized (OperSystem.class) {
            for (String v : commands.keySet())
                b.append("  ").append(v.equals("LIST") ? "list users | domains | parms | sessions" : v.toLowerCase()).append('\n');
        }
        return b.append("help: success").toString();
    }

    static String list(SpdServer s, String args) {
        String what = args.toLowerCase();
        StringBuilder b = new StringBuilder();
        synchronized (s) {
            if (what.equals("users")) {
                for (User u : s.users.values())
                    b.append(u.name).append("  level ").append(u.authLevel).append("  groups ").append(u.groups).append('\n');
            } else if (what.equals("domains")) {
                for (Map.Entry<String, String> e : s.domains.entrySet())
                    b.append(e.getKey()).append("  ").append(e.getValue()).append('\n');
            } else if (what.equals("parms")) {
                for (Map.Entry<String, String> e : ServerCmds.parms(s).entrySet())
                    b.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
            } else if (what.equals("sessions")) {
                if (Proxies.of(s) != null)
                    for (Proxies.Proxy p : Proxies.of(s).sessions()) b.append("proxy  ").append(p).append('\n');
                for (OperSession o : s.sessions(OperSession.class))
                    b.append("operator  ").append(o.user == null ? "(not logged in)" : o.user.name)
                     .append("  from ").append(o.clientIp()).append('\n');
            } else {
                return "ERROR: list what? users, domains, parms or sessions";
            }
        }
        return b.append("list ").append(what).append(": success").toString();
    }
}
