// Stand-in for Bukkit's LeatherArmorMeta: item meta of leather armour, with its dye colour.
package org.bukkit.inventory.meta;

import org.bukkit.Color;

public class LeatherArmorMeta extends Damageable {
    /** Undyed leather. */
    private Color color = Color.fromRGB(0xA06540);

    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    @Override public boolean equals(Object o) { return super.equals(o) && ((LeatherArmorMeta) o).color.asRGB() == color.asRGB(); }
}
