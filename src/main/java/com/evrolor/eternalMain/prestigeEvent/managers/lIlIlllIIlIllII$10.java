/*
 * A Bukkit repeating task draws eight end-rod particles in a ring that narrows and rises above a
 * center point, and plays a chime whose pitch climbs as it goes. Once the tick count reaches a
 * computed end tick, it cancels itself, plays a beacon sound and passes the player and start
 * location to the outer manager's completeAwakening. Each outside call goes through a static
 * wrapper that first fills one cell of a shared table with a linked call site, or with the linkage
 * error, and then makes the call directly. The bootstrap resolves its target from XOR-encoded
 * class, method and descriptor strings plus a JVM invoke opcode. The end tick comes from a chain
 * of writes, reads and compare-and-sets on a local atomic array.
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

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Extends BukkitRunnable, so whatever schedules this task decides how often run is called; all
 * per-run state lives in the instance fields below.
 */
class lIlIlllIIlIllII$10 extends BukkitRunnable {

    /**
     * Manager instance used as the receiver for spawnParticleNearby on every run and for
     * completeAwakening once at the end.
     */
    final lIlIlllIIlIllII outer;
    /**
     * Base point for the particles and sounds; run offsets only clones of it, so it keeps its
     * value across runs.
     */
    final Location center;
    final World world;
    /**
     * Only passed on to completeAwakening when the task ends; no run reads it before then.
     */
    final Player player;
    /**
     * Forwarded unchanged to completeAwakening together with the player.
     */
    final Location startLocation;
    /**
     * Counts completed runs; run increments it first, so the first frame works with 1, not 0.
     */
    int tick = 0;
    /**
     * Only divides tick to get progress; the stop check compares against computeKeySite instead.
     */
    final int totalTicks = 20;
    /**
     * Shared by every instance and created on the first decode; each slot holds the decoded text
     * for one key index.
     */
    private static String[] decryptCache;

    /**
     * Stores the given references as they are; no argument is checked for null here, so a null
     * shows up later inside run.
     */
    lIlIlllIIlIllII$10(lIlIlllIIlIllII outer, Location center, World world, Player player, Location startLocation) {
        this.outer = outer;
        this.center = center;
        this.world = world;
        this.player = player;
        this.startLocation = startLocation;
    }

    @Override
    public void run() {
        // Incremented before use, so progress reaches 1.0 exactly at tick 20 (20 / 20).
        tick++;
        // Fraction of totalTicks done; for example, tick 5 gives 5 / 20 = 0.25.
        double progress = (double) tick / totalTicks;
        // Height above center grows linearly with progress; tick 5 gives 0.25 * 50 = 12.5 blocks,
        // and tick 20 gives 50.
        double yOffset = progress * 50;

        // Eight particles per run, evenly spaced around a circle.
        for (int i = 0; i < 8; i++) {
            // Base angles are 45 degrees apart, and the whole ring turns by 0.3 radians per tick;
            // for example, i = 2 at tick 1 gives π/2 + 0.3.
            double angle = i / 8.0 * Math.PI * 2 + tick * 0.3;
            // Ring radius shrinks from 2 toward 0; tick 5 gives 2 * 0.75 = 1.5, and tick 20 gives
            // 0, which puts all eight particles on one point.
            double radius = 2 * (1 - progress);
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;

            // The clone is needed because Bukkit's Location.add changes the object it is called
            // on; offsetting center directly would make it drift upward every run.
            Location particleLoc = offsetSite(cloneSite(center), x, yOffset, z);
            // One particle per position with a 0.1 spread on each axis and speed 0.02, spawned
            // through the outer manager's helper.
            spawnParticleSite(outer, particleLoc, Particle.END_ROD, 1, 0.1, 0.1, 0.1, 0.02);
        }

        // tick % 1 is 0 for every int, so the chime plays on every run.
        if (tick % 1 == 0) {
            // Pitch rises with progress, from 1.05 at tick 1 to 2.0 at tick 20.
            playSoundSite(world, center, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 1.0f + (float) progress);
        }

        // The end tick is recomputed on every run by computeKeySite. Using >= rather than == still
        // stops the task if tick is already past that value.
        if (tick >= computeKeySite()) {
            // Cancel stops future runs only; the rest of this run still plays the closing sound
            // and calls the hand-off.
            cancel();
            // Called directly on world rather than through playSoundSite.
            world.playSound(center, Sound.BLOCK_BEACON_DEACTIVATE, 1f, 1.5f);
            // Hands control back to the manager with the player and the location saved when the
            // task was built.
            finishSite(outer, player, startLocation);
        }
    }

