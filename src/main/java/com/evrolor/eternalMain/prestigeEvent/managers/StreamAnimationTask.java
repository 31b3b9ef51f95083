/*
 * Animates one particle stream as a repeating task: each run draws one frame at a point between a
 * fixed start location and the manager's current cube location. The point moves with ease-out
 * timing and rises in a sine arc. Once the tick counter reaches a constant bound, the task cancels
 * itself and reports its stream index to the CubeManager. Every external call, such as coordinate
 * reads, particle spawns, sine, cancel and the manager callback, goes through a static helper. On
 * its first use, each helper tries once to link a call site and caches the outcome in its own slot
 * of a shared atomic array. It then makes the real call directly. String-decoding and hashing
 * helpers sit beside these.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Animates a single energy stream from its start point to the event cube.
 * Particles travel along an eased path with a slight arc over 30 ticks, after which
 * the task cancels itself and hands the stream index back to the manager.
 */
class StreamAnimationTask extends BukkitRunnable {
    /**
     * Frame counter. run tests it before drawing and increments it only after all three particles
     * spawn, so the first frame is drawn at tick 0, exactly on the start point.
     */
    int tick = 0;
    /**
     * Used only as the divisor for progress. The stop test in run uses its own constant
     * expression, so changing this value alters the easing speed but not when the task ends.
     */
    final int duration = 30;
    /**
     * Stream index passed back through streamFinished when the animation ends. Nothing else reads
     * it.
     */
    final int finalStream;
    /**
     * Fixed origin of the path. The destination is read again from the manager on every frame, so
     * a moved cube is followed mid-flight.
     */
    final Location streamStart;
    /**
     * Dust colour and size options, passed as the data argument of the DUST particle on every
     * frame.
     */
    final Particle.DustOptions purpleDust;
    /**
     * Manager that supplies cubeLocation and eventWorld each frame and is told when this stream
     * ends.
     */
    final CubeManager outer;

    /**
     * Only stores references and schedules nothing. The caller has to schedule the task for run to
     * be invoked at all.
     */
    StreamAnimationTask(CubeManager outer, int stream, Location start, Particle.DustOptions options) {
        this.outer = outer;
        this.finalStream = stream;
        this.streamStart = start;
        this.purpleDust = options;
    }

