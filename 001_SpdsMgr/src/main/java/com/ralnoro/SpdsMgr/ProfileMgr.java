/*
 * Presents a Swing panel for a profiler server. The panel holds a profile table, host and port
 * labels, Connect/List/Filter buttons and a status line. The connect command reads a
 * ProfilerConnectDialog, opens a fresh ProfileUtil and, on success, starts a ProfileMgrThread that
 * keeps pushing profile records into the shared ProfileTableModel. refresh, getNode and
 * getComponent each re-run checkConnection, which sets the list action, status text and table
 * contents from the state of m_profUtil. User names come from the OperUtil of the inherited m_serv
 * and are handed to the same table model. Reconnecting always disconnects first, and disconnecting
 * stops the reader thread before the ProfileUtil is closed.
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
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the ActionListener for its own three SpdActions and dispatches on their lower-cased
 * action command strings.
 */
public class  ProfileMgr extends SpdMgr implements ActionListener {

                
            
    protected   JPanel             panel;
    
    private   JTextField           aclusrField;    // provides current-usr name
    private   JLabel               statusField;    // conveys execution status
    private   JLabel               servLabel;      // label of server
    private   JLabel               portLabel;      // label of port
    private   JComboBox            resBox;         // dropdown of protected resources (servers)
    private   JComboBox            typeBox;        // dropdown of protected resource types
    private   JTextField           colField;       // provides current-col name    
	private   JTable               profileTable;         // table of profiles
	private   ProfileTableModel    profileTblModel;    // profile-table data
	private   Vector               currProfileVect;      // current profile vector
	private   Vector               usrVect   = null;   // user name vector
        
	private   ProfilerConnectDialog connDialog        = null;    // connection dialog
	private   AclAddDialog        addDialog         = null;    // add-acl dialog
	private   AclAddUsrDialog     modUsrDialog      = null;    // mod-usr dialog
	protected   ProfileUtil m_profUtil             = null;
	
	protected Action       connAction        = null;
	protected Action       listAction        = null;
	protected Action       filterAction      = null;
        
        /**
         * Reference to the response handling thread, initialized upon connection and nulled upon disconnection.
         */
        private ProfileMgrThread profileMgrThread = null;
        
        private static final boolean condLog     = false;   
    
        
    
    /* ======================================================================
     * L10N parameters
     */
	protected static WAdminResource bundle = new WAdminResource(ProfileMgr.class);
	/**
	 * Status texts are looked up by appending a suffix such as "NoConnect" or "Connecting" to this
	 * prefix.
	 */
	protected static final String m_statusPrefix = "Plugin.ProfileMgr.Status.";
       
