/*
 * Each scheduler tick, this draws a spherical shell of particles around a cube display, adds
 * bursts when the cube spins fast or vibrates, and cancels itself once the cube is inactive or its
 * display is gone or invalid. run reads shared state from the owning CubeManager and sends every
 * platform call through a private static wrapper. On first use, each wrapper tries to build a call
 * site through the class's bootstrap method. It stores that result, or the linkage error, in its
 * own slot of a shared atomic array, and then makes the direct call. A string hash and a cached
 * string decoder sit beside these wrappers.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds only a reference to its CubeManager, so every per-tick input is read fresh from that
 * manager and changes there show on the next run.
 */
class CubeParticleTask extends BukkitRunnable {
    final CubeManager owner;
    /**
     * Shared by all instances and created on first decode with 1024 entries; the index passed to
     * the decoder picks the entry.
     */
    private static String[] decryptCache;

    CubeParticleTask(CubeManager owner) {
        this.owner = owner;
    }

    public void run() {
        // The null check must come before displayReady, because that call invokes isValid on the
        // display. If any condition fails, the else branch cancels the task so the scheduler stops
        // running it.
        if (this.owner.cubeActive && this.owner.cubeDisplay != null && displayReady(this.owner.cubeDisplay)) {
            Location center = this.owner.cubeDisplay.getLocation();
            // Particles are placed on a sphere of this radius, in blocks, around the display's
            // location.
            double radius = 4.25;
            // The int cast truncates the result: speed 0 gives 12, speed 4 gives 12 + 6 = 18, and
            // speed 5.5 gives 20.25, which becomes 20. A speed of -8 or lower gives 0 or less, so
            // the loop draws nothing.
            int particleCount = (int)((double)12.0F + (double)this.owner.currentRotationSpeed * (double)1.5F);

            for(int i = 0; i < particleCount; ++i) {
                // theta falls in [0, 2π) and phi in [0, π), both from Math.random; they are the
                // azimuth and polar angles of a spherical point whose polar axis is world Z.
                double theta = randomUnit() * Math.PI * (double)2.0F;
                double phi = randomPhase() * Math.PI;
                double x = radius * angleSin(phi) * thetaCos(theta);
                double y = radius * Math.sin(phi) * thetaSin(theta);
                double z = radius * Math.cos(phi);
                // The clone is required because Location.add changes and returns the same object;
                // without it, center would drift with every particle and the later bursts would
                // use the shifted point.
                Location particleLoc = this.offsetLocation(this.cloneLocation(center), x, y, z);
                // In Bukkit, a count of 0 makes the three offsets a direction and the last value a
                // speed, so each END_ROD moves toward the center. For example, x = 4.25 gives a
                // direction component of -0.085.
                this.spawnParticle(this.owner.eventWorld, Particle.END_ROD, particleLoc, 0, -x * 0.02, -y * 0.02, -z * 0.02, 0.05);
                // Only every third index gets a blue dust particle: with 12 particles, i = 0, 3, 6
                // and 9 add four dust puffs.
                if (i % 3 == 0) {
                    this.spawnDustParticle(this.owner.eventWorld, Particle.DUST, particleLoc, 1, 0.1, 0.1, 0.1, (double)0.0F, new Particle.DustOptions(this.makeColor(50, 150, 255), 1.2F));
                }
            }

            // The comparison is strict, so a speed of exactly 5.0 adds no sparks and no center
            // dust.
            if (this.owner.currentRotationSpeed > 5.0F) {
                World world = this.owner.eventWorld;
                this.spawnSpark(world, Particle.ELECTRIC_SPARK, center, 3, 1.5, 1.5, 1.5, 0.1);
                // This re-reads the owner's world field before the second burst rather than
                // reusing the earlier local value.
                world = this.owner.eventWorld;
                this.spawnCenterDust(world, Particle.DUST, center, 5, (double)2.0F, (double)2.0F, (double)2.0F, (double)0.0F, new Particle.DustOptions(makeCenterColor(30, 100, 200), 1.5F));
            }

            // While the owner flags vibration, a soul-fire spread and a wider, larger light-blue
            // dust cloud are added every tick.
            if (this.owner.isVibrating) {
                this.owner.eventWorld.spawnParticle(Particle.SOUL_FIRE_FLAME, center, 8, (double)2.5F, (double)2.5F, (double)2.5F, 0.05);
                World world = this.owner.eventWorld;
                this.spawnVibrationDust(world, Particle.DUST, center, 10, 3.0, 3.0, 3.0, 0.0, new Particle.DustOptions(makeVibrationColor(80, 180, 255), 2.0F));
                // Math.random is below 0.1 on about one tick in ten, so the white entity-effect
                // particle appears only occasionally.
                if (randomChance() < 0.1) {
                    world = this.owner.eventWorld;
                    int effectCount = 1;
                    this.spawnEntityEffect(world, Particle.ENTITY_EFFECT, center, effectCount, 0.0, 0.0, 0.0, (double)0.0F, Color.WHITE);
                }
            }
        } else {
            // After cancel, the scheduler does not run this task again; the current run still
            // finishes normally.
            cancelSelf(this);
        }

    }

