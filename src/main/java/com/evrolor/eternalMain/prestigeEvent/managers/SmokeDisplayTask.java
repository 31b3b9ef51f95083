/*
 * Animates an item display entity rising in a column of smoke, then removes it. Each scheduled run
 * spawns smoke at the display's position and lifts it 0.15 blocks. After the fifteenth run it
 * removes the display if it is still alive and cancels itself. The link helpers share the Linkage
 * slot array: the first call to each helper fills its slot once by running the static call-site
 * bootstrap, then makes the plain call, and every throwable is rethrown unchanged. The hash and
 * decode routines share a lazily allocated string cache.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.WrongMethodTypeException;

import org.bukkit.Particle;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Must be scheduled repeatedly by the caller; one run corresponds to one animation step, and the
 * task stops itself after 15 runs.
 */
class SmokeDisplayTask extends BukkitRunnable {

    /**
     * Counts completed runs; it is only touched from run(), so it needs no synchronisation as long
     * as the scheduler runs the task on one thread.
     */
    int tick = 0;

    // Captured from the enclosing method for use inside run()
    final org.bukkit.entity.ItemDisplay display;
    final org.bukkit.World              world;

    /**
     * Allocated on the first decode call with 1024 slots; each slot holds the first string decoded
     * for that index.
     */
    private static String[] decryptCache;

    /**
     * The outer argument is not stored; only the display and its world are kept for use by run().
     */
    SmokeDisplayTask(lIlIlllIIlIllII outer, org.bukkit.entity.ItemDisplay display, org.bukkit.World world) {
        this.display = display;
        this.world   = world;
    }

    @Override
    public void run() {
        // Incrementing before the limit check means the removal branch runs on the fifteenth call,
        // not the sixteenth.
        tick += 1;

        // The location read here is changed in place by linkOffset below, so the particles are
        // spawned before it is moved.
        org.bukkit.Location currentLoc = linkLocationOf(display);
        // Spawns 3 smoke particles spread up to 0.1 blocks on each axis, with an extra speed value
        // of 0.02.
        world.spawnParticle(Particle.SMOKE, currentLoc, 3, 0.1, 0.1, 0.1, 0.02);

        // Lifts the display 0.15 blocks per run, so over 15 runs it rises 15 × 0.15 = 2.25 blocks
        // in total, the last lift happening just before removal.
        linkTeleport(display, linkOffset(currentLoc, 0.0, 0.15, 0.0));

        if (tick >= 15) {
            // The dead check skips removal when the display was already removed elsewhere; the
            // task is cancelled either way.
            if (!linkIsDead(display)) {
                linkRemove(display);
            }
            linkCancel(this);
        }
    }

    /**
     * Combines characters as hash × 31 + char with silent int overflow. For example, "ab" gives 97
     * × 31 + 98 = 3105, and an empty string gives 0.
     */
    private static int $$drm_hash(String value) {
        int hash = 0;

        for (int i = 0; i < value.length(); ++i) {
            int ch = linkCharAt(value, i);

            hash = hash * 31 + ch;
        }

        return hash;
    }

    // Decodes an encoded string and caches it under the given slot
    private static String $$drm_decrypt(int index, String str) {
        // Reads the shared array once into a local so the null check and the later accesses all
        // use the same array.
        String[] cache = decryptCache;

        if (cache == null) {
            decryptCache = cache = new String[1024];
        }

        // An index outside 0 to 1023 throws ArrayIndexOutOfBoundsException here. A filled slot is
        // returned as is, whatever str is passed.
        String cachedString = cache[index];

        if (cachedString != null) {
            return cachedString;
        } else {
            char[] stringChars = str.toCharArray();
            byte[] decryptedChars = new byte[stringChars.length];
            int length = stringChars.length;

            for (int i = 0; i < length; ++i) {
                char currentChar = stringChars[i];

                // Every step works on the position i and the total length, so the same character
                // decodes differently at different positions.
                int encryptedChar = (currentChar - 32768 - i + length) % 256;
                // Rotates the low 8 bits right by 3. For example, 8 gives (8 >>> 3) | (8 << 5) = 1
                // | 256, and masking with 255 leaves 1.
                int rotated = ((encryptedChar >>> 3) | (encryptedChar << 5)) & 255;
                int decrypted = (rotated - i * 7 - 13) % 256;

                // Java's % keeps the sign of the dividend, so a negative remainder is moved into 0
                // to 255 before the byte cast.
                if (decrypted < 0) {
                    decrypted += 256;
                }

                decryptedChars[i] = (byte) decrypted;
            }

            String toReturn;

            try {
                toReturn = new String(decryptedChars, "");
            } catch (Exception ex) {
                // Any failure while building the string is turned into an empty result, and that
                // result is cached in the slot like any other.
                toReturn = "";
            }

            cache[index] = toReturn;

            return toReturn;
        }
    }

