/*
 * Modal dialog that asks for a profile server host and port. Its constructor does not return until
 * the user connects, cancels or closes the window. Connect is accepted only when the port text
 * parses as an integer; that sets doConnect to true before hiding. Cancel and window close set it
 * to false. Afterwards the caller reads doConnect, getServername and getPort.
 */
package com.ralnoro.SpdsMgr;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Filename: ProfilerConnectDialog.java
 * Purpose:  simple dialog for getting profiler hostname and port
 *           to establish connection to SPDS host
 */
public class ProfilerConnectDialog extends JDialog implements ActionListener {

    protected JPanel panel;

    protected JTextField hostField;

    protected JTextField portField;

    protected JButton connectBut;

    protected JButton cancelBut;

    /**
     * Result of the dialog; stays false unless Connect is pressed with a numeric port.
     */
    private boolean doConnect = false;

    /**
     * Gives the anonymous window listener a reference to this dialog.
     */
    private ProfilerConnectDialog dialog = this;

    private static final boolean condLog = false;

    private static final boolean debugFillIn = false;

    /**
     * The true argument makes the dialog modal, so show() at the end of this constructor blocks
     * until hide() is called.
     */
    public ProfilerConnectDialog(Frame frame) {
        super(frame, "Connect to SPD Profile Server", true);

        GridBagConstraints gbc;
        GridBagLayout layout = new GridBagLayout();
        panel = new JPanel(layout);
        setSize(350, 375);
        setLocationRelativeTo(null); // center on desktop

        JLabel label = new JLabel("Server");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        // Empty grid rows take no space in GridBagLayout, so rows 2, 3 and 10 stack with no gaps.
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        hostField = new JTextField(16);
        hostField.setToolTipText("SPD Host Name to Connect To");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.weightx = 1.0D;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(hostField, gbc);
        panel.add(hostField);

        label = new JLabel("Port");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(label, gbc);
        panel.add(label);

        portField = new JTextField(16);
        portField.setToolTipText("SPD Profile Server Port Number");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.weightx = 1.0D;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        layout.setConstraints(portField, gbc);
        panel.add(portField);

        connectBut = new JButton("Connect");
        connectBut.setActionCommand("Connect");
        connectBut.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 10;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(connectBut, gbc);
        panel.add(connectBut);

        cancelBut = new JButton("Cancel");
        cancelBut.setActionCommand("Cancel");
        cancelBut.addActionListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 10;
        gbc.insets = new Insets(14, 12, 0, 0);
        layout.setConstraints(cancelBut, gbc);
        panel.add(cancelBut);

        getContentPane().add(panel);

        // Enter in either text field triggers Connect.
        getRootPane().setDefaultButton(connectBut);

        // disable exit process button on window
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Closing the window is handled like Cancel, so doConnect is left false.
        dialog.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent we) {
                doConnect = false;
                dialog.hide();
            }
        });

        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
            DiagDialog.writeln("Showing Profile Connect Dialog");
            DiagDialog.writeln("Default Host: " + hostField.getText() + " Port: "
                    + portField.getText());
        }
        // Blocks here until an action or the window listener calls hide().
        show();
    }

    /**
     * Commands are matched without regard to case. An unrecognized command is only logged, and the
     * dialog stays open.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getActionCommand().equalsIgnoreCase("connect")) {
            String hostStr = hostField.getText();
            String portStr = portField.getText();
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                DiagDialog.writeln("Connecting to Profile Server: " + hostStr + "." + portStr);
            }
            try {
                // Parses only to validate the text; the number is read again later by getPort.
                Integer.parseInt(portField.getText());
            }
            catch (NumberFormatException nfe) {
                logPrint("Invalid port number in Profile connect dialog --- refusing to connect");
                Toolkit.getDefaultToolkit().beep();
                // Returning without hiding keeps the dialog open so the port can be corrected.
                return;
            }
            if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                DiagDialog.writeln("Requesting Connection to Profile Server " + hostStr + ":" + portStr);
            }
            doConnect = true;
            // Hiding ends the modal wait inside the constructor.
            dialog.hide();
            return;

        }
        else
            if (ae.getActionCommand().equalsIgnoreCase("cancel")) {
                if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
                    DiagDialog.writeln("Canceling Profiler Connection");
                }
                doConnect = false;
                dialog.hide();
                return;
            }

        else {
            logPrint("Error Action Event \"" + ae.getActionCommand() + "\" "
                    + ae);
        }
        return;
    }

    public boolean doConnect() {
        if (DiagDialog.getOption(DiagDialog.CONNECTION)) {
            DiagDialog.writeln("Returning Connection Request Status: " + doConnect);
        }
        return doConnect;
    }

    public String getServername() {
        return hostField.getText();
    }

    /**
     * Throws NumberFormatException if the field does not hold an integer. After a Connect press it
     * already parsed successfully.
     */
    public int getPort() {
        return Integer.parseInt(portField.getText());
    }

    private void logPrint(String s) {
        DiagDialog.writeln(s);
        return;
    }

    private void condLog() {
        condLog(null);
    }

    private void condLog(String s) {
        if (condLog) {
            logPrint(s);
        }
        return;
    }

}
