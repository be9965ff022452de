// SPD Server replacement (stand-in, not the real server): one operator-port connection. Dispatches each request
// to the OperHandler registered for its id; only SERV_OPER_INIT (45) is served before the login.
package spdserver;

import java.io.IOException;
import java.net.Socket;

public class OperSession extends Session {
    /** the user logged in by SERV_OPER_INIT, null before */
    public volatile User user;
    /** group and ACL-special flag of the login */
    public volatile String group = "";
    public volatile boolean special;
    /** ACL user and domain path set by SET_ACL_USER (Acl.java); null = the login user, no domain yet */
    public volatile String aclUser, aclDomPath;

    public OperSession(SpdServer server, Socket socket) throws IOException {
        super(server, socket);
    }

    protected String portName() { return "oper"; }

    protected void handle(Request r) throws IOException {
        OperHandler h = server.handler(r.id);
        if (h == null) {
            sendError("Unknown operator request " + r.id);
        } else if (user == null && r.id != Login.SERV_OPER_INIT) {
            sendError("Operator login (SERV_OPER_INIT) required before request " + r.id);
        } else {
            h.handle(this, r.body);
        }
    }

    /** true if the request's echoed magic is this connection's magic; sends an error reply if not */
    public boolean checkMagic(long echoed) throws IOException {
        if (echoed == magic) return true;
        sendError("Invalid magic number");
        return false;
    }
}
