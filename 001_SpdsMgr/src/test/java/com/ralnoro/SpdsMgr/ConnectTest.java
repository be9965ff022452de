// Test of the Connect job (jobs.md J2/J3) against the SPD Server replacement (stand-in, not the real server):
// Connect in a view opens the plug-in's own SpdsConnectDialog, which is filled in as a user would, then
// SpdMgr.connectServer -> ServUtil.connect, and the status field and its tool tip as SpdMgr sets them.
// The tests need a display (CI runs under xvfb); a watcher notes and closes the error boxes the plug-in opens.
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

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

    /** messages of the boxes the plug-in opened */
    static final List<String> boxes = Collections.synchronizedList(new ArrayList<>());
    private static Thread watcher;

    /** closes every message box the plug-in opens and notes its text */
    static synchronized void closeBoxes() {
        if (watcher != null) return;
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

    /** waits for a box whose text contains the given text */
    static void assertBox(String text) throws InterruptedException {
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

    /** what the user types in the connect dialog: domain, user, password, group, ACL special */
    static Object[] dialog(String domain, String user, String pwd, String group, boolean special) {
        return new Object[] { domain, user, pwd, group, special };
    }

    /** a manager view (the Server view) with its status panel */
    static SpdMgr manager() {
        SpdMgr mgr = new ServerMgr(null, new ServUtil());
        mgr.getStatusPanel();
        return mgr;
    }

    /** Connect pressed in the view, the (modal) connect dialog filled in and its Connect button pressed */
    static ServUtil connect(SpdMgr mgr, Object[] typed) throws Exception {
        Thread t = new Thread(() -> mgr.actionPerformed(new ActionEvent(mgr, 0, "ConnectServer")));
        t.start();
        SpdsConnectDialog shown = shown(SpdsConnectDialog.class);
        SwingUtilities.invokeAndWait(() -> {
            shown.servField.setText("localhost");
            shown.portField.setText(String.valueOf(server.nameServerPort()));
            shown.domField.setText((String) typed[0]);
            shown.usrField.setText((String) typed[1]);
            shown.pwdField.setText((String) typed[2]);
            shown.grpField.setText((String) typed[3]);
            shown.specialCB.setSelected((Boolean) typed[4]);
            shown.actionPerformed(new ActionEvent(shown, 0, "Connect"));
        });
        t.join(30000);
        return mgr.m_serv;
    }

    /** waits for a window of the kind to show */
    static <T extends Window> T shown(Class<T> kind) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            for (Window w : Window.getWindows()) if (kind.isInstance(w) && w.isShowing()) return kind.cast(w);
        }
        throw new AssertionError(kind.getSimpleName() + " not shown");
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

    /** an encrypted reply: its header, then its body in pieces of at most 5 bytes a read, as a slow network may */
    static InputStream pieces(int id, byte[] clear) {
        byte[] enc = new SpdsCrypt().encrypt(clear), b = new byte[20 + enc.length];
        ServUtil.packLong(id, b, 0, 4);
        ServUtil.packLong(20 + clear.length, b, 4, 4);
        System.arraycopy(enc, 0, b, 20, enc.length);
        return new ByteArrayInputStream(b) {
            public synchronized int read(byte[] buf, int off, int len) { return super.read(buf, off, pos < 20 ? len : Math.min(len, 5)); }
        };
    }

    @Test
    public void encryptedReplyArrivesInPieces() {
        byte[] clear = "an encrypted reply".getBytes();
        ReplyMsg r = new ReplyMsg(true);
        assertEquals(0, r.getReply(pieces(47, clear), 47));
        assertArrayEquals(clear, r.decbuf);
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
