/*
 * Emits an ambient effect around an event center each time the scheduler runs it. It reads the
 * owner's active flag, center, radius and plugin. For every player in the center's world inside
 * the radius it schedules a HumEffectTask with a distance-scaled volume, and it spawns one END_ROD
 * particle near those within 10 blocks. Each Bukkit or JDK call goes through a static linkSite
 * wrapper: on first use the wrapper tries to link a call site via $$indy_bootstrap, stores the
 * outcome in one slot of Linkage.cells, then makes the call directly.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Ambient hum: for every player within the hum radius of the event center, schedules a per-player
 * effect task and spawns END_ROD particles near players closer than 10 blocks; cancels itself once
 * the effects are inactive.
 */
class HumTask extends BukkitRunnable {

    /**
     * Event state read on every run. effectsActive and eventCenter gate the run, humRadius bounds
     * the effect, and plugin owns the scheduled effect tasks. The field is final, so one task
     * always serves the same owner.
     */
    final lIlIIIlIlIIIIII owner;
    /**
     * Decoded strings by slot for drmDecrypt. The array is created with 1024 slots on the first
     * decode and shared by all instances, so a slot keeps its first decoded value for the life of
     * the class.
     */
    private static String[] drmCache;

    /**
     * Stores the owner only. Nothing is read until run, so each run sees the owner's fields as
     * they are at that moment, not as they were at construction.
     */
    HumTask(lIlIIIlIlIIIIII owner) {
        this.owner = owner;
    }

    /**
     * Called by the Bukkit scheduler once per period. The gate is checked before eventCenter is
     * dereferenced, and the world is resolved before players are listed, because every later step
     * measures against that center.
     */
    @Override
    public void run() {
        // Either condition ends the repeating task for good through cancel, and the return keeps
        // this run from touching a null center. Once cancelled, setting effectsActive back to true
        // does not restart this task.
        if (!owner.effectsActive || owner.eventCenter == null) {
            linkSite14(this);
            return;
        }
        // A center without a world ends only this run. Unlike the gate above it does not cancel,
        // so the task keeps firing on later ticks.
        World world = linkSite0(owner.eventCenter);
        if (world == null) return;

        // Only players in the center's own world are listed, so the distance call below always
        // compares two locations in the same world, which Location.distance requires.
        Iterator iterator = linkSite1(world).iterator();
        while (iterator.hasNext()) {
            Player player = (Player) linkSite2(iterator);
            // Straight-line distance in blocks from the player's location to the center, in the
            // same units as humRadius.
            double dist = linkSite3(linkSite4(player), owner.eventCenter);
            // The test is strict, so a player exactly at humRadius gets nothing. Volume falls
            // linearly from 0.5 at the center toward 0 at the edge: with humRadius 40 and dist 10
            // it is (1 - 10/40) * 0.5 = 0.375. A humRadius of 0 or less lets no player pass, since
            // dist is never negative.
            if (dist < owner.humRadius) {
                float vol = (float) (1.0 - dist / owner.humRadius) * 0.5f;
                // A location object that is handed to the effect task and, after cloning, used as
                // the base for the particle.
                Location loc = linkSite5(player);
                // runTask queues the effect to run once on the main thread on the next server tick
                // rather than now. Each run of this task therefore queues one HumEffectTask for
                // every qualifying player.
                linkSite6(new HumEffectTask(this, player, vol, loc), owner.plugin);
                // A tighter 10-block ring inside the hum radius also gets a visible particle. If
                // humRadius is 10 or less, every hummed player gets one.
                if (dist < 10) {
                    // Spawns one particle with zero spread and zero speed at the player's location
                    // shifted by x and z in [-1.5, 1.5) and y in [0, 2), since random() - 0.5 lies
                    // in [-0.5, 0.5) before the factor 3. The clone is required because
                    // Location.add changes the location it is called on, and loc is the same
                    // object given to the effect task.
                    world.spawnParticle(Particle.END_ROD,
                        linkSite7(linkSite8(loc), (linkSite9() - 0.5) * 3, linkSite10() * 2, (Math.random() - 0.5) * 3),
                        1, 0, 0, 0, 0);
                }
            }
        }
    }

    // Polynomial string hash (base 31) over the linked length/charAt calls.
    private static int drmHash(String value) {
        int h = 0;
        // Walks every character through the linked length and charAt wrappers, so an empty string
        // yields 0 and a null one throws from length.
        for (int i = 0; i < linkSite15(value); i++) {
            // Each step multiplies the running value by 31 and adds the char code, so "ab" gives
            // 97 * 31 + 98 = 3105. Longer strings wrap silently on int overflow instead of
            // failing.
            h = h * 31 + linkSite16(value, i);
        }
        return h;
    }

