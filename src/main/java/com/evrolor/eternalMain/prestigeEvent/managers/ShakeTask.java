/*
 * Pushes every player standing within half of maxRadius of a center point with a small random
 * velocity jolt on each run, fading the jolt linearly over 40 runs and then cancelling itself.
 * Most Bukkit, iterator and random calls in run go through static call* wrappers; on first use
 * each wrapper tries to build a call site through $$indy_bootstrap and stores the site or the
 * linking error in its own slot of the shared Linkage.cells table. After that attempt the wrapper
 * makes the plain call and rethrows any failure unchanged. The string hash and decode helpers and
 * the fixed cell-array computation are reached only through their own wrappers. The static slot
 * table and decryptCache are shared by all instances, while tick is per instance.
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
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Each instance drives one shake: world, center and radius are fixed at construction, and tick
 * advances by one per run until it reaches duration.
 */
class ShakeTask extends BukkitRunnable {

    /**
     * Counts completed shaking runs, from 0 up to duration. It is never reset, so an instance
     * cannot restart its shake.
     */
    int tick = 0;
    /**
     * Sets the number of shaking runs and also divides tick in the intensity formula, so raising
     * it both lengthens and slows the fade.
     */
    final int duration = 40;
    final World world;
    final Location center;
    final double maxRadius;
    /**
     * Static and lazily created, so every instance shares one decode table indexed by the caller's
     * index.
     */
    private static String[] decryptCache;

    /**
     * Only half of maxRadius is used as the effect radius in run.
     */
    ShakeTask(final World world, final Location center, final double maxRadius) {
        this.world = world;
        this.center = center;
        this.maxRadius = maxRadius;
    }

    @Override
    public void run() {
        // Once 40 runs have passed, the task cancels and returns before touching players. tick
        // stays at 40, so any later call takes this branch again.
        if (tick >= duration) {
            callCancel(this);
            return;
        }

        // Fades linearly: tick 0 gives 1.0, tick 20 gives 0.5 and tick 39 gives 0.025, so the last
        // shaking run is weakest.
        final double intensity = 1.0 - (double) tick / duration;

        // Only players that the world itself lists are considered; players in other worlds are
        // never visited.
        final Iterator iterator = callGetPlayers(world).iterator();
        while (callHasNext(iterator)) {
            final Player player = (Player) callNext(iterator);
            final double dist = callDistance(callGetLocation(player), center);
            // The bound is strict, so a player exactly at half the radius is skipped. With
            // maxRadius 10 only distances below 5 count, and a maxRadius of zero or less matches
            // no one.
            if (dist < maxRadius * 0.5) {
                // Strength falls with both time and distance. For example, maxRadius 10, dist 2
                // and tick 10 give 0.75 × (1 − 2/5) × 0.15 = 0.0675, and the peak is 0.15 at tick
                // 0 right on the center.
                final double strength = intensity * (1.0 - dist / (maxRadius * 0.5)) * 0.15;
                // Each random draw minus 0.5 lies in [-0.5, 0.5). With strength 0.0675, x and z
                // land in ±0.03375 and y, halved, in ±0.016875, so vertical shake is gentler.
                final Vector shake = new Vector((Math.random() - 0.5) * strength,
                        (callRandomY() - 0.5) * strength * 0.5, (callRandomZ() - 0.5) * strength);
                // The jolt is added to the player's current velocity rather than replacing it, so
                // existing motion carries on under the shake.
                callSetVelocity(player, callAdd(callGetVelocity(player), shake));
            }
        }

        // Incremented after the loop, so the first run uses tick 0 and full intensity.
        tick++;
    }

    // Rolling base-31 hash of the text, starting from zero.
    private static int $$drm_hash(final String text) {
        // An empty string returns 0. "ab" gives 97, then 97×31+98 = 3105. The int arithmetic wraps
        // silently on long inputs, and the formula matches String.hashCode. A null text fails on
        // the first length call.
        int hash = 0;
        for (int i = 0; i < callLength(text); i++) {
            final char c = callCharAt(text, i);
            hash = hash * 31 + c;
        }
        return hash;
    }

