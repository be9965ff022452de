// SPD Server replacement (stand-in, not the real server): a name-server connection. Serves LIBNAME_INFO8 (91):
// where a domain lives and which ports to use (protocol.md §3.2). The client keeps this connection open.
// The reply is 0x1C (version 4), 0x8E with the 5.2 fields (version 5.2) or 0x93 with the SSL flag (version 5.3).
package spdserver;

import java.io.IOException;
import java.net.Socket;

public class NameServerSession extends Session {
    public static final int LIBNAME_INFO8 = 91, LIBNAME_INFO8_REPL = 0x1C, LIBNAME_INFO8_REPL52 = 0x8E,
        LIBNAME_INFO8_REPL53 = 0x93;

    public NameServerSession(SpdServer server, Socket socket) throws IOException {
        super(server, socket);
    }

    protected String portName() { return "name server"; }

    protected void handle(Request r) throws IOException {
        if (r.id != LIBNAME_INFO8) {
            sendError("Unknown name server request " + r.id);
            return;
        }
        Wire q = Wire.of(r.body);
        long echoed = q.u32();
        String domain = q.str();
        if (echoed != magic) {
            sendError("Invalid magic number");
            return;
        }
        String path, owner;
        synchronized (server) {
            path = server.domainPath(domain);
            owner = server.domainOwners.getOrDefault(SpdServer.key(domain), "");
        }
        if (path == null) {
            sendError("Domain " + domain.trim() + " not found on name server");
            return;
        }
        server.log("name server: domain " + domain + " -> " + path);
        Wire w = new Wire()
            .str(path)
            .str(server.nodeName)
            .u32(server.spdsPort())
            .str("")                    // options
            .str("")                    // roptions
            .u32(server.infoMagic)
            .chars(owner, 8)
            .u32(0)                     // odbc port
            .u32(server.operPort())
            .u32(0)                     // perf port
            .u32(0)                     // backup port
            .u32(0);                    // flag
        int id = LIBNAME_INFO8_REPL;
        if (!server.version.equals("4")) {
            w.u32(0).u32(0).str("")     // hdfscfg
                .str("").str("").str("").str("").str("");
            id = LIBNAME_INFO8_REPL52;
        }
        if (server.version.equals("5.3")) {
            w.str("").u32(server.ssl);
            id = LIBNAME_INFO8_REPL53;
        }
        send(id, w.toBytes(), true);
    }
}
