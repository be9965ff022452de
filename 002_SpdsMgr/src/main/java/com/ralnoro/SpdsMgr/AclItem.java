package com.ralnoro.SpdsMgr;

// Holds ACL response information: resource, default permissions,
// owner and per-user permissions.

public class AclItem {
    public static final int ACLDEF_READ      = 0x00000001;
    public static final int ACLDEF_WRITE     = 0x00000002;
    public static final int ACLDEF_ALTER     = 0x00000004;
    public static final int ACLDEF_NOREAD    = 0x00000008;
    public static final int ACLDEF_NOWRITE   = 0x00000010;
    public static final int ACLDEF_NOALTER   = 0x00000020;
    public static final int ACLDEF_CONTROL   = 0x00000040;
    public static final int ACLDEF_NOCONTROL = 0x00000080;
    public static final int ACLDEF_PERSIST   = 0x00010000;
    public static final int ACLDEF_PRIVMASK  = 0x000000ff;

    public String  resName;    // Resource name
    public String  resType;    // Resource type
    public String  colName;    // Column name
    public int     acldef;     // Default permission
    public int     grpdef;     // Permission for any member of the group
    public ReplyMsg reply;
    public String  owner;      // Owner name
    public String  user;       // User names, 8 characters each
    public byte[]  userperm;   // Permissions for specific user (4 bytes per user)
    public String  grpName;    // Name of group whose permissions are given by grpdef

    public AclItem() {
        resName = null;
        resType = null;
        colName = null;
        acldef = 0;
        grpdef = 0;
        reply = null;
        owner = null;
        user = null;
        userperm = null;
        grpName = null;
    }

    public int getNumUsers() {
        return (user == null) ? 0 : (user.length()/8);
    }

    public String getUserName(int iuser) {
        if ((iuser >= 0) && (iuser < getNumUsers()))
            return new String(user.substring(iuser*8, iuser*8+8));
        return null;
    }

    public int getUserPerm(int iuser) {
        int perm = 0;
        if ((iuser >= 0) && (iuser < getNumUsers())) {
            perm = (int)ServUtil.unpackLong(userperm, iuser*4, 4);
            return perm;
        }
        return perm;
    }

    // Reverse the byte order of all user permission words
    public void reverseUserPermByteOrder() {
        for (int iuser = getNumUsers()-1; iuser >= 0; iuser--) {
            int perm = (int)ServUtil.unpackLong(userperm, iuser*4, 4);
            ServUtil.packLongRev(perm, userperm, iuser*4, 4);
        }
    }

    public static String privToString(int perm) {
         String[] value = {"Y","N"," "};
         String rdstr = ((perm & ACLDEF_READ)   > 0) ? "Y" : (((perm & ACLDEF_NOREAD)    > 0) ? "N" : " ");
         String wrstr = ((perm & ACLDEF_WRITE)  > 0) ? "Y" : (((perm & ACLDEF_NOWRITE)   > 0) ? "N" : " ");
         String alstr = ((perm & ACLDEF_ALTER)  > 0) ? "Y" : (((perm & ACLDEF_NOALTER)   > 0) ? "N" : " ");
         String gtstr = ((perm & ACLDEF_CONTROL)> 0) ? "Y" : (((perm & ACLDEF_NOCONTROL) > 0) ? "N" : " ");
         String str = rdstr + "," + wrstr + "," + alstr + "," + gtstr;
         return str;
    }

    @Override
    public String toString() {
        return new String(
            "Resource=" + resName + " Type=" + resType + " Column=" + colName + " AclDef=" + acldef + " GrpDef=" + grpdef +
            " Owner=" + owner + " User=" + user + " GrpName=" + grpName);
    }
}
