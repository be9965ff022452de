package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;

// PLACEHOLDER TABLE MODEL

public class DirectoryTableModel extends AbstractTableModel {

// Constants:
  public static final int NAME_COLUMN     = 0;
  public static final int SIZE_COLUMN     = 1;
  public static final int TYPE_COLUMN     = 2;
  public static final int MODIFIED_COLUMN = 3;
  
  protected static WAdminResource bundle = new WAdminResource(DirectoryTableModel.class);

// Fields:
  protected NodeInterface m_node;
  protected List          m_itemsList;

// Constructor(s):
  public DirectoryTableModel(NodeInterface node, List itemsList) {
    // The list is kept by reference, not copied, so the row count follows its size at each call.
    // getSelectedObjects requires its elements to be ElementInterface.
    m_node = node;
    m_itemsList = itemsList;
  }
  
// Instance Methods:
public int getColumnCount() {
    // Must match the four column constants 0 to 3 used by getColumnName and getValueAt.
    return 4;
  }

  /**
   * Return the localized column name for the specified columnIndex
   * @param columnIndex the table column index
   * @return the translated column title
   */
  public String getColumnName(int columnIndex) {
    // An unknown column index returns an empty header rather than throwing.
    String strColumnName = "";
    switch (columnIndex) {
      case NAME_COLUMN:
        strColumnName = bundle.getString("TableModel.ColumnHeader.Name.txt");
        break;
      case SIZE_COLUMN:
        strColumnName = bundle.getString("TableModel.ColumnHeader.Size.txt");
        break;
      case TYPE_COLUMN:
        strColumnName = bundle.getString("TableModel.ColumnHeader.Type.txt");
        break;
      case MODIFIED_COLUMN:
        strColumnName = bundle.getString("TableModel.ColumnHeader.Modified.txt");
        break;
    }
    return strColumnName;
  }

  /**
   * Return the table cell value for the specified rowIndex and columnIndex.
   * @param rowIndex the row from which to return the data value
   * @param columnIndex the column from which to return the data value
   * @return the table cell value
   */

  public Object getValueAt(int rowIndex, int columnIndex) {
      //
      // Following is a sample of a table cell value.
      //
      JLabel label = new JLabel();
      // Cells are JLabels with generated text, and the list contents are not consulted. For
      // example, row 2 column 0 shows "Name-R2C0", while the size and modified columns give an
      // empty label.
      switch (columnIndex) {
         case NAME_COLUMN:
           label.setText("Name-R" + rowIndex + "C" + columnIndex);
           label.setHorizontalAlignment(JLabel.LEFT);
           break;
         case SIZE_COLUMN:
           break;
         case TYPE_COLUMN:
           label.setText("Type-R" + rowIndex + "C" + columnIndex);
           label.setHorizontalAlignment(JLabel.LEFT);
           break;
         case MODIFIED_COLUMN:
           break;
      }

    return label;
  }

  // return the list item at the given index
  public Object getObjectAt(int index) {
      // The index goes straight to List.get, so an out-of-range index throws
      // IndexOutOfBoundsException.
      return m_itemsList.get(index);
  }

  /**
   * Return the number of rows in the model.
   * @return rowCount the number of rows in the model
   */
  public int getRowCount() {
    int rowCount = m_itemsList.size();
    return rowCount;
  }

  /**
   * Return the NodeInterface object represented by this TableModel.
   * @return the NodeInterface object represented by this TableModel
   */
  public NodeInterface getNode() {
    return m_node;
  }

  /**
   * Return an array of the ElementInterface objects currently selected for this table model.
   * @return a array of the selected ElementInterface objects for this table model
   */
  public ElementInterface[] getSelectedObjects(
    ListSelectionModel selectionModel
  ) {
    ElementInterface[] objects;
    List selectedItemList = new Vector();
    // Selected items are collected in ascending index order. A list element that is not an
    // ElementInterface throws ClassCastException at the cast.
    for (int index = 0; index < m_itemsList.size(); index++) {
      if (selectionModel.isSelectedIndex(index)) {
        ElementInterface item = (ElementInterface) m_itemsList.get(index);
        selectedItemList.add(item);
      }
    }
    // The typed zero-length array makes toArray return an ElementInterface[]. With nothing
    // selected the result is an empty array, not null.
    objects =
      (ElementInterface[])
        selectedItemList.toArray(new ElementInterface[0]);
    return objects;
  }

  /**
   * Build and return a List of Actions that apply to the current selection.
   * @param selectionModel ListSelectionModel for the *entire* table
   * @return the List of context-sensitive actions, or null if there are none
   */
  public List getContextMenuActions(ListSelectionModel selectionModel) {
    // Returns null for "no actions", so callers must handle null rather than an empty list.
    List actions = null;
    // STUB
    return actions;
  }

  /**
   * Build and return a List of toolbar-ready Actions that apply to the current selection.
   * @param selectionModel ListSelectionModel for the *entire* table
   * @return the List of toolbar actions, or null if there are none
   */
  public List getToolBarActions(ListSelectionModel selectionModel) {
    List actions = null;
    // STUB
    return actions;
  }

  /**
   * Return the Action that will represent the default, "double-click" action for
   * the model.  If no such default exists, return null.
   * @param selectionModel ListSelectionModel for the *entire* table
   * @return the Action to perform on the double-click of the specified TableRow
   */
  public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
    AbstractAction defaultAction = null;
    // STUB
    return defaultAction;
  }

  }
