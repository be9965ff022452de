package com.ralnoro.SpdsMgr;

import com.ralnoro.workspace.WAdminResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * A Swing action that hands firing over to a separate ActionListener. The command string reaches
 * that listener through ACTION_COMMAND_KEY.
 */
public class SpdAction extends AbstractAction {


   protected ActionListener callback = null;


   private static final WAdminResource imgBundle = new WAdminResource( SpdAction.class );

   private static final boolean condLog = false;


   /** Implement ActionListener interface.
    When action is fired, invoke same action in callback object. */
   public void actionPerformed( ActionEvent ae ) {
      if( DiagDialog.getOption( DiagDialog.GUI_ACTIONS ) ) {
         DiagDialog.writeln();
         // "ActionCommandKey" is the value of ACTION_COMMAND_KEY, so this logs the cbCmd given at
         // construction.
         DiagDialog.writeln( "SpdAction.actionPerformed() " + getValue( "ActionCommandKey" ) );
      }

      // The listener passed at construction must be non-null; it receives the original event as
      // is.
      callback.actionPerformed( ae );
   }


   /** Again throw error instead of using this constructor. */
   public SpdAction() {
      java.lang.Error err = new java.lang.Error( getClass().getName() +
                              ".SpdAction() is " + "an unsupported constructor." );
      // ABORT exits the process, so these three constructors never produce an instance.
      SpdError.internalError( err, SpdError.SPDACTION + 1, SpdError.ABORT );
   }
   public SpdAction(String s) {
      java.lang.Error err = new java.lang.Error( getClass().getName() +
                              ".SpdAction( String ) is an unsupported " + "constructor." );
      SpdError.internalError( err, SpdError.SPDACTION + 2, SpdError.ABORT );
   }
   public SpdAction(String s, Icon i) {
      java.lang.Error err = new java.lang.Error( getClass().getName() +
                              ".SpdAction( String, Icon ) is an " + "unsupported constructor." );
      SpdError.internalError( err, SpdError.SPDACTION + 3, SpdError.ABORT );
   }


   /** Constructor.
    Callback and ActionCommand are separate in event-listening inheritance.
    @param isEnabled 'true' for an enabled action, false otherwise. */
   public SpdAction(ActionListener listener, String cbCmd, boolean isEnabled ) {
      callback = listener;
      // Without a bundle, the command string doubles as the visible name.
      putValue( NAME, cbCmd );
      putValue( ACTION_COMMAND_KEY, cbCmd );
      setEnabled( isEnabled );
   }


   public SpdAction( String resKey, ActionListener listener, String cbCmd,
                     WAdminResource bundle ) {
      // Actions built through this constructor start enabled.
      this( resKey, listener, cbCmd, bundle, true );
   }


   /** Construct using resource bundle properties.
     @param resKey Prefix string of the bundle key, e.g. "SpdsMgr.SpdButton.SetPass";
                   '.Name.txt', '.Tip.txt' and '.Image' are appended to it.
      Callback and ActionCommand are seperate in event-listening inheritance.  */
   public SpdAction( String resKey, ActionListener listener, String cbCmd,
                     WAdminResource bundle, boolean isEnabled ) {

      callback = listener;

      putValue( NAME, bundle.getString( resKey + ".Name.txt" ) );

      String tipTxt = bundle.getString( resKey + ".Tip.txt" );
      // A blank tip is skipped, so the action shows no tooltip rather than an empty one.
      if( null != tipTxt && 0 != tipTxt.trim().length() )
         putValue( SHORT_DESCRIPTION, bundle.getString( resKey + ".Tip.txt" ) );

      String iconPath = bundle.getString( resKey + ".Image" );
      // The icon is loaded only when the bundle has an image entry for this prefix.
      if( null != iconPath )
         putValue( SMALL_ICON, bundle.getImageIcon( resKey + ".Image" ) );

      putValue( ACTION_COMMAND_KEY, cbCmd );
      setEnabled( isEnabled );

   }


   public String toString() {
      // Returns the display name, so lists and logs show the same text as the button.
      return (String) getValue( NAME );
   }


   /** Log information that makes sense at this stage. */
   protected static void logPrint( String text ) {
      DiagDialog.writeln( text );
   }


   /** Conditional logging; convenience function. */
   protected static void condLog() {
      condLog( null );
   }


   /** Conditional logging of a message string; currently does nothing. */
   protected static void condLog( String message ) {
   }


}
