/*
 * Runs as a Bukkit task that has the prestige manager announce a message, then schedules a
 * follow-up task on the manager's plugin 40 ticks later. Each outgoing call goes through a private
 * static helper. On first use, the helper builds a call site through the bootstrap method and
 * stores either the result or the linking error in one of four shared atomic cells, then makes the
 * call directly. Cells 0, 2 and 3 belong to the announce, string and scheduling helpers. Cell 1
 * holds the bootstrap handle they all share.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

class ScheduleRunnable extends BukkitRunnable {

    // Decoded string constants, cached by index.
    private static String[] decryptCache;

    /**
     * Returns the cached result for idx if there is one; otherwise turns each char of cipher into
     * one byte, builds the string from those bytes and caches it under idx. Since the cache is
     * keyed by index alone, a later call with the same idx returns the first result even if cipher
     * differs.
     */
    private static String decrypt(final int idx, final String cipher) {
        String[] cache = decryptCache;
        // The array has 1024 slots, so idx must lie in 0..1023 or the lookup throws
        // ArrayIndexOutOfBoundsException.
        if (cache == null) { cache = new String[1024]; decryptCache = cache; }
        if (cache[idx] != null) return cache[idx];
        final char[] chars = cipher.toCharArray();
        final byte[] key = new byte[chars.length];
        for (int i = 0, len = chars.length; i < len; i++) {
            // Shift by position and length, rotate the low byte right by 3, then subtract a position-based offset.
            final int t = (chars[i] - 0x8000 - i + len) % 256;
            final int rotated = ((t >>> 3) | (t << 5)) & 0xFF;
            // Java's % keeps the sign of the dividend, so r can be negative; rotated 5 at i = 2
            // gives 5 - 14 - 13 = -22, which the next line lifts to 234.
            int r = (rotated - i * 7 - 13) % 256;
            if (r < 0) r += 256;
            key[i] = (byte) r;
        }
        String s;
        // If building the string throws, the fallback is cached too, so that index is never
        // retried.
        try { s = new String(key, ""); } catch (Exception e) { s = ""; }
        cache[idx] = s;
        return s;
    }

    /**
     * XORs each char with the key and then with its position; since XOR undoes itself, applying
     * this twice with the same key returns the input. With key 3, a char 0x41 at position 1
     * becomes 0x42, then 0x43.
     */
    private static String decryptIndy(String s, int key) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key;
            chars[i] ^= i;
        }
        return new String(chars);
    }

    /**
     * Decodes three strings into a class name, method name and descriptor, resolves them with the
     * caller's class loader, and returns a constant call site permanently bound to that method.
     */
    public static CallSite $$indy_bootstrap(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type,
            String targetClass,
            String targetMethod,
            String targetDesc,
            int tag,
            int stringKey
    ) {
        try {
            String cN = decryptIndy(targetClass, stringKey);
            String mN = decryptIndy(targetMethod, stringKey);
            String mD = decryptIndy(targetDesc, stringKey);
            Class<?> cls = Class.forName(cN, true, lookup.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(mD, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // Tags are JVM invoke opcodes: 184 static, 182 virtual, 183 special, 185 interface,
            // with interface methods also found through findVirtual.
            if (tag == 184) {
                handle = lookup.findStatic(cls, mN, mt);
            } else if (tag == 182) {
                handle = lookup.findVirtual(cls, mN, mt);
            } else if (tag == 183) {
                handle = lookup.findSpecial(cls, mN, mt, lookup.lookupClass());
            } else if (tag == 185) {
                handle = lookup.findVirtual(cls, mN, mt);
            } else {
                // Caught just below and, like every failure here, rethrown wrapped in a
                // RuntimeException.
                throw new Error();
            }
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Walked on each run as owner.task.owner.manager to reach the prestige manager and its plugin.
     */
    final StartTask owner;

    ScheduleRunnable(final StartTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The announcement happens first, then the follow-up is scheduled; 40 is a delay in server
        // ticks, about two seconds at the normal 20 ticks per second.
        sendMessageSite(owner.task.owner.manager, decryptSite(0, ""));
        runLaterSite(new PrestigeManager$3$1$1(this), owner.task.owner.manager.plugin, 40L);
    }
    /**
     * Cached outcome for one cell: either a linked value or the LinkageError raised while linking,
     * which get rethrows on every later call.
     */
    private static final class Linkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer to a cell wins; a thread that loses the race gets the stored
            // value back, so all callers share one Linkage per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Requires the bootstrap to return a CallSite whose target type equals arguments[2], the
         * requested MethodType; errors pass through unchanged and anything else becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap's first parameter is a Lookup, then passes its result through
         * an identity handle of the class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is; otherwise later checks
         * override earlier ones, so a NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError failure(ReflectiveOperationException throwable) {
            if (throwable.getCause() instanceof LinkageError) {
                return (LinkageError) throwable.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(throwable.getMessage());
            if (throwable instanceof IllegalAccessException) result = new IllegalAccessError(throwable.getMessage());
            if (throwable instanceof NoSuchMethodException) result = new NoSuchMethodError(throwable.getMessage());
            if (throwable instanceof NoSuchFieldException) result = new NoSuchFieldError(throwable.getMessage());
            result.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
            return result;
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // T is inferred as an unchecked type at call sites, so checked exceptions escape
            // without a throws clause; callers write throw pass(th) because it never returns.
            throw (T) thrown;
        }
    }

    private static void sendMessageSite(PrestigeManager p0, String p1) {
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // A linking failure is stored in the cell rather than thrown, so the announce call
                // below runs either way.
                link = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendMessageType(), "", "", "", 182, 45989), null);
            } catch (LinkageError e) {
                link = Linkage.keep(0, null, e);
            }
        }
        try {
            p0.announce(p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                // A reflective failure is converted by failure and stored, so get throws it on
                // this and every later call.
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(ScheduleRunnable.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                link = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] args = new Class<?>[] {
                MethodHandles.Lookup.class, String.class, MethodType.class, 
                String.class, String.class, String.class, 
                int.class, int.class
        };
        return MethodType.methodType(CallSite.class, args);
    }

    private static MethodType sendMessageType() {
        Class<?>[] args = new Class<?>[] {
                PrestigeManager.class, String.class
        };
        // The manager is the leading receiver parameter, matching the virtual tag 182 used for
        // this site.
        return MethodType.methodType(void.class, args);
    }

    private static String decryptSite(int p0, String p1) {
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                // Static tag 184, so there is no receiver and the int and String map straight onto
                // decrypt.
                link = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType(), "", "", "", 184, 63465), null);
            } catch (LinkageError e) {
                link = Linkage.keep(2, null, e);
            }
        }
        try {
            return decrypt(p0, p1);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType decryptType() {
        Class<?>[] args = new Class<?>[] {
                int.class, String.class
        };
        return MethodType.methodType(String.class, args);
    }

    private static BukkitTask runLaterSite(PrestigeManager$3$1$1 p0, Plugin p1, long p2) {
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", runLaterType(), "", "", "", 182, 32343), null);
            } catch (LinkageError e) {
                link = Linkage.keep(3, null, e);
            }
        }
        try {
            // Schedules p0 to run once on the given plugin after p2 ticks and returns its
            // BukkitTask.
            return p0.runTaskLater(p1, p2);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType runLaterType() {
        Class<?>[] args = new Class<?>[] {
                PrestigeManager$3$1$1.class, Plugin.class, long.class
        };
        return MethodType.methodType(BukkitTask.class, args);
    }
}
