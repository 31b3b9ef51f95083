/*
 * Draws a growing burst effect around a fixed point. Each scheduled run of the task places
 * particles on a sphere whose radius grows with a tick counter, throws soul-fire flames outward,
 * and cancels the task once the counter reaches 40. Every library call it makes (random numbers,
 * trigonometry, Location and World methods, colour creation, cancelling) goes through a private
 * static helper. On first use, that helper links a call site through the nested linkage class and
 * keeps the outcome in one slot of a shared atomic array, then makes the plain call itself. A
 * failed link is kept as an error in its slot, so it is never attempted again.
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
 * Must be scheduled as a repeating task, because all of the animation state lives in the tick
 * counter and each run draws one frame.
 */
class CoreBurstTask extends BukkitRunnable {

    /**
     * Never mutated here; each particle position is computed on a clone, so the burst stays
     * centred on the same spot for every frame.
     */
    final Location center;
    final World world;
    /**
     * Number of frames already drawn; it goes from 0 up to the value of duration, and run
     * increments it only after a frame is finished.
     */
    int tick = 0;
    final int duration = 40;

    /**
     * Keeps the caller's Location object itself rather than a copy.
     */
    CoreBurstTask(final IlIIIllIlIIlIlI outer, final Location location, final World world) {
        this.center = location;
        this.world = world;
    }

    @Override
    public void run() {
        // The check comes before any drawing, so frames are drawn for ticks 0 to 39 and the
        // forty-first run only cancels.
        if (tick >= duration) {
            cancelTask(this);
            return;
        }
        // Stays in the range 0 to 0.975, because tick is at most 39 whenever this line is reached.
        double progress = (double) tick / duration;
        // Sphere radius in blocks, from 3 at tick 0 to 27.375 at tick 39; at tick 20, progress is
        // 0.5 and the radius is 15.5.
        double expansion = 3.0 + progress * 25.0;

        for (int i = 0; i < 100; i++) {
            // Spherical coordinates: theta is the angle around the z axis, covering [0, 2π), and
            // phi is the angle from that axis, covering [0, π), so the points together span the
            // whole shell.
            double theta = randomTheta() * Math.PI * 2;
            double phi = randomPhi() * Math.PI;
            double x = sinPhi(phi) * cosTheta(theta) * expansion;
            double y = Math.sin(phi) * sinTheta(theta) * expansion;
            double z = cosPhi(phi) * expansion;
            // Location.add changes the Location it is called on, so it is applied to a clone;
            // adding to center directly would make the centre drift further with every particle.
            Location l = addOffset(cloneLocation(center), x, y, z);
            // The casts truncate. At tick 20 the colour is (217, 75, 227), and at tick 39 it is
            // (181, 98, 253), so every channel stays inside 0 to 255.
            Color color = makeColor(
                    (int) (255 - progress * 75),
                    (int) (50 + progress * 50),
                    (int) (200 + progress * 55)
            );
            // A single dust particle with no spread, drawn at size 4.0 in the colour for this
            // frame.
            world.spawnParticle(Particle.DUST, l, 1, 0.0, 0.0, 0.0, 0.0,
                    new Particle.DustOptions(color, 4.0f));
            // The end-rod particle has zero offsets and an extra (speed) value of 0.1.
            spawnParticleAt(world, Particle.END_ROD, l, 1, 0, 0, 0, 0.1);
        }
        // Fires on ticks 0, 3, 6 and so on up to 39, which is 14 times over the whole effect.
        if (tick % 3 == 0) {
            // Three entity-effect particles spread up to 3 blocks on each axis around the centre,
            // tinted white through the data argument.
            spawnDustParticle(world, Particle.ENTITY_EFFECT, center, 3, 3, 3, 3, 0, Color.WHITE);
            // Volume is 3, and pitch rises with progress from 0.3 to 0.7875 at tick 39.
            world.playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 3f, 0.3f + (float) progress * 0.5f);
        }
        for (int i = 0; i < 30; i++) {
            double a = randomAngle() * Math.PI * 2;
            // Horizontal speed factor, between 0.5 and 2.5.
            double s = 0.5 + randomSpeed() * 2.0;
            // In Bukkit, a count of 0 turns the three offset values into a direction scaled by the
            // extra value (here 1.0). The flame therefore moves outward at angle a with an upward
            // component between 0.3 and 0.8.
            spawnParticleBurst(world, Particle.SOUL_FIRE_FLAME, center, 0,
                    sinAngle(a) * s, 0.3 + randomLift() * 0.5, cosAngle(a) * s, 1.0);
        }

