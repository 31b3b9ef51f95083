/*
 * Runs as a Bukkit task that passes a world and a ground target to the enclosing manager's
 * impactFlash. When cell 0 of Linkage is empty, invokeSite first tries to link a call site.
 * bootstrapHandle resolves $$indy_bootstrap by reflection, and Linkage.site calls it with three
 * encrypted strings, opcode 182 and key 1152, then checks that the result is a CallSite of the
 * expected type. The static cells are shared by every instance and each is written at most once,
 * storing either the linked value or the LinkageError raised, so later runs reuse whatever the
 * first attempt produced.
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
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

class IlllllIllllIIIl$6 extends BukkitRunnable {
    final World world;
    final Location groundTarget;
    /**
     * Enclosing manager on which run calls impactFlash; world and groundTarget are fixed by the
     * constructor and passed on unchanged.
     */
    final /* synthetic */ IlllllIllllIIIl manager;
    
    IlllllIllllIIIl$6(final IlllllIllllIIIl manager, final World world, final Location groundTarget) {
        super();
        this.manager = manager;
        this.world = world;
        this.groundTarget = groundTarget;
    }
    
    public void run() {
        invokeSite(this.manager, this.world, this.groundTarget);
    }
    
    private static String decrypt(final String text, final int key) {
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            // XOR with both the key and the index changes each position differently, and applying
            // it twice restores the text; with key 3, 'A' (65) at index 1 gives 65^3^1 = 67, 'C'.
            chars[index] = (char)(chars[index] ^ key ^ index);
        }
        return new String(chars);
    }
    
    // Resolves the encrypted owner, name and descriptor; the opcode selects the kind of lookup.
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String callName, final MethodType callType, final String encryptedOwner, final String encryptedName, final String encryptedDescriptor, final int opcode, final int key) {
        try {
            final String ownerName = decrypt(encryptedOwner, key);
            final String methodName = decrypt(encryptedName, key);
            final String descriptor = decrypt(encryptedDescriptor, key);
            // The owner must be visible to the requesting class's loader; a missing class surfaces
            // as ClassNotFoundException and is wrapped below.
            final Class<?> owner = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            final MethodType methodType = MethodType.fromMethodDescriptorString(descriptor, lookup.lookupClass().getClassLoader());
            final MethodHandle handle;
            switch (opcode) {
                case 183: {
                    // invokespecial
                    handle = lookup.findSpecial(owner, methodName, methodType, lookup.lookupClass());
                    break;
                }
                case 182: {
                    // invokevirtual
                    handle = lookup.findVirtual(owner, methodName, methodType);
                    break;
                }
                case 184: {
                    // invokestatic
                    handle = lookup.findStatic(owner, methodName, methodType);
                    break;
                }
                case 185: {
                    // invokeinterface
                    handle = lookup.findVirtual(owner, methodName, methodType);
                    break;
                }
                default: {
                    // An unknown opcode ends linking here; the handler below catches this Error
                    // and wraps it along with every other failure.
                    throw new Error();
                }
            }
            // ConstantCallSite fixes the target for good, and asType fails with
            // WrongMethodTypeException if the resolved handle cannot be converted to callType.
            return new ConstantCallSite(handle.asType(callType));
        }
        catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }
    
    private static void invokeSite(final IlllllIllllIIIl manager, final World world, final Location groundTarget) {
        Linkage linked = Linkage.cells.get(0);
        // An empty cell 0 means no link attempt has finished yet; once it holds a site or an
        // error, linking is not tried again.
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", callSiteType(), "\u04e3\u04ee\u04ef\u04ad\u04e9\u04e0\u04f4\u04e8\u04e7\u04fa\u04fe\u04ee\u04fe\u04a3\u04eb\u04fb\u04f5\u04e3\u04fc\u04f2\u04f8\u04d8\u04f7\u04fe\u04f6\u04b7\u04ea\u04e9\u04f9\u04ee\u04ea\u04f6\u04c7\u04c4\u04e7\u04d5\u04c1\u04cb\u04d2\u0489\u04c5\u04c8\u04c4\u04ca\u04cb\u04c8\u04dc\u04dc\u049e\u04f8\u04de\u04df\u04d8\u04d9\u04da\u04fe\u04d4\u04d5\u04d6\u04d7\u04f5\u04f4\u04f7\u04d3", "\u04e5\u04f9\u04e7\u04e0\u04f1\u04f1\u04e3\u04ca\u04e9\u04e0\u04e4\u04c9\u04e9\u04ec\u04e3\u04d8\u04f9\u04e1\u04f7\u04fc\u04e1\u04e1", "\u04a8\u04cd\u04ed\u04f1\u04e3\u04aa\u04e4\u04f2\u04e3\u04e2\u04e3\u04ff\u04a3\u04da\u04e1\u04fd\u04fc\u04f5\u04a9\u04df\u04fb\u04e7\u04f1\u04b8\u04fa\u04ec\u04f1\u04f0\u04f5\u04e9\u04b1\u04d3\u04cf\u04c2\u04c3\u04d7\u04cd\u04ca\u04c8\u049c\u0481\u04ff", 182, 1152), null);
            }
            catch (LinkageError error) {
                // Storing the error instead of throwing it lets impactFlash below run even when
                // linking fails.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            manager.impactFlash(world, groundTarget);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(IlllllIllllIIIl$6.class, "$$indy_bootstrap", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // failure maps a ReflectiveOperationException to a LinkageError, so cell 1 can
                // hold it like any other linking error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get either returns the cached handle or rethrows the cached error, which invokeSite then
        // records in cell 0.
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType() {
        // Integer.TYPE is the primitive int used for the opcode and key parameters; any mismatch
        // with $$indy_bootstrap's signature makes findStatic throw NoSuchMethodException.
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType callSiteType() {
        final Class<?>[] parameters = { IlllllIllllIIIl.class, World.class, Location.class };
        return MethodType.methodType(Void.TYPE, parameters);
    }
    
    // Caches each linked value, or the error raised while linking it, once per cell.
    private static final class Linkage
    {
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // Only a null cell is replaced, so the first stored Linkage wins, and a thread that
            // loses a race drops its own and returns the winner's.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // LinkageErrors such as BootstrapMethodError keep their type, and any other Error
                // is rethrown as well; checked and runtime exceptions become BootstrapMethodError.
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
                // invoke on an identity handle for the class in arguments[2] casts the bootstrap's
                // result to that type, so a mismatched value raises ClassCastException, which then
                // becomes BootstrapMethodError.
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // The original cause is chained, or the exception itself when it has none, so the
            // underlying failure stays visible in stack traces.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            // Cell 0 keeps the call site and cell 1 the bootstrap handle; both start null.
            cells = new AtomicReferenceArray<Linkage>(2);
        }
    }
}
