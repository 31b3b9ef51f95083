// Stand-in for the server API (Bukkit): a player, recording what was shown to or done with them.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class Player extends LivingEntity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Set<Entity> hidden = new HashSet<>();
    private String playerListName;
    /**
     * What the player got, oldest first: "chat <text>", "title <title> | <subtitle>",
     * "sound BLOCK_BEACON_AMBIENT 1.0 0.5 at 0.0,64.0,0.0", "particle DUST 5 at 1.5,65.0,0.0 dust rgb(255,0,0) 1.0",
     * "teleport 1.0,64.0,3.0", "velocity 0.0,1.2,0.0", "lightning at x,y,z", "hidden ItemDisplay#3",
     * "shown ItemDisplay#3", "list name <name>", "level 3", "exp 0.25". World particles, sounds and lightning within World.RANGE blocks are copied here.
     */
    public final List<String> received = new ArrayList<>();

    /** Offline-mode identity, as the server gives it: a UUID from "OfflinePlayer:" + name. */
    public Player(World world, Location location, String name) {
        super(world, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getOnlinePlayers().contains(this);
    }

    @Override
    public boolean isValid() {
        return isOnline() && !isDead();
    }

    public void sendMessage(String message) {
        received.add("chat " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        received.add("title " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        received.add("sound " + sound + " " + volume + " " + pitch + " at " + World.xyz(at));
    }

    @Override
    public boolean teleport(Location to) {
        boolean moved = super.teleport(to);
        if (moved) {
            received.add("teleport " + World.xyz(to));
        }
        return moved;
    }

    @Override
    public void setVelocity(Vector velocity) {
        super.setVelocity(velocity);
        received.add("velocity " + World.round(velocity.getX()) + "," + World.round(velocity.getY()) + ","
                + World.round(velocity.getZ()));
    }

    public void hideEntity(Plugin plugin, Entity entity) {
        if (entity != this && hidden.add(entity)) {
            received.add("hidden " + entity);
        }
    }

    public void showEntity(Plugin plugin, Entity entity) {
        if (hidden.remove(entity)) {
            received.add("shown " + entity);
        }
    }

    /** Shows a particle to this player only. */
    public <T> void spawnParticle(Particle particle, Location at, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data) {
        received.add(particle.describe(count, at, data));
    }

    /** The name in the tab list; null resets it to the player's name. */
    public void setPlayerListName(String name) {
        playerListName = name == null ? this.name : name;
        received.add("list name " + playerListName);
    }

    public void setLevel(int level) {
        if (level < 0) {
            throw new IllegalArgumentException("Experience level must not be negative (" + level + ")");
        }
        received.add("level " + level);
    }

    public void setExp(float exp) {
        if (exp < 0.0f || exp > 1.0f) {
            throw new IllegalArgumentException("Experience progress must be between 0.0 and 1.0 (" + exp + ")");
        }
        received.add("exp " + World.round(exp));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public String toString() {
        return name;
    }
}
