// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit;

public final class ChatColor {
    /** Turns the alternate char before a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char alt, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(alt)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }
}
