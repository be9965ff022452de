/*
 * Table model that lays out ACL items as rows: each resource definition is followed by its group
 * row and then one row per user. Edits to the four permission check-box columns are turned back
 * into privilege bits. setList expands the caller's vector into this row layout and sets whether
 * edits are allowed; getValueAt reads acldef for resource rows and grpdef for group and user rows.
 * setValueAt finds the resource row above the edited row, updates the flag word, and reports the
 * single changed bit to the optional AclChgListener. A row is a resource row exactly when its
 * resName is non-null.
 */
package com.ralnoro.SpdsMgr;

import com.ralnoro.console.plugins.AbstractTableModel;
import com.ralnoro.console.plugins.ElementInterface;
import com.ralnoro.console.plugins.NodeInterface;
import com.ralnoro.workspace.WAdminResource;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ListSelectionModel;

public class AclTableModel extends AbstractTableModel
{
   public static final int COL_OWNER    = 0; // indices for the columns of AclTable
   public static final int COL_RESOURCE = 1;
   public static final int COL_TYPE     = 2;
   public static final int COL_COLUMN   = 3;
   public static final int COL_PERSIST  = 4;
   public static final int COL_NAME     = 5;
   public static final int COL_READ     = 6;
   public static final int COL_WRITE    = 7;
   public static final int COL_ALTER    = 8;
   public static final int COL_CONTROL  = 9;
   /**
    * Fixes the size of colNames, so getColumnCount always returns 10 and the indices 0 to 9 are
    * the COL_ constants above.
    */
   public static final int NumberCols   = 10;

   protected static WAdminResource bundle = new WAdminResource(AclTableModel.class);
   protected NodeInterface m_node;
   protected Vector m_list;
   protected String colNames[] = new String[NumberCols];
   /**
    * May be null; edits then still change the items' flag words, but no one is notified.
    */
   protected com.ralnoro.SpdsMgr.AclChgListener chgListener = null;
   private boolean isEditable = false;   // set with each list

   /**
    * The vector is stored as given, not expanded, and the model stays read-only until setList is
    * called.
    */
   public AclTableModel(NodeInterface node, Vector itemsList) {
      this (node, itemsList, null);
   }
   

   public AclTableModel(NodeInterface node, Vector itemsList,
       com.ralnoro.SpdsMgr.AclChgListener callback) {
      super();
      m_node = node;
      m_list = itemsList;
      chgListener = callback;
      String pp =  "Plugin.AclMgr.Main.ColName.Col-";
      for (int i=0; i<NumberCols; i++) {
        String propertyName = pp + Integer.toString(i+1);  // these are 1 based publicly
        colNames[i] = new String(bundle.getString(propertyName));
      }
   }

   // Expands the given list with group and user rows and shows it.
   public void setList(Vector v, boolean canBeEdited) {
      // expandList changes the caller's vector in place and returns it, so m_list and v are the
      // same object afterwards.
      m_list = expandList(v);
      isEditable = canBeEdited;
      fireTableDataChanged();
   }

   // inserts a group row and one row per user after each ACL item, in place
   private Vector expandList(Vector v) {
     com.ralnoro.SpdsMgr.AclItem item = null;
     com.ralnoro.SpdsMgr.AclItem sub  = null;
     
     // A null list passes through unchanged, which leaves the one-row placeholder display.
     if(null == v) return v;

     for (int i=0; i<v.size();i++) {
       item = (com.ralnoro.SpdsMgr.AclItem) v.get(i);
       sub = new com.ralnoro.SpdsMgr.AclItem();
       sub.grpName = item.grpName;
       sub.grpdef  = item.grpdef;
       condLog("Added " + sub.grpName + " to " + item.resName);
       // The pre-increment inserts the new row right after the current one and moves i past it,
       // and the user loop does the same, so the outer loop's i++ lands on the next original item.
       // Example: [A with users u1 and u2, B with none] becomes [A, A-group, u1, u2, B, B-group];
       // A's group goes in at index 1, its users at 2 and 3, and i then reaches 4, which is B.
       v.add(++i, sub);
       int numUsers = item.getNumUsers();
       for (int j=0;j<numUsers;j++) {
          sub = new com.ralnoro.SpdsMgr.AclItem();
          // Group and user rows keep resName null; a user row stores the 8-character name in
          // grpName and its unpacked permission word in grpdef.
          sub.grpName = item.getUserName(j);
          sub.grpdef = item.getUserPerm(j);
          condLog("      " + sub.grpName + " priv " +sub.grpdef);
          v.add(++i, sub);
       }
     }
     return v;
   }


   public int getColumnCount(){
     return colNames.length;
   }

   public String getColumnName(int index){
      return colNames[index];
   }


