/*
 * A repeating Bukkit task that grows a ring outward from a fixed center by 5 blocks per run and
 * cancels itself once the radius passes the outer object's shockwaveRadius. Each run places evenly
 * spaced points on the circle, asks the outer object for a ground location under each point, and
 * marks the found spots with particles. Most math, location and world calls go through small
 * static helpers. On first use, each helper tries to link a call site through the bootstrap and
 * records the result or the LinkageError in a shared Linkage cell. It then performs its operation
 * directly. The dust spacing comes from a cached string, which is hashed and XORed with a
 * constant.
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
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds the growing radius between runs, so one instance must be scheduled for one whole
 * expansion.
 */
class ShockwaveRing extends BukkitRunnable {
    /**
     * Starts at 0 and is incremented before any drawing, so the first ring drawn has radius 5.
     */
    double radius = 0;
    final Location center;
    final World world;
    /**
     * Supplies both the stopping radius and the ground lookup for each ring point.
     */
    final IlIIIllIlIIlIlI outer;
    /**
     * Shared by every instance and created lazily with 1024 slots; a slot is filled once and
     * reused by later lookups with the same index.
     */
    private static String[] stringCache;

    ShockwaveRing(IlIIIllIlIIlIlI outer, Location center, World world) {
        this.outer = outer;
        this.center = center;
        this.world = world;
    }

    @Override
    public void run() {
        // The limit is checked against the new radius. With shockwaveRadius 30, rings are drawn at
        // 5, 10, …, 30, and the run that reaches 35 cancels.
        radius += 5.0;
        if (radius > outer.shockwaveRadius) {
            // Cancels the task; the return keeps a ring beyond the limit from being drawn on this
            // final run.
            invokeRing(this);
            return;
        }

        // Draw ring
        int particles = (int) (radius * 4);
        // The point count is radius * 4, truncated, so spacing stays near 2π/4 ≈ 1.57 blocks at
        // any size. For example, radius 5 gives 20 points and radius 10 gives 40.
        for (int i = 0; i < particles; i++) {
            // i runs from 0 to particles-1, so the angles split the full circle evenly and 2π (the
            // same spot as 0) is never drawn twice.
            double angle = (double) i / particles * Math.PI * 2.0;
            // xFactor returns cos and zFactor returns sin, so (x, z) lies on a horizontal circle
            // of the current radius around center.
            double x = xFactor(angle) * radius;
            double z = zFactor(angle) * radius;

            // The clone matters because Location.add changes the location it is called on; without
            // it, center would drift further each iteration.
            Location loc = offsetLocation(center.clone(), x, 0, z);

            // Ground position for this point
            loc = findGroundLocation(outer, loc);

            // A null ground location skips this point entirely, so gaps appear where the outer
            // lookup finds nothing.
            if (loc != null) {
                // loc.add(0, 1, 0) changes loc itself, so the dust below is also spawned one block
                // above the ground point.
                world.spawnParticle(Particle.END_ROD, loc.add(0, 1, 0), 1, 0.2, 0.5, 0.2, 0.02);

                // Only every n-th point also gets dust; n is derived from a stored string
                if (i % (stringToInt(lookupString(0, "")) ^ -663291771) == 0) {
                    // Spawns two purple dust particles of size 2.0 with a 0.5 spread on each axis,
                    // passing DustOptions as the particle data.
                    spawnDust(world, Particle.DUST, loc, 2, 0.5, 0.5, 0.5, 0,
                            new Particle.DustOptions(colorOf(180, 100, 255), 2.0f));
                }
            }
        }

        // Sound
        if ((int) radius % 20 == 0) {
            // Radius only takes multiples of 5, so this check passes at 20, 40, 60 and so on.
            // Volume is 2.0 and pitch is 0.5.
            emitSound(world, center, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 2.0f, 0.5f);
        }
    }

    /**
     * Computes a base-31 polynomial hash with wrapping int overflow. For "ab" this gives 97 * 31 +
     * 98 = 3105. Length and characters are read through the sizeOf and charOf helpers.
     */
    private static int $$drm_hash(String s) {
        int hash = 0;
        for (int i = 0; i < sizeOf(s); i++) {
            char c = charOf(s, i);
            hash = hash * 31 + c;
        }
        return hash;
    }

