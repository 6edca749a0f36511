// Stand-in for the Paper server API: a list of bans on targets of type T.
package org.bukkit;

public interface BanList<T> {
    enum Type { PROFILE }
}
