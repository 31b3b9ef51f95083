/*
 * A Bukkit task that, on each run, scatters a random number of fragments around the outer object's
 * event center, high above it, and cancels itself once effects are switched off or the center is
 * cleared. Each helper it calls first fills a fixed slot of a shared static atomic array with the
 * result of linking a call site through the bootstrap method below, or with the linkage error that
 * raised. It then makes the plain call directly. Slot 1 holds the bootstrap handle itself, which
 * every other slot's linking step fetches first.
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
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs on whatever schedule the owner sets up. Each run either cancels the task or spawns a batch,
 * so the task keeps no state between runs apart from the static caches.
 */
class EffectFragmentTask extends BukkitRunnable {
    /**
     * Read on every run for the active flag, center and radius, and used as the receiver of each
     * spawnFragment call.
     */
    final lIlIIIlIlIIIIII outer;
    /**
     * Allocated on the first decode with 1024 slots, so any index passed to the decoder must lie
     * in 0..1023.
     */
    private static String[] decryptCache;

    EffectFragmentTask(final lIlIIIlIlIIIIII outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Once effects stop or no center is set, the task cancels itself so the scheduler stops
        // calling it. It returns at once so the null center is never read below.
        if (!this.outer.effectsActive || this.outer.eventCenter == null) {
            cancelTask(this);
            return;
        }
        final World world = worldAt(this.outer.eventCenter);
        // A center with no world only skips this run. The task stays scheduled and tries again
        // next time.
        if (world == null) {
            return;
        }
        // The random value in [0, 1) times 10 is truncated to a roll of 0..9, so fragmentCount is
        // 5..14; for example 0.73 gives 7.3, roll 7 and 12 fragments.
        final int roll = (int) (randomScale() * 10.0);
        final int fragmentCount = 5 + roll;
        for (int i = 0; i < fragmentCount; ++i) {
            // Uniform angle in [0, 2π), so fragments can fall in any direction around the center.
            final double angle = randomAngle() * 3.141592653589793 * 2.0;
            // Distance is uniform in [0, fragmentRadius), which packs more points near the center
            // than a spread that is uniform over the disc's area.
            final double distance = Math.random() * this.outer.fragmentRadius;
            // Polar to Cartesian on the horizontal plane: cos gives the x offset and sin gives the
            // z offset, both scaled by the same distance.
            final double x = locationX(this.outer.eventCenter) + angleX(angle) * distance;
            final double z = locationZ(this.outer.eventCenter) + angleZ(angle) * distance;
            // Height is 40 to 70 above the center; a center at y 64 with a random 0.5 gives 64 +
            // 40 + 15 = 119.
            final double y = locationY(this.outer.eventCenter) + 40.0 + randomHeight() * 30.0;
            final Location location = new Location(world, x, y, z);
            spawnFragment(this.outer, location, world);
        }
    }

