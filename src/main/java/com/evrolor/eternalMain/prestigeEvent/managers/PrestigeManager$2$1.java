/*
 * A Bukkit task that sends an announcement through the owning prestige manager and then schedules
 * a StartTask on that manager's plugin. Each outgoing call goes through a static helper. On first
 * use, the helper links a method handle through $$indy_bootstrap and records either the call site
 * or the LinkageError in one slot of Linkage.cells, then makes the call. Slot 1 holds the
 * bootstrap handle that the helpers for slots 0, 2 and 3 bind with. The announcement text is
 * decoded by decryptString and memoised per index.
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

/**
 * Its work happens in run(), driven by the Bukkit scheduler; it holds no state of its own beyond
 * the owner reference.
 */
class PrestigeManager$2$1 extends BukkitRunnable {

    /**
     * Gives run() access to the owner's manager, which supplies both the announce target and the
     * plugin used for scheduling.
     */
    final com.evrolor.eternalMain.prestigeEvent.managers.PrestigeManager$2 owner;

    PrestigeManager$2$1(com.evrolor.eternalMain.prestigeEvent.managers.PrestigeManager$2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The text is decoded on first use with cache slot 0, so later runs reuse the same String.
        sendMessage(owner.manager, decryptText(0, "\u80db\u802d\u8026\u80e5\u80a0\u8061\u8033\u800c\u809d\u803c\u8030\u80f9\u804a\u8083\u805a\u80bd\u8037\u8030\u80d1\u80b2\u80db\u805b\u8024\u801f\u8109\u8072\u8109\u80f5\u80bd\u810f\u8048\u801f\u80ca\u810c\u806d\u8104\u8057\u80b8\u802a\u8063\u80bc\u8085\u8094\u8070\u8049\u806a\u80e3\u8123"));
        // The delay works out to 5497760237888105552 - 5497760237888105472 = 80. runTaskLater
        // treats it as server ticks, so StartTask runs 80 ticks after the announcement.
        scheduleLater(new StartTask(this), owner.manager.plugin, 5497760237888105552L - 5497760237888105472L);
    }

    // Decodes each char (offset, 8-bit rotation, positional shift) and caches the result by index.
    private static String decryptString(int index, String text) {
        // The cache is read into a local so the null check and the use see the same array.
        String[] cache = decryptCache;
        // 1024 entries, so any index of 1024 or more throws ArrayIndexOutOfBoundsException.
        if (cache == null)
            decryptCache = cache = new String[1024];
        String s = cache[index];
        if (s != null)
            return s;
        char[] toks = text.toCharArray();
        byte[] barr = new byte[toks.length];
        int bp = 0;
        int l = toks.length;
        while (bp < l) {
            // Java's % keeps the sign, so v can be negative here; the & 255 on the next line
            // brings it back into 0..255.
            int v = (toks[bp] - 0x8000 - bp + l) % 256;
            v = ((v >>> 3) | (v << 5)) & 255;
            // Subtracting the positional term can go below zero, which the following check
            // corrects, keeping each byte value in 0..255.
            v = (v - bp * 7 - 13) % 256;
            if (v < 0)
                v += 256;
            barr[bp] = (byte) v;
            bp++;
        }
        try {
            // If decoding throws, the empty string is cached and returned for this index from then
            // on.
            s = new String(barr, "UTF-8");
        } catch (Exception e) {
            s = "";
        }
        return cache[index] = s;
    }

    private static String[] decryptCache;

    /**
     * XORs each char with both the key and its own position. For example, 'a' (0x61) at position 2
     * with key 5 gives 0x61 ^ 5 ^ 2 = 0x66, 'f'. XOR undoes itself, so the same routine both
     * encodes and decodes.
     */
    private static String decryptChars(String str, int bits) {
        char[] array = str.toCharArray();
        int p = 0;
        while (p < array.length) {
            array[p] = (char) (array[p] ^ bits ^ p);
            p++;
        }
        return new String(array);
    }

