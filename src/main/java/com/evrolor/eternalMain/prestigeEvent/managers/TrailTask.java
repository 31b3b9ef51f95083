/*
 * Draws a particle trail that glides from a circle centre toward a player over a fixed number of
 * scheduler ticks, then stops and notifies the manager. Each run() call eases a progress value,
 * interpolates a point between the two locations and spawns dust and end-rod particles there
 * through the manager. Every other call is routed through a static helper that first tries once to
 * link a call site, records the result or error in a shared Linkage cell, and then makes the plain
 * direct call. A separate pair of helpers hashes text and unscrambles it into a static cache.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

// Task that moves a particle trail from the circle center to the player
    class TrailTask extends BukkitRunnable {
        /**
         * Target of both particle spawns and the completion callback; run() never spawns particles
         * itself.
         */
        final llIlIIIIlIIIllI manager;
        final Player player;
        /**
         * Only carried through so it can be handed back in the completion callback.
         */
        final llIlIIIIlIIIllI.AstryxTeam team;
        /**
         * Trail start (circleCenter) and end (playerLoc); both are read again on every tick.
         */
        final Location playerLoc, circleCenter;
        final World world;
        final Color trailColor;

        /**
         * Advances by one per run() call; reaching totalSteps ends the trail.
         */
        int step = 0;
        /**
         * run() executes totalSteps + 1 times: steps 0 to 14 draw particles and the 16th call
         * finishes without drawing.
         */
        final int totalSteps = 15; // steps to reach the player

        /**
         * Shared by all instances, created on first decrypt, with one slot per index so each index
         * is unscrambled once.
         */
        private static String[] drmCache;

        TrailTask(llIlIIIIlIIIllI manager, Player player, llIlIIIIlIIIllI.AstryxTeam team,
                  Location circleCenter, Location playerLoc,
                  World world, Color trailColor) {
            this.manager = manager;
            this.player = player;
            this.team = team;
            this.circleCenter = circleCenter;
            this.playerLoc = playerLoc;
            this.world = world;
            this.trailColor = trailColor;
        }

        /**
         * Must be scheduled as a repeating task; each call draws one point, and the task cancels
         * itself only after the final step.
         */
        @Override public void run() {
            if (step >= totalSteps) {
                // Cancelling comes before the callback, so the task is already stopped by the time
                // the manager reacts.
                finish(this);
                onTrailFinished(manager, player, team);
                return;
            }

            // Ease-out cubic: step 7 gives progress 0.4667, 1 - 0.5333^3 = 0.848, so the trail
            // covers most of the distance early and slows near the end.
            double progress = step / (double) totalSteps;
            // Smooth ease-out curve
            double eased = 1.0 - pow(1.0 - progress, 3.0);

            // Interpolate from circle center to player
            double x = readCenterX(circleCenter) + (readPlayerX(playerLoc) - readCenterX2(circleCenter)) * eased;
            double y = readCenterY(circleCenter) + (playerLoc.getY() - circleCenter.getY()) * eased;
            double z = circleCenter.getZ() + (readPlayerZ(playerLoc) - circleCenter.getZ()) * eased;
            // At step 14 eased is about 0.9997, so the last drawn point sits just short of
            // playerLoc; step 0 draws at the centre.
            Location particleLoc = new Location(world, x, y, z);

            // Dust uses the trail colour at size 1.8 with a 0.1 spread on each axis and no extra
            // speed.
            int dustCount = 5;
            manager.spawnParticleToAll(world, particleLoc, Particle.DUST,
                    dustCount, 0.1, 0.1, 0.1,
                    0.0, new Particle.DustOptions(trailColor, 1.8f));

            // End-rod particles take no extra data, hence the null, and get a slight 0.02 speed.
            int endRodCount = 2;
            spawnEndRod(manager, world, particleLoc, Particle.END_ROD,
                    endRodCount, 0.05, 0.05, 0.05, 0.02, null);

            // Incremented after drawing, so the tick that sees step == totalSteps is the finishing
            // one.
            step += 1;
        }