    /**
     * Polynomial hash with base 31, following the same recurrence as String.hashCode, with int
     * overflow wrapping silently; "ab" gives 97 * 31 + 98 = 3105.
     */
    private static int $$drm_hash(final String s) {
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            n = n * 31 + charAt(s, i);
        }
        return n;
    }

    // Decodes an embedded string once and caches the result by index.
    private static String $$drm_decrypt(final int index, final String encoded) {
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        // Repeat calls with the same index return the first result, whatever string is passed the
        // second time. An index outside the cache bounds throws ArrayIndexOutOfBoundsException.
        final String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        final char[] chars = encoded.toCharArray();
        final byte[] bytes = new byte[chars.length];
        final int length = chars.length;
        for (int i = 0; i < length; ++i) {
            // Each char has 0x8000 and its position subtracted, then the string length is added
            // and the result is reduced mod 256. Java's remainder can be negative here, but the
            // 0xFF mask on the rotate brings it back into one byte.
            final int shifted = chars[i] - 0x8000 - i;
            final int mixed = (shifted + length) % 256;
            // Rotates the low byte right by three bits: the low three bits move to the top and the
            // rest shift down.
            final int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
            // Subtracts a position-dependent offset. The sign fix below is needed because Java's %
            // keeps the sign of the dividend, and the byte must land in 0..255.
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            bytes[i] = (byte) value;
        }
        String result;
        try {
            result = new String(bytes, "");
        }
        catch (Exception ex) {
            result = "";
        }
        cache[index] = result;
        return result;
    }

    /**
     * XORs every char with both the key and its own position. Applying it twice with the same key
     * restores the input, and 'A' (65) at position 0 with key 1 becomes 64.
     */
    private static String unmask(final String s, final int key) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Bootstrap for the linked call sites. It unmasks the owner, method name and descriptor with
     * the key, then loads and initializes the owner through the lookup class's loader. It chooses
     * the handle kind from the JVM opcode: 182 invokevirtual and 185 invokeinterface map to
     * findVirtual, 184 invokestatic to findStatic, and 183 invokespecial to findSpecial with this
     * class as caller. Any other opcode throws. Every failure, including that one, is wrapped in a
     * RuntimeException.
     */
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType, final String owner, final String method, final String descriptor, final int opcode, final int key) {
        try {
            final String ownerName = unmask(owner, key);
            final String methodName = unmask(method, key);
            final String methodDescriptor = unmask(descriptor, key);
            final Class<?> ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            final MethodType targetType = MethodType.fromMethodDescriptorString(methodDescriptor, lookup.lookupClass().getClassLoader());
            MethodHandle methodHandle = null;
            switch (opcode) {
                case 182: {
                    methodHandle = lookup.findVirtual(ownerClass, methodName, targetType);
                    break;
                }
                case 184: {
                    methodHandle = lookup.findStatic(ownerClass, methodName, targetType);
                    break;
                }
                case 183: {
                    methodHandle = lookup.findSpecial(ownerClass, methodName, targetType, lookup.lookupClass());
                    break;
                }
                case 185: {
                    methodHandle = lookup.findVirtual(ownerClass, methodName, targetType);
                    break;
                }
                default: {
                    throw new Error();
                }
            }
            // asType adapts the found handle to the call site's requested type, for example boxing
            // or widening. ConstantCallSite fixes that target for good.
            return new ConstantCallSite(methodHandle.asType(methodType));
        }
        catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Slot 0. If the slot is empty, it links a call site and stores it, or stores the LinkageError
     * the linking raised. It then calls getWorld directly. Every helper below follows this same
     * pattern with its own slot number and type.
     */
    private static World worldAt(final Location location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", worldType(),
                        "",
                        "",
                        "",
                        182, 20453), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return location.getWorld();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not, so callers see the
            // exception getWorld itself threw.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches a handle to this class's static bootstrap method. Reflective failures become
     * the matching LinkageError through failure, and get() rethrows a stored error on every later
     * call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(EffectFragmentTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap signature exactly: Lookup, name, MethodType, three strings, opcode and
     * key, returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * A virtual call's receiver appears as the first parameter, so getWorld becomes
     * (Location)World.
     */
    private static MethodType worldType() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(World.class, parameters);
    }

    /**
     * Slot 2. Math.random gives a value in [0, 1), which run scales into the extra fragment count.
     */
    private static double randomScale() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(),
                        "",
                        "", "", 184, 59206), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType noArgDoubleType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Slot 3. Delegates to the base-31 hash above, so null input fails inside it with
     * NullPointerException, which pass rethrows.
     */
    private static int hashOf(final String value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(),
                        "",
                        "",
                        "",
                        184, 41040), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return $$drm_hash(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType stringToIntType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 4. Returns the cached decode for the index, with the same 0..1023 bound.
     */
    private static String keyAt(final int index, final String encoded) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", intStringToStringType(),
                        "",
                        "",
                        "",
                        184, 45718), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return $$drm_decrypt(index, encoded);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType intStringToStringType() {
        Class<?>[] parameters = {int.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 5. Another [0, 1) value, which run turns into an angle.
     */
    private static double randomAngle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(),
                        "",
                        "", "", 184, 20637), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 6. The center's x coordinate.
     */
    private static double locationX(final Location location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(),
                        "",
                        "", "", 182, 33704), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return location.getX();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType locationToDoubleType() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Slot 7. Cosine of the angle in radians, in [-1, 1], giving the x direction.
     */
    private static double angleX(final double angle) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(),
                        "",
                        "", "", 184, 8552), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return Math.cos(angle);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType doubleToDoubleType() {
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Slot 8. The center's z coordinate.
     */
    private static double locationZ(final Location location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(),
                        "",
                        "", "", 182, 27926), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return location.getZ();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9. Sine of the angle, paired with the cosine so each offset lies exactly distance away
     * from the center.
     */
    private static double angleZ(final double angle) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(),
                        "",
                        "", "", 184, 25093), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return Math.sin(angle);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10. The center's y coordinate, the base for the height offset.
     */
    private static double locationY(final Location location) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(),
                        "",
                        "", "", 182, 20577), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return location.getY();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11. A [0, 1) value that run scales to the 30-block height band.
     */
    private static double randomHeight() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(),
                        "",
                        "", "", 184, 60333), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12. Hands one computed location and its world to the owner, which does the actual
     * spawning.
     */
    private static void spawnFragment(final lIlIIIlIlIIIIII owner, final Location location, final World world) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", spawnType(),
                        "",
                        "",
                        "",
                        182, 30320), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            owner.spawnFragment(location, world);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The owner comes first because this is a virtual call on it.
     */
    private static MethodType spawnType() {
        Class<?>[] parameters = {lIlIIIlIlIIIIII.class, Location.class, World.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 13. After this cancel, the scheduler does not run the task again.
     */
    private static void cancelTask(final EffectFragmentTask task) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", cancelType(),
                        "",
                        "", "", 182, 54731), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            task.cancel();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType cancelType() {
        Class<?>[] parameters = {EffectFragmentTask.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 14. An index outside the string throws StringIndexOutOfBoundsException, and pass
     * rethrows it unchanged.
     */
    private static char charAt(final String s, final int index) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14,
                        CallSiteLinkage.link(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(),
                        "",
                        "", "", 182, 50976), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return s.charAt(index);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType charAtType() {
        Class<?>[] parameters = {String.class, int.class};
        return MethodType.methodType(char.class, parameters);
    }

    // Holds each lazily linked call site, or the error its linking raised, in a fixed slot.
    private static final class CallSiteLinkage {

        /**
         * Fifteen slots, numbered 0..14 and each tied to one helper above. The atomic array lets
         * threads that race on a first call agree on one stored entry.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);

        /**
         * Set when linking succeeded. It is null whenever error is set, because keep is only ever
         * given one of the two.
         */
        final Object value;

        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, and the slot's current entry is read back, so a
         * thread that loses the race returns the winner's entry rather than its own.
         */
        static CallSiteLinkage keep(final int n, final Object value, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(n);
        }

        /**
         * A stored error is rethrown on every call, so a failed link stays failed instead of being
         * attempted again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with the given arguments. It insists the result is a CallSite
         * whose target type equals the requested MethodType at argument index 2. Errors pass
         * through unchanged. Any other throwable, including the two thrown here, becomes a
         * BootstrapMethodError, which is itself a LinkageError.
         */
        static Object link(final MethodHandle methodHandle, final Object... array) {
            try {
                final Object invokeWithArguments = methodHandle.invokeWithArguments(array);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) invokeWithArguments).getTarget().type().equals(array[2])) {
                    throw new WrongMethodTypeException();
                }
                return invokeWithArguments;
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle taking at least two parameters with a Lookup first. It then runs the
         * handle and passes the result through an identity handle for the class at argument index
         * 2, which checks the result against that class. Non-Error failures are wrapped as in
         * link.
         */
        static Object constant(final MethodHandle methodHandle, final Object... array) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) array[2]).invoke(methodHandle.invokeWithArguments(array));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Reuses a LinkageError cause if one exists. Otherwise it maps access, missing method and
         * missing field failures to their matching errors, falls back to
         * IncompatibleClassChangeError, and chains the original cause, or the exception itself if
         * it has none.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(ex.getMessage());
            }
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * The unchecked cast to X is erased at run time, so any throwable, checked ones included,
         * is rethrown unwrapped. It never returns; the return type only lets callers write throw
         * pass(t).
         */
        @SuppressWarnings("unchecked")
        static <X extends Throwable> RuntimeException pass(final Throwable t) throws X {
            throw (X) t;
        }
    }
}
