/*
 * Shows a modal dialog that asks for one operator command string. The caller calls `show()`, which
 * blocks until Perform, Cancel or the window close box hides the dialog. The caller then reads
 * `doCmd()` to learn whether to run the command and `getOperCmd()` for the trimmed text. Perform
 * hides the dialog only when `validateParams` finds a non-blank command; otherwise it shows the
 * error and leaves the dialog open for correction.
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

public class ServOperCmdDialog extends JDialog implements ActionListener
{
	private JPanel panel;
	private JLabel cmdLabel;
	private JTextField cmdField;
	private JButton doBut;
	private JButton cancelBut;
	/**
	 * Set to true only by a successful Perform; the constructor, Cancel and the close box all set
	 * it to false.
	 */
	private boolean doCmd;

	/**
	 * An alias for `this`, used inside the anonymous window listener, where `this` would refer to
	 * the adapter.
	 */
	private ServOperCmdDialog dialog = this;
	
	protected static WAdminResource bundle = new WAdminResource(ServOperCmdDialog.class);
	
	//=============================== CONSTRUCTOR ==============================
	public ServOperCmdDialog(Frame frame)
	{
		// The final `true` makes the dialog modal, so `show()` does not return to the caller until
		// the dialog is hidden.
		super(frame, "Perform Operator Command", true);
		doCmd = false;
		String labelPrefix = "Plugin.SrvOSDialog.Dialog.Label.";
		String tipPrefix   = "Plugin.SrvOSDialog.Dialog.ToolTip.";
		GridBagLayout layout = new GridBagLayout();
		panel = new JPanel(layout);
		setSize(350,200);
		// Passing null centers the dialog on the screen.
		setLocationRelativeTo(null);

		// ==========================-----------------------------------------
		cmdLabel = new JLabel(bundle.getString(labelPrefix + "Command.txt"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx      = 0;
		gbc.gridy      = 1;
		gbc.anchor     = GridBagConstraints.NORTHWEST;
		gbc.insets     = new Insets(14,12,0,0);
		layout.setConstraints(cmdLabel, gbc);
		panel.add(cmdLabel);

		// ==========================-----------------------------------------
		cmdField = new JTextField(16);
		cmdField.setToolTipText(bundle.getString(tipPrefix + "Command.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx      = 1;
		gbc.gridy      = 1;
		gbc.weightx    = 1;
		gbc.fill       = GridBagConstraints.HORIZONTAL;
		// `REMAINDER` makes the field the last cell in its row, and `weightx` 1 gives it any extra
		// width when the dialog is resized.
		gbc.gridwidth  = GridBagConstraints.REMAINDER;
		gbc.insets     = new Insets(12,12,0,12);
		layout.setConstraints(cmdField, gbc);
		panel.add(cmdField);
		
		// ==========================-----------------------------------------
		doBut = new JButton(bundle.getString(labelPrefix + "Perform.txt"));
		doBut.setToolTipText(bundle.getString(tipPrefix + "Perform.txt"));
		doBut.setActionCommand("Perform");
		doBut.addActionListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx      = 1;
		// Rows 2 to 10 hold no components, so `GridBagLayout` gives them no height and the buttons
		// sit directly below the command row.
		gbc.gridy      = 11;
		gbc.insets     = new Insets(20,12,0,0);
		layout.setConstraints(doBut, gbc);
		panel.add(doBut);
		
		// ==========================-----------------------------------------
		cancelBut = new JButton(bundle.getString(labelPrefix + "Cancel.txt"));
		cancelBut.setToolTipText(bundle.getString(tipPrefix + "Cancel.txt"));
		cancelBut.setActionCommand("Cancel");
		cancelBut.addActionListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx      = 2;
		gbc.gridy      = 11;
		gbc.insets     = new Insets(20,12,0,0);
		layout.setConstraints(cancelBut, gbc);
		panel.add(cancelBut);

		// ==========================-----------------------------------------
		getContentPane().add(panel);
		// Pressing Enter triggers Perform, which still passes through validation.
		getRootPane().setDefaultButton(doBut);
		// The default close is disabled so that the listener can treat closing the window exactly
		// like Cancel, clearing `doCmd` before hiding.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				doCmd  = false;
				// END the dialog now.
				dialog.hide();
			}
		});
    }
	
	//=============================== ACTIONPERFORMED ==========================
	public void actionPerformed(ActionEvent ae)
	{
		// Commands are compared ignoring case against the "Perform" and "Cancel" strings set on
		// the buttons.
		if (ae.getActionCommand().equalsIgnoreCase("perform")) {
			String  errStr  = validateParams();
			
			if (null != errStr) {
				SpdError.showError(errStr);
				return;
			} else {
				this.doCmd  = true;
				// END the dialog now.
				dialog.hide();
			}
		} else if (ae.getActionCommand().equalsIgnoreCase("cancel")) {
			this.doCmd = false;
			// END the dialog now.
			dialog.hide();
		} else {
			System.err.println("Error Action Event on Oper Cmd Dialog: \"" 
								+ ae.getActionCommand() + "\" " 
								+ ae);
		}
	}
	
	//=============================== doCmd ==============================
	public boolean doCmd() {
		return(doCmd);
	}
	
	//=============================== validateParams ==============================
	private String validateParams() {
		String retStr = null;
		
		// Whitespace counts as empty: "   " trims to length 0 and is rejected.
		if (0 >= cmdField.getText().trim().length()) {
			retStr = "Command Must Be Specified";
		}
		
		// Null means the input is valid; any other value is the message to show.
		return (retStr);
	}
	
	//=============================== getOperCmd ==============================
	public String getOperCmd() {
		// Trimmed the same way as in validation, so the caller never gets surrounding blanks.
		return (cmdField.getText().trim());
	}
}
