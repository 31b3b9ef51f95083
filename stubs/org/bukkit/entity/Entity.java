// Stand-in for the server API (Bukkit): an entity in a world (place, velocity, removed flag).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final int id;
    private final UUID uuid;
    private World world;
    private final Location location;
    private Vector velocity = new Vector();
    private float fallDistance;
    private int freezeTicks;
    private boolean dead;

    public Entity(World world, Location location) {
        this(world, location, UUID.randomUUID());
    }

    protected Entity(World world, Location location, UUID uuid) {
        this.id = world.server().nextEntityId();
        this.uuid = uuid;
        this.world = world;
        this.location = location.clone();
        this.location.setWorld(world);
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location.clone();
    }

    /** Moves the entity (a removed entity stays put and gives false). */
    public boolean teleport(Location to) {
        if (dead) {
            return false;
        }
        if (to.getWorld() != null && to.getWorld() != world) {
            world.moveEntity(this, to.getWorld());
            world = to.getWorld();
        }
        moveTo(to.getX(), to.getY(), to.getZ());
        location.setYaw(to.getYaw());
        location.setPitch(to.getPitch());
        return true;
    }

    /** Stand-in hook: sets the position without a teleport (the client moving, physics). */
    public void moveTo(double x, double y, double z) {
        location.setX(x);
        location.setY(y);
        location.setZ(z);
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        // Stores a copy with no check, where Bukkit rejects a null or non-finite velocity.
        this.velocity = velocity.clone();
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float distance) {
        this.fallDistance = distance;
    }

    public int getFreezeTicks() {
        return freezeTicks;
    }

    public void setFreezeTicks(int ticks) {
        if (ticks < 0) {
            throw new IllegalArgumentException("Ticks (" + ticks + ") cannot be less than 0");
        }
        this.freezeTicks = ticks;
    }

    /** On the flat ground (y at or below World.GROUND_Y). */
    public boolean isOnGround() {
        return location.getY() <= World.GROUND_Y;
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * Only the removed flag counts here; Bukkit's isValid is also false when the entity's chunk is
     * not loaded.
     */
    public boolean isValid() {
        return !dead;
    }

    public void remove() {
        dead = true;
        world.removeEntity(this);
    }

    /** Stand-in hook, one tick of gravity for entities that fall; landing calls landed(). */
    public void fall() {
        if (dead || isOnGround()) {
            return;
        }
        velocity.setY(velocity.getY() - 0.04);
        location.add(velocity);
        velocity.multiply(0.98);
        if (location.getY() <= World.GROUND_Y) {
            location.setY(World.GROUND_Y);
            velocity = new Vector();
            landed();
        }
    }

    protected void landed() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id;
    }
}
