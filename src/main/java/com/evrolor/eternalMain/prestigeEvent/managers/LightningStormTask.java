/*
 * Runs a timed lightning-storm visual around a center point: each scheduler run advances a tick
 * counter, and every third tick it strikes several harmless lightning effects at random points on
 * a ring around the center, with spark and dust particles at ground level. Every Bukkit, math and
 * atomic call goes through a small static wrapper that first tries to link a call site into its
 * own slot of a shared 48-slot table, then makes the call directly. The dust colour's green
 * channel comes from a fixed arithmetic sequence over a local atomic array. The task cancels
 * itself once the tick counter reaches the duration.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Scheduled Bukkit task whose per-run state is the tick counter; the center and world are fixed at
 * construction and read on every burst.
 */
class LightningStormTask extends BukkitRunnable {
    /**
     * Never moved: each strike point is built from a clone of it, because Location.add changes the
     * location it is called on.
     */
    final Location center;
    final World world;
    /**
     * Counts calls to run, not bursts; it rises by one on every call until the task cancels.
     */
    int tick = 0;
    /**
     * Number of run calls before cancelling; with strikes on ticks 0, 3, ..., 57 this gives 20
     * bursts.
     */
    final int duration = 60;

    LightningStormTask(Location center, World world) {
        this.center = center;
        this.world = world;
    }

    @Override
    public void run() {
        // The check comes before any strikes, so the call that sees tick 60 only cancels and
        // spawns nothing.
        if (tick >= duration) { cancelSelf(this); return; }
        if (tick % 3 == 0) {
            // randomFactor returns a value in [0, 1), so the cast gives 0 to 3 and each burst has
            // 4 to 7 bolts; for example 0.8 gives 4 + 3 = 7.
            int bolts = 4 + (int)(randomFactor() * 4);
            for (int i = 0; i < bolts; i++) {
                double angle = randomAngle() * Math.PI * 2;
                // Distance from the center is in [30, 180) blocks, so no bolt lands within 30
                // blocks of it.
                double radius = 30 + Math.random() * 150;
                double dx = cosine(angle) * radius;
                double dz = sine(angle) * radius;
                // Cloning first matters because offsetLocation mutates its argument; offsetting
                // center itself would make every later bolt drift from the previous one.
                Location strike = offsetLocation(cloneLocation(center), dx, 0, dz);
                // Moves the strike to the top solid block at that x and z, so the bolt and
                // particles appear on the surface whatever the center's height.
                strike.setY(highestY(world, strike));
                // strikeLightningEffect shows and sounds a bolt without the damage or fire of a
                // real strike.
                world.strikeLightningEffect(strike);
                strikeParticles(world, Particle.ELECTRIC_SPARK, strike, 50, 2, 5, 2, 0.5);
                // Red and blue are fixed at 200 and 255; green comes from randomInt, and
                // Color.fromRGB rejects any channel outside 0 to 255 with an
                // IllegalArgumentException.
                spawnDust(world, Particle.DUST, strike, 30, 1, 3, 1, 0,
                    new Particle.DustOptions(makeColor(200, randomInt(), 255), 2));
            }
        }
        // Incremented on every call, including non-burst ticks, so the 60-call limit counts
        // scheduler runs.
        tick++;
    }

    /**
     * Shared by every decrypt(int, String) call and created on first use; indexes into it come
     * from the caller.
     */
    private static String[] decryptCache;

