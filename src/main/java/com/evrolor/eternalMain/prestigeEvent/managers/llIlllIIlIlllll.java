/*
 * Hands out quests from the config to a list of players and tracks their progress. startQuests
 * must run first: it sets the phase flags, starts a QuestAssignTask every 20 ticks from tick 1 and
 * a QuestTickTask every 20 ticks from tick 20. assignQuestToPlayer picks quests in turn from the
 * config, and progressQuest advances and completes them. Each completed quest adds a greed piece
 * and can schedule a delayed warning; tickQuests drops offline players and marks the phase
 * complete once the assign task is cancelled and no quests remain.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class llIlllIIlIlllll {
    /**
     * progressQuest schedules a GreedWarningTask only while a player's piece count is at most this
     * array's length, 3.
     */
    public static final String[] GREED_WARNINGS = {
            ChatColor.RED + "One piece taken. Greed is watching.",
            ChatColor.RED + "Two pieces taken. Greed grows.",
            ChatColor.DARK_RED + "Three pieces taken. Greed has you."
    };

    final PrestigeEvent plugin;
    boolean questSystemActive;
    boolean phaseComplete;
    final Map<UUID, ActiveQuest> activeQuests = new HashMap<>();
    final Map<UUID, Integer> greedPieces = new HashMap<>();
    QuestAssignTask assignTask;
    /**
     * A single counter across all players, so the quest order continues from one player to the
     * next.
     */
    int questsGiven;

    public llIlllIIlIlllll(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public static class ActiveQuest {
        public final String type;
        public final String target;
        final int amount;
        int progress;

        ActiveQuest(String type, String target, int amount) {
            this.type = type;
            this.target = target;
            this.amount = amount;
        }
    }

    public void startQuests(List<Player> selected) {
        questSystemActive = true;
        phaseComplete = false;
        assignTask = new QuestAssignTask(this, new ArrayList<>(selected), plugin.getChallengeTaskManager());
        assignTask.runTaskTimer(plugin, 1L, 20L);
        new QuestTickTask(this).runTaskTimer(plugin, 20L, 20L);
    }

    void assignQuestToPlayer(Player player) {
        ConfigurationSection quests = plugin.getConfig().getConfigurationSection("quests");
        List<String> names = new ArrayList<>(quests.getKeys(false));
        // Cycles through the section's top-level keys in order: with keys a, b, c the fourth
        // assignment uses questsGiven 3, and 3 % 3 = 0 picks a again.
        ConfigurationSection quest = quests.getConfigurationSection(names.get(questsGiven++ % names.size()));
        ActiveQuest active = new ActiveQuest(quest.getString("type"), quest.getString("target"), quest.getInt("amount"));
        // Replaces any quest the player already had; the bar is reset because progressQuest uses
        // it to show progress.
        activeQuests.put(player.getUniqueId(), active);
        player.setExp(0.0f);
        player.sendMessage(ChatColor.GREEN + "Quest: " + active.target + " (" + active.amount + ")");
    }

    void tickQuests() {
        // Quests of players who are no longer online are dropped, so they cannot hold back
        // phaseComplete.
        activeQuests.keySet().removeIf(id -> Bukkit.getPlayer(id) == null);
        // Needs assignTask from startQuests; before that call it is null.
        if (assignTask.isCancelled() && activeQuests.isEmpty()) {
            phaseComplete = true;
        }
    }

    public ActiveQuest getActiveQuest(Player player) {
        return activeQuests.get(player.getUniqueId());
    }

    public boolean progressQuest(Player player, String type, String target, int amount) {
        ActiveQuest quest = activeQuests.get(player.getUniqueId());
        // Type and target must both match exactly; anything else leaves progress untouched and
        // returns false.
        if (quest == null || !quest.type.equals(type) || !quest.target.equals(target)) {
            return false;
        }
        quest.progress += amount;
        if (quest.progress < quest.amount) {
            // The bar shows the fraction done, e.g. 3 of 10 gives 0.3.
            player.setExp((float) quest.progress / quest.amount);
            return true;
        }
        activeQuests.remove(player.getUniqueId());
        player.setExp(0.0f);
        // Reaching or overshooting the amount completes the quest; the piece count starts at 1 and
        // grows with each completed quest.
        int pieces = greedPieces.merge(player.getUniqueId(), 1, Integer::sum);
        player.sendMessage(ChatColor.GREEN + "Quest done: " + quest.target + ". Greed pieces: " + pieces);
        // A fourth or later piece still gets the chat message but no warning.
        if (pieces <= GREED_WARNINGS.length) {
            new GreedWarningTask(player, pieces).runTaskLater(plugin, 20L);
        }
        return true;
    }
}
