package com.ralnoro.SpdsMgr;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Reads from its own Vector instead of the superclass storage. A null list gives size 0 and null
 * elements.
 */
public class GrpComboModel extends DefaultComboBoxModel {

    private Vector list = null;

    public int getSize() {
        if (null != list) return (list.size());
        else return (0);
    }

    public Object getElementAt(int i) {
        if (null != list) return (list.get(i));
        else return (null);
    }

    // setList does not copy the input list,
    // it keeps a reference directly to the real list.  
    // NOTE: setList DOES NOT notify listeners, so views
    // are not updated by this call.
    public void setList(Vector v) { list = v; }

}
