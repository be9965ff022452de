// SPD Server replacement (stand-in, not the real server): ACLs kept in memory per domain, served on the operator
// port: SET_ACL_USER (58), ACL_ADD (59), ACL_MOD_DEF (60), ACL_MOD_USER (61), ACL_LIST (62), ACL_DEL (63)
// (protocol.md §4.4-4.9). An ACL is keyed by domain path, resource (*LIBNAM* = the domain, a trailing * = generic),
// type and column; it has an owner, universal rights (acldef, with the persist bit), group rights (grpdef, for the
// owner's group) and per-user/group rights. Rights words hold a grant or a deny bit per right; changes merge.
package spdserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Acl {
    public static final int SET_ACL_USER = 58, ACL_ADD = 59, ACL_MOD_DEF = 60, ACL_MOD_USER = 61, ACL_LIST = 62,
        ACL_DEL = 63;
    public static final int READ = 0x01, WRITE = 0x02, ALTER = 0x04, NOREAD = 0x08, NOWRITE = 0x10, NOALTER = 0x20,
        CONTROL = 0x40, NOCONTROL = 0x80, PRIVMASK = 0xFF, PERSIST = 0x10000;
    /** grant bit -> deny bit */
    private static final int[][] PAIRS = { { READ, NOREAD }, { WRITE, NOWRITE }, { ALTER, NOALTER },
        { CONTROL, NOCONTROL } };
    /** ACL_LIST terminator (rclass 2) the client shows as a warning: no ACLs for the user */
    public static final int RC_NO_ACLS = 0x8000034B;
    /** ACL user meaning "every ACL" (ACL-special connections only; the list is then read-only) */
    public static final String ALL = "_ALL_";

    /** one ACL; names upper-case, blank-trimmed */
    public static class Entry {
        public final String dom, res, type, col;
        public String owner, group;
        public int acldef, grpdef;
        /** per-user (or group) rights, name -> rights word, in the order added */
        public final Map<String, Integer> users = new LinkedHashMap<>();

        Entry(String dom, String res, String type, String col) {
            this.dom = dom; this.res = res; this.type = type; this.col = col;
        }

        /** rights of a user on this ACL: the owner has all, then the user's own entry, a group entry, the ACL's
         *  group rights (owner's group), then the universal rights */
        int rightsOf(User u) {
            String n = SpdServer.key(u.name);
            if (n.equals(owner)) return READ | WRITE | ALTER | CONTROL;
            if (users.containsKey(n)) return users.get(n);
            for (Map.Entry<String, Integer> e : users.entrySet()) if (u.inGroup(e.getKey())) return e.getValue();
            if (!group.isEmpty() && u.inGroup(group)) return grpdef & PRIVMASK;
            return acldef & PRIVMASK;
        }

        /** listed for this ACL user: owned by or naming the user (or one of the user's groups) */
        boolean concerns(String aclUser, User u) {
            if (aclUser.equals(ALL) || aclUser.equals(owner) || users.containsKey(aclUser)) return true;
            if (u != null) for (String g : users.keySet()) if (u.inGroup(g)) return true;
            return false;
        }
    }

    /** all ACLs of all domains; lock this list to read or change */
    private final List<Entry> acls = new ArrayList<>();
    private final SpdServer server;

    private Acl(SpdServer server) { this.server = server; }

    public static void register(SpdServer server) {
        Acl store = new Acl(server);
        server.register(SET_ACL_USER, store::setUser);
        server.register(ACL_ADD, store::add);
        server.register(ACL_MOD_DEF, store::modDef);
        server.register(ACL_MOD_USER, store::modUser);
        server.register(ACL_LIST, store::list);
        server.register(ACL_DEL, store::del);
    }

    // ---------------------------------------------------------------- rules

    /** merges a request word into a rights word: 0 = unchanged, a grant bit sets it and clears its deny partner,
     *  a deny bit the opposite (deny wins if both come); the persist bit is only ever added */
    public static int merge(int old, int req) {
        for (int[] p : PAIRS) {
            if ((req & p[0]) != 0) old = (old | p[0]) & ~p[1];
            if ((req & p[1]) != 0) old = (old | p[1]) & ~p[0];
        }
        return old | (req & PERSIST);
    }

    /** does a name in an ACL request match an ACL's name: blank, "*" or _ALL_ = any; "AB*" = starting with AB;
     *  otherwise equal, or covered by a generic ACL name ("AB*" covers "ABC") */
    public static boolean matches(String asked, String name) {
        if (asked.isEmpty() || asked.equals("*") || asked.equals(ALL)) return true;
        if (asked.endsWith("*")) return name.startsWith(asked.substring(0, asked.length() - 1));
        return asked.equals(name) || (name.endsWith("*") && asked.startsWith(name.substring(0, name.length() - 1)));
    }

    // ---------------------------------------------------------------- session state

    /** ACL user of the session: set by SET_ACL_USER, the login user before */
    private static String aclUser(OperSession s) {
        return s.aclUser != null ? s.aclUser : SpdServer.key(s.user.name);
    }

    private static String dom(OperSession s) { return s.aclDomPath != null ? s.aclDomPath : ""; }

    /** may the session change this ACL: ACL-special, owner, or control right */
    private boolean mayChange(OperSession s, Entry a) {
        if (s.special) return true;
        User u = server.user(aclUser(s));
        return u != null && (a.rightsOf(u) & CONTROL) != 0;
    }

    /** the ACL to change, or null after the error reply (not found, or no control right) */
    private Entry changeable(OperSession s, String res, String type, String col) throws IOException {
        Entry a = find(dom(s), res, type, col);
        if (a == null) s.sendError("ACL " + res + " (" + type + ") not found");
        else if (!mayChange(s, a)) s.sendError("No control right on ACL " + res);
        else return a;
        return null;
    }

    private Entry find(String dom, String res, String type, String col) {
        for (Entry a : acls)
            if (a.dom.equals(dom) && a.res.equals(res) && a.type.equals(type) && a.col.equals(col)) return a;
        return null;
    }

    private static String up(String s) { return SpdServer.key(s); }

    // ---------------------------------------------------------------- handlers

    /** 58: char8 user, str domain path; reply 66 with a non-empty clear body (§4.4) */
    void setUser(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body);
        String name = up(q.chars(8));
        String path = q.str().trim();
        if (name.isEmpty()) { s.sendError("Must specify an acluser"); return; }
        if (!name.equals(SpdServer.key(s.user.name)) && !s.special) {
            s.sendError("ACLUSER " + name + " requires an ACL special connection");
            return;
        }
        if (!name.equals(ALL) && server.user(name) == null) {
            s.sendError("ACLUSER " + name + " is not defined in the password database");
            return;
        }
        s.aclUser = name;
        s.aclDomPath = path;
        s.send(66, new Wire().str("ACLUSER set to " + name).toBytes(), false);
    }

    /** 59: res32 type8 model8 u32 acldef u32 grpdef col32; reply 67; duplicate -> "duplicate user" error (§4.5) */
    void add(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body);
        String res = up(q.chars(32)), type = up(q.chars(8)), model = up(q.chars(8));
        int acldef = (int) q.u32(), grpdef = (int) q.u32();
        String col = up(q.chars(32));
        String owner = aclUser(s).equals(ALL) ? SpdServer.key(s.user.name) : aclUser(s);
        User u = server.user(owner);
        String group = owner.equals(SpdServer.key(s.user.name)) && !s.group.isEmpty() ? up(s.group)
            : u != null && !u.groups.isEmpty() ? up(u.groups.get(0)) : "";
        synchronized (acls) {
            if (find(dom(s), res, type, col) != null) {
                s.sendError("Duplicate user ACL: " + res + (col.isEmpty() ? "" : "." + col) + " (" + type
                    + ") already exists");
                return;
            }
            Entry a = new Entry(dom(s), res, type, col);
            a.owner = owner;
            a.group = group;
            a.acldef = acldef;
            a.grpdef = grpdef;
            if (!model.isEmpty()) {
                Entry m = find(dom(s), model, type, "");
                for (Entry x : acls) if (m == null && x.dom.equals(dom(s)) && x.res.equals(model)) m = x;
                if (m == null) { s.sendError("Model ACL " + model + " not found"); return; }
                a.acldef = (acldef & ~PRIVMASK) | (m.acldef & PRIVMASK);
                a.grpdef = m.grpdef;
                a.users.putAll(m.users);
            }
            acls.add(a);
            server.log("oper: ACL " + res + " " + type + " '" + col + "' added by " + owner);
        }
        s.send(67, new Wire().str("ACL added").toBytes(), false);
    }

    /** 60: res32 type8 u32 acldef u32 grpdef col32; replies 68 with the changed ACL, EOF (§4.6) */
    void modDef(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body);
        String res = up(q.chars(32)), type = up(q.chars(8));
        int acldef = (int) q.u32(), grpdef = (int) q.u32();
        String col = up(q.chars(32));
        byte[] rec;
        synchronized (acls) {
            Entry a = changeable(s, res, type, col);
            if (a == null) return;
            a.acldef = merge(a.acldef, acldef);
            a.grpdef = merge(a.grpdef, grpdef);
            rec = new Wire().chars(a.res, 32).chars(a.type, 8).chars(a.owner, 8).u32(a.acldef).u32(a.grpdef)
                .chars(a.col, 32).toBytes();
        }
        s.send(68, rec, false);
        s.sendEof();
    }

    /** 61: res32 type8 name8 u32 perm col32; replies 69 with the user's new word, EOF (§4.7) */
    void modUser(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body);
        String res = up(q.chars(32)), type = up(q.chars(8)), name = up(q.chars(8));
        int perm = (int) q.u32();
        String col = up(q.chars(32));
        byte[] rec;
        synchronized (acls) {
            Entry a = changeable(s, res, type, col);
            if (a == null) return;
            if (server.user(name) == null && !server.groups.containsKey(name)) {
                s.sendError(name + " is neither a user nor a group");
                return;
            }
            int w = merge(a.users.getOrDefault(name, 0), perm) & PRIVMASK;
            a.users.put(name, w);
            rec = new Wire().chars(a.res, 32).chars(a.type, 8).chars(name, 8).u32(w).chars(a.col, 32).toBytes();
        }
        s.send(69, rec, false);
        s.sendEof();
    }

    /** 62: res32 type8 col32; one record per matching ACL the ACL user is concerned by, then EOF; a user with no
     *  ACLs at all gets the "no ACLs for user" warning instead (§4.8) */
    void list(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body);
        String res = up(q.chars(32)), type = up(q.chars(8)), col = up(q.chars(32));
        String aclUser = aclUser(s);
        User u = server.user(aclUser);
        List<byte[]> recs = new ArrayList<>();
        boolean any = false;
        synchronized (acls) {
            for (Entry a : acls) {
                if (!a.dom.equals(dom(s)) || !a.concerns(aclUser, u)) continue;
                any = true;
                if (!matches(res, a.res) || !matches(type, a.type) || !(col.isEmpty() || matches(col, a.col)))
                    continue;
                Wire w = new Wire().chars(a.res, 32).chars(a.type, 8).chars(a.owner, 8).u32(a.acldef)
                    .u32(12L * a.users.size());
                for (Map.Entry<String, Integer> e : a.users.entrySet()) {
                    w.chars(e.getKey(), 8);
                    int p = e.getValue();
                    if (s.bigEndian) w.u32be(p); else w.u32le(p);   // the client reverses these words in LE mode
                }
                recs.add(w.u32(a.grpdef).chars(a.group, 8).chars(a.col, 32).toBytes());
            }
        }
        if (!any) {
            s.send(Session.ERROR_REPL, RC_NO_ACLS, Session.RCLASS_ERROR,
                new Wire().str("No ACLs found for user " + aclUser).toBytes(), false);
            return;
        }
        for (byte[] r : recs) s.send(0x46, r, false);
        s.sendEof();
    }

    /** 63: res32 type8 col32; replies 72 with the deleted ACL, EOF; not found or not allowed = bare EOF (§4.9) */
    void del(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body);
        String res = up(q.chars(32)), type = up(q.chars(8)), col = up(q.chars(32));
        byte[] rec = null;
        synchronized (acls) {
            Entry a = find(dom(s), res, type, col);
            if (a == null) {
                server.log("oper: ACL " + res + " (" + type + ") '" + col + "' not found for delete");
            } else if (!mayChange(s, a)) {
                server.log("oper: no control right to delete ACL " + res);
            } else {
                acls.remove(a);
                rec = new Wire().chars(a.res, 32).chars(a.type, 8).chars(a.owner, 8).chars(a.col, 32).toBytes();
            }
        }
        if (rec != null) s.send(72, rec, false);
        s.sendEof();
    }
}
