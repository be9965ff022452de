// Tests of the Server and Profile jobs (jobs.md J21-J25) against the SPD Server replacement (stand-in, not the
// real server): refresh domains/parameters and operator commands through OperUtil as ServerMgr calls it, the
// profiler through ProfileUtil as ProfileMgrThread reads it, and the user names through ProfileMgr.getInternalUsers.
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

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
    public void profilerPushesRealProcessesAndNamesTheirUsers() throws Exception {
        // the connect dialog as left after Connect (made without its constructor, which shows the modal window)
        java.lang.reflect.Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        ProfilerConnectDialog d = (ProfilerConnectDialog) ((sun.misc.Unsafe) f.get(null)).allocateInstance(ProfilerConnectDialog.class);
        d.hostField = new javax.swing.JTextField("localhost");
        d.portField = new javax.swing.JTextField(String.valueOf(Profiler.port(server)));
        ProfileUtil pu = new ProfileUtil();
        pu.connect(d.getServername(), d, null);
        assertFalse(pu.getErrorTxt(), pu.connectionFailed());
        long me = ProcessHandle.current().pid();
        java.util.Set<Integer> rows = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {               // two broadcasts, as ProfileMgrThread reads them
            Vector v = new Vector();
            assertFalse(pu.getErrorTxt(), pu.processPidBroadcast(v));
            PidItem own = null;
            for (Object o : v) {
                rows.add(((PidItem) o).pid);
                if (((PidItem) o).pid == me) own = (PidItem) o;
            }
            assertNotNull("server process row", own);
            assertEquals("spdsserv", own.getProcName().trim());
            assertTrue("threads " + own.thdCnt, own.thdCnt > 1);
        }
        pu.disconnectProfileServer();

        Vector users = new ProfileMgr(null, serv).getInternalUsers();   // the List button
        boolean admin = false;
        for (Object o : users) {
            UserItem u = (UserItem) o;
            admin |= u.user.trim().equals("admin");
            if (ProcessHandle.of(u.pid).isPresent()) assertTrue("row for pid of " + u.user, rows.contains(u.pid));
        }
        assertTrue("logged-in admin listed", admin);
    }
}
