/*
 * Draws an expanding ring of coloured dust and smoke around a fixed ground location, one larger
 * ring each time the scheduler runs the task, and cancels itself once the radius passes 25. Each
 * run spaces its points evenly on the circle, offsets a copy of the centre to each point, and
 * spawns a dust particle whose red and blue channels come from primeA and primeB. Nearly every
 * library call is routed through a small static wrapper that catches any Throwable and rethrows it
 * unchanged via Linkage.pass. Linkage also holds a per-index cache of resolved call sites and
 * method handles, built through the $$indy_bootstrap method and the MethodType builders below, and
 * decryptString keeps its own lazily created string cache.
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

class GroundRingTask extends BukkitRunnable {

    /**
     * Ring radius in blocks, grown by 3 after each run, so successive runs draw at 0, 3, 6, ...,
     * 24.
     */
    double radius = 0.0;
    /**
     * Ring centre; run clones it for every point, so this Location itself is never shifted.
     */
    final Location groundTarget;
    final World world;
    /**
     * Lazily created 1024-entry cache shared by every call to decryptString, indexed by that
     * method's key.
     */
    private static String[] decryptCache;

    /**
     * The first parameter is not stored; only the centre and world are kept, and radius starts at
     * zero.
     */
    GroundRingTask(IlllllIllllIIIl outer, Location groundTarget, World world) {
        this.groundTarget = groundTarget;
        this.world = world;
    }

    @Override
    public void run() {
        // Checked before drawing, so after the run at radius 24 raises it to 27, the next run
        // cancels the task without drawing anything.
        if (radius > 25.0) { stopTask(this); return; }
        // Point count grows with the radius so spacing along the circle stays roughly even: radius
        // 0 gives 0 points, radius 3 gives 18, and radius 24 gives 144.
        int particles = (int)(radius * 6.0);
        for (int i = 0; i < particles; i++) {
            // Spreads the points over one full turn; with 18 points each step is 2π/18, or 20
            // degrees.
            double angle = (double) i / particles * Math.PI * 2.0;
            double ox = trigX(angle) * radius;
            double oz = trigZ(angle) * radius;
            // Location.add mutates and returns the same object, so the clone keeps groundTarget
            // unchanged between points. The 0.2 lifts each point slightly above the ground.
            Location ringPoint = offsetLocation(groundTarget.clone(), ox, 0.2, oz);
            // Green is fixed at 100, while red and blue come from primeA and primeB; Color.fromRGB
            // only accepts channels from 0 to 255.
            spawnDust(world, Particle.DUST, ringPoint,
                    1, 0.1, 0.1, 0.1, 0.0,
                    new Particle.DustOptions(
                            Color.fromRGB(nextChannel(), 100, nextChannelAlt()), 2.0F));
            // Adds smoke at every fourth point only, so 18 points get smoke at i = 0, 4, 8, 12 and
            // 16, five in all.
            if (i % 4 == 0)
                spawnParticle(world, Particle.CAMPFIRE_SIGNAL_SMOKE,
                        ringPoint, 1, 0.1, 0.3, 0.1, 0.01);
        }
        // Growth per run; combined with the 25 limit it yields nine drawn rings before
        // cancellation.
        radius += 3.0;
    }

    /**
     * Same polynomial as String.hashCode, h = h*31 + c, with int overflow wrapping silently. For
     * "ab": 0*31+97 = 97, then 97*31+98 = 3105. An empty string returns 0.
     */
    private static int hashString(String text) {
        int hash = 0;
        for (int i = 0; i < lengthOf(text); i++) {
            char c = charAt(text, i);
            hash = hash * 31 + c;
        }
        return hash;
    }

    // Spin handshake over a shared slot array; the result is the difference of slots 3 and 7.
    private static int primeA() {
        // Fresh, zero-filled array local to this call, so no other thread can see or change it.
        AtomicIntegerArray slots = new AtomicIntegerArray(16);
        // Seeds slots 0 and 4 through 9; only 0, 4, 5, 6 and 7 feed into the result.
        setCell12(slots, 0, -955874375 ^ 955862163);
        setCell13(slots, 4, 1358764716 ^ 1358762452);
        setCell14(slots, 5, 1178823243 ^ 1178811926);
        setCell15(slots, 6, 684668887 ^ 684666769);
        setCell16(slots, 7, 33);
        setCell17(slots, 8, 27);
        setCell18(slots, 9, 129);
        Thread.yield();
        int first = getCell19(slots, 0);
        int second = getCell20(slots, 4);
        // Slot 1 starts at zero and nothing else writes it, so this compareAndSet succeeds on the
        // first try and the loop body never runs.
        while (!casCell21(slots, 1, 0, first ^ second)) {
            pause22();
        }
        // Raises the flag that the wait loop below checks; because the same thread set it, that
        // loop exits at once.
        slots.set(10, 1);
        setCell23(slots, 13, 434219873 ^ 474152539);
        pause24();
        while (getCell25(slots, 10) != 1) {
            Thread.yield();
        }
        pause26();
        int third = getCell27(slots, 1);
        int fourth = getCell28(slots, 5);
        // Slot 2 becomes slot 1 plus slot 5; this also succeeds first time because slot 2 is still
        // zero.
        while (!casCell29(slots, 2, 0, third + fourth)) {
            pause30();
        }
        setCell31(slots, 11, 1);
        int fifth = getCell32(slots, 13);
        setCell33(slots, 14, fifth ^ (1933304292 ^ 22769862));
        pause34();
        while (getCell35(slots, 11) != 1) {
            pause36();
        }
        pause37();
        int sixth = getCell38(slots, 2);
        int seventh = getCell39(slots, 6);
        // Slot 3 becomes slot 2 XOR slot 6, which is the last value the result depends on.
        while (!slots.compareAndSet(3, 0, sixth ^ seventh)) {
            pause40();
        }
        setCell41(slots, 12, 1);
        pause42();
        while (getCell43(slots, 12) != 1) {
            pause44();
        }
        int left = getCell45(slots, 3);
        int right = getCell46(slots, 7);
        // Net result is ((slot0 ^ slot4) + slot5) ^ slot6, minus slot7. It is passed straight into
        // a colour channel, so it must stay between 0 and 255.
        return left - right;
    }

    // Spin handshake over a shared slot array; the result is the difference of slots 3 and 7.
    private static int primeB() {
        // Same sequence of steps and slot roles as primeA, but with its own seed values; the
        // result feeds the blue channel.
        AtomicIntegerArray slots = new AtomicIntegerArray(16);
        setCell47(slots, 0, -700298697 ^ 700254499);
        setCell48(slots, 4, 644077113 ^ 644070313);
        setCell49(slots, 5, 176466727 ^ 176447470);
        slots.set(6, 1512499561 ^ 1512491890);
        setCell50(slots, 7, 87);
        setCell51(slots, 8, 12);
        setCell52(slots, 9, 71);
        pause53();
        int first = getCell54(slots, 0);
        int second = getCell55(slots, 4);
        // Slot 1 is zero on entry, so this compareAndSet succeeds immediately, just as in primeA.
        while (!slots.compareAndSet(1, 0, first ^ second)) {
            pause56();
        }
        slots.set(10, 1);
        setCell57(slots, 13, 670742843 ^ 575830590);
        pause58();
        while (getCell59(slots, 10) != 1) {
            pause60();
        }
        pause61();
        int third = getCell62(slots, 1);
        int fourth = getCell63(slots, 5);
        while (!casCell64(slots, 2, 0, third + fourth)) {
            pause65();
        }
        setCell66(slots, 11, 1);
        int fifth = slots.get(13);
        setCell67(slots, 14, fifth ^ (929553818 ^ 52217324));
        pause68();
        while (getCell69(slots, 11) != 1) {
            pause70();
        }
        pause71();
        int sixth = getCell72(slots, 2);
        int seventh = getCell73(slots, 6);
        while (!slots.compareAndSet(3, 0, sixth ^ seventh)) {
            pause74();
        }
        setCell75(slots, 12, 1);
        pause76();
        while (getCell77(slots, 12) != 1) {
            pause78();
        }
        int left = getCell79(slots, 3);
        int right = getCell80(slots, 7);
        // Computed as ((slot0 ^ slot4) + slot5) ^ slot6 - slot7, with the same 0 to 255
        // requirement as primeA.
        return left - right;
    }

    // Decodes an obfuscated string, caching the result per index
    private static String decryptString(int key, String cipherText) {
        // Created on first use and then reused; key must lie in 0 to 1023 or indexing throws
        // ArrayIndexOutOfBoundsException.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String cached = cache[key];
        // A hit returns the stored string without examining cipherText, so each key maps to
        // whatever was decoded first under it.
        if (cached != null) return cached;
        char[] ck = cipherText.toCharArray();
        byte[] raw = new byte[ck.length];
        int len = ck.length;
        for (int i = 0; i < len; i++) {
            // Each char is shifted down by 0x8000, adjusted by its position and the total length,
            // then reduced with %; Java's % keeps the sign of the left operand.
            int mixed = (ck[i] - 0x8000 - i + len) % 256;
            // Rotates the low 8 bits right by 3; for example, 8 (00001000) becomes 1, and 1
            // becomes 32 (00100000).
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
            // Removes a position-dependent offset of 7 per index plus 13, and the next line brings
            // negative remainders back into 0 to 255.
            int bi = (rotated - i * 7 - 13) % 256;
            if (bi < 0) bi += 256;
            raw[i] = (byte) bi;
        }
        String result;
        try { result = new String(raw, ""); } catch (Exception ignored) { result = ""; }
        // Stored even when decoding falls back to the empty string, so a later call with the same
        // key returns that stored value.
        cache[key] = result;
        return result;
    }

    /**
     * XORs each char with the key and its own index. Applying it twice with the same key restores
     * the input; for example, 'A' (65) at index 0 with key 1 gives 64.
     */
    private static String decryptIndy(String cipher, int key) {
        char[] chars = cipher.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key ^ i);
        return new String(chars);
    }

    /**
     * Bootstrap for call sites. It turns the three encoded strings into a class name, a member
     * name and a descriptor, finds the matching method through the caller's Lookup, and returns a
     * ConstantCallSite. The opcode chooses the lookup kind.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType mt,
            String owner, String mname, String desc, int opcode, int key) {
        try {
            String ownerName = decryptIndy(owner, key);
            String memberName = decryptIndy(mname, key);
            String descriptor = decryptIndy(desc, key);
            // Resolves and initialises the owner class in the caller's class loader, so the loader
            // that holds the caller's types also resolves the owner.
            Class<?> cls = Class.forName(ownerName, true,
                    caller.lookupClass().getClassLoader());
            MethodType mt2 = MethodType.fromMethodDescriptorString(descriptor,
                    caller.lookupClass().getClassLoader());
            // JVM invoke opcodes: invokevirtual, invokespecial, invokestatic, invokeinterface
            MethodHandle mh = switch (opcode) {
                case 182 -> caller.findVirtual(cls, memberName, mt2);
                // invokespecial needs the caller class as the special caller, so the call skips
                // overriding and binds to the exact implementation.
                case 183 -> caller.findSpecial(cls, memberName, mt2, caller.lookupClass());
                case 184 -> caller.findStatic(cls, memberName, mt2);
                // Interface calls are resolved with findVirtual too, which also handles methods
                // declared on interfaces.
                case 185 -> caller.findVirtual(cls, memberName, mt2);
                default -> throw new Error();
            };
            // asType adapts the found handle to the call site's exact type; ConstantCallSite fixes
            // that target for good.
            return new ConstantCallSite(mh.asType(mt));
        } catch (Throwable e) {
            // Any failure, including unknown opcodes and missing classes, reaches the caller as a
            // RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    // Links the call site for a cell once, caching either the site or the linkage error
    private static CallSite linkSite(int cell, MethodType type, String name, String owner, String member,
            String descriptor, int opcode, int key) {
        // Each cell is linked at most once: the first result stored for a cell, site or error, is
        // kept for good.
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), name, type,
                        owner, member, descriptor, opcode, key), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        // Either returns the cached CallSite or rethrows the cached LinkageError, so a failed link
        // fails the same way on every later call.
        return (CallSite) linked.get();
    }

    /**
     * Ends the repeating schedule from inside run(); the other Linkage.pass wrappers below follow
     * the same catch-and-rethrow pattern.
     */
    private static void stopTask(GroundRingTask self) {
        try { self.cancel(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    /**
     * Cell 1 caches the bootstrap handle in the same way linkSite caches call sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(GroundRingTask.class, "", lookupType0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are converted to the matching LinkageError subclass so
                // they fit Linkage's error slot.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Matches the parameters of $$indy_bootstrap: Lookup, name and MethodType, then owner, member,
     * descriptor, opcode and key.
     */
    private static MethodType lookupType0() {
        MethodType t = MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class);
        return t;
    }
    /**
     * This and the other siteType builders describe the signatures of the static wrappers, such as
     * void(GroundRingTask) for stopTask.
     */
    private static MethodType siteType1() {
        MethodType t = MethodType.methodType(void.class, GroundRingTask.class);
        return t;
    }

    /**
     * Angle is in radians; cos supplies the x offset and sin the z offset, tracing the circle on
     * the horizontal plane.
     */
    private static double trigX(double angle) {
        try { return Math.cos(angle); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType2() {
        MethodType t = MethodType.methodType(double.class, double.class);
        return t;
    }
    private static double trigZ(double angle) {
        try { return Math.sin(angle); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    /**
     * Moves the given Location itself and returns it, which is why run passes in a clone.
     */
    private static Location offsetLocation(Location location, double x, double y, double z) {
        try { return location.add(x, y, z); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType3() {
        MethodType t = MethodType.methodType(Location.class, Location.class, double.class, double.class, double.class);
        return t;
    }

    /**
     * Thin wrapper around hashString; it has the same overflow and empty-string behaviour.
     */
    private static int stringToInt(String text) {
        try { return hashString(text); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType4() {
        MethodType t = MethodType.methodType(int.class, String.class);
        return t;
    }
    /**
     * Thin wrapper around decryptString, sharing its cache and its 0 to 1023 key range.
     */
    private static String decodeString(int index, String text) {
        try { return decryptString(index, text); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType5() {
        MethodType t = MethodType.methodType(String.class, int.class, String.class);
        return t;
    }
    /**
     * Red channel source; primeA builds a new slot array on every call, so each point's colour is
     * recomputed each time.
     */
    private static int nextChannel() {
        try { return primeA(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType6() {
        MethodType t = MethodType.methodType(int.class);
        return t;
    }
    /**
     * Variant that takes a data argument, used here for Particle.DustOptions, which DUST particles
     * need to set colour and size.
     */
    private static void spawnDust(World target, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        try { target.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType7() {
        MethodType t = MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class);
        return t;
    }

    /**
     * Blue channel source, built from primeB in the same way as nextChannel.
     */
    private static int nextChannelAlt() {
        try { return primeB(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Variant without data, for particles such as campfire smoke that need none; extra sets their
     * speed.
     */
    private static void spawnParticle(World target, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        try { target.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType8() {
        MethodType t = MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class);
        return t;
    }

    private static int lengthOf(String text) {
        try { return text.length(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Throws StringIndexOutOfBoundsException for an index outside the string; hashString keeps its
     * index below lengthOf.
     */
    private static char charAt(String text, int index) {
        try { return text.charAt(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType9() {
        MethodType t = MethodType.methodType(char.class, String.class, int.class);
        return t;
    }

    /**
     * This and the numbered setCell, getCell and casCell wrappers below each perform one
     * AtomicIntegerArray operation on the given index.
     */
    private static void setCell12(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType10() {
        MethodType t = MethodType.methodType(void.class, AtomicIntegerArray.class, int.class, int.class);
        return t;
    }

    private static void setCell13(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell14(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell15(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell16(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell17(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell18(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell19(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType11() {
        MethodType t = MethodType.methodType(int.class, AtomicIntegerArray.class, int.class);
        return t;
    }

    private static int getCell20(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Returns false, leaving the slot unchanged, when the current value is not the expected one;
     * the callers loop until it is true.
     */
    private static boolean casCell21(AtomicIntegerArray slots, int index, int expected, int update) {
        try { return slots.compareAndSet(index, expected, update); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType12() {
        MethodType t = MethodType.methodType(boolean.class, AtomicIntegerArray.class, int.class, int.class, int.class);
        return t;
    }

    /**
     * Hint to the runtime that the thread is busy-waiting; it has no effect on values.
     */
    private static void pause22() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType13() {
        MethodType t = MethodType.methodType(void.class);
        return t;
    }

    private static void setCell23(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Full memory fence that orders all earlier loads and stores before all later ones.
     */
    private static void pause24() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell25(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause26() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell27(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell28(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static boolean casCell29(AtomicIntegerArray slots, int index, int expected, int update) {
        try { return slots.compareAndSet(index, expected, update); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause30() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell31(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell32(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell33(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause34() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell35(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause36() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause37() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell38(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell39(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause40() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell41(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause42() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell43(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause44() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell45(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell46(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell47(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell48(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell49(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell50(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell51(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell52(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause53() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell54(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell55(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause56() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell57(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause58() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell59(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause60() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause61() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell62(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell63(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static boolean casCell64(AtomicIntegerArray slots, int index, int expected, int update) {
        try { return slots.compareAndSet(index, expected, update); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause65() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell66(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell67(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause68() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell69(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause70() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause71() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell72(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell73(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause74() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell75(AtomicIntegerArray slots, int index, int value) {
        try { slots.set(index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause76() {
        try { java.lang.invoke.VarHandle.fullFence(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell77(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause78() {
        try { Thread.onSpinWait(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell79(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell80(AtomicIntegerArray slots, int index) {
        try { return slots.get(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Immutable holder of one linked value or one linkage error, with a static table that keeps
     * the first result for each index.
     */
    private static final class Linkage {
        /**
         * Holds 82 cells; indices outside 0 to 81 throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(82);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet only installs into an empty cell, so if two threads race, both read
            // back and use the first winner's Linkage.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            // A stored error takes priority and is thrown on every call instead of returning the
            // value.
            if (error != null) throw error;
            return value;
        }
        /**
         * Calls the bootstrap with args laid out as Lookup, name, type and then the extras, and
         * checks that the result is a CallSite.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // args[2] is the requested call-site type, so a site whose target has any other
                // type is rejected.
                if (!((CallSite)site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error $t) { throw $t; } catch (Throwable $t) { throw new BootstrapMethodError($t); }
        }
        /**
         * Checks that the bootstrap takes a Lookup first and at least two parameters, then passes
         * its result through an identity handle for the type in args[2], so invoke applies that
         * type's conversion.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error $t) { throw $t; } catch (Throwable $t) { throw new BootstrapMethodError($t); }
        }
        static LinkageError failure(ReflectiveOperationException cause) {
            // If the reflective exception already wraps a LinkageError, that inner error is
            // returned as is.
            if (cause.getCause() instanceof LinkageError) return (LinkageError)cause.getCause();
            // Defaults to IncompatibleClassChangeError; each later check that matches replaces it
            // with the closer error type.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            // Keeps the deepest available cause, or the reflective exception itself, for stack
            // traces.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }
        /**
         * Generic cast erased at runtime, so any Throwable, checked or not, is rethrown unchanged
         * without a throws clause. The RuntimeException return type lets callers write throw
         * pass(t) so the compiler sees the catch block end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable $t) throws T { throw (T)$t; }
    }
}
