package com.ralnoro.SpdsMgr;

//***********************************************************************
//
//     Program: com.ralnoro.SpdsMgr.AclChgListener 
//
//     Description:  User who processes ACL change events implements
//                   this interface so we can get change requests.
//                   
//
//                   Method Summary:
//                   void aclChanged(parentItem, childItem, changeType, newpriv) 
//                       Called when there is an acl change.
//                   
//
//***********************************************************************

public interface AclChgListener
{
   /**
    * These are the chgOp values passed to aclChanged: a change to the default ACL, to the group,
    * or to one user.
    */
   public static final int DEF_PRIV_CHANGE = 1;  
   public static final int GRP_PRIV_CHANGE = 2;
   public static final int USR_PRIV_CHANGE = 3;
   
   /**
    * AclTableModel passes in newpriv only the single allow or deny bit that was just toggled, not
    * the full mask.
    */
   void aclChanged (AclItem parent, AclItem child, int chgOp, int newpriv);
   
}  // eof AclChgListener