    @Override
    public void run() {
        // The stop test comes first. Once tick reaches the constant bound, the task cancels
        // itself, notifies the manager and returns without spawning particles, so no frame is
        // drawn for the bound itself.
        if (tick >= (1799621582 | 1799621584) * 2 - (1799621582 + 1799621584)
                + ((1799621582 | 1799621584) - (1799621582 ^ 1799621584))
                - ((1799621582 + 1799621584 - (1799621582 & 1799621584))
                - (1799621582 + 1799621584 - (1799621582 & 1799621584) * 2))) {
            // Cancelling before notifying means that if streamFinished throws, the task is already
            // stopped and will not run again.
            cancelSelf(this);
            streamFinished(outer, finalStream);
            return;
        }

        // Linear time fraction, 0 on the first frame. Example: tick 15 over a duration of 30 gives
        // 0.5.
        double progress = tick / (double) duration;
        // Quadratic ease-out: the point moves quickly at first and slows near the cube. Example:
        // progress 0.5 gives 1 - 0.5² = 0.75, so halfway through in time is three quarters of the
        // way in distance.
        double easedProgress = 1.0 - Math.pow(1.0 - progress, 2.0);

        // Interpolate position
        double interpolatedX = getX(streamStart) + (getX2(outer.cubeLocation) - streamStart.getX()) * easedProgress;
        // Same interpolation as X. The arc offset is added on top of this value in the next step.
        double interpolatedY = getY(streamStart) + (getY2(outer.cubeLocation) - getY3(streamStart)) * easedProgress;
        // Z is interpolated the same way between the start and the cube.
        double interpolatedZ = getZ(streamStart) + (getZ2(outer.cubeLocation) - getZ3(streamStart)) * easedProgress;
        // sin(progress·π) is 0 at the start, reaches 1 at progress 0.5 (adding 3 blocks of height)
        // and falls toward 0 near the end. It uses raw progress, not eased progress, so the peak
        // comes at the time midpoint, where the eased position is already 75% along.
        interpolatedY += sine(progress * Math.PI) * 3.0; // subtle arc

        // A new Location is built in the manager's current event world each frame. The start
        // location's own world is not used.
        Location currentLoc = new Location(outer.eventWorld, interpolatedX, interpolatedY, interpolatedZ);
        // Purple dust burst with a spread of 0.1 on each axis and zero extra. The count comes from
        // the constant expression.
        spawnParticle(outer.eventWorld, Particle.DUST, currentLoc,
                ((1847680811 ^ 1847680809) + (1847680811 & 1847680809)) * 2
                - ((1847680811 ^ 1847680809) + (1847680811 & 1847680809) + (1847680811 + 1847680809 - (1847680811 | 1847680809))),
                0.1, 0.1, 0.1, 0.0, purpleDust);

        // Electric spark at stream point
        spawnParticle(outer.eventWorld, Particle.ELECTRIC_SPARK, currentLoc,
                1129367247 + 1129367246 - (1129367247 & 1129367246)
                + (1129367247 + 1129367246 - (1129367247 | 1129367246))
                - ((1129367247 + 1129367246 - (1129367247 | 1129367246)) * 2),
                0.05, 0.05, 0.05, 0.01);

        // Crying obsidian trail
        spawnParticle2(outer.eventWorld, Particle.BLOCK, currentLoc,
                869365253 + 869365252 - (869365253 & 869365252) * 2
                + (869365253 + 869365252 - (869365253 | 869365252))
                - ((869365253 | 869365252) + (869365253 & 869365252) - ((869365253 ^ 869365252) + (869365253 & 869365252))),
                0.1, 0.1, 0.1, 0.0,
                createBlockData(Material.CRYING_OBSIDIAN));

        // Advancing after drawing makes the next run compute the following frame, and the stop
        // test at the top sees the new value.
        tick = tick + 1;
    }

    // Polynomial hash over the characters of a string.
    private static int drmHash(String input) {
        // The hash starts from a constant-expression seed.
        int hash = (1630964001 | 1630964001) * 2 - ((1630964001 ^ 1630964001) + (1630964001 & 1630964001) * 2);
        // Characters are read through the length and charAt helpers rather than by calling String
        // directly.
        for (int i = (1041227502 ^ 1041227502) + (1041227502 & 1041227502) - (1041227502 + 1041227502 - (1041227502 | 1041227502)); i < length(input); i++) {
            char c = charAt(input, i);
            // The running value is scaled by a constant multiplier before the next character is
            // mixed in. Overflow wraps silently, as int arithmetic does in Java.
            int scaled = hash * ((541043048 | 541043063) * 2 - ((541043048 | 541043063) + (541043048 & 541043063)));
            // Combines the scaled value and the character through mixed bitwise and arithmetic
            // terms. The result becomes the new running hash.
            hash = (scaled ^ c) + (scaled & c) * 2 - (scaled & c) * 2 + (scaled + c - (scaled | c)) * 2;
        }
        return hash;
    }

    /**
     * Lazily created cache of decoded strings, indexed by the caller's idx. It is not
     * synchronized, so two threads may both decode the same index and both store a result.
     */
    private static String[] drmCache;

