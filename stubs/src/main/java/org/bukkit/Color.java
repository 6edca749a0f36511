// Stand-in for Bukkit's Color: an RGB colour.
package org.bukkit;

/**
 * Holds one RGB value; creation rejects any bits above 24.
 */
public final class Color {
    public static final Color RED = fromRGB(0xFF0000);
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) throw new IllegalArgumentException("Not an RGB value: " + rgb);
        return new Color(rgb);
    }

    public int asRGB() { return rgb; }
}