/**
 * Same polynomial as String.hashCode with int wraparound: "ab" gives 97 * 31 + 98 = 3105; an empty
 * string gives 0.
 */
private static int $$drm_hash(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++)
            h = h * 31 + readChar(s, i);
        return h;
    }
/**
 * idx must be in 0..1023 or the cache lookup throws; a cached idx returns its earlier result and
 * ignores b.
 */
private static String $$drm_decrypt(int idx, String b) {
            if (drmCache == null) drmCache = new String[1024];
            if (drmCache[idx] != null) return drmCache[idx];
            char[] c = b.toCharArray(); byte[] d = new byte[c.length];
            // Undo the per-character scrambling
            for (int j = 0, n = c.length; j < n; j++) {
                // Removes a 0x8000 offset and a shift that depends on position and length, then
                // keeps the low byte; the & 0xFF below clears any sign bits.
                int v = (c[j] - 0x8000 - j + n) % 256;
                // Rotates the 8-bit value right by 3: 0b00001000 becomes 0b00000001.
                v = (v >>> 3 | v << 5) & 0xFF;
                // Removes a further per-position offset of j * 7 + 13; the next line brings
                // negative remainders back into 0..255.
                v = (v - j * 7 - 13) % 256;
                if (v < 0) v += 256;
                d[j] = (byte) v;
            }
            String s;
            // If building the string throws, the literal fallback is cached instead, so the
            // failure is remembered for that index as well.
            try { s = new String(d, ""); } catch (Exception e) { s = ""; }
            drmCache[idx] = s;
            return s;
        }
        /**
         * XORs each char with the key and its index; the operation is its own inverse, so applying
         * it twice with the same key restores the input.
         */
        private static String indyDecrypt(String s, int key) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++)
        c[i] = (char)(c[i] ^ key ^ i);
        return new String(c);
        }
        /**
         * Bootstrap for a dynamic call site: decodes owner class, member name and descriptor,
         * resolves a method handle with the caller's lookup and class loader, and fixes it to the
         * requested call-site type.
         */
        public static CallSite $$indy_bootstrap(
        MethodHandles.Lookup caller, String dynName, MethodType type,
        String encO, String encI, String encD, int opcode, int key) {
        try {
        String owner = indyDecrypt(encO, key);
        String name  = indyDecrypt(encI, key);
        String desc  = indyDecrypt(encD, key);

        // Passing true runs the owner's static initialiser if it has not run yet.
        Class<?> o = Class.forName(owner, true,
        caller.lookupClass().getClassLoader());
        MethodType mt = MethodType.fromMethodDescriptorString(desc,
        caller.lookupClass().getClassLoader());
        MethodHandle mh;
        // The opcode values are the JVM's invokevirtual (0xB6), invokespecial (0xB7), invokestatic
        // (0xB8) and invokeinterface (0xB9); interface calls are resolved as virtual.
        switch (opcode) {
        case 0xB6: mh = caller.findVirtual(o, name, mt); break;
        case 0xB7: mh = caller.findSpecial(o, name, mt, caller.lookupClass()); break;
        case 0xB8: mh = caller.findStatic(o, name, mt); break;
        case 0xB9: mh = caller.findVirtual(o, name, mt); break;
        default:   throw new Error();
        }
        // asType adapts the handle to the call site's type; any failure in decoding, loading or
        // lookup comes out wrapped in a RuntimeException.
        return new ConstantCallSite(mh.asType(type));
        } catch (Throwable t) { throw new RuntimeException(t); }
        }

/**
 * Linking runs once per cell: the first caller stores either the linked value or the LinkageError,
 * and the receiver.cancel() call below runs whichever was stored.
 */
