// Stand-in for the Paper server API: a living entity (mob members such as target, AI and age live here too; no collisions, pickup or despawning).
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.inventory.EntityEquipment;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = Attribute.MAX_HEALTH.defaultValue();
    private LivingEntity target;
    private boolean ai = true;

    public AttributeInstance getAttribute(Attribute a) { return attributes.computeIfAbsent(a, AttributeInstance::new); }
    public double getHealth() { return health; }
    public void setHealth(double h) {
        if (h < 0 || h > getAttribute(Attribute.MAX_HEALTH).getValue()) throw new IllegalArgumentException("Health must be between 0 and " + getAttribute(Attribute.MAX_HEALTH).getValue() + ", but was " + h);
        health = h;
    }
    /** Host: takes damage after the damage event allowed it; death follows on the next tick. */
    public void loseHealth(double amount) { health = Math.max(0, health - amount); }
    public EntityEquipment getEquipment() { return equipment; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) {
        EntityTargetLivingEntityEvent e = new EntityTargetLivingEntityEvent(this, t);
        Bukkit.getPluginManager().callEvent(e);
        if (!e.isCancelled()) target = e.getTarget();
    }
    /** Host: one tick; a mob with AI walks on the level toward its target in the same world, at its movement speed. */
    @Override public void tick() {
        super.tick();
        if (!ai || target == null || !target.isValid() || target.getWorld() != getWorld()) return;
        double dx = target.getLocation().getX() - location.getX(), dz = target.getLocation().getZ() - location.getZ(), d = Math.hypot(dx, dz);
        if (d <= 1) return;
        double step = Math.min(d - 1, getAttribute(Attribute.MOVEMENT_SPEED).getValue());
        location.add(dx / d * step, 0, dz / d * step);
        location.setYaw((float) Math.toDegrees(Math.atan2(-dx, dz)));
    }
    public boolean hasAI() { return ai; }
    public void setAI(boolean v) { ai = v; }
    public void setCollidable(boolean v) {}
    public void setCanPickupItems(boolean v) {}
    public void setRemoveWhenFarAway(boolean v) {}
    public void setAdult() {}
    /** Host: marks the entity dead (after its death event). */
    public void die() { dead = true; }
}
