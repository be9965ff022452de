// SPD Server replacement (stand-in, not the real server): one entry of the in-memory password database
// (the fields the password manager lists: protocol.md §4.10, PassItem/PassTableModel).
package spdserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class User {
    /** expire / timeout value meaning "no limit" (the client shows it as 0) */
    public static final int NO_LIMIT = 24855;
    /** allowed-failures value meaning "unlimited" (the client shows it as 0) */
    public static final int UNLIMITED = Integer.MAX_VALUE;
    /** lowest auth level that may log in ACL-special (levels 0-3 normal, 4-7 special) */
    public static final int SPECIAL_LEVEL = 4;
    /** perf class values as the psmgr commands give them */
    public static final int PERF_LOW = 1, PERF_MED = 2, PERF_HIGH = 3;

    public String name;                 // as defined (compare case-insensitively; the map key is upper-case)
    public String password;
    public int authLevel;               // 0-7
    public int perfClass = PERF_LOW;    // 1 low, 2 med, 3 high
    public List<String> groups = new ArrayList<>();   // at most 5 in the client's list
    public String ip = "";              // "" = any client address, else the only address allowed
    public int expireDays = NO_LIMIT;   // password lifetime in days from pwLastMod
    public int timeout = NO_LIMIT;      // login timeout (stored and listed)
    public int allowedFails = UNLIMITED;
    public int failCount;               // accrued failures since the last good login
    public Date lastLogin;              // null = never
    public Date pwLastMod = new Date();

    public User(String name, String password, int authLevel) {
        this.name = name;
        this.password = password;
        this.authLevel = authLevel;
    }

    public boolean isSpecial() { return authLevel >= SPECIAL_LEVEL; }

    public boolean inGroup(String g) {
        for (String x : groups) if (x.equalsIgnoreCase(g)) return true;
        return false;
    }

    /** the password has passed its lifetime */
    public boolean expired(Date now) {
        return expireDays > 0 && expireDays != NO_LIMIT
            && now.getTime() > pwLastMod.getTime() + expireDays * 86400000L;
    }

    /** days left before the password expires, NO_LIMIT if it never does */
    public int daysLeft(Date now) {
        if (expireDays <= 0 || expireDays == NO_LIMIT) return NO_LIMIT;
        long left = (pwLastMod.getTime() + expireDays * 86400000L - now.getTime()) / 86400000L;
        return (int) Math.max(0, left);
    }

    public boolean locked() { return allowedFails != UNLIMITED && allowedFails > 0 && failCount >= allowedFails; }

    /** the client's levelPerf word: bits 0-2 auth level, 0x20 low / 0x40 med / 0x80 high perf class */
    public int levelPerf() {
        int perf = perfClass == PERF_HIGH ? 0x80 : perfClass == PERF_MED ? 0x40 : 0x20;
        return (authLevel & 7) | perf;
    }

    /** date text the client parses ("EEE MMM dd HH:mm:ss yyyy", Locale US) */
    public static String date(Date d) {
        return d == null ? "" : new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US).format(d);
    }

    public String toString() { return name + " level " + authLevel + " groups " + groups; }
}
