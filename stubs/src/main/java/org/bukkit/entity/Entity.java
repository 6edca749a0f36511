// Stand-in for the Paper server API: an entity in a world (not drawn, heard or saved; no physics; ticks only count up).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;

public class Entity implements PersistentDataHolder {
    protected UUID uuid = UUID.randomUUID();
    protected Location location;
    protected boolean removed, dead;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private int ticksLived;
    private String customName;
    private boolean invisible, glowing;

    public UUID getUniqueId() { return uuid; }
    public World getWorld() { return location == null ? null : location.getWorld(); }
    public Location getLocation() { return location == null ? null : location.clone(); }
    /** Host: sets the position without moving the entity between worlds. */
    public void place(Location l) { location = l.clone(); }
    public boolean teleport(Location to) {
        World from = getWorld();
        location = to.clone();
        if (from != to.getWorld() && !removed) { if (from != null) from.drop(this); to.getWorld().add(this); }
        return true;
    }
    public void setRotation(float yaw, float pitch) { location.setYaw(yaw); location.setPitch(pitch); }
    public void remove() { removed = true; World w = getWorld(); if (w != null) w.drop(this); }
    public boolean isValid() { return !removed && !dead && getWorld() != null && getWorld().entity(uuid) == this; }
    public boolean isDead() { return dead || removed; }
    public int getTicksLived() { return ticksLived; }
    /** Host: one server tick of this entity. */
    public void tick() { ticksLived++; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public String getName() { return customName != null ? customName : getClass().getSimpleName(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    /**
     * setCustomNameVisible, setSilent, setGravity and setPersistent all ignore their argument in
     * this stub; in Bukkit each changes the entity's state.
     */
    public void setCustomNameVisible(boolean v) {}
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    public void setSilent(boolean v) {}
    public void setGravity(boolean v) {}
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean v) { glowing = v; }
    public void setPersistent(boolean v) {}
}
