// Stand-in for the server API (Bukkit): chat colour codes; toString gives the section sign and the code.
package org.bukkit;

public enum ChatColor {
    BLUE('9'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GRAY('7'),
    GREEN('a'),
    RED('c'),
    LIGHT_PURPLE('d'),
    WHITE('f'),
    BOLD('l');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
