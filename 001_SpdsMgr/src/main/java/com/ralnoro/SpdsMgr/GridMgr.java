/*
 * Builds and drives the Swing view for the grid plugin: a topology tree on the left, a read-only
 * text area on the right, a row of four action buttons above and the inherited status panel below.
 * Button clicks arrive in actionPerformed, which either hands the event to the inherited common
 * handling or runs a grid operation after checking that m_serv is connected and reports a grid
 * node. Tree selections put the chosen node's text in the text area and decide whether the
 * table-info action is enabled. checkConnection runs whenever the console refreshes or asks for
 * the node or component, and recomputes which actions are enabled from the connection and its
 * privilege.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class GridMgr extends SpdMgr implements ActionListener, TreeSelectionListener {
	protected JPanel panel;

	private JTextArea txtLog = null;
	private JTree tree = null;
	private GridTree gridTree = null;
	private GridTreeModel treeModel = null;

	/**
	 * Holds a node only while a GridTopoLeaf is selected; it is reset to null on a root or branch
	 * selection and before the tree is refreshed or monitoring starts.
	 */
	private GridTopoLeaf selectedLeaf = null;

	//
	// Now we need a bundle
	// which maps the gereric names to the phyical
	// names/strings used in the application.
	//
	protected static WAdminResource bundle = new WAdminResource(GridMgr.class);

	// Now variables to hold our Actions.
	// used by all menus/toolbars/context menus etc.
	protected Action connAction = null;
	protected Action refreshTopoAction = null;
	protected Action enableEventAction = null;
	protected Action getTblInfoAction = null;	
	protected Action devCmdAction = null;

	private SpdsConnectDialog connDialog = null;

	/**
	 * The event-monitor thread created by startGridEventMonitoring; while it exists and has not
	 * terminated, setOpButEnabled keeps the enable-event action disabled.
	 */
	private GridAsyncUtil gau = null;
	
	/**
	 * Fixed switch read by the static condLog(String); while true, those messages always go to
	 * logPrint.
	 */
	private static final boolean condLog = true;
	private static final boolean traceLog = false;
	private static final boolean doTestAction = false;

	public GridMgr(NodeInterface node, ServUtil su) {
		super( node, su );
		traceLog(">>>GridMgr.GridMgr Constructor"); 

		GridMgr.condLog("Grid View being created.");

		String m_labelPrefix = "Plugin.GridMgr.Main.Label.";
		String m_tipPrefix = "Plugin.GridMgr.Main.ToolTip.";
		// createActions must run before the buttons are built, since each JButton is made from its
		// Action.
		createActions();

		// Main panel
		panel = new JPanel(new BorderLayout() );
		// m_component is set to the same panel that getComponent returns.
		m_component = panel;

		// top level containers.
		txtLog = createTxtArea();
		JScrollPane txtScrollPane = new JScrollPane(txtLog);

		// createTopoTree reads m_serv at this point, so the tree starts as an empty root unless
		// the server is already connected and is a grid node.
		tree = createTopoTree();
		JScrollPane treeScrollPane = new JScrollPane(tree);

		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				treeScrollPane, txtScrollPane);
		splitPane.setOneTouchExpandable(true);
		// The tree side starts 190 pixels wide, both sides can shrink to 100 by 50 pixels, and the
		// one-touch arrows collapse either side.
		splitPane.setDividerLocation(190);
		Dimension minSize = new Dimension(100, 50);
		treeScrollPane.setMinimumSize(minSize);
		txtScrollPane.setMinimumSize(minSize);
		panel.add(splitPane, BorderLayout.CENTER);

		JPanel cmdPanel = new JPanel(new GridLayout(0, 1, 12, 12));
		// Zero rows with four columns puts the four buttons in one row; cmdPanel stacks that row
		// in a single column.
		JPanel butPanel = new JPanel(new GridLayout(0, 4, 12, 12));
		butPanel.add(new JButton(connAction));
		butPanel.add(new JButton(refreshTopoAction));
		butPanel.add(new JButton(enableEventAction));
		butPanel.add(new JButton(getTblInfoAction));			
		cmdPanel.add(butPanel);
		panel.add(cmdPanel, BorderLayout.NORTH);

		panel.add(getStatusPanel(), BorderLayout.SOUTH);
		traceLog("    <<<<GridMgr.GridMgr Constructor"); 
	}

	/**
	 * Only logs and re-runs checkConnection, which updates the status line, the text area and the
	 * enabled state of the actions.
	 */
	public void refresh() {
		if( !DiagDialog.getOption(DiagDialog.PLUGIN_OPS) ) {}
		DiagDialog.writeln(this.getClass().getName() + "Plugin.refresh() performed.");
		checkConnection();
	}

	@Override public List getToolBarActions() {
		if( !DiagDialog.getOption(DiagDialog.PLUGIN_OPS) ) {}
		DiagDialog.writeln("Plugin:GridMgr getToolBarActions()");
		return getGridMgrActions();
	}

	@Override public List getContextMenuActions() {
		if( !DiagDialog.getOption(DiagDialog.PLUGIN_OPS) ) {}
		DiagDialog.writeln("Plugin:GridMgr getContextMenuActions().");
		return getGridMgrActions();
	}

	/**
	 * Returns a new list on each call, always in the order connect, refresh topology, event
	 * monitoring, table info, so the toolbar and the context menu offer the same four actions.
	 */
	private List getGridMgrActions() {
		traceLog(">>>GridMgr.getGridMgrActions"); 
		List actionsList = new ArrayList();

		actionsList.add(connAction);
		actionsList.add(refreshTopoAction);
		actionsList.add(enableEventAction);
		actionsList.add(getTblInfoAction);
		
		traceLog("    <<<<GridMgr.getGridMgrActions"); 
		return actionsList;
	}

	/**
	 * Each request re-runs checkConnection, so the action states match the current connection
	 * whenever the console asks for the node.
	 */
	@Override public NodeInterface getNode() {
		if( !DiagDialog.getOption(DiagDialog.PLUGIN_OPS) ) {}
		DiagDialog.writeln("Plugin:GridMgr getNode(): " + m_node);
		checkConnection();
		return ( m_node );
	}

	/**
	 * As with getNode, the connection is checked again before the panel is handed out.
	 */
	@Override public Component getComponent() {
		if( !DiagDialog.getOption(DiagDialog.PLUGIN_OPS) ) {}
		DiagDialog.writeln("Plugin:GridMgr.getComponent()");
		checkConnection();
		return ( panel );
	}

	@Override public void pluginChange(PluginChangeEvent evt) {
		int etype = evt.getEventType();
		if( !DiagDialog.getOption(DiagDialog.PLUGIN_OPS) ) {}
		DiagDialog.writeln("Plugin:GridMgr pluginChange(Event): " + etype);

		// Only event type 4 shows the panel; every other event type hides it.
		if( etype == 4 ) {
			panel.setVisible(true);
		} // Selected
		else {
			panel.setVisible(false);
		}
	}

	// Get all the messages from the Action object.
	@Override public void actionPerformed(ActionEvent ae) {
		// Lowercased only for the log line; the matching below uses equalsIgnoreCase on the
		// original command.
		String cmdStr = ae.getActionCommand().toLowerCase();
		if( !DiagDialog.getOption(DiagDialog.GUI_ACTIONS) ) {}
		DiagDialog.writeln("GridMgr Action: \"" + cmdStr + "\"");
		// if this is a common action then
		if (commonActionPerformed(ae)) {
			if ((null != m_serv) && (!m_serv.connectionFailed())) {
				connectionEstablished();
			} else {
				connectionLostFailed();
			}
		} else {
			// ok so it's not common so do our special ones.
			if (ae.getActionCommand().equalsIgnoreCase("refreshtopo")) {
				traceLog(">>>>GridMgr.actionPerformed: refresh grid topology"); 
				condLog();
				condLog("---------------------- Refreshing Grid Topology --------------------------------");
				refreshTopology();
				// Cleared after the refresh because the text area may still show details of a node
				// from the old tree.
				txtLog.setText("");
				traceLog("    <<<<GridMgr.actionPerformed: refresh grid topology "); 
			} else if (ae.getActionCommand().equalsIgnoreCase("enableevent")) {
				traceLog(">>>>GridMgr.actionPerformed: start Grid Event Monitor"); 
				condLog();
				condLog("---------------------- Starting Grid Event Monitoring --------------------------");
				startGridEventMonitoring();
				traceLog("    <<<<GridMgr.actionPerformed: start Grid Monitoring"); 
			} else if (ae.getActionCommand().equalsIgnoreCase("gettblinfo")) {
				traceLog(">>>>GridMgr.actionPerformed: Get Tbl Info"); 
				condLog();
				condLog("------------------------- Get Table Info -----------------------------------------");
				performGetTablesInfo();
				traceLog("    <<<<GridMgr.actionPerformed: Get Tbl Info"); 
			} else if (ae.getActionCommand().equalsIgnoreCase("dodevcmd")) {
				traceLog(">>>>GridMgr.actionPerformed: doing development cmd"); 
				condLog();
				condLog("---------------- Performing Development/Test Command ------------------------------");
				performDevCmd();
				traceLog("    <<<<GridMgr.actionPerformed: development cmd done"); 
			} else {
				setStatusField("Error Unrecognized Action Event: \""
						+ ae.getActionCommand() + "\" " + ae);
			}
		}
	}

	/**
	 * Reached after a handled common action when m_serv exists and has not failed; enables refresh
	 * and, unless a monitor thread is still running, event monitoring.
	 */
	private void connectionEstablished() {
		if( DiagDialog.getOption(DiagDialog.CONNECTION) ) 
			DiagDialog.writeln(this.getClass().getName()
					+ " Connection " + "Established.");
		setOpButEnabled(true);
	}

	/**
	 * Passing false also turns off the table-info action.
	 */
	private void connectionLostFailed() {
		if( DiagDialog.getOption(DiagDialog.CONNECTION) ) 
			DiagDialog.writeln(this.getClass().getName()
					+ " Connection " + "Lost/Failed.");
		setOpButEnabled(false);
	}

	/**
	 * The connection test runs first so that isGridNode is only called on a non-null, live m_serv;
	 * either failure just logs and returns without touching the tree.
	 */
	private void refreshTopology() {
		traceLog(">>>>GridMgr.refreshTopology"); 
		if ((null != m_serv) && (!m_serv.connectionFailed())) {
			// If we're connected to a session server, then
			// ok. If we're NOT connected not much we can do here.
		} else {
			DiagDialog.writeln("Not connected to a server");
			traceLog("    <<<<GridMgr.refreshTopology"); 
			return;
		}

		// we're connected.
		if (! m_serv.isGridNode() ) {
			DiagDialog.writeln("Not a Grid Node");
			traceLog("    <<<<GridMgr.refreshTopology"); 
			return;
		} 

		// Ok got a good server this connection
		String hostname = m_serv.getGridMgrHost();
		int port = m_serv.getGridMgrPort();

		// The old selection would point into the tree that is about to be rebuilt.
		selectedLeaf = null;

		// This is the master call to refresh the tree
		gridTree.refreshGridTree(hostname, port);
		traceLog("    <<<<GridMgr.refreshTopology"); 
	}

	/**
	 * Uses the same two guards as refreshTopology before starting the monitor.
	 */
	private void startGridEventMonitoring() {
		traceLog(">>>>GridMgr.startEventMonitoring"); 
		if ((null != m_serv) && (!m_serv.connectionFailed())) {
			// If we're connected to a session server, then
			// ok. If we're NOT connected not much we can do here.
		} else {
			DiagDialog.writeln("Not connected to a server");
			traceLog("    <<<<GridMgr.startEventMonitoring"); 
			return;
		}

		// we're connected.
		if (! m_serv.isGridNode() ) {
			DiagDialog.writeln("Not a Grid Node");
			traceLog("    <<<<GridMgr.startEventMonitoring"); 
			return;
		} 

		String hostname = m_serv.getGridMgrHost();
		int port = m_serv.getGridMgrPort();
		
		OperUtil gridOper = m_serv.getGridOper();

		selectedLeaf = null;
		Frame frame = MainConsole.getWorkspace();
		// The monitor gets the main workspace frame plus the grid manager host, port and operation
		// helper from m_serv; the getState check in setOpButEnabled compares it with Thread.State
		// values.
		gau = new GridAsyncUtil(frame, hostname, port, gridOper);
		gau.start();

		// Disabling here stops a second monitor from being started from this button;
		// setOpButEnabled keeps it off until the thread has terminated.
		enableEventAction.setEnabled(false);	
		traceLog("    <<<<GridMgr.startEventMonitoring"); 
	}

	/**
	 * Runs the same connection and grid-node guards, then only shows an information dialog naming
	 * the spdsls command and library path.
	 */
	private void performGetTablesInfo() {
		traceLog(">>>GridMgr.performGetTablesInfo"); 
		if ((null != m_serv) && (!m_serv.connectionFailed())) {
			// If we're connected to a session server, then
			// ok. If we're NOT connected not much we can do here.
		} else {
			DiagDialog.writeln("Not connected to a server");
			traceLog("    <<<<GridMgr.performGetTablesInfo"); 
			return;
		}

		// we're connected.
		if (! m_serv.isGridNode() ) {
			DiagDialog.writeln("Not a Grid Node");
			traceLog("    <<<<GridMgr.performGetTablesInfo"); 
			return;
		} 
		String libPath = "/data/spds46_install/data/asd02/asdgrd01";
		SpdError.showInfo("Feature NOT Implemented\n" +
				"Table info would be obtained via cmd:\n\n" +
				"spdsls -info -o -s -n -verbose " + libPath + "\n\n");
		traceLog("    <<<<GridMgr.performGetTablesInfo"); 
	}

	/**
	 * Runs a fixed command line through Runtime.exec, echoes each line of its standard output to
	 * the diagnostics window and to System.out, and prints the stack trace of any exception.
	 */
	private void performDevCmd() {
		traceLog(">>>GridMgr.performDevCmd");
		String cmdLine = "cmd /c dir";
		
		try	{
			DiagDialog.writeln("Executing: \"" + cmdLine + "\"");
			Process p = Runtime.getRuntime().exec(cmdLine);

			DiagDialog.writeln("    Creating input reader");
			BufferedReader input = 
					new BufferedReader(new InputStreamReader(p.getInputStream()));
			DiagDialog.writeln("    Reading input");
			String line=null;
			// readLine returns null once the process closes its output, which ends the loop.
			while((line=input.readLine()) != null) {
				DiagDialog.writeln("        \"" + line + "\"");				
				System.out.println(line);
			}
			input.close();	      
		} catch (Exception err)	{
			err.printStackTrace();
		}
		
		traceLog("    <<<<GridMgr.performDevCmd");
	}
	
	/** set up "actions" for our meny items */
	private void createActions() {
		if( condLog ) 
			condLog("Creating Grid-Mgr Actions.");
		String resKey = "Plugin.GridMgr.Action";
		// Each action takes its resources from bundle under Plugin.GridMgr.Action plus its own
		// suffix; the third argument is the command string that actionPerformed matches.
		connAction = new SpdAction(resKey + ".Connect", this, "ConnectServer",
				GridMgr.bundle, true);
		refreshTopoAction = new SpdAction(resKey + ".RefreshTopo", this, "RefreshTopo",
				GridMgr.bundle, false);
		enableEventAction = new SpdAction(resKey + ".EnableEvent", this, "EnableEvent",
				GridMgr.bundle, false);
		getTblInfoAction = new SpdAction(resKey + ".GetTblInfo", this, "GetTblInfo",
				GridMgr.bundle, false);		
		
		// Keyboard mnemonics: C for connect, R for refresh, M for monitoring, T for table info.
		connAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
		refreshTopoAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
		enableEventAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_M));	
		getTblInfoAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
	}

	private JTextArea createTxtArea() {
		// 25 rows by 80 columns; lines wrap at any character rather than at word boundaries, and
		// the user cannot edit the text.
		JTextArea txt = new JTextArea(25, 80);
		txt.setLineWrap(true);
		txt.setWrapStyleWord(false);
		txt.setEditable(false);
		return (txt);
	}

	// Factory method
	private JTree createTopoTree() {
		traceLog(">>>>GridMgr.createTopoTree");

		if ((null != m_serv) && (!m_serv.connectionFailed())) {
			// If we're connected.
			if (m_serv.isGridNode()) {
				// and we're a grid node then
				gridTree = new GridTree(m_serv.getGridMgrHost(), 
										m_serv.getGridMgrPort());
			} else {
				// Not Connected or Not a Grid Node   
				gridTree = new GridTree();
			}
		} else {
			// Not Connected or Not a Grid Node   
			gridTree = new GridTree();
		}

		// Grid Root/Empty Grid Tree.

		DefaultMutableTreeNode treeTop = gridTree.getGridRoot();

		// The model is rooted at gridTree's root, and setJTree hands the finished JTree back so
		// that gridTree holds the tree that displays its nodes.
		treeModel = new GridTreeModel(treeTop);

		JTree tree = new JTree(treeModel);
		gridTree.setJTree(tree);

		// Allow one node at a time to be selected.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// Textual labels are not editable.
		tree.setEditable(false);

		tree.setShowsRootHandles(true);

		tree.putClientProperty("JTree.lineStyle", "Angled");

		// Add the tree selection listener
		tree.addTreeSelectionListener(this);

		return (tree);
	}

	/**
	 * Every selected node that is not a GridTopoLeaf, the root included, is cast to
	 * GridTopoBranch, so the tree must hold only these two node types. A leaf enables table info
	 * and becomes selectedLeaf; a root or branch disables it and clears selectedLeaf.
	 */
	@Override public void valueChanged(TreeSelectionEvent tse) {
		DiagDialog.writeln("Tree Selection Event: --------------------");
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
				tree.getLastSelectedPathComponent();

		// Null when nothing is selected; nothing is shown or changed in that case.
		if (null == node) {
			DiagDialog.writeln("Tree Selection Event NULL-Node!");
			return;
		}

		node.getUserObject();
		// 
		if (node.isRoot()) {
			DiagDialog.writeln("    Grid Manager Root: " + node);
			GridTopoBranch branch = (GridTopoBranch)node;
			// temp print...
			DiagDialog.writeln(branch.debugToString());
			txtLog.setText(branch.nodeToString()); // button to be marked disabled.
			setGetTblButEnabled(false);
			selectedLeaf = null;
		} else if (node instanceof GridTopoLeaf) {
			DiagDialog.writeln("    Leaf Node: " + node);
			GridTopoLeaf leaf = (GridTopoLeaf)node;
			// temp print...
			DiagDialog.writeln(leaf.debugToString());
			txtLog.setText(leaf.nodeToString()); // button to be marked enabled.
			setGetTblButEnabled(true);
			selectedLeaf = leaf;
		} else {
			DiagDialog.writeln("    Branch Node: " + node);
			GridTopoBranch branch = (GridTopoBranch)node;
			// temp print...
			DiagDialog.writeln(branch.debugToString());
			txtLog.setText(branch.nodeToString()); // button to be marked disabled.
			setGetTblButEnabled(false);
			selectedLeaf = null;
		}

		TreePath tp = tse.getPath();
		int cnt = tp.getPathCount();

		DiagDialog.writeln("Tree Path Element Count: " + cnt);
		DiagDialog.writeln("    ");

		// Prints the whole path on one line, for example root, host and leaf labels R, H and L
		// give "    R.H.L".
		for (int i = 0; i < cnt; i++) {
			node = (DefaultMutableTreeNode) tp.getPathComponent(i);

			if (0 == i) {
				DiagDialog.write("    ");
			} else {
				DiagDialog.write(".");
			}
			DiagDialog.write(node.toString());
		}
		DiagDialog.writeln();
	}


	/**
	 * Refresh follows b directly. Table info is only ever turned off here; only selecting a leaf
	 * in valueChanged turns it on.
	 */
	private void setOpButEnabled(boolean b) {
		refreshTopoAction.setEnabled(b);		
		
		// don't allow them to turn it off if we have a thread 
		// and it isn't dead
		if ( (null != gau) && (gau.getState() != Thread.State.TERMINATED) ) {
			enableEventAction.setEnabled(false);
		} else {
			enableEventAction.setEnabled(b);			
		}

		if (!b) {
			setGetTblButEnabled(b);			
		}
	}

	private void setGetTblButEnabled(boolean b) {
		getTblInfoAction.setEnabled(b);	
	}

	// Check the connection to the server to see if
	// we are either somehow not connected or an unpriviliged connection.
	private boolean checkConnection() {
		if (null == m_serv) {
			java.lang.Error err = new java.lang.Error("m_serv is NULL.");
			SpdError.internalError(err, 2301, true);
		}

		boolean connected = !m_serv.connectionFailed();
		boolean special = m_serv.isAclSpecial();
		boolean enable = (connected && special);

		if (!DiagDialog.getOption(DiagDialog.CONNECTION)) {}
		logPrint("Checking GridMgr Serv Connection.");

		logPrint("Connected: " + connected + "  Special: "
				+ special + "  Enabled: " + enable);

		updateConnectionStatus();

		setOpButEnabled(enable);

		if (!DiagDialog.getOption(DiagDialog.CONNECTION)) {}
		logPrint("    enable=" + enable);
		logPrint("    Button Enabled? " + enable);
		if (connected && (!special)) {
			setStatusField("*** Non-Privileged Connection ***");
		} else {
			setStatusField();
		}

		if (!enable) {
			if (!DiagDialog.getOption(DiagDialog.CONNECTION)) {}
			logPrint("    clearing display area");
			txtLog.setText("");
		}

		return enable;
	}

	@Override public String toString() {
		return ("GridMgr");
	}

	/*
	 * Logs an empty line.
	 */
	public static void condLog() {
		GridMgr.condLog("");
	}

	/*
	 * Conditional logging, controlled by the condLog flag.
	 */
	public static void condLog(String s) {
		// The static field of the same name is the switch; Java keeps field and method names
		// apart, so the test and the method do not clash.
		if (GridMgr.condLog) {
			GridMgr.logPrint(s);
		}
	}

	/*
	 * Trace logging. Enabled by a diagnostic option.
	 */
	private void traceLog() {
		traceLog(null);
	}

	/*
	 * Trace logging. Enabled by a diagnostic option.
	 */
	private void traceLog(String s) {
		// Unlike condLog, this is decided at run time by the GRID_TRACE diagnostic option.
		if (DiagDialog.getOption(DiagDialog.GRID_TRACE)) {
			GridMgr.logPrint(s);
		}
	}	
	
}
