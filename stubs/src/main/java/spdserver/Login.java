// SPD Server replacement (stand-in, not the real server): operator-port login area: SERV_OPER_INIT (45)
// (protocol.md §3.4) and SERV_OPER_RLL_INFO (99) (§4.2).
package spdserver;

import java.io.IOException;

public class Login {
    public static final int SERV_OPER_INIT = 45, SERV_OPER_INIT_REPL = 0x2E;
    public static final int SERV_OPER_RLL_INFO = 99, SERV_OPER_RLL_INFO_REPL = 0x70;

    public static void register(SpdServer s) {
        s.register(SERV_OPER_INIT, Login::operInit);
        s.register(SERV_OPER_RLL_INFO, Login::rllInfo);
    }

    static void operInit(OperSession s, byte[] body) throws IOException {
        Wire q = Wire.of(body);
        String name = q.str();
        q.u32();                                    // 0
        String pass = q.str();
        long echoed = q.u32();
        q.str();                                    // "node"
        q.u32();                                    // 1
        boolean special = q.u32() == 1;
        q.u32();                                    // 1 (version)
        String group = q.str().trim();              // blank padded to 8
        if (!s.checkMagic(echoed)) return;
        User u;
        try {
            u = s.server.login(name, pass, group, special, s.clientIp());
        } catch (SpdServer.LoginRefused e) {
            s.server.log("oper: login of " + name + " refused: " + e.getMessage());
            s.sendError(e.getMessage());
            return;
        }
        s.group = group;
        s.special = special;
        s.user = u;
        s.server.log("oper: user " + u.name + " logged in (" + (s.bigEndian ? "big" : "little")
            + "-endian, special " + special + ")");
        // str msg, str token, u32 magic, u32 log port (§3.4)
        s.send(SERV_OPER_INIT_REPL, new Wire().str("Operator " + u.name + " logged in")
            .str(Long.toHexString(s.magic)).u32(s.magic).u32(0).toBytes(), true);
    }

    static void rllInfo(OperSession s, byte[] body) throws IOException {
        if (!s.checkMagic(Wire.of(body).u32())) return;
        // pid and port are read little-endian when the connection is (001 client)
        Wire w = new Wire(s.bigEndian).u32(s.server.rllPid).u32(s.server.rllPort);
        s.send(SERV_OPER_RLL_INFO_REPL, w.toBytes(), true);
    }
}
