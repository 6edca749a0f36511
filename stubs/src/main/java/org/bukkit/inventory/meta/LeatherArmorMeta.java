// Stand-in for Bukkit's LeatherArmorMeta: item meta of leather armour, with its dye colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends Damageable {
    /** Undyed leather. */
    public static final Color DEFAULT_COLOR = Color.fromRGB(0xA06540);
    private Color color = DEFAULT_COLOR;

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color == null ? DEFAULT_COLOR : color; }
    @Override public LeatherArmorMeta clone() { return (LeatherArmorMeta) super.clone(); }
    @Override public boolean equals(Object o) { return super.equals(o) && ((LeatherArmorMeta) o).color.equals(color); }
    @Override public int hashCode() { return super.hashCode() * 31 + color.hashCode(); }
}
