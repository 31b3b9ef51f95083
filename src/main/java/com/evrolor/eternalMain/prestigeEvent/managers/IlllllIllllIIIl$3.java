/*
 * Draws an animated particle effect around the cube center of the IlllllIllllIIIl instance it is
 * given, and is meant to be scheduled as a repeating BukkitRunnable. On each run it advances a
 * wave phase, turns every energy ring a little and traces the ring as a circle of particles that
 * alternate between two kinds. It also sometimes adds a quarter-circle arc of sparks. The task
 * cancels itself as soon as the outer object is inactive or has no center. Most Bukkit, collection
 * and math calls go through private static helpers that each first try to link a call site into
 * their own slot of the shared LinkageCell table, then make the plain call directly.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Reads active, cubeCenter and energyRings from the outer instance on every run and writes each
 * ring's rotationAngle back, so ring rotation persists between runs and is visible to the outer
 * object.
 */
class IlllllIllllIIIl$3 extends BukkitRunnable {
    /**
     * Grows by 0.05 on every run that finds a center and a world, and is never reset, so the
     * vertical wave keeps travelling for the life of the task.
     */
    double phase = 0;
    final IlllllIllllIIIl outer;
    /**
     * Created on first use with 1024 slots and shared by all instances; $$drm_decrypt fills each
     * slot once.
     */
    private static String[] decryptCache;

    IlllllIllllIIIl$3(final IlllllIllllIIIl outer) {
        this.outer = outer;
    }

    public void run() {
        // Checking both conditions on every run is what ends the animation: as soon as either
        // fails, the else branch cancels the task.
        if (outer.active && outer.cubeCenter != null) {
            World world = worldOf(outer.cubeCenter);
            // A missing world skips this run without cancelling, so the task retries next time and
            // phase does not advance.
            if (world == null) return;

            phase += 0.05;

            // Walks the outer ring list in order; each element is cast to EnergyRing, so any other
            // element type would throw ClassCastException here.
            Iterator iterator = iteratorOf(outer.energyRings);
            while (hasNext(iterator)) {
                IlllllIllllIIIl.EnergyRing ring = (IlllllIllllIIIl.EnergyRing) nextElement(iterator);
                // The base step of 0.03 radians is scaled per ring. For example, a rotationSpeed
                // of 2 turns that ring 0.06 radians per run, and a negative speed spins it the
                // other way.
                ring.rotationAngle += 0.03 * ring.rotationSpeed;

                // The point count scales with radius: a radius of 2.5 gives (int) 10.0 = 10
                // points, while a radius below 0.25 truncates to 0 and draws no circle, although
                // the spark chance below still applies.
                int particleCount = (int)(ring.radius * 4);
                for (int i = 0; i < particleCount; i += 1) {
                    // Spaces the points evenly and then shifts them by the ring's angle. With 10
                    // points, i = 3 sits at 0.6π plus rotationAngle.
                    double angle = (double) i / particleCount * 2 * Math.PI + ring.rotationAngle;
                    double x = cos(angle) * ring.radius;
                    double z = sin(angle) * ring.radius;
                    // Puts three wave crests around the circle with an amplitude of 0.3 blocks;
                    // adding phase makes the crests move from run to run.
                    double y = Math.sin(angle * 3 + phase) * 0.3;

                    // The center is cloned before the offset is added, because Location.add
                    // changes the object it is called on and would otherwise move the shared
                    // cubeCenter.
                    Location ringLoc = addOffset(cloneLocation(outer.cubeCenter), x, ring.heightOffset + y, z);

                    // Even indices get END_ROD and odd indices get DUST, so the two particle types
                    // alternate around the ring.
                    if (i % 2 == 0) {
                        spawnParticle(world, Particle.END_ROD, ringLoc, 1, 0.0, 0.0, 0.0, 0.0);
                    } else {
                        // DUST needs DustOptions data; here it is the color 200, 100, 255 at size
                        // 1.5.
                        world.spawnParticle(Particle.DUST, ringLoc, 1, 0.0, 0.0, 0.0, 0.0,
                                new Particle.DustOptions(rgbColor(200, 100, 255), 1.5f));
                    }
                }


                // Each ring has about a 5 percent chance per run to also draw a spark arc.
                if (Math.random() < 0.05) {
                    // The arc starts at a random angle anywhere in the full circle.
                    double startAngle = randomValue() * Math.PI * 2;
                    // Steps from 0 in 0.1-radian increments while below π/2 (about 1.5708), which
                    // gives 16 points: 0, 0.1, and so on up to 1.5.
                    for (double a = 0; a < Math.PI / 2; a += 0.1) {
                        double angle = startAngle + a;
                        double x = cosArc(angle) * ring.radius;
                        double z = sinArc(angle) * ring.radius;
                        // Arc points use the ring's height only, without the wave offset, so the
                        // sparks sit on the ring's base plane.
                        Location arcLoc = cloneArcCenter(outer.cubeCenter).add(x, ring.heightOffset, z);
                        // Each arc point spawns 3 sparks spread by 0.1, 0.2 and 0.1 along x, y and
                        // z, with an extra value of 0.1.
                        spawnArcParticle(world, Particle.ELECTRIC_SPARK, arcLoc, 3, 0.1, 0.2, 0.1, 0.1);
                    }
                }
            }
        } else {
            // Stops the scheduler from calling run again; once cancelled, this runnable instance
            // is not meant to be scheduled again.
            cancel();
        }
    }

