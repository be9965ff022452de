package com.ralnoro.SpdsMgr;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

// table cell editor for an integer that must lie in [min, max]
public class IntRangeEditor extends DefaultCellEditor {
  private int min;
  private int max;
  private String errTxt;

  public IntRangeEditor(int min, int max) {
    this(min, max, "");
  }

  public IntRangeEditor(int min, int max, String errTxt) {
    super(new JTextField());
    this.min = min;
    this.max = max;
    this.errTxt = errTxt;
    ((JTextField)getComponent()).setHorizontalAlignment(JTextField.CENTER);
  }

  // the edited value as an Integer, or null when it is not a number
  public Object getCellEditorValue() {
    try {
      return Integer.valueOf(((String)super.getCellEditorValue()).trim());
    } catch (NumberFormatException nfe) {
      return null;
    }
  }

  // keep editing until the value is a number within the range
  public boolean stopCellEditing() {
    Integer val = (Integer)getCellEditorValue();
    if ((val == null) || (val.intValue() < min) || (val.intValue() > max)) {
      SpdError.showError("Please enter a number from " + min + " to " + max + errTxt);
      return false;
    }
    return super.stopCellEditing();
  }

} // end class IntRangeEditor
