// Stand-in for the Paper server: legacy chat colour codes.
package org.bukkit;

public enum ChatColor {
    GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f'), RESET('r');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }

    /** The text without its colour codes. */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("\u00a7[0-9a-fk-or]", "");
    }
}
