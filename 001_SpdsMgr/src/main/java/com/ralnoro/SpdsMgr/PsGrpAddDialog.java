/*
 * Asks for one new group name in a fixed-size modal dialog. Add runs validateParams, which rejects
 * an empty or all-blank name by showing an error and leaving the dialog open; otherwise Add sets
 * doAdd and hides the dialog. Cancel and the close box clear doAdd and hide it. After the blocking
 * show returns, the caller checks doAdd before reading getNewGroup.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.workspace.WAdminResource;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PsGrpAddDialog extends JDialog implements ActionListener {

    private JPanel        panel;

    private JLabel      grpLabel;
    private JTextField  grpField;

    private JButton     addBut;
    private JButton     cancelBut;

    /**
     * True only after an Add with a non-blank name; read through doAdd().
     */
    private boolean       doAdd;
    private PsGrpAddDialog  dialog     = this;

    protected static WAdminResource bundle = new WAdminResource(PsGrpAddDialog.class);

    public PsGrpAddDialog(Frame frame) {
        super(frame, "Add Group", true);
        doAdd = false;
        String labelPrefix = "Plugin.PsGrpAddDialog.Dialog.Label.";
        String tipPrefix = "Plugin.PsGrpAddDialog.Dialog.ToolTip.";

        GridBagLayout layout = new GridBagLayout();

        panel = new JPanel(layout);

        // The size is fixed here rather than computed by pack, so the label, field and buttons
        // must fit within 350 by 200 pixels.
        setSize(350, 200);
        setLocationRelativeTo(null);

        // Group
        grpLabel = new JLabel(bundle.getString(labelPrefix + "Group.txt"));
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(grpLabel, gbc);
        panel.add(grpLabel);

        grpField = new JTextField(16);
        grpField.setToolTipText(
                bundle.getString(tipPrefix + "Group.txt"));
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(grpField, gbc);
        panel.add(grpField);

        // Add and Cancel share row 11 in columns 1 and 2. Add is also the root pane's default
        // button, so Enter submits through the same validation.
        addBut = new JButton("Add");
        addBut.setActionCommand("Add");
        addBut.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 11;
        gbc.insets = new Insets(20, 12, 0, 0);
        layout.setConstraints(addBut, gbc);
        panel.add(addBut);

        cancelBut = new JButton("Cancel");
        cancelBut.setActionCommand("Cancel");
        cancelBut.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 11;
        gbc.insets = new Insets(20, 12, 0, 0);
        layout.setConstraints(cancelBut, gbc);
        panel.add(cancelBut);

        getContentPane().add(panel);

        getRootPane().setDefaultButton(addBut);

        // Closing the window goes to the listener below, which behaves like Cancel. The dialog is
        // hidden, not disposed, so the field stays readable.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing( WindowEvent we ) {
                doAdd = false;
                dialog.hide();
            }
        });
    }

    public void actionPerformed( ActionEvent ae ) {

        if (ae.getActionCommand().equalsIgnoreCase("add")) {

            String errStr = validateParams();
            if (null != errStr) {
                SpdError.showError(errStr);
                return;
            }

            doAdd = true;
            dialog.hide();
        } else
        if (ae.getActionCommand().equalsIgnoreCase("cancel")) {
            doAdd = false;
            dialog.hide();
        } else {
            System.err.println("Error Action Event on Add: \"" + ae.getActionCommand() + "\" " + ae);
        }
    }

    public boolean doAdd() {
        return doAdd;
    }

    // return null if all is OK
    // return error string if there is a problem
    private String validateParams() {

        // The check runs on the trimmed text, so a name made only of blanks fails the same way as
        // an empty one.
        if (0 >= grpField.getText().trim().length())
            return "Group Name Must Be Specified";

        return null;
    }

    /**
     * Returns the trimmed text whether or not Add was confirmed; callers check doAdd first.
     */
    public String getNewGroup() {
        return grpField.getText().trim();
    }
}
