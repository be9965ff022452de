// Test of the Connect job (jobs.md J2/J3) against the SPD Server replacement (stand-in, not the real server):
// the plug-in's own SpdMgr.connectServer -> ServUtil.connect with a connect dialog whose fields are filled as a
// user would, then the status field and its tool tip as SpdMgr sets them. The dialog object is made without its
// Swing constructor (which shows the modal window). Headless, SpdError's error boxes fall into its HeadlessException
// catch; with a display (CI runs under xvfb) a watcher notes and closes them.
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import spdserver.OperSession;
import spdserver.SpdServer;

public class ConnectTest {
    static SpdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        start();
    }

    /** the server replacement with the shipped settings on free ports, changed as given (key, value, ...) */
    static SpdServer start(String... settings) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("stubs/spdserver.properties")) { p.load(in); }
        for (String k : p.stringPropertyNames()) if (k.endsWith("port")) p.setProperty(k, "0");
        p.setProperty("log", "false");
        for (int i = 0; i < settings.length; i += 2) p.setProperty(settings[i], settings[i + 1]);
        closeBoxes();
        return server = SpdServer.start(p);
    }

    /** messages of the boxes the plug-in opened (with a display only) */
    static final List<String> boxes = Collections.synchronizedList(new ArrayList<>());
    private static Thread watcher;

    /** with a display, closes every message box the plug-in opens and notes its text */
    static synchronized void closeBoxes() {
        if (GraphicsEnvironment.isHeadless() || watcher != null) return;
        watcher = new Thread(() -> {
            try {
                while (true) {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            JOptionPane box = w instanceof JDialog && w.isShowing() ? find(w) : null;
                            if (box != null) {
                                boxes.add(String.valueOf(box.getMessage()));
                                w.dispose();
                            }
                        }
                    });
                    Thread.sleep(50);
                }
            } catch (Exception e) { /* test JVM ends */ }
        }, "close-boxes");
        watcher.setDaemon(true);
        watcher.start();
    }

    private static JOptionPane find(Component c) {
        if (c instanceof JOptionPane) return (JOptionPane) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                JOptionPane p = find(k);
                if (p != null) return p;
            }
        return null;
    }

    /** with a display: waits for a box whose text contains the given text */
    static void assertBox(String text) throws InterruptedException {
        if (GraphicsEnvironment.isHeadless()) return;
        for (int i = 0; i < 100; i++) {
            synchronized (boxes) {
                for (String b : boxes) if (b.contains(text)) { boxes.clear(); return; }
            }
            Thread.sleep(20);
        }
        fail("no box with \"" + text + "\" in " + boxes);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    /** the connect dialog as the user left it after pressing Connect (no window: its constructor shows itself) */
    static SpdsConnectDialog dialog(String domain, String user, String pwd, String group, boolean special)
            throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        SpdsConnectDialog d = (SpdsConnectDialog) ((sun.misc.Unsafe) f.get(null)).allocateInstance(SpdsConnectDialog.class);
        d.servField = new JTextField("localhost");
        d.portField = new JTextField(String.valueOf(server.nameServerPort()));
        d.domField = new JTextField(domain);
        d.usrField = new JTextField(user);
        d.pwdField = new JPasswordField(pwd);
        d.grpField = new JTextField(group);
        d.specialCB = new AclCheckBox();
        d.specialCB.setSelected(special);
        return d;
    }

    /** a manager view with its status panel, sharing one ServUtil as RootNode does */
    static SpdMgr manager() {
        SpdMgr mgr = new SpdMgr(null, new ServUtil());
        mgr.getStatusPanel();
        return mgr;
    }

    /** Connect pressed in the dialog: what SpdMgr.commonActionPerformed does once the dialog returns */
    static ServUtil connect(SpdMgr mgr, SpdsConnectDialog d) throws Exception {
        SpdMgr.connDialog = d;
        Method m = SpdMgr.class.getDeclaredMethod("connectServer", SpdsConnectDialog.class);
        m.setAccessible(true);
        m.invoke(mgr, d);
        return mgr.m_serv;
    }

    static String text(String key) {
        return SpdMgr.bundle.getString("Plugin.SpdMgr.RootMgr.ConnectStatus.Text." + key);
    }

    static int operSessions() throws InterruptedException {
        for (int i = 0; i < 100 && server.sessions(OperSession.class).size() > 2; i++) Thread.sleep(20);
        return server.sessions(OperSession.class).size();
    }

    @Test
    public void connectsAsAclSpecialAndAsPlainUser() throws Exception {
        SpdMgr mgr = manager();
        ServUtil serv = connect(mgr, dialog("tmp", "admin", "spdsadm", "", true));
        assertFalse("connected", serv.connectionFailed());
        assertTrue("ACL special", serv.isAclSpecial());
        assertEquals("localhost:" + server.nameServerPort() + " " + text("As") + " admin",
            mgr.connectField.getText().trim());
        String tip = mgr.connectField.getToolTipText();
        assertTrue(tip, tip.contains(text("BaseSrv") + " localhost<br>"));
        assertTrue(tip, tip.contains(text("OperPort") + "   " + server.operPort() + "<br>"));
        assertTrue(tip, tip.contains(text("Domain") + " tmp<br>"));
        assertTrue(tip, tip.contains(text("DomPath") + " /tmp/spds/tmp<br>"));
        assertTrue(tip, tip.contains(text("Priv") + " " + text("SpecTrue")));
        assertNotNull(serv.getOper());
        assertEquals("operator connections (oper + gridOper)", 2, operSessions());

        // reconnect on the same view as a plain user: replaces the old connection
        connect(mgr, dialog("SalesDom", "Alice", "alice1", "sales", false));
        assertFalse("connected", serv.connectionFailed());
        assertFalse("not ACL special", serv.isAclSpecial());
        assertEquals("localhost:" + server.nameServerPort() + " " + text("As") + " Alice",
            mgr.connectField.getText().trim());
        tip = mgr.connectField.getToolTipText();
        assertTrue(tip, tip.contains(text("DomPath") + " /tmp/spds/sales<br>"));
        assertTrue(tip, tip.contains(text("Priv") + " " + text("SpecFalse")));
        assertEquals("old operator connections closed", 2, operSessions());
        assertEquals("ALICE", server.sessions(OperSession.class).get(0).user.name.toUpperCase());
        serv.close();
    }

    @Test
    public void refusedForWrongPassword() throws Exception {
        SpdMgr mgr = manager();
        ServUtil serv = connect(mgr, dialog("tmp", "bob", "bob1", "", false));
        assertFalse("connected", serv.connectionFailed());
        connect(mgr, dialog("tmp", "admin", "wrong", "", true));
        assertTrue("refused", serv.connectionFailed());
        assertTrue(serv.getErrorTxt(), serv.getErrorTxt().contains("Invalid password for user admin"));
        assertBox("User/Password validation failed.");
        assertEquals("status after the old connection was closed", text("Disconnect"), mgr.connectField.getText().trim());
        assertNull(mgr.connectField.getToolTipText());
    }

    @Test
    public void refusedForUnknownDomain() throws Exception {
        ServUtil serv = connect(manager(), dialog("nosuchdom", "admin", "spdsadm", "", true));
        assertTrue("refused", serv.connectionFailed());
        assertTrue(serv.getErrorTxt(), serv.getErrorTxt().contains("Invalid Reply Msg: -5"));
        assertNull(serv.getOperDomPath());
        assertBox("Connection failed.");
    }
}
