// Stand-in for the Paper server API: a sniffer.
package org.bukkit.entity;

public class Sniffer extends LivingEntity {
    public Sniffer() { getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).setBaseValue(14); setHealth(14); }
}
