/*
 * Builds a two-tab Swing panel for managing password users and groups on the server reached
 * through the inherited m_serv connection. It turns button, toolbar and user-table edit events
 * into text commands sent through OperUtil.doPsmgrUserAdd. The constructor builds both tab panels,
 * and their builders create the table models, actions and combo models that later methods reuse.
 * checkConnection enables the list, add, delete and password actions only when the connection is
 * up and the server reports special ACL rights. Listing users also relists groups, so the group
 * table, the group combo list for user cells and the add dialog's choices stay in step with the
 * user table.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.workspace.WAdminResource;

import java.lang.Error;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.help.DefaultHelpBroker;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Serves as the action listener for its own buttons and also receives ACL privilege changes and
 * user-table edits; both table models are given this instance when they are built.
 */
public class PsMgr extends SpdMgr implements ActionListener, AclChgListener, UsrChgListener
{
    // The bundle for externalized strings, and related statics.
    protected static WAdminResource bundle = new
        WAdminResource(PsMgr.class);

    protected JPanel panel;
    protected JPanel usrPanel;
    protected Action connUsrAct = null;
    protected Action listUsrAct = null;
    protected Action addUsrAct = null;
    protected Action delUsrAct = null;
    protected Action cpwUsrAct = null;
    protected Action rpwUsrAct = null;

    /**
     * Single-selection user table; delUser, chgPassword and resetPassword read the selected row
     * from it and take the user name from column 0 of its model.
     */
    private JTable passTable;

    private JPanel tabPanel;
    private JTabbedPane tabbedPane;
    /**
     * Created inside createUsrPanel, so it is null until that runs; the constructor relies on the
     * user panel being built before it calls setList on this model.
     */
    private PassTableModel passTblModel;
    /**
     * Rows currently shown in passTable; on a lost or unprivileged connection this is replaced
     * with a new empty Vector rather than cleared in place.
     */
    private Vector currPassVect;
    /**
     * prfComboModel holds the fixed Low/Med/High choices for column 2; grpComboModel is refilled
     * by listGroups and feeds the one shared group editor of columns 4 to 8.
     */
    private GrpComboModel prfComboModel, grpComboModel;

    protected JPanel grpPanel;
    protected Action connGrpAct = null;
    protected Action listGrpAct = null;
    protected Action addGrpAct = null;
    protected Action delGrpAct = null;

    private JTable groupTable;
    private GroupTableModel groupTblModel;
    /**
     * Group names as last returned by the server, sorted case-insensitively by listGroups before
     * being shown.
     */
    private Vector currGrpVect;
    /**
     * Copy of currGrpVect with an empty string at index 0; choosing that empty entry in a group
     * cell reaches usrChanged as an empty name, which is sent as " +".
     */
    private Vector currGrpComboVect;

    private SpdsConnectDialog connDialog = null;
    /**
     * addDialog, pwdDialog and grpAddDialog are built on first use and then reused for later
     * operations; pwdDialog serves both password change and password reset.
     */
    private PsAddDialog addDialog = null;
    private PsPwdDialog pwdDialog = null;
    private AclAddUsrDialog modUsrDialog = null;
    private PsGrpAddDialog grpAddDialog = null;

    // All of the millions of columns get bummed--make a big 2D horizontal
    // scroll pane...a quick and dirty pretty-print sort of thing.
    private static final int[] colWidths =
         // U L J P T P A M H A S S L A
         // S E Q W D A G E I C E P S C
         // E V S C P S E S G C C W O C
         // R E S A E S   S R O E R R
         //   L L S Y I S
         //   L   T   R T
         //   I
	{   70, 40, 40, 90, 60, 60, 60, 60, 60, 45, 140, 140, 50, 80, 80 };

    // Conditional logging switch for condLog().
    private static final boolean condLog = false;

    private DefaultHelpBroker myDefaultHelpBroker;
    
    /******************************************************************************/
    public PsMgr (NodeInterface inNode, ServUtil su)
    {
        super (inNode, su);

        if (DiagDialog.getOption (DiagDialog.START_UP)) {
            DiagDialog.writeln ("**** PsMgr Creating ****");
        }

        // Our resource keys.
        final String labelPrefix = "Plugin.PassMgr.Tabs.View.Label.";
        final String tipPrefix = labelPrefix;

        if (DiagDialog.getOption (DiagDialog.START_UP)) {
            DiagDialog.writeln (".... creating tabbed pane");
        }
        tabbedPane = new JTabbedPane ();

        if (DiagDialog.getOption (DiagDialog.START_UP)) {
            DiagDialog.writeln (".... creating user panel");
        }
        // createUsrPanel must run before the setList call at the end of this constructor, because
        // it creates passTblModel along with the user actions and both combo models.
        usrPanel = createUsrPanel ();

        if (DiagDialog.getOption (DiagDialog.START_UP)) {
            DiagDialog.writeln (".... creating group panel");
        }
        grpPanel = createGrpPanel ();

        if (DiagDialog.getOption (DiagDialog.START_UP)) {
            DiagDialog.writeln (".... creating user tab");
        }
        // The user tab is added first and the group tab second, giving them indices 0 and 1, which
        // getToolBarActions relies on when choosing which actions to return.
        tabbedPane.addTab (
            bundle.getString (labelPrefix + "User.txt"),
            bundle.getImageIcon (labelPrefix + "User.image"),
            usrPanel,
            bundle.getString (tipPrefix + "User.tip"));

        if (DiagDialog.getOption (DiagDialog.START_UP)) {
            DiagDialog.writeln (".... creating group tab");
        }
        tabbedPane.addTab (
            bundle.getString (labelPrefix + "Grps.txt"),
            bundle.getImageIcon (labelPrefix + "Grps.image"),
            grpPanel,
            bundle.getString (tipPrefix + "Grps.tip"));

        if (DiagDialog.getOption (DiagDialog.START_UP)) {
            DiagDialog.writeln (".... creating main panel & adding status and tabs to it");
        }
        // getComponent hands out this panel, and pluginChange shows or hides it.
        tabPanel = new JPanel (new BorderLayout ());
        tabPanel.add (getStatusPanel(), BorderLayout.SOUTH);
        tabPanel.add (tabbedPane, BorderLayout.CENTER);

        // Start with an empty list.
        currPassVect = new Vector (0, 1);
        currGrpVect = new Vector (0, 1);
        currGrpComboVect = new Vector (0, 1);
        // Gives the user table an empty list until the first successful listing.
        passTblModel.setList (currPassVect);
    }