    // Walks a small table of cells through a fixed sequence of writes and exchanges and returns the difference of two of them.
    private static int $$osr_migration_level0() {
        // The array is local and touched by one thread, and its cells start at zero. So each
        // compare-and-set below finds its expected 0 and succeeds on the first try, and each flag
        // loop finds its flag already set. None of the loops spins.
        final AtomicIntegerArray cells = new AtomicIntegerArray(16);
        writeCell0(cells, 0, -756463735);
        cells.set(4, 42342);
        writeCell5(cells, 5, 37920);
        writeCell6(cells, 6, 31671);
        writeCell7(cells, 7, 34);
        writeCell8(cells, 8, 74);
        cells.set(9, 233);
        fenceBeforeFirstSwap();
        final int first = readCell0(cells, 0);
        final int second = cells.get(4);
        // Cell 1 receives cell 0 XOR cell 4 only when it still holds 0, the default of a fresh
        // AtomicIntegerArray.
        while (!swapCell1(cells, 1, 0, first ^ second)) {
            waitFirstSwap();
        }
        writeCell10(cells, 10, 1);
        cells.set(13, -1579905507);
        fenceBeforeFirstFlag();
        // Cell 10 was set to 1 just above, so this check passes at once; the fences around it only
        // order the surrounding reads and writes.
        while (readCell10(cells, 10) != 1) {
            waitFirstFlag();
        }
        fenceAfterFirstFlag();
        final int third = readCell1(cells, 1);
        final int fourth = readCell5(cells, 5);
        // Cell 2 becomes the XOR from cell 1 plus cell 5's 37920, with int overflow wrapping.
        while (!swapCell2(cells, 2, 0, third + fourth)) {
            waitSecondSwap();
        }
        writeCell11(cells, 11, 1);
        final int masked = readCell13(cells, 13);
        cells.set(14, masked ^ -512493659);
        fenceBeforeSecondFlag();
        while (readCell11(cells, 11) != 1) {
            waitSecondFlag();
        }
        fenceAfterSecondFlag();
        final int fifth = readCell2(cells, 2);
        final int sixth = readCell6(cells, 6);
        // Cell 3 becomes cell 2 XOR cell 6's 31671, the last value in the chain.
        while (!swapCell3(cells, 3, 0, fifth ^ sixth)) {
            waitThirdSwap();
        }
        writeCell12(cells, 12, 1);
        Thread.yield();
        while (readCell12(cells, 12) != 1) {
            waitThirdFlag();
        }
        final int left = readCell3(cells, 3);
        final int right = readCell7(cells, 7);
        // The result is ((cell0 ^ 42342) + 37920) ^ 31671, minus cell 7's 34, all in wrapping int
        // arithmetic. The same constants give the same value on every call.
        return left - right;
    }

