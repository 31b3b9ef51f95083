/*
 * Extends BukkitRunnable: each run calls handOverCenter on the stored IlIIIllIlIIlIlI, passing the
 * stored location. Before that call, invokeSite0 links a call site through $$indy_bootstrap from
 * encoded owner, name and descriptor strings with opcode 182. It stores the site, or the
 * LinkageError raised while linking, in static cell 0. The bootstrap handle is stored in cell 1.
 * Linking is attempted at most once per loaded class, because a filled cell is never cleared.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

 /**
  * Owner and center are fixed at construction, so every run passes the same pair.
  */
 class CenterTask
        extends BukkitRunnable {
    final IlIIIllIlIIlIlI owner;
    final Location center;

     CenterTask(final IlIIIllIlIIlIlI owner, final Location center) {
        this.owner = owner;
        this.center = center;
    }

    @Override
    public void run() {
        // The static helper shares its cells across all CenterTask instances, so only the first
        // run of any instance does the linking.
        invokeSite0(this.owner, this.center);
    }

    // Decodes an encoded name: each char is XORed with the key and with its index.
    private static String $$indy_decrypt(final String encoded, final int key) {
        final char[] chars = encoded.toCharArray();
        for (int length = chars.length, index = 0; index < length; ++index) {
            // Decoding with a different key gives different text. With key 0x20, 'a' (0x61) at
            // index 1 gives 0x61^0x20^0x01 = 0x40.
            chars[index] ^= key;
            chars[index] ^= index;
        }
        return new String(chars);
    }

    /**
     * The ConstantCallSite it returns keeps its target for good once linked. The opcode picks
     * findVirtual, findSpecial or findStatic.
     */
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type, final String encodedOwner, final String encodedName, final String encodedDescriptor, final int opcode, final int key) {
        try {
            final String ownerName = $$indy_decrypt(encodedOwner, key);
            final String methodName = $$indy_decrypt(encodedName, key);
            final String descriptor = $$indy_decrypt(encodedDescriptor, key);
            // The lookup class's own loader resolves the owner, and initialization is requested,
            // so its static initializer may run during linking.
            final Class<?> ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            final MethodType methodType = MethodType.fromMethodDescriptorString(descriptor, lookup.lookupClass().getClassLoader());
            MethodHandle handle = null;
            // 182 invokevirtual, 183 invokespecial, 184 invokestatic, 185 invokeinterface
            switch (opcode) {
                case 182: {
                    handle = lookup.findVirtual(ownerClass, methodName, methodType);
                    break;
                }
                case 183: {
                    handle = lookup.findSpecial(ownerClass, methodName, methodType, lookup.lookupClass());
                    break;
                }
                case 184: {
                    handle = lookup.findStatic(ownerClass, methodName, methodType);
                    break;
                }
                case 185: {
                    handle = lookup.findVirtual(ownerClass, methodName, methodType);
                    break;
                }
                default: {
                    // An opcode outside 182 to 185 throws Error here. The catch below still wraps
                    // it in RuntimeException, so it reaches Linkage.site and becomes
                    // BootstrapMethodError.
                    throw new Error();
                }
            }
            final MethodHandle target = handle;
            return new ConstantCallSite(target.asType(type));
        }
        catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }

    /**
     * A LinkageError from linking is caught and stored in cell 0. After the first attempt the cell
     * is no longer empty, so no later call tries to link again.
     */
    private static void invokeSite0(final IlIIIllIlIIlIlI owner, final Location center) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // With opcode 182, findVirtual puts the receiver first, matching the leading
                // IlIIIllIlIIlIlI parameter of callType().
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", callType(), "\u2057\u205a\u205b\u2019\u205d\u2054\u2040\u205c\u2053\u204e\u204a\u205a\u204a\u2017\u205f\u204f\u2041\u2057\u2048\u2046\u204c\u206c\u2043\u204a\u2042\u2003\u205e\u205d\u204d\u205a\u205e\u2042\u2073\u2070\u2053\u2061\u2075\u207f\u2066\u203d\u2071\u207c\u2070\u207e\u207f\u207c\u2068\u2068\u202a\u204c\u206a\u204e\u2049\u2048\u206e\u206f\u2045\u2061\u2047\u2046\u2064\u2040\u2066\u2042", "\u2051\u204d\u2046\u2056\u205e\u2055\u2061\u205b\u2053\u205e\u2055\u2048\u2059\u204f\u205f", "\u201c\u2079\u2059\u2045\u2057\u201e\u2050\u2046\u2057\u2056\u2057\u204b\u2017\u2075\u2055\u2058\u2045\u2051\u204f\u2048\u204e\u201a\u200b\u2075", 182, 8244), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // handOverCenter is called directly on owner. The content of cell 0 is not read on
            // this path.
            owner.handOverCenter(center);
        }
        catch (Throwable thrown) {
            // Whatever handOverCenter throws, checked or not, is rethrown without wrapping.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses the same caching as the call site, but in cell 1. Once a lookup failure is stored,
     * every later call here throws that stored error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CenterTask.class, "$$indy_bootstrap", bootstrapType()), null);
            }
            catch (ReflectiveOperationException cause) {
                linked = Linkage.keep(1, null, Linkage.failure(cause));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The list must stay in step with $$indy_bootstrap, otherwise findStatic fails and a
        // NoSuchMethodError is stored.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE });
    }

    private static MethodType callType() {
        // Linkage.site requires the linked target to have exactly this void, two-parameter type.
        return MethodType.methodType(Void.TYPE, new Class[] { IlIIIllIlIIlIlI.class, Location.class });
    }

    // Holds a resolved value or the linkage error raised while resolving it, once per cell.
    private static final class Linkage
    {
         /**
          * Size 2: cell 0 holds the call site and cell 1 the bootstrap handle.
          */
         static final AtomicReferenceArray<Linkage> cells;
         final Object value;
         final LinkageError error;

        static {
            cells = new AtomicReferenceArray<Linkage>(2);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // Only an empty cell is written, so whichever result is stored first, value or error,
            // stays for the life of the class.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * A result that is not a CallSite throws ClassCastException, and a target type differing
         * from arguments[2] throws WrongMethodTypeException. The catch below turns both into
         * BootstrapMethodError.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * An existing LinkageError cause is returned as is. Otherwise the last matching instanceof
         * check picks the subtype, and IncompatibleClassChangeError is used when none matches.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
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
            error.initCause((Throwable) ((thrown.getCause() == null) ? thrown : thrown.getCause()));
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // T is inferred as an unchecked type at each call site, so no throws clause is needed
            // there, and throw pass(thrown) ends the path.
            throw (T) thrown;
        }
    }
}
