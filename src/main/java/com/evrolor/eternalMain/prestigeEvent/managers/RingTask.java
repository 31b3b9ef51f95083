/*
 * Draws one arc of a particle ring as a scheduled task. Each run places one point at an angle
 * interpolated between the segment bounds and spawns dust, end-rod and spark particles there, and
 * the run after the eighth point cancels the task. Most calls on that path go through static
 * wrappers. On first use, each wrapper tries to link a call site through a bootstrap method and
 * records the outcome in a shared slot table, then makes the plain world, math or task call. The
 * bootstrap decodes XOR-encoded class, method and descriptor strings into a method handle, and a
 * cached string decoder and a polynomial string hash sit beside it.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Draws a segment of the particle ring around the cube, one point per run,
 * until the step limit is reached.
 */
class RingTask extends BukkitRunnable {
    /**
     * Index of the next point to draw. It is incremented at the end of each drawing run, so it
     * also counts the points already placed.
     */
    int step = 0;
    /**
     * Points per segment. The run that finds step equal to this cancels instead of drawing, so a
     * segment takes nine scheduler runs.
     */
    final int steps = 8;
    /**
     * Start angle in radians, as Math.cos and Math.sin expect. The end angle itself is never
     * drawn, because the last point uses step 7 of 8.
     */
    final double segmentStart;
    final double segmentEnd;
    /**
     * Horizontal distance from the cube location, used to scale the unit cos and sin offsets.
     */
    final double ringRadius;
    /**
     * Vertical offset added to the cube location's y for every point.
     */
    final double ringHeight;
    final Particle.DustOptions ringDust;
    final CubeManager owner;
    /**
     * Lazily created 1024-slot cache for decryptString, shared by all instances.
     */
    private static String[] stringCache;

    RingTask(CubeManager owner, double segmentStart, double segmentEnd, double ringRadius, double ringHeight, Particle.DustOptions ringDust) {
        this.owner = owner;
        this.segmentStart = segmentStart;
        this.segmentEnd = segmentEnd;
        this.ringRadius = ringRadius;
        this.ringHeight = ringHeight;
        this.ringDust = ringDust;
    }

    @Override
    public void run() {
        // Cancelling here rather than after drawing lets the eighth point still get its particles,
        // and the return stops a cancelled run from drawing a ninth point.
        if (step >= steps) { invokeOnTask(this); return; }
        // Linear interpolation: with segmentStart 0 and segmentEnd π, step 4 gives 0 + π·4/8 =
        // π/2, so the point lies at cos 0, sin 1 times the radius.
        double angle = segmentStart + (segmentEnd - segmentStart) * ((double) step / steps);
        double rx = invokeAngleToX(angle) * ringRadius;
        double rz = invokeAngleToZ(angle) * ringRadius;
        // The clone matters because Location.add changes the instance it is called on. Without it,
        // each run would shift the owner's cube location.
        Location ringPos = owner.cubeLocation.clone().add(rx, ringHeight, rz);

        // Spawns three dust particles spread up to 0.15 blocks on each axis, coloured by ringDust
        // passed as particle data.
        invokeWorldWithData(owner.eventWorld, Particle.DUST, ringPos, 3, 0.15, 0.15, 0.15, 0, ringDust);
        owner.eventWorld.spawnParticle(Particle.END_ROD, ringPos, 1, 0, 0, 0, 0.01);
        // Spawns two sparks with speed 0.02. This particle takes no data argument, so the wrapper
        // without data is used.
        invokeWorld(owner.eventWorld, Particle.ELECTRIC_SPARK, ringPos, 2, 0.1, 0.1, 0.1, 0.02);

        // The chime plays only at the first point, so each segment sounds once rather than eight
        // times.
        if (step == 0) invokeWorldSound(owner.eventWorld, ringPos, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 1.2f);
        step++;
    }

