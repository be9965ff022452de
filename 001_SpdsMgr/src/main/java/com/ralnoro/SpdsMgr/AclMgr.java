package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.workspace.HelpClassLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.accessibility.AccessibleContext;
import javax.help.HelpSet;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

//=========================================================================
//  Class: Acl Mgr                     Inherits: SpdMgr
//
/**
 *   The AclMgr is the view that provides the gui interface to the ACL
 *  maintenance facilities present in server commands.
 */
public class AclMgr extends SpdMgr implements ActionListener, AclChgListener, HierarchyListener {

    // Conditional logging switch.
    private static final boolean condLog = false;
    private static final boolean doTestAction = false;   // Set Only if doing special testing.

    // instance variables
    private Window myWindow;
    protected JPanel panel;
    private JTextField aclusrField;     // ACL user field.
    private JComboBox resBox, typeBox;  // Resource and Type are AclMgr specific concepts.
    private JTextField colField;        // Column Name is also specific to AclMgr.

    private JTable aclTable;            // Main list pane of Element table.
    private AclTableModel aclTblModel;  // List panel table model.
    private Vector currAclVect;         // Current GUI List of ACLs

    // Dialogs to handle user input for various operations.
    private AclAddDialog addDialog = null;
    private AclAddUsrDialog modUsrDialog = null;

    protected Action connAction = null;     // Force a reconnection of the current server. 
    protected Action listAction = null;     // List Button - list ACL results.
    protected Action addAction = null;      // Add Button  - Initiate Add dialog for further inputs.
    protected Action delAction = null;      // Delete Button - Delete selected ACL entry.
    protected Action modAction = null;      // Modify Button - Initiate Modify user dialog for further inputs.

    // These are really AclMgr specific actions
    protected Action helpAction = null;    // Help Action.
    protected Action testAction = null;    // Test Action.

    private SASJavaHelp javaHelp = null;
    private HelpSet helpSet = null;

