/*
 * Decides whether a server name is in profile scope. The name is lowercased and hyphens become
 * underscores, so "Giedi-Prime" matches. It then checks five realm names, and three lobby names
 * too when lobbies are included; null is never allowed.
 */
package com.example.dunerealms;

import java.util.Locale;
import java.util.Set;

final class NetworkProfileScope {
    static boolean allowed(String name, boolean includeLobbies) {
        if (name == null) return false;
        String normalized = name.toLowerCase(Locale.ROOT).replace('-', '_');
        return Set.of("arrakis", "giedi_prime", "kaitain", "caladan", "sigma_draconis_iv").contains(normalized)
                || includeLobbies && Set.of("spacing_guild", "lobby", "guild_lobby").contains(normalized);
    }
}
