// Tests of the Grid manager jobs (jobs.md J34-J36) against the SPD Server replacement (stand-in, not the real server):
// a GridMgr view connected as ConnectTest does, its tool-bar actions fired as the buttons fire them, the topology
// tree and text it shows, and the event monitor fed by host changes made with operator commands (OPER_SYSTEM).
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.net.InetAddress;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import spdserver.SpdServer;

public class GridTest {
    static SpdServer server;
    static String a = "localhost", b;           // the two grid hosts of the settings, in the tree's order

    static SpdServer start(String gridManager) throws Exception {
        return ConnectTest.start("grid.manager", gridManager);   // ConnectTest.dialog() points at it
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = start("localhost");
        b = InetAddress.getLocalHost().getHostName();
        if (b.compareToIgnoreCase(a) < 0) { b = a; a = InetAddress.getLocalHost().getHostName(); }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    /** the Grid manager's view, as the plug-in's root node registers it, after Connect as admin (ACL special) */
    static GridMgr view() throws Exception {
        RootNode root = new RootNode(new Plugin(null));
        GridMgr v = (GridMgr) ((GridNode) root.getChildAt(root.getChildCount() - 1)).getCustomView();
        ConnectTest.connect(v, ConnectTest.dialog("tmp", "admin", "spdsadm", "", true));
        v.getComponent();
        return v;
    }

    static void press(GridMgr v, String cmd) { v.actionPerformed(new ActionEvent(v, 0, cmd)); }

    static <T> T find(Component c, Class<T> k, String text) {
        if (k.isInstance(c) && (text == null || text.equals(((JButton) c).getText()))) return k.cast(c);
        if (c instanceof Container)
            for (Component x : ((Container) c).getComponents()) { T t = find(x, k, text); if (t != null) return t; }
        return null;
    }

    /** a tree node and its children, e.g. "Nodes[localhost[TMP, GRIDDOM], ...]" */
    static String dump(TreeNode n) {
        if (n.isLeaf()) return n.toString();
        StringBuilder s = new StringBuilder(n + "[");
        for (int i = 0; i < n.getChildCount(); i++) s.append(i > 0 ? ", " : "").append(dump(n.getChildAt(i)));
        return s.append("]").toString();
    }

    static String until(java.util.function.Supplier<String> text, String part) throws InterruptedException {
        for (int i = 0; i < 250 && !text.get().contains(part); i++) Thread.sleep(20);
        return text.get();
    }

    @Test
    public void refreshShowsHostsAndDomainsAndInspectsALeaf() throws Exception {       // J34, J35
        GridMgr v = view();
        press(v, "RefreshTopo");
        JTree t = find(v.getComponent(), JTree.class, null);
        assertTrue(t.getCellRenderer() instanceof GridTreeCellRenderer);
        String ha = a.equals("localhost") ? "TMP, GRIDDOM" : "SALESDOM, GRIDDOM";
        String hb = a.equals("localhost") ? "SALESDOM, GRIDDOM" : "TMP, GRIDDOM";
        assertEquals("Grid Mgr[Nodes[" + a + "[" + ha + "], " + b + "[" + hb + "]], Domains[GRIDDOM[" + a + ", " + b
            + "], SALESDOM[" + (a.equals("localhost") ? b : a) + "], TMP[localhost]]]", dump((TreeNode) t.getModel().getRoot()));

        TreeNode host = ((TreeNode) t.getModel().getRoot()).getChildAt(0).getChildAt(a.equals("localhost") ? 0 : 1);
        t.setSelectionPath(new TreePath(new Object[] {t.getModel().getRoot(), host.getParent(), host, host.getChildAt(0)}));
        assertEquals("Grid Lib:  TMP\nNode Lib:  TMP\nNode Name: localhost    Port: " + server.spdsPort()
            + "\nPathname:  /tmp/spds/tmp\nOptions:   \nROptions:  ", find(v.getComponent(), JTextArea.class, null).getText());
        assertTrue("GetTblInfo enabled for a leaf", ((Action) v.getToolBarActions().get(3)).isEnabled());
    }

    @Test
    public void inspectingAnEmptyBranchShowsItsDetails() throws Exception {          // J35: a host with no domains
        SpdServer bare = ConnectTest.start("grid.manager", "localhost", "grid.host.3", "bare");
        try {
            GridMgr v = view();
            press(v, "RefreshTopo");
            JTree t = find(v.getComponent(), JTree.class, null);
            TreeNode nodes = ((TreeNode) t.getModel().getRoot()).getChildAt(0), host = null;
            for (int i = 0; i < nodes.getChildCount(); i++)
                if ("bare".equals(nodes.getChildAt(i).toString())) host = nodes.getChildAt(i);
            t.setSelectionPath(new TreePath(new Object[] {t.getModel().getRoot(), nodes, host}));
            assertEquals("Name: bare\nKind: Host\nPort: " + bare.spdsPort(),
                find(v.getComponent(), JTextArea.class, null).getText());
        } finally {
            bare.stop();
            ConnectTest.server = server;
        }
    }

    @Test
    public void monitorShowsHostEventsAndTreeRefreshes() throws Exception {              // J36, then J34 again
        GridMgr v = view();
        press(v, "EnableEvent");
        assertFalse(((Action) v.getToolBarActions().get(2)).isEnabled());
        JDialog d = null;
        for (int i = 0; i < 250 && d == null; i++, Thread.sleep(20))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && "SPD Grid Manager Event Monitor".equals(((JDialog) w).getTitle()))
                    d = (JDialog) w;
        JTextArea log = find(d, JTextArea.class, null);
        until(log::getText, "Starting Grid Async Monitoring.");
        Thread.sleep(200);                                  // GRID_ASYNC (no reply) has reached the server

        OperUtil oper = v.m_serv.getOper();                 // as the server manager's operator command sends them
        assertTrue(oper.doOperSystemCmd("grid-host-remove localhost").contains("success"));
        until(log::getText, "Host Removed: localhost");
        assertTrue(oper.doOperSystemCmd("grid-host-add localhost TMP").contains("success"));
        until(log::getText, "Host Added: localhost");
        String other = a.equals("localhost") ? b : a;
        press(v, "RefreshTopo");
        JTree t = find(v.getComponent(), JTree.class, null);
        assertEquals("Domains[GRIDDOM[" + other + "], SALESDOM[" + other + "], TMP[localhost]]",
            dump(((TreeNode) t.getModel().getRoot()).getChildAt(1)));

        assertTrue(oper.doOperSystemCmd("grid-host-domains localhost TMP GRIDDOM").contains("success"));
        String text = until(log::getText, "Domains Refreshed: localhost");
        String[] events = {"Host Removed: localhost", "Host Added: localhost", "Domains Refreshed: localhost"};
        until(() -> String.join("\n", server.grid.notifications), events[2]);
        for (int i = 0; i < 3; i++) {                       // shown in the monitor, and sent back as grid notify
            assertTrue(text, text.contains(" - Notify - " + events[i]));
            assertTrue(server.grid.notifications.get(i).endsWith(" - Notify - " + events[i]));
        }

        find(d, JButton.class, "Cancel").doClick();        // closes the socket: the monitor stops and goes away
        for (int i = 0; i < 250 && d.isShowing(); i++) Thread.sleep(20);
        assertFalse(d.isShowing());
    }

    @Test
    public void serverWithoutGridLeavesTheTreeEmpty() throws Exception {
        SpdServer plain = start("");
        try {
            GridMgr v = view();
            assertFalse(v.m_serv.isGridNode());
            press(v, "RefreshTopo");                        // "Not a Grid Node": only logged
            assertEquals("No Grids", dump((TreeNode) find(v.getComponent(), JTree.class, null).getModel().getRoot()));
            assertTrue(v.m_serv.getOper().doOperSystemCmd("grid-host-remove localhost").startsWith("ERROR"));
        } finally {
            plain.stop();
            ConnectTest.server = server;
        }
    }
}