    /**
     * Polynomial hash over the characters in order, wrapping on int overflow. For "ab" it gives
     * 0·31+97 = 97, then 97·31+98 = 3105, and an empty string gives 0. The loop bound comes from
     * invokeVirtualStringToInt.
     */
    private static int $$drm_hash(String s) {
        int hash = 0;
        for (int i = 0; i < invokeVirtualStringToInt(s); i++) {
            hash = hash * 31 + s.charAt(i);
        }
        return hash;
    }

    // decodes an obfuscated string constant and caches it by index
    private static String decryptString(final int index, final String s) {
        String[] cache = stringCache;
        if (cache == null) {
            // The index must lie in 0..1023, or the array access below throws
            // ArrayIndexOutOfBoundsException. Once an index holds a result, later calls with that
            // index return it whatever s they pass.
            cache = new String[1024];
            stringCache = cache;
        }
        final String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        final char[] data = s.toCharArray();
        final byte[] out = new byte[data.length];
        final int n = data.length;
        for (int pos = 0; pos < n; pos++) {
            final char c = data[pos];
            // Java's % keeps the sign of the dividend, so mixed can be negative here. The & 0xFF
            // on the next line brings it back into 0..255.
            int mixed = (c - 0x8000 - pos + n) % 256;
            // Rotates the low eight bits right by three: mixed 1 becomes 32 and mixed 8 becomes 1.
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
            int value = (rotated - pos * 7 - 13) % 256;
            // Subtracting the position-dependent amount can go below zero, so the value is
            // corrected into 0..255 before the narrowing cast.
            if (value < 0) {
                value += 256;
            }
            out[pos] = (byte) value;
        }
        String result;
        try {
            result = new String(out, "");
        } catch (Exception e) {
            result = "";
        }
        cache[index] = result;
        return result;
    }

/**
 * XORs each character with the key and its own index. XOR is its own inverse, so applying this
 * twice with the same key returns the input, and the char cast keeps the low 16 bits.
 */
private static String decryptIndy(final String s, final int key) {
        final char[] data = s.toCharArray();
        for (int i = 0; i < data.length; i++) {
            data[i] = (char)(data[i] ^ key ^ i);
        }
        return new String(data);
    }

    /**
     * Resolves an encoded method reference into a fixed call site. The class name, method name and
     * descriptor are decoded with the same key, and the class is loaded and initialised through
     * the lookup class's loader. asType adapts the handle to the requested type, so a mismatch
     * fails here rather than at call time. Every failure, including an unknown opcode, leaves
     * wrapped in a RuntimeException.
     */
    public static java.lang.invoke.CallSite $$indy_bootstrap(
            final java.lang.invoke.MethodHandles.Lookup lookup,
            final String               callName,
            final java.lang.invoke.MethodType type,
            final String encDecl, final String encMethodName,
            final String encParam, final int opcode, final int key) {
        try {
            final String declClass  = decryptIndy(encDecl, key);
            final String mName      = decryptIndy(encMethodName, key);
            final String paramTypes = decryptIndy(encParam, key);

            final Class<?> decl  = Class.forName(
                declClass, true, lookup.lookupClass().getClassLoader());
            final java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(
                paramTypes, lookup.lookupClass().getClassLoader());

            java.lang.invoke.MethodHandle mh;
            // Opcodes 182 and 185 both use findVirtual, 183 uses findSpecial with the lookup class
            // as caller, and 184 uses findStatic.
            switch (opcode) {
                case 182: mh = lookup.findVirtual(decl, mName, mt); break;
                case 183: mh = lookup.findSpecial(decl, mName, mt, lookup.lookupClass()); break;
                case 184: mh = lookup.findStatic(decl,  mName, mt); break;
                case 185: mh = lookup.findVirtual(decl, mName, mt); break;
                default:  throw new Error();
            }
            return new java.lang.invoke.ConstantCallSite(mh.asType(type));
        } catch (final Throwable e) { throw new RuntimeException(e); }
    }

