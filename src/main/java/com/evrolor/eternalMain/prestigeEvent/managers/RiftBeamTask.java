/*
 * Runs as a scheduled task that draws a slowly turning ellipse of particles each tick while the
 * owner's beamActive flag stays true, and cancels itself once the flag is false. Each run advances
 * a rotation phase by dir and then spawns particles through owner.spawnParticleNearby. It draws a
 * 64-point END_ROD rim and 18 random interior dust points on every run, a 32-point inner ring on
 * even ticks, a SONIC_BOOM every sixth tick and an END_ROD glint every third tick. Most math,
 * location and spawn calls go through small static wrappers that rethrow any throwable unchanged
 * via Linkage.pass. The class also holds a string hash, a cached byte-level decoder, and a
 * method-handle bootstrap whose Linkage helper links each slot once and remembers failures.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

// ── Rift beam engine ──────────────────────────────────────────────────────
// Continuous per-tick spawn system driven by owner.beamActive;
// the task cancels itself once the beam is switched off.

class RiftBeamTask extends BukkitRunnable {
    /**
     * Supplies the beamActive flag read at the start of every run, and the spawnParticleNearby
     * target for every particle.
     */
    final lIlIlllIIlIllII owner;
    /**
     * Multiplies the per-tick phase step, so its sign sets the spin direction and its size the
     * speed; with 0 the ellipse never turns.
     */
    final double dir;
    final World world;
    /**
     * Only the X and Z of this location are read; the height comes from riftY.
     */
    final Location beamBase;
    final double riftY;
    final Particle.DustTransition riftFill, riftEdge;

    /**
     * Rotation angle in radians, carried across runs and never reset; with dir 1 it reaches 1.2
     * after 100 runs.
     */
    double phase = 0;
    /**
     * Incremented before the modulo checks, so the first run sees tick 1: the inner ring first
     * appears on run 2, the glint on run 3 and the boom on run 6.
     */
    int tick = 0;

    RiftBeamTask(lIlIlllIIlIllII owner, double dir, World world, Location beamBase,
                 double riftY, Particle.DustTransition riftFill, Particle.DustTransition riftEdge) {
        this.owner=owner; this.dir=dir; this.world=world;
        this.beamBase=beamBase; this.riftY=riftY;
        this.riftFill=riftFill; this.riftEdge=riftEdge;
    }

    public void run() {
        // The flag is checked before any spawning, so the first run after it turns false draws
        // nothing.
        if (!owner.beamActive) { this.cancel31(); return; }

        phase += 0.012 * dir;   // slowly spin when beam is on
        tick++;

        // P and Q split each horizontal offset lx between X (times P) and Z (times Q), turning the
        // ellipse about the vertical axis through beamBase while the vertical offset ly is
        // untouched; at phase 0, P=1 and Q=0, so the ellipse lies flat in the X-Y plane.
        double P   = cosine0(phase);
        double Q   = Math.sin(phase);
        // Half-width 7 blocks along the rotated horizontal axis and half-height 11 blocks
        // vertically, shared by every layer below.
        double rW  = 7.0;
        double rH  = 11.0;

        // Continuous edge ring
        int rimPoints = 64;
        // Points are spaced 2π/64 ≈ 0.098 rad apart; i=16 gives ang=π/2, so lx≈0 and ly=11, the
        // top of the rim.
        for (int i = 0; i < rimPoints; i++) {
            double ang = (double)i / rimPoints * Math.PI * 2;
            double lx = rW * cosine1(ang);
            double ly = rH * sine2(ang);
            try {
                // Each spawn has its own catch, so one failing particle neither skips the
                // remaining points nor stops the task.
                spawnParticleNearby6(owner,
                    new Location(world, beamBase.getX() + lx*P, riftY + ly, getZ3(beamBase) + lx*Q),
                    Particle.END_ROD, 1, 0,0,0, 0.0, null
                );
            } catch (Throwable ignored) {}
        }

        // 18 interior spawns per tick
        for (int i = 0; i < 18; i++) {
            // Taking the square root of a uniform value spreads points evenly over the ellipse's
            // area instead of bunching them at the centre; a draw of 0.25 gives f=0.5.
            double f = sqrt7(random8());
            double ang = random9() * Math.PI * 2;
            // The 0.88 factor keeps the fill inside the rim: at most 6.16 blocks across and 9.68
            // blocks up.
            double lx = rW * f * cosine10(ang) * 0.88;
            double ly = rH * f * sine11(ang) * 0.88;
            try {
                spawnParticleNearby14(owner,
                    new Location(world, getX12(beamBase) + lx*P, riftY + ly, getZ13(beamBase) + lx*Q),
                    Particle.DUST_COLOR_TRANSITION, 1, 0,0,0, 0.0, riftFill
                );
            } catch (Throwable ignored) {}
        }

        // Inner glow ring every 2 ticks
        if (tick % 2 == 0) {
            // The inner ring sits at 0.82 scale, an ellipse of 5.74 by 9.02 blocks.
            int rimPoints2 = 32;
            for (int i = 0; i < rimPoints2; i++) {
                double ang = (double)i / rimPoints2 * Math.PI * 2;
                double lx = rW * 0.82 * Math.cos(ang);
                double ly = rH * 0.82 * sine15(ang);
                try {
                    spawnParticleNearby17(owner,
                        new Location(world, getX16(beamBase) + lx*P, riftY + ly, beamBase.getZ() + lx*Q),
                        Particle.DUST_COLOR_TRANSITION, 1, 0,0,0, 0.0, riftEdge
                    );
                } catch (Throwable ignored) {}
            }
        }

        // Sonic boom flicker every 6 ticks
        if (tick % 6 == 0) {
            // A single boom at a random angle on the full-size rim.
            double ang = random18() * Math.PI * 2;
            double lx = rW * cosine19(ang), ly = rH * sine20(ang);
            try {
                spawnParticleNearby23(owner,
                    new Location(world, getX21(beamBase) + lx*P, riftY + ly, getZ22(beamBase) + lx*Q),
                    Particle.SONIC_BOOM, 1, 0,0,0, 0.0, null
                );
            } catch (Throwable ignored) {}
        }

        // End rod glint every 3 ticks
        if (tick % 3 == 0) {
            double ang = random24() * Math.PI * 2;
            double lx = rW * cosine25(ang), ly = rH * sine26(ang);
            // The offsets point from the centre toward the chosen rim angle within the rotated
            // plane, with each component at most 0.12 in size.
            double dx = cosine27(ang) * P * 0.12, dy = sine28(ang) * 0.12, dz = sine29(ang) * Q * 0.12;
            try {
                owner.spawnParticleNearby(
                    new Location(world, getX30(beamBase) + lx*P, riftY + ly, beamBase.getZ() + lx*Q),
                    Particle.END_ROD, 1, dx, dy, dz, 0.2, null
                );
            } catch (Throwable ignored) {}
        }
    }

