/*
 * Restores a saved greedy hunt when the scheduler runs this task: run parses the stored UUID
 * string, looks the player up through Bukkit and, when that player is found and online, copies the
 * saved end time and border size into the HuntManager before asking it to start the hunt. The
 * private static helpers that run calls each own one slot in Linkage.cells. On first use a helper
 * tries to build a method-handle call site through the handle from bootstrapHandle and keeps
 * either that result or the LinkageError in its slot, then performs its call directly. The slots
 * are static, so they are shared by every instance.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One-shot scheduler task holding the values needed to restore a hunt; it writes them into the
 * HuntManager passed to the constructor.
 */
class GreedyHuntTask extends BukkitRunnable {

    /**
     * Kept as text and parsed only inside run, so a malformed value surfaces there as an
     * IllegalArgumentException rather than in the constructor.
     */
    final String       greedyUuid;
    final long         endTime;
    final double       borderSize;
    final HuntManager outer;

    GreedyHuntTask(HuntManager outer, String greedyUuid,
                   long endTime, double borderSize) {
        this.outer = outer;
        this.greedyUuid = greedyUuid;
        this.endTime = endTime;
        this.borderSize = borderSize;
    }

    @Override
    public void run() {
        // UUID.fromString throws IllegalArgumentException for text that is not a UUID; rethrow
        // passes it through unchanged, so it reaches the catch below.
        try {
            UUID uuid = uuidFromString(greedyUuid);
            Player greedy = findPlayer(uuid);
            // Bukkit.getPlayer yields null when no online player has this UUID, so the null test
            // comes before isEligible dereferences the player.
            if (greedy != null && isEligible(greedy)) {
                // The manager's fields are assigned before startHunt, so they already hold the
                // restored values when that call runs.
                outer.greedyPlayer = uuid;
                outer.huntActive = true;
                outer.huntEndTime = endTime;
                outer.originalBorderSize = borderSize;
                startHunt(outer, greedy);
            }
        } catch (IllegalArgumentException e) {
            // ignored: the hunt is simply not restored
        }
    }

    /**
     * Created lazily with 1024 entries, so the index given to decryptString must lie in 0 to 1023.
     */
    private static String[] decryptCache;

    /**
     * Same recurrence as String.hashCode, wrapping on int overflow; for "ab" it gives 97 * 31 + 98
     * = 3105.
     */
    private static int stringHash(String s) {
        int hash = 0;
        for (int i = 0; i < stringLength(s); i++) {
            char c = s.charAt(i);
            hash = hash * 31 + c;
        }
        return hash;
    }

    /**
     * Results are cached by index alone, so a second call with the same index returns the first
     * result even if the encoded text differs.
     */
    private static String decryptString(int index, String encoded) {
        String[] cache = decryptCache;

        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }

        String cached = cache[index];
        if (cached != null) {
            return cached;
        }

