// Tests of the Server and Profile jobs (jobs.md J21-J25) against the SPD Server replacement (stand-in, not the
// real server): refresh domains/parameters and operator commands through OperUtil as ServerMgr calls it, the
// profiler through ProfileMgr's connect dialog and its live table, and the user names through ProfileMgr.getInternalUsers.
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import spdserver.Profiler;
import spdserver.SpdServer;

public class ServerProfileTest {
    static SpdServer server;
    static File settings;
    static ServUtil serv;

    @BeforeClass
    public static void startServer() throws Exception {
        settings = File.createTempFile("spdserver", ".properties");
        Files.copy(Path.of("stubs/spdserver.properties"), settings.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        server = ConnectTest.start("settings.file", settings.getPath());
        serv = ConnectTest.connect(ConnectTest.manager(), ConnectTest.dialog("tmp", "admin", "spdsadm", "", true));
        assertFalse(serv.connectionFailed());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        settings.delete();
    }

    static void append(String line) throws Exception {
        try (FileWriter w = new FileWriter(settings, true)) { w.write("\n" + line + "\n"); }
    }

    @Test
    public void refreshDomainsMakesANewDomainUsable() throws Exception {
        append("domain.NEWDOM=/tmp/spds/new");
        String r = serv.getOper().doSrvmgrRefresh("domains");
        assertTrue(r, r.contains("success") && r.contains("NEWDOM = /tmp/spds/new  (new)") && r.contains("TMP = "));
        ServUtil s2 = ConnectTest.connect(ConnectTest.manager(), ConnectTest.dialog("newdom", "admin", "spdsadm", "", true));
        assertFalse("connect to the refreshed domain", s2.connectionFailed());
        assertEquals("/tmp/spds/new", s2.getOperDomPath());
        s2.close();
    }

    @Test
    public void refreshParmsReportsTheFileSettings() throws Exception {
        append("parm.maxusers=42");
        String r = serv.getOper().doSrvmgrRefresh("parms");
        assertTrue(r, r.contains("success") && r.contains("maxusers = 42") && r.contains("profiler.interval = "));
        assertFalse(serv.getOper().errorOccurred());
    }

    @Test
    public void operatorCommandsAndAnUnknownOne() throws Exception {
        OperUtil oper = serv.getOper();
        String r = oper.doOperSystemCmd("list domains");
        assertTrue(r, r.contains("TMP  /tmp/spds/tmp") && r.endsWith("success"));
        assertFalse(oper.errorOccurred());
        r = oper.doOperSystemCmd("LIST users");
        assertTrue(r, r.contains("admin  level 7"));
        r = oper.doOperSystemCmd("rm -rf /");
        assertTrue(r, r.startsWith("ERROR: unknown operator command \"rm\""));
        assertTrue("error reaches the caller", oper.errorOccurred());
        assertTrue(oper.getErrorTxt(), oper.getErrorTxt().contains("unknown operator command"));
        assertTrue("connection still usable", oper.doOperSystemCmd("help").contains("success"));
    }

    @Test
    public void profilerConnectShowsRealProcessesLive() throws Exception {
        ProfileMgr mgr = new ProfileMgr(null, serv);
        JTable table = PluginTest.find(mgr.getComponent(), JTable.class, new ArrayList<>()).get(0);
        Thread t = new Thread(() -> mgr.actionPerformed(new ActionEvent(mgr, 0, "ConnectProfile")));
        t.start();
        ProfilerConnectDialog d = ConnectTest.shown(ProfilerConnectDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            d.hostField.setText("localhost");
            d.portField.setText(String.valueOf(Profiler.port(server)));
            d.actionPerformed(new ActionEvent(d, 0, "Connect"));
        });
        t.join(30000);

        // the table fills from the pushed broadcasts, with the server's own process, and keeps refreshing
        long me = ProcessHandle.current().pid();
        String first = null, last = null;
        for (int i = 0; i < 100 && (first == null || first.equals(last)); i++, Thread.sleep(50)) {
            for (int r = 0; r < table.getRowCount(); r++) {
                if (!String.valueOf(me).equals(String.valueOf(table.getValueAt(r, ProfileTableModel.ColPid)).trim())) continue;
                assertEquals("spdsserv", table.getValueAt(r, ProfileTableModel.ColProcName));
                last = String.valueOf(table.getValueAt(r, ProfileTableModel.ColRealTime));
                if (first == null) first = last;
            }
        }
        assertNotNull("server process row", first);
        assertNotEquals("row refreshed by a later broadcast", first, last);

        Vector users = mgr.getInternalUsers();   // the List button
        boolean admin = false;
        for (Object o : users) admin |= ((UserItem) o).user.trim().equals("admin");
        assertTrue("logged-in admin listed", admin);
    }
}