   public java.lang.Object getValueAt(int rowIndex,
      int columnIndex)
   {
      com.ralnoro.SpdsMgr.AclItem item = null ;
      if (null != m_list) {
         // When no list is loaded, item stays null, and every column below returns a placeholder
         // value for the single row that getRowCount reports.
         item= (com.ralnoro.SpdsMgr.AclItem) m_list.get(rowIndex);
      }
      
      // Takes any info line and returns a string suitable for displaying
      if (columnIndex == COL_OWNER) {  // 0
          if (null == item)
             return new String("Owner");
          else if(null == item.owner)
             return new String("");
          else
             return item.owner.trim();
      } else if (columnIndex == COL_RESOURCE) { // 1
          if(null == item)
            return new String("ResName");
          else if (null == item.resName)
            return new String("");
          else
            return item.resName.trim();
       } else if (columnIndex == COL_TYPE) {  // 2
          if(null == item)
            return new String("DATA");
          else if (null == item.resType)
            return new String("");
          else
            return item.resType.trim();
       } else if (columnIndex == COL_COLUMN){  // 3
          if (null == item)
             return new String("");
          else if (null == item.colName)
            return new String("");
          else
            return item.colName.trim();
       } else if (columnIndex == COL_PERSIST){  // 4
          // Persistence is shown only on resource rows, as "Yes" when the ACLDEF_PERSIST bit
          // (0x00010000) is set in acldef.
          if(null == item || null == item.resName) {
             return new String("");
          } else {
             if (0 != (item.acldef & com.ralnoro.SpdsMgr.AclItem.ACLDEF_PERSIST))
               return new String("Yes");
             else
               return new String("");
          }
       } else if (columnIndex == COL_NAME){     // 5
          // Group and user rows show their own name; every resource row shows the same localized
          // default-ACL label instead of its resource name.
          if (null == item)
             return new String("");
          else if (null == item.resName)
             return item.grpName;
          else {
             String dftGrpName = "Plugin.AclMgr.Main.Values.DefaultACL";
             return new String (bundle.getString(dftGrpName));
          }
       } else if (columnIndex == COL_READ){  // 6 (editable)
          if(null == item)
            return new Boolean(true); // is ignored
          else {
             // Group and user rows keep their flags in grpdef, and resource rows keep them in
             // acldef. Only the allowed bit makes the box checked, so a denied bit and no bit at
             // all both show as unchecked.
             int val = ((null == item.resName) ? item.grpdef : item.acldef);
             if (0 != (val & com.ralnoro.SpdsMgr.AclItem.ACLDEF_READ))
                return new Boolean(true);
             else
                return new Boolean(false);
          }
       } else if (columnIndex == COL_WRITE){   // 7 (editable)
          if(null == item)
            return new Boolean(true); // ignored
          else {
             int val = ((null == item.resName) ? item.grpdef : item.acldef);
             if (0 != (val & com.ralnoro.SpdsMgr.AclItem.ACLDEF_WRITE))
                return new Boolean(true);
             else
                return new Boolean(false);
          }
       } else if (columnIndex == COL_ALTER) { // 8 (editable)
          if(null == item) {
            return new Boolean(false); // ignored
          } else {
             int val = ((null == item.resName) ? item.grpdef : item.acldef);
             if (0 != (val & com.ralnoro.SpdsMgr.AclItem.ACLDEF_ALTER))
                return new Boolean(true);
             else
                return new Boolean(false);
          }
       } else {                              // 9
          if(null == item) 
            return new Boolean(false); // ignored
          else {
             int val = ((null == item.resName) ? item.grpdef : item.acldef);
             if (0 != (val & com.ralnoro.SpdsMgr.AclItem.ACLDEF_CONTROL))
                return new Boolean(true);
             else
                return new Boolean(false);
          }
       }
   }

   public boolean isCellEditable(int row, int col) {
      if (col>=COL_READ && col<=COL_CONTROL && isEditable) {    // only cols 6-9 can be edited
        return true;
      } else {
        return false;
      }
   }

