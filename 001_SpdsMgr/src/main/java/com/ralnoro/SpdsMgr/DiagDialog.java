package com.ralnoro.SpdsMgr;

import com.ralnoro.console.visuals.MainConsole;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Non-modal dialog holding the diagnostic log and the per-category trace flags. The flags, log
 * area, status label and instance are static, so write() and getOption() work from anywhere.
 * Building a second dialog resets every flag and replaces the shared log area and instance.
 */
public class DiagDialog extends JDialog implements ActionListener, ChangeListener {
  final static public boolean debugTestAction =   false;
  final static public boolean diagConStartUp =   false;   // FLAG to control setting all Conn panel fields
  final static public boolean diagAutoConnFill =   false;   // FLAG to control automatically generating a connection file
  
  // Grid Management options
  final static public boolean enableGridMgmt =   true;  // enable/disable the grid management item
  final static public boolean doGridNodeTreeStatus =   false;  // enable/disable showing grid nodes in GUI node tree
  
  /**
   * Stays null until the first dialog is built. Until then write() drops everything, including the
   * standard error copy.
   */
  private static JTextArea txtLog =  null;
  
  private static DiagDialog dialog = null;  // our instance, if we're being shown
  private static JLabel statusLabel = null;  // number of lines of output
  
  // main window panel
  private JPanel panel;      // the main container/component - tabs with txtarea and options
  private GridBagLayout gridBag;
  private JPanel logPanel;
  private JPanel optPanel;   // the second tab of two main panels
  private JScrollPane scroll;
  
  private JTabbedPane tabs;
  
  private JButton cancelBut, clearBut, saveBut, addBut;
  
  private int lineNum = 1;   // for temporary usage

  
  /**
   * These ids index optionFlgs, optionCBs and optionLabels. They must run contiguously from 0 to
   * below LAST_OPTION, and a new id needs a label at the same position in optionLabels.
   */
  final static public int INTERN_ERRS = 0;  /* Internal OR uncaught exceptions */
  final static public int START_UP = 1;     /* Start up processing */
  final static public int CONNECTION = 2;   /* Connection process */
  final static public int OPER_INIT = 3;    /* Operator Initialization */
  final static public int MESSAGES = 4;     /* SendData/ReceiveData Messages */
  final static public int CRYPTION = 5;     /* Encrypt/Decrypt */
  final static public int GUI_ACTIONS = 6;  /* Log ALL Button/Menu/Keyboard Actions */
  final static public int PSMGR_CMDS = 7;   /* PSMgr IPC Commands */
  final static public int PSMGR_USER = 8;   /* User Processing */
  final static public int PSMGR_GROUP = 9;  /* Group Processing */
  final static public int PSMGR_LIST = 10;   /* List Users and Groups */
  final static public int PSMGR_ADDDEL = 11; /* Add/Delete Users */
  final static public int ACL_DETAILS = 12; /* ACL Details */
  final static public int SRVMGR = 13;      /* Server Manager */
  final static public int PLUGIN_OPS = 14;   /* PlugIn Related Operations */
  final static public int BUFFER_DUMP = 15; /* Buffer Dumps for communications */
  final static public int PROFILER = 16;     /* Profiler Initialization and Context */
  final static public int PROFILEDATA = 17;  /* Profiler Data Manipulation */
  final static public int PROFILETHD = 18;   /* Profiler for Threads */
  final static public int PROXY = 19;    /* Proxy Initialization and Context */
  final static public int PROXY_OPER = 20;   /* Operator Manipulation */
  final static public int PROXY_INIT = 21;   /* Operator Initialization */
  final static public int PROXY_USER  = 22;   /* Proxy User Manipulation */
  final static public int PROXY_LIBR = 23;   /* Proxy LibRefs Manipulation */
  final static public int PROXY_DUMP = 24;   /* Dumps during Proxy Operations */
  final static public int PROXY_DSET = 25;   /* Dataset Manipulation */
  final static public int PROXY_FILTER = 26;   /* Filter Manipulation */
  final static public int PROXY_SORT = 27;   /* Sort Manipulation */
  final static public int STATUS_MSGS = 28;    /* Status related messages */
  final static public int GRID_INIT = 29;    /* Grid Initialization */
  final static public int GRID_METHOD = 30;
  final static public int GRID_REPLY = 31;
  final static public int GRID_OPER = 32;
  final static public int GRID_ASYNC = 33;
  final static public int GRID_TRACE = 34;
  final static public int SSL_TRACE = 35;    /* Secure Sockets */

