package com.ralnoro.SpdsMgr;

//***********************************************************************
//
//     Program: com.ralnoro.SpdsMgr.AclItem
//
//     Description:  This is mostly a structure definition.
//                   It contains all the fields defined for an
//                   ACL definition, but in a structure form.
//
//                   Methods are available to return the number
//                   of users, the name of the n'th user the
//                   the user permission of the n'th, and to 
//                   reverse the permissions byte order in place.
//
//                   Method Summary:
//                   int getNumUsers
//                   String getUserName(int aclIndex)
//                   int getUserPerm(int aclIndex)
//                   void reverseUserPermByteOrder()
//                   String toString()
//
//***********************************************************************

public class AclItem
{
   /**
    * Allow and deny are separate bits. A privilege with neither bit set is unspecified, and
    * privToString shows it as a blank.
    */
   public static final int ACLDEF_READ     = 0x00000001;  // Read allowed
   public static final int ACLDEF_WRITE    = 0x00000002;  // Write allowed
   public static final int ACLDEF_ALTER    = 0x00000004;  // Alter allowed
   public static final int ACLDEF_NOREAD   = 0x00000008;  // Read denied
   public static final int ACLDEF_NOWRITE  = 0x00000010;  // Write denied
   public static final int ACLDEF_NOALTER  = 0x00000020;  // Alter denied
   
   public static final int ACLDEF_CONTROL  = 0x00000040;  // Control allowed
   public static final int ACLDEF_NOCONTROL= 0x00000080;  // Control denied
   public static final int ACLDEF_PERSIST  = 0x00010000;

   /**
    * The mask covers the eight allow and deny bits only. ACLDEF_PERSIST (0x10000) lies outside it.
    */
   public static final int ACLDEF_PRIVMASK = 0x000000FF;  // all privilege bits
   
   public String resName  = null;
   public String resType  = null;    // "DATA", "Project", etc
   public String colName  = null;
   public int    acldef   = 0;       // Definition Priv Flag
   public int    grpdef   = 0;       // Definition for Group Name
   public ReplyMsg reply  = null;
   
   public String owner   = null ;
   /**
    * user holds fixed 8-character names back to back. userperm holds 4 bytes per name, in the same
    * order.
    */
   public String user     = null;     // 8 chars per user name
   public byte[] userperm = null;     // 4 byte permission per user
   public String grpName  = null;
   

   /**
    * Integer division drops a trailing partial name, so 20 characters give 2 users.
    */
   public int getNumUsers() {                       // Lengths always a multiple of 8
      return (null == user) ? 0 : (user.length()/8);
   }

   public String getUserName(int i) {               // First 8 chars are Username
      // An index out of range gives null here, and 0 (no bits) from getUserPerm.
      if (i<0|| i>=getNumUsers()){
        return null;
      } else {
        // Index 2, for example, covers characters 16 to 23.
        return new String(user.substring(i*8, i*8+8));
      }
   }

   public int getUserPerm(int i) {                  // Permission is 4 byte binary in userperm
      if (i<0|| i>=getNumUsers()){
        return 0;
      } else {
        // User i's permission occupies bytes i*4 to i*4+3.
        return (int) ServUtil.unpackLong(userperm, i*4, 4);
      }
   }

   // reverse the byte order of each user permission in place
   public void reverseUserPermByteOrder() {
      // The count comes from user, so userperm must hold at least 4 bytes for every name.
      for (int i=getNumUsers()-1;i>=0;i--) {
        int start = i*4;
        int val = (int) ServUtil.unpackLong(userperm, start, 4);
        ServUtil.packLongRev(val, userperm, start, 4);
      }
   }

   /**
    * Returns "R,W,A,C", each shown as Y, N or blank. The allow bit wins if both bits are set, so
    * 0xB1 gives "Y,N,N,N".
    */
   public static String privToString(int priv) {
     final String[] value = { "Y", "N", " " };
     String read, write, alter, cntl;
     if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_READ)) {
        read = value[0];
     } else if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOREAD)) {
        read = value[1];
     } else {
        read = value[2];
     }
     
     if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_WRITE)) {
        write = value[0];
     } else if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOWRITE)) {
        write = value[1];
     } else {
        write = value[2];
     }

     if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_ALTER)) {
        alter = value[0];
     } else if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOALTER)) {
        alter = value[1];
     } else {
        alter = value[2];
     }

     if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_CONTROL)) {
        cntl = value[0];
     } else if (0 < (priv & com.ralnoro.SpdsMgr.AclItem.ACLDEF_NOCONTROL)) {
        cntl = value[1];
     } else {
        cntl = value[2];
     }
     return read + "," + write +"," +alter +"," +cntl;
   }

  public String toString() {
    return new String("Resource="+resName+" Type="+resType+" Column="+colName+" AclDef="+acldef+" GrpDef="+grpdef+" Owner="+owner+" User="+user+" GrpName="+grpName);
  }

}  // eof AclItem
