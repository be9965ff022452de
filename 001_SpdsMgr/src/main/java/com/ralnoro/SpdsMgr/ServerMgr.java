/*
 * Provides the server-manager view: a read-only log text area, a row of buttons bound to four
 * actions, and a status panel. The refresh-domains, refresh-parameters and operator-command
 * actions are enabled together by `setOpButEnabled`. `checkConnection` enables them only when the
 * shared `ServUtil` reports a working connection with special ACL rights, and it runs whenever the
 * console calls `refresh`, `getNode` or `getComponent`. Each operational action gets the
 * `OperUtil` from the connection, clears the log and appends the text it returns. Debug lines go
 * through `condLog`, which is switched off here, while connection diagnostics depend on
 * `DiagDialog` options.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ServerMgr extends SpdMgr implements ActionListener
{
	protected JPanel panel;
    /**
     * The four actions are created by `createActions` before the panel is built, because the
     * buttons and the action lists all refer to these fields.
     */
    protected Action connAction      = null;
    protected Action refreshDomAction= null;
    protected Action refreshPrmAction= null;
    protected Action operCmdAction   = null;

    private JTextArea operTxt;
    private JTextArea txtLog;
	private SpdsConnectDialog connDialog  = null;
	/**
	 * Created on the first operator command and reused afterwards.
	 */
	private ServOperCmdDialog cmdDialog   = null;

    /**
     * With this false, both `condLog` overloads print nothing.
     */
    private final static boolean condLog = false;
    
	protected static WAdminResource bundle = 
                    new WAdminResource(ServerMgr.class);
    
	//============================== Constructor ==============================
	public ServerMgr(NodeInterface node, ServUtil serv)
	{
		super(node, serv);

		condLog("Server View being created.");
		
		String  m_labelPrefix = "Plugin.ServerMgr.Main.Label.";
		String  m_tipPrefix   = "Plugin.ServerMgr.Main.ToolTip.";
		
		// Must come before the buttons are built below, since each `JButton` takes one of these
		// actions.
		createActions();
		
		// !!!!!!!!!!!!!!!!!!!! Create the main panel.
		panel = new JPanel(new BorderLayout());
		// Publishes the panel through the superclass field as this manager's component.
		m_component = panel;

		// !!!!!!!!!!!!!!!!!!!! Create a text area and add it to
		// the main panel.
		txtLog = new JTextArea(25,80);
		txtLog.setLineWrap(true);
		// With word wrapping off, long lines break at any character rather than at word
		// boundaries.
		txtLog.setWrapStyleWord(false);
		txtLog.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(txtLog);
		panel.add(scrollPane, BorderLayout.CENTER);
		
		// !!!!!!!!!!!!!!!!!!!! Create a Panel for the command toggles.
		JPanel cmdPanel = new JPanel(new GridLayout(0, 1, 12, 12));
		// !!!!!!!!!!!!!!!!!!!! Create a Panel for the command buttons
		// and then add it to the command panel.
		JPanel butPanel = new JPanel(new GridLayout(0, 5, 12, 12));

		butPanel.add(new JButton(connAction));
		butPanel.add(new JButton(refreshDomAction));
		butPanel.add(new JButton(refreshPrmAction));
		butPanel.add(new JButton(operCmdAction));
		

		cmdPanel.add(butPanel);
		panel.add(cmdPanel, BorderLayout.NORTH);
		
		
		// !!!!!!!!!!!!!!!!!!!! Create the Status panel and add 
		// it to the bottom of the main panel.
		panel.add(getStatusPanel(), BorderLayout.SOUTH);
	}

	//============================= REFRESH MGR ===============================
    public void refresh()
    {
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln(getClass().getName() + "Plugin.refresh() performed.");
	    }
		// Refreshing only re-evaluates the connection and action states; it fetches no server
		// data.
		checkConnection();
    }

	//============================ METHOD =============================
	public List getToolBarActions()
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln("Plugin:ServerMgr getToolBarActions()");
	    }
		// Toolbar and context menu get the same four actions, in a new list each call.
		return(getServerMgrActions());
	}

	//============================================================================
	public List getContextMenuActions()
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln("Plugin:ServerMgr getContextMenuActions().");
	    }
		return(getServerMgrActions());
	}

	//============================================================================
	private List getServerMgrActions()
	{
		List actionsList = new ArrayList();
		actionsList.add(connAction);
        actionsList.add(refreshDomAction);
        actionsList.add(refreshPrmAction);
        actionsList.add(operCmdAction);
		
		return(actionsList);
	}

	//============================= METHOD ===============================
	public NodeInterface getNode()
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln("Plugin:ServerMgr getNode(): " + m_node);
	    }
		// Calling `checkConnection` here means action states and status text match the connection
		// whenever the console fetches this node.
		checkConnection();
		return(m_node);
	}

	//============================= METHOD ===============================
	public Component getComponent()
	{
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln("Plugin:ServerMgr.getComponent()");
	    }
		// The same check runs each time the console asks for the component, before it is
		// displayed.
		checkConnection();
		return(panel);
	}

	//============================= METHOD ===============================
	public void pluginChange(PluginChangeEvent evt)
	{
		int etype = evt.getEventType();
        if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS)) {
            DiagDialog.writeln("Plugin:ServerMgr pluginChange(Event): " + etype);
	    }
		
		// The panel is shown only for event type 4; any other event type hides it.
		if (etype == 4) {
			panel.setVisible(true);
		} else {
			panel.setVisible(false);
		}
	}
	
	//==================================ACTION==================================
	public void actionPerformed(ActionEvent ae)
	{
		String cmdStr = ae.getActionCommand().toLowerCase();
		
        if (DiagDialog.getOption(DiagDialog.GUI_ACTIONS)) {
            DiagDialog.writeln("ServerMgr Action: \"" + cmdStr + "\"");
	    }

		// After the shared handler deals with the event, the connection is read again to decide
		// whether the operational actions are enabled.
		if (commonActionPerformed(ae)) {
			// COMMON ACTION METHOD has already done it's thing.

			if (null == m_serv || m_serv.connectionFailed()) {
				connectionLostFailed();
			} else {
				connectionEstablished();
			}
		} else if (ae.getActionCommand().equalsIgnoreCase("refreshdom")) {
			condLog();
			condLog("-------------------------- Refreshing Domains ----------------------------------------");
			refreshDomains();
		} else if (ae.getActionCommand().equalsIgnoreCase("refreshprm")) {
			condLog();
			condLog("------------------------- Refreshing Parameters --------------------------------------");
			refreshParms();
		} else if (ae.getActionCommand().equalsIgnoreCase("doopercmd")) {
			condLog();
			condLog("---------------------- Performing Operator Command -----------------------------------");
			performOperCmd();
		} else if (ae.getActionCommand().equalsIgnoreCase("dodevcmd")) {
			condLog();
			condLog("---------------- Performing Development/Test Command ------------------------------");
		} else {
			// An unknown command is reported in the status field rather than thrown.
			setStatusField("Error Unrecognized Action Event: \"" 
								+ ae.getActionCommand() + "\" " 
								+ ae);
		}
	}
	
	//============================= CONNECTION ESTABLISHED ==============================
	private void connectionEstablished()
	{
		// !!!!!!!!!!!!!!!!!!!! Perform any actions needed for
		// this manager upon establishment of a connection.
        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
            DiagDialog.writeln(getClass().getName() + " Connection " + "Established.");
	    }
		// Reached only when the connection has not failed, so privilege alone decides the state of
		// the operational actions.
		setOpButEnabled(m_serv.isAclSpecial());   // operator actions need a privileged connection
	}
	
	//============================= CONNECTION LOST FAILED ==============================
	private void connectionLostFailed()
	{
		// !!!!!!!!!!!!!!!!!!!! Perform any actions needed for
		// this manager upon loss/failure of a connection.
        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
            DiagDialog.writeln(getClass().getName() + " Connection " + "Lost/Failed.");
	    }
		// All three operational actions are disabled together.
		setOpButEnabled(false);
	}

	//============================= REFRESH DOMAINS ==============================
	private void refreshDomains()
	{
		if (null == m_serv) {
			return;
		}
		
		OperUtil oper = m_serv.getOper();
		
		// The log is cleared first so it shows only this refresh's result.
		txtLog.setText("");
		String result = oper.doSrvmgrRefresh("domains");
		txtLog.append(result);
	}
	
	//============================= REFRESH PARMS ==============================
	private void refreshParms()
	{
		if (null == m_serv) {
			return;
		}
		
		OperUtil oper = m_serv.getOper();
		
		txtLog.setText("");
		String result = oper.doSrvmgrRefresh("parms");
		txtLog.append(result);
	}
	
	//============================= PERFORM OPER CMD ==============================
	private void performOperCmd()
	{
		if (null == m_serv) {
			condLog("Aborting Operator Command: null server");
			return;
		}
		
		condLog("Getting operator instance.");
		OperUtil oper = m_serv.getOper();
		
		if (null == cmdDialog) {
			condLog("Creating new Oper Cmd Dialog");
			// One dialog instance is kept, so its text field still holds the previous command when
			// it is shown again.
			cmdDialog = new ServOperCmdDialog(MainConsole.getWorkspace());
		}
		condLog("Showing Oper Cmd Dialog");
		// The dialog is modal, so this blocks until the user performs, cancels or closes it; only
		// then is `doCmd` read.
		cmdDialog.show();
		
		condLog("Checking if Oper Command is to be performed.");
		if (true == cmdDialog.doCmd()) {
			condLog("    Yes");
			txtLog.setText("");
			String cmd = cmdDialog.getOperCmd();
			condLog("Cmd Str: " + cmd);
			// The command text arrives already trimmed and checked to be non-blank by the dialog.
			String result = oper.doOperSystemCmd(cmd);
			txtLog.append(result);
		} else {
			condLog("    No");
		}
	}

	//============================ CREATE ACTIONS =============================
	private void createActions()
	{
		condLog("Creating Server-Mgr Actions.");

		String resKey ="Plugin.ServerMgr.Action";
		// The resource key prefix plus a suffix selects each action's text; the third argument is
		// the command string that `actionPerformed` matches.
		connAction       = new SpdAction(resKey + ".Connect",    this, 
								"ConnectServer", bundle, true);
		refreshDomAction = new SpdAction(resKey + ".RefreshDom", this, 
								"RefreshDom", bundle, false);
		refreshPrmAction = new SpdAction(resKey + ".RefreshPrm", this, 
								"RefreshPrm", bundle, false);
		operCmdAction    = new SpdAction(resKey + ".PerformCmd", this, 
								"DoOperCmd", bundle, false);
        // Only three actions get mnemonics; `operCmdAction` has none.
        connAction       .putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
        refreshDomAction .putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
        refreshPrmAction .putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
	}
	
	//============================ SET OP BUT ENABLED =============================
	private void setOpButEnabled(boolean b)
	{
		refreshDomAction.setEnabled(b);
		refreshPrmAction.setEnabled(b);
		operCmdAction.setEnabled(b);
	}

	//============================ CHECK CONNECTION ==============================
	/********************************************************************************/
	/** Sets enabled operational actions according to current server connection and 
	*	type of connection (privileged or not) 
	*	
	*	@return True if operational actions are enabled.
	*/
	private boolean checkConnection()
	{
		// A null `m_serv` is reported through `SpdError.internalError` with code 401.
		if (null == m_serv) {
            java.lang.Error err = 
                new java.lang.Error("m_serv is NULL.");
            SpdError.internalError(err, 401, true);
		}

		boolean connected = !m_serv.connectionFailed();
		boolean special   = m_serv.isAclSpecial();
		// Worked cases: connected and special gives enable true; connected but not special gives
		// false and the non-privileged status; not connected gives false with a cleared status
		// field.
		boolean enable    = connected && special;
        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
		    logPrint("Checking ServerMgr Serv Connection.");
		    logPrint("Connected: " 
						+ connected 
						+ "  Special: " 
						+ special
						+ "  Enabled: "
						+ enable);
	    }

		// enable/disable actions
		updateConnectionStatus();
		setOpButEnabled(enable);
        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
		    logPrint("    enable=" + enable);
		    logPrint("    Button Enabled? " + enable);
	    }

		// show/clear status field
		if (connected && !special) {
			// tell the user he is non-privileged
			setStatusField("*** Non-Privileged Connection ***");
		} else {
			// clear the status field
			setStatusField();
		}

		// hide/clear display text area
		if (!enable) {
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                logPrint("    clearing display area");
            }
			// When operations are disabled, old output is cleared so it does not stay on screen.
			txtLog.setText("");
		}

		return(enable);
	}
	
	//============================ TO STRING =============================
	public String toString()
	{
		// A fixed label, the same for every instance.
		return(new String("ServerMgr"));
	}
	
	// ******************************************** DEBUGGING ********************************
	public static void condLog()
	{
		condLog("");
	}
	public static void condLog(String s)
	{
		if (condLog) {
			logPrint(s);
		}
	}
}