    // Runs a fixed sequence of writes, waits and compare-and-set steps on a shared array through the linked call sites.
    private static int threadLocalHandshake() {
        // Sixteen int slots, all zero at start, local to this call. No other thread gets a
        // reference, so every wait below sees only this thread's own writes.
        AtomicIntegerArray beacon = new AtomicIntegerArray(16);
        // Seed values go into slot 0 and slots 4 to 9 and feed the later compare-and-set steps.
        // Slot 7, set directly below, is subtracted from the result at the end.
        linkSite17(beacon, 0, 0x21820B81);
        linkSite18(beacon, 4, 0x47B2);
        linkSite19(beacon, 5, 0x51E8);
        linkSite20(beacon, 6, 0xBDED);
        beacon.set(7, 20);
        linkSite21(beacon, 8, 190);
        linkSite22(beacon, 9, 65);
        // Yield and spin hints only let other threads run; they do not change any slot.
        linkSite23();
        int first = linkSite24(beacon, 0);
        int second = linkSite25(beacon, 4);
        // Slot 1 is still 0 here, so the first compare-and-set stores slot 0 XOR slot 4 and the
        // loop body never runs within a single call.
        while (!linkSite26(beacon, 1, 0, first ^ second)) {
            linkSite27();
        }
        // Flag slot 10 is set before the wait on it, so the wait loop below exits on its first
        // check.
        linkSite28(beacon, 10, 1);
        linkSite29(beacon, 13, 0x4C2A2BCA);
        linkSite30();
        while (linkSite31(beacon, 10) != 1) {
            linkSite32();
        }
        linkSite33();
        int third = linkSite34(beacon, 1);
        int fourth = linkSite35(beacon, 5);
        // Slot 2 is still 0, so slot 1 plus slot 5 lands on the first try, using int addition that
        // wraps on overflow.
        while (!linkSite36(beacon, 2, 0, third + fourth)) {
            linkSite37();
        }
        linkSite38(beacon, 11, 1);
        int stored = linkSite39(beacon, 13);
        linkSite40(beacon, 14, stored ^ 0x62571FA0);
        linkSite41();
        // Same pattern as the earlier wait: slot 11 was set to 1 just before, so this check passes
        // at once.
        while (beacon.get(11) != 1) {
            linkSite42();
        }
        Thread.yield();
        int fifth = linkSite43(beacon, 2);
        int sixth = linkSite44(beacon, 6);
        // Slot 3 receives slot 2 XOR slot 6. It is the last derived value and the one the method
        // returns from.
        while (!beacon.compareAndSet(3, 0, fifth ^ sixth)) {
            linkSite45();
        }
        linkSite46(beacon, 12, 1);
        linkSite47();
        while (linkSite48(beacon, 12) != 1) {
            linkSite49();
        }
        // The result is ((slot0 ^ slot4) + slot5) ^ slot6, minus the 20 in slot 7. All of these
        // come from fixed seeds, so every call returns the same number.
        return linkSite50(beacon, 3) - linkSite51(beacon, 7);
    }

    // Decodes an encoded string once and caches the result by slot.
    private static String drmDecrypt(int slot, String encoded) {
        // The array holds 1024 slots, so any slot outside 0..1023 throws
        // ArrayIndexOutOfBoundsException at the read below, before any decoding.
        if (drmCache == null) drmCache = new String[1024];
        String hit = drmCache[slot];
        // A hit returns the cached string without looking at encoded, so a later call with the
        // same slot and different text still gets the first result.
        if (hit != null) return hit;
        char[] c = encoded.toCharArray();
        byte[] b = new byte[c.length];
        // len enters every byte's formula, so the same character decodes differently in strings of
        // different length.
        int len = c.length;
        for (int i = 0; i < len; i++) {
            // Java's % keeps the sign of the left operand, so mixed can be negative; the mask in
            // the next step brings it back to eight bits.
            int mixed = (c[i] - 0x8000 - i + len) % 256;
            // Rotates the low byte left by five. With mixed = 1, (1 << 5) | (1 >>> 3) = 32.
            int rotated = ((mixed << 5) | (mixed >>> 3)) & 0xFF;
            // Removes a position-dependent offset of 7 per index plus 13. The remainder can again
            // be negative, hence the correction below.
            int value = (rotated - i * 7 - 13) % 256;
            // Adding 256 once is enough because the remainder lies above -256. For example, -3
            // becomes 253, which the byte cast stores as -3.
            if (value < 0) {
                value += 256;
            }
            b[i] = (byte) value;
        }
        String dec;
        // A failure to build the string is not retried: the fallback value is cached in the slot
        // exactly as a successful decode would be.
        try {
            dec = new String(b, "");
        } catch (Exception e) {
            dec = "";
        }
        drmCache[slot] = dec;
        return dec;
    }

