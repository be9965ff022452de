package com.ralnoro.SpdsMgr;

import java.awt.HeadlessException;
import java.awt.Toolkit;

/** Reporting of errors, warnings and information to the user and the diagnostic log. */
public class SpdError {


   /* Specifies that the program should abort on an error. */
   public final static boolean ABORT = true;

   /* Specifies that an error has been handled and the program should continue. */
   public final static boolean DONT_ABORT = false;

   /* A unique number for error reporting within a class, paritially implemented. */
   public final static int SPDMGR           = 100;
   /**
    * Each class owns a block of 100 codes starting at its base, so offsets must stay below 100.
    * For example, SPDABSTRACTTBLMOD + 2 gives 2102.
    */
   public final static int ACLMGR           = 200;
   public final static int PSMGR            = 300;
   public final static int SERVERMGR        = 400;
   public final static int PROFILEMGR       = 500;
   public final static int PROXYMGR         = 600;
   public final static int DIAGDIALOG       = 700;
   public final static int DATASETITEM      = 800;
   public final static int USERITEM         = 900;
   public final static int PASSITEM         = 1000;
   public final static int LIBITEM          = 1100;
   public final static int PROXYITEM        = 1200;
   public final static int PASSTABLEMODEL   = 1300;
   public final static int GROUPTABLEMODEL  = 1400;
   public final static int OPERUTIL         = 1500;
   public final static int PROXYUTIL        = 1600;
   public final static int PROXYTABLEMODEL  = 1700;
   public final static int PROXYTABMODINFO  = 1800;
   public final static int PROXYFILTER      = 1900;
   public final static int TABLEMODELINFO   = 2000;
   public final static int SPDABSTRACTTBLMOD= 2100;
   public final static int SPDACTION        = 2200;
   /**
    * SPDMAINVIEW sits out of numeric order, so new bases must avoid 2800 as well as the running
    * sequence.
    */
   public final static int SPDMAINVIEW      = 2800;
   public final static int GRIDMGR          = 2300;
   public final static int GRIDUTIL         = 2400;
   public final static int GRIDTREE         = 2500;
   public final static int GRIDASYNC        = 2600;
   public final static int GRIDEVENT        = 2700;


   /** Report an error that's the user's fault, not a system error or after a system error.
    @param reason The reason the source object didn't work, to be displayed in the message
                  dialog. */
   public static void showError( String reason ) {
      // In a headless environment there is a beep but no dialog. HeadlessException is ignored so
      // that reporting itself never throws.
      Toolkit.getDefaultToolkit().beep();
      try {
         javax.swing.JOptionPane.showMessageDialog( null, reason,
                                                    "Error",
                                                    javax.swing.JOptionPane.ERROR_MESSAGE );
      }
      catch (HeadlessException he) {}
   }


   /** Report a system error, not a user's fault, or for a user error that will
    *  cause some failure or the program to terminate.
    *  Includes diagnostic information of the java.lang.Error including its errCode,
    *  and associated stack trace table.
    * @param err     The error carrying a debug-friendly reason and its stack trace.
    *   errCode       An error code (100~9999) assigned for what object and member function fails.
    *   exitAct       Exit program (status errCode) if true. */
   public static void showError( java.lang.Error err, int errCode, boolean exitAct ) {
      // Frame 0 is where the Error was constructed. "Occurred in" therefore names the method that
      // built it, not this one.
      StackTraceElement[] steTbl = err.getStackTrace();
      if( 1 <= steTbl.length )
         ;
      StackTraceElement se = steTbl[0];
      String fileName = "";
      // A null file name or a line of -1 means the frame has no such information, and that part is
      // left out of the message.
      if( null != se.getFileName() )
         fileName = " in file " + se.getFileName();
      String lineNum = "";
      if( -1 != se.getLineNumber() )
         lineNum = " at line " + se.getLineNumber();

      String errStr = "**** ERROR ****\n"
                    + "Occurred in: " + se.getClassName()
                    + "." + se.getMethodName() + "()"
                    + fileName + lineNum + ".\n"
                    + "Reason: " + err.getMessage() + "\n"
                    + "Error Code: " + errCode
                    + (exitAct ? "\nAborting!" : "");
      // The diagnostic log gets the report and full trace before the modal dialog blocks.
      DiagDialog.writeln( errStr );

      DiagDialog.writeln( "Stack Trace: " );
      for( int i = 0; i < steTbl.length; i++ ) {
         se = steTbl[i];
         DiagDialog.writeln( "    " + se );
      }

      SpdError.showError( errStr );

      // The exit status is errCode. On POSIX systems the parent sees only its low 8 bits, so 2101
      // arrives as 53.
      if( exitAct )
         System.exit( errCode );
   }


   /** For non-fatal errors. */
   public static void showWarning( String reason ) {
      showWarning("WARNING", reason);
   }


   public static void showWarning( String hdr, String reason ) {
      Toolkit.getDefaultToolkit().beep();
      try {
         javax.swing.JOptionPane.showMessageDialog( null, reason,
                                                    hdr,
                                                    javax.swing.JOptionPane.WARNING_MESSAGE );
      }
      catch (HeadlessException he) {}
   }


   /** For non-error reports. */
   public static void showInfo( String reason ) {
      showInfo("INFORMATION", reason);
   }


   public static void showInfo( String hdr, String reason ) {
      Toolkit.getDefaultToolkit().beep();
      try {
         javax.swing.JOptionPane.showMessageDialog( null, reason,
                                                    hdr,
                                                    javax.swing.JOptionPane.INFORMATION_MESSAGE );
      }
      catch (HeadlessException he) {}
   }


   /**
    * Formats the same report as showError(Error, ...). The report and trace go to the diagnostic
    * log only when INTERN_ERRS is on, and to standard error otherwise. The dialog is shown either
    * way.
    */
   public static void internalError( java.lang.Error err, int errCode, boolean exitAct ) {
      StackTraceElement[] steTbl = err.getStackTrace();
      if( 1 > steTbl.length )
         ;
      StackTraceElement se = steTbl[0];
      String fileName = "";
      if( null != se.getFileName() )
         fileName = " in file " + se.getFileName();
      String lineNum = "";
      if( -1 != se.getLineNumber() )
         lineNum = " at line " + se.getLineNumber();

      String errStr = "**** INTERNAL ERROR ****\n"
                    + "Occurred in: " + se.getClassName()
                    + "." + se.getMethodName() + "()"
                    + fileName + lineNum + ".\n"
                    + "Reason: " + err.getMessage() + "\n"
                    + "Internal Error Code: " + errCode
                    + (exitAct? "\nAborting!" : "");
      if( DiagDialog.getOption( DiagDialog.INTERN_ERRS ) ) {
         DiagDialog.writeln( errStr );

         DiagDialog.writeln( "Stack Trace: " );
         for( int i = 0; i < steTbl.length; i++ ) {
            se = steTbl[i];
            DiagDialog.writeln( "    " + se );
         }
      }
      else {
         System.err.println( errStr );
         err.printStackTrace();
      }

      SpdError.showError( errStr );

      if( exitAct )
         System.exit( errCode );
   }


}
