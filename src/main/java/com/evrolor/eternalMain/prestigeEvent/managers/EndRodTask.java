/*
 * A task that runs repeatedly for one player. Each run clears the player's fall distance and
 * spawns an end-rod particle at the player until 200 runs have passed or the player is on the
 * ground, and then cancels itself. Player, World and String calls go through static helpers that
 * share the nine-slot Linkage.cells array. On first use, each helper stores in its slot the
 * outcome of linking a call site through $$indy_bootstrap (or an error), and then makes the call
 * directly. The first entry stored in a slot is kept for as long as the class is loaded.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class EndRodTask extends BukkitRunnable {
    /**
     * The player this task follows. It is set once by the constructor.
     */
    final Player player;
    /**
     * Counts the runs so far. It is incremented before the test, so the first run sees 1.
     */
    int ticks = 0;
    /**
     * A lazily created cache for $$drm_decrypt. It is static, so all instances share it with no
     * locking.
     */
    private static String[] stringCache;

    EndRodTask(final IlIIIllIlIIlIlI this$0, final Player player) {
        this.player = player;
    }

    /**
     * Runs 1 through 200 may spawn a particle. On run 201, or on the first run where isExempt
     * returns true, the else branch cancels the task.
     */
    public void run() {
        this.ticks = this.ticks + 1;
        // Clears any fall distance built up since the last run, whichever branch follows.
        player.setFallDistance(0f);
        if (this.ticks <= 200 && !isExempt(player)) {
            // Spawns one particle, spread 0.2 blocks on each axis, with extra speed 0.02, at the
            // player's current location in the player's world.
            spawnParticles(getWorld(player), Particle.END_ROD, getLocation(player),
                    1, 0.2, 0.2, 0.2, 0.02);
        }
        else {
            // Clears the fall distance once more so the last run also leaves it at zero before the
            // task stops.
            player.setFallDistance(0f);
            this.cancel();
        }
    }
    
    /**
     * Builds a polynomial hash in which int overflow wraps. For example, "ab" gives 97*31 + 98 =
     * 3105, and a string with no characters gives 0.
     */
    private static int $$drm_hash(String s) {
        int h = 0;
        for (int i = 0; i < stringLength(s); i++) {
            h = h * 31 + charAtIndex(s, i);
        }
        return h;
    }
    
    /**
     * Caches the result under index, which must be from 0 to 1023. A cache hit returns the stored
     * string and ignores encoded. Otherwise each char of encoded becomes one byte.
     */
    private static String $$drm_decrypt(int index, String encoded) {
        String[] cache = stringCache;
        if (cache == null) {
            cache = new String[1024];
            stringCache = cache;
        }
        String cached = cache[index];
        if (cached != null) return cached;
        char[] chars = encoded.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            // offset by position and length, rotate right by 3, then remove the position mask
            int v = (c - 32768 - i + length) % 256;
            v = ((v >>> 3) | (v << 5)) & 255;
            int b = (v - i * 7 - 13) % 256;
            // Java's % keeps the sign of the dividend, so a negative remainder is shifted into 0
            // to 255 before the cast to byte.
            if (b < 0) {
                b += 256;
            }
            bytes[i] = (byte) b;
        }
        String result;
        try {
            result = new String(bytes, "");
        } catch (Exception e) {
            result = "";
        }
        cache[index] = result;
        return result;
    }

    /**
     * XORs each char with seed and with its position. Applying it twice with the same seed gives
     * back the input.
     */
    private static String decryptName(String enc, int seed) {
        char[] chars = enc.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ seed ^ i);
        return new String(chars);
    }
    
    /**
     * Decodes a class name, a method name and a descriptor with decryptName, then loads and
     * initializes the class through the lookup class's loader. The magic values follow the JVM
     * invoke opcodes: 184 is static, 182 and 185 are virtual or interface, and 183 is special. Any
     * other value throws an Error. The handle is adapted to the call site's type and wrapped in a
     * ConstantCallSite, and every throwable is rethrown inside a RuntimeException.
     */
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type, final String classEnc, final String methodEnc, final String descEnc, final int magic, final int seed) {
        try {
            String className  = decryptName(classEnc, seed);
            String methodName = decryptName(methodEnc, seed);
            String methodDesc = decryptName(descEnc, seed);
            Class<?> cls = Class.forName(className, true, lookup.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(methodDesc, lookup.lookupClass().getClassLoader());
            MethodHandle mh = switch (magic) {
                case 184 -> lookup.findStatic(cls, methodName, mt);
                case 182, 185 -> lookup.findVirtual(cls, methodName, mt);
                case 183 -> lookup.findSpecial(cls, methodName, mt, lookup.lookupClass());
                default -> throw new Error();
            };
            // asType makes the handle's type match the requested call site type exactly, which
            // Linkage.linkSite checks.
            return new ConstantCallSite(mh.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses slot 0. The value it returns is the player's on-ground state.
     */
    private static boolean isExempt(Player p) {
        Linkage r = Linkage.cells.get(0);
        if (r == null) {
            try {
                r = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        playerBooleanType(), "", "", "", 185, 52587), null);
            } catch (LinkageError e) {
                r = Linkage.keep(0, null, e);
            }
        }
        try {
            // The result comes from this direct call. If it throws, Linkage.pass rethrows the same
            // throwable unchanged.
            return p.isOnGround();
        } catch (Throwable t3) {
            throw Linkage.pass(t3);
        }
    }

    /**
     * Uses slot 1. A ReflectiveOperationException is turned into a LinkageError by
     * Linkage.failure, and r.get() rethrows that stored error on this and every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage r = Linkage.cells.get(1);
        if (r == null) {
            try {
                r = Linkage.keep(1, MethodHandles.lookup().findStatic(EndRodTask.class, "",
                        bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                r = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                r = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) r.get();
    }

    /**
     * The parameters must match $$indy_bootstrap in order and type, or the findStatic in
     * bootstrapHandle cannot find it.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class,
                MethodType.class, String.class, String.class, String.class, int.class, int.class });
    }

    private static MethodType playerBooleanType() {
        return MethodType.methodType(boolean.class, new Class<?>[] { Player.class });
    }

    /**
     * Uses slot 2 and follows the same pattern as isExempt, returning the player's world.
     */
    private static World getWorld(Player p) {
        Linkage r = Linkage.cells.get(2);
        if (r == null) {
            try {
                r = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        playerWorldType(), "", "", "", 185, 27365), null);
            } catch (LinkageError e) {
                r = Linkage.keep(2, null, e);
            }
        }
        try {
            return p.getWorld();
        } catch (Throwable t5) {
            throw Linkage.pass(t5);
        }
    }

    private static MethodType playerWorldType() {
        return MethodType.methodType(World.class, new Class<?>[] { Player.class });
    }

    /**
     * Uses slot 3 and returns the player's current location.
     */
    private static Location getLocation(Player p) {
        Linkage r = Linkage.cells.get(3);
        if (r == null) {
            try {
                r = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        playerLocationType(), "", "", "", 185, 4943), null);
            } catch (LinkageError e) {
                r = Linkage.keep(3, null, e);
            }
        }
        try {
            return p.getLocation();
        } catch (Throwable t7) {
            throw Linkage.pass(t7);
        }
    }

    private static MethodType playerLocationType() {
        return MethodType.methodType(Location.class, new Class<?>[] { Player.class });
    }

    /**
     * Uses slot 4 with magic 184 (static) and returns $$drm_hash of s.
     */
    private static int stringToInt(String s) {
        Linkage r = Linkage.cells.get(4);
        if (r == null) {
            try {
                r = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringIntType(), "", "", "", 184, 45393), null);
            } catch (LinkageError e) {
                r = Linkage.keep(4, null, e);
            }
        }
        try {
            return $$drm_hash(s);
        } catch (Throwable t9) {
            throw Linkage.pass(t9);
        }
    }

    private static MethodType stringIntType() {
        return MethodType.methodType(int.class, new Class<?>[] { String.class });
    }

    /**
     * Uses slot 5. The seed is passed on as the cache index for $$drm_decrypt, so it must be from
     * 0 to 1023.
     */
    private static String decryptToString(int seed, String enc) {
        Linkage r = Linkage.cells.get(5);
        if (r == null) {
            try {
                r = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        intStringStringType(), "", "", "", 184, 11521), null);
            } catch (LinkageError e) {
                r = Linkage.keep(5, null, e);
            }
        }
        try {
            return $$drm_decrypt(seed, enc);
        } catch (Throwable t11) {
            throw Linkage.pass(t11);
        }
    }

    private static MethodType intStringStringType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, String.class });
    }

    /**
     * Uses slot 6. The arguments are passed straight to World.spawnParticle.
     */
    private static void spawnParticles(World w, Particle particle, Location loc, int cnt, double ox, double oy, double oz,
            double speed) {
        Linkage r = Linkage.cells.get(6);
        if (r == null) {
            try {
                r = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        spawnParticlesType(), "", "", "", 185, 4278), null);
            } catch (LinkageError e) {
                r = Linkage.keep(6, null, e);
            }
        }
        try {
            w.spawnParticle(particle, loc, cnt, ox, oy, oz, speed);
        } catch (Throwable t13) {
            throw Linkage.pass(t13);
        }
    }

    private static MethodType spawnParticlesType() {
        return MethodType.methodType(void.class, new Class<?>[] { World.class, Particle.class, Location.class, int.class,
                double.class, double.class, double.class, double.class });
    }

    /**
     * Uses slot 7 with magic 182 (virtual). $$drm_hash calls it on every loop test.
     */
    private static int stringLength(String s) {
        Linkage r = Linkage.cells.get(7);
        if (r == null) {
            try {
                r = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringIntType(), "", "", "", 182, 60424), null);
            } catch (LinkageError e) {
                r = Linkage.keep(7, null, e);
            }
        }
        try {
            return s.length();
        } catch (Throwable t15) {
            throw Linkage.pass(t15);
        }
    }

    /**
     * Uses slot 8. It throws StringIndexOutOfBoundsException when idx is outside the string.
     */
    private static char charAtIndex(String s, int idx) {
        Linkage r = Linkage.cells.get(8);
        if (r == null) {
            try {
                r = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",
                        stringIntCharType(), "", "", "", 182, 47719), null);
            } catch (LinkageError e) {
                r = Linkage.keep(8, null, e);
            }
        }
        try {
            return s.charAt(idx);
        } catch (Throwable t17) {
            throw Linkage.pass(t17);
        }
    }

    private static MethodType stringIntCharType() {
        return MethodType.methodType(char.class, new Class<?>[] { String.class, int.class });
    }

    /**
     * An entry in one slot: either a linked value or the LinkageError that stopped the linking.
     * Exactly one of the two is expected to be set.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only if the slot is still empty. When threads race,
         * every caller gets back the entry that won.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on each call instead of linking again.
            if (error != null) throw error;
            return value;
        }

        /**
         * args[2] must be the MethodType the call site was linked for. The result must be a
         * CallSite whose target has exactly that type. Errors pass through as they are, and any
         * other throwable becomes a BootstrapMethodError.
         */
        static Object linkSite(MethodHandle bsm, Object... args) {
            try {
                Object r = bsm.invokeWithArguments(args);
                if (!(r instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) r).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first of them a Lookup. Its
         * result is passed through an identity handle on the class in args[2], which casts it to
         * that class.
         */
        static Object constant(MethodHandle bsm, Object... args) {
            try {
                if (bsm.type().parameterCount() < 2
                        || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bsm.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error:
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError
         * for anything else.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) le = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) le = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) le = new NoSuchFieldError(e.getMessage());
            // Keeps the underlying cause, or the exception itself when it has no cause.
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * The unchecked cast to T lets any throwable, checked ones included, be thrown without
         * being declared. It never returns, so callers write throw pass(t) to satisfy the
         * compiler.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
