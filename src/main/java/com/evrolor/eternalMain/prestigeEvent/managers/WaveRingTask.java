/*
 * Runs a scheduled task that draws an expanding, rotating ring of particles around a center point,
 * then cancels itself once the radius reaches its limit. Each run places a number of points on a
 * circle that grows with the radius. It lifts each point by a sine wave and spawns a dust particle
 * and enchant particles there, and the radius then grows by 6. Every helper wrapper first records
 * a call-site linkage in its own slot of the shared Linkage cell array through the bootstrap
 * method, then makes the library call directly.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run draws one ring, so the ring's growth speed is 6 blocks per scheduler period at whatever
 * rate the caller schedules it.
 */
class WaveRingTask extends BukkitRunnable {
    final double maxRadius;
    final Location center;
    final World world;
    /**
     * Starts at 0, so the first run draws no points (0 * 0.8 truncates to 0) and only grows the
     * radius to 6.
     */
    double currentRadius = 0;
    /**
     * Grows by 0.15 radians every run, so the ring turns a little each time it is redrawn.
     */
    double rotationAngle = 0;
    WaveRingTask(final IlIIIllIlIIlIlI owner, final double maxRadius, final Location center, final World world) {
        this.maxRadius = maxRadius;
        this.center = center;
        this.world = world;
    }
    public void run() {
        // The check comes before drawing, so the largest ring drawn is the last multiple of 6
        // below maxRadius; with maxRadius 20 the runs draw radii 6, 12 and 18, and the run at 24
        // cancels.
        if (currentRadius >= maxRadius) {
            finish(this);
            return;
        }
        rotationAngle += 0.15;
        // The point count scales with the radius, not the circumference, and is truncated: radius
        // 6 gives 4 points and radius 30 gives 24.
        int points = (int) (currentRadius * 0.8);
        for (int i = 0; i < points; i++) {
            // Because points is at least 1 inside the loop, the division is safe; points are
            // spaced evenly over a full turn, then shifted by the shared rotation.
            double baseAngle = (double) i / points * Math.PI * 2.0;
            double angle = baseAngle + rotationAngle;
            // Multiplying the angle by 8 gives eight crests around the ring, the radius term
            // shifts their phase as the ring grows, and the factor 5 keeps the height offset
            // within plus or minus 5.
            double waveOffset = waveValue(angle * 8.0 + currentRadius * 0.1) * 5.0;
            double x = currentRadius * Math.cos(angle);
            // sineValue returns Math.sin, so x and z trace a circle of the current radius in the
            // horizontal plane.
            double z = currentRadius * sineValue(angle);
            // The center is cloned because Location.add changes the location it is called on;
            // without the clone the center would drift with every point.
            Location particleLocation = offsetLocation(center.clone(), x, waveOffset + 10.0, z);
            int green = 100;
            // One dust particle with zero spread and speed sits exactly on the point, colored
            // (200, 100, 199) at size 2.0.
            spawnParticleWithData(world, Particle.DUST, particleLocation, 1, 0, 0, 0, 0,
                    new Particle.DustOptions(rgbColor(200, green, 199), 2.0f));
            // Two enchant particles are scattered up to 0.5 on each axis around the same point
            // with speed 0.1.
            spawnParticle(world, Particle.ENCHANT, particleLocation, 2, 0.5, 0.5, 0.5, 0.1);
        }
        currentRadius += 6.0;
    }
    /**
     * Computes the same polynomial as String.hashCode, h = 31 * h + c with int overflow wrapping;
     * for "ab" it gives 97 * 31 + 98 = 3105.
     */
    private static int drmHash(String value) {
        int h = 0;
        for (int i = 0; i < lengthOf(value); i++) {
            h = 31 * h + charAt(value, i);
        }
        return h;
    }
    /**
     * Decodes blob into a string and caches it under key, so key must lie in 0 to 1023 or the
     * array access throws; a later call with the same key returns the cached value whatever blob
     * it passes.
     */
    private static String drmDecrypt(int key, String blob) {
        String[] cache = drmCache;
        if (cache == null) {
            cache = new String[1024];
            drmCache = cache;
        }
        String cached = cache[key];
        if (cached != null) return cached;
        char[] chars = blob.toCharArray();
        byte[] result = new byte[chars.length];
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            // undo the per-position shift, then rotate the low byte right by three bits
            int shifted = (c - 32768 - i + len) % 256;
            int rotated = ((shifted >>> 3) | (shifted << 5)) & 0xFF;
            // Subtracts a position-dependent offset; Java's % keeps the sign of the dividend, so a
            // negative result is corrected next, for example rotated 5 at i = 1 gives 5 - 7 - 13 =
            // -15, which becomes 241.
            int restored = (rotated - i * 7 - 13) % 256;
            if (restored < 0) restored += 256;
            result[i] = (byte) restored;
        }
        String out;
        try {
            out = new String(result, "");
        } catch (Exception ex) {
            out = "";
        }
        // The result is stored even when decoding fell back, so a key is decoded at most once
        // while the cache array is kept.
        cache[key] = out;
        return out;
    }
    private static String drmCache[];
    /**
     * XORs each char with both k and its index; since XOR undoes itself, applying it twice with
     * the same k returns the input.
     */
    private static String indyDecrypt(String text, int k) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] = (char) (c[i] ^ k ^ i);
        return new String(c);
    }
    @SuppressWarnings("all")
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String dynName, java.lang.invoke.MethodType dynType, String encOwner, String encName, String encDesc, int tag, int key) {
        try {
            String owner = indyDecrypt(encOwner, key);
            String name = indyDecrypt(encName, key);
            String desc = indyDecrypt(encDesc, key);
            Class<?> cls = Class.forName(owner, true, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(desc, caller.lookupClass().getClassLoader());
            // The tag values match the JVM invoke opcodes: 184 looks up a static method, 182 and
            // 185 a virtual one, and 183 a special one bound to the caller class; any other tag
            // throws.
            java.lang.invoke.MethodHandle target = switch (tag) {
                case 184 -> caller.findStatic(cls, name, mt);
                case 185 -> caller.findVirtual(cls, name, mt);
                case 183 -> caller.findSpecial(cls, name, mt, caller.lookupClass());
                case 182 -> caller.findVirtual(cls, name, mt);
                default -> throw new Error();
            };
            // asType adapts the handle to the call site's declared type, and the constant call
            // site keeps that target for good.
            return new java.lang.invoke.ConstantCallSite(target.asType(dynType));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
    /**
     * Records the slot 0 linkage, then cancels the runnable so the scheduler stops running it.
     */
    private static void finish(WaveRingTask runnable) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The arguments after the handle follow the bootstrap's parameter order: lookup,
                // name, call-site type, the three encoded strings, the tag and the key.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", finishType(), "", "", "", 182, 39797), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(0, null, err);
            }
        }
        try {
            runnable.cancel();
        } catch (Throwable throwable) {
            // pass rethrows the original throwable unchanged, checked exceptions included, without
            // wrapping it.
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Resolves the bootstrap method once and caches it in slot 1; a stored error is thrown again
     * by get() on every later call.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(WaveRingTask.class, "", bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException roe) {
                // The reflective exception is turned into the matching LinkageError so it can be
                // cached like the others.
                linkage = Linkage.keep(1, null, Linkage.failure(roe));
            } catch (LinkageError err) {
                linkage = Linkage.keep(1, null, err);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }
    private static java.lang.invoke.MethodType bootstrapType() {
        // The parameter types mirror the signature of $$indy_bootstrap exactly, which findStatic
        // needs in order to match it.
        return java.lang.invoke.MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class);
    }
    private static java.lang.invoke.MethodType finishType() {
        return java.lang.invoke.MethodType.methodType(void.class, WaveRingTask.class);
    }
    /**
     * Slot 2; returns Math.sin of its argument and feeds the wave height in run.
     */
    private static double waveValue(double value) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 5842), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(2, null, err);
            }
        }
        try {
            return Math.sin(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType doubleToDoubleType() {
        return java.lang.invoke.MethodType.methodType(double.class, double.class);
    }
    /**
     * Slot 3; also returns Math.sin and supplies the z coordinate of each ring point.
     */
    private static double sineValue(double value) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 6078), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(3, null, err);
            }
        }
        try {
            return Math.sin(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Slot 4; returns the same Location that it moves in place by the three deltas.
     */
    private static Location offsetLocation(Location location, double deltaX, double deltaY, double deltaZ) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", offsetLocationType(), "", "", "", 182, 56736), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(4, null, err);
            }
        }
        try {
            return location.add(deltaX, deltaY, deltaZ);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType offsetLocationType() {
        return java.lang.invoke.MethodType.methodType(Location.class, Location.class, double.class, double.class, double.class);
    }
    /**
     * Slot 5; returns drmHash of the string.
     */
    private static int hashOf(String value) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 5193), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(5, null, err);
            }
        }
        try {
            return drmHash(value);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType stringToIntType() {
        return java.lang.invoke.MethodType.methodType(int.class, String.class);
    }
    /**
     * Slot 6; returns drmDecrypt's cached or newly decoded text.
     */
    private static String decryptText(int key, String payload) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", intStringToStringType(), "", "", "", 184, 47860), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(6, null, err);
            }
        }
        try {
            return drmDecrypt(key, payload);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType intStringToStringType() {
        return java.lang.invoke.MethodType.methodType(String.class, int.class, String.class);
    }
    /**
     * Slot 7; uses the World.spawnParticle overload that takes particle data, here the dust
     * options built in run.
     */
    private static void spawnParticleWithData(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, Object options) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", spawnParticleWithDataType(), "", "", "", 185, 16385), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(7, null, err);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed, options);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType spawnParticleWithDataType() {
        return java.lang.invoke.MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class);
    }
    /**
     * Slot 8; builds a color from the three components through Color.fromRGB, which rejects values
     * outside 0 to 255.
     */
    private static Color rgbColor(int red, int green, int blue) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", rgbColorType(), "", "", "", 184, 27268), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(8, null, err);
            }
        }
        try {
            return Color.fromRGB(red, green, blue);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType rgbColorType() {
        return java.lang.invoke.MethodType.methodType(Color.class, int.class, int.class, int.class);
    }
    /**
     * Slot 9; spawns particles with no extra data.
     */
    private static void spawnParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 185, 39021), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(9, null, err);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType spawnParticleType() {
        return java.lang.invoke.MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class);
    }
    // Each call site is bootstrapped once and cached, together with any linkage error, in its own cell.
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet lets the first writer win, so when threads race, each returns the same
            // stored entry and later results are dropped.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }
        Object get() {
            // A failed linkage throws its cached error on every access instead of retrying.
            if (error != null) throw error;
            return value;
        }
        /**
         * Invokes the bootstrap with the given arguments and checks that it returned a CallSite
         * whose target type equals args[2], the call-site type; Errors pass through, and other
         * throwables become BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle handle, Object... args) {
            try {
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                java.lang.invoke.CallSite callSite = (java.lang.invoke.CallSite) result;
                if (!callSite.getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
                return callSite;
            } catch (Error err) {
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * Requires a handle whose first parameter is a Lookup and which takes at least two
         * parameters; it casts the bootstrap's result to the class given in args[2] through an
         * identity handle.
         */
        static Object constant(java.lang.invoke.MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }
        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, by default,
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(java.lang.ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) return (LinkageError) roe.getCause();
            LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) error = new IllegalAccessError(roe.getMessage());
            if (roe instanceof NoSuchMethodException) error = new NoSuchMethodError(roe.getMessage());
            if (roe instanceof NoSuchFieldException) error = new NoSuchFieldError(roe.getMessage());
            error.initCause(roe.getCause() != null ? roe.getCause() : roe);
            return error;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
    /**
     * Slot 10; returns the string's length for drmHash's loop bound.
     */
    private static int lengthOf(String value) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 29407), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(10, null, err);
            }
        }
        try {
            return value.length();
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    /**
     * Slot 11; returns the char at index, throwing for an index outside the string.
     */
    private static char charAt(String value, int index) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", stringIntToCharType(), "", "", "", 182, 8466), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(11, null, err);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }
    private static java.lang.invoke.MethodType stringIntToCharType() {
        return java.lang.invoke.MethodType.methodType(char.class, String.class, int.class);
    }

}
