// Stand-in for Bukkit's Material: the items and blocks the plug-in, its menus and its worlds name, with the properties asked of them.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Levelled;

/** Flags: a air, i item, b block, s solid, p passable, l liquid; the number is the maximum durability. */
public enum Material {
    AIR("abp"), CAVE_AIR("abp"), VOID_AIR("abp"), WATER("bpl"), LAVA("bpl"),
    BEDROCK("ibs"), STONE("ibs"), DIRT("ibs"), GRASS_BLOCK("ibs"), SAND("ibs"), RED_SAND("ibs"), SANDSTONE("ibs"),
    GRAVEL("ibs"), GLASS("ibs"), ICE("ibs"), SNOW("ibp"), SNOW_BLOCK("ibs"), POWDER_SNOW("bp"), CACTUS("ibs"),
    MAGMA_BLOCK("ibs"), OAK_LOG("ibs"), OAK_PLANKS("ibs"), OAK_LEAVES("ibs"), TERRACOTTA("ibs"), BROWN_TERRACOTTA("ibs"),
    ORANGE_TERRACOTTA("ibs"), BLACK_CONCRETE("ibs"), RED_CONCRETE("ibs"), LIME_CONCRETE("ibs"), SHROOMLIGHT("ibs"),
    BONE_BLOCK("ibs"), GLOWSTONE("ibs"), CAULDRON("ibs"), WATER_CAULDRON("bs"), LADDER("ib"), ORANGE_BANNER("ibp"),
    OAK_DOOR("ib"), CHEST("ibs"), ENDER_CHEST("ibs"), LOOM("ibs"), BEACON("ibs"), BARRIER("ibs"), PLAYER_HEAD("ib"),
    GLASS_PANE("ibs"), WHITE_STAINED_GLASS_PANE("ibs"), ORANGE_STAINED_GLASS_PANE("ibs"), MAGENTA_STAINED_GLASS_PANE("ibs"),
    LIGHT_BLUE_STAINED_GLASS_PANE("ibs"), YELLOW_STAINED_GLASS_PANE("ibs"), LIME_STAINED_GLASS_PANE("ibs"),
    PINK_STAINED_GLASS_PANE("ibs"), GRAY_STAINED_GLASS_PANE("ibs"), LIGHT_GRAY_STAINED_GLASS_PANE("ibs"),
    CYAN_STAINED_GLASS_PANE("ibs"), PURPLE_STAINED_GLASS_PANE("ibs"), BLUE_STAINED_GLASS_PANE("ibs"),
    BROWN_STAINED_GLASS_PANE("ibs"), GREEN_STAINED_GLASS_PANE("ibs"), RED_STAINED_GLASS_PANE("ibs"),
    BLACK_STAINED_GLASS_PANE("ibs"),
    PAPER("i"), ARROW("i"), CLOCK("i"), COMPASS("i"), BOOK("i"), WRITABLE_BOOK("i"), GOLD_INGOT("i"), EMERALD("i"),
    LIME_DYE("i"), GRAY_DYE("i"), ORANGE_DYE("i"), RED_DYE("i"), BUCKET("i"), WATER_BUCKET("i"), LAVA_BUCKET("i"),
    SHIELD("i", 336), IRON_AXE("i", 250), IRON_SWORD("i", 250), IRON_PICKAXE("i", 250), DIAMOND_SWORD("i", 1561),
    DIAMOND_PICKAXE("i", 1561), LEATHER_HELMET("i", 55), LEATHER_CHESTPLATE("i", 80), LEATHER_LEGGINGS("i", 75),
    LEATHER_BOOTS("i", 65), IRON_HELMET("i", 165), IRON_CHESTPLATE("i", 240), IRON_LEGGINGS("i", 225), IRON_BOOTS("i", 195);

    private final String flags;
    private final short durability;

    Material(String flags) { this(flags, 0); }
    Material(String flags, int durability) { this.flags = flags; this.durability = (short) durability; }

    public boolean isAir() { return flags.indexOf('a') >= 0; }
    public boolean isItem() { return flags.indexOf('i') >= 0; }
    public boolean isBlock() { return flags.indexOf('b') >= 0; }
    public boolean isSolid() { return flags.indexOf('s') >= 0; }
    /** A block nothing collides with (air, liquids, thin layers); asked by the server's Block. */
    public boolean isPassable() { return flags.indexOf('p') >= 0; }
    public boolean isLiquid() { return flags.indexOf('l') >= 0; }
    public short getMaxDurability() { return durability; }
    public int getMaxStackSize() {
        return durability > 0 || name().endsWith("_BUCKET") ? 1 : this == BUCKET || name().endsWith("_BANNER") ? 16 : 64;
    }

    public BlockData createBlockData() {
        if (!isBlock()) throw new IllegalArgumentException(this + " is not a block");
        return switch (this) {
            case WATER, LAVA -> new Levelled(this, 0, 15);
            case WATER_CAULDRON -> new Levelled(this, 1, 3);
            default -> new BlockData(this);
        };
    }

    /** Case-insensitive, with an optional "minecraft:" prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            return valueOf(n);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
