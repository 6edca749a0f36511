// Stand-in for Bukkit's ChatColor: legacy section-sign colour and format codes.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), YELLOW('e'), WHITE('f');

    private static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789abcdefklmnorx";
    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override public String toString() { return "" + COLOR_CHAR + code; }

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