    /**
     * Slot 0 wrapper. The first call tries to link a static call site and stores either that site
     * or the LinkageError, and later calls find the slot set and skip linking. The result comes
     * from the direct $$drm_hash call, and its throwables pass through indyPass unwrapped.
     */
    private static int invokeStaticStringToInt(String s) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(),
                                "", "", "", 184, 10649), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(0, null, e);
            }
        }
        try {
            return $$drm_hash(s);
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

    /**
     * Resolves the bootstrap handle once and keeps it in slot 1. A reflective failure becomes the
     * matching LinkageError via indyFailure, and get() rethrows that stored error on every later
     * call, which the wrappers' LinkageError catch absorbs into their own slot.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(1,
                        MethodHandles.lookup().findStatic(RingTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.indyKeep(1, null, CallSiteLinkage.indyFailure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameters of $$indy_bootstrap: lookup, name and type first, as bootstrap
        // methods require, then three encoded strings, the opcode and the key.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class);
    }

    private static MethodType stringToIntType() {
        return MethodType.methodType(int.class, String.class);
    }

    /**
     * Slot 2 wrapper. After the one-time link attempt, it stops the task through
     * BukkitRunnable.cancel, and any exception from cancel reaches the caller unchanged.
     */
    private static void invokeOnTask(RingTask task) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskToVoidType(),
                                "", "", "", 182, 7274), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(2, null, e);
            }
        }
        try {
            task.cancel();
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

    private static MethodType taskToVoidType() {
        return MethodType.methodType(void.class, RingTask.class);
    }

    /**
     * Slot 3 wrapper, giving the x factor as cos(angle). Slot 4 below gives z as sin(angle), so
     * together they trace a unit circle in the x-z plane.
     */
    private static double invokeAngleToX(double angle) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(3,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(),
                                "", "", "", 184, 27171), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(3, null, e);
            }
        }
        try {
            return Math.cos(angle);
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

    private static MethodType doubleToDoubleType() {
        return MethodType.methodType(double.class, double.class);
    }

    private static double invokeAngleToZ(double angle) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(4,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(),
                                "", "", "", 184, 34124), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(4, null, e);
            }
        }
        try {
            return Math.sin(angle);
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

    /**
     * Slot 5 wrapper for spawning particles with a data object. The stored type lists World first
     * because a virtual handle takes its receiver as the first argument.
     */
    private static void invokeWorldWithData(World world, Particle particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double extra, Object data) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(5,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", particleWithDataType(),
                                "", "", "", 185, 52400), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(5, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

    private static MethodType particleWithDataType() {
        return MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class);
    }

    /**
     * Slot 6 wrapper, the same as slot 5 but for particles that carry no data object.
     */
    private static void invokeWorld(World world, Particle particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double extra) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(6,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", particleType(),
                                "", "", "", 185, 65374), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(6, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

    private static MethodType particleType() {
        return MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class);
    }

    /**
     * Slot 7 wrapper that plays a sound at a location through World.playSound.
     */
    private static void invokeWorldSound(World world, Location location, Sound sound, float volume, float pitch) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(7,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", soundType(),
                                "", "", "", 185, 57712), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(7, null, e);
            }
        }
        try {
            world.playSound(location, sound, volume, pitch);
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

    private static MethodType soundType() {
        return MethodType.methodType(void.class, World.class, Location.class, Sound.class, float.class, float.class);
    }

    /**
     * Slot 8 wrapper returning s.length(), which $$drm_hash uses as its loop bound. A null s
     * throws NullPointerException, which passes through indyPass.
     */
    private static int invokeVirtualStringToInt(String s) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.indyKeep(8,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(),
                                "", "", "", 182, 11835), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.indyKeep(8, null, e);
            }
        }
        try {
            return s.length();
        } catch (final Throwable t) {
            throw CallSiteLinkage.indyPass(t);
        }
    }

   // holds the linked call site (or the linkage failure) of each slot
   private static final class CallSiteLinkage {
     /**
      * Nine slots, one per wrapper: 0 hash, 1 bootstrap handle, 2 cancel, 3 cos, 4 sin, 5 dust
      * particles, 6 plain particles, 7 sound, 8 length. A slot stays null until its first link
      * attempt.
      */
     static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells =
         new java.util.concurrent.atomic.AtomicReferenceArray<>(9);
     final Object         value;
     /**
      * When this is null, value holds the linked result. When it is non-null, get() throws it
      * instead of returning value.
      */
     final LinkageError   error;

     CallSiteLinkage(final Object value, final LinkageError error) {
       this.value = value; this.error = error;
     }

     /**
      * compareAndSet lets only the first record for a slot stick. A caller that loses the race
      * gets the winner's record back from cells.get, so every caller sees the same outcome.
      */
     static CallSiteLinkage indyKeep(final int i, final Object v, final LinkageError e) {
       cells.compareAndSet(i, null, new CallSiteLinkage(v, e));
       return cells.get(i);
     }

     Object get() { if (error != null) throw error; return value; }

	/**
	 * Calls a bootstrap handle and checks that it returns a CallSite whose target type equals
	 * args[2], the call-site type in bootstrap argument order. Errors pass through unchanged, and
	 * anything else becomes a BootstrapMethodError, a LinkageError that the wrappers' catch
	 * stores.
	 */
	static Object site(final java.lang.invoke.MethodHandle mh, final Object... args) {
		try {
			final Object obj = mh.invokeWithArguments(args);
			if(!(obj instanceof java.lang.invoke.CallSite))
				throw new ClassCastException();
			final java.lang.invoke.CallSite s = (java.lang.invoke.CallSite) obj;
			final java.lang.invoke.MethodType t = s.getTarget().type();
			if(!t.equals((java.lang.invoke.MethodType)args[2]))
				throw new java.lang.invoke.WrongMethodTypeException();
			return s;
		} catch (final Error e) {
			throw e;
		} catch (final Throwable t) {
			throw new BootstrapMethodError(t);
		}
	}

	/**
	 * Runs a constant-producing bootstrap whose handle must take at least two parameters with a
	 * Lookup first. The identity handle converts the result to the class in args[2], so a
	 * wrong-class value fails as a ClassCastException wrapped in BootstrapMethodError.
	 */
	static Object constant(final java.lang.invoke.MethodHandle mh, final Object... args) {
		try {
			final java.lang.invoke.MethodType t = mh.type();
			if(t.parameterCount() < 2 || t.parameterType(0) != MethodHandles.Lookup.class) {
				throw new BootstrapMethodError();
			}
			return MethodHandles.identity((Class<?>)args[2]).invoke(mh.invokeWithArguments(args));
		} catch (final Error e) {
			throw e;
		} catch (final Throwable t) {
			throw new BootstrapMethodError(t);
		}

	}
     /**
      * Maps a reflective exception to a LinkageError, returning a LinkageError cause as is.
      * Otherwise access, missing-method and missing-field problems become their Error counterparts
      * and anything else becomes IncompatibleClassChangeError, with the original cause, or the
      * exception itself, attached.
      */
     static LinkageError indyFailure(final ReflectiveOperationException e) {
       if(e.getCause() instanceof LinkageError)
         return (LinkageError)e.getCause();
       LinkageError err = new IncompatibleClassChangeError(e.getMessage());
       if(e instanceof IllegalAccessException)
         err = new IllegalAccessError(e.getMessage());
       if(e instanceof NoSuchMethodException)
         err = new NoSuchMethodError(e.getMessage());
       if(e instanceof NoSuchFieldException)
         err = new NoSuchFieldError(e.getMessage());
       err.initCause(e.getCause() == null ? e : e.getCause());
       return err;
     }

     @SuppressWarnings("unchecked")
     static <T extends Throwable> RuntimeException indyPass(final Throwable t) throws T {
       throw (T) t;
     }
   }
}
