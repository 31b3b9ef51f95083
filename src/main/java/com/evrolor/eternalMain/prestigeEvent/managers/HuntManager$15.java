/*
 * A one-shot task that calls the outer HuntManager's dragPlayerToBeam on the player captured at
 * construction each time it runs.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class HuntManager$15 extends BukkitRunnable {
   final Player player;
   final HuntManager this$0;

   HuntManager$15(HuntManager outer, Player player) {
      this.this$0 = outer;
      this.player = player;
   }

   public void run() {
      this.this$0.dragPlayerToBeam(this.player);
   }
}
