// Stand-in for the server API (Bukkit): the materials the plug-in names.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/**
 * Lists only eight of Bukkit's materials.
 */
public enum Material {
    AMETHYST_BLOCK(true),
    AMETHYST_CLUSTER(true),
    AMETHYST_SHARD(false),
    CRYING_OBSIDIAN(true),
    DIAMOND(false),
    END_ROD(true),
    IRON_LEGGINGS(false),
    TINTED_GLASS(true);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException("Cannot get data for not block " + this);
        }
        return new BlockData(this);
    }
}
