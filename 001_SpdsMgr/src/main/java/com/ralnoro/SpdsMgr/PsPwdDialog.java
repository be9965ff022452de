/*
 * Shows a modal Swing dialog that collects an old password, a new password and a repeat of the new
 * one for the user named in the header. Labels sit in column 0 and fields span the rest of the row
 * in a GridBagLayout. After the dialog hides, a caller can read doChg() to see whether Change was
 * accepted, then read the trimmed passwords. setDialogType switches between change mode and reset
 * mode; reset mode hides the old-password row and drops its check. Change must pass validateParams
 * before the dialog closes, while Cancel and the window's close button both leave doChange false.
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
import javax.swing.JPasswordField;

public class PsPwdDialog extends JDialog implements ActionListener {

	private JPanel panel;
	private JLabel usrLabel, opwLabel;
	private JPasswordField opwField, npwField, verField;
	private JButton chgBut, cancelBut;
	/**
	 * Set true only when Change passes validation; Cancel and window closing set it false, and the
	 * constructor starts it false.
	 */
	private boolean doChange;
	private PsPwdDialog dialog = this;
	/**
	 * Holds CHANGE_PASSWORD_TYPE (true) or RESET_PASSWORD_TYPE (false); validateParams reads it to
	 * decide whether the old password is required.
	 */
	private boolean dialogType;
	public final static boolean CHANGE_PASSWORD_TYPE = true;
	public final static boolean RESET_PASSWORD_TYPE = false;

    protected static WAdminResource bundle = new WAdminResource (PsPwdDialog.class);

	
	public PsPwdDialog (Frame frame, String name) {
	
		// create the modal dialog for changing a user's password
		super (frame, "Change User Password", true);
		doChange = false;
		dialogType = CHANGE_PASSWORD_TYPE ;

		String labelPrefix = "Plugin.PsPwdDialog.Dialog.Label.";
		String tipPrefix = "Plugin.PsPwdDialog.Dialog.ToolTip.";

		GridBagLayout layout = new GridBagLayout();
		panel = new JPanel(layout);
		setSize(350, 250);
		// A null argument centers the dialog on the screen, not over the owner frame.
		setLocationRelativeTo(null);

        JLabel label = new JLabel(bundle.getString(labelPrefix + "User.txt"));          
		GridBagConstraints gbc = new GridBagConstraints();
		// Rows 1 to 4 hold user, old, new and verify, and the buttons sit on row 11; GridBagLayout
		// gives empty rows no height, so only the insets space the buttons.
		gbc.gridx = 0; gbc.gridy = 1;		
		gbc.anchor = gbc.NORTHWEST;
		gbc.insets = new Insets(14,12,0,0);
		layout.setConstraints(label, gbc);
		panel.add(label);

        usrLabel = new JLabel(name);          
		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.fill = gbc.HORIZONTAL;
		// REMAINDER lets the field take the rest of its row, and weightx 1 makes it widen when the
		// dialog is resized.
		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(12,12,0,12);
		layout.setConstraints(usrLabel, gbc);
		panel.add(usrLabel);
		
		opwLabel = new JLabel(bundle.getString(labelPrefix + "OldPwd.txt"));          
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 2;		
		gbc.anchor = gbc.NORTHWEST;
		gbc.insets = new Insets(14,12,0,0);
		layout.setConstraints(opwLabel, gbc);
		panel.add(opwLabel);

		opwField = new JPasswordField(16);	
		opwField.setToolTipText(bundle.getString(tipPrefix + "OldPwd.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.fill = gbc.HORIZONTAL;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(12,12,0,12);
		layout.setConstraints(opwField, gbc);
		panel.add(opwField);
		
		label = new JLabel(bundle.getString(labelPrefix + "Passwd.txt"));          
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 3;
		gbc.anchor = gbc.NORTHWEST;
		gbc.insets = new Insets(14,12,0,0);
		layout.setConstraints(label, gbc);
		panel.add(label);

		npwField = new JPasswordField(16);
		npwField.setToolTipText(bundle.getString(tipPrefix + "Passwd.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = 3;
		gbc.weightx = 1;
		gbc.fill = gbc.HORIZONTAL;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(12,12,0,12);
		layout.setConstraints(npwField, gbc);
		panel.add(npwField);

		label = new JLabel(bundle.getString(labelPrefix + "Verify.txt"));          
		gbc = new GridBagConstraints();
		gbc.gridx = 0; gbc.gridy = 4;
		gbc.anchor = gbc.NORTHWEST;
		gbc.insets = new Insets(14,12,0,0);
		layout.setConstraints(label, gbc);
		panel.add(label);

		verField = new JPasswordField(16);
		verField.setToolTipText(bundle.getString(tipPrefix + "Verify.txt"));
		gbc = new GridBagConstraints();
		gbc.gridx = 1; gbc.gridy = 4;
		gbc.weightx = 1;
		gbc.fill = gbc.HORIZONTAL;
		gbc.gridwidth = gbc.REMAINDER;
		gbc.insets = new Insets(12,12,0,12);
		layout.setConstraints(verField, gbc);
		panel.add(verField);


		// Button to confirm the password change.
		chgBut = new JButton ("Change");
		chgBut.setActionCommand ("Change");
		chgBut.addActionListener(this);
		gbc = new GridBagConstraints();
		// Change goes in column 1 and Cancel in column 2; column 2 is created only by this button
		// row.
		gbc.gridx = 1; gbc.gridy = 11;
		gbc.insets = new Insets(20,12,0,0);
		layout.setConstraints(chgBut, gbc);
		panel.add(chgBut);


		// Button to cancel the password change.
		cancelBut = new JButton ("Cancel");
		cancelBut.setActionCommand ("Cancel");
		cancelBut.addActionListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = 2; gbc.gridy = 11;
		gbc.insets = new Insets(20,12,0,0);
		layout.setConstraints(cancelBut, gbc);
		panel.add(cancelBut);

		getContentPane().add(panel);
		// With Change as the default button, pressing Enter runs the same validation as a click.
		getRootPane().setDefaultButton(chgBut);

		// Closing is handled by the listener below instead of Swing, so the close button behaves
		// like Cancel.
		dialog.setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				doChange = false;
				dialog.hide();
	      	}
	    });
		
	}



	
	/**
	 * Only the title and the visibility of the old-password row change; text already typed in any
	 * field is kept.
	 */
	public void setDialogType (boolean t) {
		if (CHANGE_PASSWORD_TYPE == t) {
			dialogType = t;
			
			setTitle ("Change User Password");
			opwLabel.setVisible(true);
			opwField.setVisible(true);
	    }
	    else {
			dialogType = t;
			
			setTitle ("Reset User Password");
			opwLabel.setVisible(false);
			opwField.setVisible(false);
		}
	}
	
	public boolean doChg () { return doChange; }
	
	public void setUser (String name) { usrLabel.setText (name); }
	/**
	 * Both getters return trimmed text, which matches how validateParams compares the fields.
	 */
	public String getOldPassword() { return opwField.getText().trim(); }
	public String getNewPassword() { return npwField.getText().trim(); }

	/**
	 *<p>  Method required for an ActionListener, it is called when the user
	 *  presses a button</p>
	 */
	public void actionPerformed (ActionEvent ae) {

		// The comparison ignores case and matches the action commands set on the two buttons.
		if (ae.getActionCommand().equalsIgnoreCase ("change")) {
			String errStr = validateParams ();
			if (null != errStr) {
	    		// Returning here keeps the dialog open with doChange unchanged, so the user can
	    		// correct the fields.
	    		SpdError.showError (errStr);
	    		return;
		    }

			doChange = true;			
			dialog.hide();
		}
		else if (ae.getActionCommand().equalsIgnoreCase ("cancel")) {
			doChange = false;
			dialog.hide();
		}
		else
			System.err.println ("Error Action Event on Add: \"" +
					ae.getActionCommand() + "\" " + ae);
	}


	
	/**
	 * Returns the message of the first rule that fails, or null when all pass. For example, new
	 * "abc" with verify "abd" gives the mismatch message.
	 */
	private String validateParams () {
		if (CHANGE_PASSWORD_TYPE == dialogType && 0 >= opwField.getText().length())
			return "Old Password must be specified";
		// The comparison uses trimmed text, so "abc " and "abc" count as matching.
		if (! npwField.getText().trim().equals(verField.getText().trim()))
			return "Password & Verified Password Fields must match";
		// the command's fields are separated by blanks
		if (opwField.getText().trim().contains(" ") || npwField.getText().trim().contains(" "))
			return "Passwords may not contain blanks";
							
		// A null result lets actionPerformed set doChange and hide the dialog.
		return null;
	}
	
}
