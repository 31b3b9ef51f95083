/*
 * Draws an expanding ring of colored dust particles around a fixed center, one ring per run, and
 * cancels itself once the radius nears its limit. Each library call in run goes through a small
 * static wrapper, which on first use tries to link a call site through the bootstrap method and
 * records the outcome, or the LinkageError, in the shared CallLinkage.cells array. The wrapper
 * then makes the plain call directly. Slot 1 holds the bootstrap handle, and every other slot
 * belongs to one wrapper. Helpers for string hashing and cached character decoding use the same
 * wrapper pattern.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

class PulseRingTask extends BukkitRunnable {

    /**
     * Per-task ring radius, starting at 0 and growing by 12 after each run; it decides both the
     * ring size and when the task stops.
     */
    double currentRadius = 0;
    final double maxRadius;
    final Location center;
    final World world;

    PulseRingTask(final IlIIIllIlIIlIlI outer, final double maxRad, final Location center, final World world) {
        this.maxRadius = maxRad;
        this.center = center;
        this.world = world;
    }

    @Override
    public void run() {
        // With maxRadius 100 the limit is 80, so rings are drawn at radii 0, 12, 24 and so on up
        // to 72, and the run at radius 84 cancels instead.
        if (currentRadius >= maxRadius * 0.8) {
            stopTask(this);
            return;
        }

        // The particle count grows with the radius so spacing stays roughly even: radius 0 gives 0
        // segments (nothing drawn), and radius 12 gives (int) 14.4 = 14.
        final int segments = (int) (currentRadius * 1.2);

        for (int i = 0; i < segments; i++) {
            // Segments are spread evenly over a full turn, so with 14 segments each step is 2π/14.
            final double angle = (i / (double) segments) * Math.PI * 2;

            // Height-undulating Helix
            final double helixHeight = Math.sin(angle * 6 + currentRadius * 0.05) * 3.0;
            
            // The point lies on a circle of the current radius in the XZ plane. Its height comes
            // from a sine with six waves per ring, whose phase shifts as the radius grows, giving
            // a y offset of 1 ± 3 blocks.
            final double x = currentRadius * cosOf(angle);
            final double z = currentRadius * Math.sin(angle);
            
            // Bukkit's Location.add changes the object it is called on, so the center is cloned
            // first to keep it unchanged for later segments and runs.
            final Location pLoc = locationAdd(locationClone(center), x, 1.0 + helixHeight, z);

            // Magical Gradient Colors
            final int r = (int)(180 + 75 * pulseFactorA(currentRadius * 0.02));
            // Red swings between 105 and 255 and green between 40 and 120 as the radius grows,
            // both truncated to int. At radius 0, red is 180 and green is 120. These ranges stay
            // within the 0 to 255 that Color.fromRGB accepts.
            final int g = (int)(80 + 40 * pulseFactorB(currentRadius * 0.02));
            final Color pColor = colorOf(r, g, 255);
            
            final int count = 1;
            // One DUST particle per point, with a 0.1 spread on each axis, speed 0 and size 2.0.
            // DUST needs DustOptions as its data argument.
            spawnParticle(world, Particle.DUST, pLoc, count, 0.1, 0.1, 0.1, 0, 
                new Particle.DustOptions(pColor, 2.0f));
        }

        // The radius grows only after the ring is drawn, so the first run draws at radius 0.
        currentRadius += 12.0;
    }

    /**
     * Rolling hash h = h·31 + c over every char, wrapping on int overflow. An empty key gives 0,
     * and "ab" gives 97·31 + 98 = 3105.
     */
    private static int drmHash(String key) {
        int h = 0;
        for(int i = 0; i < stringLength(key); i++) {
            char c = charAt(key, i);
            h = (h * 31) + c;
        }
        return h;
    }

    private static String[] drmCache;
    /**
     * The result is cached per index in a 1024-slot array, so the index must be in 0..1023, and a
     * cached entry is returned without looking at the text again.
     */
    private static String drmDecrypt(int index, String encrypted) {
        // The cache array is created lazily on the first call.
        if (drmCache == null) drmCache = new String[1024];
        String result = drmCache[index];
        if (result != null) return result;
        
        // Per character: offset, rotate right by 3 within a byte, then subtract an index-based offset
        char[] chars = encrypted.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        // Each char is reduced to a byte. Shifted 1 rotates right by 3 to (0 | 32) & 0xFF = 32
        // before the position-based subtraction.
        for(int pos = 0; pos < length; pos++) {
            int shifted = (chars[pos] - 0x8000 - pos + length) % 256;
            int rotated = ((shifted >>> 3) | (shifted << 5)) & 0xFF;
            int value = (rotated - pos * 7 - 13) % 256;
            // Java's % keeps the sign, so negative results are moved back into 0..255 before the
            // byte cast.
            if (value < 0) value += 256;
            bytes[pos] = (byte) value;
        }

        try { result = new String(bytes, ""); } catch(Exception ex) { result = ""; }
        
        // Whatever result is reached, including the exception fallback, is stored so later calls
        // with the same index skip the loop.
        drmCache[index] = result;
        return result;
    }

    /**
     * XORs each char with the key and its position. Applying it twice with the same key restores
     * the text: 'A' (65) with key 1 at position 0 becomes 64, and 64 becomes 65 again.
     */
    private static String indyDecrypt(String text, int key) {
        char[] chars = text.toCharArray();
        for(int pos = 0; pos < chars.length; pos++) {
            chars[pos] = (char)(chars[pos] ^ key ^ pos);
        }
        return new String(chars);
    }

    /**
     * Bootstrap for the wrappers' call sites. It decodes the owner class, method name and
     * descriptor with the key, resolves a method handle by call kind, and returns it fixed in a
     * ConstantCallSite.
     */
    public static java.lang.invoke.CallSite indyBootstrap(
            java.lang.invoke.MethodHandles.Lookup lookup,
            String name,
            java.lang.invoke.MethodType type,
            String ownerName,
            String methodName,
            String methodDesc,
            int kind,
            int key
    ) {
        try {
            String ownerStr = indyDecrypt(ownerName, key);
            String methodStr = indyDecrypt(methodName, key);
            String methodDescStr = indyDecrypt(methodDesc, key);
            
            // Loads and initializes the owner with this class's loader, so the descriptor's types
            // resolve against the same loader.
            Class<?> owner = Class.forName(ownerStr, true, lookup.lookupClass().getClassLoader());
            java.lang.invoke.MethodType mType = java.lang.invoke.MethodType.fromMethodDescriptorString(methodDescStr, lookup.lookupClass().getClassLoader());
            
            java.lang.invoke.MethodHandle target;
            // Kinds are JVM invoke opcode values. Virtual and interface calls share findVirtual,
            // which puts the receiver first in the handle's parameters; that is why runType and
            // spawnType list the receiver as their first parameter.
            switch (kind) {
                case 184: // INVOKESTATIC
                    target = lookup.findStatic(owner, methodStr, mType);
                    break;
                case 182: // INVOKEVIRTUAL
                case 185: // INVOKEINTERFACE
                    target = lookup.findVirtual(owner, methodStr, mType);
                    break;
                case 183: // INVOKESPECIAL
                    target = lookup.findSpecial(owner, methodStr, mType, lookup.lookupClass());
                    break;
                default:
                    throw new Error();
            }
            
            // Ensure the handle matches the requested site type
            target = target.asType(type);
            return new java.lang.invoke.ConstantCallSite(target);
        } catch (Throwable e) {
            // Every failure, including the Error for an unknown kind, is wrapped, and
            // CallLinkage.site then turns it into a BootstrapMethodError.
            throw new RuntimeException(e);
        }
    }

    /**
     * Wrapper pattern shared by every call helper below. If the slot is empty, it builds a call
     * site and stores it. A linking failure is caught as LinkageError, which includes the
     * BootstrapMethodError from site, and stored instead, so later calls find the slot filled and
     * do not retry. The call itself is always made directly.
     */
    private static void stopTask(PulseRingTask task) {
        CallLinkage link = CallLinkage.cells.get(0);
        if (link == null) {
            try {
                link = CallLinkage.keep(0, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runType(), "", "", "", 182, 48092), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(0, null, e);
            }
        }
        try {
            // Cancelling stops the scheduler from calling run again.
            task.cancel();
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, without wrapping.
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 2 is a static double-to-double cosine.
     */
    private static double cosOf(double value) {
        CallLinkage link = CallLinkage.cells.get(2);
        if (link == null) {
            try {
                link = CallLinkage.keep(2, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 35835), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(2, null, e);
            }
        }
        try {
            return Math.cos(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 3. It returns the same Location it was given, moved by the offsets.
     */
    private static Location locationAdd(Location loc, double x, double y, double z) {
        CallLinkage link = CallLinkage.cells.get(3);
        if (link == null) {
            try {
                link = CallLinkage.keep(3, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationAddType(), "", "", "", 182, 9022), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(3, null, e);
            }
        }
        try {
            return loc.add(x, y, z);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4. It returns an independent copy, so later add calls leave the original untouched.
     */
    private static Location locationClone(Location loc) {
        CallLinkage link = CallLinkage.cells.get(4);
        if (link == null) {
            try {
                link = CallLinkage.keep(4, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationCloneType(), "", "", "", 182, 18580), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(4, null, e);
            }
        }
        try {
            return loc.clone();
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5, a sine used for the red channel. Slot 6 below uses cosine for green.
     */
    private static double pulseFactorA(double value) {
        CallLinkage link = CallLinkage.cells.get(5);
        if (link == null) {
            try {
                link = CallLinkage.keep(5, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 45306), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(5, null, e);
            }
        }
        try {
            return Math.sin(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    private static double pulseFactorB(double value) {
        CallLinkage link = CallLinkage.cells.get(6);
        if (link == null) {
            try {
                link = CallLinkage.keep(6, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 6053), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(6, null, e);
            }
        }
        try {
            return Math.cos(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 7. Bukkit rejects channel values outside 0..255.
     */
    private static Color colorOf(int r, int g, int b) {
        CallLinkage link = CallLinkage.cells.get(7);
        if (link == null) {
            try {
                link = CallLinkage.keep(7, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorType(), "", "", "", 184, 51086), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(7, null, e);
            }
        }
        try {
            return Color.fromRGB(r, g, b);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 8, which links with the String-to-int type shared by stringLength.
     */
    private static int stringToInt(String value) {
        CallLinkage link = CallLinkage.cells.get(8);
        if (link == null) {
            try {
                link = CallLinkage.keep(8, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 15125), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(8, null, e);
            }
        }
        try {
            return drmHash(value);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 9. The index is passed through to the decode cache.
     */
    private static String intStringToString(int value, String suffix) {
        CallLinkage link = CallLinkage.cells.get(9);
        if (link == null) {
            try {
                link = CallLinkage.keep(9, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 45364), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(9, null, e);
            }
        }
        try {
            return drmDecrypt(value, suffix);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 10 links as an interface call (kind 185), with World as the receiver, which is the
     * first type in spawnType.
     */
    private static void spawnParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, Object data) {
        CallLinkage link = CallLinkage.cells.get(10);
        if (link == null) {
            try {
                link = CallLinkage.keep(10, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnType(), "", "", "", 185, 48070), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(10, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed, data);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 11 reuses the String-to-int type, since the receiver String counts as the parameter.
     */
    private static int stringLength(String value) {
        CallLinkage link = CallLinkage.cells.get(11);
        if (link == null) {
            try {
                link = CallLinkage.keep(11, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 26988), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(11, null, e);
            }
        }
        try {
            return value.length();
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * Slot 12. An index outside the string throws StringIndexOutOfBoundsException, which passes
     * through unchanged.
     */
    private static char charAt(String value, int index) {
        CallLinkage link = CallLinkage.cells.get(12);
        if (link == null) {
            try {
                link = CallLinkage.keep(12, CallLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 55599), null);
            } catch (LinkageError e) {
                link = CallLinkage.keep(12, null, e);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable thrown) {
            throw CallLinkage.pass(thrown);
        }
    }

    /**
     * One stored linking result: either a value or the LinkageError that replaced it, never both,
     * as set by each caller.
     */
    private static final class CallLinkage {

        /**
         * Thirteen slots, one for the bootstrap handle (1) and one for each of the twelve
         * wrappers.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so when threads race the first result wins and
         * every caller gets that stored entry back.
         */
        static CallLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows a stored failure on every call, so one failed lookup keeps failing the same
         * way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args follow the bootstrap's parameter order, so args[2] is the requested MethodType.
         * Errors pass through as they are, and other throwables become BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // The site's target must match the requested type exactly, not just be convertible
                // to it.
                if (!((java.lang.invoke.CallSite) value).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new java.lang.BootstrapMethodError(error);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which has at least two
         * parameters. It then checks the result against the class in args[2] through an identity
         * handle of that type.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new java.lang.BootstrapMethodError(error);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A cause that is already a
         * LinkageError is returned as is; otherwise the error type comes from the exception type,
         * with IncompatibleClassChangeError as the default.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof java.lang.IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so checked exceptions are thrown without being declared. The
         * RuntimeException return type only lets callers write throw pass(x); nothing is ever
         * returned.
         */
        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            throw (T) value;
        }
    }

    /**
     * The task as the sole parameter, because virtual lookups take the receiver first.
     */
    private static MethodType runType() {
        Class<?>[] parameterTypes = { PulseRingTask.class };
        return MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Matches indyBootstrap's parameter list, from Lookup through the two ints.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    /**
     * Resolves the bootstrap once and keeps it in slot 1. A reflective failure is converted by
     * failure and stored, so every later call rethrows it through get.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage link = CallLinkage.cells.get(1);
        if (link == null) {
            try {
                MethodHandle method = MethodHandles.lookup().findStatic(PulseRingTask.class, "", bootstrapType());
                link = CallLinkage.keep(1, method, null);
            } catch (ReflectiveOperationException e) {
                link = CallLinkage.keep(1, null, CallLinkage.failure(e));
            } catch (LinkageError e) {
                link = CallLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * Shared by cosOf, pulseFactorA and pulseFactorB.
     */
    private static MethodType doubleToDoubleType() {
        Class<?>[] parameterTypes = { double.class };
        return MethodType.methodType(double.class, parameterTypes);
    }

    private static MethodType locationAddType() {
        Class<?>[] parameterTypes = { Location.class, double.class, double.class, double.class };
        return MethodType.methodType(Location.class, parameterTypes);
    }

    private static MethodType locationCloneType() {
        Class<?>[] parameterTypes = { Location.class };
        return MethodType.methodType(Location.class, parameterTypes);
    }

    private static MethodType colorType() {
        Class<?>[] parameterTypes = { int.class, int.class, int.class };
        return MethodType.methodType(Color.class, parameterTypes);
    }

    private static MethodType stringToIntType() {
        Class<?>[] parameterTypes = { String.class };
        return MethodType.methodType(int.class, parameterTypes);
    }

    private static MethodType intStringType() {
        Class<?>[] parameterTypes = { int.class, String.class };
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * The receiver World followed by spawnParticle's eight arguments, with void return.
     */
    private static MethodType spawnType() {
        Class<?>[] parameterTypes = { World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class };
        return MethodType.methodType(void.class, parameterTypes);
    }

    private static MethodType charAtType() {
        Class<?>[] parameterTypes = { String.class, int.class };
        return MethodType.methodType(char.class, parameterTypes);
    }

}
