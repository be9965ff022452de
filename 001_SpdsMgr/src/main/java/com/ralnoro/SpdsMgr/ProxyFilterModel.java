/*
 * Wraps another table model and presents a filtered, de-duplicated view of its rows, driven by
 * popup menus on the table's column headers. A left click on a sortable header builds that
 * column's popup once and shows it; its radio items either ask the sub-model to sort or record a
 * per-column filter. Every filter change runs performFiltering and then uniqueFiltering, which
 * together rebuild rowTranslation, the array mapping this model's rows to sub-model rows, before
 * listeners are told the data changed. getValueAt and getRowCount read through that array, so the
 * filtering code itself sees the partly built view as it goes. Header icons are redrawn after each
 * change to show the column's sort direction and filter kind.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sort, filter and popup state are all kept per model column index; view column indexes coming
 * from the table are converted before use.
 */
public class ProxyFilterModel extends SpdAbstractTableModel
                                implements MouseListener {

   // Static constants for determining state of a column.
   // Sorting Information
   private static final int COL_SORT_NONE =  0;
   /**
    * Values for colSortOrder; updateHeaderIcon treats every value other than COL_SORT_ASC as
    * descending.
    */
   private static final int COL_SORT_ASC  =  1;
   private static final int COL_SORT_DES  = -1;

   // Filter Information
   private static final int COL_FILTER_NONE = 0;
   /**
    * Values kept in colFilterType for each column; COL_FILTER_NONE tells performFiltering to skip
    * the column.
    */
   private static final int COL_FILTER_INCL = 1;
   private static final int COL_FILTER_EXCL = -1;

   // Filter Information - for Open Column
   private static final int OPN_FILTER_OPEN   =  1;
   /**
    * These share their values with COL_FILTER_INCL and COL_FILTER_EXCL, so an open-column filter
    * is stored, matched and drawn exactly like an inclusive or exclusive filter on the value "Y".
    */
   private static final int OPN_FILTER_ACCESS = -1;


   // Action Types;
   private static final int CATEGORY_SORT   = 0;
   /**
    * Stored under the "Category" key of each popup action; the listeners read it back but only log
    * it.
    */
   private static final int CATEGORY_FILTER = 1;


   // Status Display Objects
   // Sort - State variables
   private int colSortOrder = 0;
   /**
    * Model index of the column last sorted through a popup, or -1 before any sort;
    * updateHeaderIcon compares it with the earlier value to know whether an old header icon must
    * be cleared.
    */
   private int colSorted    = -1;

   // Where in popups new states are.
   private static final int POPUP_POS_SORT_ASC = 0;
   /**
    * Indexes into JPopupMenu.getSubElements(), which returns only menu items, so the separator in
    * each popup is not counted while the hidden No-Sort item is; positions 3 to 5 are the three
    * filter items after the separator. Reordering the items in createOpenPopup or createGenPopup
    * requires changing these.
    */
   private static final int POPUP_POS_SORT_DES = 1;
   private static final int POPUP_POS_SORT_NON = 2;

   /**
    * resetColFilterToValue picks one of these three positions.
    */
   private static final int POPUP_POS_FILT_INC = 3;
   private static final int POPUP_POS_FILT_EXC = 4;
   private static final int POPUP_POS_FILT_ALL = 5;


   // Filter - State Variables
   private int colFilterType[];
   /**
    * Per column, the values a cell is compared against: Integer, String or null entries taken from
    * selected cells, or a single "Y" for the open column; null when the column has no filter.
    */
   private Object colFilterStrs[][];


   // Variables for filtering results.
   private int rowTranslation[] = null;

   /**
    * If <code>colsVisible[]</code> is null, then all colums or visible;
    * otherwise any column which is <code>false</code> in this array should
    * not be considered when calculating unique rows.
    * Moreover this array should have the same number of entries as there are
    * columns in the data set.
    **/
   private boolean colsVisible[] = null;
   /**
    * False when colsVisible marks at least one column as ignored; while true, uniqueFiltering does
    * nothing and reports no duplicates.
    */
   private boolean allVisible = true;
   /**
    * Number of rows the last uniqueFiltering run hid.
    */
   private int duplRowCnt = 0;

   /**
    * Column count of the sub-model taken once at construction; it sizes the three per-column
    * arrays and bounds the loop in performFiltering.
    */
   private int tableColCnt;
   /**
    * Popup per model column, null until that header is first clicked, then reused so its radio
    * selections persist.
    */
   private JPopupMenu colPopups[];









   /**
    * Supplies the icon paths and icons, and is also passed to every SpdAction built for the
    * popups.
    */
   protected static WAdminResource bundle =
      new WAdminResource(ProxyFilterModel.class);

   // ---- Column Header Images
   private ImageIcon sortAscIcon = null;
   /**
    * Each header icon combines a sort direction with a filter kind; an icon stays null when its
    * resource key yields no path, and a null icon leaves that header state without an image.
    */
   private ImageIcon sortAscFilIncIcon = null;
   private ImageIcon sortAscFilExcIcon = null;


   private ImageIcon sortDesIcon = null;
   private ImageIcon sortDesFilIncIcon = null;
   private ImageIcon sortDesFilExcIcon = null;

   private ImageIcon filterIncIcon = null;
   private ImageIcon filterExcIcon = null;



   /**
    * Reports an internal error through SpdError; the per-column arrays stay null, since only the
    * three-argument constructor builds them.
    */
   public ProxyFilterModel() {
      super();
      java.lang.Error err = new java.lang.Error(this.getClass().getName() +
                            ".ProxyFilterModel()" +
                            "without any arguments is unsupported.");
      SpdError.internalError(err, 1901, true);
   }

   /**
    * Per-column arrays are sized from the sub-model's column count at this moment, and all filters
    * start off.
    */
   public ProxyFilterModel(JTable tab,
                           SpdAbstractTableModel tabMod,
                           NodeInterface mcsNode) {
      super(tab, tabMod, mcsNode);

      // Header clicks reach mouseClicked, which builds and shows the column popups.
      m_table.getTableHeader().addMouseListener(this);

      // Determine table's column count and make room for a popup per column.
      tableColCnt = m_subModel.getColumnCount();
      colPopups = new JPopupMenu[tableColCnt];

      colFilterType = new int[tableColCnt];
      colFilterStrs = new Object[tableColCnt][];

      for (int i = 0; i<tableColCnt; ++i) {
         colPopups[i]    = null;
         colFilterType[i] = COL_FILTER_NONE;
         // columns default to without filtering
      }


      // Each icon is loaded only when the bundle returns a path for its key; the path is also
      // written to the diagnostics output.
      String resKey = "Plugin.ProxyMgr.TableColHdr.";

      String resStr = new String(resKey + "SortAsc.Image");
      String iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading SortAsc Icon: " + iconPath);
      if (null != iconPath) {
         sortAscIcon = bundle.getImageIcon(resStr);
      }

      resStr = new String(resKey + "SortAscInclusive.Image");
      iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading SortAscInclusive Icon: " + iconPath);
      if (null != iconPath) {
         sortAscFilIncIcon = bundle.getImageIcon(resStr);
      }

      resStr = new String(resKey + "SortAscExclusive.Image");
      iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading SortAscExclusive Icon: " + iconPath);
      if (null != iconPath) {
         sortAscFilExcIcon = bundle.getImageIcon(resStr);
      }



      resStr = new String(resKey + "SortDes.Image");
      iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading SortDes Icon: " + iconPath);
      if (null != iconPath) {
         sortDesIcon = bundle.getImageIcon(resStr);
      }

      resStr = new String(resKey + "SortDesInclusive.Image");
      iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading SortDesInclusive Icon: " + iconPath);
      if (null != iconPath) {
         sortDesFilIncIcon = bundle.getImageIcon(resStr);
      }

      resStr = new String(resKey + "SortDesExclusive.Image");
      iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading SortDesExclusive Icon: " + iconPath);
      if (null != iconPath) {
         sortDesFilExcIcon = bundle.getImageIcon(resStr);
      }



      resStr = new String(resKey + "FilterInclusive.Image");
      iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading FilterInclusive Icon: " + iconPath);
      if (null != iconPath) {
         filterIncIcon = bundle.getImageIcon(resStr);
      }

      resStr = new String(resKey + "FilterExclusive.Image");
      iconPath = bundle.getString(resStr);
      DiagDialog.writeln("\nLoading FilterExclusive Icon: " + iconPath);
      if (null != iconPath) {
         filterExcIcon = bundle.getImageIcon(resStr);
      }


   } // end of Constructor



   // Get the list that represents the data in the model
   public ArrayList getList() {
      // Returns the sub-model's full list, unaffected by filtering; uniqueFiltering indexes it
      // with sub-model row numbers.
      return m_subModel.getList();
   }


   /**
    * A null translation means no filter is active and rows pass straight through; otherwise row is
    * a position in the filtered view. Example: with rowTranslation {1, 4}, row 1 reads sub-model
    * row 4.
    */
   public Object getValueAt(int row, int col) {
      if (null==rowTranslation) {
         return m_subModel.getValueAt(row, col);
      }
      return m_subModel.getValueAt(rowTranslation[row], col);
   }

   /**
    * With a translation, the count is its length, which is zero when the filters match nothing.
    */
   public int getRowCount() {

      if (null==rowTranslation) {
         return m_subModel.getRowCount();
      }
      return rowTranslation.length;
   }

   /**
    * Copies the flags so later changes to the caller's array have no effect, then refilters and
    * notifies listeners. A null argument only resets the flags and the duplicate count; the
    * current rowTranslation stays until the next filterChanged or tableChanged.
    */
   public void setUniqueCols(boolean colVis[]) {
   
      condLog("Setting Unique Columns: " + colVis);
      if (null != colVis) {
         condLog("    Unique Columns: " + colVis.length);
         colsVisible = new boolean[colVis.length];
   
         allVisible = true;
         for ( int i=0; i<colVis.length; ++i) {
            colsVisible[i] = colVis[i];
            if (!colsVisible[i]) {
               allVisible=false;
            }
         }
         condLog("    Are all columns visible: " + allVisible);
         filterChanged();
      } else {
   
         condLog("    Unique Columns set to NULL.");
         colsVisible=null;
         allVisible = true;
         duplRowCnt = 0;
      }
   
   }



   /**
    * Count from the latest uniqueFiltering run; zero when all columns are visible or after a null
    * setUniqueCols.
    */
   public int getDuplicateRows() {
      return duplRowCnt;
   }



   /**
    * Builds rowTranslation one filtered column at a time. It first sets the translation to null so
    * getRowCount and getValueAt read the raw sub-model, and after each column it replaces the
    * translation with the rows that passed, so the next column scans only survivors. Example: five
    * rows, column A keeps rows {1, 3, 4}; column B then scans view rows 0 to 2, keeps view rows 0
    * and 2, giving {1, 4}. With no filters at all the translation ends null.
    */
   private void performFiltering() {

      int numColsFiltered = 0;

      // Kept so an inconsistent filter can restore the earlier view instead of leaving it half
      // built.
      int oldRowTranslation[] = rowTranslation;

      rowTranslation = null;

      condLog("\n\n*=*=*= Starting Table Filtering =*=*=*");

      for (int c = 0; c<tableColCnt; ++c) {

         if (colFilterType[c] == COL_FILTER_NONE) {
            condLog("    Skipping column " + c + ", no filter for it.");
            continue;
         }

         // A filter type without values: report it and put back the translation that existed
         // before this call.
         if (null==colFilterStrs[c]) {
            java.lang.Error err = new java.lang.Error(this.getClass().getName() +
                                  ".performFiltering() has NULL\n" +
                                  "filter strings " +
                                  "for column " + c + "\n" +
                                  "No Filtering will occur.");
            SpdError.internalError(err, 1902, false);

            // Error has been reported remove calculated translation keep originally
            rowTranslation = oldRowTranslation;
            return;
         }

         int numFilters = colFilterStrs[c].length;
         condLog("        Number of Filters: " + numFilters);

         ++numColsFiltered;
         ArrayList rowXlate = new ArrayList(0);

         // Read per column, because it shrinks as earlier columns remove rows.
         int rows = getRowCount();
         for (int r = 0; r<rows; ++r) {

            condLog("    Filtering column " + c);
            // value of this row in the filtered column
            Object valueObj = getValueAt(r, c);

            // match turns true as soon as any one filter value equals the cell, so a column's
            // values are ORed together while separate columns narrow the result in turn.
            boolean match = false;
            for (int i=0; i<numFilters; ++i) {

               condLog("        Against filter: " + i);
               Object filterObj= colFilterStrs[c][i];

               condLog("    Checking Filter : \"" + filterObj + "\" " +
                       "against \"" + valueObj + "\"");

               // Two nulls match; exactly one null never matches that filter value.
               if ((null==valueObj) &&
                   (null==filterObj)) {
                  condLog("        Match: Both are null at: " + r + "," + c);
                  match = true;
                  break;
               }
               if ((null==valueObj) ||
                   (null==filterObj)) {
                  condLog("        Mis-match: One but not both is NULL " +
                          "at: " + r + "," + c);
                  continue;
               }
               // Integer against Integer compares by equals; any other pairing turns an Integer
               // into its decimal text and treats the other side as a String, so a filter of
               // Integer 5 matches a cell holding "5".
               Class filClass = filterObj.getClass();
               Class valClass = valueObj.getClass();
               Class intClass = (new Integer(0)).getClass();

               boolean filIsInt = intClass.isAssignableFrom(filClass);
               boolean valIsInt = intClass.isAssignableFrom(valClass);

               if (filIsInt && valIsInt) {

                   Integer intFil = (Integer)filterObj;
                   Integer intVal = (Integer)valueObj;

                   if (intVal.equals(intFil)) {
                      condLog("        Integer Match at: " +
                              r + "," + c + "   " +
                              "for \"" + intVal + "\" and \"" + intFil + "\"");

                      match = true;
                      break;
                   }
               } else {

                  String strFil = (false==filIsInt) ?
                            ((String)filterObj) :
                            (((Integer)filterObj).toString());

                  String strVal = (false==valIsInt) ?
                            ((String)valueObj) :
                            (((Integer)valueObj).toString());

                  if (strVal.equals(strFil)) {

                     condLog("        Match at: " + r + "," + c + "   " +
                             "for \"" + strVal + "\" and \"" + strFil + "\"");
                     match = true;
                     break;
                  }
               }
            }

            // Inclusive and open-only filters keep matching rows, exclusive and access filters
            // keep non-matching rows; since the OPN_ values equal the COL_ values, each pair of
            // tests checks the same condition.
            if ((match     && (colFilterType[c] == COL_FILTER_INCL)) ||
                (match     && (colFilterType[c] == OPN_FILTER_OPEN)) ||
                (false==match && (colFilterType[c] == COL_FILTER_EXCL)) ||
                (false==match && (colFilterType[c] == OPN_FILTER_ACCESS))) {
               condLog("Row " + r + " added to translation tabel.");
               condLog("Match=" + match + " and Filter=" + colFilterType[c]);
               rowXlate.add(new Integer(r));
            }
         }
         int matchCnt = rowXlate.size();
         condLog("Column " + c + " filtering complete with " + matchCnt + " matches.");
         // matchCnt is never negative, so one branch always runs; zero matches yields an empty
         // translation and an empty view. On the first filtered column, positions are already
         // sub-model rows.
         if ((0<=matchCnt) && (null==rowTranslation)) {
            condLog("Creating primary Filter translation.");
            int tmpXlate[] = new int[matchCnt];
            for (int i=0; i<matchCnt; ++i) {
               tmpXlate[i] = ((Integer)rowXlate.get(i)).intValue();
               condLog("    F-Row " + i + " translates to " + tmpXlate[i]);
            }
            rowTranslation = tmpXlate;
         } else
         if (0<=matchCnt) {
            condLog("Creating non-primary Filter translation.");

            int tmpXlate[] = new int[matchCnt];
            for (int i=0; i<matchCnt; ++i) {
               int r = ((Integer)rowXlate.get(i)).intValue();
               tmpXlate[i] = rowTranslation[r];
               condLog("    F-Row " + i + " translates to " + tmpXlate[i]);
            }
            rowTranslation = tmpXlate;
         }

      }
   }

   /**
    * Hides rows that equal an earlier row in every column colsVisible marks true, keeping the
    * first of each group. It starts from the translation performFiltering left, or an identity
    * mapping when there is none, marks each later duplicate with -1, then compacts the survivors
    * into a new rowTranslation. Comparison is pairwise over all kept rows, so the cost grows with
    * the square of the row count.
    */
   private void uniqueFiltering() {

      condLog("\n\n*=*=*= Starting Unique Filtering =*=*=*");

      // nothing to do when all columns are visible
      if (allVisible) {
         condLog("    filtering short-circuited due" +
             " to all columns being visible.");
         duplRowCnt = 0;
         return;
      }

      int xlatRowCnt  = getRowCount();

      // Rows are read as ProxyItem objects from the sub-model's list, addressed by sub-model row
      // number.
      ArrayList al = getList();

      // if we are using a previous filter use that one
      int ourXlation[] = rowTranslation;
      // When performFiltering left a translation, this is that same array, so the -1 marks are
      // written into it before it is replaced below.
      if (null==ourXlation) {
         // no previous filter provide our own 1 to 1
         ourXlation = new int[xlatRowCnt];
         for (int i=0; i<xlatRowCnt; ++i) {
            ourXlation[i]=i;
         }
      }

      condLog("Starting filtering or " + xlatRowCnt + " rows.");

      // colsVisible is non-null here because allVisible is false; its length, not tableColCnt,
      // bounds the column loop.
      int totCols   = colsVisible.length;
      int hiddenRows = 0;
   
      // For all unique columns of interest compare each row to all other rows.
      String rowStrA = new String(), rowStrB;
      ProxyItem piA,  piB;
      Integer newSrt = new Integer(1);
      // Rows already marked as duplicates are skipped both as reference and as candidate, so each
      // duplicate is counted once.
      for (int ra=0; ra<xlatRowCnt-1; ++ra) {
         if (-1==ourXlation[ra]) {
            continue;
         }
         piA = (ProxyItem) al.get(ourXlation[ra]);
         for (int rb = ra+1; rb<xlatRowCnt; ++rb) {
            if (-1==ourXlation[rb]) {
               continue;
            }
            piB = (ProxyItem) al.get(ourXlation[rb]);

            boolean allColsEqual = true;
   
            for (int col = 0; col<totCols; ++col) {
               if (colsVisible[col]) {
                  /*
                  ** if this columns is visible see if the two data match for this
                  ** column. If they don't all subsequent columns do not have to be
                  ** tested.
                  */
                  int sk = ProxyTabModInfo.getSortKey(col);
                  // Columns without a sort key (-1) are not compared, so rows that differ only
                  // there count as duplicates; if no visible column has a key, every row after the
                  // first is hidden.
                  if (-1!=sk) {
                     // The column's sort key is set on piA before each compare; a nonzero result
                     // ends the column loop for this pair.
                     piA.setSortOrder(sk);
                     if (0!=piA.compare(piA,piB)) {
                        allColsEqual=false;
                        break;
                     }
                  }
               }
            }
            // Example: view rows A, B, A, A in the visible columns mark rows 2 and 3, give
            // hiddenRows 2 and a two-entry translation.
            if (allColsEqual) {
               ++hiddenRows;
               ourXlation[rb] = -1;
            }
         }
      }
      condLog("    " + hiddenRows + " duplicate rows hidden.");
      condLog("    " + (xlatRowCnt-hiddenRows) + " unique rows.");

      duplRowCnt = hiddenRows;

      // Survivors keep their relative order.
      int newXlatRows[] = new int[xlatRowCnt-hiddenRows];
      int newRow = 0;
      for (int i=0; i<xlatRowCnt; ++i) {
         if (-1==ourXlation[i]) {
            continue;
         }
         newXlatRows[newRow] = ourXlation[i];
         ++newRow;
      }
      rowTranslation = newXlatRows;
   }

   /**
    * Handles the popup built for the open column: sort items forward to the sub-model's sort,
    * filter items store the single value "Y" under an OPN_ type.
    */
   private class OpenPerform implements ActionListener {

      public OpenPerform () {
      }

      public void actionPerformed(ActionEvent ae) {
         // Action commands are set in mixed case in createOpenPopup; lower-casing here is what
         // lets them equal the literals below.
         String cmdStr = (ae.getActionCommand()).toLowerCase().trim();

         condLog("Open Action: " + cmdStr + " for event " + ae);

         Object obj = ae.getSource();
         condLog("\nSource for " + cmdStr + " = \n" + obj);
         condLog("\nClass Name: "  + obj.getClass().getName());

         // Only radio menu items carry these actions, so the source is cast directly; column and
         // category come from values put on the Action when the popup was built.
         JRadioButtonMenuItem rbmi = (JRadioButtonMenuItem)obj;
         condLog("\nIs Selected: " + rbmi.isSelected());

         Action act = rbmi.getAction();

         int col = ((Integer) act.getValue("ColumnNum")).intValue();
         int cat = ((Integer) act.getValue("Category")).intValue();

         condLog("Column Number Value: " + col);
         condLog("ActionCategory:      " + cat);

         // Captured before colSorted changes so updateHeaderIcon can restore the old column's
         // header.
         int prevSortedCol = colSorted;

         if (cmdStr.equals("opensortasc")) {
            condLog("*** Setting Open Sort Ascending ***");
            m_subModel.setSortBy(col, true);
            colSorted = col;
            colSortOrder = COL_SORT_ASC;
            // Every other built popup moves to its hidden No-Sort item, since only one column is
            // sorted at a time.
            updateAllSortSelects(col, true);
            updateHeaderIcon(col, prevSortedCol);
         } else
         if (cmdStr.equals("opensortdes")) {
            condLog("*** Setting Open Sort Descending ***");
            m_subModel.setSortBy(col, false);
            colSorted = col;
            colSortOrder = COL_SORT_DES;
            updateAllSortSelects(col, false);
            updateHeaderIcon(col, prevSortedCol);

         } else
         if (cmdStr.equals("openonly")) {
            condLog("*** Setting Open Filter Open Only ***");
            // Equal to COL_FILTER_INCL, so only rows whose cell is "Y" are kept.
            colFilterType[col] = OPN_FILTER_OPEN;
            String newFilterStr[] = new String[1];
            newFilterStr[0] = "Y";
            colFilterStrs[col] = newFilterStr;
            filterChanged();
            updateHeaderIcon(col, prevSortedCol);
         } else
         if (cmdStr.equals("openaccess")) {
            condLog("*** Setting Open Filter Closed Only ***");
            // Equal to COL_FILTER_EXCL, so rows whose cell is "Y" are removed.
            colFilterType[col] = OPN_FILTER_ACCESS;
            String newFilterStr[] = new String[1];
            newFilterStr[0] = "Y";
            colFilterStrs[col] = newFilterStr;
            filterChanged();
            updateHeaderIcon(col, prevSortedCol);
         } else
         if (cmdStr.equals("openall")) {
            condLog("*** Setting Open Filter Off (show all) ***");
            colFilterType[col] = COL_FILTER_NONE;
            colFilterStrs[col] = null;
            filterChanged();
            updateHeaderIcon(col, prevSortedCol);
         }
      }
   }


   /**
    * Handles every popup except the open column's: sorting as in OpenPerform, and include or
    * exclude filters built from the cell values of the rows currently selected in the table.
    */
   private class GenPerform implements ActionListener {

      public GenPerform () {
      }

      public void actionPerformed(ActionEvent ae) {
         String cmdStr = (ae.getActionCommand()).toLowerCase().trim();

         condLog("General Action: " + cmdStr + " for event " + ae);

         Object obj = ae.getSource();
         condLog("\nSource for " + cmdStr + " = \n" + obj);
         condLog("\nClass Name: "  + obj.getClass().getName());

         JRadioButtonMenuItem rbmi = (JRadioButtonMenuItem)obj;
         condLog("\nIs Selected: " + rbmi.isSelected());

         Action act = rbmi.getAction();

         int col = ((Integer) act.getValue("ColumnNum")).intValue();
         int cat = ((Integer) act.getValue("Category")).intValue();

         condLog("Column Number Value: " + col);
         condLog("ActionCategory:      " + cat);

         int prevSortedCol = colSorted;

         if (cmdStr.equals("sortasc")) {
            condLog("*** Setting General Sort Ascending ***");
            m_subModel.setSortBy(col, true);
            colSorted = col;
            colSortOrder = COL_SORT_ASC;
            updateAllSortSelects(col, true);
            updateHeaderIcon(col, prevSortedCol);
         } else
         if (cmdStr.equals("sortdes")) {
            condLog("*** Setting General Sort Descending ***");
            m_subModel.setSortBy(col, false);
            colSorted = col;
            colSortOrder = COL_SORT_DES;
            updateAllSortSelects(col, false);
            updateHeaderIcon(col, prevSortedCol);

         } else
         if (cmdStr.equals("selinclude")) {
            condLog("*** Setting Filter Inclusive ***");
            // The selected indexes are passed to this model's getValueAt, so values are read
            // through the current translation.
            int selRows[] = m_table.getSelectedRows();
            condLog("    Number of filter rows selected: " + selRows.length);

            // With nothing selected the filter stays as it was; the clicked radio item is already
            // selected by then, so the menu is set back to the item matching the column's current
            // filter type.
            if (0==selRows.length) {

               SpdError.showInfo("No Selection",
                  "Must select rows which contain desired" +
                  " values in this column which are to be" +
                  " included by the filter.");
               resetColFilterToValue(col, colFilterType[col]);
               return;
            }

            // Type and values must both be in place before filterChanged, which skips columns
            // marked NONE and reports an error for a typed column without values.
            colFilterType[col] = COL_FILTER_INCL;
            setGenFilterRows(col, selRows);
            filterChanged();
            updateHeaderIcon(col, prevSortedCol);
         } else
         if (cmdStr.equals("selexclude")) {
            condLog("*** Setting Filter Exclusive ***");
            int selRows[] = m_table.getSelectedRows();

            if (0==selRows.length) {

               SpdError.showInfo("No Selection",
                  "Must select rows which contain desired" +
                  " values in this column which are to be" +
                  " excluded by the filter");
               resetColFilterToValue(col, colFilterType[col]);
               return;
            }

            colFilterType[col] = COL_FILTER_EXCL;
            setGenFilterRows(col, selRows);
            filterChanged();
            updateHeaderIcon(col, prevSortedCol);
         } else
         if (cmdStr.equals("showall")) {
            condLog("*** Setting Filter Off (show all) ***");
            // Clearing both type and values lets performFiltering skip the column.
            colFilterType[col] = COL_FILTER_NONE;
            colFilterStrs[col] = null;
            filterChanged();
            updateHeaderIcon(col, prevSortedCol);
         }
      }
   }

   /**
    * Stores the selected cells' values, not row numbers, so the filter keeps working after sorting
    * or refiltering moves rows. Repeated values are harmless because matching stops at the first
    * equal value.
    */
   private void setGenFilterRows(int col, int selRows[]) {

         int numRows = selRows.length;
         condLog("    Setting Filter Rows for column: " + col +
                 " using " + numRows + " row of data.");

         Object newFilRows[] = new Object[numRows];
         for (int i=0; i<numRows; ++i) {
            condLog("        Getting Filter Selection: Row=" + selRows[i]);
            newFilRows[i] = getValueAt(selRows[i], col);
            condLog("    filter " + i + " for row " + selRows[i] +
                    " and value \"" + newFilRows[i] + "\"");
         }
         colFilterStrs[col] = newFilRows;
   }

   /**
    * Selects the filter radio item matching val in the column's popup. Values other than NONE and
    * INCL fall to the exclusive item, which also covers OPN_FILTER_ACCESS because it shares EXCL's
    * value.
    */
   private void resetColFilterToValue(int col, int val) {
      if (null==colPopups[col]) {
         java.lang.Error err = new java.lang.Error(this.getClass().getName() +
                               ".resetColFilterToValue() has No Popup menu for " +
                               "col " + col);
         SpdError.internalError(err, 1903, false);
         return;
      }
      condLog("        Updating");
      MenuElement me[] = colPopups[col].getSubElements();

      if (null==me) {
         java.lang.Error err = new java.lang.Error(this.getClass().getName() +
                               ".resetColFilterToValue() has No menu elements " +
                               "for col " + col);
         SpdError.internalError(err, 1904, false);
         return;
      }
      int j=-1;
      switch(val) {
         case COL_FILTER_NONE:
            j = POPUP_POS_FILT_ALL;
            break;
         case COL_FILTER_INCL:
            j = POPUP_POS_FILT_INC;
            break;
         case COL_FILTER_EXCL:
            j = POPUP_POS_FILT_EXC;
            break;
         default:
            j = POPUP_POS_FILT_EXC;
            break;
      }
      // Selecting one item deselects the others in its ButtonGroup; setSelected does not fire
      // actionPerformed, so GenPerform is not re-entered.
      JRadioButtonMenuItem rbmi = (JRadioButtonMenuItem)me[j];
      rbmi.setSelected(true);
   }



   /**
    * Keeps the sort radio items consistent across all popups built so far: the sorted column shows
    * ascending or descending, every other column selects its hidden No-Sort item, which leaves
    * none of its visible sort items selected. Popups not yet built are skipped.
    */
   private void updateAllSortSelects(int colNum, boolean ascend) {
      JRadioButtonMenuItem rb;

      condLog("**** Updating All Sort Selections: col=" +
              colNum + " to " + ascend + " ****");

      for (int i=0; i<colPopups.length; ++i) {

         if (null==colPopups[i]) {
            condLog("    No column " + i + " to clear.");
            continue;
         }

         MenuElement me[] = colPopups[i].getSubElements();

         if (null==me) {
            condLog("    *** Column " + i + " *** has no menu elements." +
                     "this probably is an\n        internal error, but " +
                     "silently ignoring it.");
            continue;
         }
         if (i != colNum) {
            condLog("    Clearing column " + i);
            rb = (JRadioButtonMenuItem)me[POPUP_POS_SORT_NON];
            rb.setSelected(true);
         } else {
            condLog("    Updating column " + i);
            rb = (JRadioButtonMenuItem)me[ascend ? POPUP_POS_SORT_ASC : POPUP_POS_SORT_DES];
            rb.setSelected(true);
         }

      }
   }

   /**
    * Redraws header icons after a sort or filter change. If the sorted column moved, the old
    * column is reduced to a filter-only icon or none; then newCol gets a combined icon when it is
    * the sorted column, otherwise a filter-only one. Example: column 2 sorted ascending with an
    * inclusive filter shows sortAscFilIncIcon. The switches have no default, but OPN_ values equal
    * INCL and EXCL, so every stored type is covered.
    */
   private void updateHeaderIcon(int newCol, int prevSortedCol) {

      DefaultTableCellRenderer dtcr = null;

      // When only a filter changed, colSorted equals prevSortedCol and this step is skipped.
      if ((colSorted!=prevSortedCol) && (-1!=prevSortedCol)) {
         condLogSortGUI("Clearing Previous Sort Icon col: " + prevSortedCol);
         dtcr = getTableCellRenderer(prevSortedCol);

         switch(colFilterType[prevSortedCol]) {

            case COL_FILTER_NONE:
            {
               condLogSortGUI("    Clearing previous icon.");
               dtcr.setIcon(null);
               break;
            } // end of case


            case COL_FILTER_EXCL:
            {
               condLogSortGUI("    Set previous icon to FilterExcl.");
               dtcr.setIcon(filterExcIcon);
               break;
            } // end of case


            case COL_FILTER_INCL:
            {
               condLogSortGUI("    Set previous icon to FilterIncl.");
               dtcr.setIcon(filterIncIcon);
               break;
            } // end of case


         } // end of switch()

         setTableCellRenderer(prevSortedCol, dtcr);
      }

      condLogSortGUI("Setting Col: " + newCol + " Icon");

      dtcr = getTableCellRenderer(newCol);

      if (newCol == colSorted) {

         boolean asc = COL_SORT_ASC == colSortOrder;
         condLogSortGUI("    New Sort Direction: " + asc);

         switch(colFilterType[newCol]) {
         case COL_FILTER_NONE:
            {
               condLogSortGUI("    Without Filtering");
               dtcr.setIcon(asc?sortAscIcon:sortDesIcon);
               break;
            } // end of case
            case COL_FILTER_INCL:
            {
               condLogSortGUI("    With Inclusive Filtering");
               dtcr.setIcon(asc?sortAscFilIncIcon:sortDesFilIncIcon);
               break;
            } // end of case

            case COL_FILTER_EXCL:
            {
               condLogSortGUI("    With Exclusive Filtering");
               dtcr.setIcon(asc?sortAscFilExcIcon:sortDesFilExcIcon);
               break;
            } // end of case

         } // end of switch()
      } else {
         condLogSortGUI("    Without Sorting.");
         switch(colFilterType[newCol]) {
            case COL_FILTER_NONE:
            {
               condLogSortGUI("    Without Filtering");
               dtcr.setIcon(null);
               break;
            } // end of case
            case COL_FILTER_INCL:
            {
               condLogSortGUI("    With Inclusive Filtering");
               dtcr.setIcon(filterIncIcon);
               break;
            } // end of case

            case COL_FILTER_EXCL:
            {
               condLogSortGUI("    With Exclusive Filtering");
               dtcr.setIcon(filterExcIcon);
               break;
            } // end of case

         } // end of switch()
      }

      condLogSortGUI("Setting Col: " + newCol + " Cell Renderer");
      setTableCellRenderer(newCol, dtcr);
      // The header must be laid out and repainted for the new renderer and icon to appear.
      m_table.getTableHeader().resizeAndRepaint();
   }

   /**
    * Returns the column's header renderer if its class is exactly DefaultTableCellRenderer, so
    * repeated calls reuse and restyle the same object; otherwise a new centred renderer styled
    * like the header is returned. Either way text sits left of the icon. Nothing is installed
    * until setTableCellRenderer is called.
    */
   private DefaultTableCellRenderer getTableCellRenderer(int colNum) {

      DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();

      // Convert the model column index to its view column.
      int vCol = m_table.convertColumnIndexToView(colNum);
      TableColumn tcol = m_table.getTableHeader().getColumnModel().getColumn(vCol);
      TableCellRenderer tcr = tcol.getHeaderRenderer();

      condLogSortGUI("Getting Cell Renderer for column view: " + vCol);

      if ((null!=tcr) && (tcr.getClass().isInstance(dtcr))) {
         condLogSortGUI("    Cell Renderer: DefaultTableCellRenderer");
         dtcr = (DefaultTableCellRenderer) tcr;
      } else {

         condLogSortGUI("Creating Cell Renderer for column view: " + vCol);

         dtcr.setHorizontalAlignment(SwingConstants.CENTER);

         // give the new renderer the look of the table header
         dtcr.setForeground(m_table.getTableHeader().getForeground());
         dtcr.setBackground(m_table.getTableHeader().getBackground());
         // A new JButton supplies the border so the cell looks like a header button.
         dtcr.setBorder(new JButton().getBorder());
      }
      dtcr.setHorizontalTextPosition(SwingConstants.LEFT);
      return dtcr;
   }

   /**
    * Installs the renderer on the header column that currently shows model column colNum.
    */
   void setTableCellRenderer(int colNum, DefaultTableCellRenderer dtcr) {

     int vCol = m_table.convertColumnIndexToView(colNum);
     TableColumn tcol = m_table.getTableHeader().getColumnModel().getColumn(vCol);
     tcol.setHeaderRenderer(dtcr);
   }

   /**
    * Builds and caches the popup for the open column. Item order must stay as the POPUP_POS_
    * constants expect: ascending, descending, hidden No-Sort, separator, then the three filter
    * items, with the show-all item selected at first. Every action carries its column number,
    * which OpenPerform reads back.
    */
   private JPopupMenu createOpenPopup(int col) {

      JPopupMenu pop = new JPopupMenu();

      String resKey = "Plugin.Proxy.Filter.Action.Open.";
      OpenPerform act = new OpenPerform();


      // These command strings, lower-cased, are the literals OpenPerform compares against.
      SpdAction openSortAsc  = new SpdAction(resKey + "SortAsc",
                                            act, "OpenSortAsc", bundle);
      SpdAction openSortDes  = new SpdAction(resKey + "SortDes",
                                            act, "OpenSortDes", bundle);
      SpdAction openOnlyOpen = new SpdAction(resKey + "OnlyOpen",
                                            act, "OpenOnly", bundle);
      SpdAction openOnlyClose = new SpdAction(resKey + "OnlyClose",
                                            act, "OpenAccess", bundle);
      SpdAction openAll = new SpdAction(resKey + "AllDSets",
                                            act, "OpenAll", bundle);


      Integer colInt = new Integer(col);
      Integer catInt = new Integer(CATEGORY_SORT);

      openSortAsc.putValue("ColumnNum", colInt);
      openSortAsc.putValue("Category" , catInt);

      openSortDes.putValue("ColumnNum", colInt);
      openSortDes.putValue("Category" , catInt);

      catInt = new Integer(CATEGORY_FILTER);

      openOnlyOpen.putValue("ColumnNum", colInt);
      openOnlyOpen.putValue("Category" , catInt);

      openOnlyClose.putValue("ColumnNum", colInt);
      openOnlyClose.putValue("Category" , catInt);

      openAll.putValue("ColumnNum", colInt);
      openAll.putValue("Category" , catInt);



      ButtonGroup bg       = new ButtonGroup();
      JRadioButtonMenuItem rbmi = new JRadioButtonMenuItem(openSortAsc);
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi     = new JRadioButtonMenuItem(openSortDes);
      bg.add(rbmi);
      pop.add(rbmi);

      // No-Sort has no action and stays invisible; it exists so updateAllSortSelects can deselect
      // both visible sort items.
      rbmi     = new JRadioButtonMenuItem("No-Sort");
      bg.add(rbmi);
      pop.add(rbmi);
      rbmi.setVisible(false);

      pop.addSeparator();


      // A separate ButtonGroup keeps the filter choice independent of the sort choice.
      bg = new ButtonGroup();
      rbmi     = new JRadioButtonMenuItem(openOnlyOpen);
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi     = new JRadioButtonMenuItem(openOnlyClose);
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi     = new JRadioButtonMenuItem(openAll);
      bg.add(rbmi);
      rbmi.setSelected(true);
      pop.add(rbmi);

      pop.pack();

      colPopups[col] = pop;

      return pop;
   }

   /**
    * Same layout as createOpenPopup for ordinary columns, with actions handled by GenPerform;
    * include and exclude take their values from the table selection when chosen.
    */
   private JPopupMenu createGenPopup(int col) {

      JPopupMenu pop = new JPopupMenu();

      String resKey = "Plugin.Proxy.Filter.Action.General.";

      GenPerform act = new GenPerform();


      // These command strings, lower-cased, must equal the literals GenPerform tests.
      SpdAction genSortAsc  = new SpdAction(resKey + "SortAsc",
                                            act, "SortAsc", bundle);
      SpdAction genSortDes  = new SpdAction(resKey + "SortDes",
                                            act, "SortDes", bundle);


      SpdAction genInclSel  = new SpdAction(resKey + "IncludeSel",
                                            act, "SelInclude", bundle);

      SpdAction genExclSel  = new SpdAction(resKey + "ExcludeSel",
                                               act, "SelExclude", bundle);

      SpdAction genAll  = new SpdAction(resKey + "ShowAll",
                                            act, "ShowAll", bundle);


      Integer colInt = new Integer(col);
      Integer catInt = new Integer(CATEGORY_SORT);

      genSortAsc.putValue("ColumnNum", colInt);
      genSortAsc.putValue("Category" , catInt);

      genSortDes.putValue("ColumnNum", colInt);
      genSortDes.putValue("Category" , catInt);

      catInt = new Integer(CATEGORY_FILTER);

      genInclSel.putValue("ColumnNum", colInt);
      genInclSel.putValue("Category" , catInt);

      genExclSel.putValue("ColumnNum", colInt);
      genExclSel.putValue("Category" , catInt);

      genAll.putValue("ColumnNum", colInt);
      genAll.putValue("Category" , catInt);



      ButtonGroup bg       = new ButtonGroup();
      JRadioButtonMenuItem rbmi = new JRadioButtonMenuItem(genSortAsc);
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi     = new JRadioButtonMenuItem(genSortDes);
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi     = new JRadioButtonMenuItem("No-Sort");
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi.setVisible(false);

      pop.addSeparator();

      bg = new ButtonGroup();
      rbmi     = new JRadioButtonMenuItem(genInclSel);
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi     = new JRadioButtonMenuItem(genExclSel);
      bg.add(rbmi);
      pop.add(rbmi);

      rbmi     = new JRadioButtonMenuItem(genAll);
      rbmi.setSelected(true);
      bg.add(rbmi);
      pop.add(rbmi);

      pop.pack();

      colPopups[col] = pop;

      return pop;
   }

   /**
    * Runs the column filters before duplicate removal, so duplicates are sought only among rows
    * that passed, then tells listeners every row may have changed.
    */
   private void filterChanged() {
      condLog("Filter has changed, " +
              "recalculating filter before firing TableDataChanged.");
      performFiltering();
      uniqueFiltering();
      fireTableDataChanged();
   }


   /**
    * On a table model event the view is rebuilt the same way and the event is passed on unchanged.
    */
   public void tableChanged (TableModelEvent tme) {
      condLog("*=*=*= Table Data Change Event =*=*=*\n" + tme + "\n\n");

      performFiltering();
      uniqueFiltering();

      fireTableChanged(tme);
   }


   /**
    * Shows the popup for the clicked header column, building it on first use. Clicks with other
    * buttons, on unsortable columns or outside the column range are ignored.
    */
   public void mouseClicked(MouseEvent me) {

      condLogGUI(this.getClass().getName() +
                 ".mouseClicked()\n" + "Event: " + me);

      if (me.getButton() != MouseEvent.BUTTON1) {
         condLogGUI("    Not button one press, ignoring it.");
         return;
      }

      Point mousePtr = me.getPoint();

      int vCol = m_table.columnAtPoint(mousePtr);
      // Clicks arrive in view order; popups and filters are indexed by model column.
      int col  = m_table.convertColumnIndexToModel(vCol);
      condLogGUI("    Proxy Table Header Mouse Click at View Column: " + vCol +
              " Model Column: " + col);

      if (false==m_subModel.isColumnSortable(col)) {
         condLogGUI("    Column is NOT sortable, ignoring it.");
         return;
      }


      int numCol = m_table.getColumnCount();
      if (0>col || numCol<=col) {
         java.lang.Error err = new java.lang.Error("ProxyFilterModel header mouse " +
                               "click column " + col + " must be " +
                               "between 0 and " + (numCol-1) + "inclusive.");
         SpdError.internalError(err, 1905, false);

         return;
      }

      Rectangle rect = m_table.getTableHeader().getHeaderRect(vCol);

      condLogGUI("    Header Rect: " + rect);

      // The header rectangle is in header coordinates while the popup is shown relative to the
      // table, so subtracting one header height puts it at the header's top when the header sits
      // directly above the table. Example: y 0 and height 20 give -20.
      int yPos = (int)(rect.getY() - rect.getHeight());
      condLogGUI("    Y-Pos: " + yPos);


      JPopupMenu pop = colPopups[col];


      // model column 10 gets the open-status popup
      if (col==ProxyTableModel.ColLibDataSetOpen && null==pop) {

         pop = createOpenPopup(col);
      }

      if (col!=ProxyTableModel.ColLibDataSetOpen && null==pop) {

         pop = createGenPopup(col);
      }

      // pop is non-null here, since one of the two checks above built it if missing.
      pop.show(m_table,
               (int)rect.getX(),
               yPos);
      return;
   }



   /**
    * This method writes the specified String to the diagnostics output.
    *
    * @param s The String to be send output.
    **/
   private void logPrint(String s) { // 'l' is lower case L

      DiagDialog.writeln(s);
   }


   /**
    * This method sends the String to the log when proxy conditional
    * logging is enabled in the diagnostics options.
    *
    * @param s the portion of the debug output that is unique to this
    *      call of the method.
    **/

   private void condLog(String s) {
      // With this local flag false, output depends only on the PROXY_FILTER diagnostic option.
      boolean condLog = false;

      if (condLog || DiagDialog.getOption(DiagDialog.PROXY_FILTER)) {
         logPrint(s);
      }
   }

   /**
    * This method calls condLog(String) with a null String.
    */
   private void condLog() {
      condLog(null);
   }



   /**
    * GUI Conditional Logging.
    **/
   private void condLogGUI(String s) {
      if (DiagDialog.getOption(DiagDialog.PROXY_FILTER) ||
          DiagDialog.getOption(DiagDialog.GUI_ACTIONS)) {
         logPrint(s);
      }
   }

   /**
    * GUI Sort Conditional Logging.
    **/
   private void condLogSortGUI(String s) {
      if (DiagDialog.getOption(DiagDialog.PROXY_FILTER) ||
          DiagDialog.getOption(DiagDialog.GUI_ACTIONS) ||
          DiagDialog.getOption(DiagDialog.PROXY_SORT)) {
         logPrint(s);
      }
   }



} // end of ProxyFilterModel class
