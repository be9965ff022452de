// SPD Server replacement (stand-in, not the real server): an SPDS-port connection. Serves SERV_SPDS_INIT (24),
// the client's user/password check (protocol.md §3.3), against the in-memory password database. Reply 129, or
// 144 (129 body + perf level, shared user proxy) when the server answers as version 5.2 or 5.3.
package spdserver;

import java.io.IOException;
import java.net.Socket;
import java.util.Date;

public class SpdsSession extends Session {
    public static final int SERV_SPDS_INIT = 24, SERV_SPDS_INIT_REPL = 129, SERV_SPDS_INIT_REPL52 = 144;

    /** the user validated on this connection, null before */
    public volatile User user;

    public SpdsSession(SpdServer server, Socket socket) throws IOException {
        super(server, socket);
    }

    protected String portName() { return "SPDS"; }

    protected void handle(Request r) throws IOException {
        if (r.id != SERV_SPDS_INIT) {
            sendError("Unknown SPDS request " + r.id);
            return;
        }
        Wire q = Wire.of(r.body);
        String name = q.str();
        q.u32();                                    // 0x00050000
        String pass = q.str();
        long echoed = q.u32();
        String node = q.str();
        q.u32();                                    // bypass
        boolean special = q.u32() == 1;
        long info = q.u32();
        q.str();                                    // new password (always empty)
        String group = q.str();
        // the rest (u32 1, char8 user; newer clients also u32 shUsrProxy) is not needed
        if (echoed != magic || info != server.infoMagic) {
            sendError("Invalid magic number");
            return;
        }
        User u;
        try {
            u = server.login(name, pass, group, special, clientIp());
        } catch (SpdServer.LoginRefused e) {
            server.log("SPDS: login of " + name + " refused: " + e.getMessage());
            sendError(e.getMessage());
            return;
        }
        user = u;
        server.log("SPDS: user " + u.name + " validated (node " + node + ", group '" + group
            + "', special " + special + ")");
        String grp = group.trim().isEmpty() ? (u.groups.isEmpty() ? "" : u.groups.get(0)) : group.trim();
        int left = u.daysLeft(new Date());
        Wire w = new Wire()
            .str("User " + u.name + " validated")
            .u32(0)                                 // code
            .u32(0)                                 // model
            .u32(Runtime.getRuntime().availableProcessors())
            .u32(left)
            .u32(u.expireDays)
            .str(grp)
            .u32(server.rllPort)                    // lock port
            .str(Long.toHexString(magic) + Long.toHexString(server.infoMagic))   // user token
            .str(server.gridHost())
            .str(server.gridPort());
        if (server.version.equals("4")) {
            send(SERV_SPDS_INIT_REPL, w.toBytes(), true);
            return;
        }
        w.u32(u.perfClass).u32(0);                  // perf level, shared user proxy
        send(SERV_SPDS_INIT_REPL52, w.toBytes(), true);
    }
}
