/*
 * Keeps the plugin for scheduling and gives package code two sweeps over the online players: one
 * sends each of them a chat message, and the other resets each player's tab-list name.
 * scheduleRemoval starts a ColoredNameRemovalTask after the given delay in ticks.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class ColoredNameManager {
    final PrestigeEvent plugin;

    public ColoredNameManager(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void scheduleRemoval(long delay) {
        new ColoredNameRemovalTask(this).runTaskLater(plugin, delay);
    }

    void broadcast(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(message);
        }
    }

    void removeAllColoredNames() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Passing null resets the list name to the player's default name.
            player.setPlayerListName(null);
        }
    }
}