    /**
     * Uses the same 31-based polynomial as String.hashCode, with int overflow wrapping; for "ab"
     * it gives 97 * 31 + 98 = 3105, and an empty string gives 0.
     */
    private static int hash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) { h = 31 * h + charAt(s, i); }
        return h;
    }

    /**
     * The array is local, so only this thread touches it: each compare-and-set expects 0 on a
     * fresh cell and succeeds on its first try, and each flag is set to 1 just before the loop
     * that waits for it, so no loop spins. The return value is ((cell0 ^ cell4) + cell5) ^ cell6
     * minus cell7, built through cells 1, 2 and 3.
     */
    private static int classInitFence() {
        AtomicIntegerArray fence = new AtomicIntegerArray(16);
        setCellA(fence, 0, -1601184063 ^ 1601206253);
        setCellB(fence, 4, 1155930820 ^ 1155987605);
        setCellC(fence, 5, 1511066666 ^ 1511122936);
        fence.set(6, 583216163 ^ 583211590);
        setCellD(fence, 7, 1044269234 ^ 1044269094);
        setCellE(fence, 8, 681268510 ^ 681268600);
        setCellF(fence, 9, 1792834732 ^ 1792834573);
        waitA();
        // Cell 0 and cell 4 are read back and combined into cell 1, the first step of the result
        // chain.
        int first = getCellA(fence, 0);
        int second = getCellB(fence, 4);
        while (!casCellA(fence, 1, 0, first ^ second)) waitB();
        // Setting this flag before the matching wait loop is what lets that loop exit at once;
        // reordering them would leave the loop waiting forever.
        setCellG(fence, 10, 1);
        setCellH(fence, 13, 995289518 ^ 855455470);
        waitC();
        while (fence.get(10) != 1) waitD();
        Thread.yield();
        // Cell 1 from the first step plus cell 5 becomes cell 2.
        int third = getCellC(fence, 1);
        int fourth = getCellD(fence, 5);
        while (!casCellB(fence, 2, 0, third + fourth)) waitE();
        setCellI(fence, 11, 1);
        int fifth = getCellE(fence, 13);
        setCellJ(fence, 14, fifth ^ (-526847494 ^ 967536041));
        waitF();
        while (getCellF(fence, 11) != 1) waitG();
        Thread.yield();
        // Cell 2 xor cell 6 becomes cell 3, the last step before the result.
        int sixth = getCellG(fence, 2);
        int seventh = getCellH(fence, 6);
        while (!casCellC(fence, 3, 0, sixth ^ seventh)) waitH();
        fence.set(12, 1);
        waitI();
        while (fence.get(12) != 1) waitJ();
        // Cell 3 holds the chained value; subtracting cell 7 gives the returned int, with overflow
        // wrapping.
        int result = getCellI(fence, 3);
        return result - fence.get(7);
    }

    /**
     * Ends the task through BukkitRunnable.cancel after setting slot 0 in the link table.
     */
    private static void cancelSelf(LightningStormTask runnable) {
        // Linking is tried only while the slot is empty; whatever it yields, a call site or a
        // LinkageError, is stored once and later calls skip it.
        LinkCell linked = LinkCell.cells.get(0);
        if (linked == null) {
            try {
                // A failure inside link or bootstrapHandle surfaces here as a LinkageError,
                // because link wraps non-Error failures in BootstrapMethodError.
                linked = LinkCell.keep(0, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", cancelType(), "", "", "", 182, 5812), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(0, null, error);
            }
        }
        try {
            // The cancel runs whether or not the slot holds a call site or an error.
            runnable.cancel();
        } catch (Throwable thrown) {
            // pass rethrows the exact throwable unchanged; its RuntimeException return type only
            // lets this line be written as a throw.
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Looks up a static method handle on this class with bootstrapType and caches it in slot 1; a
     * lookup failure is turned into a LinkageError and cached too.
     */
    private static MethodHandle bootstrapHandle() {
        LinkCell linked = LinkCell.cells.get(1);
        if (linked == null) {
            try {
                linked = LinkCell.keep(1, MethodHandles.lookup().findStatic(LightningStormTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = LinkCell.keep(1, null, LinkCell.failure(error));
            } catch (LinkageError error) {
                linked = LinkCell.keep(1, null, error);
            }
        }
        // get rethrows a cached error on every call, so once the lookup has failed every caller
        // sees the same error.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of $$indy_bootstrap: lookup, name, type, three strings, a kind
     * and a key.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class);
    }
    private static MethodType cancelType() {
        return MethodType.methodType(void.class, LightningStormTask.class);
    }

    /**
     * Resolves the encoded owner, member name and descriptor into a constant call site.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String unused, MethodType type, String encodedOwner, String encodedName, String encodedDescriptor, int handleKind, int key) {
        // Each of the three strings is decoded by xor-ing with the same key, so all three must
        // have been encoded with that key.
        try {
            String className = decrypt(encodedOwner, key);
            String name = decrypt(encodedName, key);
            String descriptorText = decrypt(encodedDescriptor, key);
            // Loads the owner through the caller class's loader and runs its static initializer if
            // needed.
            Class<?> owner = Class.forName(className, true, lookup.lookupClass().getClassLoader());
            MethodType descriptor = MethodType.fromMethodDescriptorString(descriptorText, lookup.lookupClass().getClassLoader());
            MethodHandle target;
            // The kind values follow the JVM invoke opcodes: 182 invokevirtual, 183 invokespecial,
            // 184 invokestatic, 185 invokeinterface, which is why 182 and 185 both use
            // findVirtual.
            switch (handleKind) {
                case 182:
                    target = lookup.findVirtual(owner, name, descriptor);
                    break;
                case 183:
                    target = lookup.findSpecial(owner, name, descriptor, lookup.lookupClass());
                    break;
                case 184:
                    target = lookup.findStatic(owner, name, descriptor);
                    break;
                case 185:
                    target = lookup.findVirtual(owner, name, descriptor);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the found handle to the requested call-site type; a ConstantCallSite
            // keeps that target for its whole life.
            return new ConstantCallSite(target.asType(type));
        } catch (Throwable e) {
            // Catches everything, including the Error from an unknown kind, and wraps it, so link
            // then reports it as a BootstrapMethodError.
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses slot 2 and returns Math.random, a value in [0, 1).
     */
    private static double randomFactor() {
        LinkCell linked = LinkCell.cells.get(2);
        if (linked == null) {
            try {
                linked = LinkCell.keep(2, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(double.class), "", "", "", 184, 19827), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(2, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Uses slot 3 and returns hash of the key.
     */
    private static int hashKey(String key) {
        LinkCell linked = LinkCell.cells.get(3);
        if (linked == null) {
            try {
                linked = LinkCell.keep(3, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(int.class, String.class), "", "", "", 184, 2100), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(3, null, error);
            }
        }
        try {
            return hash(key);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Uses slot 4 and forwards to the cached decoder.
     */
    private static String decryptString(int index, String value) {
        LinkCell linked = LinkCell.cells.get(4);
        if (linked == null) {
            try {
                linked = LinkCell.keep(4, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(String.class, int.class, String.class), "", "", "", 184, 46249), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(4, null, error);
            }
        }
        try {
            return decrypt(index, value);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Results are cached by index, so a second call with the same index returns the first result
     * and ignores value; index must be below 1024.
     */
    private static String decrypt(int index, String value) {
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        // A cached entry wins even when value differs from the string first decoded at that index.
        if (cache[index] != null) return cache[index];
        char[] chars = value.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            // Each character is shifted by its position and the string length before the bit
            // rotation, so the same character decodes differently at different positions.
            int mixed = (c - 32768 - i + length) % 256;
            // rotate the low byte right by three bits
            mixed = (mixed >>> 3 | mixed << 5) & 255;
            // Undoes a per-position offset of 7 per index plus 13; Java's remainder can be
            // negative, hence the correction below.
            int decoded = (mixed - i * 7 - 13) % 256;
            // Brings negative remainders back into 0 to 255; for example -3 becomes 253.
            if (decoded < 0) { decoded += 256; }
            bytes[i] = (byte) decoded;
        }
        String result;
        try {
            result = new String(bytes, "");
        } catch (Exception e) { result = ""; }
        // Failed conversions are cached too, so a bad index keeps its result for every later call.
        cache[index] = result;
        return result;
    }

    /**
     * Xor-ing each char with key ^ i is its own inverse: running it twice with the same key
     * returns the input unchanged.
     */
    private static String decrypt(String encrypted, int key) {
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) { chars[i] ^= key ^ i; }
        return new String(chars);
    }

    /**
     * Slot 5; the caller scales this [0, 1) value by 2π to get a full-circle angle.
     */
    private static double randomAngle() {
        LinkCell linked = LinkCell.cells.get(5);
        if (linked == null) {
            try {
                linked = LinkCell.keep(5, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(double.class), "", "", "", 184, 48061), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(5, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 6; angle is in radians, so the caller's 0 to 2π range covers the whole circle.
     */
    private static double cosine(double angle) {
        LinkCell linked = LinkCell.cells.get(6);
        if (linked == null) {
            try {
                linked = LinkCell.keep(6, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(double.class, double.class), "", "", "", 184, 41255), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(6, null, error);
            }
        }
        try {
            return Math.cos(angle);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 7; paired with cosine, it gives x and z offsets whose length equals the chosen radius.
     */
    private static double sine(double angle) {
        LinkCell linked = LinkCell.cells.get(7);
        if (linked == null) {
            try {
                linked = LinkCell.keep(7, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(double.class, double.class), "", "", "", 184, 27207), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(7, null, error);
            }
        }
        try {
            return Math.sin(angle);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 8; Location.add mutates and returns the same location, so callers must pass a copy they
     * own.
     */
    private static Location offsetLocation(Location location, double x, double y, double z) {
        LinkCell linked = LinkCell.cells.get(8);
        if (linked == null) {
            try {
                linked = LinkCell.keep(8, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Location.class, Location.class, double.class, double.class, double.class), "", "", "", 182, 46775), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(8, null, error);
            }
        }
        try {
            return location.add(x, y, z);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 9; returns a separate Location so changes to it leave the original untouched.
     */
    private static Location cloneLocation(Location location) {
        LinkCell linked = LinkCell.cells.get(9);
        if (linked == null) {
            try {
                linked = LinkCell.keep(9, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Location.class, Location.class), "", "", "", 182, 58248), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(9, null, error);
            }
        }
        try {
            return location.clone();
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 10; returns the y of the highest non-air block at the location's x and z.
     */
    private static int highestY(World world, Location location) {
        LinkCell linked = LinkCell.cells.get(10);
        if (linked == null) {
            try {
                linked = LinkCell.keep(10, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(int.class, World.class, Location.class), "", "", "", 185, 36824), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(10, null, error);
            }
        }
        try {
            return world.getHighestBlockYAt(location);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 11; the three spreads set how far particles scatter on each axis, and speed is the
     * particle's extra data value.
     */
    private static void strikeParticles(World world, Particle particle, Location location, int count, double spreadX, double spreadY, double spreadZ, double speed) {
        LinkCell linked = LinkCell.cells.get(11);
        if (linked == null) {
            try {
                linked = LinkCell.keep(11, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class), "", "", "", 185, 61878), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(11, null, error);
            }
        }
        try {
            world.spawnParticle(particle, location, count, spreadX, spreadY, spreadZ, speed);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 12; its value comes from the fixed sequence in classInitFence, so it is the same on
     * every call.
     */
    private static int randomInt() {
        LinkCell linked = LinkCell.cells.get(12);
        if (linked == null) {
            try {
                linked = LinkCell.keep(12, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(int.class), "", "", "", 184, 44342), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(12, null, error);
            }
        }
        try {
            return classInitFence();
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 13; options must match the particle's data type, here DustOptions for Particle.DUST.
     */
    private static void spawnDust(World world, Particle particle, Location location, int count, double spreadX, double spreadY, double spreadZ, double speed, Object options) {
        LinkCell linked = LinkCell.cells.get(13);
        if (linked == null) {
            try {
                linked = LinkCell.keep(13, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class), "", "", "", 185, 28085), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(13, null, error);
            }
        }
        try {
            world.spawnParticle(particle, location, count, spreadX, spreadY, spreadZ, speed, options);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 14; Color.fromRGB throws IllegalArgumentException when any channel is outside 0 to 255.
     */
    private static Color makeColor(int red, int green, int blue) {
        LinkCell linked = LinkCell.cells.get(14);
        if (linked == null) {
            try {
                linked = LinkCell.keep(14, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(Color.class, int.class, int.class, int.class), "", "", "", 184, 12679), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(14, null, error);
            }
        }
        try {
            return Color.fromRGB(red, green, blue);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Slot 15; throws StringIndexOutOfBoundsException for an index outside the string.
     */
    private static char charAt(String value, int index) {
        LinkCell linked = LinkCell.cells.get(15);
        if (linked == null) {
            try {
                linked = LinkCell.keep(15, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(char.class, String.class, int.class), "", "", "", 182, 7307), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(15, null, error);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static void setCellA(AtomicIntegerArray array, int index, int value) {
        // Each wrapper has its own slot, and slots 0 to 47 are each claimed by exactly one method,
        // matching the 48-cell table.
        setCell(16, 36051, array, index, value);
    }

    private static void setCellB(AtomicIntegerArray array, int index, int value) {
        setCell(17, 34164, array, index, value);
    }

    private static void setCellC(AtomicIntegerArray array, int index, int value) {
        setCell(18, 33359, array, index, value);
    }

    private static void setCellD(AtomicIntegerArray array, int index, int value) {
        setCell(19, 41262, array, index, value);
    }

    private static void setCellE(AtomicIntegerArray array, int index, int value) {
        setCell(20, 34596, array, index, value);
    }

    private static void setCellF(AtomicIntegerArray array, int index, int value) {
        setCell(21, 63949, array, index, value);
    }

    private static void setCellG(AtomicIntegerArray array, int index, int value) {
        setCell(27, 12235, array, index, value);
    }

    private static void setCellH(AtomicIntegerArray array, int index, int value) {
        setCell(28, 24242, array, index, value);
    }

    private static void setCellI(AtomicIntegerArray array, int index, int value) {
        setCell(35, 42643, array, index, value);
    }

    private static void setCellJ(AtomicIntegerArray array, int index, int value) {
        setCell(37, 56637, array, index, value);
    }

    // links and invokes a (AtomicIntegerArray, int, int)void call site stored in the given cell
    private static void setCell(int cell, int key, AtomicIntegerArray array, int index, int value) {
        // Same link-once pattern as the direct wrappers, with the slot and key passed in by the
        // caller.
        LinkCell linked = LinkCell.cells.get(cell);
        if (linked == null) {
            try {
                linked = LinkCell.keep(cell, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class, AtomicIntegerArray.class, int.class, int.class), "", "", "", 182, key), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(cell, null, error);
            }
        }
        try {
            // The plain store happens whether or not linking succeeded.
            array.set(index, value);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    private static int getCellA(AtomicIntegerArray array, int index) {
        return getCell(23, 43556, array, index);
    }

    private static int getCellB(AtomicIntegerArray array, int index) {
        return getCell(24, 4291, array, index);
    }

    private static int getCellC(AtomicIntegerArray array, int index) {
        return getCell(31, 30117, array, index);
    }

    private static int getCellD(AtomicIntegerArray array, int index) {
        return getCell(32, 10722, array, index);
    }

    private static int getCellE(AtomicIntegerArray array, int index) {
        return getCell(36, 62200, array, index);
    }

    private static int getCellF(AtomicIntegerArray array, int index) {
        return getCell(39, 2531, array, index);
    }

    private static int getCellG(AtomicIntegerArray array, int index) {
        return getCell(41, 31062, array, index);
    }

    private static int getCellH(AtomicIntegerArray array, int index) {
        return getCell(42, 18850, array, index);
    }

    private static int getCellI(AtomicIntegerArray array, int index) {
        return getCell(47, 1632, array, index);
    }

    // links and invokes a (AtomicIntegerArray, int)int call site stored in the given cell
    private static int getCell(int cell, int key, AtomicIntegerArray array, int index) {
        LinkCell linked = LinkCell.cells.get(cell);
        if (linked == null) {
            try {
                linked = LinkCell.keep(cell, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(int.class, AtomicIntegerArray.class, int.class), "", "", "", 182, key), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(cell, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Like the set and get wrappers, each compare-and-set call point uses its own slot.
     */
    private static boolean casCellA(AtomicIntegerArray array, int index, int expected, int updated) {
        return casCell(25, 31277, array, index, expected, updated);
    }

    private static boolean casCellB(AtomicIntegerArray array, int index, int expected, int updated) {
        return casCell(33, 61, array, index, expected, updated);
    }

    private static boolean casCellC(AtomicIntegerArray array, int index, int expected, int updated) {
        return casCell(43, 53396, array, index, expected, updated);
    }

    // links and invokes a (AtomicIntegerArray, int, int, int)boolean call site stored in the given cell
    private static boolean casCell(int cell, int key, AtomicIntegerArray array, int index, int expected, int updated) {
        LinkCell linked = LinkCell.cells.get(cell);
        if (linked == null) {
            try {
                linked = LinkCell.keep(cell, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(boolean.class, AtomicIntegerArray.class, int.class, int.class, int.class), "", "", "", 182, key), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(cell, null, error);
            }
        }
        try {
            // Returns false without changing the cell when the current value differs from
            // expected.
            return array.compareAndSet(index, expected, updated);
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Each wait point has its own slot; the call itself only yields the thread.
     */
    private static void waitA() {
        waitCell(22, 50846);
    }

    private static void waitB() {
        waitCell(26, 34831);
    }

    private static void waitC() {
        waitCell(29, 24083);
    }

    private static void waitD() {
        waitCell(30, 53462);
    }

    private static void waitE() {
        waitCell(34, 27841);
    }

    private static void waitF() {
        waitCell(38, 53531);
    }

    private static void waitG() {
        waitCell(40, 43952);
    }

    private static void waitH() {
        waitCell(44, 36050);
    }

    private static void waitI() {
        waitCell(45, 47631);
    }

    private static void waitJ() {
        waitCell(46, 37702);
    }

    // links and invokes a static ()void call site stored in the given cell
    private static void waitCell(int cell, int key) {
        LinkCell linked = LinkCell.cells.get(cell);
        if (linked == null) {
            try {
                linked = LinkCell.keep(cell, LinkCell.link(bootstrapHandle(), MethodHandles.lookup(), "", MethodType.methodType(void.class), "", "", "", 184, key), null);
            } catch (LinkageError error) {
                linked = LinkCell.keep(cell, null, error);
            }
        }
        try {
            // Thread.yield is only a scheduling hint, so the wait loops never block.
            Thread.yield();
        } catch (Throwable thrown) {
            throw LinkCell.pass(thrown);
        }
    }

    /**
     * Holds one link result per slot: a value on success or the LinkageError on failure, never
     * both.
     */
    private static final class LinkCell {
        /**
         * Fixed at 48 slots, indexed 0 to 47; a larger index throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(48);
        final Object value;
        final LinkageError error;

        LinkCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: the compare-and-set only fills an empty slot, and every racer returns
         * whatever the slot holds afterwards.
         */
        static LinkCell keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new LinkCell(value, error));
            return cells.get(index);
        }

        /**
         * A stored error is thrown again on every call, so a failed link never retries.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with all eight arguments, then accepts the result only if it is a
         * CallSite whose target type equals the requested type.
         */
        static Object link(MethodHandle bootstrap, Object lookup, String unused, MethodType type, String owner, String member, String descriptor, int kind, int flags) {
            try {
                Object result = bootstrap.invokeWithArguments(lookup, unused, type, owner, member, descriptor, kind, flags);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // Type mismatches are rejected here rather than at call time.
                if (!((CallSite) result).getTarget().type().equals(type)) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                BootstrapMethodError error = new BootstrapMethodError(e);
                throw error;
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters; arguments[2] must be the Class used to type the result.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                // The identity handle for that class casts the bootstrap's result to it, so a
                // result of the wrong type throws.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                BootstrapMethodError error = new BootstrapMethodError(e);
                throw error;
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks the error
         * subclass.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            // Later checks override earlier ones, so the most specific match among these three
            // types wins over IncompatibleClassChangeError.
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            // The cause keeps the original trail: the exception's own cause if it has one,
            // otherwise the exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
