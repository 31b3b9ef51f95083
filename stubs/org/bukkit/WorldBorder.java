// Stand-in for the server API (Bukkit): a world's border; a size change over time moves with the server ticks.
package org.bukkit;

/**
 * Offers only getSize and the size and centre setters of Bukkit's WorldBorder, and unlike Bukkit
 * records each setter call in the world's received list.
 */
public class WorldBorder {
    private final World world;
    private double fromSize = 5.9999968E7;
    private double toSize = 5.9999968E7;
    private long startTick;
    private long ticks;
    private double centerX;
    private double centerZ;

    public WorldBorder(World world) {
        this.world = world;
    }

    private long now() {
        return world.server().getScheduler().getCurrentTick();
    }

    public double getSize() {
        long done = now() - startTick;
        if (ticks <= 0 || done >= ticks) {
            return toSize;
        }
        return fromSize + (toSize - fromSize) * done / ticks;
    }

    public void setSize(double newSize) {
        setSize(newSize, 0L);
    }

    public void setSize(double newSize, long seconds) {
        if (newSize < 1.0 || newSize > 6.0E7) {
            throw new IllegalArgumentException("newSize must be between 1.0D and 6.0E7D");
        }
        if (seconds < 0) {
            throw new IllegalArgumentException("seconds cannot be lower than 0");
        }
        fromSize = getSize();
        toSize = newSize;
        startTick = now();
        ticks = seconds * 20;
        world.received.add("border size " + World.round(newSize) + " over " + seconds + "s");
    }

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
        world.received.add("border center " + World.round(x) + "," + World.round(z));
    }

    public void setCenter(Location center) {
        setCenter(center.getX(), center.getZ());
    }
}
