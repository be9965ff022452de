/*
 * Collects the fields for a new password user in a modal dialog and turns them into one
 * blank-separated add command string. The constructor lays out one label and one input per row,
 * wires the Add and Cancel buttons and the window close box, and binds keys that open the two
 * combo popups. Callers fill the group list with setGroups before showing the dialog. Because the
 * dialog is modal, showing it blocks until Add passes validation or the user cancels or closes it;
 * each of these hides the dialog and sets the doAdd flag. Afterwards, doAdd and getAddCmdStr read
 * the result from the fields, which still hold their contents.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.workspace.WAdminResource;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class PsAddDialog extends JDialog implements ActionListener {

    private JPanel        panel;

    private JTextField    usrField;
    private JPasswordField pwdField;
    private JPasswordField verField;
    private JTextField    lvlField;

    private JComboBox     prfCombo;
    private JTextField    ipaField;
    private JComboBox   grpCombo;
    private JTextField  expField;
    private JTextField  ltoField;
    private JTextField  afcField;
    private JButton     addBut;
    private JButton     cancelBut;

    /**
     * Set true only by an Add that passed validateParams. Cancel, the close box and construction
     * set it false, and getAddCmdStr returns null while it is false.
     */
    private boolean       doAdd;
    /**
     * Holds this instance so the anonymous window listener below can hide the dialog.
     */
    private PsAddDialog dialog     = this;

    /**
     * Shared by all instances. Every label and tooltip text is looked up from it by joining the
     * label or tooltip prefix with a per-field key such as "User.txt".
     */
    protected static WAdminResource bundle       = new WAdminResource(PsAddDialog.class);

    public PsAddDialog(Frame frame) {
        super(frame, "Add Password User", true);
        doAdd = false;
        String labelPrefix = "Plugin.PsAddDialog.Dialog.Label.";
        String tipPrefix = "Plugin.PsAddDialog.Dialog.ToolTip.";

        GridBagLayout layout = new GridBagLayout();
        panel = new JPanel(layout);

        setLocationRelativeTo(null);

        // User
        JLabel label = new JLabel(bundle.getString(labelPrefix + "User.txt"));
        // Each row puts its label in column 0, anchored top-left with a top inset of 14, two more
        // than the field's 12. The input goes in column 1, spans the rest of the row and stretches
        // with the width; rows run from gridy 1 to 10.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        usrField = new JTextField(16);
        usrField.setToolTipText(bundle.getString(tipPrefix + "User.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(usrField, gbc);
        panel.add(usrField);

        // Password
        label = new JLabel(bundle.getString(labelPrefix + "Passwd.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        pwdField = new JPasswordField(16);
        pwdField.setToolTipText(bundle.getString(tipPrefix + "Passwd.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(pwdField, gbc);
        panel.add(pwdField);

        // Verify Password
        label = new JLabel(bundle.getString(labelPrefix + "Verify.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        verField = new JPasswordField(16);
        verField.setToolTipText(bundle.getString(tipPrefix + "Verify.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(verField, gbc);
        panel.add(verField);

        // Level
        label = new JLabel(bundle.getString(labelPrefix + "Level.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        lvlField = new JTextField(16);
        lvlField.setToolTipText(bundle.getString(tipPrefix + "Level.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 4;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(lvlField, gbc);
        panel.add(lvlField);

        // Performance
        label = new JLabel(bundle.getString(labelPrefix + "Perform.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        // The item text matters: getAddCmdStr maps "High" to 3, "Med" to 2 and anything else to 1,
        // so renaming an item changes the code sent.
        prfCombo = new JComboBox();
        prfCombo.setToolTipText(bundle.getString(tipPrefix + "Perform.txt"));
        prfCombo.addItem(new String("Low"));
        prfCombo.addItem(new String("Med"));
        prfCombo.addItem(new String("High"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 5;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(prfCombo, gbc);
        InputMap im = null;
        KeyStroke ks = null;
        // These bindings apply while focus is in the combo or one of its children, so Alt+Down or
        // Space there fires the "perfPopupVisible" entry of the combo's action map.
        im = prfCombo.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
        im.put(ks, "perfPopupVisible");
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
        im.put(ks, "perfPopupVisible");
        // Built with this dialog and the command "showperfBoxMenu", the name actionPerformed
        // matches to open this combo's popup. The group combo below follows the same pattern with
        // "showgrpBoxMenu".
        SpdAction perfBoxMenu = new SpdAction(this, "showperfBoxMenu", true);
        prfCombo.getActionMap().put("perfPopupVisible", perfBoxMenu);
        panel.add(prfCombo);

        // IP Address
        label = new JLabel(bundle.getString(labelPrefix + "IPAddr.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        ipaField = new JTextField(16);
        ipaField.setToolTipText(bundle.getString(tipPrefix + "IPAddr.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 6;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(ipaField, gbc);
        panel.add(ipaField);

        // Expire
        label = new JLabel(bundle.getString(labelPrefix + "Expire.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        expField = new JTextField(16);
        expField.setToolTipText(bundle.getString(tipPrefix + "Expire.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 7;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(expField, gbc);
        panel.add(expField);

        // Group
        label = new JLabel(bundle.getString(labelPrefix + "Group.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        grpCombo = new JComboBox();
        grpCombo.setToolTipText(bundle.getString(tipPrefix + "Group.txt"));
        // A blank placeholder keeps one item in the list, so getSelectedItem has a value before
        // setGroups runs. Trimmed, the placeholder becomes empty and is sent as "-".
        grpCombo.addItem(new String("        "));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 8;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(grpCombo, gbc);
        im = grpCombo.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK);
        im.put(ks, "grpPopupVisible");
        ks = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
        im.put(ks, "grpPopupVisible");
        SpdAction grpBoxMenu = new SpdAction(this, "showgrpBoxMenu", true);
        grpCombo.getActionMap().put("grpPopupVisible", grpBoxMenu);
        panel.add(grpCombo);

        // Login Time Out
        label = new JLabel(bundle.getString(labelPrefix + "LoginTO.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        ltoField = new JTextField(16);
        ltoField.setToolTipText(bundle.getString(tipPrefix + "LoginTO.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 9;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(ltoField, gbc);
        panel.add(ltoField);

        // Fail Login Count
        label = new JLabel(bundle.getString(labelPrefix + "LoginCnt.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        afcField = new JTextField(16);
        afcField.setToolTipText(bundle.getString(tipPrefix + "LoginCnt.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 10;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(afcField, gbc);
        panel.add(afcField);

        // The two buttons share row 12 in columns 1 and 2. Their action commands are what
        // actionPerformed compares, ignoring case.
        addBut = new JButton("Add");
        addBut.setActionCommand("Add");
        addBut.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 12;
        gbc.insets = new Insets(20, 12, 0, 0);
        layout.setConstraints(addBut, gbc);
        panel.add(addBut);

        cancelBut = new JButton("Cancel");
        cancelBut.setActionCommand("Cancel");
        cancelBut.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 12;
        gbc.insets = new Insets(20, 12, 0, 0);
        layout.setConstraints(cancelBut, gbc);
        panel.add(cancelBut);

        getContentPane().add(panel);
        pack();
        getContentPane().setSize(getContentPane().getPreferredSize());

        // Enter in a field triggers Add, so it goes through the same validation as a click.
        getRootPane().setDefaultButton(addBut);
        // The default close is disabled so that the close box runs the listener below, which
        // clears doAdd and hides the dialog just as Cancel does. Hiding rather than disposing
        // keeps the field contents readable afterwards.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing( WindowEvent we ) {
                doAdd = false;
                dialog.hide();
            }
        });
    }

    /**
     * Handles both the buttons and the popup key actions. Add sets doAdd and hides the dialog only
     * if validateParams returns null; on failure the error is shown and the dialog stays open with
     * its input intact. Cancel clears doAdd and hides the dialog, and any other command is only
     * logged to standard error.
     */
    public void actionPerformed( ActionEvent ae ) {

        if (ae.getActionCommand().equalsIgnoreCase("add")) {

            String errStr = validateParams();
            if (null != errStr) {
                SpdError.showError(errStr);
                return;
            }

            doAdd = true;
            dialog.hide();
        } else if (ae.getActionCommand().equalsIgnoreCase("cancel")) {
            doAdd = false;
            dialog.hide();
        } else if (ae.getActionCommand().equalsIgnoreCase("showperfBoxMenu")) {
            prfCombo.setPopupVisible(true);
        } else if (ae.getActionCommand().equalsIgnoreCase("showgrpBoxMenu")) {
            grpCombo.setPopupVisible(true);
        } else {
            System.err.println("Error Action Event on Add: \"" + ae.getActionCommand() + "\" " + ae);
        }
    }

    public boolean doAdd() {
        return doAdd;
    }

    /**
     * Replaces the group list with the elements of v, in order. For a null or empty vector it
     * restores the single blank placeholder, so the combo never ends up empty. On an emptied
     * combo, the first item added becomes the selection.
     */
    public void setGroups(Vector v) {

        grpCombo.removeAllItems();
        if (null == v || v.isEmpty()) {
            grpCombo.addItem(new String("        "));
        } else {
            for (int i = 0; i < v.size(); i++) {
                grpCombo.addItem(v.get(i));
            }
        }
    }

    // return null if the add was not confirmed
    public String getAddCmdStr() {

        // Fields are joined in a fixed order: user, password, level, IP address, expire, group,
        // login timeout, failed-login count, performance, with one blank after each except the
        // last. For example, user "bob", password "pw", level "5", blank IP, expire "abc", blank
        // group, timeout "30", blank count and "Med" give "bob pw 5 - -1 - 30 ", then
        // PassItem.MAX_ALLOWED, then " 2".
        if (true == doAdd) {

            // Build the add user command string:
            // username password level ipaddress expire group
            // logintimeout failedattemptcount performance
            // Empty optional fields are sent as "-".

            String cmd = usrField.getText().trim() + " " + pwdField.getText().trim() + " " + lvlField.getText().trim()
                    + " ";

            String tmp = ipaField.getText().trim();
            if (0 == tmp.length()) tmp = "-";
            cmd = cmd + tmp + " ";

            tmp = expField.getText().trim();
            if (0 == tmp.length()) {
                tmp = "-";
            } else {
                // A non-empty expire is re-emitted through getExpire, so "0" becomes
                // PassItem.MAX_EXPIRE and non-numeric text becomes -1. An empty field sends "-".
                tmp = Integer.toString(getExpire());
            }
            cmd = cmd + tmp + " ";

            // The selected item is cast to String, so setGroups must be given String elements. The
            // blank placeholder trims to empty and is sent as "-".
            tmp = ((String)grpCombo.getSelectedItem()).trim();
            if (0 == tmp.length()) tmp = "-";
            cmd = cmd + tmp + " ";

            tmp = ltoField.getText().trim();
            if (0 == tmp.length()) {
                tmp = "-";
            } else {
                // Follows the same rule as expire, through getLoginTO: "0" becomes
                // PassItem.MAX_TIMEOUT and unparsable text becomes -1.
                tmp = Integer.toString(getLoginTO());
            }
            cmd = cmd + tmp + " ";

            // Unlike expire and timeout, a non-empty count is sent as typed, only trimmed and not
            // parsed. Only an empty field is replaced by PassItem.MAX_ALLOWED.
            tmp = afcField.getText().trim();
            if (0 == tmp.length()) tmp = Long.toString(PassItem.MAX_ALLOWED); // set to MAX_INT
            cmd = cmd + tmp + " ";

            // The performance code is appended last with no trailing blank; any item other than
            // "high" or "med" sends 1.
            String ts = ((String)prfCombo.getSelectedItem()).trim();
            if (ts.equalsIgnoreCase("high")) {
                cmd = cmd + "3";
            } else if (ts.equalsIgnoreCase("med")) {
                cmd = cmd + "2";
            } else {
                cmd = cmd + "1";
            }

            return cmd;

        } else {
            return null;
        }
    }

    // return null if all is OK
    // return error string if there is a problem
    private String validateParams() {

        // Both passwords are compared after trimming, so values that differ only in outer blanks
        // count as a match. The message of the first failing check is returned.
        if (!pwdField.getText().trim().equals(verField.getText().trim())) {
            return "Password & Verified Password Fields must match";
        }
        // the command's fields are separated by blanks
        if (usrField.getText().trim().contains(" ") || pwdField.getText().trim().contains(" ")) {
            return "User Name & Password may not contain blanks";
        }

        // Only the password match and the no-blank rule for user name and password are checked
        // here; the other fields pass through unvalidated.
        return null;
    }

    /**
     * Returns the trimmed user name whether or not Add was confirmed.
     */
    public String getUser() {
        return usrField.getText().trim();
    }

    /**
     * Parses the trimmed expire text. A NumberFormatException, including one from an empty field,
     * yields -1, and a parsed 0 is mapped to PassItem.MAX_EXPIRE narrowed to int; other values,
     * negatives included, pass through.
     */
    private int getExpire() {
        int value;
        try {
            value = Integer.parseInt(expField.getText().trim());
        } catch (NumberFormatException nfe) {
            value = -1;
        }

        if (0 == value) {
            value = (int) PassItem.MAX_EXPIRE;
        }

        return value;
    }

    /**
     * Applies the same rules as getExpire to the login timeout: unparsable text gives -1 and 0
     * maps to PassItem.MAX_TIMEOUT narrowed to int.
     */
    private int getLoginTO() {
        int value;
        try {
            value = Integer.parseInt(ltoField.getText().trim());
        } catch (NumberFormatException nfe) {
            value = -1;
        }

        if (0 == value) {
            value = (int) PassItem.MAX_TIMEOUT;
        }

        return value;
    }

    /**
     * Parses the failed-login count like getExpire, returning -1 for empty or non-numeric text,
     * but has no mapping for 0. getAddCmdStr does not call it.
     */
    public int getFailLogAttempts() {
        int value;
        try {
            value = Integer.parseInt(afcField.getText().trim());
        } catch (NumberFormatException nfe) {
            value = -1;
        }

        return value;
    }
}