    // Decodes an encoded string constant and caches it under the given index.
    private static String drmDecrypt(int idx, String jumbled) {
        // Sized on first use by a constant expression. An idx at or beyond that size throws
        // ArrayIndexOutOfBoundsException.
        if (drmCache == null) drmCache = new String[(2034833749 ^ 2034834773) + (2034833749 & 2034834773) - ((2034833749 | 2034834773) - (2034833749 ^ 2034834773))];
        // On a cache hit the jumbled argument is ignored. A later call with the same idx but a
        // different string still returns the first result.
        if (drmCache[idx] != null) return drmCache[idx];
        char[] chars = jumbled.toCharArray();
        // One output byte per input character, so the output length always equals the input
        // length.
        byte[] result = new byte[chars.length];
        for (int i = ((1025876942 ^ 1025876942) + (1025876942 & 1025876942)) * 2
                     - (1025876942 + 1025876942 - (1025876942 & 1025876942) * 2
                        + (1025876942 & 1025876942) * 2); i < chars.length; i++) {
            char c = chars[i];
            // Per-character key taken from a constant expression. It is recomputed on each pass
            // but never changes.
            int key = 1542052479 + 1542019711 - (1542052479 & 1542019711)
                      - ((1542052479 | 1542019711) - (1542052479 ^ 1542019711));
            int temp = (c ^ ~key | (c & ~key) * 2) + ((c ^ ~key) & (c & ~key) * 2) + 1;
            // Mixes in the position i, so equal characters at different positions give different
            // bytes.
            temp = (temp ^ ~i | (temp & ~i) * 2) * 2
                   - ((temp ^ ~i | (temp & ~i) * 2) * 2 - ((temp ^ ~i) + (temp & ~i) * 2)) + (29 - -62 - 90);
            // Mixes in the total length, then reduces by a constant modulus. Java's % keeps the
            // dividend's sign, so temp may be negative here.
            temp = (temp + chars.length - (temp & chars.length) + (temp + chars.length - (temp | chars.length)))
                   % ((396751887 ^ 396752143) + (396751887 & 396752143) * 2 - (396751887 & 396752143) * 2);
            // temp is shifted left and unsigned-right by constant amounts, and the two halves are
            // merged into rotated below.
            int left = temp << (984932334 + 984932331 - (984932334 & 984932331)) * 2
                       - ((984932334 | 984932331) - (984932334 & 984932331) + (984932334 & 984932331) * 2);
            int right = temp >>> (614759663 | 614759660) * 2 - (614759663 ^ 614759660) - (614759663 & 614759660) * 2;
            int mask = 1344838840 + 1344838727 - (1344838840 & 1344838727)
                       - ((1344838840 | 1344838727) - (1344838840 ^ 1344838727));
            int rotated = (right | left) * 2 - (right + left) + (right & left) * 2
                          - ((right | left) * 2 - (right ^ left) - (right + left - (right & left)));
            // Combines the shifted value with a constant mask.
            temp = (rotated | mask) * 2 - (rotated + mask) + (rotated & mask) * 2
                   - ((rotated ^ mask) + (rotated & mask) * 2 - ((rotated | mask) - (rotated ^ mask)));
            // The offset grows linearly with the character position.
            int offset = i * ((254020351 | 254020344) * 2 - (254020351 + 254020344) + (254020351 & 254020344) * 2
                              - ((254020351 | 254020344) - (254020351 ^ 254020344)) * 2);
            int bias = (576950956 ^ 576950945) + (576950956 & 576950945) * 2 - (576950956 + 576950945 - (576950956 | 576950945))
                       - ((576950956 | 576950945) * 2 - (576950956 ^ 576950945) - ((576950956 ^ 576950945) + (576950956 & 576950945)));
            temp = ((temp | ~offset) * 2 | ~(temp ^ ~offset)) + ((temp | ~offset) * 2 & ~(temp ^ ~offset)) + 1 + (54 - 53);
            // Final mix with the bias, followed by another constant modulus that again may leave a
            // negative value.
            temp = ((temp ^ ~bias ^ (temp & ~bias) * 2) + ((temp ^ ~bias) & (temp & ~bias) * 2) * 2 + (0x3c ^ 0x3d))
                   % (((1858437475 ^ 1858437219) + (1858437475 & 1858437219)) * 2
                      - ((1858437475 | 1858437219) * 2 - ((1858437475 | 1858437219) * 2 - (1858437475 + 1858437219))));
            // A negative remainder is raised by 256 before the cast.
            if (temp < 0) {
                temp += 256;
            }
            // The byte cast keeps only the low 8 bits of temp.
            result[i] = (byte) temp;
        }
        try {
            // The assignment stores the new String in the cache and returns it in one step.
            return drmCache[idx] = new String(result, "");
        } catch (Exception e) {
            // Any failure while building the String caches an empty string under idx, so later
            // calls with that idx return it without decoding again.
            return drmCache[idx] = "";
        }
    }

