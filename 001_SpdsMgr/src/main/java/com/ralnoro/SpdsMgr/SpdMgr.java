package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractCustomView;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.console.plugins.PluginChangeEvent;
import com.ralnoro.console.visuals.MainConsole;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Base console view for SPD managers. Subclasses must override actionPerformed, because this
 * version only reports internal error 105. The connect dialog, crypt instance and border are
 * static, so every instance shares them.
 */
public class SpdMgr extends AbstractCustomView implements ActionListener
   {

   //
   //..... FIELDS

   //.. Statics: values and flags that affect SpdMgr behavior

   protected static final int STATUS_COL_WIDTH = 80;

   protected NodeInterface m_node      = null;
   protected ServUtil      m_serv      = null;
   protected Component     m_component = null;

   protected String        m_labelPrefix = null;
   protected String        m_tipPrefix   = null;

   /**
    * One dialog is shared by all SpdMgr instances. It is created on the first "connectserver"
    * command and reused after that, so its domain carries over between managers.
    */
   protected static SpdsConnectDialog connDialog = null;

   protected Box           statusBox      = null;
   protected JLabel        statusField    = null;
   protected JLabel        connectField   = null;

   protected static SpdsCrypt  crypt      = null;


   //.. Global variables: values and flags that affect SpdMgr behavior.


   private static final boolean condLog   = false;

   /**
    * Taken once from a text field and reused for both status labels of every instance.
    */
   private static Border   statusBorder   = null;


  //
  //** Resource accessor for labels, images and tooltips.

  protected static WAdminResource   bundle  = new WAdminResource( SpdMgr.class );



  //
  //**===============================================================================================================
  //** METHOD: SpdMgr()
  //** PURPOSE: Constructor
  //** PARAMS:  NodeInterface n: My node,
  //**          ServUtil su: Server utility-object instance
  //** RETURNS: <None>
  //**===============================================================================================================
  //
  public SpdMgr(NodeInterface n, ServUtil su)
    {
    m_node = n;
    m_serv = su;

    condLog( "SpdMgr constructor executing.");

    // Run an encryption self-check while no shared crypt instance is set.
    if( null == SpdMgr.crypt )
      {
      SpdsCrypt crypt = new SpdsCrypt();
      long orig = 7209001;
      crypt.verifyEncryption( orig );
      }

    }



  //
  //** METHOD: getToolBarActions()
  //* PURPOSE: Gets the list of actions to appear in this plugin's toolbar.
  //* RETURNS: The List of Actions for this plugin (empty here).
  //

 public List getToolBarActions()
    {
    if( DiagDialog.getOption(DiagDialog.PLUGIN_OPS) )
      DiagDialog.writeln("PlugIn:SpdMgr getToolBarActions.");

    return new ArrayList();
    }

  //
  //** METHOD: getContextMenuActions()
  //* PURPOSE: Gets the list of actions to appear in this plugin's context-menu.
  //* RETURNS: The List of Actions for this plugin.
  //

  public List getContextMenuActions()
    {
    if( DiagDialog.getOption(DiagDialog.PLUGIN_OPS) )
      DiagDialog.writeln("PlugIn:SpdMgr getContextMenuActions.");

     condLog( "Getting SPD-Mgr ContextMenu Actions.");
    return getToolBarActions();
    }

  //
  //** METHOD: getNode()
  //* PURPOSE: Returns the SPDS node object that we're working on.
  //* RETURNS: NodeInterface, root Server Manager node
  //

  public NodeInterface getNode()
    {
    if( DiagDialog.getOption(DiagDialog.PLUGIN_OPS) )
      DiagDialog.writeln("PlugIn:SpdMgr getNode: " + m_node);

    return m_node;
    }

  //
  //** METHOD: getComponent()
  //* PURPOSE: Returns an AWT component to be embedded in the console.
  //* RETURNS: The component to be placed in the console tab.
  //

  public Component getComponent()
    {
    if( DiagDialog.getOption(DiagDialog.PLUGIN_OPS) )
      DiagDialog.writeln("PlugIn:SpdMgr getComponent: " + m_node);

    // Refreshes the connection text and status line each time the console asks for the component.
    updateConnectionStatus();

    return m_component;
    }

  //
  //** METHOD: getStatusPanel()
  //* PURPOSE: Returns the status panel, creating it on first use.
  //* RETURNS: The status panel component.
  //

  public JComponent getStatusPanel()
    {
    // Lazy creation. The setStatusField overloads dereference statusField without a check, so this
    // must run before any status update.
    if( null == statusBox )
      createStatusPanel();

    return statusBox;
    }

  //
  //** METHOD: createStatusPanel()
  //* PURPOSE: Creates the status panel.
  //* RETURNS: Nothing.
  //

  private void createStatusPanel()
    {


    //.... Report an internal error if the Status Panel already exists.

    if( null != statusBox )
      {
      java.lang.Error err = new java.lang.Error( "Attempt to create a status panel when one already exists.");
      SpdError.internalError( err, 101, true );
      }

    if( null == statusBorder )
      {
      // Borrows the look-and-feel's text field border so the labels are framed like input fields.
      statusBorder = new JTextField().getBorder();
      }

    statusBox = Box.createHorizontalBox();
    statusBox.add( Box.createHorizontalStrut( 4 ) );

    // A null string pads to STATUS_COL_WIDTH spaces (80). This placeholder fixes the label's
    // preferred width.
    String sf = SpdUtils.padString( null, STATUS_COL_WIDTH );
    statusField = new JLabel( sf );
    statusField.setBorder( statusBorder );
    statusBox.add( statusField );

    statusBox.add( Box.createHorizontalGlue() );

    connectField = new JLabel("");
    connectField.setBorder( statusBorder );
    statusBox.add( connectField );

    // Must follow creation of connectField. It starts disconnected: text set, tooltip cleared,
    // label disabled.
    setConnectFieldStatus( false );

    // JLabel shows the normal icon while enabled (connected) and the disabled icon while disabled.
    connectField.setIcon(           bundle.getImageIcon( "Plugin.SpdMgr.Action.Connect.Image"    ) );
    connectField.setDisabledIcon(   bundle.getImageIcon( "Plugin.SpdMgr.Action.Disconnect.Image" ) );

    connectField.setToolTipText(     null );

    statusBox.add( Box.createHorizontalStrut( 4 ) );

    statusBox.doLayout();

    // The preferred size of the 80-space placeholder becomes the maximum. The glue absorbs extra
    // width, and longer text later does not widen the field.
    Dimension d = statusField.getPreferredSize();
    statusField.setMaximumSize( d );

    }

  //
  //** METHOD: setConnectFieldStatus( boolean b )
  //* PURPOSE: Updates the connection status field to show either the
  //*          current connection details or the disconnected state.
  //* RETURNS: Nothing
  //

  private void setConnectFieldStatus( boolean b )
    {
    if( DiagDialog.getOption(DiagDialog.CONNECTION) )
      DiagDialog.writeln( "SpdMgr.setConnectFieldStatus: " + b ) ;

    try {

      // Every resource key is this prefix plus a suffix, such as "As" or "Disconnect".
      String textPrefix = "Plugin.SpdMgr.RootMgr.ConnectStatus.Text.";

      if( b )
        {
        connectField.setEnabled( true );
        // Shows host:port, the localized "As" text and the username, padded to 60. padString never
        // truncates, so longer text stays whole.
        connectField.setText( SpdUtils.padString( m_serv.getNmSrvHostname() + ":" + m_serv.getNmSrvPortNum() + " "
                                             + bundle.getString( textPrefix + "As" ) +
                                           " " + m_serv.getUsername(), 60 ) );

        String domTip = "";
        String specTip = "";

        // The domain line and privilege text are filled only once the connect dialog exists.
        // Before that the privilege line is empty.
        if( null != connDialog )
          {
          domTip = "<br>" + bundle.getString( textPrefix + "Domain" ) + " " + connDialog.getDomain();

          if( true == m_serv.isAclSpecial() )
            {
            specTip = bundle.getString( textPrefix + "SpecTrue");
            }
          else
            {
            specTip = bundle.getString( textPrefix + "SpecFalse");
            }
          }

        String tip = "<html>" + bundle.getString( textPrefix + "BaseSrv"  ) + " " + m_serv.getOperNodeName() +
                         "<br>" + bundle.getString( textPrefix + "OperPort" ) + "   " + m_serv.getOperPortNum() + domTip +
                         "<br>" + bundle.getString( textPrefix + "DomPath"  ) + " " + m_serv.getOperDomPath() +
                         "<br>" + bundle.getString( textPrefix + "Priv"     ) + " " + specTip +
                         "</html>";

        connectField.setToolTipText( tip );
        }
      else
        {
        connectField.setEnabled( false );

        String discText = bundle.getString( textPrefix + "Disconnect" );
        connectField.setText( SpdUtils.padString( discText, 60 ) );
        connectField.setToolTipText( null );
        }

      } catch( NullPointerException npe )
           {
           // Reports internal error 102 instead of propagating. Any label updates made before the
           // exception stay in place.
           java.lang.Error err = new java.lang.Error( "SPD Status-Panel does not pre-exist.\n" +
                                            "Cause was one or more of: m_serv, connDialog, connectField, statusField were NULL.\n"
                                            + npe);
           SpdError.internalError( err, 102, true );
           }

         }

   public void setStatusField()
     {
     setStatusField( "" );
     }

   public void setStatusField( String s )
     {
     // Pads to 80 columns. Longer messages are kept whole.
     s = SpdUtils.padString( s, STATUS_COL_WIDTH );

     if( DiagDialog.getOption(DiagDialog.STATUS_MSGS) )
       DiagDialog.writeln( "SpdMgr.setStatusField: " + s );

    // This overload always resets the colour to black, replacing any colour set through the
    // two-argument overload.
    statusField.setForeground( Color.BLACK  );
    statusField.setText( s );
    }

    public void setStatusField( String s, Color c )
      {
      s = SpdUtils.padString( s, STATUS_COL_WIDTH );

      if( DiagDialog.getOption(DiagDialog.STATUS_MSGS) )
        DiagDialog.writeln( "SpdMgr.seetStatusField: " + s );

       statusField.setForeground( c  );
       statusField.setText( s );
      }

   //
   //** METHOD: updateConnectionStatus()
   //* PURPOSE: Updates the status line when the object is activated.
   //*          On an activated condition SPD Mgr has a good host/user/port
   //*          and is functioning.
   //* RETURNS: True if connected with special ACL privilege, false otherwise.
   //

   public boolean updateConnectionStatus()
    {
    boolean special = false;
    boolean enabled  = false;
    boolean connected = false;

    if( DiagDialog.getOption(DiagDialog.CONNECTION) )
      DiagDialog.writeln( this.getClass().getName() + ".updateConnectionStatus()");


    // Without a ServUtil all three flags stay false, and the field shows the disconnected state.
    if( null != m_serv )
      {
      connected = ! m_serv.connectionFailed() ;
      special   = m_serv.isAclSpecial();
      // Returns true only when connected and the account has the special ACL privilege.
      enabled   = connected && special;
      }

    if( DiagDialog.getOption(DiagDialog.CONNECTION) )
      {
      DiagDialog.writeln( "SpdMgr Connection Status Update.");
      DiagDialog.writeln( "    connected: " + connected );
      DiagDialog.writeln( "    special:   " + special );
      DiagDialog.writeln( "    enabled:   " + enabled);
      }


    setConnectFieldStatus( connected );

   // Connected without special privilege shows the ConnNoAcl message. Every other case blanks the
   // status field.
   if( (connected) && (!special) )
     {
     String textPrefix = "Plugin.SpdMgr.RootMgr.ConnectStatus.Text.";
     this.setStatusField( bundle.getString(  textPrefix + "ConnNoAcl" ) );
     }
   else {
     this.setStatusField();
      }
    return enabled;
    }


   public void pluginChange(PluginChangeEvent evt)
      {
      // The event type is only logged. No change is acted on.
      int etype = evt.getEventType();
      if( DiagDialog.getOption(DiagDialog.PLUGIN_OPS) )
        DiagDialog.writeln("PlugIn:SpdMgr pluginChange(Event): " + etype);

        }


    //
    //* METHOD: connectServer()
    //* PURPOSE: Connects to the Nameserver-Server with the supplied name, port credentials.
    //* PARAMS:  dialog, a dialog with hostname/port/username/password.
    //* RETURNS: Nothing.



    private void connectServer( SpdsConnectDialog dialog  )
      {
      condConnectLog( this.getClass().getName() + "connectServer() invoked.");

      if( null == m_serv )
        {
        java.lang.Error err = new java.lang.Error("Expected ServUtil instance to exist.");
        SpdError.internalError( err, 103, false );
        return;
        }

      if( null == dialog )
        {
        java.lang.Error err = new java.lang.Error("Expected SpdsConnectDialog instance to exist.");
        SpdError.internalError( err, 104, false );
        return;
        }

      // Any open connection is closed first, so a reconnect never leaves the old one in use.
      if( false == m_serv.connectionFailed() )
        {
        condConnectLog( "Closing existing connection.");
        m_serv.close();
        }

      condConnectLog( "------------------------------------- Opening Server Socket --------------------------");

      String srvURL = dialog.getServername();

      // statusField is handed to connect. It is null if the status panel was never created.
      m_serv.connect( srvURL, dialog, statusField );

      //
      //..... Process the result of the socket-connect operation.  If we failed
      //      return.  If we succeeded, update the status fields.

      if( m_serv.connectionFailed() )
        {
        condConnectLog( "Server connection failed!!!!");
        updateConnectionStatus();
        return;
        }

      condConnectLog( "Server connection succeeded, updating status.");
      updateConnectionStatus();

      }


    //
    //* METHOD: commonActionPerformed()
    //* PURPOSE: Handles the actions common to all SPD managers ("connectserver").
    //* PARAMS:  ae, instance defining request.
    //* RETURNS: True, if the action was recognized, false otherwise.
    //

  protected boolean commonActionPerformed(ActionEvent ae)
    {
    boolean result = false;

    // Commands compare case-insensitively, so "ConnectServer" matches too.
    String cmdStr = ae.getActionCommand().toLowerCase();

    if( DiagDialog.getOption(DiagDialog.GUI_ACTIONS) )
      DiagDialog.writeln( "SpdMgr.commonActionPerformed() for \"" + cmdStr + "\"" );

    // Clears the previous operation's error text before each command, when an OperUtil is
    // available.
    OperUtil oper = (null != m_serv ) ?  m_serv.getOper() : null;

    if( null != oper )
      oper.clearErrorTxt();

    condConnectLog( "    SpdMgr.commonActionPerformed() Cmd: \"" + cmdStr + "\"");

    if( cmdStr.equals( "connectserver" ) )
      {
      result = true;

      condConnectLog( "------------------------------ Connect Dialog ----------------------------------------");

      // The first request creates the dialog, and later requests call show() again. doConnect is
      // read afterwards, and a connection is attempted only when it returns true.
      if( null == connDialog )
        {
        condConnectLog( "Creating initial connect dialog.");
        connDialog = new SpdsConnectDialog( MainConsole.getWorkspace() );
        }
      else {
        condConnectLog( "Showing existing connect dialog.");
        connDialog.show();
        }

      if( true == connDialog.doConnect() )
        {
        condConnectLog( "Connect button activated.");
        connectServer( connDialog );
        }

      }
    else
      {
      if( DiagDialog.getOption(DiagDialog.GUI_ACTIONS) )
        DiagDialog.writeln( "    SpdMgr.commonActionPerformed() does not recognize: \"" + cmdStr + "\"" );
      }

    return result;
    }


    //
    //* METHOD: actionPerformed()
    //* PURPOSE: Handles an (Action) event resulting from an ActionEvent-listener.
    //*          Must be overridden; reports an internal error here.
    //* PARAMS:  ae, instance defining request.
    //* RETURNS: Nothing.
    //

    @Override
    public void actionPerformed( ActionEvent ae )
      {
      // Every action reaching this base version reports internal error 105.
      java.lang.Error err = new java.lang.Error("SpdMgr.actionPerformed not over-riden");
      SpdError.internalError( err, 105, true );
      }
    //
    //* METHOD: setOpButEnabled()
    //* PURPOSE: Sets the enable status of the OpButs in the Status panel.
    //*          Reports an internal error here.
    //* RETURNS: Nothing.
    //

    private void setOpButEnabled( boolean b )
      {
      java.lang.Error err = new java.lang.Error("SpdMgr.setOpButEnabled() not over-riden.");
      SpdError.internalError( err, 106, true );
      }


    //
    //* METHOD: connectionEstablished()
    //* PURPOSE: Processing for a successfully established server
    //*          connection.  Reports an internal error here.
    //* RETURNS: Nothing.
    //

    private void connectionEstablished()
      {
      java.lang.Error err = new java.lang.Error("SpdMgr.connectionEstablished() not over-riden.");
      SpdError.internalError( err, 107, true );
      }

    //
    //* METHOD: connectionLostFailed()
    //* PURPOSE: Processing for a failed or lost server connection.
    //*          Reports an internal error here.
    //* RETURNS: Nothing.
    //

    private void connectionLostFailed()
      {
      java.lang.Error err = new java.lang.Error("SpdMgr.connectionLostFailed() not over-riden.");
      SpdError.internalError( err, 108, true );
      }


  //
  //** METHOD: toString()
  //* PURPOSE: Returns the string rep of the object.
  //* RETURNS: "SpdMgr"
  //

  @Override
  public String toString()
    {
    return "SpdMgr";
    }


    //
    //.... Diagnostic utilities

    protected static void logPrint( String s )
      {
      DiagDialog.writeln( s );
      }

    public static void condLog()
      {
      condLog( null );
      }

    public static void condLog( String s )
      {
      // condLog is a compile-time false, so these messages print only if that constant is changed.
      // Null messages are always skipped.
      if( condLog )
        {
        if( null != s )
          logPrint( s );
        }
      }

     public static void condConnectLog( String s )
       {
       // Unlike condLog, output follows the CONNECTION diagnostic option at runtime.
       if( DiagDialog.getOption(DiagDialog.CONNECTION) )
         logPrint( s );
       }


  }
