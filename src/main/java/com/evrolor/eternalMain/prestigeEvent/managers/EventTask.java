/*
 * Runs as a Bukkit scheduler task over an llIlIIIIlIIIllI: each run reads eventActive, cancels
 * this task through site0 when it is false, and otherwise calls tick through site1. Each site
 * first fills its own cell in the nested Linkage cache, 0 for site0 and 2 for site1, with a call
 * site built from the bootstrap handle that handle0 caches in cell 1. Cells are set once by
 * compareAndSet, and a stored LinkageError is kept instead of relinking. $$indy_bootstrap decodes
 * a class, method and descriptor with $$indy_decrypt, finds the method by the given kind and
 * returns it as a ConstantCallSite of the requested type.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Repeating task that takes one of two linked calls depending on whether an event is active.
 */
class EventTask extends BukkitRunnable {
    /**
     * Read on every run for eventActive and passed to tick; a null value throws
     * NullPointerException on the first run.
     */
    final llIlIIIIlIIIllI outer;

    EventTask(final llIlIIIIlIIIllI outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run() {
        // eventActive is read fresh on each run, so once the outer object clears it, the next run
        // cancels the task and no further ticks happen.
        if (!outer.eventActive) {
            site0(this);
        } else {
            site1(outer);
        }
    }

    // XORs every character with the key and its own index.
    private static java.lang.String $$indy_decrypt(java.lang.String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // XORing with both key and index means running the same loop again with the same key
            // restores the input, and only the low 16 bits of key survive the char cast.
            chars[i] = (char) (chars[i] ^ key ^ i);
        }

        return new java.lang.String(chars);
    }

    // Decodes owner, method name and descriptor, then binds a handle by the given invoke opcode.
    public static java.lang.invoke.CallSite $$indy_bootstrap(
            java.lang.invoke.MethodHandles.Lookup lookup,
            java.lang.String name,
            java.lang.invoke.MethodType type,
            java.lang.String className,
            java.lang.String methodName,
            java.lang.String descriptor,
            int opcode,
            int key) {
        try {
            java.lang.String cls = $$indy_decrypt(className, key);
            java.lang.String method = $$indy_decrypt(methodName, key);
            java.lang.String desc = $$indy_decrypt(descriptor, key);

            // Initialization is requested, so the resolved class's static initializers run here if
            // not yet done, under the lookup class's loader.
            Class c = Class.forName(cls, true, lookup.lookupClass().getClassLoader());
            java.lang.invoke.MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(desc, lookup.lookupClass().getClassLoader());

            java.lang.invoke.MethodHandle handle;
            // 182 and 185 resolve the same way through findVirtual, 183 uses findSpecial with the
            // lookup class as caller, 184 uses findStatic, and any other value raises an Error.
            switch (opcode) {
                case 182:
                    handle = lookup.findVirtual(c, method, methodType);
                    break;
                case 183:
                    handle = lookup.findSpecial(c, method, methodType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(c, method, methodType);
                    break;
                case 185:
                    handle = lookup.findVirtual(c, method, methodType);
                    break;
                default:
                    throw new Error();
            }
            // The target is converted to the caller's type with asType, failing with
            // WrongMethodTypeException on a mismatch, and never changes afterwards.
            return new java.lang.invoke.ConstantCallSite(
                    handle.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    private static void site0(EventTask task) {
        EventTask.Linkage linked = EventTask.Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Runs only while cell 0 is empty; keep lets just the first of racing threads
                // store its result.
                linked = EventTask.Linkage.keep(0, EventTask.Linkage.site(handle0(), MethodHandles.lookup(), "", type1(), "", "", "", 182, 43520), null);
            } catch (LinkageError error) {
                linked = EventTask.Linkage.keep(0, null, error);
            }
        }

        try {
            // cancel throws IllegalStateException if this task was never scheduled, and pass lets
            // that exception out unchanged.
            task.cancel();
        } catch (Throwable thrown) {
            throw EventTask.Linkage.pass(thrown);
        }
    }

    private static MethodHandle handle0() {
        EventTask.Linkage linked = EventTask.Linkage.cells.get(1);
        if (linked == null) {
            try {
                // The bootstrap handle is a static method of this class with the type0 signature;
                // site0 and site1 both read it from cell 1.
                linked = EventTask.Linkage.keep(1, MethodHandles.lookup().findStatic(EventTask.class, "", type0()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns the reflective exception into the matching LinkageError so it can
                // be cached like any other linking error.
                linked = EventTask.Linkage.keep(1, null, EventTask.Linkage.failure(error));
            } catch (LinkageError error) {
                linked = EventTask.Linkage.keep(1, null, error);
            }
        }

        // A cached error is thrown again on each call, so both sites fail the same way once cell 1
        // holds an error.
        return (MethodHandle)linked.get();
    }

    private static MethodType type0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type1() {
        Class<?>[] parameters = {EventTask.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static void site1(llIlIIIIlIIIllI outer) {
        EventTask.Linkage linked = EventTask.Linkage.cells.get(2);
        if (linked == null) {
            try {
                // Uses type2, taking an llIlIIIIlIIIllI, as the requested type, while site0 uses
                // type1, taking an EventTask; each must match its bootstrap target exactly.
                linked = EventTask.Linkage.keep(2, EventTask.Linkage.site(handle0(), MethodHandles.lookup(), "", type2(), "", "", "", 182, 56587), null);
            } catch (LinkageError error) {
                linked = EventTask.Linkage.keep(2, null, error);
            }
        }

        try {
            // Exceptions thrown by tick, checked or not, pass out of run unchanged.
            outer.tick();
        } catch (Throwable thrown) {
            throw EventTask.Linkage.pass(thrown);
        }
    }

    private static MethodType type2() {
        Class<?>[] parameters = {llIlIIIIlIIIllI.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches each linked value, or the error from linking it, once per cell.
    private static final class Linkage {
        /**
         * Three slots: 0 for site0, 1 for the bootstrap handle, 2 for site1; a null slot is still
         * unlinked.
         */
        static final AtomicReferenceArray<EventTask.Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static EventTask.Linkage keep(int cell, Object value, LinkageError error) {
            // Only a null slot is replaced, so whatever was stored first stays, and the return
            // value is what the slot holds, not necessarily the argument.
            cells.compareAndSet(cell, null, new EventTask.Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The error takes priority; a Linkage holds either a value or an error, and a null
            // value with no error is returned as null.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The first check requires a Lookup-first bootstrap with at least two parameters;
                // the identity handle then casts the result to the class in arguments[2], throwing
                // ClassCastException on a mismatch.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is reused; otherwise the later instanceof checks pick the most
            // specific error type, defaulting to IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
                if (thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if (thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // initCause prefers the underlying cause, and falls back to the reflective
                // exception when that has none.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Because T is erased, no cast happens at run time and the original throwable
            // propagates.
            throw (T) thrown;
        }
    }
}
