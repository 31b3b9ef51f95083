/*
 * Holds a living entity in place for a set number of seconds as a repeating Bukkit task. Each run
 * teleports it to a slightly jittered copy of the freeze location, refreshes its freeze ticks and
 * spawns cloud and aqua dust particles. The task cancels itself when the target dies, when its
 * tick count reaches durationSeconds times 20, when the target is in a different world from the
 * freeze location, or when it is more than 2 blocks away. run reaches Bukkit and the JDK through
 * small static wrappers. Most wrappers first make sure their own slot in Linkage.cells holds a
 * record built by invoking the handle from bootstrapHandle, and then make the call directly.
 */
package com.evrolor.eternalMain.prestigeEvent.listeners;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run either ends the task or snaps the target back near freezeLocation. The only per-run
 * state is the ticks counter, so one instance serves one freeze.
 */
class FreezeTask extends BukkitRunnable {
    final LivingEntity target;
    final int durationSeconds;
    /**
     * Anchor position for the hold. It is never changed, because each jitter is applied to a
     * clone.
     */
    final Location freezeLocation;
    /**
     * Receives the particle spawns; the leave-world check reads the world from freezeLocation
     * instead.
     */
    final World world;
    /**
     * Elapsed game ticks, advanced by 2 per successful run rather than 1, so the duration check
     * assumes the task is scheduled every two ticks.
     */
    int ticks = 0;

    FreezeTask(LivingEntity target, int durationSeconds, Location freezeLocation, World world) {
        this.target = target;
        this.durationSeconds = durationSeconds;
        this.freezeLocation = freezeLocation;
        this.world = world;
    }

