/*
 * Draws a short particle ray outward from a location, one dust particle per run, and stops once
 * the owner's beamActive flag clears or fourteen steps have been drawn. Each Bukkit or JDK call in
 * the task goes through a private static helper that holds one slot in the shared CallLinkage
 * cells array. On the first call, the helper tries to link a call site through this class's
 * bootstrap method and stores the outcome, or the LinkageError, in its slot; it then makes the
 * direct call. The class also holds two string-decoding routines, one of which caches its results
 * by index.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.scheduler.BukkitRunnable;

class BeamParticleTask extends BukkitRunnable {
    /**
     * Count of particles drawn so far; run increments it after each draw and cancels once it
     * reaches maxSteps.
     */
    int step = 0;
    final int maxSteps = 14;
    /**
     * Horizontal distance the ray reaches at full progress; each step's radius is this scaled by
     * step/14.
     */
    final double rayLength;
    /**
     * Start point of the ray; run reads it only through a clone, so it is never moved.
     */
    final Location beamLoc;
    /**
     * Direction of the ray in the horizontal plane, in radians, since it is fed to Math.cos and
     * Math.sin.
     */
    final double angle;
    /**
     * Supplies the beamActive stop flag, the dust colour and the particle spawning that run uses.
     */
    final lIlIlllIIlIllII owner;
    /**
     * Decode cache for decryptString, allocated on first use with 1024 slots indexed by the
     * caller's key.
     */
    private static String[] decryptCache;

    BeamParticleTask(lIlIlllIIlIllII owner, double rayLength, Location beamLoc, double angle) {
        this.owner = owner;
        this.rayLength = rayLength;
        this.beamLoc = beamLoc;
        this.angle = angle;
    }

    @Override
    public void run() {
        // The flag is checked on every run, so the owner can end the ray early; the step bound
        // alone stops it after 14 draws.
        if (!owner.beamActive || step >= maxSteps) {
            cancelTask(this);
            return;
        }

        // t goes 0, 1/14 … 13/14; step 14 is never drawn because the check above cancels first.
        double t = step / (double) 14;
        double r = t * rayLength;

        // The particle sits r along (cos angle, sin angle) in x/z and rises 0.2 to 0.6 with t,
        // while the dust size shrinks from 1.1 toward 0.4. At step 7, t = 0.5, so it is drawn at
        // half the ray length, 0.4 up, size 0.75. The clone matters because Location.add changes
        // the object it is called on.
        spawnParticle(owner, offsetLocation(copyLocation(beamLoc), cosine(angle) * r, 0.2 + t * 0.4, sine(angle) * r),
                Particle.DUST, 1, 0, 0, 0, 0, new Particle.DustOptions(
                        beamColor(owner), (float) (1.1 - t * 0.7)));
        step += 1;
    }

    /**
     * Polynomial hash with base 31, wrapping on int overflow; an empty string gives 0. For "ab":
     * 0*31+97 = 97, then 97*31+98 = 3105.
     */
    private static int hashString(String text) {
        int h = 0;
        for (int idx = 0; idx < lengthOf(text); idx++) {
            char c = charAt(text, idx);
            h = h * 31 + c;
        }
        return h;
    }

    /**
     * Decodes s once per slot i and returns the cached result on later calls, whatever s is then.
     * i must be 0 to 1023 or the array access throws.
     */
    private static String decryptString(int i, String s) {
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String result = cache[i];
        if (result != null) {
            return result;
        }
        char[] chars = s.toCharArray();
        byte[] out = new byte[chars.length];
        int length = chars.length;
        for (int idx = 0; idx < length; idx++) {
            // shift by position and length, rotate the low byte left by 5, then subtract a position-based key
            int shifted = (chars[idx] - 32768 - idx + length) % 256;
            // Rotates the low byte left by 5: shifted may be negative after the %, but the & 255
            // keeps only eight bits, so rotated is always 0..255.
            int rotated = (shifted >>> 3 | shifted << 5) & 255;
            int value = (rotated - idx * 7 - 13) % 256;
            // Java's % keeps the sign of the dividend, so the subtraction above can leave a
            // negative value. For rotated 5 at idx 2: 5-14-13 = -22, % 256 stays -22, and adding
            // 256 gives 234.
            if (value < 0) {
                value += 256;
            }
            out[idx] = (byte) value;
        }
        try {
            result = new String(out, "");
        } catch (Exception e) {
            // Any failure while building the String leaves an empty result, and that result is
            // cached like a successful one.
            result = "";
        }
        cache[i] = result;
        return result;
    }

    /**
     * XORs every char with both the key and its own index, so applying it twice with the same key
     * gives back the input.
     */
    private static String decryptIndy(String s, int key) {
        char[] data = s.toCharArray();
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) (data[i] ^ key ^ i);
        }
        return new String(data);
    }

    /**
     * Bootstrap method for the linked call sites. It decodes the target's class, member name and
     * descriptor with decryptIndy, then resolves a handle through the caller's lookup.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType type, String owner, String method,
            String description, int opcode, int key) {
        try {
            String cls = decryptIndy(owner, key);
            String mth = decryptIndy(method, key);
            String dsc = decryptIndy(description, key);
            // Loads and initialises the class through the caller's class loader, so classes
            // visible to the calling class resolve.
            Class c = Class.forName(cls, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(dsc, caller.lookupClass().getClassLoader());
            MethodHandle handle;
            // The opcode picks the lookup kind: 182 invokevirtual and 185 invokeinterface both use
            // findVirtual, 184 uses findStatic, and 183 uses findSpecial with the caller as
            // special caller.
            switch (opcode) {
                case 182:
                    handle = caller.findVirtual(c, mth, mt);
                    break;
                case 184:
                    handle = caller.findStatic(c, mth, mt);
                    break;
                case 185:
                    handle = caller.findVirtual(c, mth, mt);
                    break;
                case 183:
                    handle = caller.findSpecial(c, mth, mt, caller.lookupClass());
                    break;
                default:
                    // Any other opcode throws here; the catch below wraps it, like every lookup
                    // failure, in a RuntimeException.
                    throw new Error();
            }
            // asType adapts the handle to the exact type the call site asked for; a
            // ConstantCallSite keeps that target fixed.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private static Location offsetLocation(Location loc, double dx, double dy, double dz) {
        // Slot 0 is filled at most once across all threads; if linking throws a LinkageError, that
        // error is stored instead of being thrown.
        CallLinkage linked = CallLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(0,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                offsetType(), "", "", "", 182/* Opcodes.INVOKEVIRTUAL */,
                                23918),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(0, null, error);
            }
        }
        try {
            // The direct call runs whatever the linkage outcome; any Throwable from it is rethrown
            // unchanged and unchecked.
            return loc.add(dx, dy, dz);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }
    /**
     * Resolves the bootstrap handle once into slot 1. A ReflectiveOperationException is turned
     * into a matching LinkageError and cached, and every later call rethrows that same error from
     * get().
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        CallLinkage linked = CallLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(1,
                        MethodHandles.lookup().findStatic(BeamParticleTask.class, "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallLinkage.keep(1, null, CallLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallLinkage.keep(1, null, error);
            }
        }
        // get() throws a cached error, which the callers' LinkageError catches then store in their
        // own slots.
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * Matches the parameter list of $$indy_bootstrap: lookup, name, type, three encoded strings,
     * opcode and key, returning a CallSite.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class<?>[] parameters = {
            java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class,
            String.class, String.class, String.class,
            int.class, int.class
        };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, parameters);
    }

    /**
     * Must equal the linked target's type exactly, because CallLinkage.site compares the returned
     * target type against this value.
     */
    private static java.lang.invoke.MethodType offsetType() {
        Class<?>[] parameters = {
            Location.class, double.class, double.class, double.class
        };
        return java.lang.invoke.MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 2; returns a new Location so the caller can shift it without touching the original.
     */
    private static Location copyLocation(Location loc) {
        CallLinkage linked = CallLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(2,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                copyType(), "", "", "", 182/* Opcodes.INVOKEVIRTUAL */,
                                62254),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(2, null, error);
            }
        }
        try {
            return loc.clone();
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType copyType() {
        Class<?>[] parameters = {
            Location.class
        };
        return java.lang.invoke.MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 3, typed (double)double; sine below reuses the same type for slot 4.
     */
    private static double cosine(double value) {
        CallLinkage linked = CallLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(3,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                angleType(),
                                "", "", "", 184/* Opcodes.INVOKESTATIC */,
                                13812),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(3, null, error);
            }
        }
        try {
            return Math.cos(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType angleType() {
        Class<?>[] parameters = {
            double.class
        };
        return java.lang.invoke.MethodType.methodType(double.class, parameters);
    }

    private static double sine(double value) {
        CallLinkage linked = CallLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(4,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                angleType(),
                                "", "", "", 184/* Opcodes.INVOKESTATIC */,
                                55625),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(4, null, error);
            }
        }
        try {
            return Math.sin(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5; the type built by spawnType puts the owner first, ahead of the particle arguments,
     * as the receiver of a virtual call.
     */
    private static void spawnParticle(lIlIlllIIlIllII instance, Location loc, Particle particle, int count,
            double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        CallLinkage linked = CallLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(5,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                spawnType(), "", "", "", 182/* Opcodes.INVOKEVIRTUAL */,
                                50913),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(5, null, error);
            }
        }
        try {
            instance.spawnParticleNearby(loc, particle, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType spawnType() {
        Class<?>[] parameters = {
            lIlIlllIIlIllII.class, Location.class, Particle.class, int.class, double.class,
            double.class, double.class, double.class, Object.class
        };
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 6; run calls this once per step, so the colour can change while the ray is being drawn.
     */
    private static Color beamColor(lIlIlllIIlIllII instance) {
        CallLinkage linked = CallLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(6,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                colorType(), "", "", "", 182/* Opcodes.INVOKEVIRTUAL */,
                                50928),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(6, null, error);
            }
        }
        try {
            return instance.getBeamColor();
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType colorType() {
        Class<?>[] parameters = {
            lIlIlllIIlIllII.class
        };
        return java.lang.invoke.MethodType.methodType(Color.class, parameters);
    }

    /**
     * Slot 7; forwards to decryptString with the key as the cache index.
     */
    private static String decodeString(int key, String value) {
        CallLinkage linked = CallLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(7,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                decryptType(), "", "", "", 184/* Opcodes.INVOKESTATIC */,
                                14408),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(7, null, error);
            }
        }
        try {
            return decryptString(key, value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType decryptType() {
        Class<?>[] parameters = {
            int.class, String.class
        };
        return java.lang.invoke.MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 8; cancelling stops the scheduler from calling run again.
     */
    private static void cancelTask(BeamParticleTask instance) {
        CallLinkage linked = CallLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(8,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                cancelType(), "", "", "", 182/* Opcodes.INVOKEVIRTUAL */,
                                53145),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(8, null, error);
            }
        }
        try {
            instance.cancel();
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType cancelType() {
        Class<?>[] parameters = {
            BeamParticleTask.class
        };
        return java.lang.invoke.MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 9; hashString calls this on every loop test, so it runs once per character plus once
     * more.
     */
    private static int lengthOf(String value) {
        CallLinkage linked = CallLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(9,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                lengthType(), "", "", "", 182/* Opcodes.INVOKEVIRTUAL */,
                                24400),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(9, null, error);
            }
        }
        try {
            return value.length();
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType lengthType() {
        Class<?>[] parameters = {
            String.class
        };
        return java.lang.invoke.MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 10; an index outside the string still throws from String.charAt, and that exception is
     * rethrown unchanged.
     */
    private static char charAt(String value, int index) {
        CallLinkage linked = CallLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallLinkage.keep(10,
                        CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                charAtType(), "", "", "", 182/* Opcodes.INVOKEVIRTUAL */,
                                22000),
                        null);
            } catch (LinkageError error) {
                linked = CallLinkage.keep(10, null, error);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType charAtType() {
        Class<?>[] parameters = {
            String.class, int.class
        };
        return java.lang.invoke.MethodType.methodType(char.class, parameters);
    }

    // Lazily linked call sites, one cell per site; a linkage failure is cached and rethrown on every use.
    private static final class CallLinkage {

        /**
         * Eleven slots, indices 0 to 10, one per helper above; a slot stays null until its first
         * call.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(11);

        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first outcome stored, and returning the stored cell means
            // racing threads all end up with the same result.
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A cached linkage failure is rethrown on every access rather than retried.
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments, where args[2] is the expected
         * MethodType, and accepts only a CallSite whose target has exactly that type.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters, then casts the
         * bootstrap's result to the class given in args[2] through an identity handle.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error thrown) {
                throw thrown;
            } catch (Throwable thrown) {
                throw new java.lang.BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective failure into a LinkageError. A LinkageError cause is returned as is;
         * otherwise the exception maps to IllegalAccessError, NoSuchMethodError or
         * NoSuchFieldError, and to IncompatibleClassChangeError for any other type, with the cause
         * attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any Throwable, checked ones included, without wrapping; it never returns, and
         * the RuntimeException return type only lets callers write throw.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