private static void finish(TrailTask receiver) {
            Linkage cached = Linkage.cells.get(0);
            // A LinkageError from bootstrapHandle or link is caught here and recorded in cell 0;
            // other Errors propagate.
            if (cached == null) {
                try {
                    cached = Linkage.store(0, Linkage.link(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        finishType(), "", "", "", 182, 37164), null);
                } catch (LinkageError e) { cached = Linkage.store(0, null, e); }
            }
            try {
                receiver.cancel();
            } catch (Throwable t) { throw Linkage.pass(t); }
        }
        /**
         * Looks up the bootstrap handle once and keeps it in cell 1; reflective failures become
         * LinkageErrors through Linkage.failure.
         */
        private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if (cached == null) {
        try {
        cached = Linkage.store(1, MethodHandles.lookup().findStatic(TrailTask.class,
        "", bootstrapType()), null);
        } catch (ReflectiveOperationException e) {
        cached = Linkage.store(1, null, Linkage.failure(e));
        } catch (LinkageError e) { cached = Linkage.store(1, null, e); }
        }
        // If cell 1 holds an error, get() throws it, and the calling helper catches it as its own
        // linkage failure.
        return (MethodHandle) cached.get();
        }
        /**
         * Matches the parameter list of $$indy_bootstrap: lookup, name, type, three encoded
         * strings, opcode and key.
         */
        private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{ MethodHandles.Lookup.class,
        String.class, MethodType.class, String.class, String.class, String.class, int.class,
        int.class });
        }

private static MethodType finishType() {
            return MethodType.methodType(void.class,
                new Class<?>[]{ TrailTask.class });
        }
/**
 * Same link-once pattern in cell 2, then the direct call to the manager's completion handler; any
 * throwable passes through unchanged via Linkage.pass.
 */
private static void onTrailFinished(llIlIIIIlIIIllI manager, Player p, llIlIIIIlIIIllI.AstryxTeam t) {
                Linkage cached = Linkage.cells.get(2);
                if (cached == null) {
                    try {
                        cached = Linkage.store(2, Linkage.link(bootstrapHandle(),
                            MethodHandles.lookup(), "",
                            onTrailFinishedType(), "", "", "", 182, 45007), null);
                    } catch (LinkageError e) { cached = Linkage.store(2, null, e); }
                }
                try {
                    manager.onTrailFinished(p, t);
                } catch (Throwable e) { throw Linkage.pass(e); }
            }
private static MethodType onTrailFinishedType() {
                return MethodType.methodType(void.class,
                    new Class<?>[]{ llIlIIIIlIIIllI.class, Player.class,
                        llIlIIIIlIIIllI.AstryxTeam.class });
            }
/**
 * Cell 3, linked with the static-call opcode 184, then computes Math.pow directly.
 */
private static double pow(double a, double b) {
                Linkage cached = Linkage.cells.get(3);
                if (cached == null) {
                    try {
                        cached = Linkage.store(3, Linkage.link(bootstrapHandle(),
                            MethodHandles.lookup(), "",
                            powType(), "", "", "", 184, 58209), null);
                    } catch (LinkageError e) { cached = Linkage.store(3, null, e); }
                }
                try {
                    return Math.pow(a, b);
                } catch (Throwable e) { throw Linkage.pass(e); }
            }
private static MethodType powType() {
                return MethodType.methodType(double.class,
                    new Class<?>[]{ double.class, double.class });
            }
/**
 * Cells 4 to 8 each guard one coordinate read; this one returns the x of whatever Location it is
 * given.
 */
private static double readCenterX(Location val) {
                    Linkage cached = Linkage.cells.get(4);
                    if (cached == null) {
                        try {
                            cached = Linkage.store(4, Linkage.link(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                locationGetterType(), "", "", "", 182, 46485), null);
                        } catch (LinkageError e) { cached = Linkage.store(4, null, e); }
                    }
                    try {
                        return val.getX();
                    } catch (Throwable e) { throw Linkage.pass(e); }
                }
/**
 * Shared descriptor for the five coordinate readers: a Location in, a double out.
 */
private static MethodType locationGetterType() {
                    return MethodType.methodType(double.class,
                        new Class<?>[]{ Location.class });
                }
private static double readPlayerX(Location val) {
                    Linkage cached = Linkage.cells.get(5);
                    if (cached == null) {
                        try {
                            cached = Linkage.store(5, Linkage.link(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                locationGetterType(), "", "", "", 182, 22076), null);
                        } catch (LinkageError e) { cached = Linkage.store(5, null, e); }
                    }
                    try {
                        return val.getX();
                    } catch (Throwable e) { throw Linkage.pass(e); }
                }