    /**
     * XORs each character with the key and with its own position. Applying it twice with the same
     * key restores the input. For example, 'A' (65) at position 0 with key 1 becomes 64.
     */
    private static String decryptIndy(String value, int key) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    // Resolves an encoded method reference into a constant call site
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type, String encodedOwner, String encodedName, String encodedDescriptor, int opcode, int key) {
        try {
            String ownerName = decryptIndy(encodedOwner, key);
            String methodName = decryptIndy(encodedName, key);
            String descriptor = decryptIndy(encodedDescriptor, key);
            // The owner class is loaded and initialised through the lookup class's loader, so
            // classes visible to this class's loader can be resolved.
            Class owner = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(descriptor, lookup.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle handle = null;
            // Values 182 and 185 both resolve through findVirtual, 183 through findSpecial with
            // the lookup class as caller, and 184 through findStatic. Any other value throws an
            // Error, which is then wrapped below.
            switch (opcode) {
                case 182:
                    handle = lookup.findVirtual(owner, methodName, methodType);
                    break;
                case 183:
                    handle = lookup.findSpecial(owner, methodName, methodType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(owner, methodName, methodType);
                    break;
                case 185:
                    handle = lookup.findVirtual(owner, methodName, methodType);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the found handle to the requested call-site type; a type that cannot
            // be converted throws, and that failure is wrapped as well.
            return new java.lang.invoke.ConstantCallSite(handle.asType(type));
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves as a RuntimeException carrying the original as
            // its cause.
            throw new RuntimeException(thrown);
        }
    }

    private static int linkHash(String text) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // If bootstrapHandle() throws the LinkageError stored in slot 1, it is caught
                // below and recorded in this slot too.
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", hashType(), "", "", "", Integer.valueOf(184), Integer.valueOf(64035));
                linkage = Linkage.keep(0, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(0, null, err);
            }
        }
        try {
            // The hash is always computed by the direct call, whatever the slot holds; only
            // throwables from that call reach rethrow.
            return $$drm_hash(text);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle shared by all the other helpers, so a failed lookup
        // here is recorded once and rethrown by get() on each later access.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                java.lang.invoke.MethodHandle handle = java.lang.invoke.MethodHandles.lookup().findStatic(SmokeDisplayTask.class, "", indyBootstrapType());
                linkage = Linkage.keep(1, handle, null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are converted so that every recorded failure in a
                // slot is a LinkageError.
                linkage = Linkage.keep(1, null, Linkage.toLinkageError(ex));
            } catch (LinkageError err) {
                linkage = Linkage.keep(1, null, err);
            }
        }
        return (java.lang.invoke.MethodHandle) linkage.get();
    }

    private static java.lang.invoke.MethodType indyBootstrapType() {
        // Must match the parameter list of $$indy_bootstrap exactly, or the findStatic lookup in
        // bootstrapHandle() fails.
        Class[] params = {java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, String.class, String.class, int.class, int.class};
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, params);
    }
    private static java.lang.invoke.MethodType hashType() {
        Class[] params = {String.class};
        return java.lang.invoke.MethodType.methodType(int.class, params);
    }

    private static String linkDecode(int index, String str) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // Slots 2 through 9 follow the slot 0 pattern: they link once, keep either the
                // call site or the LinkageError, and then make the direct call.
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType(), "", "", "", Integer.valueOf(184), Integer.valueOf(56216));
                linkage = Linkage.keep(2, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(2, null, err);
            }
        }
        try {
            return $$drm_decrypt(index, str);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType decodeType() {
        Class[] params = {int.class, String.class};
        return java.lang.invoke.MethodType.methodType(String.class, params);
    }

    private static org.bukkit.Location linkLocationOf(org.bukkit.entity.ItemDisplay display) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", locationOfType(), "", "", "", Integer.valueOf(185), Integer.valueOf(51886));
                linkage = Linkage.keep(3, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(3, null, err);
            }
        }
        try {
            return display.getLocation();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType locationOfType() {
        Class[] params = {org.bukkit.entity.ItemDisplay.class};
        return java.lang.invoke.MethodType.methodType(org.bukkit.Location.class, params);
    }

    private static boolean linkTeleport(org.bukkit.entity.ItemDisplay display, org.bukkit.Location to) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", teleportType(), "", "", "", Integer.valueOf(185), Integer.valueOf(18471));
                linkage = Linkage.keep(4, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(4, null, err);
            }
        }
        try {
            return display.teleport(to);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType teleportType() {
        Class[] params = {org.bukkit.entity.ItemDisplay.class, org.bukkit.Location.class};
        return java.lang.invoke.MethodType.methodType(boolean.class, params);
    }

    private static org.bukkit.Location linkOffset(org.bukkit.Location loc, double dx, double dy, double dz) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", offsetType(), "", "", "", Integer.valueOf(182), Integer.valueOf(23611));
                linkage = Linkage.keep(5, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(5, null, err);
            }
        }
        try {
            // Bukkit's Location.add changes the receiver and returns it, so the caller's location
            // object is the one moved.
            return loc.add(dx, dy, dz);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType offsetType() {
        Class[] params = {org.bukkit.Location.class, double.class, double.class, double.class};
        return java.lang.invoke.MethodType.methodType(org.bukkit.Location.class, params);
    }

    private static boolean linkIsDead(org.bukkit.entity.ItemDisplay display) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", isDeadType(), "", "", "", Integer.valueOf(185), Integer.valueOf(35478));
                linkage = Linkage.keep(6, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(6, null, err);
            }
        }
        try {
            return display.isDead();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType isDeadType() {
        Class[] params = {org.bukkit.entity.ItemDisplay.class};
        return java.lang.invoke.MethodType.methodType(boolean.class, params);
    }

    private static void linkRemove(org.bukkit.entity.ItemDisplay display) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", removeType(), "", "", "", Integer.valueOf(185), Integer.valueOf(1433));
                linkage = Linkage.keep(7, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(7, null, err);
            }
        }
        try {
            display.remove();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType removeType() {
        Class[] params = {org.bukkit.entity.ItemDisplay.class};
        return java.lang.invoke.MethodType.methodType(void.class, params);
    }

    private static void linkCancel(SmokeDisplayTask task) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", cancelType(), "", "", "", Integer.valueOf(182), Integer.valueOf(43636));
                linkage = Linkage.keep(8, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(8, null, err);
            }
        }
        try {
            // Cancelling through the scheduler stops further runs; the current run still finishes
            // its remaining statements.
            task.cancel();
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType cancelType() {
        Class[] params = {SmokeDisplayTask.class};
        return java.lang.invoke.MethodType.methodType(void.class, params);
    }

    private static char linkCharAt(String text, int index) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                Object value = Linkage.linkSite(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", charAtType(), "", "", "", Integer.valueOf(182), Integer.valueOf(7197));
                linkage = Linkage.keep(9, value, null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(9, null, err);
            }
        }
        try {
            return text.charAt(index);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static java.lang.invoke.MethodType charAtType() {
        Class[] params = {String.class, int.class};
        return java.lang.invoke.MethodType.methodType(char.class, params);
    }

    /**
     * Holds the result of one linking attempt, either a value or the LinkageError it raised. The
     * cells array has 10 slots, and each index from 0 to 9 belongs to exactly one helper.
     */
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;

        static {
            cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(10);
        }

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            Linkage next = new Linkage(value, error);
            // compareAndSet means only the first record stored in a slot is kept; a racing thread
            // gets the winner's record back rather than its own.
            cells.compareAndSet(index, null, next);
            return cells.get(index);
        }

        Object get() {
            // A stored failure is thrown again on every access, so linking is never retried for
            // that slot.
            if (error != null) throw error;
            return value;
        }

        /**
         * args[0] is passed to the bootstrap as its lookup, args[1] as the name and args[2] as the
         * expected MethodType. The check below rejects a call site whose target type differs from
         * that expected type.
         */
        static Object linkSite(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object linkConstant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap handle with at least two parameters whose first parameter
                // is a Lookup before invoking it.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object raw = bootstrap.invokeWithArguments(args);
                // Invoking an identity handle for the class in args[2] casts or unboxes the raw
                // result to that type, and throws if it does not fit.
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(raw);
            } catch (Error err) {
                throw err;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            LinkageError err;
            // A LinkageError cause is returned as it is, so the original error is kept instead of
            // being wrapped again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Falls back to IncompatibleClassChangeError. The checks that follow replace it with
            // IllegalAccessError, NoSuchMethodError or NoSuchFieldError for those three exception
            // types.
            err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                err = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ex.getMessage());
            }
            // Each error here is freshly created with no cause yet, so initCause cannot fail. The
            // cause is the underlying exception when there is one, or the reflective exception
            // itself.
            err.initCause(ex.getCause() == null ? ex : ex.getCause());
            return err;
        }

        /**
         * Because T is erased, the cast does nothing at run time, so checked throwables leave
         * without being declared. The RuntimeException return type lets callers write throw
         * rethrow(t), but the method never returns normally.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
