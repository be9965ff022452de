// Stand-in of the host console API (not the real host): only the members SPDS Manager calls or implements.
package com.ralnoro.console.plugins;

/** Base class of list-view table models. */
public abstract class AbstractTableModel extends javax.swing.table.AbstractTableModel
        implements TableModelInterface {
    public AbstractTableModel() {
    }
}
