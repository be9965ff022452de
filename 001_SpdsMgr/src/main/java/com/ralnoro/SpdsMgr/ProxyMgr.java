package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.workspace.OpRequestUI;
import com.ralnoro.workspace.WAdminResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Manager plugin that displays the proxies of an SPD server and lets the
// operator interrupt, disconnect or cancel them.
public class ProxyMgr extends SpdMgr implements TableModelListener, Runnable {

   private   JTextField            aclusrField;
   private   JTable                proxyTable;
   private   ProxyTableModel       proxyTblModel;
   private   ProxyFilterModel      proxyFilter;
   private   SpdAbstractTableModel proxyModel;
   private   ArrayList             currProxyAL;
   private   JPopupMenu            columnCtrlPopUp = null;
   private   JPanel                panel;
   private   int                   colMinWidth[] = null;
   private   int                   colMaxWidth[] = null;
   private   int                   colPreWidth[] = null;
   private   boolean               colVisible[]  = null;
   private   Vector                usrVect = null;
   private   OpRequestUI           oRUI = null;

   private SpdsConnectDialog connDialog = null;

   protected Action              connectAction      = null;
   protected Action              refreshAction      = null;
   protected JButton             refreshButton      = null;
   protected Action              repeatRfshAction   = null;
   protected Action              interruptAction    = null;
   protected Action              disconnectAction   = null;
   protected Action              cancelAction       = null;
   protected Action              scrollBarAction    = null;

   private static final boolean  condLog            = false;

   protected static WAdminResource bundle = new WAdminResource(ProxyMgr.class);

  /**
   * Function: ProxyMgr
   * Arguments: NodeInterface node - Current Node being represented by ProxyMgr
   *            ServUtil su        - Server utility used by the manager
   * Abstract: Constructor that creates the User-Interface for the Proxy
   *           Manager. An Action-Set is created for the actions associated with
   *           this manager.
   * Returns: N/A
   */
   public ProxyMgr( NodeInterface node, ServUtil su ) {

      super( node, su );

      condLogProxy( "Proxy View being created." );

      m_labelPrefix = "Plugin.ProxyMgr.Main.Label.";
      m_tipPrefix   = "Plugin.ProxyMgr.Main.ToolTip.";

      // Create the Action Set for this ProxyMgr
         createActions();

   // Create the Primary Component for the Proxy-Manager plugin.
      panel = new JPanel( new BorderLayout() );
      m_component = panel;

   // Create a Panel for Command-Buttons
      JPanel cmdPanel = new JPanel( new GridLayout( 0, 1, 12, 12 ) );
      // Five-column grid; the empty label is a spacer between the refresh and interrupt buttons.
      JPanel butPanel = new JPanel( new GridLayout( 0, 5, 12, 12 ) );
      butPanel.add( new JButton( connectAction ) );
      refreshButton = new JButton( refreshAction );
      butPanel.add( refreshButton );
      butPanel.add( new JLabel( "" ) );
      butPanel.add( new JButton( interruptAction ) );
      butPanel.add( new JButton( cancelAction ) );
   // Add the button panel
      cmdPanel.add( butPanel );
      panel.add( cmdPanel, BorderLayout.NORTH );

   // Create the table-model and the table for the proxy-view.
      proxyTable      = new JTable();
      proxyTblModel   = new ProxyTableModel( proxyTable, null, node );
      proxyFilter     = new ProxyFilterModel( proxyTable, proxyTblModel, node );
      // The table shows the filter model, which wraps proxyTblModel. All setList calls go through
      // the filter.
      proxyModel      = proxyFilter;

      // The listener sits on the filter, so tableChanged reports filtered counts.
      proxyModel.addTableModelListener( this );
      proxyTable.setModel( proxyModel );
      proxyTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

      JScrollPane scrollPane = new JScrollPane( proxyTable );
                  scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );
                  scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

      // The corner button opens the column-control pop-up.
      scrollPane.setCorner( ScrollPaneConstants.UPPER_RIGHT_CORNER, new JButton( scrollBarAction ) );
      panel.add( scrollPane, BorderLayout.CENTER );

    /*---------------------*
     * Column Configuration
     *---------------------*/
   // Manage the Table-Column attributes
   // set the appropriate cell-renderer for text-justification.
      TableColumnModel colModel = proxyTable.getColumnModel();
      // The arrays are sized from the table's column count and indexed by model column, as
      // columnCtrlAction expects.
      int numCols = proxyTable.getColumnCount();

      colMinWidth = new int[numCols];
      colMaxWidth = new int[numCols];
      colPreWidth = new int[numCols];
      colVisible  = new boolean[numCols];
      for ( int i = 0; i < numCols; i++ ) {
         // The zeros are placeholders; a column's widths are saved when it is hidden, before they
         // are ever read back.
         colMinWidth[i] = 0;
         colMaxWidth[i] = 0;
         colPreWidth[i] = 0;
         colVisible[i]  = true;
      }

      DefaultTableCellRenderer tcrLeft   = new DefaultTableCellRenderer();
      DefaultTableCellRenderer tcrCenter = new DefaultTableCellRenderer();
      DefaultTableCellRenderer tcrRight  = new DefaultTableCellRenderer();

      tcrLeft.setHorizontalAlignment(   SwingConstants.LEFT );
      tcrCenter.setHorizontalAlignment( SwingConstants.CENTER );
      tcrRight.setHorizontalAlignment(  SwingConstants.RIGHT );

      // Widths are set by position before any column can be moved, so index i is both view and
      // model index here. Columns past index 10 keep their defaults.
      for ( int i = 0; i < numCols; i++ ) {
         TableColumn column = colModel.getColumn(i);

         switch ( i ) {
         case 0:  // User           (LEFT)
            column.setPreferredWidth( 60 );
            column.setMinWidth(       50 );
            column.setMaxWidth(       60 );
            column.setCellRenderer( tcrLeft );
            break;
         case 1:  // Proc-ID       (RIGHT)
            column.setPreferredWidth( 50 );
            column.setMaxWidth(       50 );
            column.setResizable(      true );
            column.setCellRenderer( tcrRight );
            break;
         case 2:  // Thread         (RIGHT)
            column.setPreferredWidth( 50 );
            column.setMaxWidth(       50 );
            column.setResizable( true );
            column.setCellRenderer( tcrRight );
            break;
         case 3:  // Port          (CENTER)
            column.setPreferredWidth( 50 );
            column.setMaxWidth(       50 );
            column.setCellRenderer( tcrCenter );
            break;
         case 4:
            column.setPreferredWidth( 50 );
            column.setMaxWidth(       50 );
            column.setCellRenderer( tcrCenter );
            break;
         case 5:
            column.setPreferredWidth( 50 );
            column.setMinWidth(       50 );
            column.setCellRenderer( tcrLeft );
            column.setResizable( true );
            break;
         case 6:
            column.setPreferredWidth( 50 );
            column.setMaxWidth(       70 );
            column.setCellRenderer( tcrCenter );
            break;
         case 7:
            column.setPreferredWidth( 70 );
            column.setMinWidth(       50 );
            column.setMaxWidth(       80 );
            column.setCellRenderer( tcrLeft );
            break;
         case 8:
            column.setPreferredWidth( 50 );
            column.setMaxWidth(       60 );
            column.setCellRenderer( tcrCenter );
            break;
         case 9:
            column.setPreferredWidth( 50 );
            column.setResizable( true );
            column.setCellRenderer( tcrLeft );
            break;
         case 10:
            column.setPreferredWidth( 40 );
            column.setMaxWidth(       40 );
            // The last configured column is fixed at 40 pixels and cannot be resized.
            column.setResizable( false );
            column.setCellRenderer( tcrCenter );
            break;
         default:
            break;
         }
      }

   // Add a status-panel
      panel.add( getStatusPanel(), BorderLayout.SOUTH );