    //--------------------------
    //  Constructor
    /**
     *   Builds the AclMgr view.
     *  @param node - the node representing the AclMgr in the system
     *  @param serv - the serverUtil used by this view
     */
    public AclMgr(NodeInterface node, ServUtil serv) {
        super(node, serv);

        if( DiagDialog.getOption(DiagDialog.START_UP) )
          DiagDialog.writeln("**** AclMgr Creating ****");
        // Bundle keys are formed by appending a suffix such as "SetAclUsr.txt" to these prefixes.
        m_labelPrefix = "Plugin.AclMgr.Main.Label.";
        m_tipPrefix =   "Plugin.AclMgr.Main.ToolTip.";
        condLog("ACL View being created.");

        createActions();

        // Let's build the panel
        AccessibleContext ac = null;
        panel = new JPanel(new BorderLayout());
        m_component = panel;
        ac = panel.getAccessibleContext();
        ac.setAccessibleName("ACL Manager");
        ac.setAccessibleDescription("List and Manage SPD ACLs");

        // create table model and table and add as component in center.
        aclTblModel = new AclTableModel (m_node, null, this);      // NULL here OK, no list yet.
        aclTable = new JTable(aclTblModel);
        aclTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(aclTable);
        panel.add(scrollPane, BorderLayout.CENTER);

        // Add status panel down below.
        if( DiagDialog.getOption(DiagDialog.START_UP) ) {
            DiagDialog.writeln("*-*-*-*- Adding status panel to SOUTH -*-*-*-*");
        }
        panel.add(getStatusPanel(), BorderLayout.SOUTH);


        // Add Panels for Acl selection Box
        JPanel cmdPanel = new JPanel(new GridLayout(0,1, 12, 12));

        // Begin Top Row of control panels (Connect, list, add, del & useracl field)
        JPanel butPanel = new JPanel(new GridLayout(0,5, 12, 12));
        butPanel.add(new JButton(connAction));
        butPanel.add(new JButton(listAction));
        butPanel.add(new JButton(addAction));
        butPanel.add(new JButton(delAction));
        butPanel.add(new JButton(modAction));
        butPanel.add( new JLabel(bundle.getString(m_labelPrefix+"SetAclUsr.txt"), SwingConstants.RIGHT ));
        aclusrField = new JTextField( "", 16);
        aclusrField.setToolTipText(bundle.getString(m_tipPrefix+"SetAclUsr.tip"));
        butPanel.add(aclusrField);
        cmdPanel.add(butPanel);

        // Begin middle row (Action combo boxes) Resource, type, column and heading
        JPanel cbPanel = new JPanel(new GridLayout(0,5, 4, 4));
        cbPanel.add( new JLabel( "", SwingConstants.CENTER));
        cbPanel.add( new JLabel( bundle.getString(m_labelPrefix+"Resource.txt"), SwingConstants.CENTER));
        cbPanel.add( new JLabel( bundle.getString(m_labelPrefix+"Type.txt"), SwingConstants.CENTER ));
        cbPanel.add( new JLabel( bundle.getString(m_labelPrefix+"Column.txt"), SwingConstants.CENTER ));
        cbPanel.add( new JLabel( "", SwingConstants.CENTER));
        // This extra blank cell shifts the controls below one column to the right, lining them up
        // with their labels.
        cbPanel.add( new JLabel( "" ));

        // Add Resource Combobox and Field
        resBox = new JComboBox();
        String itemPrefix = "Plugin.AclMgr.Main.Resource.Item-";
        // Editable, so a resource not in the single preset entry can be typed.
        resBox.setEditable(true);
        resBox.addItem( bundle.getString(itemPrefix+"1"));
        resBox.setToolTipText( bundle.getString(m_tipPrefix+"Resource.tip"));
        ac = resBox.getAccessibleContext();
        ac.setAccessibleName( bundle.getString(m_labelPrefix+"Resource.txt") );
        ac.setAccessibleDescription( resBox.getToolTipText() );

        // Enable keyboard driven popup visible action on alt-down
        InputMap im = null;
        KeyStroke ks = null;
        // The binding is on the ancestor-of-focus map, so Alt+Down still works when focus is in
        // the combo box's text editor.
        im = resBox.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
        im.put( ks, "ResPopupVisible" );
        // This action fires actionPerformed with the command "showResBoxMenu", which opens the
        // popup.
        SpdAction resBoxMenu = new SpdAction( this, "showResBoxMenu", true);
        resBox.getActionMap().put("ResPopupVisible", resBoxMenu);

        cbPanel.add(resBox);

        // For now type is uneditable.
        typeBox = new JComboBox();
        // The type box is limited to the four preset entries.
        typeBox.setEditable(false);
        itemPrefix = "Plugin.AclMgr.Main.Type.Item-";
        typeBox.addItem( bundle.getString(itemPrefix+"1"));
        typeBox.addItem( bundle.getString(itemPrefix+"2"));
        typeBox.addItem( bundle.getString(itemPrefix+"3"));
        typeBox.addItem( bundle.getString(itemPrefix+"4"));
        typeBox.setToolTipText(bundle.getString(m_tipPrefix+"Type.tip"));
        ac = typeBox.getAccessibleContext();
        ac.setAccessibleName( bundle.getString(m_labelPrefix+"Type.txt") );
        ac.setAccessibleDescription( typeBox.getToolTipText() );

        // Enable keyboard driven popup visible action on alt-down and space
        im = typeBox.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
        im.put( ks, "TypePopupVisible" );
        // Space also opens the type popup, since this box has no editor to take the key.
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0);
        im.put( ks, "TypePopupVisible" );
        SpdAction typeBoxMenu = new SpdAction( this, "showTypeBoxMenu", true);
        typeBox.getActionMap().put("TypePopupVisible", typeBoxMenu);

        cbPanel.add(typeBox);

        // Add Column text field
        colField = new JTextField(16);
        colField.setToolTipText( bundle.getString(m_tipPrefix+"Column.tip"));
        ac = colField.getAccessibleContext();
        ac.setAccessibleName(bundle.getString(m_labelPrefix+"Column.txt"));
        ac.setAccessibleDescription( colField.getToolTipText() );
        cbPanel.add(colField);

        cmdPanel.add(cbPanel);
        panel.add(cmdPanel, BorderLayout.NORTH);

        // Add vector for display list.
        currAclVect = new Vector<AclItem>(0, 1);
        aclTblModel.setList( currAclVect, false );

        // Pull in the Java help system and attach
        // to this panel to enable help key
        javaHelp = new SASJavaHelp();
        javaHelp.setDefaultClassLoader(HelpClassLoader.getInstance(this.getClass()));
        helpSet = javaHelp.getHelpSet("spdsmgr");

        // Find parent window and associate it
        myWindow = SwingUtilities.getWindowAncestor(panel);

        // The help key is enabled only when the help set loaded. The help command checks for the
        // help set again before showing anything.
        if (null != helpSet) {
            javaHelp.setActivationWindow(myWindow);
            javaHelp.enableHelpKey(panel, "spdsmgr", "aclmgr");
        } else
            SpdError.showError("Can NOT get default Help Set for AclMgr");