    @Override
    public void run() {
        // Checked first so a dead entity is never teleported or given freeze ticks.
        if (target.isDead()) {
            this.cancel();
            return;
        }
        // Per-second tick factor
        int factor = 20;
        // For example, durationSeconds 5 gives a limit of 100, reached after 50 runs at 2 ticks
        // each; a zero or negative duration cancels on the first run.
        if (ticks >= durationSeconds * factor) {
            this.cancel();
            return;
        }
        Location loc = location(target);
        // Worlds are compared by reference, and this check comes before distance because Bukkit's
        // Location.distance throws when the two locations are in different worlds.
        if (currentWorld(loc) != freezeWorld(freezeLocation)) {
            // Target left the freeze location's world
            cancelTask(this);
            return;
        }
        // Within 2 blocks the hold continues; once the target is farther away the task ends
        // instead of pulling it back.
        if (distance(loc, freezeLocation) <= 2) {
            // Math.random is in [0,1), so each offset lies in [-0.05, 0.05); for example, a draw
            // of 0.8 gives 0.3 * 0.1 = 0.03.
            double offsetX = (randomX() - 0.5) * 0.1;
            double offsetZ = (randomZ() - 0.5) * 0.1;
            // Location.add changes the location it is called on, so the anchor is cloned first;
            // without the copy, jitter would pile up in freezeLocation across runs.
            Location freezeJitter = offset(copy(freezeLocation), offsetX, 0, offsetZ);
            target.teleport(freezeJitter);
            // Reset to the full duration on every run so the freeze effect does not wear off while
            // the hold lasts.
            target.setFreezeTicks(durationSeconds * 20);
            // Both particle bursts use loc, the position read before the teleport.
            world.spawnParticle(Particle.CLOUD, loc, 1, 0, 0, 0, 0.1);
            spawnParticleData(world, Particle.DUST, loc, 5, 0.25, 0.25, 0.25, 0, new Particle.DustOptions(Color.AQUA, 1.0F));
            ticks += 2;
        } else {
            // Same outcome as cancelTask: the runnable is cancelled.
            stopTask(this);
        }
    }
    /**
     * Folds the characters into a base-31 polynomial with int wraparound; for example, "ab" gives
     * 97, then 31*97 + 98 = 3105.
     */
    private static int computeHash(String string) {
        // Simple string hash (similar to Java's String.hashCode)
        int h = 0;
        for (int i = 0; i < length(string); i++) {
            h = 31 * h + (int) charAt(string, i);
        }
        return h;
    }
    /**
     * Created lazily with 1024 entries and indexed by the caller's number, so an index outside
     * 0..1023 throws.
     */
    private static String[] decryptCache;
    /**
     * Maps each char to one byte using its position j and the length n, then builds a String from
     * the bytes. The result is cached per index and returned unchanged on later calls, whatever
     * encStr is then.
     */
    private static String decryptEntry(int i, String encStr) {
        if (decryptCache == null) {
            decryptCache = new String[1024];
        }
        if (decryptCache[i] != null) {
            return decryptCache[i];
        }
        char[] chars = encStr.toCharArray();
        byte[] out = new byte[chars.length];
        for (int j = 0, n = chars.length; j < n; j++) {
            char c = chars[j];
            // Reverses the per-character encoding: position/length shift, bit mixing, position offset
            int shifted = (c - 0x8000 - j + n) % 256;
            // Rotates the low 8 bits right by three: bits shifted out at the bottom re-enter at
            // the top, and the mask drops everything above bit 7.
            int mixed = ((shifted >>> 3) | (shifted << 5)) & 0xFF;
            int value = (mixed - j * 7 - 13) % 256;
            // Java's % keeps the dividend's sign, so a negative remainder is lifted into 0..255
            // before the byte cast.
            if (value < 0)
                value += 256;
            out[j] = (byte) value;
        }
        String res;
        try {
            res = new String(out, "");
        } catch (Exception e) {
            res = "";
        }
        decryptCache[i] = res;
        return res;
    }
    /**
     * XORs each char with the mask and its own index. Because XOR undoes itself, applying it twice
     * with the same mask restores the input; for example, 'A' (65) at index 1 with mask 2 becomes
     * 65^3 = 66.
     */
    private static String decodeName(String enc, int mask) {
        char[] out = enc.toCharArray();
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (out[i] ^ mask ^ i);
        }
        return new String(out);
    }
    // Resolves the encoded owner, name and descriptor to a method handle of the given invoke kind
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String dynamicMethodName, MethodType dynamicMethodType, String owner, String name, String desc, int kind, int mask) {
        try {
            String cls = decodeName(owner, mask);
            String methodName = decodeName(name, mask);
            String descriptor = decodeName(desc, mask);
            // Loads and initializes the owner class through the caller's class loader, so the
            // class found is the one the caller sees.
            Class<?> c = Class.forName(cls, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(descriptor, caller.lookupClass().getClassLoader());
            MethodHandle mh;
            switch (kind) {
                case 184: // invokestatic
                    mh = caller.findStatic(c, methodName, mt);
                    break;
                case 182: // invokevirtual
                case 185: // invokeinterface
                    mh = caller.findVirtual(c, methodName, mt);
                    break;
                case 183: // invokespecial
                    // Passing the caller class as the special caller makes the handle early-bound,
                    // so it skips overriding methods just as invokespecial does.
                    mh = caller.findSpecial(c, methodName, mt, caller.lookupClass());
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the found handle to the call site's type, and a constant site keeps
            // that target fixed once linked.
            return new ConstantCallSite(mh.asType(dynamicMethodType));
        } catch (Throwable t) {
            // Checked and unchecked failures alike leave as a RuntimeException wrapping the cause.
            throw new RuntimeException(t);
        }
    }
    /**
     * Like the wrappers below it, this fills its own slot on first use and then makes the call
     * directly. Errors thrown by that call are rethrown unwrapped through Linkage.pass.
     */
    private static int toInt(String p0) {
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
            try {
                // site turns non-Error bootstrap failures into BootstrapMethodError, a
                // LinkageError, so those failures are caught and stored here as well.
                l = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 2507), null);
            } catch (LinkageError e) {
                l = Linkage.keep(0, null, e);
            }
        }
        try {
            return computeHash(p0);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    /**
     * Caches the bootstrap lookup in slot 1. A reflective failure is converted to the matching
     * LinkageError and stored, and get rethrows it on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage l = Linkage.cells.get(1);
        if (l == null)
            try {
                l = Linkage.keep(1, MethodHandles.lookup().findStatic(FreezeTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                l = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                l = Linkage.keep(1, null, e);
            }   
        return (MethodHandle)l.get();
    }
    
    /**
     * Mirrors the parameters of $$indy_bootstrap: lookup, name, type, three encoded strings, the
     * invoke kind and the mask.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class });
    }
    
    /**
     * Shared by toInt and length, since a virtual String.length handle also takes the String first
     * and returns int.
     */
    private static MethodType stringToIntType() {
        return MethodType.methodType(int.class, new Class[] { String.class });
    }
    /**
     * Uses slot 2 and delegates to decryptEntry, so index p0 must fall within the 1024-entry
     * cache.
     */
    private static String stringFor(int p0, String p1) {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringToStringType(), "", "", "", 184, 15289), null);
            } catch (LinkageError e) {
                l = Linkage.keep(2, null, e);
            }
        }
        try {
            return decryptEntry(p0, p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType intStringToStringType() {
        return MethodType.methodType(String.class, new Class[] { int.class, String.class });
    }
    /**
     * Uses slot 3 and is linked as an interface call, matching Bukkit's LivingEntity interface.
     */
    private static Location location(LivingEntity p0) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", entityToLocationType(), "", "", "", 185, 15576), null);
            } catch (LinkageError e) {
                l = Linkage.keep(3, null, e);
            }
        }
        try {
            return p0.getLocation();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    /**
     * Receiver-first shape, because a virtual or interface handle takes its receiver as the first
     * argument.
     */
    private static MethodType entityToLocationType() {
        return MethodType.methodType(Location.class, new Class[] { LivingEntity.class });
    }
    /**
     * Slots 4 and 5 stay separate entries even though currentWorld and freezeWorld make the same
     * getWorld call.
     */
    private static World currentWorld(Location p0) {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToWorldType(), "", "", "", 182, 21369), null);
            } catch (LinkageError e) {
                l = Linkage.keep(4, null, e);
            }
        }
        try {
            return p0.getWorld();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType locationToWorldType() {
        return MethodType.methodType(World.class, new Class[] { Location.class });
    }
    private static World freezeWorld(Location p0) {
        Linkage l = Linkage.cells.get(5);
        if (l == null) {
            try {
                l = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToWorldType(), "", "", "", 182, 44392), null);
            } catch (LinkageError e) {
                l = Linkage.keep(5, null, e);
            }
        }
        try {
            return p0.getWorld();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    /**
     * cancelTask and stopTask share one method type but keep slots 6 and 13 apart.
     */
    private static void cancelTask(FreezeTask p0) {
        Linkage l = Linkage.cells.get(6);
        if (l == null) {
            try {
                l = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskToVoidType(), "", "", "", 182, 17799), null);
            } catch (LinkageError e) {
                l = Linkage.keep(6, null, e);
            }
        }
        try {
            p0.cancel();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType taskToVoidType() {
        return MethodType.methodType(void.class, new Class[] { FreezeTask.class });
    }
    /**
     * run calls this only after confirming that both locations share a world.
     */
    private static double distance(Location p0, Location p1) {
        Linkage l = Linkage.cells.get(7);
        if (l == null) {
            try {
                l = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", distanceType(), "", "", "", 182, 54840), null);
            } catch (LinkageError e) {
                l = Linkage.keep(7, null, e);
            }
        }
        try {
            return p0.distance(p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType distanceType() {
        return MethodType.methodType(double.class, new Class[] { Location.class, Location.class });
    }
    /**
     * randomX and randomZ each take a fresh Math.random value, so the X and Z jitter are
     * independent.
     */
    private static double randomX() {
        Linkage l = Linkage.cells.get(8);
        if (l == null) {
            try {
                l = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(), "", "", "", 184, 3751), null);
            } catch (LinkageError e) {
                l = Linkage.keep(8, null, e);
            }
        }
        try {
            return Math.random();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType noArgDoubleType() {
        return MethodType.methodType(double.class, new Class[0]);
    }
    private static double randomZ() {
        Linkage l = Linkage.cells.get(9);
        if (l == null) {
            try {
                l = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(), "", "", "", 184, 54807), null);
            } catch (LinkageError e) {
                l = Linkage.keep(9, null, e);
            }
        }
        try {
            return Math.random();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    /**
     * Changes and returns p0 itself, which is why run passes a clone.
     */
    private static Location offset(Location p0, double p1, double p2, double p3) {
        Linkage l = Linkage.cells.get(10);
        if (l == null) {
            try {
                l = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetType(), "", "", "", 182, 25598), null);
            } catch (LinkageError e) {
                l = Linkage.keep(10, null, e);
            }
        }
        try {
            return p0.add(p1, p2, p3);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType offsetType() {
        return MethodType.methodType(Location.class, new Class[] { Location.class, double.class, double.class, double.class });
    }
    private static Location copy(Location p0) {
        Linkage l = Linkage.cells.get(11);
        if (l == null) {
            try {
                l = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToLocationType(), "", "", "", 182, 17975), null);
            } catch (LinkageError e) {
                l = Linkage.keep(11, null, e);
            }
        }
        try {
            return p0.clone();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType locationToLocationType() {
        return MethodType.methodType(Location.class, new Class[] { Location.class });
    }
    /**
     * The dust options go in as the trailing data object, and p7 is the extra value, passed as 0
     * for the dust burst.
     */
    private static void spawnParticleData(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7, Object p8) {
        Linkage l = Linkage.cells.get(12);
        if (l == null) {
            try {
                l = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 185, 62327), null);
            } catch (LinkageError e) {
                l = Linkage.keep(12, null, e);
            }
        }
        try {
            p0.spawnParticle(p1, p2, p3, p4, p5, p6, p7, p8);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    /**
     * The data parameter is typed Object so any particle data class fits the one handle type.
     */
    private static MethodType spawnParticleType() {
        return MethodType.methodType(void.class, new Class[] { World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class });
    }
    private static void stopTask(FreezeTask p0) {
        Linkage l = Linkage.cells.get(13);
        if (l == null) {
            try {
                l = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskToVoidType(), "", "", "", 182, 3776), null);
            } catch (LinkageError e) {
                l = Linkage.keep(13, null, e);
            }
        }
        try {
            p0.cancel();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    /**
     * Slots 14 and 15 back computeHash's loop, where length is read again on every iteration.
     */
    private static int length(String p0) {
        Linkage l = Linkage.cells.get(14);
        if (l == null) {
            try {
                l = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 38841), null);
            } catch (LinkageError e) {
                l = Linkage.keep(14, null, e);
            }
        }
        try {
            return p0.length();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static char charAt(String p0, int p1) {
        Linkage l = Linkage.cells.get(15);
        if (l == null) {
            try {
                l = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntToCharType(), "", "", "", 182, 34884), null);
            } catch (LinkageError e) {
                l = Linkage.keep(15, null, e);
            }
        }
        try {
            return p0.charAt(p1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        } 
    }
    private static MethodType stringIntToCharType() {
        return MethodType.methodType(char.class, new Class[] { String.class, int.class });
    }
    private static final class Linkage {
        /**
         * Sixteen slots, one per wrapper, and compareAndSet writes each slot at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);
        
        final Object value;
        
        final LinkageError error;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * If two threads race, the loser's record is dropped and both return the first stored
         * entry.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }
        
        /**
         * A stored failure is rethrown every time, so a failed link keeps failing instead of being
         * retried.
         */
        Object get() {
            if (this.error != null)
                throw this.error; 
            return this.value;
        }
        
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                    throw new ClassCastException(); 
                // args[2] is the requested MethodType, and a site whose target has any other type
                // is rejected.
                if (!((CallSite)result).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException(); 
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            } 
        }
        
        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. It then
         * passes the bootstrap's result through an identity handle for class args[2], which casts
         * the result to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap
                        .type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError(); 
                return MethodHandles.identity((Class)args[2])
                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            } 
        }
        
        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the checks run in
         * order, a later match replaces an earlier one, and IncompatibleClassChangeError is the
         * default.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError)
                return (LinkageError)e.getCause(); 
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage()); 
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage()); 
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage()); 
            error.initCause((e.getCause() == null) ? e : e.getCause());
            return error;
        }
        
        /**
         * Rethrows t unchanged, checked or not, because the cast to T is erased. The
         * RuntimeException return type lets callers write throw pass(t), though the method never
         * returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
}
