// Stand-in for the server API (Bukkit): a falling block; it falls and is removed (becomes a block) on landing.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private final BlockData blockData;
    private boolean dropItem = true;

    public FallingBlock(World world, Location location, BlockData blockData) {
        super(world, location);
        this.blockData = blockData;
    }

    public void setDropItem(boolean drop) {
        dropItem = drop;
    }

    @Override
    protected void landed() {
        getWorld().received.add("landed " + this + " " + blockData.getMaterial() + " at " + World.xyz(getLocation()));
        remove();
    }
}