    /**
     * This computes the same polynomial hash as String.hashCode: "ab" gives 31 * 97 + 98 = 3105,
     * an empty string gives 0, and overflow wraps silently. A null text fails inside length.
     */
    private static int $$drm_hash(String text) {
        int hash = 0;

        for(int i = 0; i < length(text); ++i) {
            char c = text.charAt(i);
            hash = 31 * hash + (int)c;
        }

        return hash;
    }

    /**
     * The index must be between 0 and 1023, or the array access throws. On a cache hit, encoded is
     * never read, so a second call with the same index returns the first result even if the text
     * differs.
     */
    private static String $$drm_decrypt(int index, String encoded) {
        // The cache is read into a local and created without locking, so two threads starting
        // together may each build their own array.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }

        String cached = cache[index];
        if (cached != null) {
            return cached;
        }

        char[] chars = encoded.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;

        for(int i = 0; i < length; ++i) {
            // shift by position and length, rotate the low byte right by 3, then subtract the position key
            int mixed = (chars[i] - 0x8000 - i + length) % 256;
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 255;
            // Java's % keeps the sign of the dividend, so negative results are moved into 0..255:
            // rotated 5 at i = 1 gives 5 - 7 - 13 = -15, which becomes 241.
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }

            bytes[i] = (byte)value;
        }

        String decoded;
        try {
            decoded = new String(bytes, "");
        } catch (Exception e) {
            decoded = "";
        }

