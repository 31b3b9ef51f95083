/*
 * Moves the world border of the location's world so that it is centered on that location.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.Location;

public class lIIlIlIIllIIIll {
    public void setCenter(Location center) {
        center.getWorld().getWorldBorder().setCenter(center);
    }
}
