// Stand-in for the server API (Bukkit): an RGB colour.
package org.bukkit;

/**
 * Only four of Bukkit's named colours exist here, and toString gives rgb(r,g,b), where Bukkit's
 * Color writes a hexadecimal form.
 */
public final class Color {
    public static final Color WHITE = fromRGB(0xFF, 0xFF, 0xFF);
    public static final Color AQUA = fromRGB(0x00, 0xFF, 0xFF);
    public static final Color RED = fromRGB(0xFF, 0x00, 0x00);
    public static final Color BLUE = fromRGB(0x00, 0x00, 0xFF);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public static Color fromRGB(int red, int green, int blue) {
        check("Red", red);
        check("Green", green);
        check("Blue", blue);
        return new Color(red, green, blue);
    }

    private static void check(String channel, int value) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(channel + "[" + value + "] is not between 0-255");
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).red == red && ((Color) o).green == green && ((Color) o).blue == blue;
    }

    @Override
    public int hashCode() {
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public String toString() {
        return "rgb(" + red + "," + green + "," + blue + ")";
    }
}