    // Decodes an encoded string once and keeps the result in a cache slot.
    private static String $$drm_decrypt(final int index, final String encoded) {
        // The cache is allocated on the first call. index must lie in 0..1023, or an
        // ArrayIndexOutOfBoundsException follows.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        // A hit returns the stored text without reading encoded, so a second call with the same
        // index but different input still gets the first result.
        final String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        final char[] chars = encoded.toCharArray();
        final byte[] bytes = new byte[chars.length];
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            // Offsets the char by position and length. Java's % keeps the dividend's sign, so
            // mixed can be negative here.
            final int mixed = (chars[i] - 32768 - i + length) % 256;
            // Rotates the low eight bits right by three: 8 becomes 1 and 1 becomes 32. The 255
            // mask keeps only the low eight bits even when mixed was negative.
            final int rotated = ((mixed >>> 3) | (mixed << 5)) & 255;
            // Removes 7 per position plus 13. The next check lifts a negative remainder into
            // 0..255, so every byte comes from that range.
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            bytes[i] = (byte) value;
        }
        String decoded;
        try {
            decoded = new String(bytes, "");
        } catch (Exception e) {
            // A failed conversion stores this fallback in the cache like a success, so that index
            // is never decoded again.
            decoded = "";
        }
        cache[index] = decoded;
        return decoded;
    }

    /**
     * XORs each char with the key and with its own position; at position 2 with key 5 a char is
     * XORed with 7. Applying it twice with the same key restores the input, and only the key's low
     * 16 bits survive the char cast.
     */
    private static String xorDecrypt(final String packed, final int key) {
        final char[] buf = packed.toCharArray();
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (char) (buf[i] ^ key ^ i);
        }
        return new String(buf);
    }

    /**
     * Decodes the owner class name, method name and descriptor with xorDecrypt, resolves a direct
     * method handle chosen by kind, adapts it to the call-site type and binds it permanently in a
     * ConstantCallSite.
     */
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type,
                                            final String encOwner, final String encName, final String encDesc, final int kind, final int key) {
        try {
            final String owner = xorDecrypt(encOwner, key);
            final String mName = xorDecrypt(encName, key);
            final String mDesc = xorDecrypt(encDesc, key);
            // Passing true runs the owner's static initializer while loading it through the
            // caller's class loader.
            final Class<?> ownerClass = Class.forName(owner, true, lookup.lookupClass().getClassLoader());
            final MethodType mt = MethodType.fromMethodDescriptorString(mDesc, lookup.lookupClass().getClassLoader());
            // kind is the JVM invoke opcode of the original call
            MethodHandle mh = switch (kind) {
                case 184 -> lookup.findStatic(ownerClass, mName, mt);
                case 182 -> lookup.findVirtual(ownerClass, mName, mt);
                // findSpecial names the lookup class as the special caller, which the lookup needs
                // private access to.
                case 183 -> lookup.findSpecial(ownerClass, mName, mt, lookup.lookupClass());
                // findVirtual also resolves interface methods, so 185 shares the virtual path.
                case 185 -> lookup.findVirtual(ownerClass, mName, mt);
                default -> throw new Error();
            };
            // asType throws WrongMethodTypeException when the handle cannot be converted to the
            // requested type; the catch below wraps it.
            mh = mh.asType(type);
            return new ConstantCallSite(mh);
        } catch (final Throwable t) {
            // Every failure, including the Error thrown for an unknown kind, comes out as a
            // RuntimeException carrying the original as cause.
            throw new RuntimeException(t);
        }
    }

    private static int callHash(final String text) {
        // Slot 0 is checked first, so linking is attempted at most once per slot; after that the
        // slot is non-null and the attempt is skipped.
        Linkage with0 = Linkage.cells.get(0);
        if (with0 == null) try {
            // The linking attempt passes this class's lookup, the (String)int call type, kind 184
            // and a per-slot int to the bootstrap handle.
            with0 = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfString(), "", "", "", 184, 57228), null);
        } catch (final LinkageError bootError) {
            // A LinkageError from building the site is stored instead of thrown, so it does not
            // stop the hash call below.
            with0 = Linkage.keep(0, null, bootError);
        }
        try {
            return $$drm_hash(text);
        } catch (final Throwable t) {
            // pass rethrows any throwable, checked or not, without wrapping, so callers see the
            // hash's own exceptions.
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves the bootstrap method handle once, in slot 1, and every wrapper shares it. A failed
     * lookup is stored as a LinkageError that get rethrows on each call; the wrappers catch it and
     * record it in their own slots.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage with1 = Linkage.cells.get(1);
        if (with1 == null) try {
            with1 = Linkage.keep(1, MethodHandles.lookup().findStatic(ShakeTask.class, "", bootstrapType()), null);
        } catch (final ReflectiveOperationException reflectionFailure) {
            // Reflective lookup errors are turned into the matching LinkageError by failure, so
            // callers need to catch only LinkageError.
            with1 = Linkage.keep(1, null, Linkage.failure(reflectionFailure));
        } catch (final LinkageError bootError) {
            with1 = Linkage.keep(1, null, bootError);
        }
        return (MethodHandle) with1.get();
    }

    private static MethodType bootstrapType() {
        // Mirrors the parameter list of $$indy_bootstrap exactly: Lookup, name, MethodType, three
        // strings and two ints, returning CallSite.
        final Class<?>[] ptypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, ptypes);
    }

    private static MethodType intOfString() {
        // Shared by callHash and callLength: both take one String and return an int.
        final Class<?>[] ptypes = {String.class};
        return MethodType.methodType(int.class, ptypes);
    }

    private static String callDecrypt(final int index, final String encoded) {
        Linkage with2 = Linkage.cells.get(2);
        if (with2 == null) try {
            // Slot 2, typed (int, String)String to match $$drm_decrypt. The decode still runs
            // below whatever the linking outcome.
            with2 = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringOfIntString(), "", "", "", 184, 58406), null);
        } catch (final LinkageError bootError) {
            with2 = Linkage.keep(2, null, bootError);
        }
        try {
            return $$drm_decrypt(index, encoded);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType stringOfIntString() {
        final Class<?>[] ptypes = {int.class, String.class};
        return MethodType.methodType(String.class, ptypes);
    }

    private static int callMigrationLevel() {
        Linkage with3 = Linkage.cells.get(3);
        if (with3 == null) try {
            // Slot 3 links a no-argument int call. The computation below always returns the same
            // value.
            with3 = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intNoArgs(), "", "", "", 184, 19704), null);
        } catch (final LinkageError bootError) {
            with3 = Linkage.keep(3, null, bootError);
        }
        try {
            return $$osr_migration_level0();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType intNoArgs() {
        final Class<?>[] ptypes = {};
        return MethodType.methodType(int.class, ptypes);
    }

    private static void callCancel(final ShakeTask task) {
        Linkage with4 = Linkage.cells.get(4);
        if (with4 == null) try {
            // Slot 4 uses kind 182 with the task as the receiver parameter.
            with4 = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfTask(), "", "", "", 182, 42483), null);
        } catch (final LinkageError bootError) {
            with4 = Linkage.keep(4, null, bootError);
        }
        try {
            // BukkitRunnable.cancel throws IllegalStateException when the task was never
            // scheduled; pass lets that reach run's caller unchanged.
            task.cancel();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType voidOfTask() {
        final Class<?>[] ptypes = {ShakeTask.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static List callGetPlayers(final World world) {
        Linkage with5 = Linkage.cells.get(5);
        if (with5 == null) try {
            // Slot 5 uses kind 185, the interface path, with World as the receiver type.
            with5 = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listOfWorld(), "", "", "", 185, 25400), null);
        } catch (final LinkageError bootError) {
            with5 = Linkage.keep(5, null, bootError);
        }
        try {
            return world.getPlayers();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType listOfWorld() {
        final Class<?>[] ptypes = {World.class};
        return MethodType.methodType(List.class, ptypes);
    }

    private static boolean callHasNext(final Iterator iter) {
        Linkage with6 = Linkage.cells.get(6);
        if (with6 == null) try {
            // Slot 6. run calls this before each callNext, which keeps next from running past the
            // end.
            with6 = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfIterator(), "", "", "", 185, 1887), null);
        } catch (final LinkageError bootError) {
            with6 = Linkage.keep(6, null, bootError);
        }
        try {
            return iter.hasNext();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType booleanOfIterator() {
        final Class<?>[] ptypes = {Iterator.class};
        return MethodType.methodType(boolean.class, ptypes);
    }

    private static Object callNext(final Iterator iter) {
        Linkage with7 = Linkage.cells.get(7);
        if (with7 == null) try {
            with7 = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectOfIterator(), "", "", "", 185, 33174), null);
        } catch (final LinkageError bootError) {
            with7 = Linkage.keep(7, null, bootError);
        }
        try {
            // Iterator.next throws NoSuchElementException when exhausted; run avoids that by
            // checking callHasNext first.
            return iter.next();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType objectOfIterator() {
        final Class<?>[] ptypes = {Iterator.class};
        return MethodType.methodType(Object.class, ptypes);
    }

    private static double callDistance(final Location loc, final Location center) {
        Linkage with8 = Linkage.cells.get(8);
        if (with8 == null) try {
            with8 = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleOfLocations(), "", "", "", 182, 53692), null);
        } catch (final LinkageError bootError) {
            with8 = Linkage.keep(8, null, bootError);
        }
        try {
            // Bukkit's Location.distance takes a square root and throws IllegalArgumentException
            // when the two locations are in different worlds; that exception passes through
            // unchanged.
            return loc.distance(center);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType doubleOfLocations() {
        final Class<?>[] ptypes = {Location.class, Location.class};
        return MethodType.methodType(double.class, ptypes);
    }

    private static Location callGetLocation(final Player player) {
        Linkage with9 = Linkage.cells.get(9);
        if (with9 == null) try {
            // Slot 9 links through the interface path with Player as the receiver type.
            with9 = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationOfPlayer(), "", "", "", 185, 18507), null);
        } catch (final LinkageError bootError) {
            with9 = Linkage.keep(9, null, bootError);
        }
        try {
            return player.getLocation();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType locationOfPlayer() {
        final Class<?>[] ptypes = {Player.class};
        return MethodType.methodType(Location.class, ptypes);
    }

    private static double callRandomY() {
        Linkage with10 = Linkage.cells.get(10);
        if (with10 == null) try {
            // Slots 10 and 11 both link the same no-argument double type, yet each keeps its own
            // slot and outcome.
            with10 = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleNoArgs(), "", "", "", 184, 3386), null);
        } catch (final LinkageError bootError) {
            with10 = Linkage.keep(10, null, bootError);
        }
        try {
            // Returns a value in [0, 1), which run centers by subtracting 0.5.
            return Math.random();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType doubleNoArgs() {
        final Class<?>[] ptypes = {};
        return MethodType.methodType(double.class, ptypes);
    }

    private static double callRandomZ() {
        Linkage with11 = Linkage.cells.get(11);
        if (with11 == null) try {
            with11 = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleNoArgs(), "", "", "", 184, 6031), null);
        } catch (final LinkageError bootError) {
            with11 = Linkage.keep(11, null, bootError);
        }
        try {
            return Math.random();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void callSetVelocity(final Player player, final Vector vec) {
        Linkage with12 = Linkage.cells.get(12);
        if (with12 == null) try {
            // Slot 12 is a void call on a Player, linked through the interface path.
            with12 = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfPlayerVector(), "", "", "", 185, 59709), null);
        } catch (final LinkageError bootError) {
            with12 = Linkage.keep(12, null, bootError);
        }
        try {
            player.setVelocity(vec);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType voidOfPlayerVector() {
        final Class<?>[] ptypes = {Player.class, Vector.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static Vector callAdd(final Vector vec, final Vector vec2) {
        Linkage with13 = Linkage.cells.get(13);
        if (with13 == null) try {
            with13 = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorOfVectors(), "", "", "", 182, 27280), null);
        } catch (final LinkageError bootError) {
            with13 = Linkage.keep(13, null, bootError);
        }
        try {
            // Bukkit's Vector.add changes vec in place and returns it, so the sum handed to
            // callSetVelocity is the same object that getVelocity produced.
            return vec.add(vec2);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType vectorOfVectors() {
        final Class<?>[] ptypes = {Vector.class, Vector.class};
        return MethodType.methodType(Vector.class, ptypes);
    }

    private static Vector callGetVelocity(final Player player) {
        Linkage with14 = Linkage.cells.get(14);
        if (with14 == null) try {
            // Slot 14 returns the player's current velocity, into which the shake is then added.
            with14 = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", vectorOfPlayer(), "", "", "", 185, 38120), null);
        } catch (final LinkageError bootError) {
            with14 = Linkage.keep(14, null, bootError);
        }
        try {
            return player.getVelocity();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType vectorOfPlayer() {
        final Class<?>[] ptypes = {Player.class};
        return MethodType.methodType(Vector.class, ptypes);
    }

    private static int callLength(final String str) {
        Linkage with15 = Linkage.cells.get(15);
        if (with15 == null) try {
            // Slot 15 reuses the (String)int type from callHash but links as a virtual call.
            with15 = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfString(), "", "", "", 182, 10184), null);
        } catch (final LinkageError bootError) {
            with15 = Linkage.keep(15, null, bootError);
        }
        try {
            return str.length();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static char callCharAt(final String str, final int i) {
        Linkage with16 = Linkage.cells.get(16);
        if (with16 == null) try {
            with16 = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charOfStringInt(), "", "", "", 182, 36424), null);
        } catch (final LinkageError bootError) {
            with16 = Linkage.keep(16, null, bootError);
        }
        try {
            // $$drm_hash keeps i below the length, so this never gets an index that would raise
            // StringIndexOutOfBoundsException.
            return str.charAt(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType charOfStringInt() {
        final Class<?>[] ptypes = {String.class, int.class};
        return MethodType.methodType(char.class, ptypes);
    }

    private static void writeCell0(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with17 = Linkage.cells.get(17);
        if (with17 == null) try {
            // Slots 17 to 21 back the five writeCell methods for cells 0, 5, 6, 7 and 8. Each
            // performs a volatile set and fails for an index outside 0..15.
            with17 = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 14217), null);
        } catch (final LinkageError bootError) {
            with17 = Linkage.keep(17, null, bootError);
        }
        try {
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType voidOfCellIndexValue() {
        final Class<?>[] ptypes = {AtomicIntegerArray.class, int.class, int.class};
        return MethodType.methodType(void.class, ptypes);
    }

    private static void writeCell5(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with18 = Linkage.cells.get(18);
        if (with18 == null) try {
            with18 = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 55987), null);
        } catch (final LinkageError bootError) {
            with18 = Linkage.keep(18, null, bootError);
        }
        try {
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void writeCell6(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with19 = Linkage.cells.get(19);
        if (with19 == null) try {
            with19 = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 21220), null);
        } catch (final LinkageError bootError) {
            with19 = Linkage.keep(19, null, bootError);
        }
        try {
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void writeCell7(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with20 = Linkage.cells.get(20);
        if (with20 == null) try {
            with20 = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 8240), null);
        } catch (final LinkageError bootError) {
            with20 = Linkage.keep(20, null, bootError);
        }
        try {
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void writeCell8(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with21 = Linkage.cells.get(21);
        if (with21 == null) try {
            with21 = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 16390), null);
        } catch (final LinkageError bootError) {
            with21 = Linkage.keep(21, null, bootError);
        }
        try {
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void fenceBeforeFirstSwap() {
        Linkage with22 = Linkage.cells.get(22);
        if (with22 == null) try {
            with22 = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 33007), null);
        } catch (final LinkageError bootError) {
            with22 = Linkage.keep(22, null, bootError);
        }
        try {
            // A full fence keeps the earlier cell writes from being reordered past the reads that
            // follow.
            java.lang.invoke.VarHandle.fullFence();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType voidNoArgs() {
        final Class<?>[] ptypes = {};
        return MethodType.methodType(void.class, ptypes);
    }

    private static int readCell0(final AtomicIntegerArray arr, final int i) {
        Linkage with23 = Linkage.cells.get(23);
        if (with23 == null) try {
            with23 = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 43844), null);
        } catch (final LinkageError bootError) {
            with23 = Linkage.keep(23, null, bootError);
        }
        try {
            // A volatile read of the given cell; slots 23, 28, 31, 32, 36, 38, 41, 42, 46, 48 and
            // 49 serve the eleven readCell wrappers.
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType intOfCellIndex() {
        final Class<?>[] ptypes = {AtomicIntegerArray.class, int.class};
        return MethodType.methodType(int.class, ptypes);
    }

    private static boolean swapCell1(final AtomicIntegerArray arr, final int i, final int exp, final int updated) {
        Linkage with24 = Linkage.cells.get(24);
        if (with24 == null) try {
            with24 = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfCellArgs(), "", "", "", 182, 24582), null);
        } catch (final LinkageError bootError) {
            with24 = Linkage.keep(24, null, bootError);
        }
        try {
            // Returns false without writing when the cell no longer holds exp; the calling loop
            // then spins and retries.
            return arr.compareAndSet(i, exp, updated);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType booleanOfCellArgs() {
        final Class<?>[] ptypes = {AtomicIntegerArray.class, int.class, int.class, int.class};
        return MethodType.methodType(boolean.class, ptypes);
    }

    private static void waitFirstSwap() {
        Linkage with25 = Linkage.cells.get(25);
        if (with25 == null) try {
            with25 = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 52222), null);
        } catch (final LinkageError bootError) {
            with25 = Linkage.keep(25, null, bootError);
        }
        try {
            // A spin-wait hint only; it returns at once and changes no state.
            Thread.onSpinWait();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void writeCell10(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with26 = Linkage.cells.get(26);
        if (with26 == null) try {
            with26 = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 31330), null);
        } catch (final LinkageError bootError) {
            with26 = Linkage.keep(26, null, bootError);
        }
        try {
            // Sets the flag cell that the matching readCell10 loop waits on.
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void fenceBeforeFirstFlag() {
        Linkage with27 = Linkage.cells.get(27);
        if (with27 == null) try {
            with27 = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 44751), null);
        } catch (final LinkageError bootError) {
            with27 = Linkage.keep(27, null, bootError);
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell10(final AtomicIntegerArray arr, final int i) {
        Linkage with28 = Linkage.cells.get(28);
        if (with28 == null) try {
            with28 = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 5631), null);
        } catch (final LinkageError bootError) {
            with28 = Linkage.keep(28, null, bootError);
        }
        try {
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void waitFirstFlag() {
        Linkage with29 = Linkage.cells.get(29);
        if (with29 == null) try {
            with29 = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 48764), null);
        } catch (final LinkageError bootError) {
            with29 = Linkage.keep(29, null, bootError);
        }
        try {
            Thread.onSpinWait();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void fenceAfterFirstFlag() {
        Linkage with30 = Linkage.cells.get(30);
        if (with30 == null) try {
            with30 = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 37024), null);
        } catch (final LinkageError bootError) {
            with30 = Linkage.keep(30, null, bootError);
        }
        try {
            // Orders the reads after the flag check behind the flag read itself.
            java.lang.invoke.VarHandle.fullFence();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell1(final AtomicIntegerArray arr, final int i) {
        Linkage with31 = Linkage.cells.get(31);
        if (with31 == null) try {
            with31 = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 63278), null);
        } catch (final LinkageError bootError) {
            with31 = Linkage.keep(31, null, bootError);
        }
        try {
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell5(final AtomicIntegerArray arr, final int i) {
        Linkage with32 = Linkage.cells.get(32);
        if (with32 == null) try {
            with32 = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 23078), null);
        } catch (final LinkageError bootError) {
            with32 = Linkage.keep(32, null, bootError);
        }
        try {
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean swapCell2(final AtomicIntegerArray arr, final int i, final int exp, final int updated) {
        Linkage with33 = Linkage.cells.get(33);
        if (with33 == null) try {
            with33 = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfCellArgs(), "", "", "", 182, 25653), null);
        } catch (final LinkageError bootError) {
            with33 = Linkage.keep(33, null, bootError);
        }
        try {
            // Same compare-and-set as swapCell1 but in its own slot 33; cell 2 is expected to be
            // 0.
            return arr.compareAndSet(i, exp, updated);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void waitSecondSwap() {
        Linkage with34 = Linkage.cells.get(34);
        if (with34 == null) try {
            with34 = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 3051), null);
        } catch (final LinkageError bootError) {
            with34 = Linkage.keep(34, null, bootError);
        }
        try {
            Thread.onSpinWait();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void writeCell11(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with35 = Linkage.cells.get(35);
        if (with35 == null) try {
            with35 = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 17710), null);
        } catch (final LinkageError bootError) {
            with35 = Linkage.keep(35, null, bootError);
        }
        try {
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell13(final AtomicIntegerArray arr, final int i) {
        Linkage with36 = Linkage.cells.get(36);
        if (with36 == null) try {
            with36 = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 37598), null);
        } catch (final LinkageError bootError) {
            with36 = Linkage.keep(36, null, bootError);
        }
        try {
            // Reads the value stored in cell 13 earlier, which is then XORed into cell 14.
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void fenceBeforeSecondFlag() {
        Linkage with37 = Linkage.cells.get(37);
        if (with37 == null) try {
            with37 = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 43174), null);
        } catch (final LinkageError bootError) {
            with37 = Linkage.keep(37, null, bootError);
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell11(final AtomicIntegerArray arr, final int i) {
        Linkage with38 = Linkage.cells.get(38);
        if (with38 == null) try {
            with38 = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 16370), null);
        } catch (final LinkageError bootError) {
            with38 = Linkage.keep(38, null, bootError);
        }
        try {
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void waitSecondFlag() {
        Linkage with39 = Linkage.cells.get(39);
        if (with39 == null) try {
            with39 = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 24535), null);
        } catch (final LinkageError bootError) {
            with39 = Linkage.keep(39, null, bootError);
        }
        try {
            Thread.onSpinWait();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void fenceAfterSecondFlag() {
        Linkage with40 = Linkage.cells.get(40);
        if (with40 == null) try {
            with40 = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 22381), null);
        } catch (final LinkageError bootError) {
            with40 = Linkage.keep(40, null, bootError);
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell2(final AtomicIntegerArray arr, final int i) {
        Linkage with41 = Linkage.cells.get(41);
        if (with41 == null) try {
            with41 = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 62460), null);
        } catch (final LinkageError bootError) {
            with41 = Linkage.keep(41, null, bootError);
        }
        try {
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell6(final AtomicIntegerArray arr, final int i) {
        Linkage with42 = Linkage.cells.get(42);
        if (with42 == null) try {
            with42 = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 56043), null);
        } catch (final LinkageError bootError) {
            with42 = Linkage.keep(42, null, bootError);
        }
        try {
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean swapCell3(final AtomicIntegerArray arr, final int i, final int exp, final int updated) {
        Linkage with43 = Linkage.cells.get(43);
        if (with43 == null) try {
            with43 = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfCellArgs(), "", "", "", 182, 35400), null);
        } catch (final LinkageError bootError) {
            with43 = Linkage.keep(43, null, bootError);
        }
        try {
            // Slot 43; the last swap writes cell 3, whose value decides the result.
            return arr.compareAndSet(i, exp, updated);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void waitThirdSwap() {
        Linkage with44 = Linkage.cells.get(44);
        if (with44 == null) try {
            with44 = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 1845), null);
        } catch (final LinkageError bootError) {
            with44 = Linkage.keep(44, null, bootError);
        }
        try {
            Thread.onSpinWait();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void writeCell12(final AtomicIntegerArray arr, final int i, final int val) {
        Linkage with45 = Linkage.cells.get(45);
        if (with45 == null) try {
            with45 = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidOfCellIndexValue(), "", "", "", 182, 17459), null);
        } catch (final LinkageError bootError) {
            with45 = Linkage.keep(45, null, bootError);
        }
        try {
            arr.set(i, val);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell12(final AtomicIntegerArray arr, final int i) {
        Linkage with46 = Linkage.cells.get(46);
        if (with46 == null) try {
            with46 = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 59896), null);
        } catch (final LinkageError bootError) {
            with46 = Linkage.keep(46, null, bootError);
        }
        try {
            // Reads the flag that writeCell12 set just before, so the wait loop exits on the first
            // check.
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void waitThirdFlag() {
        Linkage with47 = Linkage.cells.get(47);
        if (with47 == null) try {
            with47 = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidNoArgs(), "", "", "", 184, 17194), null);
        } catch (final LinkageError bootError) {
            with47 = Linkage.keep(47, null, bootError);
        }
        try {
            Thread.onSpinWait();
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell3(final AtomicIntegerArray arr, final int i) {
        Linkage with48 = Linkage.cells.get(48);
        if (with48 == null) try {
            with48 = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 29428), null);
        } catch (final LinkageError bootError) {
            with48 = Linkage.keep(48, null, bootError);
        }
        try {
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readCell7(final AtomicIntegerArray arr, final int i) {
        Linkage with49 = Linkage.cells.get(49);
        if (with49 == null) try {
            with49 = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfCellIndex(), "", "", "", 182, 17907), null);
        } catch (final LinkageError bootError) {
            with49 = Linkage.keep(49, null, bootError);
        }
        try {
            // Supplies the 34 subtracted at the end of the cell computation.
            return arr.get(i);
        } catch (final Throwable t) {
            throw Linkage.pass(t);
        }
    }

    // One lazily linked call site or handle per slot, or the error that linking it raised.
    private static final class Linkage {
        /**
         * One slot per wrapper, indices 0 through 49, each used by exactly one method. A new
         * wrapper needs a new index and a larger array, or get fails with an index error.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(50);
        /**
         * Holds the linked CallSite or, for slot 1, the MethodHandle; it is null whenever error is
         * set.
         */
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first entry stored for a slot sticks. When two threads race, the loser's entry
         * is dropped and both receive the winner's, so a slot never changes once set.
         */
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError on every call, so one failed link keeps failing the
         * same way without retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the given arguments, requires a CallSite back, and requires its
         * target type to equal arguments[2], the call type each wrapper passes third.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                // Rejects a bootstrap that cannot accept a Lookup followed by at least one more
                // argument.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Invoking the identity handle for the class in arguments[2] checks or converts
                // the bootstrap's result to that type; a mismatch throws ClassCastException, which
                // is wrapped below.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error error) {
                throw error;
            } catch (final Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A LinkageError already wrapped as the cause is returned as is rather than wrapped
            // again.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it with the more specific
            // error for access, method or field failures; at most one of these checks matches,
            // since the three exception types are disjoint. A NoSuchMethodException without a
            // cause becomes a NoSuchMethodError whose cause is that exception.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Because of erasure the cast to T is unchecked, so any throwable, checked ones included,
         * is rethrown unchanged. The RuntimeException return type lets callers write throw
         * pass(t), so the compiler treats that branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