    /**
     * XORs each char with the key and with its own index; for example 'A' (65) at index 0 with key
     * 3 gives 'B' (66). The operation is its own inverse for the same key, and each result is cut
     * to 16 bits by the char cast.
     */
    private static String indyDecrypt(String value, int key) {
        char[] out = value.toCharArray();
        for (int i = 0; i < out.length; i++) out[i] = (char) (out[i] ^ key ^ i);
        return new String(out);
    }

    // Bootstrap for the linked call sites: decodes owner, name and descriptor and binds the target by opcode.
    public static CallSite $$indy_bootstrap(
        MethodHandles.Lookup caller,
        String name,
        MethodType type,
        String encodedClassName,
        String encodedMethodName,
        String encodedDescriptor,
        int opcode,
        int key
    ) {
        try {
            // The same key decodes all three arguments, each one XORed separately with its index
            // starting at 0.
            String className = indyDecrypt(encodedClassName, key);
            String methodName = indyDecrypt(encodedMethodName, key);
            String descriptor = indyDecrypt(encodedDescriptor, key);
            // Classes resolve through the loader of the class that owns the call site, and forName
            // with true runs the owner's static initializer before the lookup.
            ClassLoader loader = caller.lookupClass().getClassLoader();
            Class<?> owner = Class.forName(className, true, loader);
            // The descriptor is a JVM method descriptor string whose class names resolve through
            // the same loader. A malformed one throws, and the catch below wraps it.
            MethodType methodType = MethodType.fromMethodDescriptorString(descriptor, loader);
            MethodHandle target;
            // The opcode picks the lookup kind: 184 is invokestatic, 182 invokevirtual, 183
            // invokespecial and 185 invokeinterface. Interface calls also use findVirtual, which
            // accepts interface methods. An unknown opcode throws Error, which the catch wraps
            // like any other failure.
            switch (opcode) {
                case 184:
                    target = caller.findStatic(owner, methodName, methodType);
                    break;
                case 182:
                    target = caller.findVirtual(owner, methodName, methodType);
                    break;
                case 183:
                    // findSpecial binds without virtual dispatch and names the caller class as the
                    // special caller, so it needs private access to that class through the lookup.
                    target = caller.findSpecial(owner, methodName, methodType, caller.lookupClass());
                    break;
                case 185:
                    target = caller.findVirtual(owner, methodName, methodType);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the found handle to the exact type requested at the call site, casting
            // or boxing as needed. A ConstantCallSite cannot have its target replaced afterwards.
            return new ConstantCallSite(target.asType(type));
        } catch (Throwable t) {
            // Every failure, checked or not, leaves as a RuntimeException with the original as its
            // cause.
            throw new RuntimeException(t);
        }
    }

    /**
     * Pattern shared by every linkSite wrapper: if its cell is empty, it tries to link a call site
     * through the bootstrap handle, recording a LinkageError when linking fails, then makes the
     * real call directly. Cell 0 belongs to this wrapper, and the returned World is always the one
     * getWorld gives.
     */
    private static World linkSite0(Location location) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // keep only fills an empty cell, so when two threads race, the first stored
                // outcome stays and both see it.
                linked = Linkage.keep(0,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType1(), "", "", "", 182, 25730), null);
            } catch (LinkageError error) {
                // A failed link is stored rather than thrown, so the call below still runs and
                // later calls skip the linking attempt.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // Any throwable, checked ones included, is rethrown unchanged through pass; the throw
            // keyword only satisfies the compiler.
            return location.getWorld();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up once a static method of this class with the bootstrap signature from linkType0 and
     * caches the handle or its failure in cell 1. Every wrapper calls this before linking. A
     * stored failure is thrown again by get on each call, and the wrapper's catch then records it
     * in the wrapper's own cell.
     */
    private static MethodHandle linkHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(HumTask.class, "", linkType0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are checked exceptions. failure converts them to the
                // matching LinkageError so they can be stored and rethrown like any link error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Mirrors the parameter list of $$indy_bootstrap: lookup, name, call site type, three encoded
     * strings, opcode and key, returning a CallSite.
     */
    private static MethodType linkType0() {
        Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Call site type for getWorld. The receiver Location becomes the first parameter, as in every
     * virtual wrapper type here.
     */
    private static MethodType linkType1() {
        Class[] parameters = new Class[]{Location.class};
        return MethodType.methodType(World.class, parameters);
    }

    /**
     * Cell 2. Linked as an interface call; returns the list that getPlayers gives for the world.
     */
    private static List linkSite1(World world) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType2(), "", "", "", 185, 36167), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return world.getPlayers();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType2() {
        Class[] parameters = new Class[]{World.class};
        return MethodType.methodType(List.class, parameters);
    }

    /**
     * Cell 3. Returns the next element as Object, so run casts it to Player. Calling it past the
     * end throws NoSuchElementException through pass.
     */
    private static Object linkSite2(Iterator iterator) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType3(), "", "", "", 185, 48031), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return iterator.next();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType3() {
        Class[] parameters = new Class[]{Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Cell 4. Location.distance throws IllegalArgumentException when the two locations are in
     * different worlds.
     */
    private static double linkSite3(Location from, Location to) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType4(), "", "", "", 182, 10770), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return from.distance(to);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType4() {
        Class[] parameters = new Class[]{Location.class, Location.class};
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Cell 5. Supplies the player position for the distance check in run.
     */
    private static Location linkSite4(Player player) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType5(), "", "", "", 185, 60126), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return player.getLocation();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType5() {
        Class[] parameters = new Class[]{Player.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 6. Same call and type as the wrapper above, but with its own cell and key, so the two
     * call sites link independently.
     */
    private static Location linkSite5(Player player) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType5(), "", "", "", 185, 2894), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return player.getLocation();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7. runTask schedules the effect once for the next tick and returns its BukkitTask
     * handle, which run does not keep.
     */
    private static BukkitTask linkSite6(HumEffectTask task, Plugin plugin) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType6(), "", "", "", 182, 56099), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return task.runTask(plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType6() {
        Class[] parameters = new Class[]{HumEffectTask.class, Plugin.class};
        return MethodType.methodType(BukkitTask.class, parameters);
    }

    /**
     * Cell 8. Location.add changes the receiver and returns it, so callers pass a clone when the
     * original must stay put.
     */
    private static Location linkSite7(Location location, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType7(), "", "", "", 182, 12685), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return location.add(x, y, z);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType7() {
        Class[] parameters = new Class[]{Location.class, Double.TYPE, Double.TYPE, Double.TYPE};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 9. Returns an independent copy, so later add calls on it do not move the original.
     */
    private static Location linkSite8(Location location) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType8(), "", "", "", 182, 51357), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return location.clone();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType8() {
        Class[] parameters = new Class[]{Location.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Cell 10. Math.random gives a double in [0, 1); this wrapper shares linkType9 with the next
     * one but keeps its own cell.
     */
    private static double linkSite9() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType9(), "", "", "", 184, 5816), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType9() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(Double.TYPE, parameters);
    }

    /**
     * Cell 11. Feeds the vertical offset, which is never negative, so particles never appear below
     * the player's location.
     */
    private static double linkSite10() {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType9(), "", "", "", 184, 8238), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Returns drmHash of the string, with that method's overflow and null behavior.
     */
    private static int linkSite11(String value) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType10(), "", "", "", 184, 20112), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return drmHash(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType10() {
        Class[] parameters = new Class[]{String.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 13. Decodes through drmDecrypt, so that method's slot range and first-value caching
     * apply.
     */
    private static String linkSite12(int slot, String value) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType11(), "", "", "", 184, 52746), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return drmDecrypt(slot, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType11() {
        Class[] parameters = new Class[]{Integer.TYPE, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 14. Runs the full atomic sequence, whose result is the same on every call.
     */
    private static int linkSite13() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType12(), "", "", "", 184, 33158), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return threadLocalHandshake();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType12() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Cell 15. cancel stops future runs of this task, and BukkitRunnable throws
     * IllegalStateException if the task was never scheduled.
     */
    private static void linkSite14(HumTask task) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType13(), "", "", "", 182, 1038), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            task.cancel();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType13() {
        Class[] parameters = new Class[]{HumTask.class};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 16. Reuses linkType10 because length has the same shape as the hash: a String in and an
     * int out.
     */
    private static int linkSite15(String value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType10(), "", "", "", 182, 47569), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return value.length();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17. An index outside the string throws StringIndexOutOfBoundsException through pass.
     */
    private static char linkSite16(String value, int index) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType14(), "", "", "", 182, 38073), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType14() {
        Class[] parameters = new Class[]{String.class, Integer.TYPE};
        return MethodType.methodType(Character.TYPE, parameters);
    }

    /**
     * Cells 18 to 23 each wrap a volatile set on the array. All share linkType15 and differ only
     * in cell and key.
     */
    private static void linkSite17(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 45264), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType15() {
        Class[] parameters = new Class[]{AtomicIntegerArray.class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    private static void linkSite18(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 45559), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite19(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 25912), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite20(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 29875), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite21(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 41232), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite22(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 37271), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24. A scheduling hint that may return immediately.
     */
    private static void linkSite23() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 32694), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType16() {
        Class[] parameters = new Class[0];
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 25. A volatile read, so it sees the latest set from any thread.
     */
    private static int linkSite24(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 31620), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType17() {
        Class[] parameters = new Class[]{AtomicIntegerArray.class, Integer.TYPE};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    private static int linkSite25(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 47749), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27. Returns true only when the slot held expect and now holds update; on false the slot
     * is unchanged.
     */
    private static boolean linkSite26(AtomicIntegerArray array, int index, int expect, int update) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType18(), "", "", "", 182, 30586), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return array.compareAndSet(index, expect, update);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType linkType18() {
        Class[] parameters = new Class[]{AtomicIntegerArray.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 28. A busy-wait hint to the processor with no effect on the array.
     */
    private static void linkSite27() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 46944), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29. Raises the flag in slot 10 that the following wait reads through linkSite31.
     */
    private static void linkSite28(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 14276), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30. Stores the value in slot 13 that linkSite39 reads back later.
     */
    private static void linkSite29(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 22134), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite30() {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 51803), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32. Reads the flag that the wait loop compares with 1.
     */
    private static int linkSite31(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 41135), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite32() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 53796), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite33() {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 1894), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35. Reads slot 1, which the first compare-and-set filled.
     */
    private static int linkSite34(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 8831), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int linkSite35(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 24684), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37. Guards slot 2, which must still be 0 for the sum to be stored.
     */
    private static boolean linkSite36(AtomicIntegerArray array, int index, int expect, int update) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType18(), "", "", "", 182, 32275), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            return array.compareAndSet(index, expect, update);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite37() {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 19210), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 39. Sets the flag in slot 11 that the direct get loop waits on.
     */
    private static void linkSite38(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 52272), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int linkSite39(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 46437), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41. Writes the masked value into slot 14.
     */
    private static void linkSite40(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 7011), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite41() {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 7596), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite42() {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 60925), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44. Reads slot 2, the sum stored earlier.
     */
    private static int linkSite43(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 58564), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int linkSite44(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 24375), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite45() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 36668), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47. Raises the last flag, slot 12.
     */
    private static void linkSite46(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType15(), "", "", "", 182, 46949), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite47() {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 35427), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int linkSite48(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 3882), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void linkSite49() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType16(), "", "", "", 184, 1872), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 51 and 52 read slots 3 and 7 for the final difference.
     */
    private static int linkSite50(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 37214), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int linkSite51(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52,
                    Linkage.site(linkHandle(), MethodHandles.lookup(), "", linkType17(), "", "", "", 182, 18042), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Links each call site once and caches either the result or the linkage failure per cell.
    private static final class Linkage {

        /**
         * One cell per wrapper: cell 0 for linkSite0, cell 1 for linkHandle, and cell n + 1 for
         * linkSiteN, so 53 cells reach linkSite51. A null cell means linking has not been tried
         * yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(53);
        /**
         * Holds the linked CallSite or MethodHandle when linking succeeded. Otherwise error holds
         * the failure.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes an entry only if the cell is still empty, then returns whatever the cell
         * holds. A losing racer gets the winner's entry, and its own is dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Replays a stored failure on every call by rethrowing the same error object instead of
         * retrying the link.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs a bootstrap with the given arguments, where arguments[2] must be the requested
         * MethodType. It accepts only a CallSite whose target has exactly that type.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (made instanceof CallSite) {
                    // The WrongMethodTypeException here and the ClassCastException below are
                    // thrown inside the try, so they reach the last catch and leave wrapped in
                    // BootstrapMethodError.
                    if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return made;
                    }
                } else {
                    throw new ClassCastException();
                }
            } catch (Error error) {
                // Errors, including a LinkageError raised by the bootstrap itself, pass through
                // unwrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Like site, but for constants. It requires a bootstrap with at least two parameters whose
         * first is a Lookup, and passes the produced value through an identity handle of the class
         * in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a checked reflective failure into a LinkageError. A LinkageError cause is returned
         * as is; otherwise the subclass follows the exception type, defaulting to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }
                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }
                // The cause chain keeps the underlying problem: the original's own cause when it
                // has one, else the original exception.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Rethrows any throwable without wrapping, checked ones included: the cast to T is erased
         * at runtime, and T is inferred as an unchecked type. It never returns; the
         * RuntimeException return type only lets callers write throw Linkage.pass(...).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
