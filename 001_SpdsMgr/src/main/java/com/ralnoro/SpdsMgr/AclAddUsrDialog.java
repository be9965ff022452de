package com.ralnoro.SpdsMgr;

import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.workspace.HelpClassLoader;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.help.HelpSet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for one user name and four privileges. The constructor blocks in show()
 * until Add, Cancel or the window close hides the dialog, so callers read doAdd(), getUser() and
 * getPriv() only after the constructor returns.
 */
public class AclAddUsrDialog extends JDialog
     implements ActionListener   // Event Listener for our Button
{
   private JPanel  panel ;
   private JTextField usrField;
   private AclCheckBox defReadCB;
   private AclCheckBox defWritCB;
   private AclCheckBox defAlteCB;
   private AclCheckBox defCntlCB;

   private JButton addBut  ; 
   private JButton cancelBut   ;  
   private JButton helpBut     ;
   private SASJavaHelp javaHelp;
   private HelpSet helpSet;

   private boolean doAdd;                // flag is set to true when user presses add button
   private AclAddUsrDialog dialog = this;

   public AclAddUsrDialog(Frame frame)   // Only contructor is here
   {
      // The true argument makes the dialog modal, which is why the show() at the end of this
      // constructor blocks.
      super(frame, "Add Acl User", true);
      doAdd = false;
      GridBagLayout layout;              // layout Manager
      GridBagConstraints gbc;            // Constraints manager
                                         // Create and configure our panel
      layout = new GridBagLayout() ;     // Create a GridBag Layout Manager
      panel = new JPanel(layout);
      this.setSize(350,300) ;            // Set size of our dialog
      // Centering uses the current size, so this must come after setSize.
      this.setLocationRelativeTo(null);

      JLabel label   = new JLabel("User");
      gbc = new GridBagConstraints();           // Create Contraints for this Row
      gbc.gridx  = 0;                           // start in column 0 of next row
      gbc.gridy  = 1;
      gbc.anchor = GridBagConstraints.NORTHWEST ;
      gbc.insets = new Insets( 14, 12, 0, 0);   // top left bottom right

      layout.setConstraints(label, gbc);   // Link Label to Constraits, show on our panel
      panel.add(label);
      
      usrField = new JTextField(16);
      usrField.setToolTipText("User to Add");
                                                // Same Row Next Column, top,left,bottom,right
      gbc =  new GridBagConstraints();          // Create a new Constraints object for this row 
      gbc.gridx  = 1;
      gbc.gridy  = 1 ;
      gbc.weightx = 1.0;
      gbc.fill  = GridBagConstraints.HORIZONTAL ;  // fill out Horizontal pane
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(12, 12, 0, 12);
      layout.setConstraints(usrField, gbc);
      panel.add(usrField);
      
                                                // We need a Panel for the header
      JPanel titlePanel = new JPanel(new GridBagLayout());
      // The labels are padded with spaces so that R, W, A and C sit roughly above the check boxes
      // in the next row. Changing their widths breaks that alignment.
      titlePanel.add(new JLabel("               "));
      titlePanel.add(new JLabel("     R  "));
      titlePanel.add(new JLabel("  W   "));
      titlePanel.add(new JLabel(" A    "));
      titlePanel.add(new JLabel(" C    "));
      gbc = new GridBagConstraints();           // Create Contraints for this Row
      gbc.gridx  = 1;                           // start in column 1 of next row
      gbc.gridy  = 3;
      gbc.weightx = 1.0;                   // take up extra width on resize
      gbc.fill  = GridBagConstraints.HORIZONTAL ;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets( 14, 0, 0, 12);   // top left bottom right
      layout.setConstraints(titlePanel, gbc);
      panel.add(titlePanel);

      JPanel defPanel = new JPanel(new GridBagLayout());
      defPanel.add(new JLabel("Privileges "));
      defReadCB  = new AclCheckBox();           // The Check Boxes created here
      defReadCB.setToolTipText("Read Privilege");
      defPanel.add(defReadCB);
      defWritCB  = new AclCheckBox();
      defWritCB.setToolTipText("Write Privilege");
      defPanel.add(defWritCB);
      defAlteCB  = new AclCheckBox();
      defAlteCB.setToolTipText("Alter Privilege");
      defPanel.add(defAlteCB);
      defCntlCB  = new AclCheckBox();
      defCntlCB.setToolTipText("Control Privilege");
      defPanel.add(defCntlCB);
      gbc = new GridBagConstraints();           // Create Contraints for this Row
      gbc.gridx  = 1;                           // start in column 1 of next row
      gbc.gridy  = 4;
      gbc.weightx = 1.0;                   // take up extra width on resize
      gbc.fill  = GridBagConstraints.HORIZONTAL;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets( 4, 0, 0, 12);   // top left bottom right
      layout.setConstraints(defPanel, gbc);
      panel.add(defPanel);
      
      addBut  = new JButton("Add");     // Add this button and listener
      addBut.setActionCommand("Add");
      addBut.addActionListener(this);
      gbc = new GridBagConstraints();           // Create Contraints for this Row
      gbc.gridx  = 1;                           // start in column 1 of next row
      gbc.gridy  = 6;
      gbc.insets = new Insets( 20, 12, 0, 0);   // top left bottom right
      layout.setConstraints(addBut, gbc);
      panel.add(addBut);

      cancelBut   = new JButton("Cancel");  // Repeat with Cancel button
      cancelBut.setActionCommand("Cancel");
      cancelBut.addActionListener(this);
      gbc = new GridBagConstraints();
      gbc.gridx  = 2;
      gbc.gridy  = 6;
      gbc.insets = new Insets(20, 12, 0, 0);
      layout.setConstraints(cancelBut, gbc); 
      panel.add(cancelBut);

      helpBut = new JButton("Help");           // Add this button and listener
      helpBut.setActionCommand("Help");
      helpBut.addActionListener(this);         // standard listener interface
      gbc = new GridBagConstraints();          // Create Contraints for this Row
      gbc.gridx  = 3;                          // column 3 of the button row
      gbc.gridy  = 6;
      gbc.insets = new Insets( 20, 12, 0, 0);  // top left bottom right
      layout.setConstraints(helpBut, gbc);
      panel.add(helpBut);
      
      getContentPane().add(panel);

      // With DO_NOTHING_ON_CLOSE, the windowClosing handler below decides the outcome, and it
      // records the close as a cancel.
      dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {  // catch the event ourselves
         doAdd = false;                // closing the window counts as cancel
         dialog.hide();
      }
   });

     // Help is optional. If no help set is found, F1 is not bound and the Help button shows an
     // error instead.
     javaHelp = new SASJavaHelp();
     javaHelp.setDefaultClassLoader(HelpClassLoader.getInstance(getClass()));
     helpSet = javaHelp.getHelpSet("spdsmgr");

     if (helpSet != null) {
       javaHelp.setActivationWindow(this);
       javaHelp.enableHelpKey(getContentPane(), "spdsmgr", "addacluser");
     }
     // This must stay the last statement. The modal show() does not return until the dialog is
     // hidden, so code placed after it would not run while the user works in the dialog.
     this.show();             // show Dialog (modal)
   }

