// Stand-in for the Paper server API: one ban record.
package org.bukkit;

import java.util.Date;

/**
 * Unlike Bukkit's BanEntry interface, this class is built directly and has no setters, save or
 * remove.
 */
public class BanEntry<T> {
    private final T target; private final String reason, source; private final Date created, expiration;
    public BanEntry(T target, String reason, Date created, Date expiration, String source) {
        this.target = target; this.reason = reason; this.created = created; this.expiration = expiration; this.source = source;
    }
    public T getBanTarget() { return target; }
    public String getReason() { return reason; }
    public Date getCreated() { return created; }
    public Date getExpiration() { return expiration; }
    public String getSource() { return source; }
}
