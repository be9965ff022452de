/*
 * A check box whose border is painted flat normally and not flat while it holds permanent keyboard
 * focus. Every constructor passes its arguments to the matching JCheckBox constructor and then
 * calls commonSetup, which sets the flat starting state and registers the box as its own focus
 * listener, so the two focus methods below run for it.
 */
package com.ralnoro.SpdsMgr;

public class AclCheckBox extends javax.swing.JCheckBox
                      implements java.awt.event.FocusListener
{
 public AclCheckBox () {
   super();
   commonSetup();
 }
 public AclCheckBox (javax.swing.Action act){
   super(act);
   commonSetup();
 }
  public AclCheckBox (javax.swing.Icon icon){
   super(icon);
   commonSetup();
 }
  public AclCheckBox (javax.swing.Icon icon, boolean select){
   super(icon, select);
   commonSetup();
 }
  public AclCheckBox (java.lang.String text){
   super(text);
   commonSetup();
 }
  public AclCheckBox (java.lang.String text, boolean select){
   super(text, select);
   commonSetup();
 }
  public AclCheckBox (java.lang.String text, javax.swing.Icon icon){
   super(text, icon);
   commonSetup();
 }
  public AclCheckBox (java.lang.String text, javax.swing.Icon icon, boolean select){
   super(text, icon, select);
   commonSetup();
 }
 
 // flat border when unfocused, raised border while focused
 private void commonSetup() {
   this.setBorderPaintedFlat(true);
   this.addFocusListener(this);
 }

  public void focusGained(java.awt.event.FocusEvent fe) {
     // Temporary focus changes, such as focus moving to another window, leave the border as it is.
     if(!fe.isTemporary()){
        this.setBorderPaintedFlat(false);
     }
  }
  public void focusLost(java.awt.event.FocusEvent fe) {
     if(!fe.isTemporary()) {
       this.setBorderPaintedFlat(true);
     }
  }



}
