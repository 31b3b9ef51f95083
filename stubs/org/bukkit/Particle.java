// Stand-in for the server API (Bukkit): the particles the plug-in names, with the data each one takes.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/**
 * Only fourteen of Bukkit's particles are listed, and describe exists only in this stub, where
 * World.spawnParticle calls it.
 */
public enum Particle {
    BLOCK(BlockData.class),
    CAMPFIRE_SIGNAL_SMOKE(Void.class),
    CLOUD(Void.class),
    DUST(DustOptions.class),
    DUST_COLOR_TRANSITION(DustTransition.class),
    ELECTRIC_SPARK(Void.class),
    ENCHANT(Void.class),
    END_ROD(Void.class),
    ENTITY_EFFECT(Color.class),
    EXPLOSION(Void.class),
    FIREWORK(Void.class),
    SMOKE(Void.class),
    SONIC_BOOM(Void.class),
    SOUL_FIRE_FLAME(Void.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    /** Checks the data as the server does and gives the entry worlds and players record. */
    public String describe(int count, Location at, Object data) {
        if (data == null && dataType != Void.class) {
            throw new IllegalArgumentException("Particle " + this + " requires data, null provided");
        }
        if (data != null && !dataType.isInstance(data)) {
            throw new IllegalArgumentException("data should be " + dataType + " got " + data.getClass());
        }
        return "particle " + this + " " + count + " at " + World.xyz(at) + (data == null ? "" : " " + data);
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) {
                throw new IllegalArgumentException("color");
            }
            this.color = color;
            this.size = size;
        }

        public Color getColor() {
            return color;
        }

        public float getSize() {
            return size;
        }

        @Override
        public String toString() {
            return "dust " + color + " " + size;
        }
    }

    public static class DustTransition extends DustOptions {
        private final Color toColor;

        public DustTransition(Color fromColor, Color toColor, float size) {
            super(fromColor, size);
            this.toColor = toColor;
        }

        @Override
        public String toString() {
            return "dust " + getColor() + " to " + toColor + " " + getSize();
        }
    }
}