// ─ DRM helpers ────────────────────────────────────────────────────────────
    /** Hash of a label in the style of String.hashCode (h * 31 + c). */
    private static int drmHash(String label) {
        // Arithmetic wraps on int overflow exactly like String.hashCode; for "ab" the result is
        // 97*31+98 = 3105.
        int h = 0;
        for (int i = 0; i < length32(label); i++) {
            h = h * 31 + charAt33(label, i);
        }
        return h;
    }

    /**
     * Shared by all calls and created on first use; it holds 1024 entries indexed by key.
     */
    private static String[] decryptCache;

    /** Decrypt a mapping value by key. Caches result after first call. */
    private static String drmDecrypt(int key, String label) {
        String[] cache = decryptCache;
        // The key must lie in 0..1023 or the array access throws. Once a key has a cached entry,
        // the label argument is ignored, so two different labels under one key both get the first
        // result.
        if (cache == null) { cache = new String[1024]; decryptCache = cache; }
        String cached = cache[key];
        if (cached != null) return cached;
        char[] a = label.toCharArray();
        byte[] b = new byte[a.length];
        for (int i = 0, n = a.length; i < n; i++) {
            // Each char is shifted by an amount that depends on its position and the string
            // length, then rotated and offset, so the same char decodes differently at different
            // positions.
            int k = (a[i] - 0x8000 - i + n) % 256;
            // 8-bit rotate left by 5
            int r = ((k >>> 3) | (k << 5)) & 0xFF;
            int v = (r - i * 7 - 13) % 256;
            // Java's % keeps the sign of the dividend, so a negative remainder is lifted into
            // 0..255 before the byte cast.
            if (v < 0) v += 256;
            b[i] = (byte)v;
        }
        String result;
        // An unsupported charset name ends in the fallback. Whichever result is produced is
        // stored, so later calls with the same key skip the loop.
        try { result = new String(b, ""); }
        catch (Exception ex) { result = ""; }
        cache[key] = result;
        return result;
    }

    // ─ MethodHandle dispatch — embedded bootstrap ─────────────────────────────
    private static String indyDecrypt(String s, int key) {
        // XORs each char with both the key and its index, so applying it twice with the same key
        // restores the input; with key 5, 'A' (65) at index 0 becomes 68 ('D').
        char[] a = s.toCharArray();
        for (int i = 0; i < a.length; i++) a[i] = (char)(a[i] ^ key ^ i);
        return new String(a);
    }

    /**
     * Bootstrap for the call sites below: decodes the owner class, method name and
     * descriptor, resolves the handle by invoke kind and binds it to a constant call site.
     *
     * Supported kinds: 184=INVOKESTATIC, 183=INVOKESPECIAL, 182=INVOKEVIRTUAL, 185=INVOKEINTERFACE
     */
    public static CallSite indyBootstrap(MethodHandles.Lookup caller, String name,
            MethodType type, String encodedClass, String encodedName, String encodedDescriptor, int kind, int indyKey) {
        try {
            String className  = indyDecrypt(encodedClass,      indyKey);
            String methodName = indyDecrypt(encodedName,       indyKey);
            String descriptor = indyDecrypt(encodedDescriptor, indyKey);
            // Loads and initialises the owner class through the caller's class loader, so classes
            // visible to the caller resolve.
            Class<?> cls = Class.forName(className, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(descriptor, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle mh;
            switch (kind) {
                case 184: mh = caller.findStatic(cls, methodName, mt); break;
                // findSpecial uses the caller itself as the special caller, which the lookup
                // requires to match its own class.
                case 183: mh = caller.findSpecial(cls, methodName, mt, caller.lookupClass()); break;
                case 182: mh = caller.findVirtual(cls, methodName, mt); break;
                // Interface calls are resolved with findVirtual as well, the same path as kind
                // 182.
                case 185: mh = caller.findVirtual(cls, methodName, mt); break;
                default:  throw new Error();
            }
            // asType adapts the handle to the exact type the call site expects, and a
            // ConstantCallSite is never relinked afterwards.
            return new ConstantCallSite(mh.asType(type));
        } catch (Throwable e) {
            // Every failure is wrapped here, including the Error thrown for an unknown kind.
            throw new RuntimeException(e);
        }
    }

    /**
     * Every numbered wrapper below forwards to one call; the catch rethrows the same throwable
     * through Linkage.pass, so callers see the original exception type and stack.
     */
    private static double cosine0(double a) {
        try { return Math.cos(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double cosine1(double a) {
        try { return Math.cos(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sine2(double a) {
        try { return Math.sin(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double getZ3(Location b) {
        try { return b.getZ(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static int hash4(String s) {
        try { return drmHash(s); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static String decrypt5(int k, String l) {
        try { return drmDecrypt(k, l); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static void spawnParticleNearby6(lIlIlllIIlIllII target, Location location, Particle particle, int count, double offsetX, double offsetY, double offsetZ, double speed, Object data) {
        try { target.spawnParticleNearby(location, particle, count, offsetX, offsetY, offsetZ, speed, data); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sqrt7(double b) {
        try { return Math.sqrt(b); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double random8() {
        try { return Math.random(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double random9() {
        try { return Math.random(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double cosine10(double a) {
        try { return Math.cos(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sine11(double a) {
        try { return Math.sin(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double getX12(Location b) {
        try { return b.getX(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double getZ13(Location b) {
        try { return b.getZ(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static void spawnParticleNearby14(lIlIlllIIlIllII target, Location location, Particle particle, int count, double offsetX, double offsetY, double offsetZ, double speed, Object data) {
        try { target.spawnParticleNearby(location, particle, count, offsetX, offsetY, offsetZ, speed, data); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sine15(double a) {
        try { return Math.sin(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double getX16(Location b) {
        try { return b.getX(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static void spawnParticleNearby17(lIlIlllIIlIllII target, Location location, Particle particle, int count, double offsetX, double offsetY, double offsetZ, double speed, Object data) {
        try { target.spawnParticleNearby(location, particle, count, offsetX, offsetY, offsetZ, speed, data); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double random18() {
        try { return Math.random(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double cosine19(double a) {
        try { return Math.cos(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sine20(double a) {
        try { return Math.sin(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double getX21(Location b) {
        try { return b.getX(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double getZ22(Location b) {
        try { return b.getZ(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static void spawnParticleNearby23(lIlIlllIIlIllII target, Location location, Particle particle, int count, double offsetX, double offsetY, double offsetZ, double speed, Object data) {
        try { target.spawnParticleNearby(location, particle, count, offsetX, offsetY, offsetZ, speed, data); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double random24() {
        try { return Math.random(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double cosine25(double a) {
        try { return Math.cos(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sine26(double a) {
        try { return Math.sin(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double cosine27(double a) {
        try { return Math.cos(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sine28(double a) {
        try { return Math.sin(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double sine29(double a) {
        try { return Math.sin(a); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static double getX30(Location b) {
        try { return b.getX(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    /**
     * BukkitRunnable.cancel throws IllegalStateException if the task was never scheduled; the
     * wrapper passes that straight through.
     */
    private void cancel31() {
        try { cancel(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static int length32(String s) {
        try { return s.length(); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    private static char charAt33(String s, int i) {
        try { return s.charAt(i); }
        catch (Throwable thrown) { throw Linkage.pass(thrown); }
    }

    /**
     * Each slot holds either a linked value or the LinkageError from linking it, so every slot's
     * outcome is decided once.
     */
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
            new java.util.concurrent.atomic.AtomicReferenceArray<>(35);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot, and the re-read returns whatever
            // won. Concurrent callers therefore all share one stored result even when their own
            // was discarded.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A stored error is thrown on every call, so a failed link is never retried.
            if (error != null) throw error;
            return value;
        }

        /** Links the call site in the given slot once; a linkage failure is kept and rethrown on every use. */
        static CallSite callSite(MethodHandles.Lookup lookup, int slot, MethodType type, int kind, int key) {
            Linkage linked = cells.get(slot);
            if (linked == null) {
                try {
                    // The arguments follow the order of bootstrapType: lookup, name, type, three
                    // strings, kind and key.
                    linked = keep(slot, site(bootstrapHandle(), lookup, "", type, "", "", "", kind, key), null);
                } catch (LinkageError failure) {
                    // site turns every non-Error into a BootstrapMethodError, itself a
                    // LinkageError, so only other Errors escape without being stored.
                    linked = keep(slot, null, failure);
                }
            }
            return (CallSite) linked.get();
        }

        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                // args[2] is the requested MethodType; a call site whose target has any other type
                // is rejected.
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error failure) {
                // Errors pass through unchanged; everything else is wrapped as
                // BootstrapMethodError.
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                // Accepts only a bootstrap whose first parameter is a Lookup and which takes at
                // least two parameters. Its result is then adapted through the identity handle of
                // the class in args[2].
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        static LinkageError failure(ReflectiveOperationException original) {
            // An existing LinkageError cause is returned as is. Otherwise the exception maps to
            // its matching Error, IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
            // IncompatibleClassChangeError for any other kind.
            if (original.getCause() instanceof LinkageError) return (LinkageError) original.getCause();
            LinkageError error = new IncompatibleClassChangeError(original.getMessage());
            if (original instanceof IllegalAccessException) error = new IllegalAccessError(original.getMessage());
            if (original instanceof NoSuchMethodException) error = new NoSuchMethodError(original.getMessage());
            if (original instanceof NoSuchFieldException) error = new NoSuchFieldError(original.getMessage());
            // The new error's cause is the original's cause when it has one, else the original
            // itself.
            error.initCause(original.getCause() == null ? original : original.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
            // The cast to T is erased, so checked exceptions are thrown without being declared.
            // The RuntimeException return type lets callers write throw pass(x), although the
            // method never returns normally.
            throw (T) failure;
        }

        /**
         * Factories for the method types matching the wrapper shapes; this one fits charAt33
         * (String, int) returning char.
         */
        static MethodType stringIntToChar() { return MethodType.methodType(Character.TYPE, String.class, Integer.TYPE); }

        static MethodType selfToVoid() { return MethodType.methodType(Void.TYPE, RiftBeamTask.class); }

        static MethodType stringToInt() { return MethodType.methodType(Integer.TYPE, String.class); }

        static MethodType spawnSignature() { return MethodType.methodType(Void.TYPE, lIlIlllIIlIllII.class, Location.class, Particle.class, Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Object.class); }

        static MethodType locationToDouble() { return MethodType.methodType(Double.TYPE, Location.class); }

        static MethodType intStringToString() { return MethodType.methodType(String.class, Integer.TYPE, String.class); }

        static MethodType noArgsToDouble() { return MethodType.methodType(Double.TYPE); }

        static MethodType doubleToDouble() { return MethodType.methodType(Double.TYPE, Double.TYPE); }

        /**
         * Matches indyBootstrap's parameter list: Lookup, String, MethodType, three Strings and
         * two ints.
         */
        static MethodType bootstrapType() { return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE); }

        static MethodHandle bootstrapHandle() {
            Linkage value = cells.get(1);
            if (value == null) {
                try {
                    // The lookup's outcome, handle or error, is stored in slot 1 and reused by
                    // every later call.
                    value = keep(1, MethodHandles.lookup().findStatic(RiftBeamTask.class, "", bootstrapType()), null);
                } catch (ReflectiveOperationException failure) {
                    value = keep(1, null, failure(failure));
                } catch (LinkageError failure) {
                    value = keep(1, null, failure);
                }
            }
            return (MethodHandle) value.get();
        }
    }
}
