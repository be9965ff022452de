package com.ralnoro.SpdsMgr;

import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

// class to handle error message popups
public class Error {
  // pop-up a modal dialog showing the error, then wait for the OK button to be pressed
  public static void showError(String msg) {
    // make some noise
    Toolkit.getDefaultToolkit().beep();
    
    // violate MVC to allow for true non-GUI operation
    try {
      // A null parent centers the dialog on the screen. When headless, the exception is swallowed,
      // so only the beep remains.
      JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
    } catch (HeadlessException he) {  // just catch Head Ex
      
    }
  } // end showError
  
} // end class Error