    /**
     * Returns the cached string for index if that slot is already set, ignoring encoded; otherwise
     * it transforms encoded character by character and caches the result. The index must lie in
     * 0..1023 or the array access throws.
     */
    private static String $$drm_decrypt(int index, String encoded) {
        String[] cache = stringCache;
        if (cache == null) {
            cache = new String[1024];
            stringCache = cache;
        }
        String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        char[] chars = encoded.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // Each char is shifted by 32768 and by its own position, so the same input character
            // maps differently at different positions.
            int value = chars[i] - 32768 - i;
            int mixed = (value + length) % 256;
            // Three-bit rotation, masked to a byte
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 255;
            // Java's % keeps the sign of the dividend, so negatives are lifted into 0..255. For
            // example, rotated 5 at i = 2 gives 5 - 14 - 13 = -22, then -22 + 256 = 234.
            int result = (rotated - i * 7 - 13) % 256;
            if (result < 0) {
                result += 256;
            }
            bytes[i] = (byte) result;
        }
        String decoded;
        try {
            // Any exception while building the string is swallowed, and the fallback is cached
            // exactly like a normal result.
            decoded = new String(bytes, "");
        } catch (Exception e) {
            decoded = "";
        }
        cache[index] = decoded;
        return decoded;
    }

    /**
     * XORs every char with both the key and its index, so applying it twice with the same key
     * restores the input. For example, 'A' (65) with key 3 at index 0 becomes 66, which is 'B'.
     */
    private static String xorDecrypt(String enc, int key) {
        char[] chars = enc.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Bootstrap that XOR-decodes a class name, method name and descriptor using id as the key. It
     * resolves them with the caller's class loader and chooses the lookup by JVM opcode: 184
     * invokestatic, 183 invokespecial, 182 invokevirtual, and 185 invokeinterface, which is
     * handled by findVirtual. The handle is adapted to the requested type with asType, and any
     * failure is wrapped in a RuntimeException.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType type,
            String encClass, String encMethod, String encDesc, int opcode, int id) {
        try {
            String clsName = xorDecrypt(encClass, id);
            String methodName = xorDecrypt(encMethod, id);
            String desc = xorDecrypt(encDesc, id);
            // Passing true initializes the class during lookup, so its static initializers run
            // here if they have not already.
            Class<?> cls = Class.forName(clsName, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType
                    .fromMethodDescriptorString(desc, caller.lookupClass().getClassLoader());

            MethodHandle handle = switch (opcode) {
                case 184 -> caller.findStatic(cls, methodName, mt);
                case 183 -> caller.findSpecial(cls, methodName, mt, caller.lookupClass());
                case 182 -> caller.findVirtual(cls, methodName, mt);
                case 185 -> caller.findVirtual(cls, methodName, mt);
                default -> throw new Error();
            };
            // A ConstantCallSite fixes the target permanently, so the resolution happens once per
            // site.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cell 0 is filled only on the first call. A LinkageError from linking, including the
     * BootstrapMethodError that site produces, is stored rather than thrown. Other Errors
     * propagate.
     */
    private static void invokeRing(ShockwaveRing p) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runnableType(),
                                "", "", "", 182, 10019), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            p.cancel();
        } catch (Throwable t) {
            // pass rethrows the original throwable unchanged; the throw keyword is only there to
            // satisfy the compiler.
            throw Linkage.pass(t);
        }
    }

    /**
     * Every linking helper depends on this handle. If the lookup fails once, the converted error
     * is stored in cell 1 and rethrown on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ShockwaveRing.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective exceptions are checked exceptions, so they are converted to the
                // matching LinkageError before being stored.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get() rethrows the stored error instead of returning null when resolution failed.
        return (MethodHandle) linked.get();
    }

    /**
     * Mirrors $$indy_bootstrap's parameter list exactly: Lookup, name, MethodType, three Strings
     * and two ints. findStatic needs an exact match.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[] {
                        MethodHandles.Lookup.class,
                        String.class,
                        MethodType.class,
                        String.class,
                        String.class,
                        String.class,
                        int.class,
                        int.class
                });
    }

    /**
     * Shape of a virtual no-argument call on a ShockwaveRing, matching cancel's receiver and
     * return.
     */
    private static MethodType runnableType() {
        return MethodType.methodType(void.class,
                new Class<?>[] { ShockwaveRing.class });
    }

    private static double xFactor(double p) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(),
                                "", "", "", 184, 3120), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return Math.cos(p);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by the cos and sin helpers, because both map one double to one double.
     */
    private static MethodType doubleType() {
        return MethodType.methodType(double.class, new Class<?>[] { double.class });
    }

    private static double zFactor(double p) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(),
                                "", "", "", 184, 28828), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return Math.sin(p);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Returns the same Location it was given, after moving it in place. Callers that need the
     * original must pass a copy.
     */
    private static Location offsetLocation(Location p, double p2, double p3, double p4) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationOffsetType(),
                                "", "", "", 182, 35511), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return p.add(p2, p3, p4);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType locationOffsetType() {
        return MethodType.methodType(Location.class,
                new Class<?>[] { Location.class, double.class, double.class, double.class });
    }

    /**
     * The result comes entirely from the outer object's findGroundLocation, including any null for
     * a missing ground.
     */
    private static Location findGroundLocation(IlIIIllIlIIlIlI p, Location p2) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", groundType(),
                                "", "", "", 182, 50202), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return p.findGroundLocation(p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType groundType() {
        return MethodType.methodType(Location.class,
                new Class<?>[] { IlIIIllIlIIlIlI.class, Location.class });
    }

    private static int stringToInt(String p) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(),
                                "", "", "", 184, 1482), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return $$drm_hash(p);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Also reused by sizeOf, because String.length has the same (String)int shape when the
     * receiver is counted as a parameter.
     */
    private static MethodType stringToIntType() {
        return MethodType.methodType(int.class, new Class<?>[] { String.class });
    }

    /**
     * Results are cached per index inside $$drm_decrypt, so repeated calls with the same index
     * return the first decoded value.
     */
    private static String lookupString(int p, String p2) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(),
                                "", "", "", 184, 15935), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return $$drm_decrypt(p, p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType intStringType() {
        return MethodType.methodType(String.class,
                new Class<?>[] { int.class, String.class });
    }

    /**
     * p9 is the particle data object; DUST uses a Particle.DustOptions here.
     */
    private static void spawnDust(World p, Particle p2, Location p3, int p4, double p5, double p6,
            double p7, double p8, Object p9) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnDustType(),
                                "", "", "", 185, 59492), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            p.spawnParticle(p2, p3, p4, p5, p6, p7, p8, p9);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType spawnDustType() {
        return MethodType.methodType(void.class,
                new Class<?>[] {
                        World.class,
                        Particle.class,
                        Location.class,
                        int.class,
                        double.class,
                        double.class,
                        double.class,
                        double.class,
                        Object.class
                });
    }

    /**
     * Bukkit's Color.fromRGB rejects components outside 0–255 with an IllegalArgumentException,
     * which pass rethrows unchanged.
     */
    private static Color colorOf(int p, int p2, int p3) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorType(),
                                "", "", "", 184, 33154), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return Color.fromRGB(p, p2, p3);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType colorType() {
        return MethodType.methodType(Color.class,
                new Class<?>[] { int.class, int.class, int.class });
    }

    private static void emitSound(World p, Location p2, Sound p3, float p4, float p5) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", soundType(),
                                "", "", "", 185, 34174), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            p.playSound(p2, p3, p4, p5);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType soundType() {
        return MethodType.methodType(void.class,
                new Class<?>[] { World.class, Location.class, Sound.class, float.class, float.class });
    }

    /**
     * Used by $$drm_hash as its loop bound, so it runs once per loop iteration.
     */
    private static int sizeOf(String p) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(),
                                "", "", "", 182, 62352), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return p.length();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static char charOf(String p, int p2) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charOfType(),
                                "", "", "", 182, 24535), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return p.charAt(p2);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType charOfType() {
        return MethodType.methodType(char.class,
                new Class<?>[] { String.class, int.class });
    }

    /**
     * Each cell records exactly one outcome per helper index: a linked value or the LinkageError
     * from linking. Indices 0–12 are each owned by one helper, and index 1 holds the bootstrap
     * handle.
     */
    private static final class Linkage {
        /**
         * Sized 13 to cover helper indices 0 through 12; any larger index would throw.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell. When threads race on the first call,
            // the first stored Linkage wins, and the re-read makes every caller return that winner
            // rather than its own object.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] is the requested MethodType, because callers pass the lookup, a name and then
         * the type. The returned site must be a CallSite whose target has exactly that type.
         * Errors pass through as they are, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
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

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which takes at least two
         * parameters. Here args[2] must be a Class; the identity handle casts the bootstrap's
         * result to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles
                        .identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Reuses a cause that is already a LinkageError. Otherwise it maps the exception type:
         * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
         * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
         * becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError f = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                f = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                f = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                f = new NoSuchFieldError(e.getMessage());
            }
            // The cause becomes the original exception's cause when there is one, otherwise the
            // exception itself, so the stack trace keeps the reflective failure.
            f.initCause(e.getCause() == null ? e : e.getCause());
            return f;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
