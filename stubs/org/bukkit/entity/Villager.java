// Stand-in for the server API (Bukkit): a villager.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Villager extends LivingEntity {
    public Villager(World world, Location location) {
        super(world, location);
    }
}