        panel.addHierarchyListener(this);
    }

    // Hierarchy changes need no handling here.
    public void hierarchyChanged(HierarchyEvent he) {
    }

    //----
    /**
     * Provides the toolbar action list for this window.
     */
    public List getToolBarActions() {
        // Each console query (toolbar, context menu, node, component) reruns the connection check,
        // so button state and status are refreshed every time the view is asked for.
        if(DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
            DiagDialog.writeln("Plugin:AclMgr getToolBarActions()");

        // Do common enter functions
        this.doCommonBecommingActive();

        return this.getAclMgrActions();
    }

    //----
    public List getContextMenuActions() {
        if(DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
            DiagDialog.writeln("Plugin:AclMgr getContextMenuActions().");

        // Do common enter functions
        this.doCommonBecommingActive();

        return this.getAclMgrActions();
    }

    //----
    /**
     * Return actual list of aclmgr actions.
     * @return a list of actions for this AclMgr.
     */
    private List getAclMgrActions() {
        List actionsList;

        // A new list is built on every call, in the order connect, list, add, delete, modify.
        actionsList = new ArrayList();
        actionsList.add(connAction);
        actionsList.add(listAction);
        actionsList.add(addAction);
        actionsList.add(delAction);
        actionsList.add(modAction);

        return actionsList;
    }

    //----
    /**
     *   Returns the node that this plugin is associated with.
     *   @return m_node.
     */
    public NodeInterface getNode() {
        if(DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
            DiagDialog.writeln("Plugin:AclMgr getNode(): " + m_node);

        // Do common active tasks
        this.doCommonBecommingActive();
        return m_node;
    }


    public Component getComponent() {
        if(DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
            DiagDialog.writeln("Plugin:AclMgr getComponent()");

        // Do common active tasks
        this.doCommonBecommingActive();
        return panel;
    }

    /**
     * Check the connection and reset the ACL user field.
     */
    private void doCommonBecommingActive() {
            checkConnection();

            // Now reset the ACL user field correctly.
            if ( null != m_serv && !m_serv.connectionFailed() ) {
                // The field is filled with the connection user only when it is blank, so a user
                // name typed earlier is kept.
                String usr = aclusrField.getText().trim();
                if (0 == usr.length())
                    aclusrField.setText(m_serv.getUsername());
            }
    }

    /**
     *  Update connection status as appropriate.  Will also see if current SPD server
     *    is capable of handling ACL requests.  
     *  @return - Return true if connected with ACL special privilege, false if not.
     */
    private boolean checkConnection() {
        boolean connected, special, enable;

        if (DiagDialog.getOption(DiagDialog.CONNECTION) || DiagDialog.getOption(DiagDialog.ACL_DETAILS))
        {
          DiagDialog.writeln("Checking Connection in "+this.getClass().getName()+".checkConnection()");
        }
        
        if (null == m_serv)
        {
          int nbr = 201;
          java.lang.Error err = new java.lang.Error("m_serv is NULL in "+this.getClass().getName()+".checkConnection");
          SpdError.internalError(err, nbr, true );
        }

        // Get the flags.
        connected = !m_serv.connectionFailed();
        special = m_serv.isAclSpecial();
        // Operations are enabled only when the connection is up and also has ACL special
        // privilege.
        enable = connected && special;

        if (DiagDialog.getOption(DiagDialog.CONNECTION) || DiagDialog.getOption(DiagDialog.ACL_DETAILS))
        {
         DiagDialog.writeln("    Connected: "+connected);
         DiagDialog.writeln("    Special:   "+special);
         DiagDialog.writeln("    Enable:    "+enable);
         DiagDialog.writeln("    updatingConnectionStatus()");
        }

        // Now push them out.
        updateConnectionStatus();       // Set button on console if appropriate.
        setOpButEnabled(enable);        // Enable local buttons if appropriate.
        if( DiagDialog.getOption(DiagDialog.CONNECTION) ) {
            DiagDialog.writeln("    Button Enabled? " + enable);
        }

        // Be as specific as we can on the status message and the gui.
        if ( connected  && !special)
            setStatusField("*** Non-Privileged Connection ***");
        else
            setStatusField();

        // Any time there isn't an active connection, clear the list
        //   display.  This is so the panel doesn't list prior user
        //   data that might remain on the screen.
        if (!enable)
        {
          if (DiagDialog.getOption(DiagDialog.CONNECTION) || DiagDialog.getOption(DiagDialog.ACL_DETAILS))
              DiagDialog.writeln("    clearing ACL display list");
          currAclVect = new Vector<AclItem>(0,1);
          aclTblModel.setList( currAclVect, false );
        }
 
        condLog("    returning enable=" + enable );
        return enable;
    }

    /**
     * Refresh() - performs connection checks for this panel.
     */
    public void refresh()
    {
        if(DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
            DiagDialog.writeln(this.getClass().getName()+"Plugin.refresh() performed.");   
        checkConnection();
    }

    /**
     * PlugIn Change on the main node for this item; hides the panel.
     * @param evt - the event to provide for this state change.
     */
    public void pluginChange(PluginChangeEvent evt) {
        int etype = evt.getEventType();

        if(DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
            DiagDialog.writeln("PlugIn:AclMgr pluginChange(Event): " + etype);

        // Only event type 4 shows the panel. Every other type hides it.
        if(etype == 4) {
            panel.setVisible(true);
        } else {
            panel.setVisible(false);
        }
    }



    //----
    public void actionPerformed(ActionEvent ae) {
        // The command is lowercased here, so the plain equals() tests below must use lowercase
        // literals. The mixed-case popup commands are compared ignoring case for the same reason.
        String cmdStr = ae.getActionCommand().toLowerCase();

        if ( DiagDialog.getOption(DiagDialog.GUI_ACTIONS) )
        {
         DiagDialog.writeln("AclMgr Action: \""+cmdStr+"\"");
        }

        // A true result means the common handler took the event (connect and the like). The
        // connection dialog is consulted only then.
        if (commonActionPerformed(ae)) // Handles connect plus.
        {
            if (DiagDialog.getOption(DiagDialog.CONNECTION) || DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            {
             DiagDialog.writeln("mserv="+m_serv);
            }
            // The connection state is acted on only when the dialog reports a connect request.
            if ( true == connDialog.doConnect()) {
                // Request to connect.
                if ( null != m_serv && !m_serv.connectionFailed() ) {

                    connectionEstablished();
                }
                else {
                    connectionLostFailed();
                }
            }
            // Connection might have changed
            updateConnectionStatus();
        }
        else {
            // Do remaining AclMgr specific actions here.
            if(cmdStr.equals("list"))
            {
                condLog();
                condLog("------------------------------ List ACLs ---------------------------------------------");
                listAcls(m_serv);
            }
            else if (cmdStr.equals("test"))
            {
                condLog();
                condLog("--------------------------SPECIAL TEST BEING PERFORMED--------------------------------");
                java.lang.Error err = new java.lang.Error("Test-Action Failed due to not being implemented.");
                // Holding Shift while triggering the test action passes true as the last error
                // flag; otherwise false is passed.
                int action = ae.getModifiers() & ActionEvent.SHIFT_MASK;
                SpdError.internalError(err, 202, (0!=action) ? true : false );
            }
            else if(cmdStr.equals("add"))
            {
                condLog();
                condLog("------------------------------ Add ACL -----------------------------------------------");
                addAcl();
            }
            else if(cmdStr.equals("delete"))
            {
                condLog();
                condLog("------------------------------ Del ACL -----------------------------------------------");
                delAcl();
            }
            else if(cmdStr.equals("adduser"))
            {
                condLog();
                condLog("---------------------------- Modify User ---------------------------------------------");
                modUserAcl();
            }
            else if (cmdStr.equals("help"))
            {
                condLog();
                condLog("------------------------------- HELP -------------------------------------------------");
                // Active Help Here
                if (helpSet!=null) {
                  javaHelp.showContext("aclmgr");
                }
            }
            else if (0 == cmdStr.compareToIgnoreCase("showResBoxMenu"))
            {
                DiagDialog.writeln("**** Keybd Show Resource Box Menu ****");
                condLog();
                condLog("---------------------- Resource Combo Box Show Menu ----------------------------------");
                if( null != resBox)
                    resBox.setPopupVisible(true);
            }
            else if (0 == cmdStr.compareToIgnoreCase("showTypeBoxMenu"))
            {
                DiagDialog.writeln("**** Keybd Show Type Box Menu ****");
                condLog();
                condLog("------------------------ Type Combo Box SHow Menu ------------------------------------");
                if(null != typeBox)
                    typeBox.setPopupVisible(true);
            }
            else {
                // An unrecognised command is reported in the status field along with the full
                // event.
                setStatusField("Error Action Event: \""+ae.getActionCommand() + "\" "+ae );
            }
            // Connection status is refreshed after every view-specific command, whether it worked
            // or not.
            updateConnectionStatus();

        }
    }


    /**
     * Connection has been established - fix up various dialog and configuration pieces.
     */
    private void connectionEstablished() {
        if (DiagDialog.getOption(DiagDialog.CONNECTION) || DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("Acl Connection Established");
        setOpButEnabled(true);
        // Unlike the periodic check, a fresh connection always overwrites the ACL user field with
        // the connection user.
        aclusrField.setText(m_serv.getUsername());
        setStatusField("Connected: " + m_serv.getNmSrvHostname() + ":" + m_serv.getNmSrvPortNum() + " as " + m_serv.getUsername());

        // Clear the display list.
        currAclVect = new Vector<AclItem>(0,1);
        aclTblModel.setList( currAclVect, false );
    }

    //----
    /**
     * Connection has been lost or failed - fix up various dialog and configuration pieces.
     */
     private void connectionLostFailed() {
       if (DiagDialog.getOption(DiagDialog.CONNECTION) || DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("Acl Connection Lost/Failed");
        setOpButEnabled(false);
       // Any time there isn't an active connection, clear the list display.  This is so the panel doesn't list prior user data.
        currAclVect = new Vector<AclItem>(0,1);
        aclTblModel.setList( currAclVect, false );
    }

    //----
    /**
     *  List currently established ACLs on the connected Server.
     * @param m_serv - ServUtil used to execute the ACL commands.
     */
    private void listAcls(ServUtil m_serv) {

        if (m_serv == null)
        {
          java.lang.Error err = new java.lang.Error("null serv class on "+this.getClass().getName()+".listAcls()");
          SpdError.internalError(err, 203, true );
          return;
        }

        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;
        if (null == oper)      // Fail safety for 'shouldn't happen' states.
        {
         checkConnection();
         java.lang.Error err = new java.lang.Error("null oper class on: "+this.getClass().getName()+".listAcls()");
         SpdError.internalError( err, 204, true );
       }

        // Should not get here if connection failed
        if (m_serv.connectionFailed() )
        {
          java.lang.Error err = new java.lang.Error("ACL List button active without connection");
          SpdError.internalError(err, 205, false );
          setOpButEnabled(false);
          return;
        }

        // Should be in good shape to list and have an active Oper to push commands.
        if(DiagDialog.getOption(DiagDialog.CONNECTION) || DiagDialog.getOption(DiagDialog.ACL_DETAILS)) {
            DiagDialog.writeln();
            DiagDialog.writeln("---------------------------------- Listing ACLs --------------------------------------");
        }

        String domainPath = m_serv.getOperDomPath();

        // Get the user name setup first and using any default acluser for this connection if field not currently set.
        String usrStr = new String(aclusrField.getText().trim());
        // A blank ACL user falls back to the connection user. The user is told this before listing
        // goes ahead.
        if ( 0 == usrStr.length()) { 
          aclusrField.setText(m_serv.getUsername());
          usrStr = new String(aclusrField.getText().trim());
          SpdError.showInfo("ACL User was not set.\nDefaulting it to connection user: "+usrStr);
        }
        // The ACL user must be set on the server before listing. If that fails, the display is
        // cleared and no list is requested.
        oper.doAclSetUser(usrStr, domainPath);
        if( oper.errorOccurred() ) {
            String tmpTxt = new String("List failed setting acluser. ");
            SpdError.showError(tmpTxt+"\n" + oper.getErrorTxt());
            setStatusField(tmpTxt+oper.getErrorTxt());
            condLog("*** ERROR *** "+tmpTxt );
            // Clear the display list.
            currAclVect = new Vector<AclItem>(0,1);
            aclTblModel.setList( currAclVect, false );
            return;
        }

        // Get the various combo boxes and fields taken care of next
        String resStr = (String) resBox.getSelectedItem();
        String typeStr = (String) typeBox.getSelectedItem();
        String colStr = colField.getText();

        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
          DiagDialog.writeln("Listing: Res="+resStr+" Type="+typeStr+" Col=\""+colStr+"\"");

        // The result replaces the current list and may be null. The checks below handle that.
        currAclVect = oper.doAclList( resStr, typeStr, colStr );
        // The no-user-ACLs case takes priority. It is shown as a warning with the operation's
        // error text, and the returned list is still displayed.
        if (null != currAclVect && oper.noUserAcls() ) {
            String tmpTxt = new String(oper.getErrorTxt());
            SpdError.showWarning(tmpTxt);
            setStatusField(tmpTxt);
            condLog("*** WARNING *** "+tmpTxt );
        }
        else {
            // A null result or a reported error replaces the list with an empty one, so a failed
            // list never shows stale rows.
            if (null != currAclVect && !oper.errorOccurred()) {

                // Finished building list, show count.
                setStatusField(Integer.toString(currAclVect.size()) + " ACLs Found");
            } else {
                String tmpTxt = new String("List ACL failed. ");
                SpdError.showError(tmpTxt+"\n" + oper.getErrorTxt());
                setStatusField(tmpTxt+oper.getErrorTxt());
                condLog("*** ERROR *** "+tmpTxt );
                // Clear the display list.
                currAclVect = new Vector<AclItem>(0,1);
            }
        }

        // Make the list uneditable if in special "_all_" mode
        boolean editable = !usrStr.equalsIgnoreCase("_all_");

        // Setup display and go. Editable unless in "_all_" mode.
        aclTblModel.setList( currAclVect, editable );
    }


    /**
     *  List current SPD users on the connected Server.
     * @param m_serv - ServUtil used to execute the commands.
     */
    private void listUsers(ServUtil m_serv) {

        if (m_serv == null)
        {
          logPrint("*** Internal Error *** null serv class on listUsers()");
          return;
        }

        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;
            
        condLog();
        condLog("------------------------------ Listing SPD Users ------------------------------------");
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("AclMgr Getting SPD User List");

        if (null == oper)      // Fail safety for 'shouldn't happen' states.
        {
         checkConnection();
         java.lang.Error err = new java.lang.Error("null oper class on: "+this.getClass().getName()+".listUsers()");
         SpdError.internalError( err, 206, true );
        }
        // A null result means the user list could not be fetched, and the method returns with
        // nothing logged beyond that.
        Vector usrV = oper.doGetSpdUsers();
        if (null == usrV) 
        {
          condLog("Error occurred trying to retrieve list of SPD users.");
          if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("Error occurred trying to retrieve list of SPD users.");
          return;
        }
        // The users are only written to the diagnostic log. Nothing in the panel changes.
        int cnt = usrV.size();
        DiagDialog.writeln("User List Returned to ACL-Mgr with "+cnt+" entries.");
        for (int i=0; i<cnt; i++)
        {
          UserItem u = (UserItem)usrV.get(i);
          DiagDialog.writeln("User "+i+" : \""+u+"\"");
        }
        return;
    }


    /**
     * Add ACL to SPD server.
     */
    private void addAcl() {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;
        condLog();
        condLog("----------------------------------- Adding ACLs --------------------------------------");
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("Adding");
        if (null == oper)
        {
         checkConnection();
         java.lang.Error err = new java.lang.Error("null oper class on: "+this.getClass().getName()+".addAcl()");
         SpdError.internalError( err, 206, true );
        }

        // Check for acluser existence before we attempt changes
        String usr = new String(aclusrField.getText());
        String domainPath = m_serv.getOperDomPath();

        // A blank or all-whitespace user is rejected before any server call. Only this emptiness
        // test uses the trimmed value.
        if ( 0 == usr.trim().length() ) {
            SpdError.showError("Must specify an acluser.");
            return;
        }

        // Setting the ACL user must succeed before the add dialog is shown.
        oper.doAclSetUser( usr, domainPath);
        if( oper.errorOccurred() ) {
            String tmpTxt = new String("Add ACL failed setting acluser. ");
            SpdError.showError(tmpTxt+"\n" + oper.getErrorTxt());
            setStatusField(tmpTxt+oper.getErrorTxt());
            condLog("*** ERROR *** "+tmpTxt );
            return;
        }

        // Now pop up editor dialog for acl information to add.
        if ( null == addDialog )
            addDialog = new AclAddDialog(MainConsole.getWorkspace());
        else
            addDialog.show();

        // Return if dialog presented and cancelled.
        if ( false == addDialog.doAdd() )
            return;

        // Get the actual item information out as we are going
        //   to account for special case of using model ACL.
        AclItem item = addDialog.getAclItem();
        if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln(item.toString());

        // An empty model string means no model. Only a non-empty one changes the defaults sent.
        String model = addDialog.getModel();    // Check only if user wants model def
        if ( 0 < model.length() ) 
        {
            // A model name is in use, so the low 8 bits of the ACL default are cleared and the
            // group default is zeroed before the add. For example, 0x12345678 becomes 0x12345600.
            item.acldef =  item.acldef & 0xFFFFFF00;
            item.grpdef =  0;
        }

        oper.doAclAdd( item.resName, item.resType, item.colName, model, item.acldef, item.grpdef );
        if (oper.errorOccurred()) {
            String tmpTxt = new String("Add ACL failed. ");
            SpdError.showError(tmpTxt+"\n" + oper.getErrorTxt());
            setStatusField(tmpTxt+oper.getErrorTxt());
            condLog("*** ERROR *** "+tmpTxt );
            return;
        }
        // After a successful change the list is reloaded, which also sets the ACL user again from
        // the field.
        listAcls(m_serv);
    }


    //----
    private void delAcl() {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;
        condLog();
        condLog("--------------------------------- Deleting ACLs --------------------------------------");
        int row = aclTable.getSelectedRow();
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("Row="+row);
        // getSelectedRow() returns -1 when nothing is selected.
        if (-1 == row) {
            SpdError.showError("Must select an ACL from list to delete.");
            return;
        }
        String res = (String) aclTblModel.getValueAt(row, AclTableModel.COL_RESOURCE);
        if ( null != res && 0 == res.length() )
            res = null;         // Fall thru if this is a sub object (column or group).
        
        // Look for res col and if found, will use that as resource.
        while (-1 < row && null == res) {
            --row;
            if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
                DiagDialog.writeln("Parent not found, looking at row "+row);
            res = (String) aclTblModel.getValueAt(row, AclTableModel.COL_RESOURCE);
            if ( null != res && 0 == res.length() )
                res = null;
        }

        // If Res is still null then we looked up at all items and failed.
        if (-1 == row)
        {
          int nbr = 207;
          java.lang.Error err = new java.lang.Error("row selection failure on delete.\n"+this.getClass().getName()+".delAcl()");
          SpdError.internalError(err, nbr, true);
        }

        // Res was found.
        String col = (String) aclTblModel.getValueAt(row, AclTableModel.COL_COLUMN);
        String type = (String) aclTblModel.getValueAt(row, AclTableModel.COL_TYPE);
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("Deleting res=\""+res+"\" col=\""+col+"\" type="+type);
        oper.doAclDel( res, type, col );
        if (oper.errorOccurred()) {
            String tmpTxt = new String("Delete ACL failed. ");
            SpdError.showError(tmpTxt+"\n" + oper.getErrorTxt());
            setStatusField(tmpTxt+oper.getErrorTxt());
            condLog("*** ERROR *** "+tmpTxt );
            return;
        }
        listAcls(m_serv);
    }



    //----
    private void modUserAcl() {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

       if (null == oper)
       { checkConnection();
         java.lang.Error err = new java.lang.Error("null oper class on: "+this.getClass().getName()+".modUserAcl()");
         SpdError.internalError( err, 208, true );
       }

        condLog();
        condLog("------------------------------- Modifying User ACLs -----------------------------------");

        int row = aclTable.getSelectedRow();
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
            DiagDialog.writeln("Row="+row);
        if (-1 == row) {
            SpdError.showError("Must select an ACL from list to add to.");
            return;
        }
        String res = (String) aclTblModel.getValueAt(row, AclTableModel.COL_RESOURCE);
        if ( null != res && 0 == res.length() )
            res = null;         // Fall thru if this is a sub object (column or group).
        
        // Look for res col and if found, will use that as resource.
        while (-1 < row && null == res) {
            --row;
            if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
                DiagDialog.writeln("Parent not found, looking at row "+row);
            res = (String) aclTblModel.getValueAt(row, AclTableModel.COL_RESOURCE);
            if ( null != res && 0 == res.length() )
                res = null;
        }

        // If Res is still null then we looked up at all items and failed.
        if (-1 == row || null == res || 0 == res.length())
        {
          checkConnection();
          int nbr = 209;
          java.lang.Error err = new java.lang.Error("row selection failure on : "+this.getClass().getName()+".modUserAcl()");
          SpdError.internalError(err, nbr, true);
        }

        // Type and column are read from the parent row found above.
        String type = (String) aclTblModel.getValueAt(row, AclTableModel.COL_TYPE);
        String col = (String) aclTblModel.getValueAt(row, AclTableModel.COL_COLUMN);
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
        {
            DiagDialog.writeln("        Resource =\""+res);
            DiagDialog.writeln("        Type     =\""+type);
            DiagDialog.writeln("        Column   =\""+col);
        }
        
        // Now pop up editor dialog for acl information to add.
        if ( null == modUsrDialog )
            modUsrDialog = new AclAddUsrDialog(MainConsole.getWorkspace());
        else
            modUsrDialog.show();

        // Return if dialog presented and cancelled.
        if ( false == modUsrDialog.doAdd() )
            return;

        // Get user and permission now.
        String usr = modUsrDialog.getUser();
        // The user from the dialog must be non-blank before the server call.
        if ( 0 == usr.trim().length() ) {
            String tmpTxt = new String("Must specify a user. ");
            SpdError.showError(tmpTxt);
            return;
        }
        int priv = modUsrDialog.getPriv();
        if(DiagDialog.getOption(DiagDialog.ACL_DETAILS))
        {
            DiagDialog.writeln("        User     =\""+usr);
            DiagDialog.writeln("        Priv     =\""+priv);
        }

        oper.doAclModUser( res, type, col, usr, priv );
        if (oper.errorOccurred()) {
            String tmpTxt = new String("Add User ACL failed. ");
            SpdError.showError(tmpTxt+"\n" + oper.getErrorTxt());
            setStatusField(tmpTxt+oper.getErrorTxt());
            condLog("*** ERROR *** "+tmpTxt );
            return;
        }
        listAcls(m_serv);
    }


    //----
    // AclChgListener call-back.
    public void aclChanged( AclItem parent, AclItem item, int chgOp, int newpriv ) {
        OperUtil oper = (null != m_serv) ? m_serv.getOper() : null;

       if (null == oper)
       {
         checkConnection();
         java.lang.Error err = new java.lang.Error("null oper class on: "+this.getClass().getName()+".aclChanged()");
         SpdError.internalError( err, 210, true );
       }

        condLog("    ----> ACL has Changed <----");

        // Each change kind maps to one server call. A default change sends the new privilege as
        // the ACL default with 0 for the group. A group change sends 0 for the ACL default and the
        // new privilege as the group default. A user change passes the item's grpName as the user.
        // No re-list follows any of these calls.
        switch (chgOp) {
        case DEF_PRIV_CHANGE:   // Resource default change
                  { if(DiagDialog.getOption(DiagDialog.ACL_DETAILS)) {
                      DiagDialog.writeln("    Starting doAclModDef");
                      DiagDialog.writeln("        Resource =\""+parent.resName);
                      DiagDialog.writeln("        Type     =\""+parent.resType);
                      DiagDialog.writeln("        Column   =\""+parent.colName);
                      DiagDialog.writeln("        AclDef   =\""+parent.acldef);
                      DiagDialog.writeln("        GrpDef   =\""+parent.grpdef);
                      DiagDialog.writeln("        NewPriv  =\""+newpriv);
                    }
                  oper.doAclModDef( parent.resName, parent.resType, parent.colName, newpriv, 0 );
                  }
                break;

        case GRP_PRIV_CHANGE:   // Group default change
                  { if(DiagDialog.getOption(DiagDialog.ACL_DETAILS)) {
                      DiagDialog.writeln("    Starting doAclModUser");
                      DiagDialog.writeln("        Resource =\""+parent.resName);
                      DiagDialog.writeln("        Type     =\""+parent.resType);
                      DiagDialog.writeln("        Column   =\""+parent.colName);
                      DiagDialog.writeln("        Grp Name =\""+item.grpName);
                      DiagDialog.writeln("        Perm     =\""+newpriv);
                    }
                  oper.doAclModDef( parent.resName, parent.resType, parent.colName, 0, newpriv );
                  }
                break;


        case USR_PRIV_CHANGE:   // User change
                  { if(DiagDialog.getOption(DiagDialog.ACL_DETAILS)) {
                      DiagDialog.writeln("    Starting doAclModUser");
                      DiagDialog.writeln("        Resource =\""+parent.resName);
                      DiagDialog.writeln("        Type     =\""+parent.resType);
                      DiagDialog.writeln("        Column   =\""+parent.colName);
                      DiagDialog.writeln("        Grp Name =\""+item.grpName);
                      DiagDialog.writeln("        Perm     =\""+newpriv);
                    }
                  oper.doAclModUser( parent.resName, parent.resType, parent.colName, item.grpName, newpriv );
                  }
                break;

        // Bad call-back op.
        default: {
                  // An unknown change code is reported with a false final flag. No server call is
                  // made.
                  int nbr = 211;
                  java.lang.Error err = new java.lang.Error("Unknown privilege chgOp in callback.");
                  SpdError.internalError(err, nbr, false);
                }
        }
    }


    /**
     * Create view specific actions.
     */
    private void createActions() {
        String resKey;
        condLog("Creating ACL-Mgr Actions.");
        resKey = "Plugin.AclMgr.Action";
        // Only the connect action starts enabled. The others wait for setOpButEnabled(true) after
        // a connection.
        connAction = new SpdAction (resKey+".Connect",    this, "ConnectServer",   bundle, true);
        listAction = new SpdAction (resKey+".List",       this, "List",           bundle, false);
        addAction =  new SpdAction (resKey+".Add",        this, "Add",            bundle, false);
        delAction =  new SpdAction (resKey+".Delete",     this, "Delete",         bundle, false);
        modAction =  new SpdAction (resKey+".AddAclUsr",  this, "AddUser",        bundle, false);

        // Delete has no mnemonic key.
        connAction.putValue("MnemonicKey",new Integer(('C')));
        listAction.putValue("MnemonicKey",new Integer(('L')));
        addAction.putValue("MnemonicKey",new Integer(('A')));
        modAction.putValue("MnemonicKey",new Integer(('U')));
    }

    /**
     * Set whether operation buttons are enabled or not.
     * @param b - if true then buttons are enabled otherwise disabled.
     */
    private void setOpButEnabled(boolean b) {
        if(DiagDialog.getOption(DiagDialog.CONNECTION))
            DiagDialog.writeln("ACL-Mgr Actions Enabled: "+b);

        listAction.setEnabled(b);
        addAction.setEnabled(b);
        delAction.setEnabled(b);
        modAction.setEnabled(b);

        // Only enabled aclusrField if connector is special.
        if ( m_serv.isAclSpecial() )
            aclusrField.setEnabled(b);
        else {
            aclusrField.setEnabled(false);
            aclusrField.setText(m_serv.getUsername());
        }
    }

    //----
    public String toString() {
        return "AclMgr";
    }

    /**
     *   Conditional debug logging hook with no text.
     */
    public static void condLog() {
        // Empty text gives a blank separator line in the log when logging is active.
        condLog("");
    }

    /**
     *   Conditional debug logging hook; currently does nothing.
     *  @param txt - text to log
     */
    public static void condLog(String txt) {
    }
}//end AclMgr
