// Stand-in for the server API (Bukkit): a lightning strike (the effect only).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class LightningStrike extends Entity {
    public LightningStrike(World world, Location location) {
        super(world, location);
    }
}
