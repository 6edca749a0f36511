// Stand-in for Bukkit's ChatColor: legacy section-sign colour and format codes.
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnorx";
    private final char code;

    ChatColor(char code) { this.code = code; }

    public char getChar() { return code; }
    @Override public String toString() { return "" + COLOR_CHAR + code; }

    public static ChatColor getByChar(char c) {
        for (ChatColor color : values()) if (color.code == Character.toLowerCase(c)) return color;
        return null;
    }

    public static String stripColor(String text) {
        return text == null ? null : text.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-orx]", "");
    }

    /** Turns altChar followed by a code character into the section sign and that code. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++)
            if (c[i] == altChar && CODES.indexOf(Character.toLowerCase(c[i + 1])) >= 0) {
                c[i] = COLOR_CHAR;
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        return new String(c);
    }
}
