/*
 * A repeating Bukkit task that checks two flags on the object it was built with. If
 * questSystemActive is false or phaseComplete is true, it cancels itself; otherwise it calls
 * tickQuests on that object. Before either call, it lazily resolves a call site through
 * $$indy_bootstrap and caches the outcome in a shared three-slot atomic array. Slot 1 holds the
 * bootstrap handle, and slots 0 and 2 hold the sites for the two paths. A failure is stored in its
 * slot in place of a value, so resolution is not retried.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Scheduled task of the quest manager. While the quest system is active and the phase is not complete it
 * calls into the manager; otherwise it dispatches a call on itself.
 */
class QuestTickTask extends BukkitRunnable {

    QuestTickTask(llIlllIIlIlllll self) {
        this.outer = self;
    }

    /**
     * Read on every run for its two flags and as the receiver of tickQuests.
     */
    private final llIlllIIlIlllll outer;

    @Override public void run() {
        // Either an inactive quest system or a completed phase ends the task; both flags are read
        // fresh on each tick.
        if (!outer.questSystemActive || outer.phaseComplete) {
            dispatchSelf(this);
            // Returning here keeps tickQuests from running on the tick that cancels the task.
            return;
        }
        dispatchOuter(outer);
    }

    /**
     * XORs each char with both the key and its own index, so equal input chars at different
     * positions give different output. Example: 'A' (0x41) at index 1 with key 3 gives 0x41^3^1 =
     * 0x43. Applying it again with the same key restores the input.
     */
    private static String decrypt(String data, int key) {
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Decodes the class name, method name and descriptor with the given key, then loads and
     * initializes the class through the caller's class loader. 182 and 185 choose findVirtual, 184
     * findStatic, and 183 findSpecial with the caller as special caller. Any other value throws
     * Error.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String invokedName, MethodType invokedType, String encrypted, String encryptedMethodName, String encryptedSignature, int invocationType, int key) {
        try {
            String clsName = decrypt(encrypted, key);
            String methodName = decrypt(encryptedMethodName, key);
            String sig = decrypt(encryptedSignature, key);
            Class<?> target = Class.forName(clsName, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(sig, caller.lookupClass().getClassLoader());
            MethodHandle handle;
            switch (invocationType) {
                case 182: handle = caller.findVirtual(target, methodName, mt); break;
                case 184: handle = caller.findStatic(target, methodName, mt); break;
                case 183: handle = caller.findSpecial(target, methodName, mt, caller.lookupClass()); break;
                case 185: handle = caller.findVirtual(target, methodName, mt); break;
                default: throw new Error();
            }
            // asType adapts the found handle to the call-site type, and the ConstantCallSite keeps
            // that target fixed.
            return new ConstantCallSite(handle.asType(invokedType));
        } catch (Throwable e) {
            // Every Throwable, including the Error from the default case, leaves as a
            // RuntimeException, which Linkage.site then wraps in a BootstrapMethodError.
            throw new RuntimeException(e);
        }
    }

    /**
     * One cached resolution outcome: either a value or the LinkageError that resolution produced.
     */
    private static final class Linkage {
        /**
         * Slot 0 is the tickQuests site, slot 1 the bootstrap handle and slot 2 the cancel site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Installs only into an empty slot, so when threads race the first entry wins. Reading
            // the slot back gives every caller that same entry.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // Rethrows the stored error on each call, so a failed lookup fails the same way
                // every time.
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the given arguments, then requires a CallSite whose target type
         * equals args[2], the call-site type. Errors pass through unchanged, and anything else
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) result;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. A LinkageError cause is
         * returned as is; otherwise IllegalAccess, NoSuchMethod and NoSuchField get their own
         * error types, and the rest become IncompatibleClassChangeError. Example: a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError x = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                x = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                x = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                x = new NoSuchFieldError(e.getMessage());
            }
            x.initCause(e.getCause() == null ? e : e.getCause());
            return x;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // The call target is resolved once through the encrypted bootstrap and cached.
    private static void dispatchOuter(llIlllIIlIlllll p0) {
        // Resolves only while slot 0 is empty; two threads may both resolve, but keep stores just
        // one result.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                CallSite site = (CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", outerType(), "\u4eb1\u4ebc\u4ebd\u4eff\u4ebb\u4eb2\u4ea6\u4eba\u4eb5\u4ea8\u4eac\u4ebc\u4eac\u4ef1\u4eb9\u4ea9\u4ea7\u4eb1\u4eae\u4ea0\u4eaa\u4e8a\u4ea5\u4eac\u4ea4\u4ee5\u4eb8\u4ebb\u4eab\u4ebc\u4eb8\u4ea4\u4e95\u4e96\u4eb5\u4e87\u4e93\u4e99\u4e80\u4edb\u4e97\u4e9a\u4e96\u4e98\u4e99\u4e9a\u4e8e\u4e8e\u4ecc\u4e8f\u4e8c\u4ea8\u4e8a\u4e8b\u4e88\u4eac\u4ea3\u4e87\u4ea1\u4e85\u4e82\u4e83\u4e80\u4e81","\u4ea1\u4eb6\u4ebc\u4eb4\u4eb5\u4ea3\u4e84\u4eb9\u4ebb\u4ea2\u4ebd\u4eab\u4ead\u4e99\u4eb3\u4eaf\u4e93\u4eb6\u4ea5\u4eb2\u4eb2\u4eb4","\u4efa\u4efa\u4e86", 182, 20178);
                linked = Linkage.keep(0, site, null);
            } catch (LinkageError e) {
                // A BootstrapMethodError or other LinkageError is stored in slot 0 instead of
                // being thrown.
                linked = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the static argument type to match outerType(), (llIlllIIlIlllll)void,
        // exactly.
        p0.tickQuests();
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The method type must match the bootstrap's declared signature, or findStatic
                // throws NoSuchMethodException, which failure turns into NoSuchMethodError.
                MethodHandle handle = MethodHandles.lookup().findStatic(QuestTickTask.class, "$$indy_bootstrap", bootstrapType());
                linked = Linkage.keep(1, handle, null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        // A stored failure is rethrown here on this and every later call.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Lookup, name and call-site type lead, as the bootstrap call in Linkage.site passes them,
        // followed by three strings, the lookup-kind int and the key.
        Class<?>[] p = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, p);
    }

    private static MethodType outerType() {
        // Linkage.site compares the adapted handle type against this value, so it must equal the
        // target's exact parameter and return types.
        Class<?>[] p = {llIlllIIlIlllll.class};
        return MethodType.methodType(void.class, p);
    }

    private static void dispatchSelf(QuestTickTask p0) {
        // Same lazy pattern as dispatchOuter, using slot 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                CallSite site = (CallSite) Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", selfType(), "\uc523\uc52e\uc52f\uc56d\uc529\uc520\uc534\uc528\uc527\uc53a\uc53e\uc52e\uc53e\uc563\uc52b\uc53b\uc535\uc523\uc53c\uc532\uc538\uc518\uc537\uc53e\uc536\uc577\uc52a\uc529\uc539\uc52e\uc52a\uc536\uc507\uc504\uc527\uc515\uc501\uc50b\uc512\uc549\uc505\uc508\uc504\uc50a\uc50b\uc508\uc51c\uc51c\uc55e\uc538\uc53b\uc51f\uc518\uc519\uc53f\uc51b\uc531\uc515\uc516\uc532\uc535\uc511\uc537\uc513","\uc523\uc520\uc52c\uc520\uc521\uc529","\uc568\uc568\uc514", 182, 50496);
                linked = Linkage.keep(2, site, null);
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        // Cancelling the BukkitRunnable stops its further scheduled runs.
        p0.cancel();
    }

    private static MethodType selfType() {
        Class<?>[] p = {QuestTickTask.class};
        return MethodType.methodType(void.class, p);
    }
}
