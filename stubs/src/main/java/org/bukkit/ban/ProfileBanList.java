// Stand-in for the Paper server API: the server's ban list of player profiles, in memory; expired bans drop out.
package org.bukkit.ban;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.profile.PlayerProfile;

/**
 * Holds profile bans by UUID in memory only; each lookup first removes entries whose expiry time
 * has passed.
 */
public class ProfileBanList implements BanList<PlayerProfile> {
    private final Map<UUID, BanEntry<PlayerProfile>> bans = new LinkedHashMap<>();
    private synchronized void purge() { bans.values().removeIf(b -> b.getExpiration() != null && b.getExpiration().getTime() <= System.currentTimeMillis()); }
    public synchronized boolean isBanned(PlayerProfile p) { purge(); return bans.containsKey(p.getUniqueId()); }
    public synchronized BanEntry<PlayerProfile> getBanEntry(PlayerProfile p) { purge(); return bans.get(p.getUniqueId()); }
    public synchronized BanEntry<PlayerProfile> addBan(PlayerProfile p, String reason, Date expires, String source) {
        BanEntry<PlayerProfile> entry = new BanEntry<>(p, reason, new Date(), expires, source == null ? "Server" : source);
        bans.put(p.getUniqueId(), entry); return entry;
    }
    public synchronized void pardon(PlayerProfile p) { bans.remove(p.getUniqueId()); }
    public synchronized Set<BanEntry<PlayerProfile>> getBanEntries() { purge(); return new LinkedHashSet<>(bans.values()); }
}
