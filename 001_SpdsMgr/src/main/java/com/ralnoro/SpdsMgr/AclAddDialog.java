package com.ralnoro.SpdsMgr;

import com.ralnoro.swing.util.SASJavaHelp;
import com.ralnoro.workspace.HelpClassLoader;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Color;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AclAddDialog extends JDialog implements ActionListener, ChangeListener {

  private JPanel            panel;
  private JTextField        resField, colField;
  private JComboBox<String> typeBox;
  private AclCheckBox       persistCB, genericCB, libnameCB;
  private AclCheckBox       defReadCB, defWritCB, defAlteCB, defCntlCB;
  private AclCheckBox       grpReadCB, grpWritCB, grpAlteCB, grpCntlCB;
  private JTextField        modelField, usersField;
  private JButton           addBut, cancelBut, helpBut;
  private SASJavaHelp       javaHelp;
  private HelpSet           helpSet;
  private boolean           doAdd;
  private AclAddDialog      dialog  = this; // Used as an inner class

  protected static WAdminResource bundle = new WAdminResource(ProfileMgr.class);

  public AclAddDialog(Frame frame) {

    super(frame, "Add ACL", true);
    doAdd = false;

    String m_labelPrefix = "Plugin.AclMgr.AddAclDialog.Label.";
    String m_tipPrefix = "Plugin.AclMgr.AddAclDialog.ToolTip.";

    GridBagConstraints gbc;
    GridBagLayout layout = new GridBagLayout();
    panel = new JPanel(layout);

    setSize(350, 375);
    setLocationRelativeTo(null);

    JLabel label = new JLabel(bundle.getString(m_labelPrefix + "Resource"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(14, 12, 0, 0);
    layout.setConstraints(label, gbc);
    panel.add(label);

    resField = new JTextField(16);
    resField.setToolTipText(bundle.getString(m_tipPrefix + "Resource"));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(12, 12, 0, 12);
    layout.setConstraints(resField, gbc);
    panel.add(resField);

    label = new JLabel(bundle.getString(m_labelPrefix + "Column"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(14, 12, 0, 0);
    layout.setConstraints(label, gbc);
    panel.add(label);

    colField = new JTextField(16);
    colField.setToolTipText(bundle.getString(m_tipPrefix + "Column"));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(12, 12, 0, 12);
    layout.setConstraints(colField, gbc);
    panel.add(colField);

    label = new JLabel(bundle.getString(m_labelPrefix + "Type"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(14, 12, 0, 0);
    layout.setConstraints(label, gbc);
    panel.add(label);

    typeBox = new JComboBox<String>();
    typeBox.setToolTipText(bundle.getString(m_tipPrefix + "Type"));
    typeBox.addItem(bundle.getString(m_labelPrefix + "TypeBox1"));
    typeBox.addItem(bundle.getString(m_labelPrefix + "TypeBox2"));
    typeBox.addItem(bundle.getString(m_labelPrefix + "TypeBox3"));
    typeBox.addItem(bundle.getString(m_labelPrefix + "TypeBox4"));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 4;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(12, 12, 0, 12);
    layout.setConstraints(typeBox, gbc);
    panel.add(typeBox);

    persistCB = new AclCheckBox(bundle.getString(m_labelPrefix + "PersistCB"),false);
    persistCB.setToolTipText(bundle.getString(m_tipPrefix + "PersistCB"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 5;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(14, 12, 0, 0);
    layout.setConstraints(persistCB, gbc);
    panel.add(persistCB);

    genericCB = new AclCheckBox(bundle.getString(m_labelPrefix + "GenericCB"),false);
    genericCB.setToolTipText(bundle.getString(m_tipPrefix + "GenericCB"));
    genericCB.addChangeListener(this);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 6;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(4, 12, 0, 0);
    layout.setConstraints(genericCB, gbc);
    panel.add(genericCB);

    libnameCB = new AclCheckBox(bundle.getString(m_labelPrefix + "LibnameCB"),false);
    libnameCB.setToolTipText(bundle.getString(m_tipPrefix + "LibnameCB"));
    libnameCB.addChangeListener(this);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 7;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(4, 12, 0, 0);
    layout.setConstraints(libnameCB, gbc);
    panel.add(libnameCB);

    JPanel titlePanel = new JPanel(new GridBagLayout());
    titlePanel.add(new JLabel("<html><pre>     </pre></html>"));
    titlePanel.add(new JLabel(bundle.getString(m_labelPrefix + "PrivRCB")));
    titlePanel.add(new JLabel(bundle.getString(m_labelPrefix + "PrivWCB")));
    titlePanel.add(new JLabel(bundle.getString(m_labelPrefix + "PrivACB")));
    titlePanel.add(new JLabel(bundle.getString(m_labelPrefix + "PrivCCB")));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 5;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(14, 0, 0, 12);
    layout.setConstraints(titlePanel, gbc);
    panel.add(titlePanel);

    JPanel defPanel = new JPanel(new GridBagLayout());
    defPanel.add(new JLabel(bundle.getString(m_labelPrefix + "Default")));
    defReadCB = new AclCheckBox();
    defReadCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivRCB"));
    defPanel.add(defReadCB);
    defWritCB = new AclCheckBox();
    defWritCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivWCB"));
    defPanel.add(defWritCB);
    defAlteCB = new AclCheckBox();
    defAlteCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivACB"));
    defPanel.add(defAlteCB);
    defCntlCB = new AclCheckBox();
    defCntlCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivCCB"));
    defPanel.add(defCntlCB);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 6;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(4, 0, 0, 12);
    layout.setConstraints(defPanel, gbc);
    panel.add(defPanel);

    JPanel grpPanel = new JPanel(new GridBagLayout());
    grpPanel.add(new JLabel(bundle.getString(m_labelPrefix + "Group")));
    grpReadCB = new AclCheckBox();
    grpReadCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivRCB"));
    grpPanel.add(grpReadCB);
    grpWritCB = new AclCheckBox();
    grpWritCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivWCB"));
    grpPanel.add(grpWritCB);
    grpAlteCB = new AclCheckBox();
    grpAlteCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivACB"));
    grpPanel.add(grpAlteCB);
    grpCntlCB = new AclCheckBox();
    grpCntlCB.setToolTipText(bundle.getString(m_tipPrefix + "PrivCCB"));
    grpPanel.add(grpCntlCB);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 7;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(4, 0, 0, 12);
    layout.setConstraints(grpPanel, gbc);
    panel.add(grpPanel);

    label = new JLabel(bundle.getString(m_labelPrefix + "Model"));
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 8;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(14, 12, 0, 0);
    layout.setConstraints(label, gbc);
    panel.add(label);

    modelField = new JTextField(16);
    modelField.setToolTipText(bundle.getString(m_tipPrefix + "Model"));
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 8;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.insets = new Insets(12, 12, 0, 12);
    layout.setConstraints(modelField, gbc);
    panel.add(modelField);

    addBut = new JButton(bundle.getString(m_labelPrefix + "AddBut"));
    addBut.setToolTipText(bundle.getString(m_tipPrefix + "AddBut"));
    addBut.setActionCommand("Add");
    addBut.addActionListener(this);
    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 11;
    gbc.insets = new Insets(20, 12, 0, 0);
    layout.setConstraints(addBut, gbc);
    panel.add(addBut);

    cancelBut = new JButton(bundle.getString(m_labelPrefix + "CancelBut"));
    cancelBut.setToolTipText(bundle.getString(m_tipPrefix + "CancelBut"));
    cancelBut.setActionCommand("Cancel");
    cancelBut.addActionListener(this);
    gbc = new GridBagConstraints();
    gbc.gridx = 2;
    gbc.gridy = 11;
    gbc.insets = new Insets(20, 12, 0, 0);
    layout.setConstraints(cancelBut, gbc);
    panel.add(cancelBut);

    helpBut = new JButton(bundle.getString(m_labelPrefix + "HelpBut"));
    helpBut.setToolTipText(bundle.getString(m_tipPrefix + "HelpBut"));
    helpBut.setActionCommand("Help");
    helpBut.addActionListener(this);
    gbc = new GridBagConstraints();
    gbc.gridx = 3;
    gbc.gridy = 11;
    gbc.insets = new Insets(20, 12, 0, 0);
    layout.setConstraints(helpBut, gbc);
    panel.add(helpBut);

    getContentPane().add(panel);

    getRootPane().setDefaultButton(addBut);

    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        doAdd = false;
        dialog.hide();
      }
    });

    javaHelp = new SASJavaHelp();
    javaHelp.setDefaultClassLoader(HelpClassLoader.getInstance(this.getClass()));
    helpSet = javaHelp.getHelpSet("spdsmgr");
    if (helpSet != null) {
      javaHelp.setActivationWindow(this);
      javaHelp.enableHelpKey(getContentPane(), "spdsmgr", "addacl");
    }
    show();
  }

  public void actionPerformed(ActionEvent ae) {

    if (ae.getActionCommand().equalsIgnoreCase("add")) {
        String res    = resField.getText().trim();
        boolean state = libnameCB.isSelected();
        if (0 >= res.length() && ! state) {
          SpdError.showError("Must specify either a resource name or select the \"Libname\" check-box");
          return;
        }
      doAdd = true;
      dialog.hide();
    } else if (ae.getActionCommand().equalsIgnoreCase("cancel")) {
      doAdd = false;
      dialog.hide();
    } else if (ae.getActionCommand().equalsIgnoreCase("help")) {
      if (helpSet != null) {
        javaHelp.showContext("addacl");
      }
    } else {
      System.err.println("Error Action Event on Add: \"" +
          ae.getActionCommand() + "\" " + ae);
    }

  }

  public void stateChanged(ChangeEvent ce) {
    if (ce.getSource() == libnameCB) {
      boolean state = libnameCB.isSelected();
      resField.setEnabled(! state);
      resField.setBackground((state ? Color.GRAY : Color.WHITE));
      colField.setEnabled(! state);
      colField.setBackground((state ? Color.GRAY : Color.WHITE));
      if (libnameCB.isSelected() && genericCB.isSelected()) {
        genericCB.setSelected(false);
      }
    } else if (ce.getSource() == genericCB) {
      if (genericCB.isSelected() && libnameCB.isSelected()) {
        libnameCB.setSelected(false);
      }
      resField.setBackground((libnameCB.isSelected() ? Color.GRAY : Color.WHITE));
      colField.setBackground((libnameCB.isSelected() ? Color.GRAY : Color.WHITE));
    } else {
      System.err.println("    Unknown Change State Source:");
    }    
  }
  
  
  public boolean doAdd() {
    return doAdd;
  }

  public String getResource() {
    if (libnameCB.isSelected()) {
      return "*LIBNAM*";
    } else {
      String res = resField.getText().trim();
      String col = getColumn().trim();
      if (getGeneric() && 0 == col.length()) {
        if (! res.endsWith("*")) res += "*";
      }
      return res;      
    }
  }

  public String getColumn() {
    if (libnameCB.isSelected()) {
      return "";
    } else {
      String col = colField.getText().trim();
      if (getGeneric() && 0 < col.length()) {
        if (! col.endsWith("*")) col += "*";
      }
      return col;
    }
  }

  public String getResType() {
    return (String)typeBox.getSelectedItem();
  }

  public boolean getPersist() {
    return persistCB.isSelected();
  }

  public boolean getGeneric() {
    return genericCB.isSelected();
  }

  public boolean getLibname() {
    return libnameCB.isSelected();
  }

  public String getModel() {
    return modelField.getText();
  }

  public String getUsers() {
    return usersField.getText();
  }

  public AclItem getAclItem() {

    AclItem item = new AclItem();
    item.resName      = getResource();
    item.resType      = getResType();
    item.colName      = getColumn();
    // Bits: 0x10000 persist; grant 1 read, 2 write, 4 alter, 0x40 control;
    // deny 8 read, 0x10 write, 0x20 alter, 0x80 control
    if (persistCB.isSelected()) {
      item.acldef |= AclItem.ACLDEF_PERSIST;
    }
    if (defReadCB.isSelected()) {
      item.acldef |= AclItem.ACLDEF_READ;
    } else {
      item.acldef |= AclItem.ACLDEF_NOREAD;      
    }
    if (defWritCB.isSelected()) {
      item.acldef |= AclItem.ACLDEF_WRITE;
    } else {
      item.acldef |= AclItem.ACLDEF_NOWRITE;   
    }
    if (defAlteCB.isSelected()) {
      item.acldef |= AclItem.ACLDEF_ALTER;
    } else {
      item.acldef |= AclItem.ACLDEF_NOALTER;   
    }
    if (defCntlCB.isSelected()) {
      item.acldef |= AclItem.ACLDEF_CONTROL;
    } else {
      item.acldef |= AclItem.ACLDEF_NOCONTROL;   
    }
    if (grpReadCB.isSelected()) {
      item.grpdef |= AclItem.ACLDEF_READ;
    } else {
      item.grpdef |= AclItem.ACLDEF_NOREAD;   
    }
    if (grpWritCB.isSelected()) {
      item.grpdef |= AclItem.ACLDEF_WRITE;
    } else {
      item.grpdef |= AclItem.ACLDEF_NOWRITE;   
    }
    if (grpAlteCB.isSelected()) {
      item.grpdef |= AclItem.ACLDEF_ALTER;
    } else {
      item.grpdef |= AclItem.ACLDEF_NOALTER;   
    }
    if (grpCntlCB.isSelected()) {
      item.grpdef |= AclItem.ACLDEF_CONTROL;
    } else {
      item.grpdef |= AclItem.ACLDEF_NOCONTROL;   
    }
    return item;
  }

}