  /**
   * Must equal the number of ids above (0 through 35 gives 36) and the length of optionLabels.
   * Otherwise the checkbox loop runs past the end of optionLabels.
   */
  private static final int LAST_OPTION = 36;    /* number of options defined */
  /**
   * These two are switched on at construction and later disabled, so the user cannot turn them
   * off.
   */
  private static final int[] optionDeflts = { INTERN_ERRS, START_UP }; // default selected options
  private static final boolean[] optionFlgs = new boolean[LAST_OPTION]; // current setting of the flags
  private static final JCheckBox[] optionCBs = new JCheckBox[LAST_OPTION]; // parallel JCheckBoxes for each option

  private static final String[] optionLabels = { "Internal Errors", "Start Up", "Connection", "Oper Init", "Messages",
    "Cryption", "GUI Actions", "PsMgr Commands", "PsMgr Users", "PsMgr Groups", "List Users/Grps", 
    "Add/Del Users", "ACL Details", "Server Manager", "PlugIn Ops", "Buffer Dumps", "Profiler",
    "Profiler Dumps", "Profiler Threads", "Proxy", "Proxy Oper", "Proxy Init", "Proxy User",
    "Proxy LibRefs", "Proxy Dump", "Proxy Datasets", "Proxy Filters", "Proxy Sorting", "Status Messages",
    "Grid Init", "Grid Method", "Grid Reply", "Grid Oper", "Grid Async", "Grid Trace", "Secure Sockets" };


