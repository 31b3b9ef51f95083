/*
 * Runs as a scheduled task that sends one message to the prestige manager's announce method, then
 * schedules a follow-up ScheduleRunnable 80 ticks later on the manager's plugin. Each outgoing
 * call goes through a private wrapper. The wrapper first links a call site once, storing either
 * the result or the linkage error in the shared four-slot Link array, and then makes the call
 * directly. Slot 1 holds the handle to the static bootstrap method, which the wrappers for slots
 * 0, 2 and 3 reuse when they link.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

class StartTask extends BukkitRunnable {

    /**
     * Enclosing task; its owner's manager supplies both the announce target and the plugin used
     * for scheduling.
     */
    final PrestigeManager$2$1 task;

    StartTask(PrestigeManager$2$1 task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The message is looked up with id 0 before announce runs, so a failure in the lookup
        // prevents the announcement.
        notifyManager(task.owner.manager, decryptLine(0, ""));
        ScheduleRunnable runnable = new ScheduleRunnable(this);
        // 80 ticks is four seconds at the server's nominal 20 ticks per second.
        runLater(runnable, task.owner.manager.plugin, 80L);
    }

    /**
     * Created lazily on first use and indexed by id, so ids must fall in 0..1023 or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String[] decryptCache;

    private static String decryptString(int id, String s){
        if (decryptCache == null){
            decryptCache = new String[1024];
        }
        // A cached id returns its earlier result even when a different s is passed.
        if (decryptCache[id] != null){
            return decryptCache[id];
        }
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int index = 0, l = chars.length; index < l; index++) {
            char c = chars[index];
            // Each char is shifted by its index and the string length, reduced to one byte,
            // bit-rotated, then offset by index*7+13.
            int v = (c - 32768 - index + l) % 256;
            // rotate the low byte right by three bits
            int r = ((v >>> 3) | (v << 5)) & 255;
            int b = (r - index * 7 - 13) % 256;
            // Java's remainder keeps the dividend's sign, so r=0 at index 1 gives -20, which this
            // adjustment turns into 236.
            if (b < 0) {
                b += 256;
            }
            bytes[index] = (byte) b;
        }
        String result;
        try {
            result = new String(bytes, "");
        } catch (Exception e) {
            result = "";
        }
        decryptCache[id] = result;
        return result;
    }

    /**
     * XORs every char with the key and its own position; because XOR undoes itself, applying it
     * twice with the same key restores the input, e.g. 'A' (65) at index 1 with key 3 becomes 67
     * and back.
     */
    private static String indyDecrypt(String encoded, int key){
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++){
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    // Resolves an encoded owner class, method name and descriptor into a call site.
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType type, String className,
                                         String encd, String typeDesc, int type2, int key) {
        try {
            String methodName = indyDecrypt(encd, key);
            className = indyDecrypt(className, key);
            typeDesc = indyDecrypt(typeDesc, key);
            // Loads and initializes the class through the caller's class loader, so the owner must
            // be visible from StartTask's loader.
            Class<?> c = Class.forName(className, true, caller.lookupClass().getClassLoader());
            MethodType t = MethodType.fromMethodDescriptorString(typeDesc, caller.lookupClass().getClassLoader());
            MethodHandle handle;
            // Selects the lookup kind by JVM invoke opcode number; 185 and 182 both resolve as
            // virtual methods, and any other value throws an Error that the catch below wraps.
            switch (type2){
                case 185: // invokeinterface
                    handle = caller.findVirtual(c, methodName, t);
                    break;
                case 184: // invokestatic
                    handle = caller.findStatic(c, methodName, t);
                    break;
                case 183: // invokespecial
                    handle = caller.findSpecial(c, methodName, t, caller.lookupClass());
                    break;
                case 182: // invokevirtual
                    handle = caller.findVirtual(c, methodName, t);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the handle to the requested call-site type, and a ConstantCallSite
            // keeps that target fixed.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e){
            throw new RuntimeException(e);
        }
    }

    private static void notifyManager(PrestigeManager m, String m1) {
        Link c;
        // An empty slot is linked once; a LinkageError is stored too, so later calls get the same
        // cell instead of retrying.
        if ((c = Link.cells.get(0)) == null) {
            try {
                c = Link.keep(
                        0,
                        Link.bind(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                managerSignatureType(),
                                "",
                                "",
                                "",
                                182,
                                55545
                        ),
                        null
                );
            } catch (LinkageError e) {
                c = Link.keep(0, null, e);
            }
        }
        try {
            // The call itself is made directly on m, after the linking step.
            m.announce(m1);
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped, even when it is a checked exception.
            throw Link.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Link cell;
        // Reflective failures are converted to LinkageErrors and cached, so every later call
        // rethrows the same error through cell.get.
        if ((cell = Link.cells.get(1)) == null) {
            try {
                cell = Link.keep(
                        1,
                        MethodHandles.lookup()
                                .findStatic(StartTask.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException e) {
                cell = Link.keep(1, null, Link.failure(e));
            } catch (LinkageError e) {
                cell = Link.keep(1, null, e);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        // Matches the $$indy_bootstrap signature: lookup, name, call type, three encoded strings,
        // opcode and key.
        Class<?>[] a = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, a);
    }

    private static MethodType managerSignatureType() {
        Class<?>[] a = {PrestigeManager.class, String.class};
        return MethodType.methodType(void.class, a);
    }

    private static String decryptLine(int id, String s) {
        Link c;
        // Same linking pattern as notifyManager, here for slot 2 with the static opcode and a
        // (int, String) -> String type.
        if ((c = Link.cells.get(2)) == null) {
            try {
                c = Link.keep(
                        2,
                        Link.bind(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptSignatureType(),
                                "",
                                "",
                                "",
                                184,
                                3653
                        ),
                        null
                );
            } catch (LinkageError e) {
                c = Link.keep(2, null, e);
            }
        }
        try {
            return decryptString(id, s);
        } catch (Throwable t) {
            throw Link.pass(t);
        }
    }

    private static MethodType decryptSignatureType() {
        Class<?>[] a = {int.class, String.class};
        return MethodType.methodType(String.class, a);
    }

    private static BukkitTask runLater(ScheduleRunnable task, Plugin p, long t) {
        Link c;
        // Slot 3 links a virtual call shaped like runTaskLater(Plugin, long) on a
        // ScheduleRunnable.
        if ((c = Link.cells.get(3)) == null) {
            try {
                c = Link.keep(
                        3,
                        Link.bind(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                runLaterType(),
                                "",
                                "",
                                "",
                                182,
                                48780
                        ),
                        null
                );
            } catch (LinkageError e) {
                c = Link.keep(3, null, e);
            }
        }
        try {
            // Returns the BukkitTask handle that Bukkit creates for the delayed run.
            return task.runTaskLater(p, t);
        } catch (Throwable t1) {
            throw Link.pass(t1);
        }
    }

    private static MethodType runLaterType() {
        Class<?>[] a = {ScheduleRunnable.class, Plugin.class, long.class};
        return MethodType.methodType(BukkitTask.class, a);
    }

    // Caches each linked call site, or the error raised while linking it.
    private static final class Link {
        /**
         * One slot per linked call: 0 announce, 1 bootstrap handle, 2 message lookup, 3
         * scheduling.
         */
        static final AtomicReferenceArray<Link> cells = new AtomicReferenceArray<>(4);

        final Object value;
        final LinkageError error;

        Link(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Link keep(int i, Object v, LinkageError o) {
            // compareAndSet lets the first writer win when threads race; the returned cell may
            // therefore be another thread's.
            cells.compareAndSet(i, null, new Link(v, o));
            return cells.get(i);
        }

        Object get() {
            if (error != null) {
                // A stored linkage error is rethrown on every access rather than only the first.
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Invokes the bootstrap handle with c, then checks that the result is a CallSite whose
         * target type equals c[2], the requested MethodType.
         */
        static Object bind(MethodHandle m, Object... c) {
            try {
                Object v = m.invokeWithArguments(c);
                if (!(v instanceof CallSite))
                    throw new ClassCastException();
                if (!(((CallSite) v).getTarget().type().equals(c[2])))
                    throw new WrongMethodTypeException();
                return v;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle m, Object... c) {
            try {
                // Requires a handle with at least two parameters whose first is a Lookup, then
                // returns its result through an identity handle typed as the class in c[2].
                if (m.type().parameterCount() < 2 ||
                        m.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) c[2]).invoke(m.invokeWithArguments(c));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is returned as is; otherwise the reflective exception
            // type is mapped to the matching linkage error, defaulting to
            // IncompatibleClassChangeError.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                err = new NoSuchFieldError(e.getMessage());
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // The unchecked cast is erased, so this throws t unchanged, bypassing
            // checked-exception rules; the RuntimeException return type only lets callers write
            // throw.
            throw (T) t;
        }
    }
}
