// Stand-in for the server API (Bukkit): a flat world (ground at y=64) that records what is shown in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    /** Top of the flat ground: getHighestBlockYAt gives it, falling blocks and items land on it. */
    public static final int GROUND_Y = 64;
    /** Players within this many blocks of a particle, sound or lightning get it too. */
    public static final double RANGE = 64;

    private final Server server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final WorldBorder border = new WorldBorder(this);
    /**
     * What was shown or done in this world, oldest first: "particle DUST 5 at 1.5,65.0,0.0 dust rgb(255,0,0) 1.0",
     * "sound BLOCK_BEACON_AMBIENT 1.0 0.5 at 0.0,64.0,0.0", "lightning at x,y,z", "spawn ItemDisplay#3 at x,y,z",
     * "remove ItemDisplay#3", "landed FallingBlock#4 CRYING_OBSIDIAN at x,y,z", "border size 100.0 over 30s",
     * "border center 0.0,0.0".
     */
    public final List<String> received = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Server server() {
        return server;
    }

    /** Coordinates as entries write them: rounded to 2 decimals, e.g. "1.5,65.0,0.0". */
    public static String xyz(Location at) {
        return round(at.getX()) + "," + round(at.getY()) + "," + round(at.getZ());
    }

    public static String round(double value) {
        return Double.toString(Math.round(value * 100) / 100.0);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) {
                players.add(player);
            }
        }
        return players;
    }

    /** Live entities, players first. */
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(getPlayers());
        all.addAll(entities);
        return all;
    }

    public Collection<Entity> getNearbyEntities(Location at, double dx, double dy, double dz) {
        List<Entity> near = new ArrayList<>();
        for (Entity entity : getEntities()) {
            Location l = entity.getLocation();
            if (Math.abs(l.getX() - at.getX()) <= dx && Math.abs(l.getY() - at.getY()) <= dy
                    && Math.abs(l.getZ() - at.getZ()) <= dz) {
                near.add(entity);
            }
        }
        return near;
    }

    /** Records the entry on the world and on each player of the world within RANGE of the place. */
    private void broadcast(Location at, String entry) {
        received.add(entry);
        for (Player player : getPlayers()) {
            if (player.getLocation().distanceSquared(new Location(this, at.getX(), at.getY(), at.getZ()))
                    <= RANGE * RANGE) {
                player.received.add(entry);
            }
        }
    }

    public void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        spawnParticle(particle, at, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        broadcast(at, particle.describe(count, at, data));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        broadcast(at, "sound " + sound + " " + volume + " " + pitch + " at " + xyz(at));
    }

    public int getMinHeight() {
        return -64;
    }

    public int getHighestBlockYAt(Location at) {
        return GROUND_Y;
    }

    public LightningStrike strikeLightningEffect(Location at) {
        broadcast(at, "lightning at " + xyz(at));
        return new LightningStrike(this, at);
    }

    public WorldBorder getWorldBorder() {
        return border;
    }

    /** Spawns an entity of the given type; the type needs a public (World, Location) constructor. */
    public <T extends Entity> T spawn(Location at, Class<T> type) {
        try {
            return add(type.getConstructor(World.class, Location.class).newInstance(this, at.clone()));
        } catch (ReflectiveOperationException error) {
            throw new IllegalArgumentException("Cannot spawn an entity for " + type.getName(), error);
        }
    }

    public FallingBlock spawnFallingBlock(Location at, BlockData data) {
        return add(new FallingBlock(this, at.clone(), data));
    }

    public Item dropItem(Location at, ItemStack item) {
        return add(new Item(this, at.clone(), item));
    }

    private <T extends Entity> T add(T entity) {
        entities.add(entity);
        received.add("spawn " + entity + " at " + xyz(entity.getLocation()));
        return entity;
    }

    /** Called by Entity.remove(). */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            received.add("remove " + entity);
        }
    }

    /** Called by Entity.teleport() when an entity changes worlds. */
    public void moveEntity(Entity entity, World to) {
        if (entities.remove(entity)) {
            to.entities.add(entity);
        }
    }

    /** One tick of the world: falling blocks and items fall (gravity 0.04, drag 0.98) until they land. */
    public void tickEntities() {
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity instanceof FallingBlock || entity instanceof Item) {
                entity.fall();
            }
        }
    }
}
