// Tests of the ACL manager jobs (jobs.md J7-J11) against the SPD Server replacement (stand-in, not the real server):
// an AclMgr view connected as ConnectTest does, its own listAcls/delAcl and table model, and the OperUtil calls its
// modal dialogs' OK paths make (addAcl, modUserAcl). Every view user owns an ACL before it lists, so that no
// "no ACLs" warning box opens.
package com.ralnoro.SpdsMgr;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import spdserver.SpdServer;

public class AclTest {
    static final int R = AclItem.ACLDEF_READ, W = AclItem.ACLDEF_WRITE, A = AclItem.ACLDEF_ALTER,
        C = AclItem.ACLDEF_CONTROL, NONE = AclItem.ACLDEF_NOREAD | AclItem.ACLDEF_NOWRITE
        | AclItem.ACLDEF_NOALTER | AclItem.ACLDEF_NOCONTROL;
    static SpdServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ConnectTest.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    /** the ACL view after Connect as the user (domain tmp) and being shown */
    static AclMgr view(String user, String pwd, boolean special) throws Exception {
        AclMgr v = new AclMgr(null, new ServUtil());
        ConnectTest.connect(v, ConnectTest.dialog("tmp", user, pwd, "", special));
        v.getComponent();
        return v;
    }

    static Object get(AclMgr v, String field) throws Exception {
        Field f = AclMgr.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(v);
    }

    /** List pressed (type from the Type box, resource "*"), with the ACL user field as given */
    static AclTableModel list(AclMgr v, String aclUser, String type) throws Exception {
        ((JTextField) get(v, "aclusrField")).setText(aclUser);
        ((JComboBox) get(v, "typeBox")).setSelectedItem(type);
        v.actionPerformed(new ActionEvent(v, 0, "List"));
        return (AclTableModel) get(v, "aclTblModel");
    }

    /** the row of a resource in the table, -1 if not listed */
    static int row(AclTableModel t, String res) {
        for (int i = 0; i < t.getRowCount(); i++) if (res.equals(t.getValueAt(i, AclTableModel.COL_RESOURCE))) return i;
        return -1;
    }

    /** R, W, A, C check boxes of a row, e.g. "1100" */
    static String rights(AclTableModel t, int row) {
        String s = "";
        for (int c = AclTableModel.COL_READ; c <= AclTableModel.COL_CONTROL; c++)
            s += Boolean.TRUE.equals(t.getValueAt(row, c)) ? "1" : "0";
        return s;
    }

    /** Add dialog OK as AclMgr.addAcl sends it: set the ACL user, then add (model: rights from the model) */
    static OperUtil add(AclMgr v, String res, String type, String col, String model, int acldef, int grpdef)
            throws Exception {
        OperUtil oper = v.m_serv.getOper();
        oper.clearErrorTxt();
        oper.doAclSetUser(((JTextField) get(v, "aclusrField")).getText(), v.m_serv.getOperDomPath());
        assertFalse(oper.errorOccurred());
        if (0 < model.length()) { acldef &= 0xFFFFFF00; grpdef = 0; }
        oper.doAclAdd(res, type, col, model, acldef, grpdef);
        return oper;
    }

    @Test
    public void addsDomainTableColumnAndModelAcls() throws Exception {       // J8
        AclMgr v = view("admin", "spdsadm", true);
        assertFalse(add(v, "*LIBNAM*", "DATA", "", "", R | 0x10 | 0x20 | 0x80 | 0x10000, NONE).errorOccurred());
        assertFalse(add(v, "CARS", "DATA", "", "", R | W | 0x20 | 0x80, R | W | A | 0x80).errorOccurred());
        assertFalse(add(v, "CARS", "DATA", "price", "", R | 0x10 | 0x20 | 0x80, NONE).errorOccurred());
        assertFalse(add(v, "TRUCKS", "DATA", "", "cars", NONE, NONE).errorOccurred());
        AclTableModel t = list(v, "admin", "DATA");
        int lib = row(t, "*LIBNAM*"), cars = row(t, "CARS"), trucks = row(t, "TRUCKS");
        assertEquals("Yes", t.getValueAt(lib, AclTableModel.COL_PERSIST));
        assertEquals("ADMIN", t.getValueAt(cars, AclTableModel.COL_OWNER));
        assertEquals("1000", rights(t, lib));
        assertEquals("1100", rights(t, cars));
        assertEquals("1110", rights(t, cars + 1));
        assertEquals("PRICE", t.getValueAt(cars + 2, AclTableModel.COL_COLUMN));
        assertEquals("model rights", "1100", rights(t, trucks));
        assertEquals("model group rights", "1110", rights(t, trucks + 1));
    }