// ============================= Event Listeners =======================

   public void actionPerformed(ActionEvent ae)
   {
      // Commands are matched case-insensitively against the action commands set above.
      if (ae.getActionCommand().equalsIgnoreCase("add")) {
        doAdd = true;
        dialog.hide(); 
      } else if (ae.getActionCommand().equalsIgnoreCase("cancel")) {
        doAdd = false;
        dialog.hide();
      } else if (ae.getActionCommand().equalsIgnoreCase("help")) {

        if (helpSet != null) {
          javaHelp.showContext("addacluser");
        } else {
          SpdError.showError("Could not locate runtime help for Add Acl User");
        }
      } else {
        // An unknown command is only logged, and the dialog stays open.
        System.err.println("Error Action Event on Add: \""+ae.getActionCommand()+"\" "+ae);
      }
   }

   public boolean doAdd() {              // Call this to see what the user did
      return doAdd;
   }

   public String getUser() {            // User needs to know what we added
      // Leading and trailing blanks are removed, so an empty or all-blank field gives "".
      return usrField.getText().trim();  // likely called only after doAdd() was true
   }

   /**
    * Each privilege always gets exactly one of its allow or deny bits, never neither. For example,
    * with only Read checked the result is READ|NOWRITE|NOALTER|NOCONTROL = 0x01|0x10|0x20|0x80 =
    * 0xB1.
    */
   public int getPriv() {               // Give user the privilege flag set
      int priv=0;                       // at a packed field of these values
      if (defReadCB.isSelected()) {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_READ;
      } else {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOREAD;
      }
      
      if (defWritCB.isSelected()) {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_WRITE;
      } else {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOWRITE;
      }
      
      if (defAlteCB.isSelected()) {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_ALTER;
      } else {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOALTER;
      }
      
      if (defCntlCB.isSelected()) {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_CONTROL;
      } else {
        priv |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOCONTROL;
      }

      return priv;
   }

} // eof AclAddUsrDialog
