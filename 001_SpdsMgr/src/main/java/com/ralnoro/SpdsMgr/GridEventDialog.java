package com.ralnoro.SpdsMgr;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * GridEventDialog Class
 *    
 * Name: GridEventDialog.java<p>
 *
 * Description: This class contains the visual aspects of the tabbed pane for
 *    session view of the grid events received since monitoring started.
 *    
 *    Note that the "log", although visually shown, is not a real log per se.  
 *    It simply records and presents the Grid Manager events received by
 *    this session.  If the user needs or wants a genuine log, they
 *    should manually cut and paste the on-screen view.
 */
public class GridEventDialog extends JDialog
                                 implements ActionListener
{

       private JPanel panel;
       private GridBagLayout gridBag;
       private JPanel logPanel;
       private JScrollPane scroll;
       private JTabbedPane tabs;
       private JButton cancelBut;
       private JButton clearBut;
       private JButton saveBut;

       /**
        * Static together with dialog and statusLabel. GridAsyncUtil writes through the static
        * methods, so only the most recently built dialog receives text, and writes before any
        * dialog exists are dropped.
        */
       static private JTextArea txtLog = null;

       private GridAsyncUtil gridAsyncUtil = null;

      private static GridEventDialog dialog = null;

      private static JLabel statusLabel = null;

      private int lineNum = 1;

// Constructor

      public GridEventDialog(GridAsyncUtil _gau, Frame frame)
      {

	  // Non-modal, so makeVisible(true) returns and GridAsyncUtil.run() goes on reading events.
	  super(frame, "SPD Grid Manager Event Monitor", false);

          // Save our Dialog for later.

	  dialog = this;

          // Save GridAsyncUtil

          gridAsyncUtil =  _gau;

          // Setup Class Overall Panel and components
          panel = new JPanel(new BorderLayout());
          dialog.setSize(900, 400);
          dialog.setLocationRelativeTo( null );

          // Setup Tabbed Pane and get ready for first panel

          tabs = new JTabbedPane();

          logPanel = new JPanel(new BorderLayout());

	  txtLog = new JTextArea(10, 80);
          txtLog.setLineWrap(true);
          txtLog.setWrapStyleWord(false);
          txtLog.setEditable(false);

	  scroll = new JScrollPane(txtLog);

          logPanel.add(scroll, BorderLayout.CENTER);

	  // init buttons
          JPanel butPanel = new JPanel(new GridLayout(0,5));
	  cancelBut = new JButton("Cancel");
	  cancelBut.setActionCommand("Cancel");
	  cancelBut.addActionListener(this);
          butPanel.add(cancelBut);

	  clearBut = new JButton("Clear");
	  clearBut.setActionCommand("Clear");
	  clearBut.addActionListener(this);
          butPanel.add(clearBut);

	  saveBut = new JButton("Save");
	  saveBut.setActionCommand("Save");
	  saveBut.addActionListener(this);
          // Save stays disabled; its command branch below does nothing.
          saveBut.setEnabled(false);
          butPanel.add(saveBut);

          statusLabel = new JLabel("Lines: ");
          butPanel.add(statusLabel);

          logPanel.add(butPanel, BorderLayout.SOUTH);

          tabs.addTab("    Log    ", logPanel);

          panel.add(tabs, BorderLayout.CENTER);

          getContentPane().add(panel);

	  // Closing the window only closes the socket. The dialog is hidden and disposed by
	  // GridAsyncUtil.run() once its read loop ends.
	  dialog.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	  dialog.addWindowListener(new WindowAdapter()
	  {
		public void windowClosing(WindowEvent we)
		{
                    gridAsyncUtil.close();
                }
	  });
      }

       public void actionPerformed(ActionEvent ae)
       {
           // Lowercased, so commands match regardless of the case set on the buttons.
           String cmdStr = ae.getActionCommand().toLowerCase();

           if (cmdStr.equals("cancel"))
           {
             gridAsyncUtil.close();
           } else if (cmdStr.equals("clear")) {
             txtLog.setText("");
             lineNum = 0;
             // An empty area has a line count of 1, so the label shows 0.
             statusLabel.setText("  Lines: " + (txtLog.getLineCount()-1));
           } else if (cmdStr.equals("save")) {
               // Currently, save command is disabled.
	    } else {
               java.lang.Error err = new java.lang.Error("GridEventDialog.actionPerformed(): UNKNOWN Action for: \"" +
                                               cmdStr + "\" " + ae);
               System.err.println(err);
               SpdError.internalError(err, 2701, false);
           }
       }

      public static void makeVisible(boolean b)
      {
         if (dialog != null)
         {
            if (b)
               dialog.show();
            else
               dialog.hide();
         }
      } // makeVisible

      public static void write(String s)
      {
         // statusLabel is set in the same constructor as txtLog, so it exists whenever txtLog
         // does.
         if (txtLog != null)
         {
            txtLog.append(s);
            // getLineCount() includes the empty line after the final newline, so "a\nb\n" counts 3
            // and shows 2.
            statusLabel.setText("  Lines: " + (txtLog.getLineCount()-1));
         }
      } // public write

      public static void writeln(String s)
      {
         if (txtLog != null)
         {
            // A null string writes only the newline.
            if (null != s) write(s);
            write("\n");
         }
      } // public writeln

      public static void writeln()
      {
         writeln(null);

      } // public writeln
       

}
