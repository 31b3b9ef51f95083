// Stand-in for the server API (Bukkit): a living entity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class LivingEntity extends Entity {
    private double health = 20.0;

    public LivingEntity(World world, Location location) {
        super(world, location);
    }

    protected LivingEntity(World world, Location location, UUID uuid) {
        super(world, location, uuid);
    }

    public double getHealth() {
        return health;
    }

    public double getMaxHealth() {
        return 20.0;
    }

    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        // Health 0 leaves isDead false here; Bukkit then counts the entity dead.
        this.health = health;
    }
}
