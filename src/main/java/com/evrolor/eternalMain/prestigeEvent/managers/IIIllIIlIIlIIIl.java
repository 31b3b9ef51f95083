/*
 * Keeps at most one challenge task per player UUID, plus the set of reward names each player has
 * already received. Tasks are restored from the saved-challenges config section, keyed by UUID
 * string, and only the two task constants are accepted. hasTask and isCureDue compare against the
 * stored task, and giveSpecificReward gives one diamond per new reward name.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class IIIllIIlIIlIIIl {
    public static final String CURE_TASK = "cure";
    public static final String NO_ARMOR_TASK = "no-armor";

    final PrestigeEvent plugin;
    final Map<UUID, String> challengeTasks = new HashMap<>();
    final Map<UUID, Set<String>> givenRewards = new HashMap<>();

    public IIIllIIlIIlIIIl(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void restoreSavedChallenges() {
        ConfigurationSection saved = plugin.getConfig().getConfigurationSection("saved-challenges");
        if (saved == null) {
            return;
        }
        // Only top-level keys are read. A value other than the two task names, including null, is
        // dropped.
        for (String key : saved.getKeys(false)) {
            String task = saved.getString(key);
            try {
                if (CURE_TASK.equals(task) || NO_ARMOR_TASK.equals(task)) {
                    // UUID.fromString throws IllegalArgumentException on a malformed key, which is
                    // caught below.
                    challengeTasks.put(UUID.fromString(key), task);
                }
            } catch (IllegalArgumentException notAUuid) {
                // skipped: the key names no player
            }
        }
    }

    public boolean hasTask(Player player, String task) {
        // Calling equals on task means a player with no entry gives false instead of throwing.
        return task.equals(challengeTasks.get(player.getUniqueId()));
    }

    public void clearTask(UUID playerId) {
        challengeTasks.remove(playerId);
    }

    boolean canAssignQuest(Player player) {
        // A quest is offered only to a player who holds no task at all.
        return !challengeTasks.containsKey(player.getUniqueId());
    }

    public boolean isCureDue(Player player) {
        return hasTask(player, CURE_TASK);
    }

    public void sendCureMessage(Player player) {
        player.sendMessage(ChatColor.GREEN + "The beam cures you.");
    }

    public void giveSpecificReward(Player player, String reward) {
        // Set.add returns false for a reward name already given, so each name gives a player one
        // diamond at most.
        if (givenRewards.computeIfAbsent(player.getUniqueId(), id -> new HashSet<>()).add(reward)) {
            player.getInventory().addItem(new ItemStack(Material.DIAMOND));
        }
    }
}