    /**
     * Decodes the owner class, method name and descriptor with the given key, then resolves them
     * through the caller's lookup. Any failure is wrapped in a RuntimeException, which
     * Linkage.bind turns into a BootstrapMethodError.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType callType, String encodedOwner,
            String encodedName, String encodedDescriptor, int kind, int bits) {
        try {
            String encClass = decryptChars(encodedOwner, bits);
            String encMethod = decryptChars(encodedName, bits);
            String encType = decryptChars(encodedDescriptor, bits);
            // The class is loaded and initialised with the lookup class's own loader.
            Class<?> encKlass = Class.forName(encClass, true, lookup.lookupClass().getClassLoader());
            MethodType type = MethodType.fromMethodDescriptorString(encType, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // Kinds 182 and 185 resolve as virtual calls, 183 as a special call relative to the
            // lookup class, and 184 as static; any other kind throws.
            switch (kind) {
                case 182:
                    handle = lookup.findVirtual(encKlass, encMethod, type);
                    break;
                case 183:
                    handle = lookup.findSpecial(encKlass, encMethod, type, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(encKlass, encMethod, type);
                    break;
                case 185:
                    handle = lookup.findVirtual(encKlass, encMethod, type);
                    break;
                default:
                    throw new Error();
            }
            // Adapts the handle to the requested call type; an incompatible type throws
            // WrongMethodTypeException here.
            handle = handle.asType(callType);
            // A ConstantCallSite fixes the target permanently.
            return new ConstantCallSite(handle);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // Lazily linked call sites; each resolves its target once through $$indy_bootstrap.
    private static void sendMessage(PrestigeManager receivr, String arg) {
        // Slot 0 is linked only while it is still empty. A linkage failure is stored as well, so
        // linking is tried at most once per winning store.
        Linkage c = Linkage.cells.get(0);
        if (c == null)
            try {
                // Errors from bootstrapHandle() and BootstrapMethodError from bind are both
                // LinkageErrors, so the catch below records them in slot 0.
                c = Linkage.store(0,
                        Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", sendMessageType(),
                                "\u1cb4\u1cb9\u1cb8\u1cfa\u1cbe\u1cb7\u1ca3\u1cbf\u1cb0\u1cad\u1ca9\u1cb9\u1ca9\u1cf4\u1cbc\u1cac\u1ca2\u1cb4\u1cab\u1ca5\u1caf\u1c8f\u1ca0\u1ca9\u1ca1\u1ce0\u1cbd\u1cbe\u1cae\u1cb9\u1cbd\u1ca1\u1c90\u1c93\u1cb0\u1c82\u1c96\u1c9c\u1c85\u1cde\u1c92\u1c9f\u1c93\u1c9d\u1c9c\u1c9f\u1c8b\u1c8b\u1cc9\u1c8a\u1c89\u1cad\u1c8f\u1cab\u1ca8\u1ca9\u1ca6\u1c82\u1ca4\u1ca5\u1ca2\u1c86\u1c85\u1ca1",
                                "\u1cb5\u1ca4\u1cba\u1cb5\u1cb7\u1cb1\u1cb0\u1ca3\u1cab\u1c9f\u1cae\u1ca8\u1ca9\u1ca3\u1ca1\u1c95\u1ca2\u1cb5\u1cb6\u1ca5\u1ca4\u1ca7",
                                "\u1cff\u1c9a\u1cbf\u1cb5\u1ca5\u1cb3\u1cfe\u1cbc\u1cbe\u1cb0\u1cba\u1cf3\u1c88\u1cae\u1cab\u1cb1\u1ca9\u1ca1\u1cfe\u1ced\u1c95",
                                182, 7383), null);
            } catch (LinkageError er) {
                c = Linkage.store(0, null, er);
            }
        // The static types here must be exactly (PrestigeManager, String)void, as in sendMessageType,
        // or invokeExact fails.
        try {
            receivr.announce(arg);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not, without wrapping it.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle to $$indy_bootstrap. If the lookup failed, c.get() rethrows the
     * stored error on this call and on every later one.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage c = Linkage.cells.get(1);
        if (c == null)
            try {
                c = Linkage.store(1, MethodHandles.lookup().findStatic(PrestigeManager$2$1.class, "$$indy_bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // The reflective exception is converted into the matching LinkageError so it can
                // be stored in the cell.
                c = Linkage.store(1, null,
                        Linkage.failure(error));
            } catch (LinkageError er) {
                c = Linkage.store(1, null, er);
            }
        return (MethodHandle) c.get();
    }

    /**
     * Must match the parameter list of $$indy_bootstrap exactly, or findStatic fails with
     * NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class,
                        String.class, String.class, String.class, int.class, int.class });
    }

    private static MethodType sendMessageType() {
        return MethodType.methodType(void.class, new Class<?>[] { PrestigeManager.class, String.class });
    }

    private static String decryptText(int index, String str) {
        // Slot 2 is linked the same way as slot 0, using the static kind.
        Linkage c = Linkage.cells.get(2);
        if (c == null)
            try {
                c =
                        Linkage.store(2,
                                Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", decryptTextType(),
                                        "\u2be6\u2beb\u2bea\u2ba8\u2bec\u2be5\u2bf1\u2bed\u2be2\u2bff\u2bfb\u2beb\u2bfb\u2ba6\u2bee\u2bfe\u2bf0\u2be6\u2bf9\u2bf7\u2bfd\u2bdd\u2bf2\u2bfb\u2bf3\u2bb2\u2bef\u2bec\u2bfc\u2beb\u2bef\u2bf3\u2bc2\u2bc1\u2be2\u2bd0\u2bc4\u2bce\u2bd7\u2b8c\u2bc0\u2bcd\u2bc1\u2bcf\u2bce\u2bcd\u2bd9\u2bd9\u2b9b\u2bfd\u2bdb\u2bff\u2bf8\u2bdc\u2bfa\u2bfb\u2bd1\u2bd0\u2bf6\u2bf7\u2bf0\u2bf1\u2bd7\u2bd6",
                                        "\u2ba1\u2ba0\u2be3\u2bf4\u2bec\u2bdf\u2be7\u2be7\u2bee\u2bfe\u2bf6\u2bfe\u2bfd",
                                        "\u2bad\u2bcd\u2bcb\u2bec\u2be0\u2bf6\u2be2\u2bad\u2be1\u2bed\u2be1\u2be9\u2ba6\u2bdb\u2bff\u2bf8\u2bfc\u2bfa\u2bf0\u2bad\u2bb8\u2bdc\u2bf9\u2bf3\u2beb\u2bfd\u2bb0\u2bf2\u2bf8\u2bf6\u2bfc\u2bb5\u2bf6\u2bd0\u2bd5\u2bcf\u2bcf\u2bc7\u2b98",
                                        184, 11141), null);
            } catch (LinkageError er) {
                c = Linkage.store(2, null, er);
            }
        try {
            return decryptString(index, str);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType decryptTextType() {
        return MethodType.methodType(String.class, new Class<?>[] { int.class, String.class });
    }

    /**
     * Slot 3 is linked on first use; the task is then scheduled directly with runTaskLater on the
     * given plugin.
     */
    private static BukkitTask scheduleLater(StartTask task, Plugin plugin, long delay) {
        Linkage c = Linkage.cells.get(3);
        if (c == null)
            try {
                c = Linkage.store(3,
                        Linkage.bind(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", scheduleLaterType(),
                                "\u0677\u067a\u067b\u0639\u067d\u0674\u0660\u067c\u0673\u066e\u066a\u067a\u066a\u0637\u067f\u066f\u0661\u0677\u0668\u0666\u066c\u064c\u0663\u066a\u0662\u0623\u067e\u067d\u066d\u067a\u067e\u0662\u0653\u0650\u0673\u0641\u0655\u065f\u0646\u061d\u0651\u065c\u0650\u065e\u065f\u065c\u0648\u0648\u060a\u0649\u064a\u064b\u0669\u064d\u064e\u066a\u0640\u0641\u0642\u0666\u0661\u0645\u0663\u0662",
                                "\u0666\u0660\u0678\u0643\u0671\u0662\u0679\u065f\u067d\u0669\u067b\u066d",
                                "\u063c\u0659\u0679\u0665\u0677\u063e\u0670\u0666\u0677\u0676\u0677\u066b\u0637\u0669\u0676\u066e\u0663\u066c\u0668\u0628\u0650\u066d\u0677\u0664\u0665\u0663\u0635\u0645\u0621\u0645\u0665\u0679\u0653\u061a\u0654\u0642\u065b\u065a\u065b\u0647\u0613\u064e\u065d\u0657\u065d\u065d\u064f\u0657\u0641\u0657\u0609\u0665\u0655\u064a\u0649\u064a\u0658\u0679\u064f\u065c\u0643\u0612",
                                182, 1556), null);
            } catch (LinkageError er) {
                c = Linkage.store(3, null, er);
            }
        try {
            return task.runTaskLater(plugin, delay);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType scheduleLaterType() {
        return MethodType.methodType(BukkitTask.class,
                new Class<?>[] { StartTask.class, Plugin.class, long.class });
    }


    private static final class Linkage {
        /**
         * Four slots: 0 for sendMessage, 1 for the bootstrap handle, 2 for decryptText and 3 for
         * scheduleLater.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value_, LinkageError error_) {
            value = value_;
            error = error_;
        }

        static Linkage store(int index, Object val, LinkageError e) {
            // compareAndSet keeps only the first stored Linkage, so racing callers all return that
            // same winning cell, whatever each of them computed.
            cells.compareAndSet(index, null, new Linkage(val, e));
            return cells.get(index);
        }

        /**
         * Returns the value only when no error was recorded; otherwise the stored error is thrown
         * again.
         */
        Object get() throws LinkageError {
            if (error != null)
                throw error;
            return value;
        }

        static Object bind(MethodHandle bootstrap, Object... args) {
            try {
                Object res = bootstrap.invokeWithArguments(args);
                if (!(res instanceof CallSite))
                    throw new ClassCastException();
                // args[2] is the MethodType passed to bind. The linked target must equal it
                // exactly, not merely be convertible to it.
                if (!((CallSite) res).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return res;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a Lookup as the first bootstrap parameter. args[2] is treated as the
                // Class of the constant, and the identity handle casts the bootstrap result to it.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException x) {
            // An existing LinkageError cause is returned directly; otherwise the error type is
            // picked by exception class, with later matches overriding the
            // IncompatibleClassChangeError default.
            if (x.getCause() instanceof LinkageError)
                return (LinkageError) x.getCause();
            LinkageError ret = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException)
                ret = new IllegalAccessError(x.getMessage());
            if (x instanceof NoSuchMethodException)
                ret = new NoSuchMethodError(x.getMessage());
            if (x instanceof NoSuchFieldException)
                ret = new NoSuchFieldError(x.getMessage());

            // Keeps the root cause, or the exception itself when there is none, attached to the
            // new error.
            ret.initCause(x.getCause() == null ? x : x.getCause());
            return ret;
        }

        /**
         * The unchecked cast lets a checked throwable escape without being declared. The method
         * never returns normally; the RuntimeException return type only lets callers write throw
         * in front of the call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }
}