    /**
     * Computes the recurrence h = 31 * h + c over the characters, letting int overflow wrap. For
     * example, "ab" gives 31 * 97 + 98 = 3105. Length and characters are read through the slot 18
     * and 19 helpers.
     */
    private static int $$drm_hash(String s) {
        int h = 0;
        for (int i = 0; i < lengthOf(s); i++) {
            h = 31 * h + charAt(s, i);
        }
        return h;
    }

    // Decodes an encoded constant string and caches it by slot.
    private static String $$drm_decrypt(int id, String encoded) {
        // The cache is created on the first call and published through the static field so later
        // calls reuse it.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        // The id must be between 0 and 1023, or the array access throws
        // ArrayIndexOutOfBoundsException.
        String val = cache[id];
        // A stored result is returned at once, so each id is decoded only once and later calls
        // ignore the encoded argument.
        if (val != null) {
            return val;
        }

        final char[] data = encoded.toCharArray();
        final byte[] bytes = new byte[data.length];
        for (int idx = 0; idx < data.length; idx++) {
            int cipher = data[idx];
            // Removes a fixed bias and the character's position, then adds the total length.
            // Java's % keeps the sign of the dividend, so folded can be negative here.
            int folded = (cipher - 0x8000 - idx + data.length) % 256;
            // Rotates the low 8 bits right by 3, and the mask keeps the result within 0..255 even
            // for a negative folded. For example, folded 1 gives 0 | 32 = 32.
            int rotated = ((folded >>> 3) | (folded << 5)) & 0xFF;
            // Subtracts 7 per position plus 13. For example, rotated 32 at position 0 gives 19; a
            // negative result is then moved into 0..255 by adding 256.
            int textImage = (rotated - idx * 7 - 13) % 256;
            if (textImage < 0) {
                textImage += 256;
            }
            bytes[idx] = (byte) textImage;
        }
        try {
            val = new String(bytes, "");
        } catch (Exception e) {
            // Any failure while building the string stores the fallback in the cache, so later
            // calls with the same id return it without retrying.
            val = "";
        }
        cache[id] = val;
        return val;
    }