    /**
     * Polynomial hash that multiplies by 31 and adds each character; for example, "ab" gives 97 *
     * 31 + 98 = 3105, and an empty string gives 0.
     */
    private static int $$drm_hash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            // Int arithmetic wraps silently on overflow, so long strings still give a result. Each
            // character is read through charAtSite.
            h = h * 31 + charAtSite(s, i);
        }
        return h;
    }

    // Computes the tick at which the effect ends through a sequence of array operations.
    private static int $$biased_lock_revoke0() {
        // All 16 slots start at zero, which is the expected value each compare-and-set below
        // relies on.
        AtomicIntegerArray a = new AtomicIntegerArray(16);

        // Seeds the inputs: slots 0 and 4 feed the first step, slot 5 the second, slot 6 the third
        // and slot 7 the final subtraction.
        setSite(a, 0, -13761);
        a.set(4, 12417);
        setSite2(a, 5, 20063);
        setSite3(a, 6, 18873);
        setSite4(a, 7, 144);
        setSite5(a, 8, 250);
        setSite6(a, 9, 59);
        // The yields only hint to the thread scheduler and never change the array.
        yieldSite();

        int r = getSite(a, 0);
        int s = getSite2(a, 4);
        // Slot 1 becomes slot 0 XOR slot 4. The array is local to this call, so slot 1 is still
        // zero and the first compare-and-set succeeds.
        while (!casSite(a, 1, 0, r ^ s)) {
            yieldSite2();
        }

        // Flag slot 10 is set on this same thread just before the wait loop, so the loop's first
        // read sees 1 and it exits at once.
        a.set(10, 1);
        // Slot 13 is read back below and XORed into slot 14.
        setSite7(a, 13, 396089742);
        yieldSite3();
        while (getSite3(a, 10) != 1) {
            Thread.yield();
        }

        Thread.yield();
        int x = a.get(1);
        int y = a.get(5);
        // Slot 2 becomes slot 1 plus slot 5, with int wraparound on overflow.
        while (!casSite2(a, 2, 0, x + y)) {
            yieldSite4();
        }

        // Same pattern as slot 10: the flag is written here, so the wait on slot 11 ends
        // immediately.
        setSite8(a, 11, 1);
        int z = a.get(13);
        a.set(14, z ^ 515001779);
        yieldSite5();
        while (a.get(11) != 1) {
            yieldSite6();
        }

        yieldSite7();
        int p = getSite4(a, 2);
        int q = getSite5(a, 6);
        // Slot 3 becomes slot 2 XOR slot 6.
        while (!casSite3(a, 3, 0, p ^ q)) {
            yieldSite8();
        }

        // Same pattern as slots 10 and 11: the flag is written here, so the wait on slot 12 ends
        // immediately.
        a.set(12, 1);
        yieldSite9();
        while (getSite6(a, 12) != 1) {
            yieldSite10();
        }

        int u = a.get(3);
        int v = getSite7(a, 7);
        // The result is ((slot0 ^ slot4) + slot5) ^ slot6 - slot7. Every step is deterministic, so
        // each call returns the same int.
        return u - v;
    }

    // Decodes an embedded string constant, caching the result by index.
    private static String $$drm_decrypt(int k, String s) {
        // Reads the static field into a local once, then works on that local.
        String[] cache = decryptCache;
        if (cache == null) {
            // Created lazily. k must be in 0..1023, or the cache access throws
            // ArrayIndexOutOfBoundsException.
            decryptCache = cache = new String[1024];
        }
        String decrypted = cache[k];
        // A cache hit returns without looking at s, so a later call with the same k but a
        // different s gets the first result.
        if (decrypted != null) {
            return decrypted;
        }
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int n = 0; n < length; n++) {
            char c = chars[n];
            // Per character: subtract 32768 and the position, add the length, then reduce mod 256.
            // Java's % keeps the sign, so val can be negative here.
            int val = (c - 32768 - n + length) % 256;
            // Rotates the low 8 bits right by 3; for example, 1 becomes 32 (1 >>> 3 is 0, 1 << 5
            // is 32). The & 255 also drops any high sign bits.
            val = ((val >>> 3) | (val << 5)) & 255;
            // Subtracts 7 times the position plus 13 and reduces mod 256; the check below moves a
            // negative remainder back into 0..255.
            val = (val - n * 7 - 13) % 256;
            if (val < 0) {
                val += 256;
            }
            // The cast keeps the low 8 bits, so values 128..255 are stored as negative bytes.
            bytes[n] = (byte) val;
        }
        String result;
        try {
            // The charset name comes from the literal argument. Any exception from the String
            // constructor is caught below.
            result = new String(bytes, "");
        } catch (Exception e) {
            // The fallback is cached like a normal result, so a failed decode is not retried for
            // that k.
            result = "";
        }
        cache[k] = result;
        return result;
    }

    /**
     * Each char is XORed with the key and its index; applying it again with the same k restores
     * the input. For example, 'A' (65) at index 0 with k = 1 becomes '@' (64).
     */
    private static String xorString(String s, int k) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ k ^ i);
        }
        return new String(chars);
    }

    // Resolves an encoded call target to a method handle for the call sites below.
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String owner, String target, String desc, int op, int k) {
        // Owner, method name and descriptor are all decoded with the same key k supplied by the
        // caller.
        try {
            owner = xorString(owner, k);
            target = xorString(target, k);
            desc = xorString(desc, k);

            // Loads and initializes the owner class with the loader of the class that did the
            // lookup.
            Class<?> callerClass = Class.forName(owner, true, lookup.lookupClass().getClassLoader());

            // Parses the descriptor with the same loader, so the parameter classes resolve the
            // same way as the owner.
            MethodType methodType = MethodType.fromMethodDescriptorString(desc, lookup.lookupClass().getClassLoader());

            MethodHandle mh;

            // op uses the JVM opcode numbers 182 invokevirtual, 184 invokestatic, 185
            // invokeinterface and 183 invokespecial.
            switch (op) {
                case 182:
                    mh = lookup.findVirtual(callerClass, target, methodType);
                    break;
                case 184:
                    mh = lookup.findStatic(callerClass, target, methodType);
                    break;
                case 185:
                    // findVirtual also resolves interface methods, so the invokeinterface case
                    // shares the virtual lookup.
                    mh = lookup.findVirtual(callerClass, target, methodType);
                    break;
                case 183:
                    // findSpecial needs a special caller, and the lookup class is used for it.
                    mh = lookup.findSpecial(callerClass, target, methodType, lookup.lookupClass());
                    break;
                default:
                    // Any other opcode throws here; the catch below wraps it like every other
                    // failure.
                    throw new Error();
            }

            // asType adapts the handle to the call-site type; a ConstantCallSite's target can
            // never be replaced afterwards.
            return new ConstantCallSite(mh.asType(type));
        } catch (Throwable t) {
            // Every failure, Errors included, comes out as a RuntimeException. CallSiteLinker.site
            // then wraps it in BootstrapMethodError.
            throw new RuntimeException(t);
        }
    }

    /**
     * Wrapper for Location.add using cell 0. All wrappers below follow the same steps: link once
     * into their own cell, then make the real call directly.
     */
    private static Location offsetSite(Location base, double dx, double dy, double dz) {
        // A null cell means no link attempt has been recorded yet for this wrapper.
        CallSiteLinker slot = CallSiteLinker.cells.get(0);
        if (slot == null) {
            try {
                // Links with opcode 182 and key 11852. keep uses compare-and-set, so when threads
                // race every caller ends up with the same stored cell.
                slot = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetType(), "", "", "", 182, 11852), (LinkageError) null);
            } catch (LinkageError t) {
                // A linkage failure is stored too, so later calls find the cell filled and do not
                // try to link again.
                slot = CallSiteLinker.keep(0, null, t);
            }
        }
        try {
            // The direct call runs whatever the cell holds; the linked site is only cached.
            return base.add(dx, dy, dz);
        } catch (Throwable t) {
            // pass rethrows the original throwable unchanged, checked exceptions included.
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Caches the handle for $$indy_bootstrap in cell 1. get rethrows a stored error, which each
     * calling wrapper then records in its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker slot = CallSiteLinker.cells.get(1);
        if (slot == null) {
            try {
                // Looks the bootstrap up as a static method of this class with the signature from
                // bootstrapType.
                slot = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(lIlIlllIIlIllII$10.class, "", bootstrapType()), (LinkageError) null);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are turned into the matching LinkageError before they are
                // stored.
                slot = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(1, null, t);
            }
        }
        return (MethodHandle) slot.get();
    }

    private static MethodType bootstrapType() {
        // Parameter list matches $$indy_bootstrap: lookup, name, type, three encoded strings, then
        // opcode and key.
        Class<?>[] p = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, p);
    }

    private static MethodType offsetType() {
        // Receiver type first, followed by the three double offsets, the way a virtual call is
        // typed.
        Class<?>[] p = { Location.class, double.class, double.class, double.class };
        return MethodType.methodType(Location.class, p);
    }

    /**
     * Wrapper for Location.clone using cell 2, opcode 182, key 64919.
     */
    private static Location cloneSite(Location base) {
        CallSiteLinker slot = CallSiteLinker.cells.get(2);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", cloneType(), "", "", "", 182, 64919), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(2, null, t);
            }
        }
        try {
            return base.clone();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType cloneType() {
        // Only the receiver; clone takes no arguments.
        Class<?>[] p = { Location.class };
        return MethodType.methodType(Location.class, p);
    }

    /**
     * Wrapper for the manager's spawnParticleNearby using cell 3; the manager instance is the
     * receiver.
     */
    private static void spawnParticleSite(lIlIlllIIlIllII outer, Location loc, Particle particle, int count, double dx, double dy, double dz, double speed) {
        CallSiteLinker slot = CallSiteLinker.cells.get(3);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnType(), "", "", "", 182, 21110), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(3, null, t);
            }
        }
        try {
            outer.spawnParticleNearby(loc, particle, count, dx, dy, dz, speed);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType spawnType() {
        // The manager class leads the list as the receiver, followed by the seven particle
        // arguments.
        Class<?>[] p = { lIlIlllIIlIllII.class, Location.class, Particle.class, int.class, double.class, double.class, double.class, double.class };
        return MethodType.methodType(void.class, p);
    }

    /**
     * Wrapper for $$drm_hash using cell 4 and static opcode 184, so its type has no receiver.
     */
    private static int hashSite(String s) {
        CallSiteLinker slot = CallSiteLinker.cells.get(4);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), "", "", "", 184, 42581), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(4, null, t);
            }
        }
        try {
            return $$drm_hash(s);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType hashType() {
        Class<?>[] p = { String.class };
        return MethodType.methodType(int.class, p);
    }

    /**
     * Wrapper for $$drm_decrypt using cell 5 and static opcode 184.
     */
    private static String decryptSite(int k, String s) {
        CallSiteLinker slot = CallSiteLinker.cells.get(5);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType(), "", "", "", 184, 17921), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(5, null, t);
            }
        }
        try {
            return $$drm_decrypt(k, s);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType decryptType() {
        Class<?>[] p = { int.class, String.class };
        return MethodType.methodType(String.class, p);
    }

    /**
     * Wrapper for World.playSound using cell 6. Opcode 185 (invokeinterface) fits because Bukkit's
     * World is an interface.
     */
    private static void playSoundSite(World world, Location loc, Sound sound, float volume, float pitch) {
        CallSiteLinker slot = CallSiteLinker.cells.get(6);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", playSoundType(), "", "", "", 185, 49229), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(6, null, t);
            }
        }
        try {
            world.playSound(loc, sound, volume, pitch);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType playSoundType() {
        Class<?>[] p = { World.class, Location.class, Sound.class, float.class, float.class };
        return MethodType.methodType(void.class, p);
    }

    /**
     * Wrapper for $$biased_lock_revoke0 using cell 7; each call runs the whole array computation
     * again.
     */
    private static int computeKeySite() {
        CallSiteLinker slot = CallSiteLinker.cells.get(7);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", computeKeyType(), "", "", "", 184, 49687), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(7, null, t);
            }
        }
        try {
            return $$biased_lock_revoke0();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType computeKeyType() {
        Class<?>[] p = {};
        // No parameters and an int result, matching $$biased_lock_revoke0.
        return MethodType.methodType(int.class, p);
    }

    /**
     * Wrapper for completeAwakening using cell 8, with the manager as receiver.
     */
    private static void finishSite(lIlIlllIIlIllII outer, Player player, Location loc) {
        CallSiteLinker slot = CallSiteLinker.cells.get(8);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", finishType(), "", "", "", 182, 57121), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(8, null, t);
            }
        }
        try {
            outer.completeAwakening(player, loc);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType finishType() {
        Class<?>[] p = { lIlIlllIIlIllII.class, Player.class, Location.class };
        return MethodType.methodType(void.class, p);
    }

    /**
     * Wrapper for String.charAt using cell 9. An index out of range throws
     * StringIndexOutOfBoundsException, which pass rethrows unchanged.
     */
    private static char charAtSite(String s, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(9);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 42893), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(9, null, t);
            }
        }
        try {
            return s.charAt(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType charAtType() {
        Class<?>[] p = { String.class, int.class };
        return MethodType.methodType(char.class, p);
    }

    /**
     * Wrapper for AtomicIntegerArray.set using cell 10. The numbered set wrappers use cells 10 to
     * 15, 21 and 26, and all share setType.
     */
    private static void setSite(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(10);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 3906), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(10, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType setType() {
        // Array receiver, index, then the value to store.
        Class<?>[] p = { AtomicIntegerArray.class, int.class, int.class };
        return MethodType.methodType(void.class, p);
    }

    /**
     * Same set call as setSite, linked with its own cell 11 and key.
     */
    private static void setSite2(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(11);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 24328), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(11, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Set wrapper using cell 12.
     */
    private static void setSite3(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(12);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 5672), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(12, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Set wrapper using cell 13.
     */
    private static void setSite4(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(13);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 60072), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(13, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Set wrapper using cell 14.
     */
    private static void setSite5(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(14);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 56136), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(14, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Set wrapper using cell 15.
     */
    private static void setSite6(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(15);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 16928), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(15, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Wrapper for Thread.yield using cell 16. The yield wrappers use cells 16, 20, 22, 25, 27 to
     * 29, 33, 34 and 36.
     */
    private static void yieldSite() {
        CallSiteLinker slot = CallSiteLinker.cells.get(16);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 39850), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(16, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType voidType() {
        // Shared by every yield wrapper: no parameters and no result.
        Class<?>[] p = {};
        return MethodType.methodType(void.class, p);
    }

    /**
     * Wrapper for AtomicIntegerArray.get using cell 17. The get wrappers use cells 17, 18, 23, 30,
     * 31, 35 and 37.
     */
    private static int getSite(AtomicIntegerArray a, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(17);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getType(), "", "", "", 182, 48981), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(17, null, t);
            }
        }
        try {
            return a.get(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType getType() {
        // Array receiver and index, returning the stored int.
        Class<?>[] p = { AtomicIntegerArray.class, int.class };
        return MethodType.methodType(int.class, p);
    }

    /**
     * Get wrapper using cell 18.
     */
    private static int getSite2(AtomicIntegerArray a, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(18);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getType(), "", "", "", 182, 57242), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(18, null, t);
            }
        }
        try {
            return a.get(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Wrapper for compareAndSet using cell 19. Its boolean result drives the retry loops in
     * $$biased_lock_revoke0.
     */
    private static boolean casSite(AtomicIntegerArray a, int i, int expect, int newVal) {
        CallSiteLinker slot = CallSiteLinker.cells.get(19);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", casType(), "", "", "", 182, 14326), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(19, null, t);
            }
        }
        try {
            return a.compareAndSet(i, expect, newVal);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    private static MethodType casType() {
        // Array receiver, index, expected value and new value, returning whether the swap
        // happened.
        Class<?>[] p = { AtomicIntegerArray.class, int.class, int.class, int.class };
        return MethodType.methodType(boolean.class, p);
    }

    /**
     * Yield wrapper using cell 20.
     */
    private static void yieldSite2() {
        CallSiteLinker slot = CallSiteLinker.cells.get(20);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 2470), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(20, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Set wrapper using cell 21.
     */
    private static void setSite7(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(21);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 3898), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(21, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 22.
     */
    private static void yieldSite3() {
        CallSiteLinker slot = CallSiteLinker.cells.get(22);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 38501), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(22, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Get wrapper using cell 23.
     */
    private static int getSite3(AtomicIntegerArray a, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(23);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getType(), "", "", "", 182, 10530), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(23, null, t);
            }
        }
        try {
            return a.get(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Compare-and-set wrapper using cell 24.
     */
    private static boolean casSite2(AtomicIntegerArray a, int i, int expect, int newVal) {
        CallSiteLinker slot = CallSiteLinker.cells.get(24);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", casType(), "", "", "", 182, 14168), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(24, null, t);
            }
        }
        try {
            return a.compareAndSet(i, expect, newVal);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 25.
     */
    private static void yieldSite4() {
        CallSiteLinker slot = CallSiteLinker.cells.get(25);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 3819), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(25, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Set wrapper using cell 26.
     */
    private static void setSite8(AtomicIntegerArray a, int i, int v) {
        CallSiteLinker slot = CallSiteLinker.cells.get(26);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", setType(), "", "", "", 182, 48170), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(26, null, t);
            }
        }
        try {
            a.set(i, v);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 27.
     */
    private static void yieldSite5() {
        CallSiteLinker slot = CallSiteLinker.cells.get(27);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 12472), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(27, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 28.
     */
    private static void yieldSite6() {
        CallSiteLinker slot = CallSiteLinker.cells.get(28);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 59558), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(28, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 29.
     */
    private static void yieldSite7() {
        CallSiteLinker slot = CallSiteLinker.cells.get(29);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 2156), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(29, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Get wrapper using cell 30.
     */
    private static int getSite4(AtomicIntegerArray a, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(30);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getType(), "", "", "", 182, 53170), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(30, null, t);
            }
        }
        try {
            return a.get(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Get wrapper using cell 31.
     */
    private static int getSite5(AtomicIntegerArray a, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(31);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getType(), "", "", "", 182, 28382), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(31, null, t);
            }
        }
        try {
            return a.get(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Compare-and-set wrapper using cell 32.
     */
    private static boolean casSite3(AtomicIntegerArray a, int i, int expect, int newVal) {
        CallSiteLinker slot = CallSiteLinker.cells.get(32);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", casType(), "", "", "", 182, 50886), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(32, null, t);
            }
        }
        try {
            return a.compareAndSet(i, expect, newVal);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 33.
     */
    private static void yieldSite8() {
        CallSiteLinker slot = CallSiteLinker.cells.get(33);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 54521), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(33, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 34.
     */
    private static void yieldSite9() {
        CallSiteLinker slot = CallSiteLinker.cells.get(34);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 6470), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(34, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Get wrapper using cell 35.
     */
    private static int getSite6(AtomicIntegerArray a, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(35);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(35, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getType(), "", "", "", 182, 40350), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(35, null, t);
            }
        }
        try {
            return a.get(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Yield wrapper using cell 36.
     */
    private static void yieldSite10() {
        CallSiteLinker slot = CallSiteLinker.cells.get(36);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(36, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 184, 39591), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(36, null, t);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * Get wrapper using cell 37, the highest index in the table.
     */
    private static int getSite7(AtomicIntegerArray a, int i) {
        CallSiteLinker slot = CallSiteLinker.cells.get(37);
        if (slot == null) {
            try {
                slot = CallSiteLinker.keep(37, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", getType(), "", "", "", 182, 7398), (LinkageError) null);
            } catch (LinkageError t) {
                slot = CallSiteLinker.keep(37, null, t);
            }
        }
        try {
            return a.get(i);
        } catch (Throwable t) {
            throw CallSiteLinker.pass(t);
        }
    }

    /**
     * One entry holds either a linked value or the LinkageError from trying to link it, never
     * replaced once stored.
     */
    private static final class CallSiteLinker {

        /**
         * 38 cells, indices 0 to 37, one for each wrapper and one for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(38);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int slot, Object value, LinkageError error) {
            // Only an empty cell is filled; if another thread got there first, its entry is kept
            // and returned instead.
            cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A recorded failure is thrown again on every get, so a failed link keeps failing the
            // same way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // Runs the bootstrap with the wrapper's arguments: lookup, name, MethodType,
                // encoded strings, opcode and key.
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the wrapper passed in; the linked target must have
                // exactly that type.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two parameters with a Lookup first before the bootstrap is
                // invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Sends the bootstrap's result through an identity handle for the class in
                // args[2], which checks the type of the value.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // If the reflective exception already carries a LinkageError cause, that cause is
            // returned as it is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it with the more specific
            // error for access, missing method or missing field.
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The new error has no cause yet, so initCause succeeds; it records the deeper cause
            // if there is one, otherwise the exception itself.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked cast is erased, so t is thrown as it is without being declared. The
            // RuntimeException return type only lets callers write throw pass(t); the method never
            // returns.
            throw (T) t;
        }
    }
}
