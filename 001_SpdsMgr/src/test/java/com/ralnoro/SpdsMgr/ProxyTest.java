// Tests of the Proxy manager jobs (jobs.md J27-J29, J32, J33) against the SPD Server replacement (stand-in, not the
// real server) holding the sessions of stubs/spdserver.properties (proxy.1 alice, proxy.2 bob, RLL thread 7 alice):
// a ProxyMgr view connected as ConnectTest does, driven by its own action commands, and its ProxyFilterModel through
// the header click and the pop-up items a user picks. A fresh server per test, as Interrupt and Cancel change it.
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.MenuElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import spdserver.Session;
import spdserver.SpdServer;

public class ProxyTest {
    SpdServer server;

    @Before
    public void startServer() throws Exception {
        server = ConnectTest.start();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** the Proxy view after Connect as ACL-special admin and being shown */
    static ProxyMgr view() throws Exception {
        ProxyMgr v = new ProxyMgr(null, new ServUtil());
        ConnectTest.connect(v, ConnectTest.dialog("tmp", "admin", "spdsadm", "", true));
        v.getComponent();
        return v;
    }

    static Object get(Object o, Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(o);
    }

    static JTable table(ProxyMgr v) throws Exception { return (JTable) get(v, ProxyMgr.class, "proxyTable"); }

    static void act(ProxyMgr v, Object source, String cmd) {
        v.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, cmd));
    }

    /** the shown rows as "user thread libref dataset open" (thread "" for plain proxies), in table order */
    static List<String> rows(JTable t) {
        List<String> l = new ArrayList<>();
        for (int r = 0; r < t.getRowCount(); r++)
            l.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 2) + " " + t.getValueAt(r, 6) + " " + t.getValueAt(r, 9)
                + " " + t.getValueAt(r, 10));
        return l;
    }

    static List<String> sorted(List<String> l) { Collections.sort(l); return l; }

    /** selects the rows shown as given (see rows()) */
    static void select(JTable t, String... shown) {
        t.clearSelection();
        for (String s : shown) t.addRowSelectionInterval(rows(t).indexOf(s), rows(t).indexOf(s));
    }

    static final List<String> ALL = sorted(new ArrayList<>(List.of(
        "alice  sales customers N", "alice  sales orders Y", "alice  sales products N",
        "alice  tmplib scratch N", "alice  tmplib work1 Y", "bob  work scratch Y", "bob  work work1 N",
        "alice 7 salesrll customers Y", "alice 7 salesrll orders N", "alice 7 salesrll products N")));

    /** the number of open sessions, once those being closed have gone */
    int sessions(int expected) throws InterruptedException {
        for (int i = 0; i < 100 && server.sessions(Session.class).size() > expected; i++) Thread.sleep(20);
        return server.sessions(Session.class).size();
    }

    @Test
    public void refreshListsProxiesAndRllThreads() throws Exception {
        ProxyMgr v = view();
        int open = sessions(2);
        act(v, v, "Refresh");
        assertEquals("the proxy and RLL connections are closed", open, sessions(open));
        JTable t = table(v);
        assertEquals(ALL, sorted(rows(t)));
        for (int r = 0; r < t.getRowCount(); r++) {
            assertEquals((int) ProcessHandle.current().pid(), t.getValueAt(r, 1));
            int port = (Integer) t.getValueAt(r, 3);
            if ("".equals(t.getValueAt(r, 2))) assertNotEquals(server.rllPort, port);
            else assertEquals(server.rllPort, port);
        }
        assertEquals("/tmp/spds/sales", t.getValueAt(rows(t).indexOf("alice  sales orders Y"), 5));
        assertEquals("Total Entries: 10  Filtered Results: 10  Duplicates: 0", v.statusField.getText().trim());
    }

    @Test
    public void refreshWithoutRllPortShowsThePlainProxies() throws Exception {       // an older server
        server.stop();
        server = ConnectTest.start("rll.port", "-1");
        ProxyMgr v = view();
        act(v, v, "Refresh");
        ConnectTest.assertBox("Connecting to RLL Proxy Operator Port");
        List<String> plain = new ArrayList<>(ALL);
        plain.removeIf(r -> r.contains(" 7 "));
        assertEquals(plain, sorted(rows(table(v))));
    }

    @Test
    public void refreshWithDiagnosticsLogsNoPassword() throws Exception {
        DiagDialog d = new DiagDialog(null);
        List<JCheckBox> options = PluginTest.find(d, JCheckBox.class, new ArrayList<>());
        options.removeIf(b -> !List.of("Oper Init", "Profiler").contains(b.getText()));   // options 3 and 16
        JTextArea log = PluginTest.find(d, JTextArea.class, new ArrayList<>()).get(0);
        try {
            for (JCheckBox b : options) b.setSelected(true);
            ProxyMgr v = view();
            act(v, v, "Refresh");
            assertEquals(ALL, sorted(rows(table(v))));
            assertTrue(log.getText().contains("Decrypted Encryption"));
            assertFalse(log.getText().contains("spdsadm"));
        } finally {
            for (JCheckBox b : options) b.setSelected(false);
        }
    }

    @Test
    public void interruptClosesTheOpenTablesOfProxyAndRllThread() throws Exception {
        ProxyMgr v = view();
        act(v, v, "Refresh");
        JTable t = table(v);
        select(t, "bob  work work1 N", "alice 7 salesrll customers Y");
        int port = (Integer) t.getValueAt(rows(t).indexOf("bob  work work1 N"), 3);
        act(v, v, "Interrupt");
        act(v, v, "Refresh");
        List<String> want = new ArrayList<>(ALL);
        want.set(want.indexOf("bob  work scratch Y"), "bob  work scratch N");
        want.set(want.indexOf("alice 7 salesrll customers Y"), "alice 7 salesrll customers N");
        assertEquals(sorted(want), sorted(rows(t)));
        new Socket("localhost", port).close();     // an interrupted proxy keeps running
    }

    @Test
    public void cancelEndsProxiesAndClosesTheirPorts() throws Exception {
        ProxyMgr v = view();
        act(v, v, "Refresh");
        JTable t = table(v);
        select(t, "alice  tmplib scratch N", "alice 7 salesrll orders N");
        int port = (Integer) t.getValueAt(rows(t).indexOf("alice  tmplib scratch N"), 3);
        act(v, v, "Cancel");
        act(v, v, "Refresh");
        assertEquals(List.of("bob  work scratch Y", "bob  work work1 N"), sorted(rows(t)));
        try {
            new Socket("localhost", port).close();
            fail("port of the cancelled proxy still open");
        } catch (ConnectException e) { /* closed */ }
    }

    @Test
    public void columnControlHidesAndShowsAColumn() throws Exception {
        ProxyMgr v = view();
        act(v, v, "Refresh");
        JTable t = table(v);
        int width = t.getColumnModel().getColumn(9).getPreferredWidth();
        int min = t.getColumnModel().getColumn(9).getMinWidth();
        for (int c : new int[] { 9, 10 }) act(v, new JCheckBoxMenuItem("", false), "ColCtrl" + c);   // unchecked
        assertEquals(0, t.getColumnModel().getColumn(9).getMaxWidth());
        // without dataset and open state, the rows of one libref are the same: 3+2+2+3 rows shown as 4
        assertEquals(4, t.getRowCount());
        assertEquals("Total Entries: 10  Filtered Results: 4  Duplicates: 6", v.statusField.getText().trim());
        // Open shown again first leaves 2 duplicates, then Dataset: all columns shown, no duplicate
        for (int c : new int[] { 10, 9 }) act(v, new JCheckBoxMenuItem("", true), "ColCtrl" + c);
        assertEquals(width, t.getColumnModel().getColumn(9).getPreferredWidth());
        assertEquals(min, t.getColumnModel().getColumn(9).getMinWidth());
        assertEquals(10, t.getRowCount());
        assertEquals("Total Entries: 10  Filtered Results: 10  Duplicates: 0", v.statusField.getText().trim());
    }

    /** J32: header click on a column, then the pop-up item with the given action command */
    static void pick(ProxyFilterModel f, JTable t, int col, String cmd) throws Exception {
        java.awt.Rectangle r = t.getTableHeader().getHeaderRect(col);
        f.mouseClicked(new MouseEvent(t.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false,
            MouseEvent.BUTTON1));
        JPopupMenu pop = ((JPopupMenu[]) get(f, ProxyFilterModel.class, "colPopups"))[col];
        for (MenuElement e : pop.getSubElements())
            if (cmd.equals(((JMenuItem) e).getActionCommand())) { ((JMenuItem) e).doClick(); pop.setVisible(false); return; }
        fail("no item " + cmd);
    }

    @Test
    public void filterAndSortRules() throws Exception {
        ProxyMgr v = view();
        act(v, v, "Refresh");
        JTable t = table(v);
        ProxyFilterModel f = (ProxyFilterModel) get(v, ProxyMgr.class, "proxyFilter");
        JFrame frame = new JFrame();           // pop-ups show on a table that is on screen
        frame.add(v.getComponent());
        frame.setSize(900, 400);
        frame.setVisible(true);
        try {
            pick(f, t, 9, "SortDes");         // dataset descending
            assertEquals("work1", t.getValueAt(0, 9));
            assertEquals("customers", t.getValueAt(9, 9));
            pick(f, t, 9, "SortAsc");
            assertEquals("customers", t.getValueAt(0, 9));
            select(t, "bob  work work1 N");
            pick(f, t, 0, "SelInclude");      // user = the selected rows' user
            assertEquals(List.of("bob  work scratch Y", "bob  work work1 N"), sorted(rows(t)));
            pick(f, t, 10, "OpenOnly");       // and open
            assertEquals(List.of("bob  work scratch Y"), rows(t));
            pick(f, t, 0, "ShowAll");
            assertEquals(List.of("alice  sales orders Y", "alice  tmplib work1 Y", "alice 7 salesrll customers Y",
                "bob  work scratch Y"), sorted(rows(t)));
            pick(f, t, 10, "OpenAccess");     // closed only
            assertEquals(6, t.getRowCount());
            select(t, "alice 7 salesrll orders N");
            pick(f, t, 2, "SelExclude");      // not RLL thread 7 (integer values)
            assertEquals(4, t.getRowCount());
            assertTrue(rows(t).toString(), rows(t).stream().allMatch(s -> s.endsWith(" N") && !s.contains(" 7 ")));
            pick(f, t, 10, "OpenAll");
            pick(f, t, 2, "ShowAll");
            assertEquals(10, t.getRowCount());
            assertEquals("Total Entries: 10  Filtered Results: 10  Duplicates: 0", v.statusField.getText().trim());
            f.mouseClicked(new MouseEvent(t.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                t.getTableHeader().getHeaderRect(4).x + 2, 2, 1, false, MouseEvent.BUTTON1));
            assertNull("lib number is not sortable: no pop-up", ((JPopupMenu[]) get(f, ProxyFilterModel.class, "colPopups"))[4]);
        } finally {
            frame.dispose();
        }
    }
}