   // Perform Initial update of the JTable with empty user data
      currProxyAL = new ArrayList( 0 );
      // currProxyAL is assigned before setList because tableChanged reads its size.
      proxyModel.setList( currProxyAL, false );

   }


  /**
   * Function: getToolBarActions
   * Arguments: None
   * Abstract: Returns the List of Actions associated with the Tool-Bar for
   *           processing by the Server-Explorer.
   * Returns: List of Actions for the ProxyMgr
   */
   public List getToolBarActions() {
      if ( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
         DiagDialog.writeln("Plugin:ProxyMgr getToolBarActions().");

      return getProxyMgrActions();
   }


  /**
   * Function: getContextMenuActions
   * Arguments: None
   * Abstract: Returns the actions that should be associated with the Context-
   *           Menu.
   * Returns: List of Actions for the ProxyMgr
   */
   public List getContextMenuActions() {
      if ( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
         DiagDialog.writeln("PlugIn:ProxyMgr getContextMenuActions().");

      return getProxyMgrActions();
   }


  /**
   * Function: getProxyMgrActions
   * Arguments: None
   * Abstract: Returns the list of Actions for the ProxyMgr.
   * Returns: List of Actions for the ProxyMgr
   */
   private List getProxyMgrActions() {

      // Create a new List of Actions to be returned
         List actionsList = new ArrayList();

      // Add ProxyMgr Actions
         actionsList.add( connectAction );
         // A new list is built on every call, so callers may modify it freely.
         actionsList.add( refreshAction );
         actionsList.add( interruptAction );
         actionsList.add( cancelAction );

      // Debug code, first shows the node in use, then iterates over all elements
      // of the action-Set to show the action names and their current enable-state.
         if ( DiagDialog.getOption( DiagDialog.GUI_ACTIONS ) ) {
            DiagDialog.writeln("PlugIn:ProxyMgr getProxyMgrActions: "+m_node);
            for ( int i = 0; i < actionsList.size(); i++ ) {
               Action currentAction = (Action)actionsList.get(i);
               DiagDialog.writeln( "    Mgr Action:  "+currentAction+
                                   "    Enabled: "+currentAction.isEnabled() );
            }
         }

      // Return the list of defined actions
         return actionsList;
   }


  /**
   * Function: getNode
   * Arguments: None
   * Abstract: Accessor function for retrieving the node associated with this
   *           proxy manager.
   * Returns: Node interface associated with this object
   */
   public NodeInterface getNode() {
      if ( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
         DiagDialog.writeln("PlugIn:ProxyMgr getNode: "+m_node);
      return m_node;
   }


  /**
   * Function: getComponent
   * Arguments: None
   * Abstract: Returns the primary component to be display as the View for this
   *           Manager.
   * Returns: Top-Level Component to be displayed as the Manager's View
   */
   public Component getComponent() {
      if ( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
         DiagDialog.writeln("Plugin:ProxyMgr getComponent()");

      // Connection state is rechecked each time the view is fetched, so action states follow the
      // current server connection.
      checkConnection();
      // With false, checkPre442Servers shows no dialog.
      checkPre442Servers( false );
      checkConnection();

      return panel;
   }


  /**
   * Function: pluginChange(PluginChangeEvent)
   * Arguments: PluginChangeEvent evt - Event representing an action been performed
   * Abstract: Shows the Manager's View for event type 4 and hides it for any
   *           other event type.
   * Returns: N/A
   */
   public void pluginChange( PluginChangeEvent evt ) {
            int etype = evt.getEventType();

      if ( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
         DiagDialog.writeln("PlugIn:ProxyMgr pluginChange(Event): "+etype);

      // Only event type 4 shows the panel; every other type hides it.
      if ( 4 == etype )
         panel.setVisible(true);
      else
         panel.setVisible(false);
   }


  /**
   * Function: refresh
   * Arguments: None
   * Abstract: Refreshes or enables the Proxy Manager for current connections.
   * Returns: N/A
   */
   public void refresh() {
      if ( DiagDialog.getOption( DiagDialog.PLUGIN_OPS ) )
         DiagDialog.writeln(getClass().getName()+"Plugin.refresh() performed.");

      checkConnection();
   }



/*------------------------------ Manager Functionality Methods ----------------------------------*
 *                                                                                               *
 *              checkConnection - returns connection status for proxy manager                    *
 *        connectionEstablished - enables/clears data on successful connection                   *
 *          connectionLostFailed- disables/clears data on connect-lost/failure                   *
 *                                                                                               *
 *-------------------------------------------------------------------------------------------*/

  /**
   * Function: checkPre442Servers
   * Arguments: showWarning - boolean indicating if dialog warning should be shown
   * Abstract: Displays warning dialiog indicating a pre-4.4.2 server, meaning
   *           no SQL data or Locked Rows support. By default shouldn't hamper
   *           operation of the Manager.
   * Returns: N/A
   */
   private void checkPre442Servers( boolean showWarning ) {

      // Warns only when asked, when the RLL operator port is negative and when the connection has
      // not failed. The warning itself disables nothing.
      if ( showWarning && 0L > m_serv.getRllOperPortNum() && !m_serv.connectionFailed() ) {
         String t = new String(
            "Server Connection indicates a pre 4.4.2 SPD server.\n"+
            "This only affects the Proxy Manager.\n"+
            "These earlier servers do not support displaying SQL\n"+
            "nor Record-Level-Locking proxies. In addition, they\n"+
            "also do not support interrupting nor disconnecting\n"+
            "a proxy. You may continue to use the Proxy-Manager\n"+
            "with these limitations.");

         SpdError.showWarning( "Pre 4.4.2 Server", t );
      }
   }


  /**
   * Function: checkConnection
   * Arguments: None
   * Abstract: Queries server to determine if the user ID in use is "special"
   *           or not. If it is NOT "special" or the connection is unavailable
   *           then the operator-buttons are disabled and the proxy display
   *           list is cleared.
   * Returns: true  - if connection available and user is "special"
   *          false - if not "special" or connection is unavailable.
   */
   private boolean checkConnection() {
      if ( null == m_serv ) {
         java.lang.Error err = new java.lang.Error("m_serv is NULL");
         SpdError.internalError( err, 601, true );
      }

      boolean connected = !m_serv.connectionFailed();
      boolean special   = m_serv.isAclSpecial();
      // Operator actions need both a live connection and a special ACL.
      boolean enable    = (connected && special );

      if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
         ProxyMgr.logPrint( "Checking ProxyMgr-Serv Connection." );

      updateConnectionStatus();
      setOpButEnabled( enable );

      if ( DiagDialog.getOption( DiagDialog.CONNECTION ) ) {
         DiagDialog.writeln("    enable="+enable);
         DiagDialog.writeln("    Button Enabled? "+enable);
      }

      if ( connected && !special )
         setStatusField( "*** Non-Privileged Connection ***" );

      // Without both, the list is cleared so rows from an earlier connection are not left on
      // screen. currProxyAL is replaced before setList for tableChanged.
      if ( !enable ) {
         condLog("    clearing Proxy display list");
         currProxyAL = new ArrayList( 0 );
         proxyModel.setList( currProxyAL, false );
      }

      condLog("    returning enable="+enable);

      return enable;
   }

  /**
   * Function: connectionEstablished
   * Arguments: None
   * Abstract: Updates the Proxy-Manager to reflect a successful connection
   *           action has been performed, such as the establishment of a
   *           logical connection.
   * Returns: N/A
   */
   private void connectionEstablished() {
      if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
         DiagDialog.writeln( getClass().getName()+" Connection "+
                                       "Established." );

      checkPre442Servers( true );
      setOpButEnabled( true );

   // Perform Initial update of the JTable with empty user data
      currProxyAL = new ArrayList( 0 );
      proxyModel.setList( currProxyAL, false );
   }


  /**
   * Function: connectionLostFailed
   * Arguments: None
   * Abstract: Updates the Proxy-Manager to reflect a failed connection
   *           action has been performed, such as the close of a logical
   *           connection or a connection failure has occurred.
   * Returns: N/A
   */
   private void connectionLostFailed() {
      if ( DiagDialog.getOption( DiagDialog.CONNECTION ) )
         DiagDialog.writeln( getClass().getName()+" Connection "+
                                       "Lost/Failed." );

      setOpButEnabled( false );

   // Perform Initial update of the JTable with empty user data
      currProxyAL = new ArrayList( 0 );
      proxyModel.setList( currProxyAL, false );
   }



  /**
   * Function: getUsers
   * Abstract: Queries the server for Information for obtaining the
   *           proxy data to be shown on the Proxy-Manager display.
   *           - Information to be displayed on a row of the display:
   *             Class ProxyItem:
   *                      UserItem: user,proc,thr,port
   *                       LibItem: client-lib, client-ipaddr
   *                   DatasetItem: dsname,extend-type,session-id,threadid
   *                                disp,dsBufNum,info,files
   *
   *           - Steps for obtaining all information
   *             1) Get non-RLL User List and the RLL User List from RLLProxy
   *             2) Get LibRef List for each User
   *             3) Get DataSet Dump for each User/LibRef
   *             4) Get DataSet Data for each User/LibRef
   *             5) Create Data Array containing a "user row"
   *
   *           - This function runs whenever the "Refresh" push-button is
   *             activated.
   */
   private void getUsers() {

      // Get users from non-RLL proxies
         Vector usrV = getNonRllUsers();

      // Get RLL users from SPD-RLLProxy if non-RLL was succesful
         if ( null != usrV && 0 != usrV.size() ) {
            // Only reached with at least one non-RLL user. A null or empty list goes to the
            // no-users branch, and the RLL proxy is not queried then either.
            ArrayList usrAL = new ArrayList( usrV );
            setStatusField( "Obtained "+usrAL.size()+" non-Locking Users" );

         // Get Library references for the above users
            int numUsers = usrAL.size();
            // numUsers is fixed before expansion and only feeds status text, while usrAL grows
            // below.
            int numLibRefs = 0;
            if ( DiagDialog.getOption( DiagDialog.PROXY ) ||
                 DiagDialog.getOption( DiagDialog.PROXY_LIBR ) )
               DiagDialog.writeln( "Getting LibRefs for "+numUsers+" users" );
            ArrayList libAL = new ArrayList(0);
            int i = 0;
            // Expands usrAL in place so that it runs parallel to libAL. A user with N librefs
            // becomes N consecutive entries, one per libref, and a user with none is removed.
            // Example: users A and B with 3 and 0 librefs leave usrAL as A, A, A and libAL as A's
            // three librefs.
            while ( i < usrAL.size() ) {
               UserItem ui = (UserItem)usrAL.get(i);
               condLogProxyLibR("Getting LibRefs for user "+i+" : "+ui );
               ArrayList ulibAL = getShowUsersLib( ui, null );
               if ( null != ulibAL && 0 < ulibAL.size() ) {
                  condLogProxyLibR("Expanding user "+i+" by "+(ulibAL.size()-1)+" for librefs." );
                  int j;
                  for ( j = 1; j < ulibAL.size(); j++ ) {
                     // Copies go directly after the current user, at i+1 to i+N-1, so their order
                     // matches the order in which ulibAL is appended to libAL below.
                     usrAL.add( i+j , new UserItem( ui ) );
                  }
                  condLogProxyLibR("Adding this users libs: "+numLibRefs );
                  // After the loop j equals N, so i moves past the user and its N-1 copies. With 3
                  // librefs, i goes from 0 to 3.
                  i+=j;
                  libAL.addAll( ulibAL );
                  numLibRefs = libAL.size();
                  setStatusField( "Librefs "+numLibRefs+" for "+numUsers+" users." );
               }
               else {
                  condLogProxyLibR("No librefs for user, deleting user entry.");
                  // Removing shifts the next user into slot i, so i is not advanced here.
                  usrAL.remove(i);
               }
            }
            if ( usrAL.size() != libAL.size() ) {
               if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
                  DiagDialog.writeln( "*** Internal Error ***\n"+
                                      " number of users "+usrAL.size()+
                                      " and libs "+libAL.size()+
                                      " don't match in ProxyMgr.getUsers()" );
               ProxyMgr.logPrint( "*** Internal Error *** "+
                                  "number of users and libs don't match in ProxyMgr.getUsers()" );
               // Returning here leaves the table showing whatever list it held before.
               return;
            }

         // Get all datasets for the users/libs
            ArrayList dsAL = new ArrayList();
            // getDataSetsAllUsers expands usrAL and libAL in place to one entry per dataset. After
            // this call all three lists are indexed by table row.
            dsAL = getDataSetsAllUsers( usrAL, libAL, null, numUsers, numLibRefs );

            setStatusField( "Librefs "+numLibRefs+" with "+dsAL.size()+
                                                          " datasets "+
                                                          numUsers+
                                                          " users." );

         // Verify the number of users/libs/ds is the same, should be, always.
            if ( usrAL.size() != libAL.size() ||
                 usrAL.size() != dsAL.size() ) {
               String err = "*** Internal Error ***\n In "+
                            getClass().getName()+".getUsers()\n"+
                            "Number of users "+usrAL.size()+" libs "+libAL.size()+" and "+
                            "datasets "+dsAL.size()+" don't match.";
               if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
                  DiagDialog.writeln( err );
               SpdError.showError( err );
               // A mismatch here ends the whole application after the error dialog, not just this
               // refresh.
               System.exit( 1 );
            }

         // Now combine the users, libs and datasets into a proxy-item entry
            ArrayList proxyAL = new ArrayList( usrAL.size() );
            // Row k combines the k-th entries of the three parallel lists, which relies on the
            // equal sizes checked above.
            for ( int k = 0; k < usrAL.size(); k++ ) {
               proxyAL.add( new ProxyItem( (UserItem)usrAL.get(k), (LibItem)libAL.get(k), (DatasetItem)dsAL.get(k) ) );
            }

         /*------------------------------------*
          * Get list of RLL Locking Proxy Users  *
          *------------------------------------*/
            condLogProxyUsr( "Connecting to RLL Proxy Operator Port" );
            String   hstName    = m_serv.getNmSrvHostname();
            // The RLL operator port and pid are held as long values and narrowed to int here.
            int      rllPortNum = (int)m_serv.getRllOperPortNum();
            int      rllPidNum  = (int)m_serv.getRllPidNum();
            byte     tokenByte[]   = m_serv.getUserToken();
            boolean  bigEndian     = m_serv.getOper().getEndianess();
            condLogProxyUsr( "    Host: "+hstName+"\n"+
                             "    Port: "+rllPortNum+"\n"+
                             "     Pid: "+rllPidNum );

            ProxyUtil proxyUtil = new ProxyUtil( hstName, bigEndian, rllPortNum, tokenByte );
            if ( proxyUtil.errorOccurred() ) {
               String err = new String( "Connecting to RLL Proxy Operator Port Port="+rllPortNum+
                                      " failed with\nerror: "+
                                      proxyUtil.getErrorTxt() );
               condLogProxyUsr( err );
               SpdError.showError( err );
               // The non-locking rows stay visible when the RLL proxy cannot be reached.
               // currProxyAL is set before setList because tableChanged reads its size.
               currProxyAL = proxyAL;   // the non-locking proxies are still shown
               proxyModel.setList( proxyAL, false );
               return;
            }
            condLogProxyUsr( "....Getting All RLL Users" );
            ArrayList rllUsrAL = proxyUtil.getRllUsers( rllPidNum, rllPortNum );

            if ( 0 == rllUsrAL.size() ) {
               condLogProxyUsr("No RLL users logged onto SPD RLL Proxy.");
            }
            else {
               condLogProxyUsr( rllUsrAL.size()+" RLL users logged on." );
               for ( int k = 0; k < rllUsrAL.size(); k++ ) {
                  UserItem ui = (UserItem)rllUsrAL.get(k);
                  condLogProxyUsr( "    "+k+" "+ui );
               }
            }

         // get librefs for RLL users obtained above
            setStatusField( "Librefs "+numLibRefs+" with "+dsAL.size()+
                                                          " datasets "+
                                                          (numUsers+rllUsrAL.size())+
                                                          " users." );
            ArrayList rllLibAL = new ArrayList(0);
            int r = 0;
            // Same in-place expansion as for the non-RLL users, but every RLL user is queried over
            // the single proxyUtil connection.
            while ( r < rllUsrAL.size() ) {
               condLogProxyLibR("Getting LibRefs for user "+r );
               UserItem ui = (UserItem)rllUsrAL.get(r);
               condLogProxyLibR("    User: "+ui);
            // Create a set-focus on the current RLL user for obtaining library information.
               int rc = proxyUtil.setRllUser( ui.user, ui.thr );
               if ( ReplyMsg.ERR_USER_DOES_NOT_EXIST == rc ) {
               // -7 is returned when the user is no longer logged onto the thread.
                  condLogProxyDump( "Focusing on RLL user failed: "+rc+"\n"+
                                    "because user no longer exists." );
                  // A user that logged off since the list was fetched is dropped. r stays put, so
                  // the next user, now at r, is handled next.
                  rllUsrAL.remove( r );
                  continue;
               }
               else if ( 0 != rc ) {
                  java.lang.Error err = new java.lang.Error( "Focusing on RLL user "+
                                                     ui.user+"thd="+ui.thr+" failed with error: "+rc+".");
                  SpdError.internalError( err, 602, false );
                  // Other focus failures are reported and the user is dropped as well, so one
                  // failing thread does not stop the refresh.
                  rllUsrAL.remove( r );
                  continue;
               }

               condLogProxyUsr("    Set RLL User: "+ui.user+" Thd: "+ui.thr );

               ArrayList rllULibAL = getShowUsersLib( ui, proxyUtil );
               if ( null != rllULibAL && 0 < rllULibAL.size() ) {
                  condLogProxyLibR("Expanding user "+r+" by "+(rllULibAL.size()-1)+" for librefs." );
                  int j;
                  for ( j = 1; j < rllULibAL.size(); j++ ) {
                     rllUsrAL.add( r+j , new UserItem( ui ) );
                  }
                  condLogProxyLibR("Adding this users libs: "+rllULibAL.size() );
                  rllLibAL.addAll( rllULibAL );
                  // As with i above, j equals the libref count, so r skips the user and its
                  // inserted copies.
                  r+=j;
                  condLogProxyLibR("    new Lib array size: "+rllLibAL.size() );
                  condLogProxyLibR("    for-loop index i="+r );
                  setStatusField( "Librefs "+(numLibRefs+rllLibAL.size())+" with "+dsAL.size()+
                                                                " datasets "+
                                                                (numUsers+rllUsrAL.size())+
                                                                " users." );
               }
               else {
                  condLogProxyLibR("No librefs for user, deleting user entry.");
                  rllUsrAL.remove(r);
               }
            }

         // get datasets for these (user/lib) pairs.
            ArrayList rllDsAL = new ArrayList();
            // Passing proxyUtil lets datasets of thread-bearing users be read over the same RLL
            // connection. That is why it is closed only after this call.
            rllDsAL = getDataSetsAllUsers( rllUsrAL, rllLibAL, proxyUtil, numUsers, numLibRefs );
            proxyUtil.close();

            condLogProxyLibR("Validating User, Lib & Data Arrays are same size");
            condLogProxyLibR("    User size: "+rllUsrAL.size() );
            condLogProxyLibR("    Lib  size: "+rllLibAL.size() );
            condLogProxyLibR("    DS   size: "+rllDsAL.size()  );
            if ( rllUsrAL.size() != rllLibAL.size() ||
                 rllUsrAL.size() != rllDsAL.size() ) {
               String err = "*** Internal Error ***\n In "+
                            getClass().getName()+".getUsers()\n"+
                            "Number of RLL Users "+rllUsrAL.size()+
                            " libs "+rllLibAL.size()+" and "+
                            "datasets "+rllDsAL.size()+
                            " don't match.";
               if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
                  DiagDialog.writeln( err );
               SpdError.showError( err );
               System.exit( 1 );
            }

            condLogProxyUsr("....Adding RLL User Info to Proxy Data Array");
            DatasetItem di = new DatasetItem();
            for ( int k = 0; k < rllUsrAL.size(); k++ ) {
               // RLL rows are appended after all non-RLL rows.
               proxyAL.add( new ProxyItem( (UserItem)rllUsrAL.get(k), (LibItem)rllLibAL.get(k), (DatasetItem)rllDsAL.get(k) ) );
            }


         // Since successful, update the GUI
            currProxyAL = proxyAL;
            proxyModel.setList( proxyAL, false );
         }
      // No-Users are currently logged on
         else {
            String resKey = "Plugin.ProxyMgr.Status.";
            String infoTxt = bundle.getString( resKey+"NoUsersLoggedOn" );
            setStatusField( infoTxt, Color.red );
            SpdError.showInfo( infoTxt );
            proxyModel.setList( null, false );
         }
   }


  /**
   * Function: getNonRllUsers
   * Abstract: Performs the actual SPD User refresh and returns the
   *           non-RLL users Vector.
   * Returns: SPD non-RLL Users Vector
   */
   private Vector getNonRllUsers() {

      if ( null == m_serv ) {
         String err = "**** Internal Error ****\n"+
                      " null serv class in "+
                      getClass().getName()+".getNonRllUsers()";
         if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
            DiagDialog.writeln( err );
         SpdError.showError( err );
         return null;
      }

   // Use Oper to request user information from the SPD non-RLL Proxy
      OperUtil oper = m_serv.getOper();
      // Without an operator utility, checkConnection updates the actions and clears the table
      // before null is returned.
      if ( null == oper ) {
         checkConnection();
         return null;
      }
      condLogProxyUsr("------------------------ ProxyMgr.getNonRllUsers() -------------------------");

   // Obtain list of users for SPD non-RLL Proxy
      condLogProxyUsr("Getting SPD User List");
      Vector usrV = oper.doGetSpdUsers();
      if ( null == usrV ) {
         condLogProxyUsr("Error occurred trying to retrieve list of SPD users from ProxyMgr.getNonRllUsers().");
         // null means the request failed; getUsers treats it the same as no users.
         return null;
      }
      condLogProxyUsr("Users Obtained: "+usrV.size() );
      for ( int i = 0; i < usrV.size(); i++ ) {
         condLogProxyUsr("    "+i+"\t"+usrV.get(i) );
      }

      return usrV;
   }


  /**
   * Function: getDataSetsAllUsers
   * Input: userList  - list of users
   *        libList   - list of libs associated with user
   *        proxyUtil - used for RLL users (non-zero thread); otherwise a new
   *                    connection is created for this operation
   * Abstract: Retrieves dataset information for each entry in the UserItem and
   *           LibItem array lists.
   * Returns: list of datasets associated with each lib-ref and/or user
   */
   private ArrayList getDataSetsAllUsers( ArrayList userList,
                                          ArrayList libList,
                                          ProxyUtil proxyUtil,
                                          int totalUsers,
                                          int totalLibRefs ) {
      UserItem  ui;
      LibItem   li;
      ArrayList dsAL = new ArrayList();
      ProxyUtil pu;

      if ( DiagDialog.getOption( DiagDialog.PROXY ) ) {
         DiagDialog.writeln("++++++++++++++++++++++++++++++++++++++++++++");
         DiagDialog.writeln("++++ Getting all datasets for all users ++++");
         DiagDialog.writeln("++++++++++++++++++++++++++++++++++++++++++++");
      }

      // totalUsers and totalLibRefs only feed the status text; the lists themselves are what
      // change.
      int numUsers   = totalUsers;
      int numLibRefs = totalLibRefs;
      int i = 0;
      // Same in-place expansion one level deeper. Each user/libref pair becomes one entry per
      // dataset of that libref, and pairs with no datasets are removed. Afterwards userList,
      // libList and the returned list have equal size. Example: pair (A, L1) with 2 datasets
      // becomes (A, L1) twice, next to its 2 datasets.
      while ( i < userList.size() ) {
         ui = (UserItem)userList.get(i);
         li = (LibItem)libList.get(i);
         if ( DiagDialog.getOption( DiagDialog.PROXY ) ||
              DiagDialog.getOption( DiagDialog.PROXY_DUMP ) ||
              DiagDialog.getOption( DiagDialog.PROXY_DSET ) )
            DiagDialog.writeln("\nGetting user "+i+" : "+ui );

        // A non-zero thread marks an RLL user, which is read over the shared RLL connection.
        // Thread 0 passes null so getDumpUsersLib opens its own connection on the user's port.
        pu = (0 != ui.thr) ? proxyUtil : null;
        ArrayList uDsAL = getDumpUsersLib( ui, li, pu );

        if ( null != uDsAL && 0 < uDsAL.size() ) {
           condLogProxyDump("Expanding user/lib "+i+" by "+(uDsAL.size()-1) );
           int j;
           for ( j = 1; j < uDsAL.size(); j++ )  {
              // Unlike the libref expansion, the same UserItem and LibItem instances are inserted,
              // so repeated entries share one object each.
              userList.add( i+j , ui );
              libList.add( i+j , li );
           }
           condLogProxyDump("Adding this users libs: "+uDsAL.size() );
           dsAL.addAll( uDsAL );
           // j equals the dataset count here, so i skips the pair and its inserted repeats.
           i+=j;
           setStatusField( "Librefs "+numLibRefs+" with "+dsAL.size()+
                                                         " datasets "+
                                                         numUsers+
                                                         " users." );
        }
        else {
           condLogProxyLibR("No datasets for user/libref pair. Deleting user/libref entry.");
           // Both lists drop index i together to stay parallel, and i is not advanced.
           userList.remove(i);
           libList.remove(i);
        }
      }

      return dsAL;
   }


  /**
   * Function: getShowUsersLib
   * Input: ui        - user, thread, port info
   *        proxyUtil - Initialized connection to SPD Server,  if NULL a connection
   *                    is made using ui.portNum.
   * Abstract: Uses ProxyUtil to obtain all the library references for the given
   *           "user". This info is given back in an ArrayList of LibItem objects.
   * Returns:  ArrayList containing results from the doShowLibnameAll() method.
   */
   private ArrayList getShowUsersLib( UserItem ui, ProxyUtil proxyUtil ) {

      if ( null == m_serv ) {
         String err = "*** Internal Error ***\n"+
                      " null serv class in "+
                      getClass().getName()+".getShowUsersLib()";
         if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
            DiagDialog.writeln( err );
         SpdError.showError( err );
         return null;
      }
      else if ( null == ui ) {
         String err = "*** Internal Error ***\n"+
                      " null user in "+
                      getClass().getName()+".getShowUsersLib()";
         if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
            DiagDialog.writeln( err );
         SpdError.showError( err );
         return null;
      }

      ArrayList libAL  = new ArrayList( 0 );

      condLogProxyLibR( "ProxyMgr.getShowUserLibs for user: "+ui );
      ProxyUtil ownUtil = null;   // a connection made here is closed here

   // Creating the proxy-utility for use with interrogating the SPD thread
      if ( null == proxyUtil ) {
         String hostName = m_serv.getNmSrvHostname();
         byte tokenByte[] = m_serv.getUserToken();
         boolean bigEndian = m_serv.getOper().getEndianess();

      // Initialize the Proxy Utility
         if ( DiagDialog.getOption( DiagDialog.PROXY_LIBR ) ) {
            DiagDialog.writeln("User: "+ui);
            DiagDialog.writeln( "Getting User info for user: "+ui );
            SpdsCrypt.condPrintBuf( "User/Group Token", tokenByte );
            DiagDialog.writeln("Creating Proxy Util for Connection");
         }
         // Without a passed connection, a new one is opened on the user's own proxy port.
         proxyUtil = ownUtil = new ProxyUtil( hostName, bigEndian, ui.portNum, tokenByte );

      // Hmm, an error occurred while initializing the proxy util
         if ( proxyUtil.errorOccurred() ) {
            String err = new String(
                              "getShowUsersLib() failed to initialize non-RLL Proxy connection.\n"+
                              "Host="+hostName+" Port="+ui.portNum+"\n"+
                              "Error: "+proxyUtil.getErrorTxt());
            condLogProxyUsr( err );
            return null;
         }
      }

   // First perform "show libnames all" for this specific user
      condLogProxyLibR("....Getting All Libnames");
      // The result may be null or empty. getUsers treats both alike and drops the user.
      libAL = proxyUtil.doShowLibnameAll( ui.user );

   // We should probably put a check in here to determine if the thread(s) are now
   // no long available, in which case, we should abort the whole thing.
      if ( DiagDialog.getOption( DiagDialog.PROXY_DUMP ) ) {
         if ( null != libAL ) {
            if ( DiagDialog.getOption( DiagDialog.PROXY_DUMP ) )
               for ( int j = 0; j < libAL.size(); j++ ) {
                  LibItem li = (LibItem)libAL.get(j);
                  condLogProxyLibR("Library Info Vector\n"+"    "+j+": "+li);
               }
         }
         else {
            condLogProxyLibR("Library Info Vector is NULL");
         }
      }
      if ( null != libAL )
         condLogProxyLibR("....Getting Proxy Dump info complete. "+
                           libAL.size()+" LibRefs for "+
                           ui.user+" Port: "+ui.portNum);

      // Only the connection opened here is closed; a passed-in RLL connection belongs to the
      // caller.
      if ( null != ownUtil ) ownUtil.close();
      return libAL;
   }


  /**
   * Function: getDumpUsersLib
   * Input: ui          - Current user for obtaining information
   *        li          - Associated library for user
   *        proxyUtil   - Initialized connection to SPD Server,  if NULL a connection
   *                      is made using ui.portNum, otherwise the RLL user is
   *                      focused on that connection.
   * Abstract: Uses ProxyUtil to obtain all the Dataset references associated with
   *           the given library and user. This info is given back in an
   *           ArrayList of DatasetItem objects.
   * Returns: ArrayList containing results from the doShowLibDataAll() method.
   */
   private ArrayList getDumpUsersLib( UserItem ui, LibItem li, ProxyUtil proxyUtil ) {

      if ( null == m_serv ) {
         String err = "**** Internal Error ****\n"+
                      " null serv class in "+
                      getClass().getName()+".getDumpUsersLib()";
         if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
            DiagDialog.writeln( err );
         SpdError.showError( err );
         return null;
      }
      else if ( null == ui ) {
         String err = "*** Internal Error ***\n"+
                      " null user in "+
                      getClass().getName()+".getDumpUsersLib()";
         if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
            DiagDialog.writeln( err );
         SpdError.showError( err );
         return null;
      }
      else if ( null == li ) {
         String err = "*** Internal Error ***\n"+
                      " null lib in "+
                      getClass().getName()+".getDumpUsersLib()";
         if ( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) )
            DiagDialog.writeln( err );
         SpdError.showError( err );
         return null;
      }

   // Creating the proxy-utility for use with interrogating the SPD thread
      ProxyUtil ownUtil = null;   // a connection made here is closed here
      if ( null == proxyUtil ) {
         condLogProxyDump( "ProxyMgr.getDumpUserDS for user: "+ui+" Library: "+li );
         String hostName = m_serv.getNmSrvHostname();
         condLogProxyDump("Getting DS Dump Info for User: "+ui+" Lib: "+li );
         byte tokenByte[] = m_serv.getUserToken();
         boolean bigEndian = m_serv.getOper().getEndianess();

         condLogProxyDump("Encoded User/Group/Flag");
         SpdsCrypt.condPrintBuf( "User/Group Token", tokenByte );

      // Initialize the Proxy Utility
         condLogProxyDump("Creating Proxy Util for Connection");
         ArrayList dsAL = new ArrayList();
         proxyUtil = ownUtil = new ProxyUtil( hostName, bigEndian, ui.portNum, tokenByte );

      // Hmm, an error occurred while initializing the proxy util
         if ( proxyUtil.errorOccurred() ) {
            String err = new String(
                              "getDumpUsersLib() failed to initialize non-RLL Proxy connection.\n"+
                              "Host="+hostName+" Port="+ui.portNum+"\n"+
                              "Error: "+proxyUtil.getErrorTxt());
            condLogProxyUsr( err );
            SpdError.showError( err );
            return null;
         }
      }
      else {
         // On the shared RLL connection the focus is set again for every pair, since a previous
         // call may have left it on another user.
         int rc = proxyUtil.setRllUser( ui.user, ui.thr );
         if ( ReplyMsg.ERR_USER_DOES_NOT_EXIST == rc ) {
         // -7 is returned when the user is no longer logged onto the thread.
            condLogProxyDump( "Focusing on RLL user failed: "+rc+"\n"+
                              "because user no longer exists." );
            // A null result makes getDataSetsAllUsers drop this user/libref pair.
            return null;
         }
         else if ( 0 != rc ) {
            java.lang.Error err = new java.lang.Error( "Focusing on RLL user "+
                                               ui.user+"/"+ui.thr+" failed with error: "+rc+".");
            SpdError.internalError( err, 603, false );
            return null;
         }
      }

   // Get the dump information for all datasets of this library
      condLogProxyDump("....Getting All Dumpsets for lib");
      ArrayList dsAL = new ArrayList();
      dsAL = proxyUtil.doShowLibDumpAll( li );

      if ( DiagDialog.getOption( DiagDialog.PROXY_DUMP ) ) {
         DiagDialog.writeln("Dataset DUMP Info: ");
         for ( int j = 0; j < dsAL.size(); j++ ){
            DatasetItem ds = (DatasetItem)dsAL.get(j);
            DiagDialog.writeln("    "+j+": "+ds);
         }
      }

   // Add the open-dataset information for this library
      condLogProxyData("    Getting All Open Datasets for lib");
      // The open-dataset step receives the dump list, and its result replaces that list.
      dsAL = proxyUtil.doShowLibDataAll( dsAL, li );

      if ( DiagDialog.getOption( DiagDialog.PROXY_DSET ) ) {
         if ( null != dsAL ) {
            DiagDialog.write("Dataset DATA Info: ");
            for ( int j = 0; j < dsAL.size(); j++ ){
               DatasetItem ds = (DatasetItem)dsAL.get(j);
               DiagDialog.writeln("    "+j+": "+ds);
            }
         }
         else {
            DiagDialog.write( "Dataset DATA Info: NULL" );
         }
      }

      if ( DiagDialog.getOption( DiagDialog.PROXY_DUMP ) ||
           DiagDialog.getOption( DiagDialog.PROXY_DSET ) )
         DiagDialog.writeln("....Getting Dump/Dataset info complete");

      // Only a connection opened in this method is closed; a shared RLL connection stays open for
      // the caller.
      if ( null != ownUtil ) ownUtil.close();
      return dsAL;
   }


  /**
   * Function: intDisCanProxy
   * Arguments: opString - String representing operation being performed on the Proxy
   *            ui       - user info to use as the source of the request
   *            opCmd    - command to be sent to the server
   * Abstract: Sends command to SPD Specified by "opCmd" to the correct port for
   *           the specific user as listed in the UserItem "ui".
   *           Sets "proxyUtil.setRllUser()" for RLL proxies because we are using
   *           the RLL proxy operator port for requesting the interrupt. Regular
   *           SPD operator port doesn't have any logical underpinnings to set the
   *           user.
   *           If an error does occur, then the proxyUtil is closed and a null is
   *           returned. if no error occurs the control flow continues to the
   *           point where the opCmd is executed against the SPD Server and the
   *           active ProxyUtil connection is returned to the Calling method to
   *           perform eliminate-check, if applicable, and then close the proxy
   *           util connection.
   * Returns: ProxyUtil - initialized and active connection to SPD Server.
   */
   private ProxyUtil intDisCanProxy( String opString, UserItem ui, int opCmd ) {
      String uname  = ui.user;
      int    thr    = ui.thr;
      // Thread 0 is a non-RLL proxy and is reached on its own port. Any other thread is reached
      // through the RLL operator port and then selected with setRllUser.
      int    portNum= (0 == thr) ? ui.portNum : (int)m_serv.getRllOperPortNum();
      String pinfo  = (0 == thr) ? new String( "non-RLL proxy" ) :
                                   new String( "RLL proxy thread "+thr );

      condLogProxyUsr( "Connecting to RLL Proxy Operator Port for "+opString );
      String  hstName      = m_serv.getNmSrvHostname();
      byte    tokenByte[]  = m_serv.getUserToken();
      boolean bigEndian    = m_serv.getOper().getEndianess();

      ProxyUtil proxyUtil = new ProxyUtil( hstName, bigEndian, portNum, tokenByte );
      if ( proxyUtil.errorOccurred() ) {
         String err = new String( opString+"ing User="+uname+" Port="+portNum+
                                " failed with\nerror: "+
                                proxyUtil.getErrorTxt()+"\n"+
                                "This is because the user no longer exists.\n"+
                                "Refresh Proxy Data to get an up-to-date listing." );
         condLogProxyUsr( err );
         SpdError.showError( err );
         return null;
      }

   // If this is an RLL proxy, start focus on user
      if ( 0 != thr ) {
         DiagDialog.writeln("Setting user to: "+uname+" thread "+thr);
         int rc = proxyUtil.setRllUser( uname, thr );
         if ( ReplyMsg.ERR_USER_DOES_NOT_EXIST == rc ) {
         // -7 is returned when the user is no longer logged onto the thread.
            String err = new String( opString+"ing RLL user="+uname+" Thread="+thr+
                                   " failed with\nerror: "+rc+
                                   ". This is because the user no longer "+
                                   "exists.\nRefresh Proxy Data to get an "+
                                   "up-to-date listing." );
            SpdError.showError( err );
            proxyUtil.close();
            return null;
         }
         else if ( 0 != rc ) {
            java.lang.Error err = new java.lang.Error(
                                       opString+"ing RLL user "+
                                       uname+"/"+thr+
                                       " failed with error: "+rc+"." );
            SpdError.internalError( err, 604, false );
            proxyUtil.close();
            return null;
         }
      }

   // Perform the Command
      int rc = proxyUtil.doRllOperCmd( opCmd );
      if ( ReplyMsg.ERR_USER_DOES_NOT_EXIST == rc ) {
      // -7 is returned when the user is no longer logged onto the thread.
         String err = new String( opString+"ing "+pinfo+" user="+uname+" Port="+portNum+
                                " failed with\nerror: "+rc+
                                ". This is because the user no longer exists.\n"+
                                "Refresh Proxy Data to get an up-to-date listing." );
         SpdError.showError( err );
         proxyUtil.close();
         return null;
      }
      else if ( 0 != rc ) {
         java.lang.Error err = new java.lang.Error(
                                    opString+"ing User "+
                                    uname+" Port="+portNum+" "+pinfo+
                                    " failed with error"+
                                    ": "+rc+"." );
         SpdError.showError( err, 603, false );
         proxyUtil.close();
         return null;
      }

      // The connection is left open for the caller, which must close it. The null returns after a
      // successful connect close it themselves.
      return proxyUtil;
   }


  /**
   * Function: getSelectedUserItems
   * Arguments: none
   * Abstract: Retrieves the objects associated with each row selected within the
   *           Proxy Manager display table. Creates and returns a UserItem object
   *           representing the user, session and information associated with each
   *           selected proxy.
   * Returns: ArrayList containing UserItems for each row selected within the
   *          Proxy Table.
   */
   private ArrayList getSelectedUserItems() {
      int selRows[] = proxyTable.getSelectedRows();
      ArrayList userAL = new ArrayList(0);
      // Model column indices of the user, pid, thread and port cells.
      int ucol = 0, pcol = 1, tcol = 2, ncol=3;
      int cnt = selRows.length;

      condLogProxyUsr( "Creating User Selection List for "+cnt+" items." );
      condLogProxyUsr( "    User Col: "+ucol+
                       " Pid Col: "+pcol+
                       " Thread Col: "+tcol+
                       " Port Col: "+ncol );

      for ( int i = 0; i < cnt; i++ ) {
         String  uname  = (String)proxyModel.getValueAt( selRows[i], ucol );
         // The pid and port cells are expected to hold Integer values, which the casts unbox.
         int     pid    = (Integer)proxyModel.getValueAt( selRows[i], pcol );
         // The thread cell is kept as an Object because it holds either a String or an Integer.
         Object  obj    = proxyModel.getValueAt( selRows[i], tcol );
         int     port   = (Integer)proxyModel.getValueAt( selRows[i], ncol );

      // A String in the thread column marks a non-RLL proxy
         int thr = obj.getClass().isInstance( uname ) ?
                   0 : (Integer)obj;

         // A thread of 0 later selects the proxy's own port in intDisCanProxy.
         UserItem ui = new UserItem( uname, null, pid, thr, port );

         condLogProxyUsr( "    Adding to Selection List: "+ui );
         userAL.add( i, ui );
      }

      return userAL;
   }

  /**
   * Function: interruptProxy
   * Abstract: Sends an interrupt command to each selected proxy.
   * Returns: N/A
   */
   private void interruptProxy() {
      ArrayList userAL = getSelectedUserItems();
      int cnt = userAL.size();
      // An empty selection is reported instead of sending nothing.
      if (1 > cnt ) {
         SpdError.showError( "Must select one or more proxies to interrupt." );
         return;
      }
      condLogProxyUsr("Interrupting: "+cnt+" proxies.");
      // Each proxy is handled on its own connection; a failure for one is reported and the loop
      // goes on to the next.
      for ( int i = 0; i < cnt ; i++ ) {
         UserItem ui = (UserItem)userAL.get(i);
         condLogProxyUsr("    Interrupting: "+ui);
         ProxyUtil proxyUtil = intDisCanProxy( "Interrupt",
                                               ui, ReplyMsg.PROXY_OPER_CMD_INTERRT );
         // A null connection was already closed or never opened, so only a returned one is closed.
         if ( null != proxyUtil )
            proxyUtil.close();
      }
   }



  /**
   * Function: disconnectProxy
   * Abstract: Sends a disconnect command to each selected proxy.
   * Returns: N/A
   */
   private void disconnectProxy() {
      ArrayList userAL = getSelectedUserItems();
      int cnt = userAL.size();
      if (1 > cnt ) {
         SpdError.showError( "Must select one or more proxies to Disconnect." );
         return;
      }
      condLogProxyUsr("Disconnecting: "+cnt+" proxies.");
      for ( int i = 0; i < cnt ; i++ ) {
         UserItem ui = (UserItem)userAL.get(i);
         condLogProxyUsr("    Disconnecting: "+ui);
         ProxyUtil proxyUtil = intDisCanProxy( "Disconnect",
                                               ui, ReplyMsg.PROXY_OPER_CMD_DISCONN );
         if ( null != proxyUtil ) {
            // Disconnect passes the still-open connection on before closing it.
            verifyEliminateUser( proxyUtil, ui );
            proxyUtil.close();
         }
      }
   }



  /**
   * Function: cancelProxy
   * Abstract: Sends a cancel command to each selected proxy.
   * Returns: N/A
   */
   private void cancelProxy() {
      ArrayList userAL = getSelectedUserItems();
      int cnt = userAL.size();
      if (1 > cnt ) {
         SpdError.showError( "Must select one or more proxies to Cancel." );
         return;
      }
      condLogProxyUsr("Cancelling: "+cnt+" proxies.");
      for ( int i = 0; i < cnt ; i++ ) {
         UserItem ui = (UserItem)userAL.get(i);
         condLogProxyUsr("    Cancelling: "+ui);
         ProxyUtil proxyUtil = intDisCanProxy( "Cancel",
                                            ui, ReplyMsg.PROXY_OPER_CMD_CANCEL );
         if ( null != proxyUtil ) {
            // Cancel passes the still-open connection on before closing it.
            verifyEliminateUser( proxyUtil, ui );
            proxyUtil.close();
         }
      }
   }


  /**
   * Function: columnCtrl
   * Abstract:  Constructs a pop-up menu enabling the user to select what columns
   *            to display by toggle the checkbox displayed along with each column
   *            name. If the checkbox is checked, the column will be displayed,
   *            otherwise it will not be displayed.
   * Returns: N/A
   */
   private void columnCtrl( ActionEvent ae ) {
      condLogProxyGUI( "columnCtrl() event handler invoked." );
      // The pop-up is built once and reused, so checkbox states persist between showings.
      if ( null == columnCtrlPopUp ) {
         condLogProxyGUI( "    Creating Column Control Pop-Up." );
         String resKey = "Plugin.ProxyMgr.Action.ColumnCtrl.";
         columnCtrlPopUp = new JPopupMenu( "Column Control" );
         int cnt = ProxyTabModInfo.getColumnCount();
         for ( int i = 0; i < cnt; i++ ) {
            ProxyTabModInfo ptmi = proxyTblModel.getProxyTabModInfo();
            String colName = ptmi.getColumnName( i );
            // Each checkbox's command "ColCtrl"+i comes back through actionPerformed, where the
            // lower-cased "colctrl" prefix routes it to columnCtrlAction.
            SpdAction act = new SpdAction( resKey+colName, this, "ColCtrl"+i, bundle );
            JCheckBoxMenuItem cbmi = new JCheckBoxMenuItem( act );
            // All boxes start checked because every column is visible after construction.
            cbmi.setState( true );
            columnCtrlPopUp.add( cbmi );
         }
      }

      condLogProxyGUI( "    ActionEvent: "+ae );
      Object obj = ae.getSource();
      if ( obj.getClass().isInstance( new JButton( ) ) ) {
         condLogProxyGUI( "    Source is a JButton" );
         JButton button = (JButton)obj;
         int x  = button.getX();
         int y  = button.getY();
         int h  = button.getHeight();
         condLogProxyGUI( "    Pos: "+x+","+y+" with height: "+h );
         // The pop-up is placed at the button's position in panel coordinates, raised by the
         // button's height.
         columnCtrlPopUp.show( panel, x, y-h );
      }
      else {
         condLogProxyGUI( "    Source is NOT a JButton" );
         java.lang.Error err = new java.lang.Error( "Unknown source class for " +
                       "column control button: "+obj.getClass().getName()+"\n"+
                       "Therefore it is not possible to perfo" +
                       "rm column show/hide operations." );
         SpdError.internalError( err, 605, false );
      }
   }


  /**
   * Function: columnCtrlAction
   * Abstract: Shows or hides the table column belonging to the toggled
   *           checkbox of the column control pop-up.
   * Returns: N/A
   */
   private void columnCtrlAction( ActionEvent ae ) {
      condLogProxyGUI( "columnCtrlAction() event handler invoked." );
      condLogProxyGUI( "    ActionEvent: "+ae );
      Object obj = ae.getSource();
      if ( obj.getClass().isInstance( new JCheckBoxMenuItem( ) ) ) {
         condLogProxyGUI( "    Source is a JCheckBoxMenuItem" );
         JCheckBoxMenuItem cbmi = (JCheckBoxMenuItem)obj;
         boolean isSelected = cbmi.getState();
         // The lower-cased action command is "colctrl" followed by the model column index.
         // substring(7) drops the seven-letter prefix, so "colctrl3" gives "3".
         String colStr = ae.getActionCommand().toLowerCase().substring( 7 );
         int col = new Integer( colStr );
         condLogProxyGUI( "    CheckBox: "+col+" is "+isSelected );
         // col is a model index and keys the saved-width arrays. The TableColumn itself is looked
         // up by view index because columns may have been dragged.
         int vCol = proxyTable.convertColumnIndexToView( col );
         condLogProxyGUI( "    CheckBox View: "+col+" is "+isSelected );

         TableColumn tc = proxyTable.getColumnModel().getColumn( vCol );
         if ( isSelected ) {
            // Max is restored before min and preferred: while max is still 0, a larger min or
            // preferred width would be clamped down to it. Example: column 0 hidden from 50/60/60
            // gets max 60, then min 50, then preferred 60.
            tc.setMaxWidth( colMaxWidth[col] );
            tc.setMinWidth( colMinWidth[col] );
            tc.setPreferredWidth( colPreWidth[col] );
            colVisible[col] = true;
         }
         else {
            // Widths are saved before they are zeroed. Every checkbox starts checked, so a hide
            // always comes before the first show and the restored values are ones saved here.
            colMinWidth[col] = tc.getMinWidth();
            colMaxWidth[col] = tc.getMaxWidth();
            colPreWidth[col] = tc.getPreferredWidth();
            colVisible[col]  = false;
            // Min is zeroed first so that a max of 0 is never below the min.
            tc.setMinWidth( 0 );
            tc.setMaxWidth( 0 );
            tc.setPreferredWidth( 0 );
         }
         // The filter model receives the whole visibility array after every toggle.
         proxyModel.setUniqueCols( colVisible );
      }
      else {
         condLogProxyGUI( "    Source is NOT a JCheckBoxMenuItem" );
         java.lang.Error err = new java.lang.Error( "Unknown source class for " +
                       "column control button: "+obj.getClass().getName()+"\n"+
                       "Therefore it is not possible to perfo" +
                       "rm column show/hide operations." );
         SpdError.internalError( err, 606, false );
      }
   }


   private void verifyEliminateUser( ProxyUtil proxyUtil, UserItem userItem ) {
      return;
   }


  /**
   * Function: tableChanged
   * Arguments: tme - TableModelEvent indicating that the currently active table
   *                  has changed in some way.
   * Abstract: Shows the total, filtered and duplicate entry counts of the
   *           proxy table in the status field.
   * Returns: N/A
   */
   public void tableChanged( TableModelEvent tme ) {
      Color statusColor;
      String status;

   // Create message indicating current status of ProxyManager filter-model
      int totalCnt = currProxyAL.size();
      // The total comes from currProxyAL, the unfiltered list; the filtered and duplicate counts
      // come from the filter model. currProxyAL must be non-null whenever the model fires, which
      // is why every setList call assigns it first.
      int filterCnt = proxyModel.getRowCount();
      int duplCnt = proxyModel.getDuplicateRows();

      // All three counts at zero are shown as no users logged on.
      if ( 0 == totalCnt && 0 == filterCnt && 0 == duplCnt ) {
         status = new String( "*** No Users Logged onto SPD Server ***" );
         statusColor = Color.red;
      }
      else {
         status = new String( "Total Entries: "+totalCnt+
                            "  Filtered Results: "+filterCnt+
                            "  Duplicates: "+duplCnt );
         statusColor = Color.black;
      }
      condLogProxy( status );
      condLogProxy( "Table change Event: "+tme );

   // Show status to console
      setStatusField( status, statusColor );
   }



/*-------------------------------------------------------------------------------------------*
 *-------------------------------------------------------------------------------------------*
 *                          Proxy Manager Class Utility Methods                              *
 *-------------------------------------------------------------------------------------------*
 *-------------------------------------------------------------------------------------------*/


  /**
   * Function: createActions
   * Arguments: None
   * Abstract: Creates the SpdActions associated with the ProxyMgr and assigns
   *           the mnemonics of the Connect and Refresh actions.
   */
   private void createActions() {

      condLogProxy( "Creating Proxy-Mgr Actions." );
      String resKey = "Plugin.ProxyMgr.Action";
      connectAction     = new SpdAction( resKey+".Connect",
                                         this,
                                         "ConnectServer", bundle, true );

      refreshAction     = new SpdAction( resKey+".Refresh",
                                         this,
                                         "Refresh", bundle, false );

      repeatRfshAction  = new SpdAction( resKey+".RptRefresh",
                                         this,
                                         "RptRefresh", bundle, false );

      interruptAction   = new SpdAction( resKey+".Interrupt",
                                         this,
                                         "Interrupt", bundle, false );

      disconnectAction  = new SpdAction( resKey+".Disconnect",
                                         this,
                                         "Disconnect", bundle, false );

      cancelAction      = new SpdAction( resKey+".Cancel",
                                         this,
                                         "Cancel", bundle, false );

      // This action drives the corner button of the scroll pane.
      scrollBarAction   = new SpdAction( resKey+".ColumnCtrl",
                                         this,
                                         "ColumnCtrl", bundle, true );


      connectAction.putValue(Action.MNEMONIC_KEY,new Integer( KeyEvent.VK_C ) );
      refreshAction.putValue(Action.MNEMONIC_KEY,new Integer( KeyEvent.VK_R ) );

   }


  /**
   * Function: setOpButEnabled
   * Arguments: enabled - flag indicating if display fields and proxy operator
   *                      buttons should be enabled or disabled
   * Abstract: Determines if the Proxy Manager's Action Set should be set to
   *           enabled or disabled.
   * Returns: N/A
   */
   private void setOpButEnabled( boolean enabled ) {

      if ( DiagDialog.getOption( DiagDialog.GUI_ACTIONS ) )
         DiagDialog.writeln("Profile-Mgr Actions Enabled: "+enabled );

      // Connection, pre-4.4.2 and ACL state are read here, so the flag passed in can only turn
      // actions off, never on by itself.
      boolean connected = !m_serv.connectionFailed();
      // A negative RLL operator port marks a pre-4.4.2 server, the same test checkPre442Servers
      // uses.
      boolean pre442 = 0L > m_serv.getRllOperPortNum();
      boolean aclspecial = m_serv.isAclSpecial();

      // Refresh needs no special ACL; only the proxy operations do.
      refreshAction.setEnabled( enabled && connected );
      // Interrupt and disconnect also need a 4.4.2 or later server. Cancel does not, matching the
      // limits named in the pre-4.4.2 warning.
      interruptAction.setEnabled( enabled && connected && aclspecial && !(pre442) );
      disconnectAction.setEnabled( enabled && connected && aclspecial && !(pre442) );
      cancelAction.setEnabled( enabled && connected && aclspecial );

      if ( DiagDialog.getOption( DiagDialog.GUI_ACTIONS ) ) {
         DiagDialog.writeln("    "+refreshAction);
         DiagDialog.writeln("    "+interruptAction);
         DiagDialog.writeln("    "+disconnectAction);
         DiagDialog.writeln("    "+cancelAction);
      }
   }


  /**
   * Function: actionPerformed
   * Arguments: ActionEvent ae - event object describing and returning the name
   *            of the action-command which was activated.
   * Abstract: Processes the ActionCommand string passed in to determine which
   *           action was performed against the Manager. If it is a common-
   *           command then it is handled within the inner method call. If it is
   *           not in common set, then it must be in the local list of actions,
   *           otherwise an error is reported indicating an invalid action
   *           was performed.
   * Returns: N/A
   */
   public void actionPerformed( ActionEvent ae ) {
      // Commands are compared lower-cased, so "RptRefresh" matches "rptrefresh" and "ColCtrl3"
      // matches the "colctrl" prefix.
      String cmdStr = ae.getActionCommand().toLowerCase();

      if ( DiagDialog.getOption( DiagDialog.GUI_ACTIONS ) )
         DiagDialog.writeln( getClass().getName()+
                             ".actionPerformed()=\""+cmdStr+"\"" );

   // Common actions that may be performed via other GUI's are handled within the
   // commonActionPerformed method.
      if ( commonActionPerformed(ae) ) {

      // Set the various field states based on the current connection.
         if ( null == m_serv || m_serv.connectionFailed() )
            connectionLostFailed();
         else
            connectionEstablished();

         updateConnectionStatus();
      }
   // Refresh/update the proxy manager
      else if ( cmdStr.equals("refresh") ) {
         condLogProxyGUI("-------------------------------- Refresh Proxy Data --------------------------");
         setStatusField( "Getting Proxy Data" );
         getUsers();
      }
      else if ( cmdStr.equals("rptrefresh") ) {
         condLogProxyGUI("-------------------------- Repeatedly Refresh Proxy Data ---------------------");
         // Disabled so that a second repeat cannot be started while one is running.
         repeatRfshAction.setEnabled(false);
         RptButtonClick rbc = new RptButtonClick( refreshButton, 100, repeatRfshAction, 750 );
         rbc.start();
      }
      else if ( cmdStr.equals("interrupt") ) {
         condLogProxyGUI();
         condLogProxyGUI("--------------------------------- Interrupt Proxy ----------------------------");
         DiagDialog.writeln( getClass().getName() );
         DiagDialog.writeln( getClass().getName()+"."+
                             "actionPerformed()" );
         DiagDialog.writeln( "Package: "+getClass().getPackage().getName() );
         interruptProxy();
      }
      else if ( cmdStr.equals("disconnect") ) {
         condLogProxyGUI();
         condLogProxyGUI("------------------------------- Disconnect Proxy -----------------------------");
         DiagDialog.writeln( getClass().getName() );
         DiagDialog.writeln( getClass().getName()+"."+
                             "actionPerformed()" );
         DiagDialog.writeln( "Package: "+getClass().getPackage().getName() );
         disconnectProxy();
      }
      else if ( cmdStr.equals("cancel") ) {
         condLogProxyGUI();
         condLogProxyGUI(" ---------------------------------- Cancel Proxy ------------------------------");
         DiagDialog.writeln( getClass().getName() );
         DiagDialog.writeln( getClass().getName()+"."+
                             "actionPerformed()" );
         DiagDialog.writeln( "Package: "+getClass().getPackage().getName() );
         cancelProxy();
      }
      else if ( cmdStr.equals("columnctrl") ) {
         condLogProxyGUI();
         condLogProxyGUI("-------------------------------- COLUMN CONTROL ------------------------------");
         columnCtrl( ae );
      }
      else if ( 0 == (cmdStr.indexOf("colctrl") ) ) {
         condLogProxyGUI();
         condLogProxyGUI("--------------------------- COLUMN CONTROL CALL-BACK -------------------------");
         condLogProxyGUI( "Command=\""+cmdStr+"\"" );
         // Any command that starts with "colctrl" comes from a column-control checkbox.
         columnCtrlAction( ae );
      }
      else if ( cmdStr.equals("test") ) {
         condLogProxyGUI();
         condLogProxyGUI("--------------------------SPECIAL TEST BEING PERFORMED--------------------------------");
      }
      else {
         java.lang.Error err = new java.lang.Error("Unrecognized action command: "+cmdStr+"\n" );
         SpdError.internalError( err, 607, true );
      }
   }


   /**
    * Clicks the refresh button 100 times, yielding between clicks, then re-enables the
    * repeat-refresh action. Each doClick runs a full refresh before returning.
    */
   public void run() {
      for ( int i = 0; i < 100; i++ ) {
         ProxyMgr.condLog( "Repeat Refresh: "+i );
         refreshButton.doClick();
         Thread.yield();
      }
      repeatRfshAction.setEnabled( true );
   }


   public String toString() { return getClass().getName(); }


   public static void condLog() { condLog(""); }
   public static void condLog( String msg ) {
      // condLog is a final false constant, so this method prints nothing.
      if ( condLog )
         ProxyMgr.logPrint( msg );
   }

   private void condLogProxy() { condLogProxy( null ); }
   private void condLogProxy( String msg ) {
      if ( DiagDialog.getOption( DiagDialog.PROXY ) )
         ProxyMgr.logPrint( msg );
   }

   private void condLogProxyGUI() { condLogProxyGUI(null); }
   private void condLogProxyGUI( String msg ) {
      if ( DiagDialog.getOption( DiagDialog.PROXY ) ||
           DiagDialog.getOption( DiagDialog.GUI_ACTIONS ) )
         ProxyMgr.logPrint( msg );
   }

   private void condLogProxyUsr() { condLogProxy( null ); }
   private void condLogProxyUsr( String msg ) {
      if ( DiagDialog.getOption( DiagDialog.PROXY_USER ) )
         ProxyMgr.logPrint( msg );
   }

   private void condLogProxyLibR() { condLogProxy( null ); }
   private void condLogProxyLibR( String msg ) {
      if ( DiagDialog.getOption( DiagDialog.PROXY_LIBR ) )
         ProxyMgr.logPrint( msg );
   }

   private void condLogProxyDump() { condLogProxy( null ); }
   private void condLogProxyDump( String msg ) {
      if ( DiagDialog.getOption( DiagDialog.PROXY_DUMP ) )
         ProxyMgr.logPrint( msg );
   }

   private void condLogProxyData() { condLogProxy( null ); }
   private void condLogProxyData( String msg ) {
      if ( DiagDialog.getOption( DiagDialog.PROXY_DSET ) )
         ProxyMgr.logPrint( msg );
   }

}
