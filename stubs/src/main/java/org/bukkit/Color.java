// Stand-in for Bukkit's Color: an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF), BLACK = fromRGB(0), RED = fromRGB(0xFF0000),
            GREEN = fromRGB(0x008000), BLUE = fromRGB(0x0000FF), YELLOW = fromRGB(0xFFFF00), ORANGE = fromRGB(0xFFA500),
            AQUA = fromRGB(0x00FFFF), PURPLE = fromRGB(0x800080), GRAY = fromRGB(0x808080);
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    public static Color fromRGB(int rgb) {
        if ((rgb & ~0xFFFFFF) != 0) throw new IllegalArgumentException("Not an RGB value: " + rgb);
        return new Color(rgb);
    }
    public static Color fromRGB(int red, int green, int blue) {
        if ((red | green | blue) >>> 8 != 0) throw new IllegalArgumentException("Channels are 0..255");
        return new Color(red << 16 | green << 8 | blue);
    }

    public int asRGB() { return rgb; }
    public int getRed() { return rgb >> 16 & 0xFF; }
    public int getGreen() { return rgb >> 8 & 0xFF; }
    public int getBlue() { return rgb & 0xFF; }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return String.format("Color[#%06x]", rgb); }
}
