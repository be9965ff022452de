// Tests of Connect and a manager job against the SPD Server replacement (stand-in, not the real server) answering
// as a newer server: SPDS 5.2/5.3 reply layouts (LIBNAME_INFO8 0x8E/0x93, SERV_SPDS_INIT 144), and SSL required
// (0x93 SSL flag 2), where every connection but the name server's goes through Spjsock. The client trusts the
// server's certificate through the trust store the pom sets (stubs/spdserver.p12).
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import spdserver.OperSession;

public class NewerServerTest {

    @After
    public void stopServer() {
        ConnectTest.stopServer();
        ServUtil.sslFlags = 0;      // the next tests' profiler and proxy connections are plain again
    }

    @Test
    public void connectsToNewerReplyLayouts() throws Exception {
        for (String version : new String[] { "5.2", "5.3" }) {
            ConnectTest.start("version", version);
            ServUtil serv = ConnectTest.connect(ConnectTest.manager(),
                ConnectTest.dialog("tmp", "admin", "spdsadm", "", true));
            assertFalse(version, serv.connectionFailed());
            assertEquals(version, "/tmp/spds/tmp", serv.getOperDomPath());
            assertTrue("grid strings of reply 144", serv.isGridNode());
            assertEquals(ConnectTest.server.grid.port(), serv.getGridMgrPort());
            assertFalse("no SSL", ServUtil.isServerSSL());
            assertFalse(ConnectTest.server.sessions(OperSession.class).get(0).socket instanceof SSLSocket);
            serv.close();
            ConnectTest.stopServer();
        }
    }

    @Test
    public void logsInOverSsl() throws Exception {
        ConnectTest.start("version", "5.3", "ssl", "2");
        SpdMgr mgr = ConnectTest.manager();
        ServUtil serv = ConnectTest.connect(mgr, ConnectTest.dialog("tmp", "alice", "alice1", "sales", false));
        assertFalse(serv.connectionFailed());
        assertTrue(ServUtil.isServerSSL());
        assertEquals("oper + gridOper", 2, ConnectTest.operSessions());
        for (OperSession s : ConnectTest.server.sessions(OperSession.class)) {
            assertTrue("operator connection over TLS", s.socket instanceof SSLSocket);
            assertEquals("ALICE", s.user.name.toUpperCase());
        }
        assertEquals("localhost:" + ConnectTest.server.nameServerPort() + " " + ConnectTest.text("As") + " alice",
            mgr.connectField.getText().trim());
        serv.close();
        for (int i = 0; i < 100 && !ConnectTest.server.sessions(OperSession.class).isEmpty(); i++) Thread.sleep(20);
        assertEquals("operator connections closed", 0, ConnectTest.server.sessions(OperSession.class).size());
    }

    @Test
    public void listsUsersOverSsl() throws Exception {
        ConnectTest.start("version", "5.3", "ssl", "2");
        PsMgr mgr = new PsMgr(null, new ServUtil());
        ConnectTest.connect(mgr, ConnectTest.dialog("tmp", "admin", "spdsadm", "", true));
        List<JTable> t = new ArrayList<>();
        PsmgrTest.tables(mgr.getComponent(), t);
        mgr.actionPerformed(new java.awt.event.ActionEvent(mgr, 0, "ListUser"));
        JTable users = t.get(0);
        List<String> names = new ArrayList<>();
        for (int r = 0; r < users.getRowCount(); r++) names.add(((String) users.getValueAt(r, 0)).trim());
        assertTrue(names.toString(), names.containsAll(List.of("admin", "alice", "bob")));
        mgr.m_serv.close();
    }
}
