// Stand-in for Bukkit's item Damageable: item meta of a tool or armour piece, with the damage it has taken.
package org.bukkit.inventory.meta;

public class Damageable extends ItemMeta {
    private int damage;

    public int getDamage() { return damage; }
    public void setDamage(int damage) { this.damage = Math.max(0, damage); }
    @Override public boolean equals(Object o) { return super.equals(o) && ((Damageable) o).damage == damage; }
}