  // constructor - this IS the dialog but it is not initially visible
  public DiagDialog(Frame frame) {
    // false makes the dialog non-modal, so the main window stays usable while the log is open.
    super(frame, "SPD Server Manager Diagnostic Control", false);  // not modal
    // The static instance is recorded before the UI is built. The close handler and makeVisible
    // reach the dialog through it.
    dialog = this;

    // initialize option settings
    for (int i = 0; i < LAST_OPTION; i++) 
      optionFlgs[i] = false;
    // Flags are reset on every construction, so earlier user choices do not carry over to a new
    // dialog.
    for (int i = 0; i < optionDeflts.length; i++) 
      optionFlgs[optionDeflts[i]] = true;
    
    // create the checkboxes corresponding to the options
    for (int i = 0; i < LAST_OPTION; i++) {
        optionCBs[i] = new JCheckBox(optionLabels[i], optionFlgs[i]);
      // Checkbox changes reach stateChanged, which copies the state into optionFlgs. That is the
      // only path that updates the flags after construction.
      optionCBs[i].addChangeListener(this);
    } // end for all defined options
    

    // create the main panel
    panel = new JPanel(new BorderLayout());

    setSize(900, 400);   
    setLocationRelativeTo(null);   // center on the screen
    
    // create a tabbed panel with the various functions and controls
    tabs = new JTabbedPane();
    // Tab changes also go to stateChanged, which tests for the tab pane before treating the source
    // as a checkbox.
    tabs.addChangeListener(this);
    
    // create the LOG panel - text area
    logPanel = new JPanel(new BorderLayout());
    // Assigning the static here is what lets write() start producing output.
    txtLog = new JTextArea(10, 80);
    txtLog.setLineWrap(true);
    txtLog.setWrapStyleWord(false);
    txtLog.setEditable(false);
    scroll = new JScrollPane(txtLog);
    logPanel.add(scroll, BorderLayout.CENTER);

    // now add a panel of buttons to the bottom
    JPanel butPanel = new JPanel(new GridLayout(0, 5));  // five columns - horizontal buttons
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
    // Save starts disabled, and its action branch does nothing.
    saveBut.setEnabled(false);
    butPanel.add(saveBut);
    addBut = new JButton("Add");
    addBut.setActionCommand("Add");
    addBut.addActionListener(this);
    butPanel.add(addBut);
    // The count shown is getLineCount() - 1 because each writeln leaves an empty last line. For
    // example, three writeln calls give 4 lines, shown as 3.
    statusLabel = new JLabel("Lines: ");  // number of lines displayed - updated as we display
    butPanel.add(statusLabel);
    logPanel.add(butPanel, BorderLayout.SOUTH);
    
    // add the log panel to the tabs
    tabs.addTab("    Log    ", logPanel);  // gets 1ST tab
    
    ////// create the options panel - use GridBagLayout
    gridBag = new GridBagLayout();
    optPanel = new JPanel(gridBag);
    GridBagConstraints constrain = new GridBagConstraints();
    constrain.fill =GridBagConstraints.HORIZONTAL;  // use full extent of columns allocated
    constrain.anchor = GridBagConstraints.NORTHWEST;  // anchor in upper left corner
  
    // define how many columns are included.
    int maxCols = 13;  // max usable columns
    
    // add the option labels and flags to the GUI
    int col;
    for (col = 0; col < maxCols; col++) {
      constrain.gridx = col;
      constrain.gridy = 0;  // start at top of panel
      // Only the last column takes extra width, so the groups stay packed to the left when the
      // dialog widens.
      constrain.weightx = (maxCols - 1 == col ? 1.0 : 0.0);
      constrain.weighty = 0;
      constrain.gridheight = 1;
      
      switch (col) {
        case 0:   // Connection and Start-up
          JLabel  optLabel = new JLabel("  Connection & Start-up");
          gridBag.setConstraints(optLabel, constrain);
          optPanel.add(optLabel);
          // RELATIVE places each following component directly below the previous one in the
          // current column.
          constrain.gridy = GridBagConstraints.RELATIVE;  // add down rows
          gridBag.setConstraints(optionCBs[INTERN_ERRS], constrain);
          optPanel.add(optionCBs[INTERN_ERRS]);
          gridBag.setConstraints(optionCBs[START_UP], constrain);
          optPanel.add(optionCBs[START_UP]);
          gridBag.setConstraints(optionCBs[CONNECTION], constrain);
          optPanel.add(optionCBs[CONNECTION]);
          gridBag.setConstraints(optionCBs[OPER_INIT], constrain);
          optPanel.add(optionCBs[OPER_INIT]);
          gridBag.setConstraints(optionCBs[MESSAGES], constrain);
          optPanel.add(optionCBs[MESSAGES]);
          gridBag.setConstraints(optionCBs[BUFFER_DUMP], constrain);
          optPanel.add(optionCBs[BUFFER_DUMP]);
          gridBag.setConstraints(optionCBs[CRYPTION], constrain);
          optPanel.add(optionCBs[CRYPTION]);
          gridBag.setConstraints(optionCBs[STATUS_MSGS], constrain);
          optPanel.add(optionCBs[STATUS_MSGS]);
          gridBag.setConstraints(optionCBs[GUI_ACTIONS], constrain);
          optPanel.add(optionCBs[GUI_ACTIONS]);
          gridBag.setConstraints(optionCBs[PLUGIN_OPS], constrain);
          optPanel.add(optionCBs[PLUGIN_OPS]);
          // The last checkbox of each group takes the remaining rows and all spare height, which
          // keeps the column top-aligned. The loop header resets weighty and gridheight before the
          // next column.
          constrain.weighty = 1.0;
          constrain.gridheight = GridBagConstraints.REMAINDER;  // add down rows
          gridBag.setConstraints(optionCBs[SSL_TRACE], constrain);  // SHOULD BE LAST CELL ON THIS COLUMN
          optPanel.add(optionCBs[SSL_TRACE]);
          break;

        case 2:    // PSMGR commands
          optLabel = new JLabel("   PW Mgmt    ");
          gridBag.setConstraints(optLabel, constrain);
          optPanel.add(optLabel);
          constrain.gridy = GridBagConstraints.RELATIVE;  // add down rows
          gridBag.setConstraints(optionCBs[PSMGR_CMDS], constrain);
          optPanel.add(optionCBs[PSMGR_CMDS]);
          gridBag.setConstraints(optionCBs[PSMGR_USER], constrain);
          optPanel.add(optionCBs[PSMGR_USER]);
          gridBag.setConstraints(optionCBs[PSMGR_GROUP], constrain);
          optPanel.add(optionCBs[PSMGR_GROUP]);
          gridBag.setConstraints(optionCBs[PSMGR_LIST], constrain);
          optPanel.add(optionCBs[PSMGR_LIST]);
          constrain.weighty = 1.0;
          constrain.gridheight = GridBagConstraints.REMAINDER;  // add down rows
          gridBag.setConstraints(optionCBs[PSMGR_ADDDEL], constrain);  // SHOULD BE LAST CELL ON THIS COLUMN
          optPanel.add(optionCBs[PSMGR_ADDDEL]);
          break;

        case 4:    // ACL commands  
          optLabel = new JLabel("   ACL Mgmt   ");
          gridBag.setConstraints(optLabel, constrain);
          optPanel.add(optLabel);
          constrain.gridy = GridBagConstraints.RELATIVE;  // add down rows
          constrain.weighty = 1.0;
          constrain.gridheight = GridBagConstraints.REMAINDER; 
          gridBag.setConstraints(optionCBs[ACL_DETAILS], constrain);  //  SHOULD BE LAST CELL ON THIS COLUMN
          optPanel.add(optionCBs[ACL_DETAILS]);
          break;

        case 6:   // Server Manager
          optLabel = new JLabel(" Server Mgmt  ");
          gridBag.setConstraints(optLabel, constrain);
          optPanel.add(optLabel);
          constrain.gridy = GridBagConstraints.RELATIVE;  // add down rows
          constrain.weighty = 1.0;
          constrain.gridheight = GridBagConstraints.REMAINDER;  
          gridBag.setConstraints(optionCBs[SRVMGR], constrain);  //  SHOULD BE LAST CELL ON THIS COLUMN
          optPanel.add(optionCBs[SRVMGR]);
          break;

        case 8:   // Proxy commands
          optLabel = new JLabel(" Proxy Mgmt");
          gridBag.setConstraints(optLabel, constrain);
          optPanel.add(optLabel);
          constrain.gridy = GridBagConstraints.RELATIVE;  // add down rows
          gridBag.setConstraints(optionCBs[PROXY], constrain);
          optPanel.add(optionCBs[PROXY]);
          gridBag.setConstraints(optionCBs[PROXY_OPER], constrain);
          optPanel.add(optionCBs[PROXY_OPER]);
          gridBag.setConstraints(optionCBs[PROXY_INIT], constrain);
          optPanel.add(optionCBs[PROXY_INIT]);
          gridBag.setConstraints(optionCBs[PROXY_USER], constrain);
          optPanel.add(optionCBs[PROXY_USER]);
          gridBag.setConstraints(optionCBs[PROXY_LIBR], constrain);
          optPanel.add(optionCBs[PROXY_LIBR]);
          gridBag.setConstraints(optionCBs[PROXY_DUMP], constrain);
          optPanel.add(optionCBs[PROXY_DUMP]);
          gridBag.setConstraints(optionCBs[PROXY_DSET], constrain);
          optPanel.add(optionCBs[PROXY_DSET]);
          gridBag.setConstraints(optionCBs[PROXY_FILTER], constrain);
          optPanel.add(optionCBs[PROXY_FILTER]);
          constrain.weighty = 1.0;
          constrain.gridheight = GridBagConstraints.REMAINDER;  
          gridBag.setConstraints(optionCBs[PROXY_SORT], constrain);  //  SHOULD BE LAST CELL ON THIS COLUMN
          optPanel.add(optionCBs[PROXY_SORT]);
          break;

        case 10:   // Profiler commands
          optLabel = new JLabel(" Perf Monitor ");
          gridBag.setConstraints(optLabel, constrain);
          optPanel.add(optLabel);
          constrain.gridy = GridBagConstraints.RELATIVE;  // add down rows
          gridBag.setConstraints(optionCBs[PROFILER], constrain);
          optPanel.add(optionCBs[PROFILER]);
          gridBag.setConstraints(optionCBs[PROFILEDATA], constrain);
          optPanel.add(optionCBs[PROFILEDATA]);
          constrain.weighty = 1.0;
          constrain.gridheight = GridBagConstraints.REMAINDER; 
          gridBag.setConstraints(optionCBs[PROFILETHD], constrain);  //  SHOULD BE LAST CELL ON THIS COLUMN
          optPanel.add(optionCBs[PROFILETHD]);
          break;

        case 12:   // Grid commands
          optLabel = new JLabel("  Grid Mgmt   ");
          gridBag.setConstraints(optLabel, constrain);
          optPanel.add(optLabel);
          constrain.gridy = GridBagConstraints.RELATIVE;  // add down rows
          gridBag.setConstraints(optionCBs[GRID_INIT], constrain);
          optPanel.add(optionCBs[GRID_INIT]);
          gridBag.setConstraints(optionCBs[GRID_METHOD], constrain);
          optPanel.add(optionCBs[GRID_METHOD]);
          gridBag.setConstraints(optionCBs[GRID_REPLY], constrain);
          optPanel.add(optionCBs[GRID_REPLY]);
          gridBag.setConstraints(optionCBs[GRID_OPER], constrain);
          optPanel.add(optionCBs[GRID_OPER]);
          gridBag.setConstraints(optionCBs[GRID_ASYNC], constrain);
          optPanel.add(optionCBs[GRID_ASYNC]);
          constrain.weighty = 1.0;
          constrain.gridheight = GridBagConstraints.REMAINDER;  
          gridBag.setConstraints(optionCBs[GRID_TRACE], constrain);  //  SHOULD BE LAST CELL ON THIS COLUMN
          optPanel.add(optionCBs[GRID_TRACE]);
          break;

        default:        // empty spaces
          JLabel optColSpace = new JLabel("        ");
          constrain.gridheight = GridBagConstraints.REMAINDER;  // add down rows
          gridBag.setConstraints(optColSpace, constrain);  // SHOULD BE SPACER CELL ON THIS COLUMN
          optPanel.add(optColSpace);
          break;
      } // end switch column
      
    } // end for all columns
    
    // always-on debugging
    optionCBs[INTERN_ERRS].setEnabled(false);
    optionCBs[START_UP].setEnabled(false);
    
    // make the options panel scrollable
    JScrollPane optScroll = new JScrollPane(optPanel);
    tabs.addTab("  Options  ", optScroll);  // gets 2nd tab

    
    panel.add(tabs, BorderLayout.CENTER);  // finally add our created panel

    
    // finally add the panel and we're ready to go
    getContentPane().add(panel); 

    // add an extra close method for the title bar hot spot
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        dialog.hide();
        if (getOption(GUI_ACTIONS)) writeln("DiagDialog being closed/hidden.");
      }
    });
  } // end constructor
  
  
  // called for tabbedPanel selection and JCheckBox actions
  public void stateChanged(ChangeEvent ce) {
    // tab selection
    if (tabs.equals(ce.getSource())) {
      if (getOption(GUI_ACTIONS))
        writeln("DiagDialog Tab: \"" + tabs.getTitleAt(tabs.getSelectedIndex()) + "\" Selected.");
      return;
    }
    
    // Any source other than the tab pane is assumed to be a JCheckBox. Another component type
    // registered as a listener here would throw ClassCastException.
    JCheckBox source = (JCheckBox)ce.getSource();
    
    // process each check box
    for (int i = 0; i < optionCBs.length; i++) {
      if (optionCBs[i].equals(source)) {
        optionFlgs[i] = optionCBs[i].isSelected();
        if (getOption(GUI_ACTIONS))
          writeln("DiagDialog Checkbox: " + optionCBs[i].getText() + " index: " + i + " set to " + optionFlgs[i]);
        return;
      } // end if action is for this option
    } // end for
    
    if (getOption(GUI_ACTIONS))
    writeln("DiagDialog Change Event for UNKNOWN source: " + ce);
    
  } // end stateChanged
  
  
  // called when any button from buttonPanel is pressed
  public void actionPerformed(ActionEvent ae) {
    // Commands are compared in lower case, so the capitalized action commands set on the buttons
    // still match.
    String cmdStr = ae.getActionCommand().toLowerCase();
    if (getOption(GUI_ACTIONS))
    writeln("DiagDialog Button Action: \"" + cmdStr + "\"");

    if (cmdStr.equals("cancel")) {
      dialog.hide();

    } else if (cmdStr.equals("clear")) {
      txtLog.setText(""); // empty all text
      lineNum = 0;   // reset counter
      // After clearing, getLineCount() returns 1, so the label shows 0 lines.
      statusLabel.setText("  Lines: " + (txtLog.getLineCount() - 1));
      
    } else if (cmdStr.equals("save")) {  // saving is not supported
      
    } else if (cmdStr.equals("add")) {   // temporary method to add data 
      writeln("Text Line: " + lineNum);
      lineNum++;
            
    } else {
      System.err.println("UNKNOWN Action for: \"" + cmdStr + "\" " + ae);
    }
    
  } // end actionPerformed
  
  
  // make the current diagnostic dialog visible (or invisible)
  public static void makeVisible(boolean b) {
    // The single instance is reused. A new one, parented to the workspace frame, is created only
    // when asked to show, so hiding before any showing creates nothing.
    if (dialog != null) {
      if (b)
        dialog.show();
      else
        dialog.hide();
      
    } else {
      if (b) {   // trying to show a non-existent window
        dialog = new DiagDialog(MainConsole.getWorkspace());
        dialog.show();
      }
    }

  } // end makeVisible
  
  
  // return the current setting of the selected option flag
  public static boolean getOption(int optionId) {
    // An out-of-range id is reported non-fatally and returns true, so the caller's message is
    // still written rather than lost.
    if (0 <= optionId && LAST_OPTION > optionId) {
      return optionFlgs[optionId];
    } else {
      java.lang.Error err = new java.lang.Error("invalid option value: " + optionId);
      SpdError.internalError(err, 701, false);  // NON-FATAL
      return true; // for debugging purposes, always write
    }
  } // end getOption

  // write a string to the System output and the logging textarea
  public static void write(String s) {
    // Each string goes both to the log area and to standard error. The flush keeps the console in
    // step with the log.
    if (null != txtLog) {
      txtLog.append(s);    // put it where we are tracing into.
      System.err.print(s);
      System.err.flush();
      statusLabel.setText("  Lines: " + (txtLog.getLineCount() - 1)); // keep running count, up-to-date
    }
  }
  
  // write a string to the logging textarea, ending the current line
  public static void writeln(String s) {
    if (null != txtLog) {
      // A null string writes only the line end, which is what the no-argument writeln relies on.
      if (null != s) {
        write(s);
      }
      write("\n");  // let write handle console output
    }
  }
  
  // write a blank line to the logging textarea, ending the current line
  public static void writeln() { 
    writeln(null);
  }
  
  // write a string to the System output and the logging textarea, based on option setting
  public static void write(int option, String s) {
    // The option check comes first, so a disabled category costs only the flag lookup.
    if (getOption(option)) {
      write(s);
    }
  }
  
  // write a string to the System output and the logging textarea, based on option setting
  public static void writeln(int option, String s) {
    if (getOption(option)) {
      writeln(s);
    }
  }
  
} // end class DiagDialog
