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
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Window for Diagnostics.
 *  <pre>
 *  This class manages the Diagnostics window.
 *  It is also responsible for maintaining the
 *  overall set of options to control the display
 *  of diagnostic line output from various 
 *  categories controlled by the options.  
 *  </pre>
 */
 @SuppressWarnings (value="serial")
public class DiagDialog
extends JDialog
implements ActionListener,ChangeListener {

  /** Debug test action during TEST actions */
  public static final boolean debugTestAction = false;

  /** Debug start-up diagnostics for console communication */
  public static final boolean diagConStartUp = false;

  /** Turn on this option to auto-fill new connections from last used connection */
  public static final boolean diagAutoConnFill = false;

  /** Enable GRID server management options */
  public static final boolean enableGridMgmt = false;

  /** Request + display the GRID node tree status */
  public static final boolean doGridNodeTreeStatus = false;

  /** Text Output Log */
  private static JTextArea txtLog = null;

  /** Global instance of the DiagDialog */
  private static DiagDialog dialog = null;

  /** Tabbed Panel */
  private JTabbedPane tabs;

  /** Label with # of lines */
  private static JLabel statusLabel = null;

  /** main panel for the dialog*/
  private JPanel panel;

  /** main GridBagLayout to hold all options */
  private GridBagLayout gridBag;

  /** Log tab panel */
  private JPanel logPanel;

  /** Options Panel */
  private JPanel optPanel;

  /** Scroll panel */
  private JScrollPane scroll;

  /** cancel button */
  private JButton cancelBut;

  /** clear button and current text line number */
  private JButton clearBut;
  
  private JButton saveBut;
  
  private JButton addBut;
  
  private int lineNum=1;

  /** check box options */
  public static final int INTERN_ERRS     = 0;
  public static final int START_UP        = 1;
  public static final int CONNECTION      = 2;
  public static final int OPER_INIT       = 3;
  public static final int MESSAGES        = 4;
  public static final int CRYPTION        = 5;
  public static final int GUI_ACTIONS     = 6;
  public static final int PSMGR_CMDS      = 7;
  public static final int PSMGR_USER      = 8;
  public static final int PSMGR_GROUP     = 9;
  public static final int PSMGR_LIST      = 10;
  public static final int PSMGR_ADDDEL    = 11;
  public static final int ACL_DETAILS     = 12;
  public static final int SRVMGR          = 13;
  public static final int PLUGIN_OPS      = 14;
  public static final int BUFFER_DUMP     = 15;
  public static final int PROFILER        = 16;
  public static final int PROFILEDATA     = 17;
  public static final int PROFILETHD      = 18;
  public static final int PROXY           = 19;
  public static final int PROXY_OPER      = 20;
  public static final int PROXY_INIT      = 21;
  public static final int PROXY_USER      = 22;
  public static final int PROXY_LIBR      = 23;
  public static final int PROXY_DUMP      = 24;
  public static final int PROXY_DSET      = 25;
  public static final int PROXY_FILTER    = 26;
  public static final int PROXY_SORT      = 27;
  public static final int STATUS_MSGS     = 28;
  public static final int GRID_INIT       = 29;
  public static final int GRID_METHOD     = 30;
  public static final int GRID_REPLY      = 31;
  public static final int GRID_OPER       = 32;
  public static final int GRID_ASYNC      = 33;
  public static final int GRID_TRACE      = 34;
  public static final int SSL_TRACE       = 35;
  private static final int LAST_OPTION    = 36;

  private static final int[] optionDeflts = {
    INTERN_ERRS,
    START_UP,
  };

  private static final boolean[] optionFlgs = new boolean[LAST_OPTION];

  private static final JCheckBox[] optionCBs = new JCheckBox[LAST_OPTION];

  private static final String[] optionLabels = {
    "Internal Errors",
    "Start Up",
    "Connection",
    "Oper Init",
    "Messages",
    "Cryption",
    "GUI Actions",
    "PsMgr Commands",
    "PsMgr Users",
    "PsMgr Groups",
    "List Users/Grps",
    "Add/Del Users",
    "ACL Details",
    "Server Manager",
    "PlugIn Ops",
    "Buffer Dumps",
    "Profiler",
    "Profiler Dumps",
    "Profiler Threads",
    "Proxy",
    "Proxy Oper",
    "Proxy Init",
    "Proxy User",
    "Proxy LibRefs",
    "Proxy Dump",
    "Proxy Datasets",
    "Proxy Filters",
    "Proxy Sorting",
    "Status Messages",
    "Grid Init",
    "Grid Method",
    "Grid Reply",
    "Grid Oper",
    "Grid Async",
    "Grid Trace",
    "Secure Sockets"
  };

  /**
   * Constructor for setting up the dialog options
   * for the diagnostics
   * @param frame the frame of the top level workspace
   */
  public DiagDialog(Frame frame) {
    super(frame,
          "SPD Server Manager Diagnostic Control",
          false);
    dialog = this;

    // set the option defaults
    for (int i=0;i<LAST_OPTION;i++) {
      optionFlgs[i] = false;
    }
    for (int i=0;i<optionDeflts.length;i++) {
      optionFlgs[optionDeflts[i]] = true;
    }
    // make the check box options 
    for (int i=0;i<LAST_OPTION;i++) {
      optionCBs[i] = new JCheckBox(optionLabels[i], optionFlgs[i]);
      optionCBs[i].addChangeListener(this);
    }

    // set the main panel for the dialog window
    panel = new JPanel(new BorderLayout());
    setSize(900,400);
    setLocationRelativeTo(null);

    // add tabs with buttons under the log
    tabs = new JTabbedPane();
    tabs.addChangeListener(this);
    // the log.
    // clear and cancel
    logPanel = new JPanel(new BorderLayout());
    txtLog = new JTextArea(10,80);
    txtLog.setLineWrap(true);
    txtLog.setWrapStyleWord(false);
    txtLog.setEditable(false);

    scroll = new JScrollPane(txtLog);
    logPanel.add(scroll,"Center");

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
    saveBut.setEnabled(false);
    butPanel.add(saveBut);
    addBut = new JButton("Add");
    addBut.setActionCommand("Add");
    addBut.addActionListener(this);
    butPanel.add(addBut);
    statusLabel = new JLabel("Lines: ");
    butPanel.add(statusLabel);
    logPanel.add(butPanel,"South");
    // add the log panel to the tabs
    tabs.addTab("    Log    ",logPanel);
    

    gridBag = new GridBagLayout();
    optPanel = new JPanel(gridBag);
    {
      GridBagConstraints constrain = new GridBagConstraints();
      constrain.fill = GridBagConstraints.HORIZONTAL;
      constrain.anchor = GridBagConstraints.NORTHWEST;
      final int maxCols = 13;
      for (int col=0;col<maxCols;col++) {
        constrain.gridx = col;
        constrain.gridy = 0;
        constrain.weightx = ((maxCols-1) == col)?1:0;
        constrain.weighty = 0;
        constrain.gridheight = 1;
        JLabel optLabel;
        switch (col) {
          case 0: {
            optLabel = new JLabel("  Connection & Start-up");
            gridBag.setConstraints(optLabel,constrain);
            optPanel.add(optLabel);
            constrain.gridy = GridBagConstraints.RELATIVE;
            gridBag.setConstraints(optionCBs[INTERN_ERRS],constrain);
            optPanel.add(optionCBs[INTERN_ERRS]);
            gridBag.setConstraints(optionCBs[START_UP],constrain);
            optPanel.add(optionCBs[START_UP]);
            gridBag.setConstraints(optionCBs[CONNECTION],constrain);
            optPanel.add(optionCBs[CONNECTION]);
            gridBag.setConstraints(optionCBs[OPER_INIT],constrain);
            optPanel.add(optionCBs[OPER_INIT]);
            gridBag.setConstraints(optionCBs[MESSAGES],constrain);
            optPanel.add(optionCBs[MESSAGES]);
            gridBag.setConstraints(optionCBs[BUFFER_DUMP],constrain);
            optPanel.add(optionCBs[BUFFER_DUMP]);
            gridBag.setConstraints(optionCBs[CRYPTION],constrain);
            optPanel.add(optionCBs[CRYPTION]);
            gridBag.setConstraints(optionCBs[STATUS_MSGS],constrain);
            optPanel.add(optionCBs[STATUS_MSGS]);
            gridBag.setConstraints(optionCBs[GUI_ACTIONS],constrain);
            optPanel.add(optionCBs[GUI_ACTIONS]);
            gridBag.setConstraints(optionCBs[PLUGIN_OPS],constrain);
            optPanel.add(optionCBs[PLUGIN_OPS]);
            constrain.weighty = 1;
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optionCBs[SSL_TRACE],constrain);
            optPanel.add(optionCBs[SSL_TRACE]);
            break;
          }
          case 2: {
            optLabel = new JLabel("   PW Mgmt    ");
            gridBag.setConstraints(optLabel,constrain);
            optPanel.add(optLabel);
            constrain.gridy = GridBagConstraints.RELATIVE;
            gridBag.setConstraints(optionCBs[PSMGR_CMDS],constrain);
            optPanel.add(optionCBs[PSMGR_CMDS]);
            gridBag.setConstraints(optionCBs[PSMGR_USER],constrain);
            optPanel.add(optionCBs[PSMGR_USER]);
            gridBag.setConstraints(optionCBs[PSMGR_GROUP],constrain);
            optPanel.add(optionCBs[PSMGR_GROUP]);
            gridBag.setConstraints(optionCBs[PSMGR_LIST],constrain);
            optPanel.add(optionCBs[PSMGR_LIST]);
            constrain.weighty = 1;
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optionCBs[PSMGR_ADDDEL],constrain);
            optPanel.add(optionCBs[PSMGR_ADDDEL]);
            break;
          }
          case 4: {
            optLabel = new JLabel("   ACL Mgmt   ");
            gridBag.setConstraints(optLabel,constrain);
            optPanel.add(optLabel);
            constrain.gridy = GridBagConstraints.RELATIVE;
            constrain.weighty = 1;
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optionCBs[ACL_DETAILS],constrain);
            optPanel.add(optionCBs[ACL_DETAILS]);
            break;
          }
          case 6: {
            optLabel = new JLabel(" Server Mgmt  ");
            gridBag.setConstraints(optLabel,constrain);
            optPanel.add(optLabel);
            constrain.gridy = GridBagConstraints.RELATIVE;
            constrain.weighty = 1;
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optionCBs[SRVMGR],constrain);
            optPanel.add(optionCBs[SRVMGR]);
            break;
          }
          case 8: {
            optLabel = new JLabel(" Proxy Mgmt");
            gridBag.setConstraints(optLabel,constrain);
            optPanel.add(optLabel);
            constrain.gridy = GridBagConstraints.RELATIVE;
            gridBag.setConstraints(optionCBs[PROXY],constrain);
            optPanel.add(optionCBs[PROXY]);
            gridBag.setConstraints(optionCBs[PROXY_OPER],constrain);
            optPanel.add(optionCBs[PROXY_OPER]);
            gridBag.setConstraints(optionCBs[PROXY_INIT],constrain);
            optPanel.add(optionCBs[PROXY_INIT]);
            gridBag.setConstraints(optionCBs[PROXY_USER],constrain);
            optPanel.add(optionCBs[PROXY_USER]);
            gridBag.setConstraints(optionCBs[PROXY_LIBR],constrain);
            optPanel.add(optionCBs[PROXY_LIBR]);
            gridBag.setConstraints(optionCBs[PROXY_DUMP],constrain);
            optPanel.add(optionCBs[PROXY_DUMP]);
            gridBag.setConstraints(optionCBs[PROXY_DSET],constrain);
            optPanel.add(optionCBs[PROXY_DSET]);
            gridBag.setConstraints(optionCBs[PROXY_FILTER],constrain);
            optPanel.add(optionCBs[PROXY_FILTER]);
            constrain.weighty = 1;
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optionCBs[PROXY_SORT],constrain);
            optPanel.add(optionCBs[PROXY_SORT]);
            break;
          }
          case 10: {
            optLabel = new JLabel(" Perf Monitor ");
            gridBag.setConstraints(optLabel,constrain);
            optPanel.add(optLabel);
            constrain.gridy = GridBagConstraints.RELATIVE;
            gridBag.setConstraints(optionCBs[PROFILER],constrain);
            optPanel.add(optionCBs[PROFILER]);
            gridBag.setConstraints(optionCBs[PROFILEDATA],constrain);
            optPanel.add(optionCBs[PROFILEDATA]);
            constrain.weighty = 1;
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optionCBs[PROFILETHD],constrain);
            optPanel.add(optionCBs[PROFILETHD]);
            break;
          }
          case 12: {
            optLabel = new JLabel("  Grid Mgmt   ");
            gridBag.setConstraints(optLabel,constrain);
            optPanel.add(optLabel);
            constrain.gridy = GridBagConstraints.RELATIVE;
            gridBag.setConstraints(optionCBs[GRID_INIT],constrain);
            optPanel.add(optionCBs[GRID_INIT]);
            gridBag.setConstraints(optionCBs[GRID_METHOD],constrain);
            optPanel.add(optionCBs[GRID_METHOD]);
            gridBag.setConstraints(optionCBs[GRID_REPLY],constrain);
            optPanel.add(optionCBs[GRID_REPLY]);
            gridBag.setConstraints(optionCBs[GRID_OPER],constrain);
            optPanel.add(optionCBs[GRID_OPER]);
            gridBag.setConstraints(optionCBs[GRID_ASYNC],constrain);
            optPanel.add(optionCBs[GRID_ASYNC]);
            constrain.weighty = 1;
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optionCBs[GRID_TRACE],constrain);
            optPanel.add(optionCBs[GRID_TRACE]);
            break;
          }
          default: {
            final JLabel optColSpace = new JLabel("        ");
            constrain.gridheight = GridBagConstraints.REMAINDER;
            gridBag.setConstraints(optColSpace,constrain);
            optPanel.add(optColSpace );
            break;
          }
        } // end of switch() on the column to put the options for each tab
      } // end for() loop on columns
    } // just to scope the constraints variable

    // the default options are always on and can't be changed
    optionCBs[INTERN_ERRS].setEnabled(false);
    optionCBs[START_UP].setEnabled(false);

    final JScrollPane optScroll = new JScrollPane(optPanel);

    tabs.addTab("  Options  ",optScroll);
    panel.add(tabs,"Center");

    getContentPane().add(panel);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {@Override
    public void windowClosing(WindowEvent we)  {dialog.hide();
    if (DiagDialog.getOption(GUI_ACTIONS))
      DiagDialog.writeln("DiagDialog being closed/hidden.");}});
  }

  /**
   * public method of {@link ChangeListener} {@inheritDoc}
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  public void stateChanged(ChangeEvent ce) {
    if (tabs.equals(ce.getSource())) {
      if (DiagDialog.getOption(GUI_ACTIONS)) {
        DiagDialog.writeln("DiagDialog Tab: \""+tabs.getTitleAt(tabs.getSelectedIndex())+"\" Selected.");
      }
      return;
    }
    JCheckBox source = (JCheckBox)ce.getSource();
    for (int i=0;i<optionCBs.length;i++) {
      if (optionCBs[i].equals(source)) {
        optionFlgs[i] = optionCBs[i].isSelected();
        if (DiagDialog.getOption(GUI_ACTIONS)) {
          DiagDialog.writeln("DiagDialog Checkbox: "+ optionCBs[i].getText() + " index: "+i+" set to "+optionFlgs[i]);
        }
        return;
      }
    }
    if (DiagDialog.getOption(GUI_ACTIONS)) {
      DiagDialog.writeln("DiagDialog Change Event for UNKNOWN source: "+ ce + "");
    }
  }
  
  /**
   * public method of {@link ActionListener} {@inheritDoc}
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent ae) {
    String cmdStr = ae.getActionCommand().toLowerCase();
    if (DiagDialog.getOption(GUI_ACTIONS)) {
      DiagDialog.writeln("DiagDialog Button Action: \""+cmdStr+"\"");
    }
    if (cmdStr.equals("cancel")) {
      dialog.hide();
    } else if (cmdStr.equals("clear")) {
      txtLog.setText("");
      lineNum = 0;
      statusLabel.setText("  Lines: "+(txtLog.getLineCount()-1));
    } else if (cmdStr.equals("save")) {
    } else if (cmdStr.equals("add")) {
      dialog.writeln("Text Line: "+lineNum);
      lineNum++;
    } else {
      System.err.println("UNKNOWN Action for: \""+cmdStr+"\" "+ae);
    }
  }

  /** 
   * make the dialog visible or invisible
   * @param b true=show, false=hide
   */
  public static void makeVisible(boolean b) {
    if (null != dialog) {
      if (b) {
        dialog.show();
      } else {
        dialog.hide();
      }
    } else {
      if (b) {
        dialog = new DiagDialog(MainConsole.getWorkspace());
        dialog.show();
      }
    }
  }

  /**
   * get the value for an option check box
   * @param optionId an option for a check-box
   * @return the option flag value, true for an invalid option
   */
  public static boolean getOption(int optionId) {
    if (optionId < 0 || optionId >= LAST_OPTION) {
      Error err = new java.lang.Error("invalid option value: " + optionId);
      SpdError.internalError(err,701,false);
      return(true);
    }
    return(optionFlgs[optionId]);
  }

  /** append text to the log, echoing it to System.err
   * @param s text
   */  
  public static void write(String s) {
    if (null != txtLog) {
      txtLog.append(s);
      System.err.print(s);
      System.err.flush();
      statusLabel.setText("  Lines: "+(txtLog.getLineCount()-1));
    }
  }
  
  /** write a line to the log, echoing it to System.err
   * @param s text to output, may be null
   */  
  public static void writeln(String s) {
    if (null != txtLog) {
      if (null != s) {
        write(s);
      }
      write("\n");
    }
  }
  
  /**
   * just blank line
   */
  public static void writeln() {
    writeln(null);
  }
  
  /**
   * write text if the given option is set
   */
  public static void write(int option,String s) {
    if (getOption(option)) {
      write(s);
    }
  }
  
  /**
   * write a line if the given option is set
   */
  public static void writeln(int option,String s) {
    if (getOption(option)) {
      writeln(s);
    }
  }
} // end of class DiagDialog
