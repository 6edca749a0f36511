// Stand-in for the Paper server API: an entity was added to a world (spawned, joined or loaded).
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityEvent;

public class EntityAddToWorldEvent extends EntityEvent {
    public EntityAddToWorldEvent(Entity entity) { super(entity); }
}