    @Test
    public void listsForLoginUserOtherUserAndAsThatUser() throws Exception {       // J7 (+ J10 below the dialog)
        AclMgr v = view("admin", "spdsadm", true);
        add(v, "SALES", "DATA", "", "", R | 0x10 | 0x20 | 0x80, NONE);
        add(v, "HIDDEN", "DATA", "", "", R | 0x10 | 0x20 | 0x80, NONE);
        // AddAclUsr OK as modUserAcl sends it: type and column from the selected row, rights from getPriv
        AclTableModel t = list(v, "admin", "DATA");
        int sales = row(t, "SALES");
        v.m_serv.getOper().doAclModUser("SALES", (String) t.getValueAt(sales, 2), (String) t.getValueAt(sales, 3),
            "alice", R | 0x10 | 0x20 | 0x80);
        t = list(v, "admin", "DATA");
        sales = row(t, "SALES");
        assertEquals("ALICE", t.getValueAt(sales + 2, AclTableModel.COL_NAME).toString().trim());
        assertEquals("1000", rights(t, sales + 2));
        assertTrue(t.isCellEditable(sales, AclTableModel.COL_READ));

        t = list(v, "alice", "DATA");                       // ACL special: another user's ACLs
        assertTrue(row(t, "SALES") >= 0);
        assertEquals(-1, row(t, "HIDDEN"));
        t = list(v, "_all_", "DATA");                       // every ACL, read-only
        assertTrue(row(t, "HIDDEN") >= 0);
        assertFalse(t.isCellEditable(0, AclTableModel.COL_READ));

        AclMgr alice = view("alice", "alice1", false);      // the second user herself
        assertFalse(((JTextField) get(alice, "aclusrField")).isEnabled());
        t = list(alice, "alice", "DATA");
        assertTrue(row(t, "SALES") >= 0);
        assertEquals(-1, row(t, "HIDDEN"));
        OperUtil oper = alice.m_serv.getOper();            // her changes without control right fail, and say so
        oper.doAclModUser("SALES", "DATA", "", "bob", R | 0x10 | 0x20 | 0x80);
        assertTrue(oper.errorOccurred());
        assertTrue(oper.getErrorTxt(), oper.getErrorTxt().contains("No control right"));
        oper.clearErrorTxt();
        oper.doAclModDef("SALES", "DATA", "", W, 0);
        assertTrue(oper.errorOccurred());
    }

    @Test
    public void deletesTheSelectedAclOfItsOwnType() throws Exception {       // J9
        AclMgr v = view("admin", "spdsadm", true);
        add(v, "KEEP", "DATA", "", "", R | 0x10 | 0x20 | 0x80, NONE);
        add(v, "OLDVIEW", "VIEW", "", "", R | 0x10 | 0x20 | 0x80, NONE);
        AclTableModel t = list(v, "admin", "VIEW");
        JTable table = (JTable) get(v, "aclTable");
        table.setRowSelectionInterval(row(t, "OLDVIEW") + 1, row(t, "OLDVIEW") + 1);   // its group row
        ((JComboBox) get(v, "typeBox")).setSelectedItem("DATA");      // Type box changed after listing
        v.actionPerformed(new ActionEvent(v, 0, "Delete"));
        assertFalse(v.m_serv.getOper().errorOccurred());
        Vector left = v.m_serv.getOper().doAclList("OLDVIEW", "VIEW", "");
        assertEquals(0, left.size());
    }

    @Test
    public void tableCheckBoxesChangeUniversalGroupAndUserRights() throws Exception {       // J11
        AclMgr v = view("admin", "spdsadm", true);
        add(v, "FLIP", "DATA", "", "", R | 0x10 | 0x20 | 0x80 | 0x10000, R | 0x10 | 0x20 | 0x80);
        AclTableModel t = list(v, "admin", "DATA");
        int flip = row(t, "FLIP");
        v.m_serv.getOper().doAclModUser("FLIP", "DATA", "", "alice", R | W | 0x20 | 0x80);
        t = list(v, "admin", "DATA");
        t.setValueAt(Boolean.TRUE, flip, AclTableModel.COL_WRITE);          // universal write on
        t.setValueAt(Boolean.FALSE, flip + 1, AclTableModel.COL_READ);      // group read off
        t.setValueAt(Boolean.TRUE, flip + 1, AclTableModel.COL_ALTER);      // group alter on
        t.setValueAt(Boolean.FALSE, flip + 2, AclTableModel.COL_WRITE);     // alice's write off
        t = list(v, "admin", "DATA");
        assertEquals("1100", rights(t, flip));
        assertEquals("Yes", t.getValueAt(flip, AclTableModel.COL_PERSIST));
        assertEquals("0010", rights(t, flip + 1));
        assertEquals("1000", rights(t, flip + 2));
    }

    @Test
    public void duplicateAddIsRefusedAndGenericNamesCoverTables() throws Exception {   // rules J7/J8 rest on
        AclMgr v = view("admin", "spdsadm", true);
        assertFalse(add(v, "CAR*", "DATA", "", "", R | 0x10 | 0x20 | 0x80, NONE).errorOccurred());
        OperUtil oper = add(v, "car*", "DATA", "", "", W, NONE);
        assertTrue(oper.errorOccurred());
        assertTrue(oper.getErrorTxt(), oper.getErrorTxt().toLowerCase().contains("duplicate user"));
        oper.clearErrorTxt();                            // next action: the operator connection is still usable
        Vector l = oper.doAclList("CARSALES", "DATA", "");
        assertFalse(oper.errorOccurred());
        assertEquals("generic ACL covers the table", "CAR*", ((AclItem) l.get(0)).resName.trim());
        assertEquals(0, oper.doAclList("BUS", "DATA", "").size());

        AclMgr bob = view("bob", "bob1", false);          // a user without ACLs is warned, not failed
        bob.m_serv.getOper().doAclSetUser("bob", bob.m_serv.getOperDomPath());
        bob.m_serv.getOper().doAclList("*", "DATA", "");
        assertTrue(bob.m_serv.getOper().noUserAcls());
        bob.m_serv.getOper().clearErrorTxt();
        bob.m_serv.getOper().doAclSetUser("admin", bob.m_serv.getOperDomPath());   // not ACL special
        assertTrue(bob.m_serv.getOper().errorOccurred());
    }
}
