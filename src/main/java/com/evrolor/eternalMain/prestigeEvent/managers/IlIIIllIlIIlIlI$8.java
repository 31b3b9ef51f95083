/*
 * Runs as a Bukkit task whose run passes the stored world and centre to the enclosing manager's
 * launchPlayers through invokeSite. Before that call, the first run links a call site.
 * bootstrapHandle finds $$indy_bootstrap by reflection, and Linkage.site invokes it with three
 * encrypted strings, opcode 182 and key 35766. The bootstrap decrypts those strings, loads the
 * owner class and looks up the handle. Linkage keeps each outcome, a handle, a call site or a
 * LinkageError, in one of two static cells shared by every instance, and each cell is written at
 * most once.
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

class IlIIIllIlIIlIlI$8 extends BukkitRunnable {
    final World world;
    final Location center;
    final /* synthetic */ IlIIIllIlIIlIlI manager;
    
    IlIIIllIlIIlIlI$8(final IlIIIllIlIIlIlI manager, final World world, final Location center) {
        super();
        this.manager = manager;
        this.world = world;
        this.center = center;
    }
    
    /**
     * Delegates to the static invokeSite, so every scheduled instance of this task shares the same
     * linking cache in Linkage.
     */
    public void run() {
        invokeSite(this.manager, this.world, this.center);
    }
    
    private static String decrypt(final String text, final int key) {
        final char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; ++index) {
            // Each char is XORed with both the key and its own index, so applying the same call
            // again restores the text; with key 5, 'a' (97) at index 2 becomes 97^5^2 = 102, 'f',
            // and the same step turns 'f' back into 'a'.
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
            // Passing true runs the owner's static initializers if they have not run yet, and the
            // owner is resolved through the loader of the class that asked for the call site.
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
                    throw new Error();
                }
            }
            // asType adapts the found handle to the call site's declared type and throws
            // WrongMethodTypeException if no conversion fits; a virtual handle takes its receiver
            // as its first parameter, which lines up with the leading manager parameter of
            // callSiteType.
            return new ConstantCallSite(handle.asType(callType));
        }
        catch (Throwable thrown) {
            // Linkage.site treats this RuntimeException as a non-Error throwable and turns it into
            // a BootstrapMethodError, which invokeSite then catches as a LinkageError.
            throw new RuntimeException(thrown);
        }
    }
    
    private static void invokeSite(final IlIIIllIlIIlIlI manager, final World world, final Location center) {
        Linkage linked = Linkage.cells.get(0);
        // Cell 0 is empty only until the first attempt finishes; after that, whether it holds a
        // site or an error, later runs go straight to the manager call.
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", callSiteType(), "\u8bd5\u8bd8\u8bd9\u8b9b\u8bdf\u8bd6\u8bc2\u8bde\u8bd1\u8bcc\u8bc8\u8bd8\u8bc8\u8b95\u8bdd\u8bcd\u8bc3\u8bd5\u8bca\u8bc4\u8bce\u8bee\u8bc1\u8bc8\u8bc0\u8b81\u8bdc\u8bdf\u8bcf\u8bd8\u8bdc\u8bc0\u8bf1\u8bf2\u8bd1\u8be3\u8bf7\u8bfd\u8be4\u8bbf\u8bf3\u8bfe\u8bf2\u8bfc\u8bfd\u8bfe\u8bea\u8bea\u8ba8\u8bce\u8be8\u8bcc\u8bcb\u8bca\u8bec\u8bed\u8bc7\u8be3\u8bc5\u8bc4\u8be6\u8bc2\u8be4\u8bc0", "\u8bd3\u8bcf\u8bc4\u8bd4\u8bdc\u8bd7\u8be7\u8bde\u8bcc\u8bd3\u8bd8\u8bff\u8bd5\u8bc9\u8bdc\u8bdc\u8bd4", "\u8b9e\u8bfb\u8bdb\u8bc7\u8bd5\u8b9c\u8bd2\u8bc4\u8bd5\u8bd4\u8bd5\u8bc9\u8b95\u8bec\u8bd7\u8bcb\u8bca\u8bc3\u8b9f\u8be9\u8bcd\u8bd1\u8bc7\u8b8e\u8bcc\u8bda\u8bc7\u8bc6\u8bc3\u8bdf\u8b87\u8be5\u8bf9\u8bf4\u8bf5\u8be1\u8bfb\u8bfc\u8bfe\u8baa\u8bb7\u8bc9", 182, 35766), null);
            }
            catch (LinkageError error) {
                // A failure from bootstrapHandle or Linkage.site is recorded here rather than
                // thrown, so the manager call below still runs.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            manager.launchPlayers(world, center);
        }
        catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, checked or not; its RuntimeException
            // return type only lets this line be written as a throw.
            throw Linkage.pass(thrown);
        }
    }
    
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        // Cell 1 caches the reflective handle to $$indy_bootstrap, so the lookup is not repeated
        // once it is filled; a cached error is rethrown by get on every later call.
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(IlIIIllIlIIlIlI$8.class, "$$indy_bootstrap", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // The reflection exception is turned into the matching LinkageError, so that it
                // can be stored and rethrown like any other linking error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    
    private static MethodType bootstrapType() {
        final Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }
    
    private static MethodType callSiteType() {
        final Class<?>[] parameters = { IlIIIllIlIIlIlI.class, World.class, Location.class };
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
            // compareAndSet fills a cell only while it is null, so a thread that loses a race gets
            // back the winner's Linkage and all callers see one result.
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
                // arguments[2] is the call type that invokeSite passes, so a target of any other
                // type is rejected.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
                // Needs a bootstrap that takes a Lookup first and at least one more argument; the
                // result is then cast to the class in arguments[2] through an identity handle.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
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
            // IncompatibleClassChangeError is the default; the three exception types tested next
            // are unrelated to each other, so at most one replacement applies.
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
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        // Rethrows any throwable without wrapping it.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T)thrown;
        }
        
        static {
            // Cell 0 holds the linked call site and cell 1 the bootstrap handle.
            cells = new AtomicReferenceArray<Linkage>(2);
        }
    }
}
