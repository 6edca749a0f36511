// Stand-in for the Paper server API: a list of bans on targets of type T.
package org.bukkit;

import java.util.Date;
import java.util.Set;

public interface BanList<T> {
    enum Type { PROFILE }
    boolean isBanned(T target);
    BanEntry<T> getBanEntry(T target);
    BanEntry<T> addBan(T target, String reason, Date expires, String source);
    void pardon(T target);
    Set<BanEntry<T>> getBanEntries();
}