        cache[index] = decoded;
        return decoded;
    }

    /**
     * Each char is XORed with the key and with its own position, so running it again with the same
     * key restores the input. For example, with key 7, 'A' (65) becomes 70 at position 0 and 71 at
     * position 1.
     */
    private static String decryptChars(String text, int key) {
        char[] chars = text.toCharArray();

        for(int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(chars[i] ^ key ^ i);
        }

        return new String(chars);
    }

    /**
     * Decodes the owner class name, member name and descriptor with the key, and loads the class
     * through the caller's class loader. kind holds the JVM invoke opcode (182 virtual, 183
     * special, 184 static, 185 interface). The resolved handle is adapted to the requested type in
     * a ConstantCallSite. Any failure, including an unknown kind, comes out wrapped in a
     * RuntimeException.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String ownerName, String methodName, String descriptor, int kind, int key) {
        try {
            String className = decryptChars(ownerName, key);
            String memberName = decryptChars(methodName, key);
            String methodDescriptor = decryptChars(descriptor, key);
            // Passing true means the owner class's static initializers run here if they have not
            // run yet.
            Class ownerClass = Class.forName(className, true, lookup.lookupClass().getClassLoader());
            MethodType methodType = MethodType.fromMethodDescriptorString(methodDescriptor, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            switch (kind) {
                case 182:
                    handle = lookup.findVirtual(ownerClass, memberName, methodType);
                    break;
                case 183:
                    handle = lookup.findSpecial(ownerClass, memberName, methodType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(ownerClass, memberName, methodType);
                    break;
                case 185:
                    handle = lookup.findVirtual(ownerClass, memberName, methodType);
                    break;
                default:
                    throw new Error();
            }

            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On first use, this links slot 0 with kind 185 and type (ItemDisplay)boolean. After that, it
     * returns isValid directly, and anything isValid throws passes through unchanged.
     */
    private static boolean displayReady(ItemDisplay display) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If bootstrapHandle has already stored an error, get rethrows it here; this catch
                // then records the same error in slot 0.
                linked = keep(0, link(bootstrapHandle(), MethodHandles.lookup(), "", displayType(), "", "", "", 185, 7725), null);
            } catch (LinkageError error) {
                linked = keep(0, null, error);
            }
        }

        try {
            return display.isValid();
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Resolves the static bootstrap method on this class once and keeps it in slot 1. After a
     * failed lookup, get rethrows the stored error on every call, so every wrapper that links
     * later records that error too.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = keep(1, MethodHandles.lookup().findStatic(CubeParticleTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflection exceptions are converted into matching linkage errors so that the one
                // stored error type can be rethrown by get.
                linked = keep(1, null, failure(error));
            } catch (LinkageError error) {
                linked = keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // The order must match $$indy_bootstrap exactly: the lookup, the call name, the call type,
        // three encoded strings, then the kind and key ints.
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * For instance calls, the receiver comes first, so (ItemDisplay)boolean describes isValid on a
     * display.
     */
    private static MethodType displayType() {
        Class[] parameters = new Class[]{ItemDisplay.class};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Returns a value in [0, 1); run scales it to an azimuth.
     */
    private static double randomUnit() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = keep(2, link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType(), "", "", "", 184, 43881), null);
            } catch (LinkageError error) {
                linked = keep(2, null, error);
            }
        }

        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType noArgsDoubleType() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Returns a value in [0, 1); run scales it by π to a polar angle.
     */
    private static double randomPhase() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = keep(3, link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType(), "", "", "", 184, 50344), null);
            } catch (LinkageError error) {
                linked = keep(3, null, error);
            }
        }

        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * The angle is in radians; run passes phi, and the sine scales the x component of the shell
     * point.
     */
    private static double angleSin(double angle) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = keep(4, link(bootstrapHandle(), MethodHandles.lookup(), "", doubleArgType(), "", "", "", 184, 42044), null);
            } catch (LinkageError error) {
                linked = keep(4, null, error);
            }
        }

        try {
            return Math.sin(angle);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType doubleArgType() {
        Class[] parameters = new Class[]{Double.TYPE};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * This is the cosine of the azimuth in radians, used only for the x component.
     */
    private static double thetaCos(double angle) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = keep(5, link(bootstrapHandle(), MethodHandles.lookup(), "", doubleArgType(), "", "", "", 184, 10053), null);
            } catch (LinkageError error) {
                linked = keep(5, null, error);
            }
        }

        try {
            return Math.cos(angle);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * This is the sine of the azimuth in radians; run multiplies it by sin(phi) for the y
     * component.
     */
    private static double thetaSin(double angle) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = keep(6, link(bootstrapHandle(), MethodHandles.lookup(), "", doubleArgType(), "", "", "", 184, 11149), null);
            } catch (LinkageError error) {
                linked = keep(6, null, error);
            }
        }

        try {
            return Math.sin(angle);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Location.add changes the given location and returns it, so callers must pass a copy they
     * own.
     */
    private static Location offsetLocation(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = keep(7, link(bootstrapHandle(), MethodHandles.lookup(), "", offsetLocationType(), "", "", "", 182, 15575), null);
            } catch (LinkageError error) {
                linked = keep(7, null, error);
            }
        }

        try {
            return location.add(x, y, z);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Receiver first, then the three offsets, returning the same Location type.
     */
    private static MethodType offsetLocationType() {
        Class[] parameters = new Class[]{Location.class, Double.TYPE, Double.TYPE, Double.TYPE};
        return MethodType.methodType(Location.class, parameters);
    }

    private static Location cloneLocation(Location location) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = keep(8, link(bootstrapHandle(), MethodHandles.lookup(), "", locationType(), "", "", "", 182, 62295), null);
            } catch (LinkageError error) {
                linked = keep(8, null, error);
            }
        }

        try {
            return location.clone();
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType locationType() {
        Class[] parameters = new Class[]{Location.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Spawns particles without extra data; slot 9 is linked with the spawn type and kind 185.
     */
    private static void spawnParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = keep(9, link(bootstrapHandle(), MethodHandles.lookup(), "", spawnType(), "", "", "", 185, 23631), null);
            } catch (LinkageError error) {
                linked = keep(9, null, error);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType spawnType() {
        Class[] parameters = new Class[]{World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * data is passed as Object; Bukkit requires it to match the particle's data type, such as
     * DustOptions for DUST.
     */
    private static void spawnDustParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = keep(10, link(bootstrapHandle(), MethodHandles.lookup(), "", spawnDataType(), "", "", "", 185, 43187), null);
            } catch (LinkageError error) {
                linked = keep(10, null, error);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType spawnDataType() {
        Class[] parameters = new Class[]{World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Object.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Color.fromRGB accepts each channel only in 0..255 and throws otherwise; the values used in
     * run are inside that range.
     */
    private static Color makeColor(int red, int green, int blue) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = keep(11, link(bootstrapHandle(), MethodHandles.lookup(), "", colorType(), "", "", "", 184, 13185), null);
            } catch (LinkageError error) {
                linked = keep(11, null, error);
            }
        }

        try {
            return Color.fromRGB(red, green, blue);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType colorType() {
        Class[] parameters = new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Color.class, parameters);
    }

    /**
     * Its body matches spawnParticle, but it keeps a separate slot, 12, so the two links are made
     * and recorded independently.
     */
    private static void spawnSpark(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = keep(12, link(bootstrapHandle(), MethodHandles.lookup(), "", spawnType(), "", "", "", 185, 2511), null);
            } catch (LinkageError error) {
                linked = keep(12, null, error);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Same call as spawnDustParticle, tracked in slot 13 for the burst drawn above speed 5.
     */
    private static void spawnCenterDust(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = keep(13, link(bootstrapHandle(), MethodHandles.lookup(), "", spawnDataType(), "", "", "", 185, 33150), null);
            } catch (LinkageError error) {
                linked = keep(13, null, error);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Same conversion as makeColor, tracked in slot 14 for the center dust color.
     */
    private static Color makeCenterColor(int red, int green, int blue) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = keep(14, link(bootstrapHandle(), MethodHandles.lookup(), "", colorType(), "", "", "", 184, 62242), null);
            } catch (LinkageError error) {
                linked = keep(14, null, error);
            }
        }

        try {
            return Color.fromRGB(red, green, blue);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Same call as the other dust wrappers, tracked in slot 15 for the vibration cloud.
     */
    private static void spawnVibrationDust(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = keep(15, link(bootstrapHandle(), MethodHandles.lookup(), "", spawnDataType(), "", "", "", 185, 8378), null);
            } catch (LinkageError error) {
                linked = keep(15, null, error);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Same conversion as makeColor, tracked in slot 16 for the vibration dust color.
     */
    private static Color makeVibrationColor(int red, int green, int blue) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = keep(16, link(bootstrapHandle(), MethodHandles.lookup(), "", colorType(), "", "", "", 184, 23777), null);
            } catch (LinkageError error) {
                linked = keep(16, null, error);
            }
        }

        try {
            return Color.fromRGB(red, green, blue);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Returns a value in [0, 1) that run compares against 0.1.
     */
    private static double randomChance() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = keep(17, link(bootstrapHandle(), MethodHandles.lookup(), "", noArgsDoubleType(), "", "", "", 184, 42780), null);
            } catch (LinkageError error) {
                linked = keep(17, null, error);
            }
        }

        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Delegates to $$drm_hash after linking slot 18 with the (String)int type.
     */
    private static int stringToInt(String text) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = keep(18, link(bootstrapHandle(), MethodHandles.lookup(), "", stringLengthType(), "", "", "", 184, 13118), null);
            } catch (LinkageError error) {
                linked = keep(18, null, error);
            }
        }

        try {
            return $$drm_hash(text);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType stringLengthType() {
        Class[] parameters = new Class[]{String.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Delegates to $$drm_decrypt, so the same index range and cache rules apply.
     */
    private static String stringFromInt(int index, String text) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = keep(19, link(bootstrapHandle(), MethodHandles.lookup(), "", stringFromIntType(), "", "", "", 184, 45564), null);
            } catch (LinkageError error) {
                linked = keep(19, null, error);
            }
        }

        try {
            return $$drm_decrypt(index, text);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType stringFromIntType() {
        Class[] parameters = new Class[]{Integer.TYPE, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Passes Color.WHITE from run as the data that ENTITY_EFFECT takes.
     */
    private static void spawnEntityEffect(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = keep(20, link(bootstrapHandle(), MethodHandles.lookup(), "", spawnDataType(), "", "", "", 185, 35966), null);
            } catch (LinkageError error) {
                linked = keep(20, null, error);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * Linked as a virtual call with type (CubeParticleTask)void, then calls cancel on the given
     * task.
     */
    private static void cancelSelf(CubeParticleTask task) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = keep(21, link(bootstrapHandle(), MethodHandles.lookup(), "", cancelType(), "", "", "", 182, 35927), null);
            } catch (LinkageError error) {
                linked = keep(21, null, error);
            }
        }

        try {
            task.cancel();
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    private static MethodType cancelType() {
        Class[] parameters = new Class[]{CubeParticleTask.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Used by the hash loop on every iteration; a null text makes text.length() throw, and pass
     * rethrows that exception unchanged.
     */
    private static int length(String text) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = keep(22, link(bootstrapHandle(), MethodHandles.lookup(), "", stringLengthType(), "", "", "", 182, 30528), null);
            } catch (LinkageError error) {
                linked = keep(22, null, error);
            }
        }

        try {
            return text.length();
        } catch (Throwable thrown) {
            throw pass(thrown);
        }
    }

    /**
     * compareAndSet installs the record only if the slot is still empty. When two threads race,
     * both get back the single winning record, so each slot ends up with one record.
     */
    private static Linkage keep(int cell, Object value, LinkageError error) {
        Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
        return (Linkage)Linkage.cells.get(cell);
    }

    /**
     * arguments[0] is the lookup, [1] the name and [2] the expected MethodType. The call site's
     * target must have exactly that type. Errors pass through unchanged, and any other throwable
     * becomes a BootstrapMethodError, which is itself a LinkageError the wrappers record.
     */
    private static Object link(MethodHandle bootstrap, Object... arguments) {
        try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
                throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                throw new WrongMethodTypeException();
            }

            return made;
        } catch (Error error) {
            throw error;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }

    private static Object constant(MethodHandle bootstrap, Object... arguments) {
        Object identity;
        try {
            // The bootstrap must take at least two parameters with a Lookup first, or this fails
            // before invoking it.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }

            // The identity handle for the class in arguments[2] makes invoke convert the
            // bootstrap's result to that class before returning it.
            identity = MethodHandles.identity((Class)arguments[2]);
            return ((MethodHandle)identity).invoke(bootstrap.invokeWithArguments(arguments));
        } catch (Error error) {
            throw error;
        } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
        }
    }

    /**
     * This starts from IncompatibleClassChangeError, and the later checks replace it with a more
     * specific error. For example, a NoSuchMethodException with no cause becomes a
     * NoSuchMethodError whose cause is that exception. A cause that is already a LinkageError is
     * returned as it is.
     */
    private static LinkageError failure(ReflectiveOperationException thrown) {
        LinkageError error;
        if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError)thrown.getCause();
        } else {
            error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        }

        return error;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the declared
        // return type lets callers write throw pass(...).
        throw (T)thrown;
    }

    /**
     * Records the outcome of one link attempt: a value on success or a LinkageError on failure.
     */
    private static final class Linkage {
        /**
         * There are 23 slots, and each wrapper uses its own fixed index from 0 to 22; an empty
         * slot means no attempt has been recorded yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(23);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * A stored error is thrown again on every call, so a failed link fails the same way each
         * time rather than being retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }
    }
}
