/*
 * Each run removes the stored player id from the owner's fallDamageImmunePlayers collection,
 * ending that player's fall-damage immunity entry.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.UUID;

import org.bukkit.scheduler.BukkitRunnable;

class FallDamageImmunityRemover extends BukkitRunnable {
    final IlIIIllIlIIlIlI owner;
    final UUID playerId;

    FallDamageImmunityRemover(final IlIIIllIlIIlIlI owner, final UUID playerId) {
        this.owner = owner;
        this.playerId = playerId;
    }

    @Override
    public void run() {
        this.owner.fallDamageImmunePlayers.remove(this.playerId);
    }
}