        // Incremented only at the end, so a frame that throws partway does not advance the
        // counter.
        tick++;
    }

    /**
     * Polynomial hash over the characters using multiplier 31, with int overflow wrapping. An
     * empty string gives 0, and "ab" gives 97 * 31 + 98 = 3105.
     */
    private static int hashKey(String name) {
        int hash = 0;
        for (int i = 0; i < name.length(); i++) {
            int c = charAt(name, i);
            hash = 31 * hash + c;
        }
        return hash;
    }

    /**
     * Turns an encoded string into bytes, one byte per character, then into a String that is
     * cached at position index. The index must lie between 0 and 1023, or the array access throws.
     */
    private static String $$drm_decrypt(int index, String str) {
        // The cache is created on first use, and after that each index is filled at most once.
        if (decryptedCache == null) {
            decryptedCache = new String[1024];
        }
        if (decryptedCache[index] != null) {
            return decryptedCache[index];
        }
        char[] chars = str.toCharArray();
        byte[] result = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            // Java's % keeps the sign of the left operand, so this step can be negative; the 0xFF
            // mask on the next line brings it back into a byte.
            int value = (chars[i] - 0x8000 - i + chars.length) % 256;
            // rotate right by three within a byte
            value = ((value >>> 3) | (value << 5)) & 0xFF;
            // For example, with value 1 at position 0 this gives -12 % 256 = -12, and the check
            // below turns that into 244.
            value = (value - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            result[i] = (byte) value;
        }
        // If the byte-to-String conversion throws, an empty string is cached for this index
        // instead, so later calls return it without trying again.
        try {
            decryptedCache[index] = new String(result, "");
        } catch (Exception e) {
            decryptedCache[index] = "";
        }
        return decryptedCache[index];
    }

    /**
     * Shared by all callers of the decoder and indexed by the caller's index argument.
     */
    private static String decryptedCache[];

    /**
     * XORs each character with both the salt and its own position. XOR undoes itself, so applying
     * this twice with the same salt gives back the input. For example, 'A' (65) at position 0 with
     * salt 1 becomes 64.
     */
    private static String $$indy_decrypt(final String value, final int salt) {
        char[] output = value.toCharArray();
        for (int i = 0; i < output.length; i++) {
            output[i] = (char) (output[i] ^ salt ^ i);
        }
        return new String(output);
    }

    /**
     * Bootstrap for an invokedynamic site. It decodes the target class, member name and descriptor
     * with the salt, resolves the member according to callKind, and fixes the site to that member.
     */
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type, String className, String memberName, String memberDesc, int callKind, int salt) {
        try {
            String targetClass = $$indy_decrypt(className, salt);
            String targetName = $$indy_decrypt(memberName, salt);
            String descriptor = $$indy_decrypt(memberDesc, salt);
            // The class is loaded and initialised through the class loader of the class that owns
            // the lookup.
            Class<?> clazz = Class.forName(targetClass, true, lookup.lookupClass().getClassLoader());
            java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(descriptor, lookup.lookupClass().getClassLoader());

            // callKind is the JVM invoke opcode: virtual, special, static, interface
            MethodHandle target = switch (callKind) {
                // Codes 182 and 185 both resolve through findVirtual, which handles class methods
                // as well as interface methods.
                case 182 -> lookup.findVirtual(clazz, targetName, methodType);
                // findSpecial names the lookup class as the caller, so the lookup must have
                // private access to that class.
                case 183 -> lookup.findSpecial(clazz, targetName, methodType, lookup.lookupClass());
                case 184 -> lookup.findStatic(clazz, targetName, methodType);
                case 185 -> lookup.findVirtual(clazz, targetName, methodType);
                default -> throw new Error();
            };

            // asType adapts the handle to the call site's own type, and the ConstantCallSite means
            // the site can never be relinked.
            return new ConstantCallSite(target.asType(type));
        } catch (Throwable e) {
            // Every failure, including a bad descriptor or a missing member, reaches the caller
            // wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the result of linking one call site: either a value or the LinkageError that happened
     * instead.
     */
    private static final class CallSiteLinkage {

        /**
         * One slot for each helper that caches a link: slots 0 to 20, with slot 1 holding the
         * bootstrap method handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(21);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first store into an empty slot win. When two threads race,
         * both get back that first entry, not necessarily their own.
         */
        static CallSiteLinkage store(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error every time it is called, so a failed link keeps failing the
         * same way instead of being attempted again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap method and checks that it returned a CallSite whose target type
         * equals args[2], the type requested by the call site.
         */
        static Object bootstrap(MethodHandle handle, Object... args) {
            try {
                Object callSite = handle.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap method that must take a Lookup first and at least two parameters. Its
         * result is passed through an identity handle for the class in args[2], which casts it to
         * that class.
         */
        static Object constantLink(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2
                        || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective failure into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError for anything
         * else.
         */
        static LinkageError toLinkageError(ReflectiveOperationException exception) {
            // If the cause is already a LinkageError, it is returned as it is, with no wrapping.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the original cause if there is one, otherwise the exception itself. For
            // example, a NoSuchMethodException with no cause becomes a NoSuchMethodError caused by
            // that exception.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Throws any Throwable without declaring it. Because of erasure the cast to T does nothing
         * at run time, and the RuntimeException return type lets callers write "throw rethrow(t)"
         * so the compiler sees the path end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Returns a value in [0, 1) from Math.random. Before that, on first use, it links slot 0 once;
     * the other single-call helpers below work the same way with their own slot and type.
     */
    private static double randomTheta() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // Any failure while linking arrives as a LinkageError, either thrown by
                // bootstrapHandle or produced by CallSiteLinkage.bootstrap, and is caught on the
                // next line.
                linkage = CallSiteLinkage.store(0, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", emptyDoubleType(), "", "", "", 184, 50238), null);
            } catch (LinkageError error) {
                // The error is recorded in the slot, so later calls skip linking altogether.
                linkage = CallSiteLinkage.store(0, null, error);
            }
        }
        try {
            // The result comes from this direct call whether or not the link above succeeded.
            double result = Math.random();
            return result;
        } catch (Throwable thrown) {
            // Whatever the direct call throws is passed on unchanged.
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Looks up the bootstrap method handle once and shares it through slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(1, MethodHandles.lookup().findStatic(CoreBurstTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is stored as a LinkageError, so get below throws an Error
                // that the calling helper catches and records.
                linkage = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(1, null, error);
            }
        }
        // Returns the cached handle, or rethrows the stored error on every call.
        return (MethodHandle) linkage.get();
    }

    /**
     * Type of the bootstrap method: lookup, name, type, three encoded strings, the call kind and
     * the salt, returning a CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, String.class, String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Type of a call with no arguments that returns a double.
     */
    private static MethodType emptyDoubleType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Gives the polar angle factor in [0, 1) using slot 2.
     */
    private static double randomPhi() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(2, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", emptyDoubleType(), "", "", "", 184, 53324), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(2, null, error);
            }
        }
        try {
            double result = Math.random();
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Sine used for the x and y of each shell point; it links slot 3.
     */
    private static double sinPhi(double param0) {
        double arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(3, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 23160), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(3, null, error);
            }
        }
        try {
            double result = Math.sin(arg0);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Type of a call taking one double and returning a double.
     */
    private static MethodType doubleToDoubleType() {
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Cosine used for the x component of each shell point; it links slot 4.
     */
    private static double cosTheta(double param0) {
        double arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(4, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 63206), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(4, null, error);
            }
        }
        try {
            double result = Math.cos(arg0);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Sine of theta, linked through slot 5.
     */
    private static double sinTheta(double param0) {
        double arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(5, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 1178), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(5, null, error);
            }
        }
        try {
            double result = Math.sin(arg0);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Cosine of phi, which gives the z component; it links slot 6.
     */
    private static double cosPhi(double param0) {
        double arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(6, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 3475), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(6, null, error);
            }
        }
        try {
            double result = Math.cos(arg0);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Adds the offsets to the given Location in place and returns that same object, using slot 7.
     */
    private static Location addOffset(Location param0, double param1, double param2, double param3) {
        Location arg0 = param0;
        double arg1 = param1;
        double arg2 = param2;
        double arg3 = param3;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(7, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", locationOffsetType(), "", "", "", 182, 8800), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(7, null, error);
            }
        }
        try {
            Location result = arg0.add(arg1, arg2, arg3);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * The receiver Location is the first parameter, because this describes a virtual call.
     */
    private static MethodType locationOffsetType() {
        Class<?>[] parameters = {org.bukkit.Location.class, double.class, double.class, double.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Returns a copy of the location, so the caller can shift it without touching the original; it
     * uses slot 8.
     */
    private static Location cloneLocation(Location param0) {
        Location arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(8, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", locationType(), "", "", "", 182, 64030), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(8, null, error);
            }
        }
        try {
            Location result = arg0.clone();
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    private static MethodType locationType() {
        Class<?>[] parameters = {org.bukkit.Location.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Builds a colour from three channels, using slot 9.
     */
    private static Color makeColor(int param0, int param1, int param2) {
        int arg0 = param0;
        int arg1 = param1;
        int arg2 = param2;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(9, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", colorType(), "", "", "", 184, 36735), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(9, null, error);
            }
        }
        try {
            // Color.fromRGB rejects channels outside 0 to 255, and that exception is rethrown
            // unchanged.
            Color result = Color.fromRGB(arg0, arg1, arg2);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Type of a call taking three int channels and returning a Color.
     */
    private static MethodType colorType() {
        Class<?>[] parameters = {int.class, int.class, int.class};
        return MethodType.methodType(Color.class, parameters);
    }

    /**
     * Returns hashKey of the string, after linking slot 10.
     */
    private static int hashOf(String param0) {
        String arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(10, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 1905), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(10, null, error);
            }
        }
        try {
            int result = hashKey(arg0);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Type of a call taking a String and returning an int.
     */
    private static MethodType stringToIntType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Spawns particles without extra data, using slot 11 and interface call kind 185.
     */
    private static void spawnParticleAt(World param0, Particle param1, Location param2, int param3, double param4, double param5, double param6, double param7) {
        World arg0 = param0;
        Particle arg1 = param1;
        Location arg2 = param2;
        int arg3 = param3;
        double arg4 = param4;
        double arg5 = param5;
        double arg6 = param6;
        double arg7 = param7;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(11, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", spawnType(), "", "", "", 185, 63386), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(11, null, error);
            }
        }
        try {
            arg0.spawnParticle(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * The World receiver comes first, followed by the particle, location, count, three offsets and
     * the extra value.
     */
    private static MethodType spawnType() {
        Class<?>[] parameters = {org.bukkit.World.class, org.bukkit.Particle.class, org.bukkit.Location.class, int.class, double.class, double.class, double.class, double.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Spawns particles with a data object; run passes a Color here. It uses slot 12.
     */
    private static void spawnDustParticle(World param0, Particle param1, Location param2, int param3, double param4, double param5, double param6, double param7, Object param8) {
        World arg0 = param0;
        Particle arg1 = param1;
        Location arg2 = param2;
        int arg3 = param3;
        double arg4 = param4;
        double arg5 = param5;
        double arg6 = param6;
        double arg7 = param7;
        Object arg8 = param8;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(12, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", spawnWithDataType(), "", "", "", 185, 20729), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(12, null, error);
            }
        }
        try {
            arg0.spawnParticle(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Same as the spawn type, with a final Object parameter for the particle data.
     */
    private static MethodType spawnWithDataType() {
        Class<?>[] parameters = {org.bukkit.World.class, org.bukkit.Particle.class, org.bukkit.Location.class, int.class, double.class, double.class, double.class, double.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Random factor for the flame direction angle, using slot 13.
     */
    private static double randomAngle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(13, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", emptyDoubleType(), "", "", "", 184, 49808), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(13, null, error);
            }
        }
        try {
            double result = Math.random();
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Random factor for the flame speed, using slot 14.
     */
    private static double randomSpeed() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(14, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", emptyDoubleType(), "", "", "", 184, 15967), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(14, null, error);
            }
        }
        try {
            double result = Math.random();
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Same call shape as spawnParticleAt but with its own slot 15, so the two link separately.
     */
    private static void spawnParticleBurst(World param0, Particle param1, Location param2, int param3, double param4, double param5, double param6, double param7) {
        World arg0 = param0;
        Particle arg1 = param1;
        Location arg2 = param2;
        int arg3 = param3;
        double arg4 = param4;
        double arg5 = param5;
        double arg6 = param6;
        double arg7 = param7;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(15, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", spawnType(), "", "", "", 185, 50427), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(15, null, error);
            }
        }
        try {
            arg0.spawnParticle(arg1, arg2, arg3, arg4, arg5, arg6, arg7);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Sine of the flame angle, using slot 16.
     */
    private static double sinAngle(double param0) {
        double arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(16, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 21982), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(16, null, error);
            }
        }
        try {
            double result = Math.sin(arg0);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Random factor for the flame's upward component, using slot 17.
     */
    private static double randomLift() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(17, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", emptyDoubleType(), "", "", "", 184, 9064), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(17, null, error);
            }
        }
        try {
            double result = Math.random();
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Cosine of the flame angle, using slot 18.
     */
    private static double cosAngle(double param0) {
        double arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(18, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 32234), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(18, null, error);
            }
        }
        try {
            double result = Math.cos(arg0);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Cancels the given task, using slot 19 and virtual call kind 182.
     */
    private static void cancelTask(CoreBurstTask param0) {
        CoreBurstTask arg0 = param0;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(19, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", taskType(), "", "", "", 182, 25179), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(19, null, error);
            }
        }
        try {
            arg0.cancel();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * The task is both the only parameter and the receiver of the cancel call.
     */
    private static MethodType taskType() {
        Class<?>[] parameters = {CoreBurstTask.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Reads one character, using slot 20. An index out of range throws
     * StringIndexOutOfBoundsException, which passes straight through.
     */
    private static char charAt(String param0, int param1) {
        String arg0 = param0;
        int arg1 = param1;
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.store(20, CallSiteLinkage.bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 38073), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.store(20, null, error);
            }
        }
        try {
            char result = arg0.charAt(arg1);
            return result;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Type of a call taking a String receiver and an int index and returning a char.
     */
    private static MethodType charAtType() {
        Class<?>[] parameters = {String.class, int.class};
        return MethodType.methodType(char.class, parameters);
    }
}