    /**
     * XORs each character with key ^ i, so the mask changes with position; for example, key 5 at i
     * = 2 XORs with 7. Running it again with the same key restores the input.
     */
    private static String decryptIndy(String data, int key) {
        char[] arr = data.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            arr[i] ^= (key ^ i);
        }
        return new String(arr);
    }
    /**
     * Decodes a class name, a member name and a method descriptor with the shared xor key. It
     * loads and initializes that class through the caller's class loader and resolves a handle
     * according to invocationKind, whose values match the JVM invokestatic (184), invokevirtual
     * (182), invokespecial (183) and invokeinterface (185) opcodes.
     */
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name, java.lang.invoke.MethodType type, String symbol, String field, String extra, int invocationKind, int xor) {

        try {
            String plainSymbol = decryptIndy(symbol, xor);
            String plainField = decryptIndy(field, xor);
            String plainExtra = decryptIndy(extra, xor);
            Class<?> c = Class.forName(plainSymbol, true, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(plainExtra, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle mh;
            switch (invocationKind) {
                case 184: mh = caller.findStatic(c, plainField, mt); break;
                case 182: mh = caller.findVirtual(c, plainField, mt); break;
                // For special invocation the caller's own class is passed as the special caller,
                // as findSpecial requires.
                case 183: mh = caller.findSpecial(c, plainField, mt, caller.lookupClass()); break;
                // Interface methods are found with findVirtual as well, which Lookup supports for
                // interface receivers.
                case 185: mh = caller.findVirtual(c, plainField, mt); break;
                default: throw new Error();
            }
            // asType adapts the resolved handle to the exact type the call site asked for, and the
            // ConstantCallSite then fixes that target permanently.
            return new java.lang.invoke.ConstantCallSite(mh.asType(type));
        } catch (Throwable e) {
            // Every failure, including the Error thrown for an unknown kind, reaches the caller
            // wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Follows the pattern shared by every numbered helper. It checks slot 0 and, if the slot is
     * empty, asks LinkageCell.link to run the bootstrap handle, storing either the call site or
     * the LinkageError that linking raised. Then it calls getWorld on the argument directly.
     */
    private static World worldOf(Location arg) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.store(0, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", worldOfType(), "", "", "", 182, 27540), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(0, null, error);
            }
        }
        try {
            return arg.getWorld();
        } catch (Throwable thrown) {
            // Rethrows whatever the call threw unchanged, including checked exceptions; the throw
            // keyword is there only for the compiler's flow analysis.
            throw LinkageCell.rethrow(thrown);
        }
    }

    /**
     * Resolves a static method of this class that has the bootstrapType signature and caches it in
     * slot 1. Because get() rethrows a stored error, a failed lookup fails again on every later
     * call instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        final LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                // Returns through get() on the stored cell, so if another thread stored slot 1
                // first, that thread's result is the one used.
                return (MethodHandle) LinkageCell.store(1, MethodHandles.lookup().findStatic(IlllllIllllIIIl$3.class, "", bootstrapType()), null).get();
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // stored and rethrown like the others.
                return (MethodHandle) LinkageCell.store(1, null, LinkageCell.toLinkageError(error)).get();
            } catch (LinkageError error) {
                return (MethodHandle) LinkageCell.store(1, null, error).get();
            }
        }
        return (MethodHandle) cell.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameter list of $$indy_bootstrap: Lookup, name, type, three encoded
        // strings and two ints.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE});
    }

    private static MethodType worldOfType() {
        // Virtual handles take the receiver as their first parameter, so Location comes before any
        // arguments.
        return MethodType.methodType(World.class, new Class<?>[]{Location.class});
    }

    /**
     * Uses slot 2 and kind 185, because iterator is an interface method on List.
     */
    private static Iterator iteratorOf(List arg) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.store(2, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", iteratorOfType(), "", "", "", 185, 13956), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(2, null, error);
            }
        }
        try {
            return arg.iterator();
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType iteratorOfType() {
        return MethodType.methodType(Iterator.class, new Class<?>[]{List.class});
    }

    /**
     * Uses slot 3; this helper and the next one control the ring loop in run.
     */
    private static boolean hasNext(Iterator arg) {
        LinkageCell cell = LinkageCell.cells.get(3);
        if (cell == null) {
            try {
                cell = LinkageCell.store(3, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", hasNextType(), "", "", "", 185, 39294), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(3, null, error);
            }
        }
        try {
            return arg.hasNext();
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType hasNextType() {
        return MethodType.methodType(Boolean.TYPE, new Class<?>[]{Iterator.class});
    }

    /**
     * Uses slot 4 and returns Object, so run casts each element itself.
     */
    private static Object nextElement(Iterator arg) {
        LinkageCell cell = LinkageCell.cells.get(4);
        if (cell == null) {
            try {
                cell = LinkageCell.store(4, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", nextElementType(), "", "", "", 185, 24176), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(4, null, error);
            }
        }
        try {
            return arg.next();
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType nextElementType() {
        return MethodType.methodType(Object.class, new Class<?>[]{Iterator.class});
    }

    /**
     * Uses slot 5 with static kind; slot 6 and slots 14 and 15 reuse the same double-to-double
     * type.
     */
    private static double cos(double arg) {
        LinkageCell cell = LinkageCell.cells.get(5);
        if (cell == null) {
            try {
                cell = LinkageCell.store(5, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 23382), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(5, null, error);
            }
        }
        try {
            return Math.cos(arg);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType doubleToDoubleType() {
        return MethodType.methodType(Double.TYPE, new Class<?>[]{Double.TYPE});
    }

    private static double sin(double arg) {
        LinkageCell cell = LinkageCell.cells.get(6);
        if (cell == null) {
            try {
                cell = LinkageCell.store(6, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 60325), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(6, null, error);
            }
        }
        try {
            return Math.sin(arg);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    /**
     * Uses slot 7; it returns the same Location it changed, which is why run passes it a clone.
     */
    private static Location addOffset(Location arg, double offsetX, double offsetY, double offsetZ) {
        LinkageCell cell = LinkageCell.cells.get(7);
        if (cell == null) {
            try {
                cell = LinkageCell.store(7, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", addOffsetType(), "", "", "", 182, 17847), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(7, null, error);
            }
        }
        try {
            return arg.add(offsetX, offsetY, offsetZ);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType addOffsetType() {
        return MethodType.methodType(Location.class, new Class<?>[]{Location.class, Double.TYPE, Double.TYPE, Double.TYPE});
    }

    /**
     * Uses slot 8; the clone gives run its own copy of the center.
     */
    private static Location cloneLocation(Location arg) {
        LinkageCell cell = LinkageCell.cells.get(8);
        if (cell == null) {
            try {
                cell = LinkageCell.store(8, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToLocationType(), "", "", "", 182, 48702), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(8, null, error);
            }
        }
        try {
            return arg.clone();
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType locationToLocationType() {
        return MethodType.methodType(Location.class, new Class<?>[]{Location.class});
    }

    /**
     * Uses slot 9; the type lists the World receiver first and a void return.
     */
    private static void spawnParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        LinkageCell cell = LinkageCell.cells.get(9);
        if (cell == null) {
            try {
                cell = LinkageCell.store(9, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 185, 65418), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(9, null, error);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType spawnParticleType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE});
    }

    /**
     * Uses slot 10 and routes to $$drm_hash.
     */
    private static int hashString(String arg) {
        LinkageCell cell = LinkageCell.cells.get(10);
        if (cell == null) {
            try {
                cell = LinkageCell.store(10, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 63943), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(10, null, error);
            }
        }
        try {
            return $$drm_hash(arg);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType stringToIntType() {
        return MethodType.methodType(Integer.TYPE, new Class<?>[]{String.class});
    }

    /**
     * Uses slot 11 and routes to $$drm_decrypt, so the same 0..1023 id range applies.
     */
    private static String decryptString(int arg, String msg) {
        LinkageCell cell = LinkageCell.cells.get(11);
        if (cell == null) {
            try {
                cell = LinkageCell.store(11, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType(), "", "", "", 184, 44454), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(11, null, error);
            }
        }
        try {
            return $$drm_decrypt(arg, msg);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType decryptStringType() {
        return MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, String.class});
    }

    /**
     * Uses slot 12; Color.fromRGB accepts only components from 0 to 255.
     */
    private static Color rgbColor(int red, int green, int blue) {
        LinkageCell cell = LinkageCell.cells.get(12);
        if (cell == null) {
            try {
                cell = LinkageCell.store(12, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", rgbColorType(), "", "", "", 184, 54561), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(12, null, error);
            }
        }
        try {
            return Color.fromRGB(red, green, blue);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType rgbColorType() {
        return MethodType.methodType(Color.class, new Class<?>[]{Integer.TYPE, Integer.TYPE, Integer.TYPE});
    }

    /**
     * Uses slot 13; Math.random returns a value in the range from 0 inclusive to 1 exclusive.
     */
    private static double randomValue() {
        LinkageCell cell = LinkageCell.cells.get(13);
        if (cell == null) {
            try {
                cell = LinkageCell.store(13, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", randomValueType(), "", "", "", 184, 32245), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(13, null, error);
            }
        }
        try {
            return Math.random();
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType randomValueType() {
        return MethodType.methodType(Double.TYPE, new Class<?>[0]);
    }

    /**
     * The arc code uses its own slots 14 to 17 instead of sharing the circle's slots, so each call
     * site keeps a separate cell.
     */
    private static double cosArc(double arg) {
        LinkageCell cell = LinkageCell.cells.get(14);
        if (cell == null) {
            try {
                cell = LinkageCell.store(14, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 11567), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(14, null, error);
            }
        }
        try {
            return Math.cos(arg);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static double sinArc(double arg) {
        LinkageCell cell = LinkageCell.cells.get(15);
        if (cell == null) {
            try {
                cell = LinkageCell.store(15, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 42279), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(15, null, error);
            }
        }
        try {
            return Math.sin(arg);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static Location cloneArcCenter(Location arg) {
        LinkageCell cell = LinkageCell.cells.get(16);
        if (cell == null) {
            try {
                cell = LinkageCell.store(16, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToLocationType(), "", "", "", 182, 48283), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(16, null, error);
            }
        }
        try {
            return arg.clone();
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static void spawnArcParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        LinkageCell cell = LinkageCell.cells.get(17);
        if (cell == null) {
            try {
                cell = LinkageCell.store(17, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 185, 3943), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(17, null, error);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    /**
     * Uses slot 18; $$drm_hash calls it on every loop test.
     */
    private static int lengthOf(String arg) {
        LinkageCell cell = LinkageCell.cells.get(18);
        if (cell == null) {
            try {
                cell = LinkageCell.store(18, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 31542), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(18, null, error);
            }
        }
        try {
            return arg.length();
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    /**
     * Uses slot 19; the index must be below the length or String.charAt throws, and $$drm_hash's
     * loop bound guarantees this.
     */
    private static char charAt(String arg, int at) {
        LinkageCell cell = LinkageCell.cells.get(19);
        if (cell == null) {
            try {
                cell = LinkageCell.store(19, LinkageCell.link(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 14975), null);
            } catch (LinkageError error) {
                cell = LinkageCell.store(19, null, error);
            }
        }
        try {
            return arg.charAt(at);
        } catch (Throwable thrown) {
            throw LinkageCell.rethrow(thrown);
        }
    }

    private static MethodType charAtType() {
        return MethodType.methodType(Character.TYPE, new Class<?>[]{String.class, Integer.TYPE});
    }

    // Lazily links the dynamic call sites and remembers each result or linkage failure per slot.
    private static final class LinkageCell {
        /**
         * Has one slot for each index from 0 to 19 used by the helpers; an index outside that
         * range throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<LinkageCell>(20);
        /**
         * Holds a linked call site or the bootstrap handle when linking succeeded.
         */
        final Object value;
        /**
         * When set, this takes precedence over the value in get().
         */
        final LinkageError error;

        LinkageCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell store(final int slot, final Object value, final LinkageError error) {
            // compareAndSet installs a cell only if the slot is still empty, so the first writer
            // wins and every caller reads back that same cell.
            cells.compareAndSet(slot, null, new LinkageCell(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (this.error != null) {
                // A stored linkage failure is thrown again on each access instead of being
                // retried.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and requires a CallSite whose target type
         * equals args[2], the requested MethodType. Other results become ClassCastException or
         * WrongMethodTypeException, which are wrapped in BootstrapMethodError; Errors pass through
         * unchanged.
         */
        static Object link(final MethodHandle bootstrap, final Object... args) {
            try {
                final Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (final Throwable ex) {
                if (ex instanceof Error) {
                    throw (Error) ex;
                }
                throw new BootstrapMethodError(ex);
            }
        }

        static Object linkConstant(final MethodHandle bootstrap, final Object... args) {
            try {
                // Rejects a bootstrap that has fewer than two parameters or whose first parameter
                // is not a Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle for the class in args[2] makes
                // invoke convert it to that type, so a mismatched result fails with
                // ClassCastException.
                return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Throwable ex) {
                if (ex instanceof Error) {
                    throw (Error) ex;
                }
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Uses the cause directly if it is already a LinkageError. Otherwise
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
         * matching Error types, and any other exception becomes IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError out = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                out = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(ex.getMessage());
            }
            // Attaches the original cause, or the exception itself when it has no cause; this
            // works because the freshly built error has no cause yet.
            out.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return out;
        }

        /**
         * Lets T be inferred as an unchecked type at the call site, so any Throwable escapes
         * without a throws clause. It never returns, and the declared return type lets callers
         * write throw rethrow(...).
         */
        static <T extends Throwable> RuntimeException rethrow(final Throwable ex) throws T {
            throw (T) ex;
        }
    }
}