/**
 * Returns the same getX() value as readCenterX but links through its own cell 6.
 */
private static double readCenterX2(Location val) {
                    Linkage cached = Linkage.cells.get(6);
                    if (cached == null) {
                        try {
                            cached = Linkage.store(6, Linkage.link(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                locationGetterType(), "", "", "", 182, 36108), null);
                        } catch (LinkageError e) { cached = Linkage.store(6, null, e); }
                    }
                    try {
                        return val.getX();
                    } catch (Throwable e) { throw Linkage.pass(e); }
                }
private static double readCenterY(Location val) {
                    Linkage cached = Linkage.cells.get(7);
                    if (cached == null) {
                        try {
                            cached = Linkage.store(7, Linkage.link(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                locationGetterType(), "", "", "", 182, 43041), null);
                        } catch (LinkageError e) { cached = Linkage.store(7, null, e); }
                    }
                    try {
                        return val.getY();
                    } catch (Throwable e) { throw Linkage.pass(e); }
                }
/**
 * Cell 8; returns the z coordinate of the given Location.
 */
private static double readPlayerZ(Location val) {
                    Linkage cached = Linkage.cells.get(8);
                    if (cached == null) {
                        try {
                            cached = Linkage.store(8, Linkage.link(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                locationGetterType(), "", "", "", 182, 32320), null);
                        } catch (LinkageError e) { cached = Linkage.store(8, null, e); }
                    }
                    try {
                        return val.getZ();
                    } catch (Throwable e) { throw Linkage.pass(e); }
                }
/**
 * Cell 9; forwards all nine arguments unchanged to the manager's spawnParticleToAll, the receiver
 * being the extra first parameter in spawnType.
 */
private static void spawnEndRod(llIlIIIIlIIIllI r, World p0, Location p1, Particle p2, int p3, double p4, double p5, double p6, double p7, Object p8) {
                Linkage cached = Linkage.cells.get(9);
                if (cached == null) {
                    try {
                        cached = Linkage.store(9, Linkage.link(bootstrapHandle(),
                            MethodHandles.lookup(), "",
                            spawnType(), "", "", "", 182, 44866), null);
                    } catch (LinkageError e) { cached = Linkage.store(9, null, e); }
                }
                try {
                    r.spawnParticleToAll(p0, p1, p2, p3, p4, p5, p6, p7, p8);
                } catch (Throwable e) { throw Linkage.pass(e); }
            }
private static MethodType spawnType() {
  return MethodType.methodType(void.class,
      new Class<?>[]{ llIlIIIIlIIIllI.class, World.class, Location.class,
                      Particle.class, int.class, double.class, double.class,
                      double.class, double.class, Object.class });
}
/**
 * Cell 10, static opcode 184, then delegates to $$drm_hash.
 */
private static int hashText(String s) {
                Linkage cached = Linkage.cells.get(10);
                if (cached == null) {
                    try {
                        cached = Linkage.store(10, Linkage.link(bootstrapHandle(),
                            MethodHandles.lookup(), "",
                            stringToIntType(), "", "", "", 184, 50404), null);
                    } catch (LinkageError e) { cached = Linkage.store(10, null, e); }
                }
                try {
                    return $$drm_hash(s);
                } catch (Throwable e) { throw Linkage.pass(e); }
            }
private static MethodType stringToIntType() {
                return MethodType.methodType(int.class,
                    new Class<?>[]{ String.class });
            }
/**
 * Cell 11; delegates to $$drm_decrypt, so the index range and caching rules there apply.
 */
private static String decodeText(int l, String s) {
                    Linkage cached = Linkage.cells.get(11);
                    if (cached == null) {
                        try {
                            cached = Linkage.store(11, Linkage.link(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                intStringToStringType(), "", "", "", 184, 26813), null);
                        } catch (LinkageError e) { cached = Linkage.store(11, null, e); }
                    }
                    try {
                        return $$drm_decrypt(l, s);
                    } catch (Throwable e) { throw Linkage.pass(e); }
                }