    /******************************************************************************/
    public void refresh()
    {
        if (DiagDialog.getOption (DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln (getClass().getName() + "Plugin.refresh() performed.");
        }
        // Refresh only re-evaluates the connection, status line and action state; it does not
        // fetch users or groups again.
        checkConnection();
    }


    /******************************************************************************/
    public List getToolBarActions()
    {
        if (DiagDialog.getOption (DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln ("Plugin:PsMgr getToolBarActions()");
        }

        // Add a user user/group action list for the toolbar.
        List list = new Vector();
        // Index 0 is the user tab and 1 the group tab, in the order the constructor added them;
        // any other value, such as -1 with no tab selected, yields an empty list.
        int i = tabbedPane.getSelectedIndex();
        if (0 == i) {
            list.add (connUsrAct);
            list.add (listUsrAct);
            list.add (addUsrAct);
            list.add (delUsrAct);
            list.add (cpwUsrAct);
            list.add (rpwUsrAct);
        } else if (1 == i) {
            list.add (connGrpAct);
            list.add (listGrpAct);
            list.add (addGrpAct);
            list.add (delGrpAct);
        }

        return list; 
    }

    /******************************************************************************/
    public List getContextMenuActions ()
    {
        if (DiagDialog.getOption (DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln ("Plugin:PsMgr getContextMenuActions()");
        }

        // Same actions as the toolbar.
        return getToolBarActions();
    }

    /******************************************************************************/
    public NodeInterface getNode()
    {
        if (DiagDialog.getOption (DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln ("Plugin:PsMgr getNode(): " + m_node);
        }

        // Called here for its side effects: before the node is returned, the status line and
        // action state are refreshed, and both tables are emptied when the connection is not
        // privileged.
        checkConnection();

        return m_node;
    }

    /******************************************************************************/
    public Component getComponent()
    {

        if (DiagDialog.getOption (DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln ("Plugin:PsMgr getComponent()");
        }

        // The connection is re-checked each time the panel is requested, so a panel fetched after
        // the connection dropped comes up with actions disabled and empty tables.
        checkConnection();

        return tabPanel;
    }

    /******************************************************************************/
    // Return true if we are connected.
    private boolean checkConnection()
    {
        // A missing m_serv is reported through SpdError.internalError as code 301 with
        // SpdError.ABORT; the lines below use m_serv directly.
        if (null == m_serv) {
            Error err = new Error ("m_serv is NULL in " + this.getClass().getName() + ".checkConnection");
            SpdError.internalError (err, 301, SpdError.ABORT);
        }

        boolean connected = false == m_serv.connectionFailed();

        boolean special = m_serv.isAclSpecial();
        // Actions are enabled only when both conditions hold; for example connected=true and
        // special=false gives enable=false plus the non-privileged status message below.
        boolean enable = connected && special;

        if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            logPrint ("Checking PsMgr-Serv Connection.");
        }

        updateConnectionStatus();

        setOpButEnabled (enable);
        if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            DiagDialog.writeln ("    enable=" + enable);
            DiagDialog.writeln ("    Button Enabled? " + enable);
        }

        // Only a live but unprivileged connection gets the warning text; a failed connection falls
        // to the plain setStatusField() call.
        if (connected && false == special) {
            setStatusField ("*** Non-Privileged Connection ***");
        } else {
            setStatusField();
        }

        // Fresh empty Vectors are handed to both models so no rows from an earlier privileged
        // session stay visible; the null checks let this run even if the models were never
        // created.
        if (false == enable) {
            condLog ("    clearing user & group display lists");
            if (null != passTblModel) {
                currPassVect = new Vector (0, 1);
                passTblModel.setList (currPassVect);
            }
            if (null != groupTblModel) {
                currGrpVect = new Vector (0, 1);
                groupTblModel.setList (currGrpVect);
            }
        }

        condLog ("    returning enable=" + enable);
        return enable;
    }

    /******************************************************************************/
    public void pluginChange (PluginChangeEvent evt)
    {
        int etype = evt.getEventType();
        condLog ("PluginChangeEvent " + etype + " occurred.");

        if (DiagDialog.getOption (DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln ("Plugin:PsMgr pluginCchange(Event): " + etype);
        }

        // Only event type 4 shows the panel; every other event type hides it.
        if (etype == 4) {
            tabPanel.setVisible(true);
        } else {
            tabPanel.setVisible(false);
        }
    }

    /******************************************************************************/
    // Handle button actions
    public void actionPerformed (ActionEvent ae) 
    {
        // The command text is lowercased before comparison, so the cases below match any
        // capitalisation, such as "ListUser" or "LISTUSER".
        String cmdStr = ae.getActionCommand().toLowerCase();
        if (DiagDialog.getOption (DiagDialog.GUI_ACTIONS)) {
            DiagDialog.writeln ("PsMgr Action: \"" + cmdStr +"\"");
        }

        // First clear any previous error text.
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;
        if (null != oper) {
            oper.clearErrorTxt();
        }

        // Common Action requests return true, not false.
        if (commonActionPerformed (ae)) {
            if ((null == m_serv) || m_serv.connectionFailed()) {
                connectionLostFailed();
            }
            else {
                connectionEstablished();
            }
            return;
        }

        if (cmdStr.equals ("listuser")) {
            listUsers();
        } else if (cmdStr.equals ("adduser")) {
            addUser (addDialog);
        } else if (cmdStr.equals ("deluser")) {
            delUser();
        } else if (cmdStr.equals ("chgpass")) {
            chgPassword();
        } else if (cmdStr.equals ("resetpass")) {
            resetPassword();
        } else if (cmdStr.equals ("listgroup")) {
            listGroups();
        } else if (cmdStr.equals ("addgroup")) {
            addGroup (addDialog);
        } else if (cmdStr.equals ("delgroup")) {
            delGroup();
        } else {
            // Unrecognised commands are only reported in the status field; nothing is sent to the
            // server.
            setStatusField ("Error Action Event: \"" + cmdStr + "\" " + ae);
        }
    }

    /******************************************************************************/
    private void connectionEstablished()
    {
        if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            DiagDialog.writeln (this.getClass().getName() +
                " Connection Established.");
        }
        checkConnection();
    }

    /******************************************************************************/
    private void connectionLostFailed()
    {
        if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            DiagDialog.writeln (this.getClass().getName() +
                " Connection Lost/Failed.");
        }
        // Disables the list, add, delete and password actions; the connect actions are left as
        // they are.
        setOpButEnabled (false);
        currPassVect = new Vector (0, 1);
        passTblModel.setList (currPassVect);

        // The group combo list is emptied, but the group table keeps its rows until the next
        // listing or checkConnection replaces them.
        currGrpComboVect = new Vector (0, 1);
        grpComboModel.setList (currGrpComboVect);
    }

    /******************************************************************************/
    private void listUsers()
    {
        if (DiagDialog.getOption (DiagDialog.PSMGR_LIST)) {
            DiagDialog.writeln ("Listing Users");
        }
        // A null server or a null OperUtil is reported as an internal error and ends the listing
        // with both tables untouched.
        if (null == m_serv) {
            DiagDialog.writeln (DiagDialog.INTERN_ERRS, "*** Error: attempting to list users with NULL m_serv");
            SpdError.showError ("Internal Error: attempt to list Psmgr users with NULL m_serv");
            return;
        }

        OperUtil oper = m_serv.getOper();
        if (null == oper) {
            DiagDialog.writeln (DiagDialog.INTERN_ERRS, "*** Error: attempting to list users with NULL oper");
            SpdError.showError ("Internal Error: attempt to list Psmgr users with NULL oper");
            return;
        }

        if (DiagDialog.getOption (DiagDialog.PSMGR_LIST)) {
            DiagDialog.writeln();
            DiagDialog.writeln ("------------------------------ List Users ---------------------------------------------");
        }

        // A failed connection empties both tables and disables the actions instead of fetching
        // anything.
        if (m_serv.connectionFailed()) {
            DiagDialog.writeln ("    *** Aborting List Operations        Invalid Connection");
            setStatusField ("Not Connected");
            setOpButEnabled (false);
            currPassVect = new Vector (0, 1);
            passTblModel.setList (currPassVect);
            currGrpVect = new Vector (0, 1);
            groupTblModel.setList (currGrpVect);
            return;
        }

        if (DiagDialog.getOption (DiagDialog.PSMGR_LIST)) {
            DiagDialog.writeln ("    doing oper.doPsmgrList()");
        }
        // The Vector returned by doPsmgrList becomes currPassVect and is handed straight to the
        // model.
        currPassVect = oper.doPsmgrList();

        if (DiagDialog.getOption (DiagDialog.PSMGR_LIST)) {
            DiagDialog.writeln ("    doing passTblModel.setList()");
        }
        passTblModel.setList (currPassVect);

        if (DiagDialog.getOption (DiagDialog.PSMGR_LIST)) {
            DiagDialog.writeln ("    doing PsMgr.listGroups()");
        }
        // Groups are relisted after every user listing, so the group table and the combo list for
        // group cells match the users just shown.
        listGroups();
    }

    /******************************************************************************/
    private void addUser ( final PsAddDialog dialog) 
    {
        // oper is null when m_serv is null; the steps below expect a set m_serv with an OperUtil.
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        if (DiagDialog.getOption (DiagDialog.PSMGR_ADDDEL)) {
            DiagDialog.writeln();
            DiagDialog.writeln ("------------------------------- Adding Password User -------------------------");
        }

        if (m_serv.connectionFailed()) {
            condLog ("*** Aborting Add operation: Invalid Connection");
            setStatusField ("Not Connected");
            setOpButEnabled (false);
            return;
        }

        // Built once against the main console workspace and reused for later adds.
        if (null == addDialog) {
            addDialog = new PsAddDialog (
                com.ralnoro.console.visuals.MainConsole.getWorkspace());
        }

        // Groups are relisted right before the dialog opens so its group choices, including the
        // empty first entry, are current.
        listGroups();
        addDialog.setGroups (currGrpComboVect);
        addDialog.show();
        // A cancelled or rejected dialog ends the operation without sending any command.
        if (false == addDialog.doAdd()) {
            return;
        }

        String cmd = "add " + addDialog.getAddCmdStr();
        if (DiagDialog.getOption (DiagDialog.PSMGR_ADDDEL)) {
            DiagDialog.writeln ("Add Cmd Str: \"" + cmd + "\"");
        }
        // doPsmgrUserAdd carries every user and group command in this class, not only adds;
        // success is judged only by errorOccurred afterwards.
        oper.doPsmgrUserAdd (cmd);
        if (oper.errorOccurred()) {
            String tmpTxt = new String ("Add User failed. ");
            String errTxt = oper.getErrorTxt();
            SpdError.showError (tmpTxt + "\n" + errTxt);
            setStatusField (tmpTxt + errTxt);
            condLog ("*** ERROR *** " + tmpTxt);
            return;
        }

        int num = addDialog.getFailLogAttempts();
        // A count of zero or less is sent as Integer.MAX_VALUE; for example 0 becomes "chgfail
        // <user> 2147483647", while 3 is sent as 3.
        if (num <= 0) { num = Integer.MAX_VALUE; }
        if (DiagDialog.getOption (DiagDialog.PSMGR_ADDDEL)) {
            DiagDialog.writeln ("    Starting to explicitly set allowed-failure-count for user "
                + addDialog.getUser() +
                " to " + num);
        }
        cmd = "chgfail " + addDialog.getUser() + " " + num;
        condLog ("    doing command: " + cmd);
        // The failure count is set by a second command after the user exists; if this one fails,
        // the add done by the first command stays in place and the user list is not relisted.
        oper.doPsmgrUserAdd (cmd);
        if (oper.errorOccurred()) {
            String tmpTxt = new String ("Add User failed: setting AFC. ");
            String errTxt = oper.getErrorTxt();
            SpdError.showError (tmpTxt + "\n" + errTxt);
            setStatusField (tmpTxt + errTxt);
            condLog ("*** ERROR *** " + tmpTxt);
            return;
        } 

        setStatusField ("User \"" + addDialog.getUser() + "\" added.");
        // Relisting users also relists groups, so both tables reflect the new user.
        listUsers();
    }

    /******************************************************************************/
    private void delUser() 
    {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        condLog();
        condLog ("------------------------------ Del User ----------------------------------------------");
        // With single selection, getSelectedRow gives the chosen row or -1; no sorter is installed
        // on this table here, so the view row is used directly as the model row.
        int row = passTable.getSelectedRow();
        condLog ("Row=" + row);
        if (-1 == row) {
            SpdError.showError ("Must select a User from list to delete.");
            return;
        }
        String userName = (String) passTblModel.getValueAt (row, 0);
        // For a user u1 the command is "delete u1 !".
        String cmd = "delete " + userName + " !";

        if (DiagDialog.getOption (DiagDialog.PSMGR_ADDDEL)) {
            DiagDialog.writeln ("Deleting User=" + userName);
            DiagDialog.writeln ("    with cmd=" + cmd);
        }
        oper.doPsmgrUserAdd (cmd);
        if (oper.errorOccurred()) {
            String tmpTxt = new String ("Delete User failed. ");
            String errTxt = oper.getErrorTxt();
            SpdError.showError (tmpTxt + "\n" + errTxt);
            setStatusField (tmpTxt + errTxt);
            condLog ("*** ERROR *** " + tmpTxt);
            return;
        }

        setStatusField ("User \"" + userName + "\" deleted.");
        listUsers();
    }

    /******************************************************************************/
    private void chgPassword() 
    {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        condLog();
        condLog ("---------------------------- Chg Password --------------------------------------------");
        int row = passTable.getSelectedRow();
        condLog ("Row=" + row);
        if (-1 == row) {
            SpdError.showError ("Must select a User from list to modify password.");
            return;
        }
        String userName = (String) passTblModel.getValueAt (row, 0);

        // The user name given to the constructor matters only on first creation; setUser and
        // setDialogType reconfigure the shared dialog every time, since resetPassword uses the
        // same instance in reset mode.
        if (null == this.pwdDialog) {
            this.pwdDialog = new PsPwdDialog (
                com.ralnoro.console.visuals.MainConsole.getWorkspace(), 
                userName);
        }

        pwdDialog.setUser (userName);
        pwdDialog.setDialogType (PsPwdDialog.CHANGE_PASSWORD_TYPE);
        pwdDialog.show();
        if (false == pwdDialog.doChg()) {
            return;
        }

        String oldpwd = pwdDialog.getOldPassword();
        String newpwd = pwdDialog.getNewPassword();
        // Old and new passwords are joined with single spaces, e.g. user u1 with passwords a and b
        // gives "chgpass u1 a b".
        String cmd = "chgpass " + userName + " " + oldpwd + " " + newpwd;

        condLog ("Changing Password for User=" + userName);
        condLog ("    with cmd=" + cmd);
        oper.doPsmgrUserAdd (cmd);
        if (oper.errorOccurred()) {
            String tmpTxt = new String ("User Password Change failed. ");
            String errTxt = oper.getErrorTxt();
            SpdError.showError (tmpTxt + "\n" + errTxt);
            setStatusField (tmpTxt + errTxt);
            condLog ("*** ERROR *** " + tmpTxt);
            return;
        }

        // Only the status line changes; the user list is not relisted after a password change.
        setStatusField ("User \"" + userName + "\" password changed.");
    }

    /******************************************************************************/
    private void resetPassword() 
    {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        condLog();
        condLog ("-------------------------- Reset Password --------------------------------------------");
        int row = passTable.getSelectedRow();
        condLog ("Row=" + row);
        if (-1 == row) {
            SpdError.showError ("Must select a User from list to reset password.");
            return;
        }
        String userName = (String) passTblModel.getValueAt (row, 0);

        if (null == this.pwdDialog) {
            this.pwdDialog = new PsPwdDialog (
                com.ralnoro.console.visuals.MainConsole.getWorkspace(), 
                userName);
        }

        pwdDialog.setUser (userName);
        // In reset mode only the new password is read back, e.g. "reset u1 b".
        pwdDialog.setDialogType (PsPwdDialog.RESET_PASSWORD_TYPE);
        pwdDialog.show();
        if (false == pwdDialog.doChg()) {
            return;
        }

        String newpwd = pwdDialog.getNewPassword();
        String cmd = "reset " + userName + " " + newpwd;

        condLog ("Resetting Password for User=" + userName);
        condLog ("    with cmd=" + cmd);
        oper.doPsmgrUserAdd (cmd);
        if (oper.errorOccurred()) {
            String tmpTxt = new String ("User Password Reset failed. ");
            String errTxt = oper.getErrorTxt();
            SpdError.showError (tmpTxt + "\n" + errTxt);
            setStatusField (tmpTxt + errTxt);
            condLog ("*** ERROR *** " + tmpTxt);
            return;
        }

        setStatusField ("User \"" + userName + "\" password reset.");
    }


    /******************************************************************************/
    private void listGroups() 
    {
        // Expects m_serv to be set, since connectionFailed is called on it without a null check.
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        if (DiagDialog.getOption (DiagDialog.PSMGR_LIST)) {
            DiagDialog.writeln();
            DiagDialog.writeln ("------------------------------ List Groups ---------------------------------------------");
        }

        // Unlike listUsers, a failed connection here leaves both tables as they are.
        if (m_serv.connectionFailed()) {
            condLog ("*** Aborting List operation: Invalid Connection");
            setStatusField ("Not Connected");
            setOpButEnabled (false);
            return;
        }

        currGrpVect = oper.doPsmgrGroups();

        // Quick & dirty sort: case-insensitive bubble sort.
        boolean sorting;
        // Repeats full passes until one makes no swap. Example: ["beta","Alpha","gamma"] becomes
        // ["Alpha","beta","gamma"] on the first pass, and the second pass swaps nothing and ends.
        // With zero or one group cnt is -1 or 0 and the loop body never runs; the casts require
        // every element to be a String.
        do {
            int cnt = currGrpVect.size() - 1;
            sorting = false;
            for (int i=0; i<cnt; i++) {
                String itemA = (String) currGrpVect.get (i);
                String itemB = (String) currGrpVect.get (i+1);
                if (0 < itemA.compareToIgnoreCase (itemB)) {
                    currGrpVect.set (i, itemB);
                    currGrpVect.set (i+1, itemA);
                    sorting = true;
                }
            }

        } while (sorting);

        groupTblModel.setList (currGrpVect);

        // Make the combo box one do the same thing, just with a blank string at the top.
        currGrpComboVect = new Vector (currGrpVect);
        currGrpComboVect.insertElementAt ("", 0);
        grpComboModel.setList (currGrpComboVect);
    }

    /******************************************************************************/
    private void addGroup ( final PsAddDialog dialog) 
    {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        condLog();
        condLog ("------------------------------- Adding Group -------------------------");

        if (m_serv.connectionFailed()) {
            condLog ("*** Aborting Add operation: Invalid Connection");
            setStatusField ("Not Connected");
            setOpButEnabled (false);
            return;
        }

        // Built once and reused; the entered group name is read twice, for the command and for the
        // status message.
        if (null == grpAddDialog) {
            grpAddDialog = new PsGrpAddDialog (
                com.ralnoro.console.visuals.MainConsole.getWorkspace());
        }

        grpAddDialog.show();
        if (false == grpAddDialog.doAdd()) {
            return;
        }
        // For a new group g1 the command is "groupdef g1".
        String cmd = "groupdef " + grpAddDialog.getNewGroup();
        condLog ("Group Define Cmd Str: \"" + cmd + "\"");
        oper.doPsmgrUserAdd (cmd);
        if (oper.errorOccurred()) {
            String tmpTxt = new String ("Group Define failed. ");
            String errTxt = oper.getErrorTxt();
            SpdError.showError (tmpTxt + "\n" + errTxt);
            setStatusField (tmpTxt + errTxt);
            condLog ("*** ERROR *** " + tmpTxt);
            return;
        }

        setStatusField ("Group \"" + grpAddDialog.getNewGroup() + "\" added.");
        // Only groups are relisted; the user table is unchanged.
        listGroups();
    }

    /******************************************************************************/
    private void delGroup() 
    {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        condLog();
        condLog ("------------------------------ Del Group ---------------------------------------------");
        int row = groupTable.getSelectedRow();
        condLog ("Row=" + row);
        if (-1 == row) {
            SpdError.showError ("Must select a Group from list to delete.");
            return;
        }
        // Column 0 of the group model holds the name; deleting g1 sends "groupdel g1 !".
        String grpName = (String) groupTblModel.getValueAt (row, 0);
        String cmd = "groupdel " + grpName + " !";

        condLog ("Deleting Group=" + grpName);
        condLog ("    with cmd=" + cmd);
        oper.doPsmgrUserAdd (cmd);
        if (oper.errorOccurred()) {
            String tmpTxt = new String ("Delete Group failed. ");
            String errTxt = oper.getErrorTxt();
            SpdError.showError (tmpTxt + "\n" + errTxt);
            setStatusField (tmpTxt + errTxt);
            condLog ("*** ERROR *** " + tmpTxt);
            return;
        }

        setStatusField ("Group \"" + grpName + "\" deleted.");
        listGroups();
    }


    /******************************************************************************/
    private JPanel createUsrPanel()
    {
        final String usrResKey = "Plugin.PsMgr.Usr.Action";

        condLog ("Password User Panel being created.");

        JPanel panel = new JPanel();
        panel.setLayout (new BorderLayout());

        // *** Start table
        passTblModel = new PassTableModel (m_node, null, this);
        // The model receives m_node and this instance; single selection keeps the row-based
        // operations acting on one user.
        passTable = new JTable (passTblModel);
        passTable.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        passTable.setColumnSelectionAllowed (false);
        // Auto-resize is off so the preferred widths set below are kept and the scroll pane
        // scrolls sideways instead of squeezing columns.
        passTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);

        // edit integer range; 0-7 authent level
        TableColumn column = passTable.getColumnModel().getColumn (1);
        // Column 1 accepts integers 0 through 7 only.
        column.setCellEditor (new IntRangeEditor (0, 7));

        // Password expires on; 0 = never
        column = passTable.getColumnModel().getColumn (9);
	int maxInt = 24854;
        String errTxt = ",\nwhere zero represents infinity/never";
        // Column 9 accepts 0 through 24854, and the extra text is given to the editor for its
        // error message, stating that zero means never.
        column.setCellEditor (new IntRangeEditor (0, maxInt, errTxt));

        // Column 12 uses the same bound and message as column 9.
        column = passTable.getColumnModel().getColumn (12);
	maxInt = 24854;
        column.setCellEditor (new IntRangeEditor (0, maxInt, errTxt));

        column = passTable.getColumnModel().getColumn (13);
	// Column 13 goes up to 2147483646, one below Integer.MAX_VALUE, with the same zero-means-never
	// message.
	maxInt = 2147483646;
        column.setCellEditor (new IntRangeEditor (0, maxInt, errTxt));

        // Size up for the massive number of columns.
        TableColumnModel colModel = passTable.getColumnModel();
        DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
        tcr.setHorizontalAlignment (SwingConstants.CENTER);
        // Requires the model to have at least as many columns as colWidths has entries (15);
        // getColumn throws for a missing index.
        for (int i=0; i<colWidths.length; i++) {
            colModel.getColumn (i).setPreferredWidth (colWidths[i]);
        }
        // One centered renderer instance is shared by columns 1, 2, 9 and 12.
        colModel.getColumn (1).setCellRenderer (tcr);
        colModel.getColumn (2).setCellRenderer (tcr);
        colModel.getColumn (9).setCellRenderer (tcr);
        colModel.getColumn (12).setCellRenderer (tcr);

        // Add combo box for profile
        // Add combo box for authentication groups
        JComboBox prfBox = new JComboBox();
        // Column 2 is edited through a combo fixed to Low, Med and High.
        prfComboModel = new GrpComboModel();
        Vector v = new Vector (3);
        v.add ("Low");
        v.add ("Med");
        v.add ("High");
        prfComboModel.setList (v);
        prfBox.setModel (prfComboModel);
        column = passTable.getColumnModel().getColumn (2);
        column.setCellEditor (new DefaultCellEditor (prfBox));

        JComboBox grpBox = new JComboBox();
        grpComboModel = new GrpComboModel();
        grpBox.setModel (grpComboModel);
        // Authent Grps 1-5
        for (int i=4; i<=8; i++) {
            column = passTable.getColumnModel().getColumn (i);
            column.setCellEditor (new DefaultCellEditor (grpBox));
        }

        JScrollPane scrollPane = new JScrollPane (passTable);   // so table hdrs show
        panel.add (scrollPane, BorderLayout.CENTER);

        JPanel cmdPanel = new JPanel (new GridLayout (0, 1, 12, 12));
        // Toolbar button panel for the middle; won't count for dialogs/popumenus
        JPanel butPanel = new JPanel (new GridLayout (0, 6, 4, 12));
        // Zero rows with six columns keeps the six buttons on one row; the empty border pads them
        // by 20 pixels on each side.
        butPanel.setBorder (BorderFactory.createEmptyBorder (20, 20, 20, 20));

        // Create and initialize user tab actions.
        connUsrAct = new SpdAction (usrResKey + ".Connect", this,
            "ConnectServer", bundle, true);
        // Only the connect action is built with true as the last argument; the others are switched
        // later by setOpButEnabled, which never touches the connect action.
        listUsrAct = new SpdAction (usrResKey + ".List", this,
                "ListUser", bundle, false);
        addUsrAct = new SpdAction (usrResKey + ".Add", this,
            "AddUser", bundle, false);
        delUsrAct = new SpdAction (usrResKey + ".Delete", this,
            "DelUser", bundle, false);
        cpwUsrAct = new SpdAction (usrResKey + ".ChgPwd", this,
            "ChgPass", bundle, false);
        rpwUsrAct = new SpdAction (usrResKey + ".ResetPwd", this,
            "ResetPass", bundle, false);

        butPanel.add (new JButton (connUsrAct));
        butPanel.add (new JButton (listUsrAct));
        butPanel.add (new JButton (addUsrAct));
        butPanel.add (new JButton (delUsrAct));
        butPanel.add (new JButton (cpwUsrAct));
        butPanel.add (new JButton (rpwUsrAct));

        // Delete and reset get no mnemonic.
        connUsrAct.putValue (Action.MNEMONIC_KEY, new Integer ('C'));
        listUsrAct.putValue (Action.MNEMONIC_KEY, new Integer ('L'));
        addUsrAct.putValue (Action.MNEMONIC_KEY, new Integer ('A'));
        cpwUsrAct.putValue (Action.MNEMONIC_KEY, new Integer ('P'));
        // rpwUsrAct--no mnemonic

        // User selector button panel & location
        cmdPanel.add (butPanel);
        panel.add (cmdPanel, BorderLayout.NORTH);

        return panel;
    }


    /******************************************************************************/
    private JPanel createGrpPanel()
    {
        final String grpResKey = "Plugin.PsMgr.Grp.Action";

        condLog ("Password Group Panel being created.");

        JPanel panel = new JPanel();
        panel.setLayout (new BorderLayout());

        // *** Start table
        groupTblModel = new GroupTableModel (null, null, this);
        groupTable = new JTable (groupTblModel);
        groupTable.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        groupTable.setColumnSelectionAllowed (false);
        groupTable.setAutoResizeMode (JTable.AUTO_RESIZE_OFF);

        JScrollPane scrollPane = new JScrollPane (groupTable);   // so table hdrs show
        panel.add (scrollPane, BorderLayout.CENTER);

        JPanel cmdPanel = new JPanel (new GridLayout (0, 1, 12, 12));
        // Toolbar button panel for the middle; won't count for dialogs/popumenus
        JPanel butPanel = new JPanel (new GridLayout (0, 5, 12, 12));
        // Five grid columns hold four buttons, so one cell of the row stays empty.
        butPanel.setBorder (BorderFactory.createEmptyBorder (20, 20, 20, 20));

        // Create and initialize Group tab actions.
        connGrpAct = new SpdAction (grpResKey + ".Connect", this,
            "ConnectServer", bundle, true);
        listGrpAct = new SpdAction (grpResKey + ".List", this,
                "ListGroup", bundle, false);
        addGrpAct = new SpdAction (grpResKey + ".Add", this,
            "AddGroup", bundle, false);
        delGrpAct = new SpdAction (grpResKey + ".Delete", this,
            "DelGroup", bundle, false);

        butPanel.add (new JButton (connGrpAct));
        butPanel.add (new JButton (listGrpAct));
        butPanel.add (new JButton (addGrpAct));
        butPanel.add (new JButton (delGrpAct));


        // Group selector button panel & location
        cmdPanel.add (butPanel);
        panel.add (cmdPanel, BorderLayout.NORTH);

        return panel;
    }

    /******************************************************************************/
    public void aclChanged (AclItem parent, AclItem item, int chgOp, int newpriv)
    {
        // oper is null when m_serv is null; every case below calls it directly.
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        condLog ("    ----> ACL has Changed <----");

        // DEF_PRIV_CHANGE and GRP_PRIV_CHANGE both call doAclModDef, with newpriv in the fourth
        // argument for a default change and in the fifth for a group change, the other slot being
        // 0; only USR_PRIV_CHANGE calls doAclModUser, passing the item's group name.
        switch (chgOp) {

            case DEF_PRIV_CHANGE:
                condLog ("    Starting doAclModDef");
                condLog ("        Resource =\"" + parent.resName);
                condLog ("        Type     =\"" + parent.resType);
                condLog ("        Column   =\"" + parent.colName);
                condLog ("        AclDef   =\"" + parent.acldef);
                condLog ("        GrpDef   =\"" + parent.grpdef);
                condLog ("        NewPriv  =\"" + newpriv);
                oper.doAclModDef( parent.resName, parent.resType, parent.colName, newpriv, 0);
                break;
            case GRP_PRIV_CHANGE:
                condLog ("    Starting doAclModUser");
                condLog ("        Resource =\"" + parent.resName);
                condLog ("        Type     =\"" + parent.resType);
                condLog ("        Column   =\"" + parent.colName);
                condLog ("        Grp Name =\"" + item.grpName);
                condLog ("        Perm     =\"" + newpriv);
                oper.doAclModDef( parent.resName, parent.resType, parent.colName, 0, newpriv);
                break;
            case USR_PRIV_CHANGE:
                condLog ("    Starting doAclModUser");
                condLog ("        Resource =\"" + parent.resName);
                condLog ("        Type     =\"" + parent.resType);
                condLog ("        Column   =\"" + parent.colName);
                condLog ("        Grp Name =\"" + item.grpName);
                condLog ("        Perm     =\"" + newpriv);
                oper.doAclModUser( parent.resName, parent.resType, parent.colName, item.grpName, newpriv);
                break;
            default:
                Error err = new Error ("Unknown privilege chgOp callback. ");
                // Unknown chgOp values are reported as internal error 302 without aborting, and no
                // command is sent.
                SpdError.internalError (err, 302, SpdError.DONT_ABORT);
        }
    }

    /******************************************************************************/
    public int usrChanged (
        PassItem item, 
        int chgOp,
        int row,
        int col,
        Object newValue)
    {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

        // Returns 0 when the command went through, and -1 when the server reported an error or
        // chgOp is unknown.
        int rc = 0;
        condLog ("    ----> User Value has Changed <----");

        switch (chgOp) {
            case CHANGE_AUTH_LEVEL:
                int num = ((Integer) newValue).intValue();
                condLog ("    Starting to change User Auth-Level for " + item.usrName + 
                    " from " + item.level + " to " + num);
                // For example, level 3 for user u1 becomes "chgauth u1 3".
                String cmd = "chgauth " + item.usrName + " " + num;
                condLog ("    doing command: " + cmd);
                oper.doPsmgrUserAdd (cmd);
                if (oper.errorOccurred()) {
                    String tmpTxt = "User Auth Level Change failed.";
                    String errTxt = oper.getErrorTxt();
                    SpdError.showError (tmpTxt + "\n" + errTxt);
                    setStatusField (tmpTxt + errTxt);
                    condLog ("*** ERROR *** " + tmpTxt);
                    condLog ("Reselecting row: " + row);
                    // Reselects the edited row so it stays selected after the error dialog.
                    passTable.setRowSelectionInterval (row, row);
                    rc = -1; // reject change
                    break;       // error popup enables table to reflect old reality
                }

                setStatusField ("User \"" + item.usrName + "\" auth level changed.");
                break;

            case CHANGE_PERF_LEVEL:
                // num and cmd reuse the variables declared in the first case, since all cases
                // share one switch scope.
                num = ((Integer) newValue).intValue();
                condLog ("    Starting to change User Perf-Level for " + item.usrName + 
                    " from " + item.level + " to " + num);
                cmd = "chgperfclass " + item.usrName + " " + num;
                condLog ("    doing command: " + cmd);
                oper.doPsmgrUserAdd (cmd);
                if (oper.errorOccurred()) {
                    String tmpTxt = "User Perf Level Change failed.";
                    String errTxt = oper.getErrorTxt();
                    SpdError.showError (tmpTxt + "\n" + errTxt);
                    setStatusField (tmpTxt + errTxt);
                    condLog ("*** ERROR *** " + tmpTxt);
                    condLog ("Reselecting row: " + row);
                    passTable.setRowSelectionInterval (row, row);
                    rc = -1; // reject change
                    break;       // error popup enables table to reflect old reality
                }

                setStatusField ("User \"" + item.usrName + "\" perf level changed.");
                break;

            case CHANGE_TIMEOUT:
                num = ((Integer) newValue).intValue();
                condLog ("    Starting to change User Login Timeout for " + item.usrName + 
                    " from " + item.timeout + " to " + num);
                cmd = "chgtimeout " + item.usrName + " " + num;
                condLog ("    doing command: " + cmd);
                oper.doPsmgrUserAdd (cmd);
                if (oper.errorOccurred()) {
                    String tmpTxt = "User Auth Level Change failed.";
                    String errTxt = oper.getErrorTxt();
                    SpdError.showError (tmpTxt + "\n" + errTxt);
                    setStatusField (tmpTxt + errTxt);
                    condLog ("*** ERROR *** " + tmpTxt);
                    condLog ("Reselecting row: " + row);
                    passTable.setRowSelectionInterval (row, row);
                    rc = -1; // reject change
                    break;       // error popup enables table to reflect old reality
                }

                setStatusField ("User \"" + item.usrName + "\" login timeout changed.");
                break;

            case CHANGE_EXPIRES:
                num = ((Integer) newValue).intValue();
                condLog ("    Starting to change User Password Expiration for " + item.usrName + 
                    " from " + item.expire + " to " + num);
                // For example, setting 0 for u1 sends "chgexpire u1 0".
                cmd = "chgexpire " + item.usrName + " " + num;
                condLog ("    doing command: " + cmd);
                oper.doPsmgrUserAdd (cmd);
                if (oper.errorOccurred()) {
                    String tmpTxt = "User Password Expiration Change failed.";
                    String errTxt = oper.getErrorTxt();
                    SpdError.showError (tmpTxt + "\n" + errTxt);
                    setStatusField (tmpTxt + errTxt);
                    condLog ("*** ERROR *** " + tmpTxt);
                    condLog ("Reselecting row: " + row);
                    passTable.setRowSelectionInterval (row, row);
                    rc = -1; // reject change
                    break;       // error popup enables table to reflect old reality
                }

                setStatusField ("User \"" + item.usrName + "\" password expiration changed.");
                break;

            case CHANGE_GROUP:
                String name = (String) newValue;
                logPrint ("Changing Group for row " + row + " and col " + col + " to " + name);

                logPrint ("    Existing groups:");
                // Logs all five current group slots; item.groups must hold at least five entries.
                for (int i=0; i<5; i++) {
                    logPrint ("        " + i + " = " + item.groups[i]);
                }

                String unChged = new String (" -");
                // Every slot starts as " -" and only the edited column's slot changes. For
                // example, col 6 with name g2 gives "groupmem u1 - - g2 - -", and col 6 with the
                // empty combo entry gives "groupmem u1 - - + - -". Only columns 4 to 8 work, since
                // col - 4 must land in 0 to 4.
                String[] groups = {unChged, unChged, unChged, unChged, unChged};
                if (0 == name.length()) {
                    groups[col - 4] = new String (" +");
                } else {
                    groups[col - 4] = new String (" " + name);
                }

                cmd = "groupmem " + item.usrName + groups[0] + groups[1] +
                    groups[2] + groups[3] + groups[4];
                condLog ("    doing command: " + cmd);
                oper.doPsmgrUserAdd (cmd);
                if (oper.errorOccurred()) {
                    String tmpTxt = "User GroupMem Change failed.";
                    String errTxt = oper.getErrorTxt();
                    SpdError.showError (tmpTxt + "\n" + errTxt);
                    setStatusField (tmpTxt + errTxt);
                    condLog ("*** ERROR *** " + tmpTxt);
                    condLog ("Reselecting row: " + row);
                    passTable.setRowSelectionInterval (row, row);
                    rc = -1; // reject change
                    break;       // error popup enables table to reflect old reality
                }

                setStatusField ("Group Member for User \"" + item.usrName + "\" changed.");
                break;

            case CHANGE_ALLOW_FAILS:
                // For example, 5 sends "chgfail u1 5"; unlike addUser, zero or negative values are
                // sent unchanged.
                num = ((Integer) newValue).intValue();
                condLog ("    Starting to change User Allowed Login Failures  for " + item.usrName + 
                    " from " + item.timeout + " to " + num);
                cmd = "chgfail " + item.usrName + " " + num;
                condLog ("    doing command: " + cmd);
                oper.doPsmgrUserAdd (cmd);
                if (oper.errorOccurred()) {
                    String tmpTxt = "User Allowed Login Fails Change failed.";
                    String errTxt = oper.getErrorTxt();
                    SpdError.showError (tmpTxt + "\n" + errTxt);
                    setStatusField (tmpTxt + errTxt);
                    condLog ("*** ERROR *** " + tmpTxt);
                    condLog ("Reselecting row: " + row);
                    passTable.setRowSelectionInterval (row, row);
                    rc = -1; // reject change
                    break;       // error popup enables table to reflect old reality
                }

                setStatusField ("User \"" + item.usrName + "\" allowed login fails changed.");
                break;

            case CHANGE_IP_ADDRESS:
                name = (String) newValue;
                logPrint ("Changing IP-Addr for row " + row + " and col " + col + " to " + name);

                // An empty entry is sent as "-", e.g. "chgip u1 -".
                if (0 == name.length()) {
                    name = new String ("-");
                }

                cmd = "chgip " + item.usrName + " " + name;
                condLog ("    doing command: " + cmd);
                oper.doPsmgrUserAdd (cmd);
                if (oper.errorOccurred()) {
                    String tmpTxt = "User IP-Address Change failed.";
                    String errTxt = oper.getErrorTxt();
                    SpdError.showError (tmpTxt + "\n" + errTxt);
                    setStatusField (tmpTxt + errTxt);
                    condLog ("*** ERROR *** " + tmpTxt);
                    condLog ("Reselecting row: " + row);
                    passTable.setRowSelectionInterval (row, row);
                    rc = -1; // reject change
                    break;       // error popup enables table to reflect old reality
                }

                setStatusField ("IP-Address for User \"" + item.usrName + "\" changed.");
                break;

            default:
                // Unknown chgOp values are rejected and reported as internal error 303 without
                // aborting.
                rc = -1;
                Error err = new Error ("Unknown userChanged chgOp in callback.");
                SpdError.internalError (err, 303, SpdError.DONT_ABORT);
        }

        return rc;
    }


    /******************************************************************************/
    private void setOpButEnabled (boolean b)
    {
        if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            DiagDialog.writeln ("PsMgr Actions Enabled: " + b);
        }

        // Connect actions are never changed here, so connecting stays available; the null checks
        // allow calls before the panels create the actions.
        if (null != listUsrAct) { listUsrAct.setEnabled (b); }
        if (null != addUsrAct) { addUsrAct.setEnabled (b); }
        if (null != delUsrAct) { delUsrAct.setEnabled (b); }
        if (null != cpwUsrAct) { cpwUsrAct.setEnabled (b); }
        if (null != rpwUsrAct) { rpwUsrAct.setEnabled (b); }

        if (null != listGrpAct) { listGrpAct.setEnabled (b); }
        if (null != addGrpAct) { addGrpAct.setEnabled (b); }
        if (null != delGrpAct) { delGrpAct.setEnabled (b); }
    }


    /******************************************************************************/
    // Return a representation of this plugin.
    public String toString ()
    {
        return "PsMgr";
    }

    public static void condLog()
    {
        condLog ("");
    }

    public static void condLog (String s)
    {
        // Prints to standard output, prefixed with "PsMgr: ", only when the condLog constant is
        // true; with the constant false as declared, calls produce no output.
        if (condLog) {
            System.out.println ("PsMgr: " + s);
        }
    }

}
