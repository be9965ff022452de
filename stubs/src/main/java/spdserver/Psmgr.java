// SPD Server replacement (stand-in, not the real server): password database commands, PSMGR_CMD (89)
// (protocol.md §4.10, §8.1), served on the core's users and groups. Every reply is clear; a modifying command
// answers 100 with a text that contains "success" or is the error shown by the client.
package spdserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Psmgr {
    public static final int PSMGR_CMD = 89, REPL_MSG = 100, REPL_USER = 101, REPL_GROUP = 102;

    public static void register(SpdServer s) {
        s.register(PSMGR_CMD, Psmgr::command);
    }

    static void command(OperSession s, byte[] body) throws IOException {
        String cmd = Wire.of(body).str().trim();
        String[] a = cmd.split("\\s+");
        String verb = a[0].toLowerCase();
        SpdServer srv = s.server;
        synchronized (srv) {
            if (verb.equals("list") || verb.equals("groups")) {
                list(s, verb.equals("list"));
                return;
            }
            String msg;
            if (!s.special) msg = "ERROR: password database changes need an ACL special login";
            else try {
                msg = change(srv, verb, a);
            } catch (NumberFormatException e) {
                msg = "ERROR: not a number: " + e.getMessage().replaceFirst(".*\"(.*)\".*", "$1");
            }
            srv.log("oper: psmgr " + (verb.startsWith("chgpass") || verb.equals("reset") || verb.equals("add")
                ? verb + " " + (a.length > 1 ? a[1] : "") : cmd) + ": " + msg);
            s.send(REPL_MSG, new Wire().str(msg).toBytes(), false);
        }
    }

    /** 100 header, then 101 user records or 102 group records, ended by a record with eof != 0 */
    static void list(OperSession s, boolean users) throws IOException {
        SpdServer srv = s.server;
        List<User> us = s.special ? new ArrayList<>(srv.users.values()) : new ArrayList<>();
        List<String> gs = s.special ? new ArrayList<>(srv.groups.values()) : new ArrayList<>();
        s.send(REPL_MSG, new Wire().str(s.special ? "" : "ERROR: listing needs an ACL special login")
            .u32(us.size()).u32(gs.size()).toBytes(), false);
        if (users) {
            for (User u : us) {
                Wire w = new Wire().u32(0).str(u.name).u32(u.levelPerf()).str(u.ip);
                for (int i = 0; i < 5; i++) w.str(i < u.groups.size() ? u.groups.get(i) : "");
                w.u32(u.expireDays).str(User.date(u.lastLogin)).str(User.date(u.pwLastMod)).u32(u.timeout)
                    .u32(u.allowedFails).u32(u.failCount);
                s.send(REPL_USER, w.toBytes(), false);
            }
            s.send(REPL_USER, new Wire().u32(1).toBytes(), false);
        } else {
            for (String g : gs) s.send(REPL_GROUP, new Wire().u32(0).str(g).toBytes(), false);
            s.send(REPL_GROUP, new Wire().u32(1).toBytes(), false);
        }
    }

    /** performs one modifying command; returns the reply text */
    static String change(SpdServer srv, String verb, String[] a) {
        int need;   // fewest words (verb included) the command takes
        switch (verb) {
            case "add": need = 10; break;
            case "groupmem": need = 7; break;
            case "chgpass": case "chgauth": case "chgperfclass": case "chgtimeout": case "chgexpire":
            case "chgfail": case "chgip": need = 3; break;
            case "delete": case "reset": case "groupdef": case "groupdel": need = 2; break;
            default: return "ERROR: Invalid psmgr command: " + verb;
        }
        if (a.length < need) return "ERROR: too few arguments for " + verb;
        if (verb.equals("groupdef") || verb.equals("groupdel")) {
            String g = a[1];
            String key = SpdServer.key(g);
            if (verb.equals("groupdef")) {
                if (srv.groups.containsKey(key)) return "ERROR: Group " + g + " already exists";
                if (g.length() > 8) return "ERROR: Group name " + g + " is longer than 8 characters";
                srv.groups.put(key, g);
                return "Group " + g + " defined successfully";
            }
            if (!srv.groups.containsKey(key)) return "ERROR: Group " + g + " does not exist";
            srv.groups.remove(key);
            for (User u : srv.users.values()) u.groups.removeIf(x -> x.equalsIgnoreCase(g));
            return "Group " + g + " deleted successfully";
        }
        if (verb.equals("add")) {
            // add user pwd level ip|- expire|- group|- timeout|- allowedFails perf
            if (a.length != need) return "ERROR: add needs user, password, level, ip, expire, group, timeout,"
                + " allowed failures and performance class";
            String name = a[1];
            if (srv.user(name) != null) return "ERROR: User " + name + " already exists";
            if (name.length() > 8) return "ERROR: User name " + name + " is longer than 8 characters";
            User u = new User(name, a[2], 0);
            String err = setAuth(u, a[3]);
            if (err == null && !a[4].equals("-")) u.ip = a[4];
            if (err == null && !a[5].equals("-")) err = setExpire(u, a[5]);
            if (err == null && !a[6].equals("-")) {
                String g = srv.groups.get(SpdServer.key(a[6]));
                if (g == null) err = "ERROR: Group " + a[6] + " does not exist";
                else u.groups.add(g);
            }
            if (err == null && !a[7].equals("-")) err = setTimeout(u, a[7]);
            if (err == null) err = setFail(u, a[8]);
            if (err == null) err = setPerf(u, a[9]);
            if (err != null) return err;
            srv.users.put(SpdServer.key(name), u);
            return "User " + name + " added successfully";
        }
        User u = srv.user(a[1]);
        if (u == null) return "ERROR: User " + a[1] + " does not exist";
        String err;
        switch (verb) {
            case "delete":
                srv.users.remove(SpdServer.key(a[1]));
                return "User " + u.name + " deleted successfully";
            case "chgpass":       // chgpass user old [new]; an empty new password is allowed
                if (!u.password.equals(a[2])) return "ERROR: Old password is incorrect for user " + u.name;
                return setPassword(u, a.length > 3 ? a[3] : "");
            case "reset":         // reset user [new]
                return setPassword(u, a.length > 2 ? a[2] : "");
            case "chgauth": err = setAuth(u, a[2]); break;
            case "chgperfclass": err = setPerf(u, a[2]); break;
            case "chgtimeout": err = setTimeout(u, a[2]); break;
            case "chgexpire": err = setExpire(u, a[2]); break;
            case "chgfail": err = setFail(u, a[2]); break;
            case "chgip": u.ip = a[2].equals("-") ? "" : a[2]; err = null; break;
            case "groupmem": err = groupmem(srv, u, a); break;
            default: return "ERROR: Invalid psmgr command: " + verb;
        }
        return err != null ? err : "User " + u.name + " changed successfully";
    }

    static String setPassword(User u, String pwd) {
        u.password = pwd;
        u.pwLastMod = new Date();
        u.failCount = 0;
        return "Password of user " + u.name + " changed successfully";
    }

    static String setAuth(User u, String v) {
        int n = Integer.parseInt(v);
        if (n < 0 || n > 7) return "ERROR: Authorization level must be 0-7";
        u.authLevel = n;
        return null;
    }

    static String setPerf(User u, String v) {
        int n = Integer.parseInt(v);
        if (n < User.PERF_LOW || n > User.PERF_HIGH) return "ERROR: Performance class must be 1, 2 or 3";
        u.perfClass = n;
        return null;
    }

    /** 0 = no limit */
    static String setExpire(User u, String v) {
        int n = Integer.parseInt(v);
        if (n < 0 || n > User.NO_LIMIT) return "ERROR: Expire days must be 0-" + User.NO_LIMIT;
        u.expireDays = n == 0 ? User.NO_LIMIT : n;
        return null;
    }

    /** 0 = no limit */
    static String setTimeout(User u, String v) {
        int n = Integer.parseInt(v);
        if (n < 0 || n > User.NO_LIMIT) return "ERROR: Login timeout must be 0-" + User.NO_LIMIT;
        u.timeout = n == 0 ? User.NO_LIMIT : n;
        return null;
    }

    /** 0 = unlimited */
    static String setFail(User u, String v) {
        int n = Integer.parseInt(v);
        if (n < 0) return "ERROR: Allowed login failures must not be negative";
        u.allowedFails = n == 0 ? User.UNLIMITED : n;
        return null;
    }

    /** groupmem user g1..g5: per slot "-" unchanged, "+" cleared, else a defined group */
    static String groupmem(SpdServer srv, User u, String[] a) {
        List<String> slots = new ArrayList<>(u.groups);
        while (slots.size() < 5) slots.add(null);
        for (int i = 0; i < 5; i++) {
            String v = a[2 + i];
            if (v.equals("-")) continue;
            if (v.equals("+")) { slots.set(i, null); continue; }
            String g = srv.groups.get(SpdServer.key(v));
            if (g == null) return "ERROR: Group " + v + " does not exist";
            for (int j = 0; j < slots.size(); j++)
                if (j != i && g.equalsIgnoreCase(slots.get(j))) return "ERROR: User " + u.name
                    + " is already a member of group " + g;
            slots.set(i, g);
        }
        slots.removeIf(x -> x == null);
        u.groups = slots;
        return null;
    }
}