   public void setValueAt(java.lang.Object val, int row, int col) {
      condLog("*** Setting value at " + row + "," + col + " to " + val +
            " an instance of " + val.getClass());
      if (val.getClass() == (new Boolean(true)).getClass()) {
         condLog("    Valid Class: Boolean");
      } else {
         logPrint("*** Int Error: AclTblModel, Invalid Class, Expected Boolean Got "+val.getClass().getName());
      }

      com.ralnoro.SpdsMgr.AclItem item   = (com.ralnoro.SpdsMgr.AclItem) m_list.get(row);
      com.ralnoro.SpdsMgr.AclItem parent = item;
      int parentRow = row;
      // Walks upward to the nearest resource row. parentRow-- is a post-decrement, so the first
      // pass rereads the edited row itself. Example: with row 0 a resource, row 1 a group and row
      // 2 a user, editing row 2 reads row 2, then 1, then 0, whose resName stops the loop. On a
      // resource row the loop does not run, so parent equals item.
      while (null == parent.resName) { // if resName is set, it has a def acl flag
        if (0 > parentRow) {
           System.err.println("*** Internal Error: AclTableMdl: Parent NOT found");
        }
        parent = (com.ralnoro.SpdsMgr.AclItem) m_list.get(parentRow--);
      }
      condLog("Modifying ACL: " + item);
      condLog("       Parent: " + parent);

      int newpriv = 0;
      boolean v =((Boolean) val).booleanValue();

      if (col>=COL_READ && col<=COL_CONTROL) {
         // Starts from the row's current word, so the other privilege bits and any bits above
         // ACLDEF_PRIVMASK stay untouched.
         int def = ((null != item.resName) ? item.acldef : item.grpdef );
         if (col == COL_READ) {            // "READ" was selected
            // Each column sets its allowed bit and clears its denied bit, or the reverse, so the
            // pair never holds both; newpriv carries only the one bit now set. Example: def 0x11
            // (READ, NOWRITE) with WRITE checked becomes 0x13, then 0x03, and newpriv is 0x02.
            if (true ==v) {
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_READ ;
               def &= ~( com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOREAD);
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_READ;
            } else {
               def &= ~(com.ralnoro.SpdsMgr.AclItem.ACLDEF_READ) ;
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOREAD ;
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOREAD;
            }
         } else if (col == COL_WRITE) {        // "WRITE" was selected
            if (true ==v) {
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_WRITE ;
               def &= ~(com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOWRITE);
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_WRITE;
            } else {
               def &= ~(com.ralnoro.SpdsMgr.AclItem.ACLDEF_WRITE) ;
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOWRITE ;
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOWRITE;
            }
         } else if (col == COL_ALTER) {        // "ALTER" was selected
            if( true ==v) {
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_ALTER ;
               def &= ~(com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOALTER);
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_ALTER;
            } else {
               def &= ~(com.ralnoro.SpdsMgr.AclItem.ACLDEF_ALTER) ;
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOALTER ;
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOALTER;
            }
         } else if (col == COL_CONTROL) {        // "CONTROL" was selected
            if (true == v) {
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_CONTROL ;
               def &= ~(com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOCONTROL);
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_CONTROL;
            } else {
               def &= ~(com.ralnoro.SpdsMgr.AclItem.ACLDEF_CONTROL) ;
               def |= com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOCONTROL ;
               newpriv = com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOCONTROL;
            }
         }
         // The kind of row picks the change type: a resource row changes acldef, a row whose name
         // matches the parent's grpName is the group row, and any other row is a user row.
         if (null != item.resName) {
            condLog("---Changing Default Permissions");
            item.acldef = def;
            if(null != chgListener) {
              chgListener.aclChanged(parent, item,
                 com.ralnoro.SpdsMgr.AclChgListener.DEF_PRIV_CHANGE, newpriv);
            }
         } else if (true == item.grpName.equals(parent.grpName)) {
            condLog("---Changing Group Permissions");
            item.grpdef = def;
            parent.grpdef = def;  // for change listener callee
            if(null != chgListener){
              chgListener.aclChanged(parent, item, 
                 com.ralnoro.SpdsMgr.AclChgListener.GRP_PRIV_CHANGE, newpriv);
            }
         } else {
            condLog("---Changing User Permissions");
            item.grpdef = def;
            if (null != chgListener) {
              chgListener.aclChanged(parent, item,
                 com.ralnoro.SpdsMgr.AclChgListener.USR_PRIV_CHANGE, newpriv);
            }
         }
      }
   }

   public Class getColumnClass(int column) {
      // Takes the class of row 0's value, which is String for columns 0 to 5 and Boolean for
      // columns 6 to 9, so the permission columns report Boolean.
      return getValueAt(0, column).getClass();
   }

   public java.lang.Object getObjectAt(int index){
      if (null == m_list) {
         return null;   
      }
      else {
         return m_list.get(index);
      }
   }

   public int getRowCount(){
      // without a list, one placeholder row is shown
      if(m_list == null)
         return 1;
      return m_list.size();
   }
   
      public NodeInterface getNode(){
         return m_node;
      }


      public ElementInterface[] getSelectedObjects(
         ListSelectionModel selectionModel){
         List selectedItemList = new java.util.Vector();
         int index = 0;
         // Checks each row index in order and keeps the rows the selection model marks as
         // selected; with no list, the result is an empty array.
         while(m_list != null && index < m_list.size())
         {
               if(selectionModel.isSelectedIndex(index))
               {
                  ElementInterface item = (ElementInterface)m_list.get(index);
                  selectedItemList.add(item);
               }
               index++;
            }
         return (ElementInterface[])(selectedItemList.toArray(new ElementInterface[0]));

      }


   /**
    * No context menu, toolbar or default actions are offered for table rows.
    */
   public java.util.List getContextMenuActions(ListSelectionModel
      selectionModel){
         return null;
      }

   public java.util.List getToolBarActions(ListSelectionModel
      selectionModel){
         return null;
      }

   public AbstractAction getDefaultContextMenuAction(ListSelectionModel selectionModel) {
         return null;
   }



   /**
    * Unlike condLog, this always writes to the diagnostic dialog.
    */
   private void logPrint(String s) {
      DiagDialog.writeln(s);
   }

   private final static boolean condLog = false;
   // debug logging hook, currently disabled
   private void condLog() { 
     condLog(null);
   }
   /**
    * The body is empty, so every condLog message in this class is dropped.
    */
   private void condLog(String str) {
   }


   
}
