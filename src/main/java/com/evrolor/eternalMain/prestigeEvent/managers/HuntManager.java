/*
 * Runs a timed hunt centred on one player, whose UUID is stored as greedyPlayer. startHunt records
 * the player and world and starts a per-tick trail task, a border task every 600 ticks and two
 * once-a-second tasks. updateHunt ends the hunt once huntActive is false or huntEndTime has
 * passed: it cancels huntTask and any dragTask and restores the border. tickGreedyPlayer starts a
 * drag task that pulls the player toward the beam while they are more than 50 blocks from it.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class HuntManager {
    final PrestigeEvent plugin;
    boolean huntActive;
    UUID greedyPlayer;
    long huntEndTime;
    double originalBorderSize;
    private World huntWorld;
    private BukkitTask huntTask;
    private BukkitTask dragTask;

    public HuntManager(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void restoreSavedHunt() {
        ConfigurationSection saved = plugin.getConfig().getConfigurationSection("saved-hunt");
        if (saved != null) {
            // Resumed 20 ticks later with the saved UUID string, end time and border size.
            new GreedyHuntTask(this, saved.getString("greedy"), saved.getLong("end-time"),
                    saved.getDouble("border-size")).runTaskLater(plugin, 20L);
        }
    }

    void startHunt(Player player) {
        greedyPlayer = player.getUniqueId();
        huntActive = true;
        huntWorld = player.getWorld();
        new HuntTrailTask(this).runTaskTimer(plugin, 0L, 1L);
        new BorderShrinkTask(this, huntWorld).runTaskTimer(plugin, 0L, 600L);
        huntTask = new HuntManager$12(this).runTaskTimer(plugin, 20L, 20L);
        new HuntManager$13(this).runTaskTimer(plugin, 20L, 20L);
    }

    void updateHunt() {
        // huntEndTime is wall-clock milliseconds. Until it passes, an active hunt keeps running.
        if (huntActive && System.currentTimeMillis() < huntEndTime) {
            return;
        }
        huntActive = false;
        huntTask.cancel();
        if (dragTask != null) {
            dragTask.cancel();
            dragTask = null;
        }
        // The border is restored only for a size from 1 to 6.0E7, so an unset 0.0 leaves it
        // unchanged.
        if (originalBorderSize >= 1.0 && originalBorderSize <= 6.0E7) {
            huntWorld.getWorldBorder().setSize(originalBorderSize);
        }
    }

    void tickGreedyPlayer(Player player) {
        Location beam = plugin.getBeamManager().getBeamLocation();
        // The same-world check comes first because Location.distance throws across worlds.
        boolean strayed = beam != null && beam.getWorld() == player.getWorld()
                && player.getLocation().distance(beam) > 50;
        // dragTask doubles as the flag, so at most one drag task runs. It stops once the player is
        // back within 50 blocks or the beam is gone.
        if (strayed && dragTask == null) {
            dragTask = new HuntManager$15(this, player).runTaskTimer(plugin, 0L, 5L);
        } else if (!strayed && dragTask != null) {
            dragTask.cancel();
            dragTask = null;
        }
    }

    void dragPlayerToBeam(Player player) {
        // The player is fetched again by UUID, so one who has logged out is skipped.
        Player online = Bukkit.getPlayer(player.getUniqueId());
        if (online == null) {
            return;
        }
        Location beam = plugin.getBeamManager().getBeamLocation();
        // Velocity points from the player toward the beam at 0.8 blocks per tick.
        online.setVelocity(beam.toVector().subtract(online.getLocation().toVector()).normalize().multiply(0.8));
    }
}