        final char[] chars = encoded.toCharArray();
        final byte[] bytes = new byte[chars.length];
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            // Each char is shifted by its position and by the text length before the rotation
            // below; the & 255 there keeps the result within 0 to 255 even when this value is
            // negative.
            int mixed = (chars[i] - 32768 - i + length) % 256;
            // rotate the low byte right by three bits
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 255;
            // Java's % can leave a negative remainder here, so adding 256 moves value into 0 to
            // 255 before it is narrowed to a byte.
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            bytes[i] = (byte) value;
        }

        String decoded;
        // If building the string throws, the empty fallback is cached too, so later calls with the
        // same index return it without trying again.
        try {
            decoded = new String(bytes, "");
        } catch (Exception e) {
            decoded = "";
        }
        cache[index] = decoded;
        return decoded;
    }

    /**
     * XORs each char with the key and with its own position; for key 5, position 2 and 'A' (65)
     * the result is 65 ^ 5 ^ 2 = 70, 'F'. Applying it twice with the same key restores the input.
     */
    private static String xorDecode(String s, int key) {
        final char[] result = s.toCharArray();
        for (int ik = 0; ik < result.length; ik++)
            result[ik] = (char) (key ^ result[ik] ^ ik);
        return new String(result);
    }

    /**
     * Bootstrap taking three XOR-coded strings, a JVM opcode and the key. It decodes the class
     * name, member name and descriptor, resolves a handle of the kind the opcode names, and fixes
     * it in a ConstantCallSite.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String className, String methodName, String methodType, int opcode, int key) {
        try {
            className = xorDecode(className, key);
            methodName = xorDecode(methodName, key);
            methodType = xorDecode(methodType, key);

            // The class is loaded and initialized through the lookup class's loader, so it must be
            // visible from there.
            Class<?> clazz = Class.forName(className, true, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            MethodType mt = MethodType.fromMethodDescriptorString(methodType, lookup.lookupClass().getClassLoader());
            // The cases are the JVM opcodes invokestatic, invokevirtual, invokeinterface and
            // invokespecial; findVirtual also resolves interface methods, so two of them share it.
            switch (opcode) {
                case 0xB8:
                    handle = lookup.findStatic(clazz, methodName, mt);
                    break;
                case 0xB6:
                    handle = lookup.findVirtual(clazz, methodName, mt);
                    break;
                case 0xB9:
                    handle = lookup.findVirtual(clazz, methodName, mt);
                    break;
                case 0xB7:
                    handle = lookup.findSpecial(clazz, methodName, mt, lookup.lookupClass());
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the handle to the call site's requested type; any failure, including
            // the Error for an unknown opcode, comes out wrapped in a RuntimeException.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * A write-once slot holding either a linked value or the LinkageError met while linking it;
     * get replays that error on each call.
     */
    private static final class Linkage
    {
        /**
         * Eight slots, ids 0 to 7, one per helper below.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int id, Object value, LinkageError error)
        {
            // compareAndSet from null lets only the first writer fill a slot; returning whatever
            // the slot then holds makes racing callers agree on the same Linkage.
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        Object get()
        {
            if (error != null)
                throw error;
            return value;
        }

        /**
         * args is (lookup, name, type, ...), so args[2] is the requested MethodType and the built
         * site's target must match it exactly; checked failures become BootstrapMethodError while
         * Errors pass through unchanged.
         */
        static Object makeCallSite(MethodHandle bsm, Object... args)
        {
            try
            {
                Object cs = bsm.invokeWithArguments(args);
                if (!(cs instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite)cs).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return cs;
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                throw new BootstrapMethodError(t);
            }
        }

        static Object makeConstant(MethodHandle bsm, Object... args)
        {
            try
            {
                // A constant bootstrap must accept at least a Lookup and a name, with the Lookup
                // first.
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // Passing the result through identity of args[2], the requested class, converts it
                // to that type or fails.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            }
            catch (Error e)
            {
                throw e;
            }
            catch (Throwable t)
            {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to its linkage error: IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException get matching errors, other failures
         * IncompatibleClassChangeError. A LinkageError cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e)
        {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * The unchecked cast to T lets any throwable, checked ones included, escape without a
         * throws clause; the RuntimeException return type lets callers write throw rethrow(e).
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T
        {
            throw (T) ex;
        }
    }

    /**
     * Slot 0; parses text into a UUID for run.
     */
    private static UUID uuidFromString(java.lang.String p0) {
        Linkage cs = Linkage.cells.get(0);
        if (cs == null) {
            try {
                cs = Linkage.keep(0, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringToUuidType(), "", "", "", 0xB8, 35339), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(0, null, e);
            }
        }
        try {
            return UUID.fromString(p0);
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    /**
     * Slot 1; finds the static bootstrap by name with the eight-parameter type below. A stored
     * failure is thrown again from get on every later call, and callers catch it as a
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cs = Linkage.cells.get(1);
        if (cs == null) {
            try {
                cs = Linkage.keep(1, MethodHandles.lookup().findStatic(GreedyHuntTask.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException e) {
                cs = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                cs = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) cs.get();
    }

    /**
     * Matches the parameter list of $$indy_bootstrap and its CallSite return.
     */
    private static MethodType bootstrapMethodType() {
        Class<?>[] params = {MethodHandles.Lookup.class, java.lang.String.class, MethodType.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, params);
    }

    private static MethodType stringToUuidType() {
        Class<?>[] params = {java.lang.String.class};
        return MethodType.methodType(UUID.class, params);
    }

    /**
     * Slot 2; returns the online player with this UUID, or null.
     */
    private static Player findPlayer(UUID p0) {
        Linkage cs = Linkage.cells.get(2);
        if (cs == null) {
            try {
                cs = Linkage.keep(2, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", uuidToPlayerType(), "", "", "", 0xB8, 54128), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(2, null, e);
            }
        }
        try {
            return org.bukkit.Bukkit.getPlayer(p0);
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType uuidToPlayerType() {
        Class<?>[] params = {UUID.class};
        return MethodType.methodType(Player.class, params);
    }

    /**
     * Slot 3; an interface-style lookup, since Player is an interface.
     */
    private static boolean isEligible(Player p0) {
        Linkage cs = Linkage.cells.get(3);
        if (cs == null) {
            try {
                cs = Linkage.keep(3, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", playerCheckType(), "", "", "", 0xB9, 54421), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(3, null, e);
            }
        }
        try {
            return p0.isOnline();
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType playerCheckType() {
        Class<?>[] params = {Player.class};
        return MethodType.methodType(boolean.class, params);
    }

    /**
     * Slot 4; forwards to stringHash.
     */
    private static int hashString(java.lang.String p0) {
        Linkage cs = Linkage.cells.get(4);
        if (cs == null) {
            try {
                cs = Linkage.keep(4, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 0xB8, 62493), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(4, null, e);
            }
        }
        try {
            return stringHash(p0);
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType stringToIntType() {
        Class<?>[] params = {java.lang.String.class};
        return MethodType.methodType(int.class, params);
    }

    /**
     * Slot 5; forwards to decryptString, so p0 is the cache index.
     */
    private static java.lang.String formatString(int p0, java.lang.String p1) {
        Linkage cs = Linkage.cells.get(5);
        if (cs == null) {
            try {
                cs = Linkage.keep(5, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", intStringToStringType(), "", "", "", 0xB8, 21112), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(5, null, e);
            }
        }
        try {
            return decryptString(p0, p1);
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType intStringToStringType() {
        Class<?>[] params = {int.class, java.lang.String.class};
        return MethodType.methodType(java.lang.String.class, params);
    }

    /**
     * Slot 6; starts the hunt on the given manager for the given player.
     */
    private static void startHunt(HuntManager p0, Player p1) {
        Linkage cs = Linkage.cells.get(6);
        if (cs == null) {
            try {
                cs = Linkage.keep(6, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", startHuntType(), "", "", "", 0xB6, 53294), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(6, null, e);
            }
        }
        try {
            p0.startHunt(p1);
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

    private static MethodType startHuntType() {
        Class<?>[] params = {HuntManager.class, Player.class};
        return MethodType.methodType(void.class, params);
    }

    /**
     * Slot 7; the length stringHash uses as its loop bound.
     */
    private static int stringLength(java.lang.String p0) {
        Linkage cs = Linkage.cells.get(7);
        if (cs == null) {
            try {
                cs = Linkage.keep(7, Linkage.makeCallSite(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 0xB6, 4488), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(7, null, e);
            }
        }
        try {
            return p0.length();
        } catch (Throwable e) {
            throw Linkage.rethrow(e);
        }
    }

}