    // =========================================================================
    // Dynamic call-site bootstrap
    // =========================================================================

    private static String indyDecrypt(String jumbled, int key) {
        char[] chars = jumbled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with both the key and its own index. Applying the function
            // twice with the same key restores the input, because XOR undoes itself. Example: with
            // key 3, the character at index 1 has the bits 3^1 = 2 flipped.
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * The parameter order matches bootstrapType. The name argument is never read; the class,
     * method and descriptor all come from the three encoded strings, each decoded with token.
     */
    public static java.lang.invoke.CallSite indyBootstrap(java.lang.invoke.MethodHandles.Lookup caller,
                                                           String decodedInvokeType, java.lang.invoke.MethodType invokeType,
                                                           String enc1, String enc2, String enc3, int kind, int token) {
        try {
            String className = indyDecrypt(enc1, token);
            String methodName = indyDecrypt(enc2, token);
            String descriptor = indyDecrypt(enc3, token);
            // The class is loaded and initialized through the caller's class loader, so names
            // resolve against the classes the caller sees.
            Class<?> targetClass = Class.forName(className, true, caller.lookupClass().getClassLoader());
            // The descriptor is in JVM form, for example "(Lorg/bukkit/Location;)D" for a method
            // taking a Location and returning double.
            java.lang.invoke.MethodType targetType = java.lang.invoke.MethodType
                    .fromMethodDescriptorString(descriptor, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle handle;
            // kind selects the lookup: 184 is static, 183 is special (with the caller as the
            // special caller), and both 182 and 185 are virtual, because findVirtual also resolves
            // interface methods. Any other value throws an Error, which the catch below wraps as
            // well.
            switch (kind) {
                case 184:
                    handle = caller.findStatic(targetClass, methodName, targetType);
                    break;
                case 183:
                    handle = caller.findSpecial(targetClass, methodName, targetType, caller.lookupClass());
                    break;
                case 182:
                    handle = caller.findVirtual(targetClass, methodName, targetType);
                    break;
                case 185:
                    handle = caller.findVirtual(targetClass, methodName, targetType);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the handle to the call-site type the caller asked for. A
            // ConstantCallSite's target can never be replaced later.
            return new java.lang.invoke.ConstantCallSite(handle.asType(invokeType));
        } catch (Throwable t) {
            // Every failure, including the Error from the default branch, becomes a
            // RuntimeException. Linkage.site then rewraps it as a BootstrapMethodError.
            throw new RuntimeException(t);
        }
    }

    // ---- Call-site linkage helpers ----

    private static final class Linkage {
        /**
         * Nineteen slots for indices 0 to 18, each owned by exactly one helper method. Slot 1
         * holds the bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(19);
        /**
         * In every cell created in this class, exactly one of value and error is non-null.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so a racing or repeated call gets back the first
         * Linkage stored and each slot is written once.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the same stored error instance on every call, so a failed link keeps failing
         * the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] must be the expected MethodType. The call site's target type has to equal it
         * exactly. Errors pass through unchanged and any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object salvage = bootstrap.invokeWithArguments(args);
                if (!(salvage instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) salvage).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return salvage;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup. Passing the result through
         * identity for the class in args[2] casts it to that class, failing if it does not fit.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * An existing LinkageError cause is returned as it is. Otherwise the matching error type
         * is chosen, with IncompatibleClassChangeError as the default. The three exception types
         * are disjoint, so at most one of the later ifs applies.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError) roe.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
            if (roe instanceof IllegalAccessException) {
                error = new IllegalAccessError(roe.getMessage());
            }
            if (roe instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(roe.getMessage());
            }
            if (roe instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(roe.getMessage());
            }
            // Chains the underlying cause when there is one, and the reflective exception itself
            // when there is not.
            error.initCause(roe.getCause() == null ? roe : roe.getCause());
            return error;
        }

        /**
         * The cast to the erased type T lets a checked throwable leave without a throws clause.
         * Returning RuntimeException lets callers write "throw Linkage.pass(t)" so Java treats the
         * branch as ending.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Fills slot 1 once with the looked-up static bootstrap. A reflective failure is converted by
     * failure, and a LinkageError is stored as it is. cell.get then either returns the handle or
     * rethrows the stored error on every call.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup()
                        .findStatic(StreamAnimationTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cell = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                cell = Linkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) cell.get();
    }

    /**
     * Mirrors the parameter list of indyBootstrap exactly, which the lookup in bootstrapHandle
     * needs.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,
                new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, String.class,
                        java.lang.invoke.MethodType.class, String.class, String.class, String.class,
                        Integer.TYPE, Integer.TYPE});
    }

    private static java.lang.invoke.MethodType selfVoidType() {
        return java.lang.invoke.MethodType.methodType(Void.TYPE, new Class<?>[] {StreamAnimationTask.class});
    }

    /**
     * Pattern shared by every helper below. The first call fills the helper's own slot by linking
     * through the bootstrap handle. Any LinkageError from that, including one from
     * bootstrapHandle, is stored instead of thrown. Later calls skip linking because the slot is
     * no longer null. Whatever the slot holds, the real call is then made directly, and anything
     * it throws is rethrown unchanged via pass.
     */
    private static void cancelSelf(StreamAnimationTask self) {
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", selfVoidType(), "", "", "", 182,
                        57674), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(0, null, e);
            }
        }
        try {
            self.cancel();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType outerIntType() {
        return java.lang.invoke.MethodType.methodType(Void.TYPE,
                new Class<?>[] {CubeManager.class, Integer.TYPE});
    }

    /**
     * Slot 2. Forwards the stream index to the manager's streamFinished.
     */
    private static void streamFinished(CubeManager outer, int stream) {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", outerIntType(),
                        "", "", "", 182, 16425),
                        null);
            } catch (LinkageError e) {
                cell = Linkage.keep(2, null, e);
            }
        }
        try {
            outer.streamFinished(stream);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Type shared by all six coordinate helpers: a Location in, a double out.
     */
    private static java.lang.invoke.MethodType locationDoubleType() {
        return java.lang.invoke.MethodType.methodType(Double.TYPE, new Class<?>[] {Location.class});
    }

    /**
     * Slot 3. Returns the X coordinate of the given location.
     */
    private static double getX(Location location) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 18051), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(3, null, e);
            }
        }
        try {
            return location.getX();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 4. Same result as getX, with a separate cache slot.
     */
    private static double getX2(Location location) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 13862), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(4, null, e);
            }
        }
        try {
            return location.getX();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 5. Returns the Y coordinate.
     */
    private static double getY(Location location) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 6832), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(5, null, e);
            }
        }
        try {
            return location.getY();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getY2(Location location) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 573), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(6, null, e);
            }
        }
        try {
            return location.getY();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getY3(Location location) {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 45618), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(7, null, e);
            }
        }
        try {
            return location.getY();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 8. Returns the Z coordinate. getZ2 and getZ3 below do the same in slots 9 and 10.
     */
    private static double getZ(Location location) {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 29448), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(8, null, e);
            }
        }
        try {
            return location.getZ();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getZ2(Location location) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 44821), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(9, null, e);
            }
        }
        try {
            return location.getZ();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getZ3(Location location) {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell = Linkage.keep(10, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", locationDoubleType(), "", "", "", 182, 59205), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(10, null, e);
            }
        }
        try {
            return location.getZ();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType doubleDoubleType() {
        return java.lang.invoke.MethodType.methodType(Double.TYPE, new Class<?>[] {Double.TYPE});
    }

    /**
     * Slot 11. Returns Math.sin of a value in radians.
     */
    private static double sine(double value) {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", doubleDoubleType(), "", "", "", 184, 4917), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(11, null, e);
            }
        }
        try {
            return Math.sin(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType particleDataType() {
        return java.lang.invoke.MethodType.methodType(Void.TYPE,
                new Class<?>[] {World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE,
                        Double.TYPE, Double.TYPE, Double.TYPE, Object.class});
    }

    /**
     * Slot 12. Spawns particles with a data object, such as the DustOptions for DUST. The offsets
     * set the random spread on each axis.
     */
    private static void spawnParticle(World world, Particle particle, Location location, int count,
                                      double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", particleDataType(), "", "",
                        "", 185, 20739), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(12, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType particleType() {
        return java.lang.invoke.MethodType.methodType(Void.TYPE,
                new Class<?>[] {World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE,
                        Double.TYPE, Double.TYPE, Double.TYPE});
    }

    /**
     * Slot 13. Overload without a data argument, used for the electric spark.
     */
    private static void spawnParticle(World world, Particle particle, Location location, int count,
                                      double offsetX, double offsetY, double offsetZ, double extra) {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", particleType(), "", "",
                        "", 185, 9245), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(13, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 14. Same call as the data overload above, kept in its own slot and used for the block
     * particle.
     */
    private static void spawnParticle2(World world, Particle particle, Location location, int count,
                                       double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                cell = Linkage.keep(14, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", particleDataType(), "", "",
                        "", 185, 43320), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(14, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType materialBlockDataType() {
        return java.lang.invoke.MethodType.methodType(BlockData.class, new Class<?>[] {Material.class});
    }

    /**
     * Slot 15. Returns the material's default block data, which the BLOCK particle needs as its
     * data.
     */
    private static BlockData createBlockData(Material material) {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                cell = Linkage.keep(15, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", materialBlockDataType(), "", "",
                        "", 182, 63399), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(15, null, e);
            }
        }
        try {
            return material.createBlockData();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType stringIntType() {
        return java.lang.invoke.MethodType.methodType(Integer.TYPE, new Class<?>[] {String.class});
    }

    /**
     * Slot 16. Returns drmHash of the value; no parsing takes place.
     */
    private static int parseIntValue(String value) {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                cell = Linkage.keep(16, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", stringIntType(), "", "", "", 184,
                        56483), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(16, null, e);
            }
        }
        try {
            return drmHash(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 17. Returns the string's length.
     */
    private static int length(String value) {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                cell = Linkage.keep(17, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", stringIntType(), "", "", "", 182, 12475), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(17, null, e);
            }
        }
        try {
            return value.length();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static java.lang.invoke.MethodType stringCharType() {
        return java.lang.invoke.MethodType.methodType(Character.TYPE, new Class<?>[] {String.class, Integer.TYPE});
    }

    /**
     * Slot 18. Returns the character at index; an out-of-range index throws
     * StringIndexOutOfBoundsException, which is passed on unchanged.
     */
    private static char charAt(String value, int index) {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                cell = Linkage.keep(18, Linkage.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(),
                        "", stringCharType(), "", "", "", 182, 63760), null);
            } catch (LinkageError e) {
                cell = Linkage.keep(18, null, e);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

}
