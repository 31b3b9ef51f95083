/*
 * Runs as a repeating Bukkit task for one manager. Each run first checks that the manager's
 * effects are on and its event center is set, and cancels itself if not. Otherwise it takes a
 * roll, and a roll below 0.3 hands the manager on for its ambient effect. The roll and the manager
 * call go through call sites linked on first use: encoded class, method and descriptor strings are
 * passed to $$indy_bootstrap, which decodes them and looks up the target. The linked sites, the
 * bootstrap handle and any link failure are kept in Linkage's static cells, which all instances
 * share, so each cell keeps one result for the class.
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
 * While the manager's effects are active, now and then makes a call on the
 * manager; cancels itself once effects stop or the event center is gone.
 */
class EffectsTask extends BukkitRunnable {

    /**
     * Read on every run for effectsActive and eventCenter, and passed on to applyEffects.
     */
    final lIlIIIlIlIIIIII manager;

    EffectsTask(lIlIIIlIlIIIIII manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The stop check comes before the roll, so a task whose effects ended or whose center was
        // cleared cancels without rolling or linking anything.
        if (!manager.effectsActive || manager.eventCenter == null) {
            cancel();
            return;
        }
        // Only a roll strictly below 0.3 applies effects: 0.29 applies, 0.3 skips.
        if (chanceRoll() < 0.3) {
            applyEffects(manager);
        }
    }

    /**
     * Each char is XORed with the key and with its own index, so equal chars at different
     * positions give different output. Because XOR undoes itself, feeding the result back in with
     * the same key returns the input. The cast to char keeps the low 16 bits.
     */
    private static String decrypt(String encrypted, int key) {
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Decodes the three strings with the key and loads the class, initialized, through the
     * caller's loader. It then builds the method type from the descriptor and picks the lookup by
     * tag. asType adapts the handle to the requested type, so Linkage.site's type check passes.
     * Any failure, including an unknown tag, leaves as a RuntimeException, which Linkage.site
     * turns into a BootstrapMethodError.
     */
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name, java.lang.invoke.MethodType type, String classEnc, String methodEnc, String descEnc, int tag, int key) {
        try {
            String cls = decrypt(classEnc, key);
            String mtd = decrypt(methodEnc, key);
            String dsc = decrypt(descEnc, key);
            Class<?> owner = Class.forName(cls, true, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(dsc, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle mh;
            // Tags are matched in hex: the callers here pass 184 (0xB8, static lookup) and 182
            // (0xB6, virtual lookup). 0xB9 also takes the virtual lookup, and 0xB7 takes the
            // special lookup for the caller class.
            switch (tag) {
                case 0xB6: mh = caller.findVirtual(owner, mtd, mt); break;
                case 0xB7: mh = caller.findSpecial(owner, mtd, mt, caller.lookupClass()); break;
                case 0xB8: mh = caller.findStatic(owner, mtd, mt); break;
                case 0xB9: mh = caller.findVirtual(owner, mtd, mt); break;
                default: throw new Error();
            }
            return new java.lang.invoke.ConstantCallSite(mh.asType(type));
        } catch (Throwable e) { throw new RuntimeException(e); }
    }

    /**
     * Cell 0 holds this site: the first call links it and later calls reuse it. A LinkageError
     * while linking is stored as well, so every later call rethrows that error instead of linking
     * again.
     */
    private static double chanceRoll() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", doubleType(),
                        "\u08dd\u08d7\u08c3\u08d5\u089d\u08de\u08d0\u08de\u08d8\u0890\u08f0\u08dd\u08cf\u08d2",
                        "\u08c5\u08d7\u08db\u08d0\u08dc\u08df", "\u089f\u089f\u08f1", 184, 2231), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The (double) cast gives invokeExact the call type ()double, equal to doubleType(),
            // which the site was checked against. Without the cast the call fails with
            // WrongMethodTypeException.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the $$indy_bootstrap handle that every site in this class shares. failure
     * converts a reflective exception to a LinkageError so it can be cached and rethrown like the
     * others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(EffectsTask.class, "$$indy_bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the parameters of $$indy_bootstrap exactly, or findStatic fails with
     * NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType doubleType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Links cell 2 on the first call, like chanceRoll, asking for a virtual lookup (182) of type
     * managerType(). Whatever the manager call throws reaches run's caller undeclared through
     * Linkage.pass.
     */
    private static void applyEffects(lIlIIIlIlIIIIII manager) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", managerType(),
                        "\u44fb\u44f6\u44f7\u44b5\u44f1\u44f8\u44ec\u44f0\u44ff\u44e2\u44e6\u44f6\u44e6\u44bb\u44f3\u44e3\u44ed\u44fb\u44e4\u44ea\u44e0\u44c0\u44ef\u44e6\u44ee\u44af\u44f2\u44f1\u44e1\u44f6\u44f2\u44ee\u44df\u44dc\u44ff\u44cd\u44d9\u44d3\u44ca\u4491\u44dd\u44d0\u44dc\u44d2\u44d3\u44d0\u44c4\u44c4\u4486\u44c5\u44e3\u44c7\u44e5\u44e4\u44e7\u44c3\u44e9\u44cd\u44eb\u44ea\u44ed\u44ec\u44ef\u44ee",
                        "\u44ec\u44eb\u44f3\u44fc\u44fb\u44f8\u44ec\u44da\u44fe\u44f4\u44e0\u44f4\u44ed\u44c6\u44e3\u44e5\u44ef\u44ec",
                        "\u44b0\u44b0\u44cc", 182, 17560), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        // invokeExact needs exactly one lIlIIIlIlIIIIII argument and a void result, as in
        // managerType().
        try {
            manager.triggerAmbientEffect();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType managerType() {
        Class<?>[] parameters = {lIlIIIlIlIIIIII.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Call sites linked lazily through $$indy_bootstrap, one cell each;
     * a link failure is kept and rethrown on every later use.
     */
    private static final class Linkage {
        /**
         * Slot 0 is chanceRoll's site, 1 the bootstrap handle and 2 applyEffects's site; null
         * means not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first Linkage stored in a cell. A thread that loses the
         * race gets the winner back, so all callers share one result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType, and the site's target must have exactly that
         * type. Errors pass through unchanged. Any other throwable, such as the bootstrap's
         * RuntimeException, becomes a BootstrapMethodError, which callers catch as a LinkageError
         * and cache.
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
         * A LinkageError cause is returned as is. Otherwise the exception type picks the error,
         * falling back to IncompatibleClassChangeError. Example: a NoSuchMethodException with no
         * cause becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