	public ProfileMgr(NodeInterface node, ServUtil su) {
                super(node, su);
		condLogProfiler("Profiler View being created.");
                // These prefixes must be set before the host and port labels are built further
                // down, since those labels read m_labelPrefix.
                m_labelPrefix       = "Plugin.ProfileMgr.Main.Label.";
                m_tipPrefix         = "Plugin.ProfileMgr.Main.ToolTip.";
			
			
		// Must run before the button panel is built, because each JButton is constructed from one
		// of these Action fields.
		createActions();

		panel           = new JPanel(new BorderLayout());
		m_component     = panel;
	
		profileTblModel     = new ProfileTableModel(null,null); // HARD-CODE
		profileTblModel.setProfileMgr(this);
                profileTable        = new JTable(profileTblModel);   // create table
		profileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		final JScrollPane scrollPane = new JScrollPane(profileTable);
		panel.add(scrollPane, BorderLayout.CENTER);

		TableColumnModel colModel = profileTable.getColumnModel();


		colModel = profileTable.getColumnModel();

		final DefaultTableCellRenderer tcrCenter= 
			new DefaultTableCellRenderer();
		final DefaultTableCellRenderer tcrRight = 
			new DefaultTableCellRenderer();
		tcrCenter.setHorizontalAlignment(SwingConstants.CENTER);
		tcrRight.setHorizontalAlignment(SwingConstants.RIGHT);

		// Needs the model to report at least colWidths.length columns, or getColumn throws; e.g.
		// column 7 falls in 6..11 and is centred, column 4 is right-aligned, and columns 0 and 1
		// keep the default renderer.
		for (int i = 0; i < ProfileTableModel.colWidths.length; i++) {
			final TableColumn column = colModel.getColumn(i);
			column.setPreferredWidth(ProfileTableModel.colWidths[i]);


			if (  (2==i) ||  (3==i) || (6<=i && 11>=i) ) 
                        	column.setCellRenderer(tcrCenter);
			else if ( (4==i) ||(5==i) )                            
                        	column.setCellRenderer(tcrRight);
		}

		// button panel (at North)
		final JPanel cmdPanel = new JPanel(new GridLayout(0, 1, 12, 12));
			// Five grid columns hold only three buttons, so each button takes one fifth of the row
			// width.
			final JPanel butPanel = 
				new JPanel(new GridLayout(0, 5, 12, 12));
				butPanel.add(new JButton(connAction));
				butPanel.add(new JButton(listAction));
				butPanel.add(new JButton(filterAction));
			cmdPanel.add(butPanel);

			final JPanel cbPanel = new JPanel(new GridLayout(0, 3, 4, 4));

				// Both labels show the not-connected text until a confirmed connect request
				// replaces it with the dialog's server name and port.
				servLabel = new JLabel( bundle.getString(m_labelPrefix + "Host.txt") + ": " + bundle.getString(m_statusPrefix + "NoConnect"));
				cbPanel.add(servLabel);

				portLabel = new JLabel( bundle.getString(m_labelPrefix + "Port.txt") + ": " + bundle.getString(m_statusPrefix + "NoConnect"));
				cbPanel.add(portLabel);


			cmdPanel.add(cbPanel);

		panel.add(cmdPanel, BorderLayout.NORTH);

		statusField = new JLabel(
				bundle.getString(m_statusPrefix+"Prefix") +
				bundle.getString(m_statusPrefix+"Initial"), 
				JLabel.LEFT);

		panel.add(statusField, BorderLayout.SOUTH);
                // currProfileVect has not been assigned yet, so the model starts with a null list;
                // connectionEstablished or checkConnection later supply a real vector.
                profileTblModel.setList(currProfileVect, false );
		// Replaces the "Initial" text set just above, so the user first sees the not-connected
		// status.
		statusField.setText(bundle.getString(m_statusPrefix+"Prefix") +
				bundle.getString(m_statusPrefix+"NoConnect"));



		
                
	}


	
        /**
         * Implementation for CustomViewInterface.
         * Performs checkConnection.
		 */
		public void refresh() {
	 			if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
	 				DiagDialog.writeln(getClass().getName() +
	 					"Plugin.refresh() performed.");
			// Re-evaluates the connection, so a refresh also updates the button state and status
			// line and may empty the table.
			checkConnection();
		}

		/**
		 * Method returning a <code>List</code> of <code>Action</code>s for the
		 * tool bar.
		 *
		 * @return List of <code>Action</code>s.
		 */

		public List getToolBarActions() {
	 			if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
	 				DiagDialog.writeln("Plugin:ProfileMgr getToolBarActions().");
			return getProfileMgrActions();
		}

		public List getContextMenuActions() {
	 			if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
	 				DiagDialog.writeln("PlugIn:ProfileMgr getContextMenuActions().");
			return getProfileMgrActions();
		}

		/**
		 * Builds a new list on each call, but it holds the same three Action objects each time, so
		 * enabling or disabling in setOpButEnabled affects the tool bar and the context menu
		 * alike.
		 */
		private List getProfileMgrActions() {
			final List actionsList = new ArrayList();
			actionsList.add(connAction);
			actionsList.add(listAction);
			actionsList.add(filterAction);
			return actionsList;
		}

		/**
		 * Returns the plugin's node.
		 * @return NodeInterface instance.
		 */
		public NodeInterface getNode() {
	 			if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
	 				DiagDialog.writeln("PlugIn:ProfileMgr getNode: "+
	 					 m_node);

			// Has the side effect of re-checking the connection each time the node is requested.
			checkConnection();
			return m_node;
		}

