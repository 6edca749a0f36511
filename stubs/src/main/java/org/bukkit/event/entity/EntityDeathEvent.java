// Stand-in for the Paper server API: a living entity died; drops and experience may be changed.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class EntityDeathEvent extends EntityEvent {
    private final List<ItemStack> drops; private int exp;
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops, int exp) { super(entity); this.drops = drops; this.exp = exp; }
    public List<ItemStack> getDrops() { return drops; }
    public int getDroppedExp() { return exp; }
    public void setDroppedExp(int exp) { this.exp = exp; }
}
