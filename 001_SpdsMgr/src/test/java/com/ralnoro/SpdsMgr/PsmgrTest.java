// Tests of the Password manager jobs (jobs.md J12-J20) against the SPD Server replacement (stand-in, not the real
// server): the PsMgr view's own actions and tables where no modal dialog is in the way, otherwise the command
// string the dialog's OK path sends through OperUtil.doPsmgrUserAdd (as PsMgr does).
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class PsmgrTest {
    static PsMgr mgr;
    static OperUtil oper;
    static JTable users, groups;

    @Rule public Timeout timeout = Timeout.seconds(30);   // a failed change opens a modal error box

    @BeforeClass
    public static void start() throws Exception {
        ConnectTest.startServer();
        mgr = new PsMgr(null, new ServUtil());
        ConnectTest.connect(mgr, ConnectTest.dialog("tmp", "admin", "spdsadm", "", true));
        oper = mgr.m_serv.getOper();
        List<JTable> t = new ArrayList<>();
        tables(mgr.getComponent(), t);
        users = t.get(0);
        groups = t.get(1);
    }

    @AfterClass
    public static void stop() { ConnectTest.stopServer(); }

    static void tables(Component c, List<JTable> t) {
        if (c instanceof JTable) t.add((JTable) c);
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) tables(k, t);
    }

    static void act(String cmd) { mgr.actionPerformed(new ActionEvent(mgr, 0, cmd)); }

    /** a command as the dialog's OK path sends it; must succeed */
    static void ok(String cmd) {
        oper.doPsmgrUserAdd(cmd);
        if (oper.errorOccurred()) fail(cmd + ": " + oper.getErrorTxt());
    }

    static int row(JTable t, String name) {
        for (int r = 0; r < t.getRowCount(); r++) if (name.equalsIgnoreCase((String) t.getValueAt(r, 0))) return r;
        return -1;
    }

    static Object cell(String user, int col) { return users.getModel().getValueAt(row(users, user), col); }

    static boolean login(String user, String pwd, String group, boolean special) throws Exception {
        ServUtil s = ConnectTest.connect(ConnectTest.manager(), ConnectTest.dialog("tmp", user, pwd, group, special));
        boolean in = !s.connectionFailed();
        s.close();
        return in;
    }

    @Test
    public void listsUsersWithAllColumns() {
        act("ListUser");
        assertEquals(1, cell("bob", 1));
        assertEquals("Low", cell("bob", 2));
        assertEquals("USERS", cell("bob", 4));
        assertEquals(0L, cell("bob", 9));            // no limit shown as 0
        assertEquals(0L, cell("bob", 12));
        assertEquals(3L, cell("bob", 13));
        assertEquals(0L, cell("bob", 14));
        assertEquals("", cell("bob", 11));           // never logged in
        assertEquals("Med", cell("alice", 2));
        assertEquals("SALES", cell("alice", 5));
        assertEquals("High", cell("admin", 2));
        assertNotEquals("", cell("admin", 11));      // logged in (parsed date)
    }

    @Test
    public void listsGroups() {
        act("ListGroup");
        assertEquals("ADMGRP", groups.getValueAt(0, 0));
        assertTrue(row(groups, "SALES") > 0 && row(groups, "USERS") > 0);
    }

    @Test
    public void addsUserWhoCanLogIn() throws Exception {
        ok("add dave pw1 2 - 30 SALES - 2147483647 3");      // PsAddDialog.getAddCmdStr
        ok("chgfail dave 2147483647");
        act("ListUser");
        assertEquals(2, cell("dave", 1));
        assertEquals("High", cell("dave", 2));
        assertEquals("SALES", cell("dave", 4));
        assertEquals(30L, cell("dave", 9));
        assertEquals(0L, cell("dave", 13));
        assertTrue(login("dave", "pw1", "sales", false));
    }

    /** text typed into a field of the add dialog */
    static void type(PsAddDialog d, String field, String text) throws Exception {
        ((JTextField) ProxyTest.get(d, PsAddDialog.class, field)).setText(text);
    }

    @Test
    public void addDialogRefusesBlanksAndReadsPaddedNumbers() throws Exception {        // J13's dialog
        PsAddDialog d = new PsAddDialog(null);
        d.setGroups(new Vector());                                // no groups listed
        type(d, "usrField", "ivy lee");
        type(d, "pwdField", "pw1");
        type(d, "verField", "pw1");
        type(d, "lvlField", "0");
        type(d, "expField", " 30 ");
        type(d, "ltoField", " 60 ");
        d.actionPerformed(new ActionEvent(d, 0, "add"));
        ConnectTest.assertBox("may not contain blanks");
        assertFalse(d.doAdd());
        type(d, "usrField", "ivy");
        d.actionPerformed(new ActionEvent(d, 0, "add"));
        ok("add " + d.getAddCmdStr());
        act("ListUser");
        assertEquals(30L, cell("ivy", 9));
        assertEquals(60L, cell("ivy", 12));
    }

    @Test
    public void deletesUser() throws Exception {
        ok("add erin pw1 0 - - - - 2147483647 1");
        act("ListUser");
        users.setRowSelectionInterval(row(users, "erin"), row(users, "erin"));
        act("DelUser");
        assertEquals(-1, row(users, "erin"));
        assertFalse(login("erin", "pw1", "", false));
    }

    @Test
    public void changesPassword() throws Exception {
        ok("add gina old1 0 - - - - 2147483647 1");
        ok("chgpass gina old1 new1");
        assertTrue(login("gina", "new1", "", false));
        assertFalse(login("gina", "old1", "", false));
    }

    @Test
    public void resetsPassword() throws Exception {
        ok("add hank old1 0 - - - - 2147483647 1");
        ok("reset hank new2");
        assertTrue(login("hank", "new2", "", false));
    }

    @Test
    public void editsUserInTable() throws Exception {
        ok("add fred pw1 0 - - USERS - 2147483647 1");
        act("ListUser");
        int r = row(users, "fred");
        assertTrue(users.editCellAt(r, 1));                   // IntRangeEditor, as typed in the cell
        ((JTextField) users.getEditorComponent()).setText("5");
        assertTrue(users.getCellEditor().stopCellEditing());
        users.setValueAt("Med", r, 2);
        users.setValueAt("SALES", r, 5);
        users.setValueAt("", r, 4);
        users.setValueAt("10.1.2.3", r, 3);
        users.setValueAt(40, r, 9);
        users.setValueAt(60, r, 12);
        users.setValueAt(4, r, 13);
        act("ListUser");
        assertEquals(5, cell("fred", 1));
        assertEquals("Med", cell("fred", 2));
        assertEquals("10.1.2.3", cell("fred", 3));
        assertEquals("SALES", cell("fred", 4));
        assertEquals(40L, cell("fred", 9));
        assertEquals(60L, cell("fred", 12));
        assertEquals(4L, cell("fred", 13));
        users.setValueAt("", row(users, "fred"), 3);          // chgip fred -
        assertTrue("special login with the new level", login("fred", "pw1", "sales", true));
    }

    @Test
    public void addsAndDeletesGroup() {
        ok("groupdef QA");                                    // PsGrpAddDialog.getNewGroup
        act("ListGroup");
        int r = row(groups, "QA");
        assertTrue(r >= 0);
        groups.setRowSelectionInterval(r, r);
        act("DelGroup");
        assertEquals(-1, row(groups, "QA"));
    }

    @Test
    public void badCommandsGetServerErrorText() {
        String[][] cases = {
            {"add alice x 0 - - - - 2147483647 1", "User alice already exists"},
            {"chgpass bob wrong new", "Old password is incorrect for user bob"},
            {"chgauth nobody 1", "User nobody does not exist"},
            {"groupmem bob NOGRP - - - -", "Group NOGRP does not exist"},
            {"groupdel NOGRP !", "Group NOGRP does not exist"},
        };
        for (String[] c : cases) {
            oper.doPsmgrUserAdd(c[0]);
            assertTrue(c[0], oper.errorOccurred());
            assertTrue(oper.getErrorTxt(), oper.getErrorTxt().contains(c[1]));
        }
        assertFalse("operator connection kept", mgr.m_serv.connectionFailed());
    }
}