		/**
		 * Returns the plugin's view component after checking the connection.
		 * @return Component instance.
		 */
		public Component getComponent() {
	 			if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
	 				DiagDialog.writeln("Plugin:ProfileMgr getComponent()");

			// Checking here means each display of the view shows the current connection status.
			checkConnection();

			return panel;
		}


		/**
		 * Method checks the connection state of ProfileUtil instances
		 * and enables or disables associated actions.
		 */
       	private boolean checkConnection() {
       		// Only profConnected decides the return value, the list action and the status text;
       		// the m_serv flags computed below are only written to the diagnostics log.
       		boolean profConnected 		=false;
       		boolean servConnected 		=false;
       		boolean special 			=false;
       		boolean enable 				=false;
                condLog("Checking Profile/Serv Connection.");
       		// Before the first connect, m_profUtil is null and the profiler counts as not
       		// connected.
       		if (null != m_profUtil) {
       			profConnected = !m_profUtil.connectionFailed();

	 			if (DiagDialog.getOption(DiagDialog.CONNECTION))
	 				DiagDialog.writeln("    Profiler Connected ="+profConnected);
       		}

       		if (null != m_serv) {
       			servConnected = !m_serv.connectionFailed();

	 			if (DiagDialog.getOption(DiagDialog.CONNECTION))
	 				DiagDialog.writeln("    Connected ="+servConnected);
                        
       			special = m_serv.isAclSpecial();
	 			if (DiagDialog.getOption(DiagDialog.CONNECTION))
	 				DiagDialog.writeln("    AclSpecial="+special);
       		}

       		enable = servConnected && special; 
                    
		 	if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
				DiagDialog.writeln("    profenable="+profConnected);
				DiagDialog.writeln("    Button Enabled? "+profConnected);
			}

			setOpButEnabled(profConnected);
                        
                       
			if (!profConnected) {
				statusField.setText(
					bundle.getString(m_statusPrefix+"NoConnect"));
                                // A fresh empty vector clears the table whenever the profiler is
                                // not connected.
                                profileTblModel.setList(new Vector(0,1), false);
			} else {
				// For example, host "h" on port 9000 gives the ProfilerConnect text followed by "
				// h.9000".
				statusField.setText(
					bundle.getString(m_statusPrefix+"ProfilerConnect")+" "+
						m_profUtil.getProfileHostname()+"."+
						m_profUtil.getProfilePortNum());
			}
			
