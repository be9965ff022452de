package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Each model in a stack forwards to the one beneath it through m_subModel. The lowest model has no
 * sub-model and must override every method that would otherwise abort. Sort, node and action
 * queries fall back to fixed defaults there instead.
 */
public class SpdAbstractTableModel extends AbstractTableModel implements TableModelListener,
                                                                         java.awt.event.MouseListener {


   protected JTable m_table = null;
   /**
    * A null sub-model marks this model as the lowest in the stack.
    */
   protected SpdAbstractTableModel m_subModel = null;
   protected NodeInterface m_node = null;


   // Unsupported: constructing without arguments reports an internal error and aborts.
   public SpdAbstractTableModel() {
      java.lang.Error err = new java.lang.Error(
               "SpdAbstractTableModel() without arguments is unsupported.");
      // ABORT makes internalError call System.exit, so this constructor never yields a usable
      // object.
      SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 1, SpdError.ABORT);
   }

   /** Build a model layered on top of a sub-model, listening to its table changes.
     @param j     The JTable object at the top of this model's hierarcy.
     @param tmodel The models beneath this model.
     @param sasmcNode The node displayed by this model. */
   public SpdAbstractTableModel(JTable j, SpdAbstractTableModel tmodel,
                                NodeInterface sasmcNode) {
      m_table = j;
      m_subModel = tmodel;
      m_node = sasmcNode;
      // Registering here lets changes fired by the sub-model reach tableChanged and be passed
      // upward. A null tmodel makes this the lowest level.
      if( null != tmodel ) {
         tmodel.addTableModelListener( this );
      }
   }


   /** Set the list of Objects or ArrayLists used by getValueAt() to populate the table. */
   public void setList( ArrayList alist, boolean addListeners ) {
      // ABORT exits the process inside internalError, so the delegation below runs only when a
      // sub-model exists. The other aborting methods follow the same pattern.
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
            "Lowest SpdAbstractTableModel did not over-ride: setList().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 2, SpdError.ABORT);
      }
      m_subModel.setList( alist, addListeners );
      return;
   }


   /** Return the list of Objects or ArrayLists used by getValueAt() to populate the table. */
   public ArrayList getList() {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                                  "Lowest SpdAbstractTableModel did not over-ride: getList().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 3, SpdError.ABORT);
      }
      return m_subModel.getList();
   }


   /** Return if a column is sortable or not. */
   public boolean isColumnSortable( int col ) {
      // Without a sub-model there is no sorting. This returns false, getSortedColumn returns -1
      // and getSortedDirection returns true.
      if( null == m_subModel )
         return false;
      else
         return m_subModel.isColumnSortable( col );
   }


   /** Sort on the column referred to by the string for the column's header name.
    @return True for sorting performed, false for no sorting was done. */
   public boolean setSortBy( String colName, boolean ascend ) {
      if( null == m_subModel )
         return false;
      else
         return m_subModel.setSortBy( colName, ascend );
   }


   /** Sort on the column referred to by the column number.
    @return True for sorting performed, false for no sorting was done. */
   public boolean setSortBy( int col, boolean ascend ) {
      if( null == m_subModel )
         return false;
      else
         return m_subModel.setSortBy( col, ascend );
   }


   /** Set a boolean array of which columns are unique and allow row duplicates or not. */
   public void setUniqueCols( boolean[] colsVisible ) {
      // This is not delegated to the sub-model, so any model that needs unique columns must
      // override it itself. DONT_ABORT reports the call and then returns normally.
      java.lang.Error err = new java.lang.Error( getClass().getName() + ".setUniqueCols()" +
               " is by default not implemented.\n");
      SpdError.internalError( err, SpdError.SPDABSTRACTTBLMOD + 4, SpdError.DONT_ABORT );
   }


   /** Return the number of duplicate rows; not implemented by default. */
   public int getDuplicateRows() {
      java.lang.Error err = new java.lang.Error( getClass().getName() + ".getDuplicateRow" +
               "s() is by default not implemented.\n");
      SpdError.internalError( err, SpdError.SPDABSTRACTTBLMOD + 5, SpdError.DONT_ABORT );
      // Reached only after a non-aborting report, so callers get 0 duplicates rather than an exit.
      return 0;
   }


   /** Get the number of the column sorted on.
    @return -1 for no column sorted on. */
   public int getSortedColumn() {
      if( null == m_subModel )
         return -1;
      else
         return m_subModel.getSortedColumn();
   }


   /** Determine the direction (ascending or descending) the data is sorted by.
    @return True ascending (a-z), false for descending (z-a). If no sort is being done, the
            return is ambiguous. */
   public boolean getSortedDirection() {
      if( null == m_subModel )
         return true;
      else
         return m_subModel.getSortedDirection();
   }


   /** Returns the most specific superclass for all the cell values in the column. */
   public Class getColumnClass(int col) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                  "Lowest SpdAbstractTableModel did not over-ride: getColumnClass().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 6, SpdError.ABORT);
      }
      return m_subModel.getColumnClass( col );
   }


   /** Returns the number of columns in the model. */
   public int getColumnCount() {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                       "Lowest SpdAbstractTableModel did not over-ride: getColumnCount().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 7, SpdError.ABORT);
      }
      return m_subModel.getColumnCount();
   }


   /** Returns the name of the column appearing in the view column positioned at columnIndex. */
   public String getColumnName( int columnIndex ) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                      "Lowest SpdAbstractTableModel did not over-ride: getColumnName().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 8, SpdError.ABORT);
      }
      return m_subModel.getColumnName( columnIndex );
   }


   /** Returns the number of rows in the model.  */
   public int getRowCount() {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                        "Lowest SpdAbstractTableModel did not over-ride: getRowCount().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 9, SpdError.ABORT);
      }
      return m_subModel.getRowCount();
   }


   public Object getValueAt(int row, int col) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                       "Lowest SpdAbstractTableModel did not over-ride: getValueAt().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 10, SpdError.ABORT);
      }
      return m_subModel.getValueAt( row, col );
   }


   public boolean isCellEditable(int row, int col) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                    "Lowest SpdAbstractTableModel did not over-ride: isCellEditable().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 11, SpdError.ABORT);
      }
      return m_subModel.isCellEditable( row, col );
   }


   public void setValueAt(Object val, int row, int col) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                      "Lowest SpdAbstractTableModel did not over-ride: setValueAt().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 12, SpdError.ABORT);
      }
      m_subModel.setValueAt( val, row, col);
   }


   public int findColumn(String columnName) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                      "Lowest SpdAbstractTableModel did not over-ride: findColumn().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 13, SpdError.ABORT);
      }
      return m_subModel.findColumn( columnName );
   }




   /** Returns the node that this table model displays */
   public NodeInterface getNode() {
      // Only the lowest model's node is returned; m_node is ignored on any model that has a
      // sub-model.
      if( null == m_subModel )
         return m_node;
      else
         return m_subModel.getNode();
   }


   /** Returns a list of actions to display in a context menu for the selection(s). */
   public List getContextMenuActions(ListSelectionModel selectionModel) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
            "Lowest SpdAbstractTableModel did not over-ride: getContextMenuActions().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 14, SpdError.ABORT);
      }
      return m_subModel.getContextMenuActions( selectionModel );
   }


   /** Returns the default action to be performed on a selected row
    * @return The default action or null if none is defined
    */
   public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
      // Unlike getContextMenuActions, a missing sub-model is not an error here; the result is
      // simply null.
      AbstractAction act = null;
      if( null != m_subModel )
         act = m_subModel.getDefaultContextMenuAction( selectionModel );
      return act;
   }


   /** Returns a list of actions to display in the tool bar for the selection(s). */
   public List getToolBarActions(ListSelectionModel selectionModel) {
      List list = null;
      if( null != m_subModel )
         list = m_subModel.getToolBarActions( selectionModel );
      return list;
   }


   /** Returns a object this model represents for either a row or column.
    * @param index The row or column index that the object is selected from.
    * @return The object or null if there is no object representation for the index
    */
   public Object getObjectAt(int index) {
      if( null == m_subModel ) {
         java.lang.Error err = new java.lang.Error(
                       "Lowest SpdAbstractTableModel did not over-ride: getObjectAt().");
         SpdError.internalError(err, SpdError.SPDABSTRACTTBLMOD + 15, SpdError.ABORT);
      }
      return m_subModel.getObjectAt( index );
   }


   /* Return the SAS objects selected in the table model.
    * @return An array of SAS objects that are selected.
    */
   public ElementInterface[] getSelectedObjects( ListSelectionModel selectionModel ) {
      ElementInterface[] selected = null;
      if( null != m_subModel )
         selected = m_subModel.getSelectedObjects( selectionModel );
      return selected;
   }


   /** TableListener events signalling changes in the model's data. */
   public void tableChanged( TableModelEvent tme ) {
      // Passes the sub-model's event upward unchanged, so listeners on this level see edits made
      // lower down.
      fireTableChanged( tme );
   }


   /** Description of object and of aggregate object states for debugging. */
   public String toString() {
      String str = getClass().getName() + "\n"
                 + "JTable: " + m_table + "\n"
                 + "sub-model: " + m_subModel + "\n"
                 + "Node: " + m_node;
      return str;
   }


   /* Mouse events. */
   public void mouseClicked( java.awt.event.MouseEvent me ) {}
   /**
    * The handlers are empty so subclasses override only the mouse events they need.
    */
   public void mouseEntered( java.awt.event.MouseEvent me ) {}
   public void mouseExited( java.awt.event.MouseEvent me ) {}
   public void mousePressed( java.awt.event.MouseEvent me ) {}
   public void mouseReleased( java.awt.event.MouseEvent me ) {}


}
