/*
 * Positions and starts the prestige event around a fixed location each time the Bukkit scheduler
 * runs this task. Each run reads the event area, status handler and effects manager from the
 * plugin held by the outer object, then sets the area's center, refreshes the status and starts
 * effects at that center. Every call helper first makes sure its slot in the shared Linkage cache
 * has been filled with the result of linking through the bootstrap handle, then makes the call
 * directly and rethrows any failure unchanged. The cache is static and shared by all instances, so
 * linking is attempted once per slot per loaded class.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

class EventCenterTask extends BukkitRunnable {
    /**
     * The location that is passed to both the area and the effects manager on every run.
     */
    final Location center;
    /**
     * Supplies the plugin through its plugin field, which is read again on each run rather than
     * stored here.
     */
    final IlIIIllIlIIlIlI outer;

    EventCenterTask(final IlIIIllIlIIlIlI outer, final Location location) {
        this.outer = outer;
        this.center = location;
    }

    @Override
    public void run() {
        // The three steps run in sequence, so an exception in any one of them ends this run before
        // the later steps.
        this.applyArea(getArea(this.outer.plugin), this.center);

        this.refreshStatus(getStatus(this.outer.plugin));

        this.drawBoard(getBoard(this.outer.plugin), this.center);
    }

    // XORs each character with the key and its index
    private static java.lang.String decrypt(java.lang.String enc, int key) {
        char[] array = enc.toCharArray();
        // XOR is its own inverse, so running the output through again with the same key restores
        // the input. For example, 'a' (97) at index 1 with key 5 gives 97^5^1 = 101, which is 'e'.
        for (int i = 0; i < array.length; i++) array[i] = (char) ((int) array[i] ^ key ^ i);
        return new java.lang.String(array);
    }

    // Resolves the encoded owner, method name and descriptor into a constant call site
    public static CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, java.lang.String name, java.lang.invoke.MethodType type, java.lang.String owner, java.lang.String metod, java.lang.String description, int opcode, int k) {
        try {
            java.lang.String o = decrypt(owner, k);
            java.lang.String m = decrypt(metod, k);
            java.lang.String d = decrypt(description, k);
            // Passing true initializes the owner class, and it is loaded through the caller's own
            // class loader.
            java.lang.Class<?> clazz = java.lang.Class.forName(o, true, lookup.lookupClass().getClassLoader());

            MethodType methodType = java.lang.invoke.MethodType.fromMethodDescriptorString(d, lookup.lookupClass().getClassLoader());

            java.lang.invoke.MethodHandle handle;

            // These values are the JVM invoke opcodes: 0xB8 invokestatic, 0xB6 invokevirtual, 0xB7
            // invokespecial and 0xB9 invokeinterface. findVirtual also resolves interface methods,
            // which is why two cases share it.
            switch (opcode) {
                case 0xB8:
                    handle = lookup.findStatic(clazz, m, methodType);
                    break;
                case 0xB6:
                    handle = lookup.findVirtual(clazz, m, methodType);
                    break;
                case 0xB7:
                    // findSpecial binds to the caller class, which gives super-style dispatch that
                    // skips overrides in subclasses.
                    handle = lookup.findSpecial(clazz, m, methodType, lookup.lookupClass());
                    break;
                case 0xB9:
                    handle = lookup.findVirtual(clazz, m, methodType);
                    break;
                default:
                    throw new Error();
            }


            // asType adapts the handle to the type the call site asked for, and the constant site
            // then keeps that target permanently.
            return new java.lang.invoke.ConstantCallSite(handle.asType(type));
        } catch (java.lang.Throwable e) {
            // Every failure, including the Error raised for an unknown opcode, reaches the caller
            // wrapped in a RuntimeException.
            throw new java.lang.RuntimeException(e);
        }
    }

    private static void applyArea(final lIIlIlIIllIIIll area, final Location center) {
        Linkage linked = Linkage.cells.get(0);
        // Slot 0 belongs to this helper, and 182 (0xB6) selects the virtual lookup in the
        // bootstrap switch.
        if (linked == null) try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyAreaType(), "", "", "", 182, 4378), null);
        } catch (LinkageError error) {
            // A link failure is stored in the slot as well, so later calls find the slot filled
            // and do not attempt to link again.
            linked = Linkage.keep(0, null, error);
        }
        try {
            area.setCenter(center);
        } catch (java.lang.Throwable throwable) {
            // pass rethrows the original throwable without wrapping it, so callers see the
            // exception that setCenter itself threw.
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) try {
            // Slot 1 caches the handle to the bootstrap method, which all six call helpers share.
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EventCenterTask.class, "", bootstrapType()), null);
        } catch (java.lang.ReflectiveOperationException e) {
            // Reflective exceptions are converted into the matching LinkageError so they can be
            // cached and rethrown like any other link failure.
            linked = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
        }
        // If linking failed, get throws the cached error on this call and on every later one.
        return (MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // The parameter order is lookup, name, type, three encoded strings, opcode and key, which
        // matches $$indy_bootstrap.
        return java.lang.invoke.MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, int.class, int.class});
    }

    private static java.lang.invoke.MethodType applyAreaType() {
        // For a virtual call the receiver comes first, so this type is (area, Location) with a
        // void return.
        return java.lang.invoke.MethodType.methodType(void.class, new Class<?>[]{lIIlIlIIllIIIll.class, Location.class});
    }

    private static lIIlIlIIllIIIll getArea(final PrestigeEvent plugin) {
        Linkage linked = Linkage.cells.get(2);
        // Slot 2 is used only for this getter.
        if (linked == null) try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getAreaType(), "", "", "", 182, 43278), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
        }
        try {
            return plugin.getEventArea();
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType getAreaType() {
        return java.lang.invoke.MethodType.methodType(lIIlIlIIllIIIll.class, new Class<?>[]{PrestigeEvent.class});
    }

    private static void refreshStatus(final lIIIIllIIlIIIIl handler) {
        Linkage linked = Linkage.cells.get(3);
        // Slot 3 is used only for this call.
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", refreshStatusType(), "", "", "", 182, 58556), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try {
            handler.refresh();
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType refreshStatusType() {
        return java.lang.invoke.MethodType.methodType(void.class, new Class<?>[]{lIIIIllIIlIIIIl.class});
    }

    private static lIIIIllIIlIIIIl getStatus(final PrestigeEvent plugin) {
        Linkage linked = Linkage.cells.get(4);
        // Slot 4 is used only for this getter.
        if (linked == null) try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getStatusType(), "", "", "", 182, 32221), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
        }
        try {
            return plugin.getEventStatus();
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType getStatusType() {
        return java.lang.invoke.MethodType.methodType(lIIIIllIIlIIIIl.class, new Class<?>[]{PrestigeEvent.class});
    }

    private static void drawBoard(final lIlIIIlIlIIIIII board, final Location center) {
        Linkage linked = Linkage.cells.get(5);
        // Slot 5 is used only for this call.
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", drawBoardType(), "", "", "", 182, 11258), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
        try {
            board.startEffects(center);
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType drawBoardType() {
        return java.lang.invoke.MethodType.methodType(void.class, new Class<?>[]{lIlIIIlIlIIIIII.class, Location.class});
    }

    private static lIlIIIlIlIIIIII getBoard(final PrestigeEvent plugin) {
        Linkage linked = Linkage.cells.get(6);
        // Slot 6 is used only for this getter, so all seven slots in the cache are taken.
        if (linked == null) try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", getBoardType(), "", "", "", 182, 43495), null);
        } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
        }
        try {
            return plugin.getEffectsManager();
        } catch (java.lang.Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static java.lang.invoke.MethodType getBoardType() {
        return java.lang.invoke.MethodType.methodType(lIlIIIlIlIIIIII.class, new Class<?>[]{PrestigeEvent.class});
    }

    // Caches each linked call site, or the error from linking it, per slot
    private static final class Linkage {
        /**
         * There is one slot per index from 0 to 6, and a slot stays null until the first call that
         * uses it.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet lets only the first writer fill a slot. A thread that loses the race
            // gets back the stored winner instead of its own value, so every thread ends up
            // sharing one result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) throw this.error;
            return this.value;
        }

        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                java.lang.Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // args[2] is the MethodType the caller asked for, and a call site whose target has
                // any other type is rejected.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error ex) {
                // Errors, including LinkageErrors, pass through unchanged, while checked and
                // runtime exceptions become a BootstrapMethodError.
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                // A bootstrap handle needs at least a Lookup and a name as its leading parameters.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                // An identity handle on the class in args[2] checks the bootstrap result against
                // that type before it is returned.
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError failure(final ReflectiveOperationException e) {
            // A cause that is already a LinkageError is returned as it stands.
            if (e.getCause() instanceof LinkageError)
                return (LinkageError) e.getCause();
            // The type checks run in order and a later match replaces the error set before it. For
            // example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is the exception itself.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(final Throwable e) throws T {
            // The cast to T is erased, so any Throwable, checked ones included, is thrown as it
            // is. The method never returns, and its RuntimeException return type only lets callers
            // write throw pass(...).
            throw (T) e;
        }
    }
}