			condLog("    returning enable="+profConnected);
			return profConnected;
        }




		/**
		 * Implementation for PlugInListener; shows the panel for event
		 * type 4 and hides it otherwise.
		 * @param evt PluginChangeEvent instance containing type of event and source of event.
		 */
	public void pluginChange(PluginChangeEvent evt) {
		final int etype = evt.getEventType();
	 	if (DiagDialog.getOption(DiagDialog.PLUGIN_OPS))
	 		DiagDialog.writeln("PlugIn:ProfileMgr pluginChange(Event): "+etype);

		// Only event type 4 makes the panel visible; every other type hides it.
		if (etype == 4) {
				panel.setVisible(true);
		} else {
				panel.setVisible(false);
		}
	}


	/**
	 * Driver method for issuing series of calls to potentially re-direct
	 * state of <code>ProfileUtil</code>.
	 * Upon successful connection, invokes connectionEstablished().
	 */
	private void connectProfileServer(ProfilerConnectDialog dialog) {

		if (DiagDialog.getOption(DiagDialog.CONNECTION))
			DiagDialog.writeln("....entering: ProfileMgr.connectProfileServer");


			// A missing dialog is reported to SpdError.internalError with code 501.
			if (null == dialog) {
		  		final java.lang.Error err =
		  			new java.lang.Error("expected ProfilerConnectDialog instance to exist.");
		
				SpdError.internalError(err,501,true);

			}

		// if already connected, disconnect
		
	    if ((null != m_profUtil) && (false == m_profUtil.connectionFailed())) {
		    if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
			    DiagDialog.writeln("Pre-existing profiler connection being closed " +
				    "prior to opening new one.");
	     	}
			disconnectProfileServer();
			m_profUtil = null;
		}

           	// A new ProfileUtil is created on every attempt, including retries after a failure.
           	m_profUtil = new ProfileUtil();
           	
           	
            statusField.setText(
   	    bundle.getString(m_statusPrefix+"Connecting"));
	
            
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
	         DiagDialog.writeln();
		     DiagDialog.writeln("-------------------------------- Opening Profiler Server Socket ----------------------");
	     }
	
            // The status label is passed in so connect can update it while it works.
            m_profUtil.connect(dialog.getServername(), dialog, statusField) ;
            
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) 
                DiagDialog.writeln("....returned from ProfileUtil.connect()");

           
          	// On failure m_profUtil stays assigned but reports connectionFailed, so
          	// checkConnection treats it as not connected and no reader thread is started.
          	if (m_profUtil.connectionFailed()) {
    			if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                 DiagDialog.writeln("Failed Connection to: "+dialog.getServername()+"."+dialog.getPort());
                 DiagDialog.writeln("Connection failure: "+ m_profUtil.getErrorTxt());
                 }
                statusField.setText("Connection Failed: "+ m_profUtil.getErrorTxt());
            }   else {
             	connectionEstablished();
            }
               
	}


	private void disconnectProfileServer() {
            if (DiagDialog.getOption(DiagDialog.CONNECTION))
              DiagDialog.writeln(".... ProfileMgr.disconnectProfileServer");
	
	    // Nothing has been connected yet, so there is no thread or socket to close.
	    if (null == m_profUtil) {
            if (DiagDialog.getOption(DiagDialog.CONNECTION))  {
		    	DiagDialog.writeln(".... ProfileMgr.disconnectProfileServer");
			    DiagDialog.writeln("     No Existing profile to disconnect.");
                }
		    return ;
	    }
		
        if (null != profileMgrThread)  {
            // stopMe sets iterations to -1, which ends the thread's loop at its next condition
            // check, after the current read and sleep (500 ms by default).
            profileMgrThread.stopMe();
            try {
                // Waits at most one second; the field is cleared afterwards whether or not the
                // thread has ended.
                profileMgrThread.join(1000);
                condLog("Waiting for existing profile manager thread to die.");
            } catch (InterruptedException ie) {
                logPrint("Existing profile manager thread interrupted when killed.");
            }
            profileMgrThread = null;
        }

	    // The server connection is closed only after the reader thread has been stopped.
	    m_profUtil.disconnectProfileServer();
            statusField.setText(bundle.getString(m_statusPrefix+"Disconnected"));
	}


  /**
   * Implementation for the ActionListener interface.
   *
   * @param ae ActionEvent instance.
   */
	public void actionPerformed(final ActionEvent ae) {
            	// Lower-casing lets the "ConnectProfile" and "List" commands from createActions
            	// match "connectprofile" and "list".
            	final String cmdStr = ae.getActionCommand().toLowerCase();
		
		if (DiagDialog.getOption(DiagDialog.GUI_ACTIONS))
			DiagDialog.writeln("ProfileMgr Action: \""+cmdStr+"\"");
		if (cmdStr.equals("connectprofile")) {     //  CONNECT  button pushed
	
        
                condLog();
 		        condLog("--------------------------- Connecting to Profile Server ------------------------------");
			if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
				DiagDialog.writeln();
			 	DiagDialog.writeln("-----------------------Profiler Connect Dialog ---------------------------------------");
		 	}

			// The dialog is created once and kept; later clicks call show() on the same instance.
			if (null == connDialog) {
                connDialog = new ProfilerConnectDialog(
                        MainConsole.getWorkspace());
            } else {
            	connDialog.show();	
            }
			
			
			// The connection is attempted only when doConnect returns true; otherwise the click
			// just logs and ends.
			if (true == connDialog.doConnect()) {

				if (DiagDialog.getOption(DiagDialog.CONNECTION)) 
					DiagDialog.writeln("Connection Request Status returned true");

				// connect based upon connDialog data
				connectProfileServer(connDialog);

                if (null != connDialog) {
                    // The labels take the dialog's values even when the connection attempt has
                    // failed.
                    servLabel.setText( bundle.getString(m_labelPrefix + "Host.txt") + ": " + connDialog.getServername() );
                    portLabel.setText( bundle.getString(m_labelPrefix + "Port.txt") + ": " + Integer.toString(connDialog.getPort()) );
                }

		        // User names need the separate m_serv connection; when it is missing or failed, an
		        // information dialog is shown instead.
		        if ( (null != m_serv) && (!m_serv.connectionFailed()) ) {

			        if (null == usrVect) {    // retrieve usr names only when none were retrieved before
  		    	        getUsers();
                        if (DiagDialog.getOption(DiagDialog.CONNECTION))
                            DiagDialog.writeln("Getting Initial Usr Name Info");
           		    } else {
                        if (DiagDialog.getOption(DiagDialog.CONNECTION))
                            DiagDialog.writeln("Skip Initial Usr Name Info");
			        }

                } else {
    		    	SpdError.showInfo(
	    			bundle.getString(m_statusPrefix+"NoUserInfoTitle"),
	    			bundle.getString(m_statusPrefix+"NoUserInfoTxt"));
			}
	
 		} else {
			if (DiagDialog.getOption(DiagDialog.CONNECTION)) 
				DiagDialog.writeln("Connection Request Status returned false");
	    }
            
	} else if (cmdStr.equals("list")) {  // LIST button pushed
		
            condLogProfiler();
 		condLogProfiler("---------------------- Requesting New User  List Profile Server ------------------------");
            getUsers();
	
     	} else {
	      // Any command other than these two is reported as internal error 502.
	      final java.lang.Error err = new java.lang.Error("Error Action Event: \""+
		      ae.getActionCommand()+"\" "+ae);
	      SpdError.internalError(err,502,false);
	
     }
		
}




	/**
	 * Invoked by connectProfileServer() upon a successful connection.
	 * Handles items that need to be done upon connect.
	 */
	private void connectionEstablished() {
		if (DiagDialog.getOption(DiagDialog.CONNECTION))
			DiagDialog.writeln(getClass().getName()+" Connection "+
				"Established.");

		// Enabling here still passes through setOpButEnabled, which enables List only if m_serv is
		// also connected.
		setOpButEnabled(true);
		statusField.setText( bundle.getString(m_statusPrefix+"ProfilerConnect") +
		    m_profUtil.getProfileHostname()+":"+m_profUtil.getProfilePortNum() );
		// The table gets a fresh empty vector before the reader thread starts, so records from a
		// previous connection are not shown.
		currProfileVect = new Vector(0, 1); //uses HARD-CODE
                profileTblModel.setList(currProfileVect, false );
                
                // The two-argument constructor reads every 500 ms and, with iterations 0, loops
                // until stopMe is called from disconnectProfileServer.
                profileMgrThread = new ProfileMgrThread(m_profUtil,profileTblModel);
                profileMgrThread.start();

	}

	
	/**
	 * Handles items that need to be reset when the connection is lost or failed.
	 */
	private void connectionLostFailed() {
		if (DiagDialog.getOption(DiagDialog.CONNECTION))
			DiagDialog.writeln(getClass().getName()+" Connection "+
				"Lost/Failed.");

		// Disables the operation actions and empties the table, mirroring what
		// connectionEstablished sets up.
		setOpButEnabled(false);
                currProfileVect = new Vector(0, 1); //uses HARD-CODE
                profileTblModel.setList(currProfileVect, false );
	}

           
        /**
         * Retrieves users into the profile table model.
         */
	protected void getUsers() {

		// getInternalUsers can return null, and that null is passed straight to setUserList.
		profileTblModel.setUserList(getInternalUsers(), true);
	}


        /**
         * Retrieves users into the profile table model, passing false
	 * as the second argument of setUserList.
         */
	protected void getUsersTblModel() {
		profileTblModel.setUserList(getInternalUsers(), false);
	}

  
	/**
	 * Retrieves the list of SPD users from the server.
         * @return Vector of users, or null when the retrieval failed.
	 */
	protected Vector getInternalUsers() {

        // A null m_serv is logged and ends the lookup with a null result.
        if (m_serv == null) {                        
            logPrint("*** Internal Error *** null serv class on listAcls()");
            return null;
        }

        final OperUtil oper = 
                (null != m_serv) ? m_serv.getOper() : null;

        // A null OperUtil is treated as a connection error, so the status and buttons are
        // refreshed before returning null.
        if (null == oper) {  // if a connection error occurred, abort
            checkConnection();
            return null;
        }

        condLog();
        condLog("------------------------------ Listing SPD Users ------------------------------------");

        if (DiagDialog.getOption(DiagDialog.ACL_DETAILS))
          DiagDialog.writeln("Getting SPD User List");

        // This local variable shadows the usrVect field, so the field is not updated by this call.
        final Vector usrVect = oper.doGetSpdUsers(); 


        if (null == usrVect) { // then List SPD User Call failed
                  condLog("Error occurred trying to retrieve list of SPD users.");

			if (DiagDialog.getOption(DiagDialog.PROFILER))
        		DiagDialog.writeln("Error occurred trying to retrieve list of SPD users.");

                return null;
        }

        final int cnt = usrVect.size();

	    // Written regardless of any diagnostics option, unlike the other messages here.
	    DiagDialog.writeln("User List Returned to Profile-Mgr with " + cnt +" entries.");

        for (int i=0; i<cnt; i++) {

            // Each element must be a UserItem; any other type raises ClassCastException.
            final UserItem u = (UserItem) usrVect.get(i);

		  	if (DiagDialog.getOption(DiagDialog.PROFILER))
		    	DiagDialog.writeln("User " +i+" : \"" + u + "\"");

        }
        return usrVect;
   }


    /**
     * Creates common <code>Actions</code>.
     */
	private void createActions() {
		condLogProfiler("Creating Profile-Mgr Actions.");
		final String resKey = "Plugin.ProfileMgr.Action";
		// The command strings given here, "ConnectProfile" and "List", are the ones
		// actionPerformed matches after lower-casing.
		connAction = new SpdAction(resKey+".Connect",   this,
				   "ConnectProfile", bundle, true);

		listAction = new SpdAction(resKey+".List",   this,
				   "List", bundle, false);


		filterAction = new SpdAction(resKey+".Filter",   this,
                		   "Filter", bundle, false);
		
		
		// Alt-key mnemonics are C for connect, R for list and F for filter.
		connAction.putValue   ("MnemonicKey", new Integer(KeyEvent.VK_C));
		listAction.putValue   ("MnemonicKey", new Integer(KeyEvent.VK_R));
		filterAction.putValue ("MnemonicKey", new Integer(KeyEvent.VK_F));

	}

        /**
         * Enable/disable profile operation actions.
         * @param b boolean defining whether actions are enabled.
         */
	private void setOpButEnabled(boolean b){
		if (DiagDialog.getOption(DiagDialog.CONNECTION))
			DiagDialog.writeln("Profile-Mgr Actions Enabled: "+b);

			// m_serv must be non-null here; List is enabled only when both the server connection
			// and the requested state allow it.
			if (!m_serv.connectionFailed() && b) {
				if (DiagDialog.getOption(DiagDialog.CONNECTION))
					DiagDialog.writeln("Profile-Mgr Refresh Action Enabled: "+b);
				listAction.setEnabled(b);
			} else {
				listAction.setEnabled(false);
			}

		// Filter stays disabled in every case, whatever b is.
		filterAction.setEnabled(false); // filter is always disabled
		
	}

	/**
	 * Gives the plugin a fixed display name.
	 */
	public String toString()
	{
		return "ProfileMgr";
	}

	//
	// condLog           -- conditional logging, currently disabled
        //
        public static void condLog() {condLog("");}
        /**
         * The body is empty, so every condLog call in this class produces no output.
         */
        public static void condLog(String s) { 
        }

	private void condLogProfiler() {condLogProfiler(null);}
	/**
	 * Writes only when the PROFILER diagnostics option is on; the no-argument form passes null to
	 * logPrint.
	 */
	private void condLogProfiler(String s) {
		if (DiagDialog.getOption(DiagDialog.PROFILER)) {
			logPrint(s);
		}
	}

        
} // class ProfileMgr
