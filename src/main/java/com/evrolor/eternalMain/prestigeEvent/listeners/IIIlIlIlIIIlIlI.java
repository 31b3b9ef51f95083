/*
 * Reacts to player joins, melee hits, inventory clicks and fall damage, keeping per-player state
 * in UUID-keyed maps, and on construction starts a task every 20 ticks after a 20-tick delay.
 * Joins start a per-player quest timer, and hits by players wearing leggings build a combo that
 * freezes every third target. Clicks by players holding the no-armor challenge schedule a
 * follow-up task. Fall damage is cancelled for UUIDs in the explosion object's immune set.
 */
package com.evrolor.eternalMain.prestigeEvent.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;
import com.evrolor.eternalMain.prestigeEvent.managers.IIIllIIlIIlIIIl;

public class IIIlIlIlIIIlIlI implements Listener {
    static final long COMBO_RESET_TICKS = 40L;
    static final int FREEZE_COMBO = 3;
    static final int FREEZE_SECONDS = 3;

    final PrestigeEvent plugin;
    final Map<UUID, Long> cureMsgCooldowns = new HashMap<>();
    final Map<UUID, Integer> leggingsComboCounter = new HashMap<>();
    final Map<UUID, BukkitTask> questTasks = new HashMap<>();

    public IIIlIlIlIIIlIlI(PrestigeEvent plugin) {
        this.plugin = plugin;
        new CureAreaTask(this).runTaskTimer(plugin, 20L, 20L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // put hands back any timer left from an earlier join of the same UUID; cancelling it keeps
        // at most one quest timer running per player.
        BukkitTask earlier = questTasks.put(event.getPlayer().getUniqueId(),
                new QuestRunnable(event.getPlayer(), plugin.getQuestManager()).runTaskTimer(plugin, 20L, 20L));
        if (earlier != null) {
            earlier.cancel();
        }
    }

    @EventHandler
    public void onHit(EntityDamageByEntityEvent event) {
        // Only a player hitting a living entity while wearing leggings counts toward the combo.
        if (!(event.getDamager() instanceof Player attacker) || !(event.getEntity() instanceof LivingEntity target)
                || !isArmorPiece(attacker.getInventory().getLeggings())) {
            return;
        }
        // The count rises by one per qualifying hit, so the third hit gives 3, and 3 % 3 == 0
        // freezes the target; hits 6, 9 and so on do the same.
        int combo = leggingsComboCounter.getOrDefault(attacker.getUniqueId(), 0) + 1;
        leggingsComboCounter.put(attacker.getUniqueId(), combo);
        // One task is scheduled per hit, 40 ticks out, carrying the combo value as it stood after
        // this hit.
        new ComboResetTask(this, attacker, combo).runTaskLater(plugin, COMBO_RESET_TICKS);
        if (combo % FREEZE_COMBO == 0) {
            // The target's location and world are captured at this hit; the task first runs one
            // tick later and then every two ticks.
            new FreezeTask(target, FREEZE_SECONDS, target.getLocation(), target.getWorld()).runTaskTimer(plugin, 1L, 2L);
        }
    }

    @EventHandler
    public void onArmorClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        if (plugin.getChallengeTaskManager().hasTask(player, IIIllIIlIIlIIIl.NO_ARMOR_TASK)) {
            // runTask defers the work to the next server tick, after this click event has
            // finished.
            new IIIlIlIlIIIlIlI$7(this, player).runTask(plugin);
        }
    }

    @EventHandler
    public void onFall(EntityDamageEvent event) {
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL
                && plugin.getExplosionManager().fallDamageImmunePlayers.contains(event.getEntity().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Any non-null stack counts, whatever its item type.
     */
    boolean isArmorPiece(ItemStack item) {
        return item != null;
    }

    void handleVillager(Villager villager) {
        villager.setHealth(villager.getMaxHealth());
    }

    void handleItem(Item item) {
        item.remove();
    }
}
