// Stand-in for the Paper server API: a player's profile (UUID and name); equal by UUID.
package org.bukkit.profile;

import java.util.Objects;
import java.util.UUID;

public class PlayerProfile {
    private final UUID id; private final String name;
    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    @Override public boolean equals(Object o) { return o instanceof PlayerProfile p && Objects.equals(id, p.id); }
    @Override public int hashCode() { return Objects.hashCode(id); }
}
