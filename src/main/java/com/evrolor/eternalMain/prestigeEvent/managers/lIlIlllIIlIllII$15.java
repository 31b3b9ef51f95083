/*
 * Moves an item display from where it stood when the task was built to a target location over
 * twenty runs, using a cubic ease-out so it slows as it arrives. On the last frame the task
 * cancels itself, plays an explosion, a burst of end-rod particles and a sound at the target, and
 * schedules a follow-up task forty ticks later with the outer object's plugin. Each world, entity
 * and string call goes through a static helper. The helper first tries to fill one slot of a
 * shared twenty-slot Linkage table through a bootstrap handle, then makes the plain call directly,
 * whether that slot ends up holding a call site or a recorded error.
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
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

class lIlIlllIIlIllII$15 extends BukkitRunnable {
    /**
     * Frame counter. Each run increments it before computing the position, so the first frame uses
     * 1 and the last uses moveTicks.
     */
    int tick = 0;
    /**
     * Length of the move in frames. The easing in run divides by the literal 20.0, so t reaches
     * exactly 1.0 on the final frame only while both values stay at 20.
     */
    final int moveTicks = 20;
    /**
     * A cloned copy of the display's location at construction, used as the fixed origin of every
     * interpolation step while the display itself is teleported.
     */
    Location startPos;
    final ItemDisplay display;
    final Location frontLoc;
    final World world;
    /**
     * Enclosing instance; only its plugin field is read, to own the follow-up task.
     */
    final lIlIlllIIlIllII outer;
    /**
     * Lazily created table of decoded strings, indexed by the number passed to $$drm_decrypt.
     */
    private static String[] decryptCache;

    /**
     * Captures the start point here rather than in run, so every frame interpolates from the same
     * origin instead of from the previous frame's position.
     */
    lIlIlllIIlIllII$15(final lIlIlllIIlIllII outer, final ItemDisplay display, final Location frontLoc, final World world) {
        this.outer = outer;
        this.display = display;
        this.frontLoc = frontLoc;
        this.world = world;
        this.startPos = this.display.getLocation().clone();
    }

    public void run() {
        int tick = this.tick;
        int linkedValue = linkedStaticStringToInt(linkedIntStringToString(0, ""));
        int key = 1357946419 ^ 928627618;
        this.tick = tick + 1;
        // Fraction of the move done: frame 1 gives 0.05, frame 10 gives 0.5, and frame 20 gives
        // 1.0.
        double t = (double) this.tick / 20.0;
        // Cubic ease-out, 1 - (1 - t)^3. At t = 0.05 it is 1 - 0.857375 = 0.142625, at t = 0.5 it
        // is 0.875, and at t = 1 it is exactly 1, so the display lands on frontLoc.
        double eased = 1.0 - linkedDoubleDoubleToDouble(1.0 - t, 3.0);
        // Each axis is start + (target - start) * eased. For example, a start x of 10 and a target
        // x of 18 at eased 0.875 gives 17.0.
        double x = linkedLocationToDouble0(startPos) + (linkedLocationToDouble1(frontLoc) - linkedLocationToDouble2(this.startPos)) * eased;
        double y = linkedLocationToDouble3(startPos) + (this.frontLoc.getY() - linkedLocationToDouble4(this.startPos)) * eased;
        double z = linkedLocationToDouble5(startPos) + (linkedLocationToDouble6(this.frontLoc) - linkedLocationToDouble7(startPos)) * eased;
        // The new Location uses the captured world and carries no yaw or pitch, so the display is
        // placed with default rotation each frame.
        linkedDisplayLocationToBoolean(display, new Location(this.world, x, y, z));

        // Uses >= so the finishing branch still fires even if tick has passed moveTicks. It runs
        // after the final teleport, so the effects play with the display already at frontLoc.
        if (this.tick >= moveTicks) {
            // Cancels this repeating task first, so no further frames move the display after the
            // effects start.
            linkedTaskToVoid(this);
            linkedWorldParticle0(world, Particle.EXPLOSION, frontLoc, 1, 0.0, 0.0, 0.0, 0.0);
            linkedWorldParticle1(world, Particle.END_ROD, frontLoc, 50, 0.5, 0.5, 0.5, 0.2);
            linkedWorldSound(world, frontLoc, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0F, 1.2F);
            // The follow-up runs 40 ticks later, which is two seconds at the server's normal 20
            // ticks per second.
            linkedFollowUpToTask(new lIlIlllIIlIllII$15$1(this), this.outer.plugin, 40L);
        }

    }

    /**
     * Polynomial hash h = h * 31 + c over every character. It wraps silently on int overflow: "ab"
     * gives 97 * 31 + 98 = 3105, and an empty string gives 0.
     */
    private static int $$drm_hash(String s) {
        int h = 0;
        for (int i = 0; i < linkedVirtualStringToInt(s); i++) {
            h = h * 31 + linkedStringIntToChar(s, i);
        }
        return h;
    }

    /**
     * Decodes a string once per index and then returns the cached result. The index must be within
     * 0 to 1023, or the array access throws.
     */
    private static String $$drm_decrypt(int index, String encoded) {
        String[] cache = decryptCache;
        // Creates the 1024-slot table on first use and publishes it through the static field.
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        char[] chars = encoded.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // shift by position and length, rotate the low byte right by 3, then undo the per-index offset
            int shifted = (chars[i] - 0x8000 - i + length) % 256;
            // Masks the combined shifts to the range 0 to 255.
            int rotated = ((shifted >>> 3) | (shifted << 5)) & 0xFF;
            // Java's % keeps the sign of the dividend, so a negative remainder is moved back into
            // 0 to 255 here. For example, rotated 5 at index 0 gives -8, which becomes 248.
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            bytes[i] = (byte) value;
        }
        String result;
        try {
            // Decodes the bytes with the charset named by the second argument. Any failure leaves
            // an empty string, and that result is cached too, so later calls with the same index
            // return it without trying again.
            result = new String(bytes, "");
        } catch (Exception e) {
            result = "";
        }
        cache[index] = result;
        return result;
    }

    /**
     * Reverses the per-character XOR with the key and the character index.
     */
    private static String indyDecrypt(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // XOR is its own inverse, so applying the same key and index again restores the text.
            // The char cast keeps only the low 16 bits of the XORed value.
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Decrypts the owner class name, method name and descriptor, resolves the method
     * and returns it bound in a ConstantCallSite.
     * Extra bootstrap args: encrypted class name, encrypted method name,
     * encrypted method descriptor, invoke opcode, key.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType type,
                                            String encryptedCls, String encryptedMethod, String encryptedDesc,
                                            int invokeType, int key) {
        try {
            String cls = indyDecrypt(encryptedCls, key);
            String method = indyDecrypt(encryptedMethod, key);
            String desc = indyDecrypt(encryptedDesc, key);

            // Loads and initialises the owner class through the caller's class loader, so classes
            // visible to this plugin resolve.
            Class<?> targetClass = Class.forName(cls, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(desc, caller.lookupClass().getClassLoader());

            MethodHandle target;
            // The codes are the JVM opcodes invokestatic (184), invokevirtual (182), invokespecial
            // (183) and invokeinterface (185). The interface case resolves like a virtual one.
            switch (invokeType) {
                case 184 -> target = caller.findStatic(targetClass, method, mt);
                case 182 -> target = caller.findVirtual(targetClass, method, mt);
                // Passes the caller as the special caller, so the handle binds without virtual
                // dispatch from the caller's view.
                case 183 -> target = caller.findSpecial(targetClass, method, mt, caller.lookupClass());
                case 185 -> target = caller.findVirtual(targetClass, method, mt);
                default -> throw new Error();
            }

            // Adapts the handle to the call-site type. An incompatible type throws here and ends
            // up wrapped like any other failure.
            target = target.asType(type);
            return new ConstantCallSite(target);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Static string-to-int helper in slot 0, with the same shape as every helper below. If the
     * slot is empty it asks Linkage.site for a call site and records either the site or the
     * LinkageError. Then it calls $$drm_hash directly and rethrows anything it throws unchanged,
     * through pass.
     */
    private static int linkedStaticStringToInt(String arg) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Linkage.keep keeps whichever value reached the slot first, so a later thread's
                // result is discarded.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 5494), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(0, null, t);
            }
        }

        try {
            return $$drm_hash(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** Resolves the bootstrap method handle once and caches it. */
    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the handle to this class's static bootstrap method with the signature from
        // bootstrapType.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(lIlIlllIIlIllII$15.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflection exceptions are turned into the matching LinkageError, so callers only
                // need to catch LinkageError.
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }

        // After a failed lookup, get rethrows the stored error on every call, and each helper
        // catching it records it in its own slot.
        return (MethodHandle) linked.get();
    }

    /** Bootstrap MethodType: (Lookup, String, MethodType, String, String, String, int, int) -> CallSite */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE);
    }

    /** (String) -> int */
    private static MethodType stringToIntType() {
        return MethodType.methodType(Integer.TYPE, String.class);
    }

    /**
     * Slot 2. Delegates to $$drm_decrypt with the same index and text.
     */
    private static String linkedIntStringToString(int key, String arg) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringToStringType(), "", "", "", 184, 57741), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(2, null, t);
            }
        }

        try {
            return $$drm_decrypt(key, arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** (int, String) -> String */
    private static MethodType intStringToStringType() {
        return MethodType.methodType(String.class, Integer.TYPE, String.class);
    }

    /**
     * Slot 3. Raises val to exp with Math.pow; run uses it with exponent 3.
     */
    private static double linkedDoubleDoubleToDouble(double val, double exp) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleDoubleToDoubleType(), "", "", "", 184, 50778), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(3, null, e);
            }
        }

        try {
            return Math.pow(val, exp);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** (double, double) -> double */
    private static MethodType doubleDoubleToDoubleType() {
        return MethodType.methodType(Double.TYPE, Double.TYPE, Double.TYPE);
    }

    /**
     * Slot 4. Reads the x coordinate. Slots 5 and 6 below do the same, so run reads frontLoc and
     * startPos x through separate slots.
     */
    private static double linkedLocationToDouble0(Location loc) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 44196), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }

        try {
            return loc.getX();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** (Location) -> double */
    private static MethodType locationToDoubleType() {
        return MethodType.methodType(Double.TYPE, Location.class);
    }

    private static double linkedLocationToDouble1(Location loc) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 39569), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(5, null, e);
            }
        }

        try {
            return loc.getX();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static double linkedLocationToDouble2(Location loc) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 18167), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }

        try {
            return loc.getX();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 7. Reads the y coordinate. Slot 8 repeats it for the start position's y.
     */
    private static double linkedLocationToDouble3(Location loc) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 44362), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(7, null, e);
            }
        }

        try {
            return loc.getY();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static double linkedLocationToDouble4(Location loc) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 11321), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }

        try {
            return loc.getY();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 9. Reads the z coordinate. Slots 10 and 11 repeat it for the target and start z.
     */
    private static double linkedLocationToDouble5(Location loc) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 32616), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(9, null, e);
            }
        }

        try {
            return loc.getZ();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static double linkedLocationToDouble6(Location loc) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 34340), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }

        try {
            return loc.getZ();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    private static double linkedLocationToDouble7(Location loc) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationToDoubleType(), "", "", "", 182, 10937), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(11, null, e);
            }
        }

        try {
            return loc.getZ();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 12, recorded as an interface call. Teleports the display and returns the teleport's
     * success flag.
     */
    private static boolean linkedDisplayLocationToBoolean(ItemDisplay target, Location arg) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", displayLocationToBooleanType(), "", "", "", 185, 29715), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(12, null, t);
            }
        }

        try {
            return target.teleport(arg);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** (ItemDisplay, Location) -> boolean */
    private static MethodType displayLocationToBooleanType() {
        return MethodType.methodType(Boolean.TYPE, ItemDisplay.class, Location.class);
    }

    /**
     * Slot 13. Cancels the given task.
     */
    private static void linkedTaskToVoid(lIlIlllIIlIllII$15 task) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskToVoidType(), "", "", "", 182, 55688), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(13, null, e);
            }
        }

        try {
            task.cancel();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** (lIlIlllIIlIllII$15) -> void */
    private static MethodType taskToVoidType() {
        return MethodType.methodType(Void.TYPE, lIlIlllIIlIllII$15.class);
    }

    /**
     * Slot 14. Spawns particles with a count, per-axis offsets and an extra value; run uses it for
     * the single explosion.
     */
    private static void linkedWorldParticle0(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldParticleType(), "", "", "", 185, 41045), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(14, null, t);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** (World, Particle, Location, int, double, double, double, double) -> void */
    private static MethodType worldParticleType() {
        return MethodType.methodType(Void.TYPE, World.class, Particle.class, Location.class, Integer.TYPE, Double.TYPE, Double.TYPE, Double.TYPE, Double.TYPE);
    }

    /**
     * Slot 15. Same call as slot 14; run uses it for the fifty end-rod particles spread 0.5 on
     * each axis.
     */
    private static void linkedWorldParticle1(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldParticleType(), "", "", "", 185, 3175), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(15, null, t);
            }
        }

        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 16. Plays the sound at the given location with the given volume and pitch.
     */
    private static void linkedWorldSound(World world, Location location, Sound sound, float volume, float pitch) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", worldSoundType(), "", "", "", 185, 3355), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(16, null, t);
            }
        }

        try {
            world.playSound(location, sound, volume, pitch);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /** (World, Location, Sound, float, float) -> void */
    private static MethodType worldSoundType() {
        return MethodType.methodType(Void.TYPE, World.class, Location.class, Sound.class, Float.TYPE, Float.TYPE);
    }

    /**
     * Slot 17. Schedules the follow-up task once after the delay in ticks and returns its handle.
     */
    private static BukkitTask linkedFollowUpToTask(lIlIlllIIlIllII$15$1 followUp, Plugin plugin, long delay) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", followUpScheduleType(), "", "", "", 182, 34547), null);
            } catch (LinkageError t1) {
                linked = Linkage.keep(17, null, t1);
            }
        }

        try {
            return followUp.runTaskLater(plugin, delay);
        } catch (Throwable t1) {
            throw Linkage.pass(t1);
        }
    }

    /** (lIlIlllIIlIllII$15$1, Plugin, long) -> BukkitTask */
    private static MethodType followUpScheduleType() {
        return MethodType.methodType(BukkitTask.class, lIlIlllIIlIllII$15$1.class, Plugin.class, Long.TYPE);
    }

    /**
     * Slot 18. Returns the string's length; $$drm_hash reads it once per loop check.
     */
    private static int linkedVirtualStringToInt(String arg) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 32131), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(18, null, t);
            }
        }

        try {
            return arg.length();
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /**
     * Slot 19. Returns the character at the index; an index outside the string throws and passes
     * through unchanged.
     */
    private static char linkedStringIntToChar(String s, int index) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntToCharType(), "", "", "", 182, 63286), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(19, null, t);
            }
        }

        try {
            return s.charAt(index);
        } catch (Throwable e) {
            throw Linkage.pass(e);
        }
    }

    /** (String, int) -> char */
    private static MethodType stringIntToCharType() {
        return MethodType.methodType(Character.TYPE, String.class, Integer.TYPE);
    }

    /** Lazy single-initialization cell — bootstrap runs once on first use, then cached. */
    private static final class Linkage {
        /**
         * One slot per helper, numbered 0 to 19. A slot stays null until its first use and is
         * never replaced afterwards.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(20);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so concurrent first calls agree on one stored
         * result, whichever thread set it first.
         */
        static Linkage keep(int idx, Object value, LinkageError error) {
            cells.compareAndSet(idx, null, new Linkage(value, error));
            return cells.get(idx);
        }

        /**
         * Either returns the stored value or throws the stored error. The cell never holds both.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with the arguments, where args[2] is the expected MethodType. The
         * result is accepted only if it is a CallSite whose target type matches that MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object r = (Object) bootstrap.invokeWithArguments(args);
                if (!(r instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) r).getTarget().type().equals(args[2])) {
                    return r;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only a bootstrap whose first of at least two parameters is a Lookup, and rejects
         * any other with BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // Passes the bootstrap's result through an identity handle of the class in
                    // args[2], so a value of the wrong type fails with an exception.
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // Starts from IncompatibleClassChangeError and replaces it when the exception is an
            // access, missing-method or missing-field case. The three exception types are
            // distinct, so at most one replacement applies.
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }

            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }

            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }

            // Links the underlying cause when there is one, and otherwise the reflective exception
            // itself.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