private static MethodType intStringToStringType() {
                    return MethodType.methodType(String.class,
                        new Class<?>[]{ int.class, String.class });
                }
/**
 * Cell 12; the plain charAt call throws for an index outside the string.
 */
private static char readChar(String s, int i) {
                    Linkage cached = Linkage.cells.get(12);
                    if (cached == null) {
                        try {
                            cached = Linkage.store(12, Linkage.link(bootstrapHandle(),
                                MethodHandles.lookup(), "",
                                stringIntToCharType(), "", "", "", 182, 32345), null);
                        } catch (LinkageError e) { cached = Linkage.store(12, null, e); }
                    }
                    try {
                        return s.charAt(i);
                    } catch (Throwable e) { throw Linkage.pass(e); }
                }
private static MethodType stringIntToCharType() {
                    return MethodType.methodType(char.class,
                        new Class<?>[]{ String.class, int.class });
                }
// Lazily linked call sites, one cell per helper
private static final class Linkage {
  /**
   * Thirteen slots, one per helper key 0 to 12; a null slot means linking has not been attempted
   * yet.
   */
  static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells
      = new java.util.concurrent.atomic.AtomicReferenceArray<>(13);
  final Object value; final LinkageError error;
  Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
  /**
   * Only the first store for a key wins; later or racing callers get back whatever that first
   * store put in the cell.
   */
  static Linkage store(int key, Object value, LinkageError error) {
    cells.compareAndSet(key, null, new Linkage(value, error));
    return cells.get(key); }
  /**
   * A stored error is rethrown on every read, so a failed link keeps failing the same way.
   */
  Object get() { if (error != null) throw error; return value; }
  /**
   * args[0..2] are the lookup, name and type; the bootstrap must return a CallSite whose target
   * type equals that requested type.
   */
  static Object link(MethodHandle bootstrap, Object... args) {
    try {
      Object result = bootstrap.invokeWithArguments(args);
      if (!(result instanceof CallSite)) throw new ClassCastException();
      // A type mismatch raises WrongMethodTypeException, which the catch below wraps in
      // BootstrapMethodError; Errors escape unwrapped.
      if (!((CallSite) result).getTarget().type().equals(args[2]))
        throw new WrongMethodTypeException();
      return result;
    } catch (Error error) { throw error; } catch (Throwable t) { throw new BootstrapMethodError(t); } }
  /**
   * Requires a bootstrap taking a Lookup first and at least two parameters, then casts its result
   * to the class in args[2] through an identity handle.
   */
  static Object constant(MethodHandle bootstrap, Object... args) {
    try {
      if (bootstrap.type().parameterCount() < 2
          || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
        throw new BootstrapMethodError();
      return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
    } catch (Error error) { throw error; } catch (Throwable t) { throw new BootstrapMethodError(t); } }
  /**
   * Maps a reflective exception to the matching linkage error: access to IllegalAccessError,
   * missing method or field to NoSuchMethodError or NoSuchFieldError, anything else to
   * IncompatibleClassChangeError.
   */
  static LinkageError failure(ReflectiveOperationException e) {
    if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
    LinkageError result = new IncompatibleClassChangeError(e.getMessage());
    if (e instanceof IllegalAccessException) result = new IllegalAccessError(e.getMessage());
    if (e instanceof NoSuchMethodException) result = new NoSuchMethodError(e.getMessage());
    if (e instanceof NoSuchFieldException) result = new NoSuchFieldError(e.getMessage());
    // A cause that is already a LinkageError was returned unchanged above; otherwise the cause, or
    // the exception itself, becomes the new error's cause.
    result.initCause(e.getCause() == null ? e : e.getCause());
    return result; }
  /**
   * Rethrows any throwable, checked ones included, without wrapping, because the cast to T is
   * erased; it never returns, and its return type lets callers write throw Linkage.pass(t).
   */
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; } }
}
