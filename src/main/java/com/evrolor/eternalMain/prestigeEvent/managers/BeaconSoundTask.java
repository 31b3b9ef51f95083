/*
 * Extends BukkitRunnable: each run passes the stored world and center, with a sound, a volume and
 * a pitch, to a method that is resolved on first use from encoded owner, name and descriptor
 * strings. Each of the two call paths links its call site through $$indy_bootstrap once and stores
 * the result, or the linkage error, in a static Linkage.cells slot. Later runs reuse that stored
 * site without linking again. The bootstrap method handle has its own slot, and both paths share
 * it. Because the cells are static, linking happens once for all instances rather than once per
 * task.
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
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

 /**
  * World and center are fixed at construction, and the task has no other state, so every run makes
  * the same two calls.
  */
 class BeaconSoundTask
        extends BukkitRunnable {
    final Location center;
    final World world;

     BeaconSoundTask(final IlIIIllIlIIlIlI owner, final World world, final Location center) {
        this.world = world;
        this.center = center;
    }

    @Override
    public void run() {
        // The first call, with BLOCK_BEACON_DEACTIVATE, volume 5.0 and pitch 0.5, goes through the
        // site in cell 0.
        invokeSite0(this.world, this.center, Sound.BLOCK_BEACON_DEACTIVATE, 5.0f, 0.5f);
        // This runs only after the first call returns. An exception from the first call skips it,
        // because invokeSite0 rethrows unchanged.
        invokeSite1(this.world, this.center, Sound.ENTITY_WARDEN_SONIC_BOOM, 8.0f, 0.6f);
    }

    // Decodes an encoded name: each char is XORed with the key and with its index.
    private static String $$indy_decrypt(final String encoded, final int key) {
        final char[] chars = encoded.toCharArray();
        for (int length = chars.length, index = 0; index < length; ++index) {
            // XOR is its own inverse, so applying the same key and index again restores the text.
            // For example, with key 0x10, 'A' (0x41) at index 3 becomes 0x41^0x10^0x03 = 0x52.
            chars[index] ^= key;
            chars[index] ^= index;
        }
        return new String(chars);
    }

    /**
     * Decodes the three strings with the one key and picks a lookup kind from the opcode. It fixes
     * the handle in a ConstantCallSite whose target asType has adapted to the requested type, so
     * invokeExact with that exact type succeeds. Any failure leaves as RuntimeException, including
     * the Error thrown for an unknown opcode, and Linkage.site then turns it into
     * BootstrapMethodError.
     */
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type, final String encodedOwner, final String encodedName, final String encodedDescriptor, final int opcode, final int key) {
        try {
            final String ownerName = $$indy_decrypt(encodedOwner, key);
            final String methodName = $$indy_decrypt(encodedName, key);
            final String descriptor = $$indy_decrypt(encodedDescriptor, key);
            // Loading with initialization through the lookup class's loader means the owner's
            // static initializer runs here if it has not run already.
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
                    // findSpecial names the lookup class as the special caller, so the lookup must
                    // have private access to it. The full-privilege MethodHandles.lookup() passed
                    // in from this class provides that.
                    handle = lookup.findSpecial(ownerClass, methodName, methodType, lookup.lookupClass());
                    break;
                }
                case 184: {
                    handle = lookup.findStatic(ownerClass, methodName, methodType);
                    break;
                }
                case 185: {
                    // Interface calls go through findVirtual too. The receiver becomes the
                    // handle's first parameter.
                    handle = lookup.findVirtual(ownerClass, methodName, methodType);
                    break;
                }
                default: {
                    throw new Error();
                }
            }
            final MethodHandle target = handle;
            // If the found handle cannot be adapted to type, asType throws
            // WrongMethodTypeException, and the catch below wraps it.
            return new ConstantCallSite(target.asType(type));
        }
        catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }

    /**
     * Reads cell 0 and, if it is empty, builds the site with Linkage.site and stores it with keep.
     * A LinkageError during linking is stored instead, so every later call rethrows that same
     * error from get() rather than retrying.
     */
    private static void invokeSite0(final World world, final Location center, final Sound sound, final float volume, final float pitch) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // arguments[2] here is soundType(), the type Linkage.site checks the site's target
                // against. Opcode 185 selects the findVirtual branch.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\uaa74\uaa68\uaa7e\uaa36\uaa7d\uaa6b\uaa76\uaa77\uaa7a\uaa66\uaa3f\uaa47\uaa78\uaa64\uaa79\uaa70", "\uaa6b\uaa76\uaa78\uaa61\uaa4c\uaa71\uaa68\uaa72\uaa77", "\uaa33\uaa56\uaa76\uaa6a\uaa78\uaa31\uaa7f\uaa69\uaa78\uaa79\uaa78\uaa64\uaa38\uaa5a\uaa7a\uaa77\uaa6a\uaa7e\uaa60\uaa67\uaa61\uaa35\uaa41\uaa63\uaa71\uaa65\uaa2e\uaa62\uaa72\uaa6d\uaa6e\uaa6d\uaa4f\uaa15\uaa6a\uaa57\uaa4a\uaa50\uaa59\uaa07\uaa75\uaa74\uaa18\uaa66", 185, 43547), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument types to match soundType() exactly: World,
        // Location, Sound and two primitive floats, with a void result.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(world, center, sound, volume, pitch);
        }
        catch (Throwable thrown) {
            // A throwable from the target, or the stored error rethrown by get(), leaves
            // unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Finds this class's $$indy_bootstrap once and keeps it in cell 1 for both sites.
     * Linkage.failure turns a lookup failure into a LinkageError and stores it, so both sites then
     * fail with that same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BeaconSoundTask.class, "$$indy_bootstrap", bootstrapType()), null);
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
        // This must match $$indy_bootstrap's parameters exactly, including the two primitive ints.
        // A mismatch makes findStatic throw NoSuchMethodException, which is stored as
        // NoSuchMethodError.
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE });
    }

    private static MethodType soundType() {
        // Both sites are linked with this type and checked against it.
        return MethodType.methodType(Void.TYPE, new Class[] { World.class, Location.class, Sound.class, Float.TYPE, Float.TYPE });
    }

    private static void invokeSite1(final World world, final Location center, final Sound sound, final float volume, final float pitch) {
        // Takes the same steps as invokeSite0 but uses cell 2, so the two sites link and fail
        // independently.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\u400f\u4013\u4005\u404d\u4006\u4010\u400d\u400c\u4001\u401d\u4044\u403c\u4003\u401f\u4002\u400b", "\u4010\u400d\u4003\u401a\u4037\u400a\u4013\u4009\u400c", "\u4048\u402d\u400d\u4011\u4003\u404a\u4004\u4012\u4003\u4002\u4003\u401f\u4043\u4021\u4001\u400c\u4011\u4005\u401b\u401c\u401a\u404e\u403a\u4018\u400a\u401e\u4055\u4019\u4009\u4016\u4015\u4016\u4034\u406e\u4011\u402c\u4031\u402b\u4022\u407c\u400e\u400f\u4063\u401d", 185, 16480), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(world, center, sound, volume, pitch);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds a resolved value or the linkage error raised while resolving it, once per cell.
    private static final class Linkage
    {
         final LinkageError error;
         final Object value;
         /**
          * Cells 0 and 2 hold the two call sites and cell 1 the bootstrap handle. Only keep writes
          * them, and only into an empty cell.
          */
         static final AtomicReferenceArray<Linkage> cells;

        static {
            cells = new AtomicReferenceArray<Linkage>(3);
        }

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet from null keeps the first result only. If two threads link the same
            // cell at once, the loser's object is dropped, and both return the winner's, read back
            // on the next line.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // The same stored error instance is thrown on every call.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Arguments arrive as lookup, name, type, then the bootstrap's extra values, so
         * arguments[2] is the requested MethodType. A site whose target type differs from it is
         * rejected. Errors pass unchanged, and other throwables become BootstrapMethodError, a
         * LinkageError the callers store.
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
         * Maps a reflective failure to the matching LinkageError. NoSuchMethodException becomes
         * NoSuchMethodError, IllegalAccessException becomes IllegalAccessError, and any other
         * kind, such as ClassNotFoundException, falls back to IncompatibleClassChangeError.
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
            // The new error's cause is the original exception's own cause when it has one, and
            // otherwise the exception itself.
            error.initCause((Throwable) ((thrown.getCause() == null) ? thrown : thrown.getCause()));
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            // The cast to T is unchecked and erased, so the original throwable leaves as it is.
            // Callers write throw pass(...) so the compiler sees that path end.
            throw (T) thrown;
        }
    }
}
