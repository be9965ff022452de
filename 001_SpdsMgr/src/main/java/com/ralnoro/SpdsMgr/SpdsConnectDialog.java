/*
 * Shows a modal connection form that gathers server, port, domain, user, password, group and an
 * ACL-special flag, and reports whether the user chose to connect. The constructor builds the
 * form, registers the dialog as its own action and focus listener, and ends by showing itself, so
 * it returns only after a handler hides it. actionPerformed checks the entries and sets the shared
 * doConnect flag before hiding; Cancel and the window-close listener clear it. Callers then read
 * doConnect() and, if it is true, the getters, which read the current field contents.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.workspace.HelpClassLoader;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SpdsConnectDialog extends JDialog 
      implements ActionListener, FocusListener {
   protected JPanel panel;
   protected JTextField servField;
   protected JTextField portField;
   protected JTextField domField;
   protected JTextField usrField;
   protected JPasswordField pwdField;
   protected JTextField grpField;
   protected AclCheckBox specialCB;
   protected JButton connectBut;
   protected JButton cancelBut;
   protected JButton helpBut;
   private SASJavaHelp javaHelp;
   private HelpSet helpSet;
   /**
    * Result of the dialog. It is set true only at the end of a Connect press that passes every
    * check; Cancel, window closing and the diagnostics path set it false.
    */
   private boolean doConnect;
   /**
    * Lets the anonymous window listener call hide on the dialog itself rather than on the listener
    * object.
    */
   private SpdsConnectDialog dialog;
   private static final boolean condLog      = false;
   private static final boolean debugFillIn  = false;
   /**
    * Shared by every instance. Strings are looked up with keys built from the constructor's prefix
    * plus names such as Server.Label.
    */
   protected static WAdminResource bundle =
                  new WAdminResource(ProfileMgr.class);

   public SpdsConnectDialog(Frame frame) { 
      // Modal, so the show call at the end of the constructor blocks until actionPerformed or the
      // close listener hides the dialog.
      super(frame, true);  // modal dialog
      String m_labelPrefix = "Plugin.SpdMgr.ConnectDialog.";
      String m_tipPrefix   = "Plugin.SpdMgr.ConnectDialog.";
      this.dialog = this;  // Remember dialog for embedded class

      doConnect = false;
      setTitle (bundle.getString(m_labelPrefix + "Title.Label"));

      GridBagLayout layout = new GridBagLayout();
      panel = new JPanel(layout);
      setSize (350,375);      // Set width and height
      this.setLocationRelativeTo (null);

      // Server 
      JLabel label = new JLabel (bundle.getString(
                              m_labelPrefix + "Server.Label"));
      // Labels sit in column 0 and fields in column 1, spanning to the end of the row. Rows start
      // at 2 and the buttons use row 10; GridBagLayout gives empty rows no height, so the gaps do
      // not show.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx  = 0;
      gbc.gridy  = 2;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (label, gbc);
      panel.add (label);

      servField = new JTextField (16);
      servField.setToolTipText (bundle.getString(
                              m_labelPrefix + "Server.ToolTip"));
      // Each text field, including the password field, uses this dialog as its focus listener so
      // that its text is selected on entry.
      servField.addFocusListener (this);
      gbc = new GridBagConstraints();
      gbc.gridx     = 1;
      gbc.gridy     = 2;
      gbc.weightx   = 1.0;
      gbc.fill      = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets    = new Insets (12,12,0,12);
      layout.setConstraints (servField, gbc);
      panel.add (servField);

      // Port 
      label = new JLabel (bundle.getString(
                              m_labelPrefix + "Port.Label"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 0;
      gbc.gridy  = 3;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (label, gbc);
      panel.add (label);

      portField = new JTextField (16);
      portField.setToolTipText (bundle.getString(
                              m_labelPrefix + "Port.ToolTip"));
      portField.addFocusListener (this);
      gbc = new GridBagConstraints();
      gbc.gridx     = 1;
      gbc.gridy     = 3;
      gbc.weightx   = 1.0;
      gbc.fill      = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets    = new Insets (12,12,0,12);
      layout.setConstraints (portField, gbc);
      panel.add (portField);

      // Domain 
      label = new JLabel (bundle.getString(
                              m_labelPrefix + "Domain.Label"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 0;
      gbc.gridy  = 4;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (label, gbc);
      panel.add (label);

      domField = new JTextField (16);
      domField.setToolTipText (bundle.getString(
                              m_labelPrefix + "Domain.ToolTip"));
      domField.addFocusListener (this);
      gbc = new GridBagConstraints();
      gbc.gridx     = 1;
      gbc.gridy     = 4;
      gbc.weightx   = 1.0;
      gbc.fill      = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets    = new Insets (12,12,0,12);
      layout.setConstraints (domField, gbc);
      panel.add (domField);

      // User
      label = new JLabel (bundle.getString(
                              m_labelPrefix + "User.Label"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 0;
      gbc.gridy  = 5;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (label, gbc);
      panel.add (label);

      usrField = new JTextField (16);
      usrField.setToolTipText (bundle.getString(
                              m_labelPrefix + "User.ToolTip"));
      usrField.addFocusListener (this);
      gbc = new GridBagConstraints();
      gbc.gridx     = 1;
      gbc.gridy     = 5;
      gbc.weightx   = 1.0;
      gbc.fill      = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets    = new Insets (12,12,0,12);
      layout.setConstraints (usrField, gbc);
      panel.add (usrField);

      // Password
      label = new JLabel (bundle.getString(
                              m_labelPrefix + "Password.Label"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 0;
      gbc.gridy  = 6;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (label, gbc);
      panel.add (label);

      pwdField = new JPasswordField (16);
      pwdField.setToolTipText (bundle.getString(
                              m_labelPrefix + "Password.ToolTip"));
      pwdField.addFocusListener (this);
      gbc = new GridBagConstraints();
      gbc.gridx     = 1;
      gbc.gridy     = 6;
      gbc.weightx   = 1.0;
      gbc.fill      = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets    = new Insets (12,12,0,12);
      layout.setConstraints (pwdField, gbc);
      panel.add (pwdField);

      // Group
      label = new JLabel (bundle.getString(
                              m_labelPrefix + "Group.Label"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 0;
      gbc.gridy  = 7;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (label, gbc);
      panel.add (label);

      grpField = new JTextField (16);
      grpField.setToolTipText (bundle.getString(
                              m_labelPrefix + "Group.ToolTip"));
      grpField.addFocusListener (this);
      gbc = new GridBagConstraints();
      gbc.gridx     = 1;
      gbc.gridy     = 7;
      gbc.weightx   = 1.0;
      gbc.fill      = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets    = new Insets (12,12,0,12);
      layout.setConstraints (grpField, gbc);
      panel.add (grpField);

      // AclSpecial
      specialCB = new AclCheckBox(bundle.getString(
                              m_labelPrefix + "AclSpecial.Label"));
      specialCB.setToolTipText (bundle.getString(
                              m_labelPrefix + "AclSpecial.ToolTip"));
      gbc = new GridBagConstraints();
      gbc.gridx     = 0;
      gbc.gridy     = 8;
      gbc.anchor    = GridBagConstraints.NORTHWEST;
      gbc.insets    = new Insets (14,12,0,0);
      layout.setConstraints (specialCB, gbc);
      // The checkbox takes only column 0 of row 8. Its value can be cleared later by the
      // anonymous-user check in actionPerformed.
      panel.add (specialCB);

      // Connect Button
      connectBut = new JButton (bundle.getString(
                              m_labelPrefix + "Connect.Label"));
      // Action commands are matched case-insensitively in actionPerformed, so these strings must
      // stay in step with the checks there.
      connectBut.setActionCommand ("Connect");
      connectBut.addActionListener (this);
      connectBut.setToolTipText (bundle.getString(
                              m_labelPrefix + "Connect.ToolTip"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 1;
      gbc.gridy  = 10;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (connectBut, gbc);
      panel.add (connectBut);

      // Cancel Button
      cancelBut = new JButton (bundle.getString(
                              m_labelPrefix + "Cancel.Label"));
      cancelBut.setActionCommand ("Cancel");
      cancelBut.addActionListener (this);
      cancelBut.setToolTipText (bundle.getString(
                              m_labelPrefix + "Cancel.ToolTip"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 2;
      gbc.gridy  = 10;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (cancelBut, gbc);
      panel.add (cancelBut);

      // Help Button
      helpBut   = new JButton (bundle.getString(
                              m_labelPrefix + "Help.Label"));
      helpBut.setActionCommand ("Help");
      helpBut.addActionListener (this);
      helpBut.setToolTipText (bundle.getString(
                              m_labelPrefix + "Help.ToolTip"));
      gbc = new GridBagConstraints();
      gbc.gridx  = 3;
      gbc.gridy  = 10;
      gbc.insets = new Insets (14,12,0,0);
      layout.setConstraints (helpBut, gbc);
      panel.add (helpBut);
      getContentPane().add (panel);
      // pack sizes the window from the components' preferred sizes, replacing the size set
      // earlier.
      pack();
      getContentPane().setSize (getContentPane().getPreferredSize());
      // Pressing Enter in any field fires Connect, which runs the same checks as a click.
      getRootPane().setDefaultButton (connectBut); 

      // Add WindowListener to handle the window "close" event
      dialog.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener (new WindowAdapter () {
         public void windowClosing (WindowEvent we) {
            doConnect = false;
            dialog.hide ();  // "this" is wrong, "dialog" is correct!
         }
      });

      // Display dialog and return 
      if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
         DiagDialog.writeln ("Showing Connect Dialog");
      }
      javaHelp = new SASJavaHelp();
      // The loader is set before the help set is requested, because the lookup goes through it.
      javaHelp.setDefaultClassLoader (HelpClassLoader.getInstance (getClass()));
      helpSet = javaHelp.getHelpSet ("spdsmgr");
      // If no help set is found, the help key is not enabled and the Help button does nothing.
      if (null != helpSet) {
         javaHelp.setActivationWindow (this);
         javaHelp.enableHelpKey (getContentPane(), "spdsmgr", "connect");
      }
      // Blocks here until the dialog is hidden, so the constructor returns with the result already
      // in doConnect.
      show();
   } 

   /**
    * Temporary focus changes, such as switching windows, are ignored so that returning to the
    * dialog does not reselect text. The isInstance test accepts any JTextField, and JPasswordField
    * is a subclass, so tabbing into any field selects its whole content for overtyping.
    */
   public void focusGained(FocusEvent fe) {
      if (!fe.isTemporary()) {
         Component comp = fe.getComponent();
         if (servField.getClass().isInstance(comp)) {
            ((JTextField) comp).selectAll();
         }
      }
   }

   /**
    * On a permanent focus loss, moving the caret to the end of the text drops the selection made
    * in focusGained; temporary losses keep it.
    */
   public void focusLost(FocusEvent fe) {
      if (!fe.isTemporary()) {
         Component comp = fe.getComponent();
         if (servField.getClass().isInstance(comp)) {
            int i = ((JTextField) comp).getText().length();
            ((JTextField) comp).setCaretPosition(i);
         }
      }
   }

   /**
    * Connect runs a fixed sequence: diagnostics shortcut, blank-field check, anonymous ACL check,
    * port parse, and finally setting doConnect and hiding. A failed step returns with the dialog
    * still open and doConnect left as it was.
    */
   public void actionPerformed (ActionEvent ae) {

      if (ae.getActionCommand().equalsIgnoreCase ("connect")) {
      	String servStr = servField.getText();
      	String portStr = portField.getText();
      	String domStr  = domField.getText();
      	String usrStr  = usrField.getText();
      	String pwdStr  = new String(pwdField.getPassword());

         // One fixed user name and password pair, compared case-insensitively, opens the
         // diagnostics window instead of connecting. Both fields are cleared and the dialog closes
         // with doConnect false.
         if (usrStr.equalsIgnoreCase("Diag") &&
             pwdStr.equalsIgnoreCase("4Test")) {
            DiagDialog.makeVisible (true);
            usrField.setText("");
            pwdField.setText("");
            doConnect = false;
            dialog.hide ();
            servField.requestFocus();
            return;
         }
           

         // Do prelim check of args before allowing connection
         boolean errFields = false;
         // Each blank entry adds its own line, so all problems are shown at once. With server and
         // password blank, the message is <html>Must specify server name.<br>Must specify
         // password.<br></html>. Because of trim, entries of only spaces count as blank; the group
         // field is optional.
         String estr = "<html>";
         if (0 == servStr.trim().length()) {
            errFields = true;
            estr += "Must specify server name.<br>";
         } 
         if (0 == portStr.trim().length()) {
            errFields = true;
            estr += "Must specify server port number.<br>";
         }
         if (0 == domStr.trim().length()) {
            errFields = true;
            estr += "Must specify SPD domain name.<br>";
         }
         if (0 == usrStr.trim().length()) {
            errFields = true;
            estr += "Must specify user name.<br>";
         }
         if (0 == pwdStr.trim().length()) {
            errFields = true;
            estr += "Must specify password.<br>";
         }
         estr += "</html>";
         if (errFields) {
            SpdError.showError (estr);
            return;
         }

         // Check to see if they have selected AclSpecial
         // for Anonymous connections (not allowed).  If so, clear it
         if (8 <= usrStr.length()) {
            String usrsub = usrStr.substring(0,8);
            String anony = new String("anonymou");
            if (0 == anony.indexOf(usrsub)) {
               if (specialCB.isSelected()) {
                  SpdError.showError("ACL-Special is not allowed for " +
                                     "anonymous user.\nACL-Special has been " +
                                     "turned off.");
                  specialCB.setSelected(false);
               }
            }
         }

         // The password is masked before any logging, so the diagnostics lines below show
         // asterisks, not the typed text.
         pwdStr = new String("******");
         if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            DiagDialog.writeln ("Connecting to: " + 
                                 servStr + "." + portStr + " as " +
                                 usrStr + "=" + pwdStr + 
                                 " grp=" + grpField.getText());
         }
         // The earlier check only rejects blank ports. Here the untrimmed text must parse as an
         // int, so 80x, or a port with surrounding spaces, beeps and keeps the dialog open. The
         // parsed value is discarded; getPort parses the text again.
         try {
            Integer.parseInt (portField.getText());
         } catch (NumberFormatException nfe) {
            logPrint ("Invalid port number in dialog --- refusing to connect");
            Toolkit.getDefaultToolkit().beep();
            return;
         }
         if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            DiagDialog.writeln ("Requesting Connection to " +
                                 servStr + ":" +
                                 portStr + " as " +
                                 usrField.getText() + " within group " +
                                 grpField.getText());
         }
         // Reached only after every check passed. Hiding releases the show call in the
         // constructor.
         doConnect = true;
         dialog.hide ();
      } else if (ae.getActionCommand().equalsIgnoreCase ("cancel")) {
         if (DiagDialog.getOption (DiagDialog.CONNECTION)) {
            DiagDialog.writeln ("Canceling Connection");
         }
         doConnect = false;
         dialog.hide ();
      } else if (ae.getActionCommand().equalsIgnoreCase ("help")) {
         if (null != helpSet) {
            javaHelp.showContext ("connect");
         }

      } else {
         // Unknown commands are only logged, and the dialog stays open.
         logPrint ("Error Action Event \"" +
                   ae.getActionCommand() + "\" " + ae);
      } 
   }

   /**
    * Meaningful once the constructor has returned. True only if Connect passed all checks.
    */
   public boolean doConnect () { 
      return doConnect;
   }

   public String getServername () {
      return servField.getText();
   }

   /**
    * Throws NumberFormatException if the port text is not a plain integer. When doConnect() is
    * true, the same text parsed successfully when Connect was pressed.
    */
   public int getPort () {
      return (Integer.parseInt (portField.getText()));
   }

   public String getDomain () {
      return domField.getText();
   }

   public String getUsername () {
      return usrField.getText();
   }

   public String getPassword () {
      // Builds a new String from the password characters on each call.
      return new String (pwdField.getPassword());
   }

   public String getGroup () {
      return (grpField.getText());
   }

   public boolean getSpecial() {
      // False whenever the Connect checks cleared the box for an anonymous user name.
      return (specialCB.isSelected());
   }


   /**
    * Writes to the diagnostics window whether or not the CONNECTION option is set.
    */
   private void logPrint (String s) {
      DiagDialog.writeln (s);
   }
   private void condLog() { condLog (null); }
   private void condLog(String s) { }
}
