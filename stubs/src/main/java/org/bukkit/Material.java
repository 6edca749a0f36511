// Stand-in for Bukkit's Material: the items and blocks the plug-in, its menus and its worlds name, with the properties asked of them.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

/** Flags: a air, i item, b block, s solid; the number is the maximum durability. */
public enum Material {
    /**
     * Only these constants exist, so valueOf fails and matchMaterial gives null for every other
     * Bukkit material name.
     */
    AIR("ab"), WATER("b"), LAVA("b"), BEDROCK("ibs"), STONE("ibs"), GRASS_BLOCK("ibs"), SAND("ibs"), RED_SAND("ibs"),
    SANDSTONE("ibs"), ICE("ibs"), SNOW("ib"), POWDER_SNOW("b"), CACTUS("ibs"), MAGMA_BLOCK("ibs"), TERRACOTTA("ibs"),
    BROWN_TERRACOTTA("ibs"), BLACK_CONCRETE("ibs"), RED_CONCRETE("ibs"), LIME_CONCRETE("ibs"), SHROOMLIGHT("ibs"),
    BONE_BLOCK("ibs"), WATER_CAULDRON("bs"), LADDER("ib"), ORANGE_BANNER("ib"), OAK_DOOR("ib"), CHEST("ibs"),
    ENDER_CHEST("ibs"), LOOM("ibs"), BEACON("ibs"), BARRIER("ibs"), PLAYER_HEAD("ib"), ORANGE_STAINED_GLASS_PANE("ibs"),
    YELLOW_STAINED_GLASS_PANE("ibs"), GRAY_STAINED_GLASS_PANE("ibs"), PURPLE_STAINED_GLASS_PANE("ibs"),
    BLUE_STAINED_GLASS_PANE("ibs"), GREEN_STAINED_GLASS_PANE("ibs"), RED_STAINED_GLASS_PANE("ibs"),
    BLACK_STAINED_GLASS_PANE("ibs"),
    PAPER("i"), ARROW("i"), CLOCK("i"), COMPASS("i"), WRITABLE_BOOK("i"), GOLD_INGOT("i"), EMERALD("i"), LIME_DYE("i"),
    GRAY_DYE("i"), ORANGE_DYE("i"), BUCKET("i"), WATER_BUCKET("i"), LAVA_BUCKET("i"), SHIELD("i", 336), IRON_AXE("i", 250),
    IRON_PICKAXE("i", 250), DIAMOND_PICKAXE("i", 1561), LEATHER_CHESTPLATE("i", 80), LEATHER_BOOTS("i", 65),
    IRON_HELMET("i", 165);

    private final String flags;
    private final short durability;

    Material(String flags) { this(flags, 0); }
    Material(String flags, int durability) { this.flags = flags; this.durability = (short) durability; }

    public boolean isAir() { return flags.indexOf('a') >= 0; }
    public boolean isItem() { return flags.indexOf('i') >= 0; }
    public boolean isSolid() { return flags.indexOf('s') >= 0; }
    public short getMaxDurability() { return durability; }
    public int getMaxStackSize() {
        return durability > 0 || name().endsWith("_BUCKET") ? 1 : this == BUCKET || name().endsWith("_BANNER") ? 16 : 64;
    }

    public BlockData createBlockData() {
        if (flags.indexOf('b') < 0) throw new IllegalArgumentException(this + " is not a block");
        return switch (this) {
            case WATER, LAVA -> new Levelled(this, 0, 15);
            case WATER_CAULDRON -> new Levelled(this, 1, 3);
            default -> new BlockData(this);
        };
    }

    /** Case-insensitive; null when unknown. */
    public static Material matchMaterial(String name) {
        try {
            // Only upper-cases the name: a "minecraft:" prefix or spaces in place of underscores
            // give null here, while Bukkit's matchMaterial accepts both; a null name throws
            // NullPointerException.
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
