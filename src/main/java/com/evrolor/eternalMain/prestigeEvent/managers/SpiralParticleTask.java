/*
 * Draws an eight-strand particle spiral that climbs from a center location over 120 runs, then
 * cancels itself. Each run redraws every strand up to a height that grows with progress. The
 * radius widens with height and the whole spiral turns a little more each run. Math and Bukkit
 * calls go through static wrappers that share a twelve-cell array, one cell per wrapper. On first
 * use each wrapper tries to link a call site through the bootstrap, records the outcome in its
 * cell, and then makes the direct call.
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
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

class SpiralParticleTask extends BukkitRunnable {

    /**
     * Counts completed runs and drives both the growth and the rotation of the spiral; only run()
     * advances it.
     */
    int tick = 0;
    /**
     * Number of drawing runs: ticks 0 through 119 draw, and the run that sees 120 cancels the task
     * instead.
     */
    final int duration = 120;
    final Location center;
    final World world;

    SpiralParticleTask(IlIIIllIlIIlIlI manager,
                       Location center,
                       World world) {
        this.center = center;
        this.world = world;
    }

    @Override
    public void run() {
        // Checked before drawing, so the task ends on its 121st run without spawning anything that
        // run.
        if (tick >= duration) {
            finish(this);
            return;
        }

        // At tick 0 progress is 0 and maxHeight is 0, so the first run draws nothing. At tick 60
        // progress is 0.5, giving 38 points per strand (y = 0..74) and 304 particles in total.
        double progress = (double) tick / duration;

        for (int i = 0; i < 8; i++) {
            // Eight strands spaced 45 degrees apart around the vertical axis.
            double angleOffset = i * Math.PI / 4;
            double maxHeight = 150 * progress;

            for (double y = 0; y < maxHeight; y += 2) {
                double fraction = y / 150.0;
                // Radius grows linearly from 15 at the base toward 75 at y = 150. At y = 74 the
                // fraction is about 0.493, so the radius is about 44.6.
                double radius = 15 + fraction * 60;
                // The y term twists each strand as it rises, and the tick term spins the whole
                // spiral over time.
                double angle = angleOffset + y * 0.08 + tick * 0.15;

                double x = sine(angle) * radius;
                double z = cosine(angle) * radius;

                // Location.add changes the location it is called on, so center is copied first;
                // otherwise every point would shift center for the rest of the task.
                Location point = addOffset(copyLocation(center), x, y, z);

                // Even strands use a single still END_ROD particle, and odd strands use a flame
                // with 0.1 spread and 0.01 speed.
                if (i % 2 == 0) {
                    spawnParticle(world, Particle.END_ROD, point, 1, 0, 0, 0, 0);
                } else {
                    spawnParticleAlt(world, Particle.SOUL_FIRE_FLAME, point,
                            1,
                            0.1, 0.1, 0.1, 0.01);
                }
            }
        }

        tick++;
    }

    /**
     * XORs each char with both the key and its index. Applying it twice with the same key gives
     * back the input.
     */
    private static String indyDecrypt(String encrypted, int key) {
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    // Cache of decrypted strings, by index
    private static String[] decryptCache;

    /**
     * Polynomial base-31 hash that wraps on int overflow; for example "ab" gives 97 * 31 + 98 =
     * 3105.
     */
    private static int drmHash(String target) {
        int hash = 0;
        for (int i = 0; i < lengthOf(target); i++) {
            hash = hash * 31 + charAt(target, i);
        }
        return hash;
    }

    /**
     * idx must lie in 0..1023 or the array access throws. Once a slot is filled, later calls
     * return it and ignore enc. For example, a char of 0x8000 + 5 at index 0 of a one-char string
     * gives mixed 6, rotated 192 (a right-rotate by 3 within eight bits), then c = 179.
     */
    private static String drmDecrypt(int idx, String enc) {
        if (decryptCache == null) decryptCache = new String[1024];
        if (decryptCache[idx] != null) return decryptCache[idx];
        char[] chars = enc.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mixed = (chars[i] - 0x8000 - i + length) % 256;
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
            int c = (rotated - i * 7 - 13) % 256;
            // Java's % keeps the sign of the dividend, so a negative remainder is moved back into
            // 0..255.
            if (c < 0) c += 256;
            bytes[i] = (byte) c;
        }
        String result;
        try {
            // Any failure while building the string falls back to an empty result, and that
            // fallback is cached too.
            result = new String(bytes, "");
        } catch (Exception e) {
            result = "";
        }
        return decryptCache[idx] = result;
    }

    // Bootstrap that decrypts owner, name and descriptor and binds a handle of the kind given by the opcode
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String targetName, MethodType targetType, String encryptedOwner, String encryptedName, String encryptedDesc, int opcode, int key) {
        // The three strings are decoded with the same key. The class is resolved through the
        // caller's class loader, and the handle is adapted to the call site's type, so the
        // returned ConstantCallSite never changes its target.
        try {
            String cls = indyDecrypt(encryptedOwner, key);
            String meth = indyDecrypt(encryptedName, key);
            String sig = indyDecrypt(encryptedDesc, key);
            Class<?> owner = Class.forName(cls, true, caller.lookupClass().getClassLoader());
            MethodType type = MethodType.fromMethodDescriptorString(sig, caller.lookupClass().getClassLoader());
            MethodHandle handle;
            // Values are the JVM invoke opcodes: 184 static, 182 virtual, 183 special, 185
            // interface. Interface calls are looked up with findVirtual as well.
            switch (opcode) {
                case 184 -> handle = caller.findStatic(owner, meth, type);
                case 182 -> handle = caller.findVirtual(owner, meth, type);
                case 183 -> handle = caller.findSpecial(owner, meth, type, caller.lookupClass());
                case 185 -> handle = caller.findVirtual(owner, meth, type);
                default -> throw new Error();
            }
            return new ConstantCallSite(handle.asType(targetType));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    // Lazily linked call sites and the bootstrap handle, one cell each
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        /**
         * Only the first value stored for a cell is kept. Racing threads all get back that stored
         * entry, so they agree on one outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * Errors pass through unchanged and other throwables become BootstrapMethodError. The
         * result must be a CallSite whose target type equals args[2], the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object o = bootstrap.invokeWithArguments(args);
                if (!(o instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) o).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return o;
            } catch (Error e) { throw e;
            } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters whose first is a Lookup. The
                // result is passed through an identity handle of type args[2], which checks it
                // against that type.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) { throw e;
            } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        /**
         * Maps reflective failures to matching linkage errors: access to IllegalAccessError,
         * missing method or field to the NoSuch errors, otherwise IncompatibleClassChangeError. A
         * cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError x = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) x = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) x = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) x = new NoSuchFieldError(e.getMessage());
            x.initCause(e.getCause() == null ? e : e.getCause());
            return x;
        }
        /**
         * Rethrows any throwable without a checked-exception declaration. The return type lets
         * callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T) e; }
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * An entry that holds a recorded error throws it again on every get.
         */
        Object get() { if (error != null) throw error; return value; }
    }
    private static double sine(double d) {
        // Cell 0; a linking failure is stored rather than thrown, and the result always comes from
        // Math.sin.
        Linkage p = Linkage.cells.get(0);
        if (p == null) try { p = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(), "", "", "", 184, 34673), null); } catch (LinkageError e) { p = Linkage.keep(0, null, e); }
        try { return Math.sin(d); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodHandle bootstrapHandle() {
        // Cell 1. A lookup failure is stored as an error, so this call and every later one throw
        // it. Callers inside a linking try record that throw in their own cell.
        Linkage p = Linkage.cells.get(1);
        if (p == null) try { p = Linkage.keep(1, MethodHandles.lookup().findStatic(SpiralParticleTask.class, "", bootstrapType()), null); } catch (ReflectiveOperationException e) { p = Linkage.keep(1, null, Linkage.failure(e)); } catch (LinkageError e) { p = Linkage.keep(1, null, e); }
        return (MethodHandle) p.get();
    }
    private static MethodType bootstrapType() {
        // Matches the parameter list of $$indy_bootstrap and its CallSite return.
        Class<?>[] a = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, a);
    }
    private static MethodType doubleType() {
        Class<?>[] a = new Class<?>[] { double.class };
        return MethodType.methodType(double.class, a);
    }
    private static double cosine(double d) {
        // Cell 2; same pattern as sine, with the result from Math.cos.
        Linkage p = Linkage.cells.get(2);
        if (p == null) try { p = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(), "", "", "", 184, 57347), null); } catch (LinkageError e) { p = Linkage.keep(2, null, e); }
        try { return Math.cos(d); } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static Location addOffset(Location l, double x, double y, double z) {
        // Cell 3; returns the same Location object that was passed in, now moved by the offsets.
        Linkage p = Linkage.cells.get(3);
        if (p == null) try { p = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetType(), "", "", "", 182, 57767), null); } catch (LinkageError e) { p = Linkage.keep(3, null, e); }
        try { return l.add(x, y, z); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType offsetType() {
        // The receiver Location comes first because this is a virtual call type.
        Class<?>[] a = new Class<?>[] {Location.class, double.class, double.class, double.class};
        return MethodType.methodType(Location.class, a);
    }

    private static Location copyLocation(Location l) {
        // Cell 4; returns a fresh copy, so later changes do not reach the original.
        Linkage p = Linkage.cells.get(4);
        if (p == null) try { p = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", copyType(), "", "", "", 182, 51257), null); } catch (LinkageError e) { p = Linkage.keep(4, null, e); }
        try { return l.clone(); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType copyType() {
        Class<?>[] a = new Class<?>[] {Location.class};
        return MethodType.methodType(Location.class, a);
    }

    private static void spawnParticle(World w, Particle p, Location l, int count, double x, double y, double z, double speed) {
        // Cell 5. Opcode 185 is used because World is an interface, and exceptions from the
        // particle call are rethrown unchanged.
        Linkage p2 = Linkage.cells.get(5);
        if (p2 == null) try { p2 = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", particleType(), "", "", "", 185, 43548), null); } catch (LinkageError e) { p2 = Linkage.keep(5, null, e); }
        try { w.spawnParticle(p, l, count, x, y, z, speed); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType particleType() {
        Class<?>[] a = new Class<?>[] {World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class};
        return MethodType.methodType(void.class, a);
    }

    private static int decodeLength(String s) {
        // Cell 6; despite its name it returns the drmHash of s, not a length.
        Linkage p = Linkage.cells.get(6);
        if (p == null) try { p = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 11648), null); } catch (LinkageError e) { p = Linkage.keep(6, null, e); }
        try { return drmHash(s); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType stringToIntType() {
        Class<?>[] a = new Class<?>[] {String.class};
        return MethodType.methodType(int.class, a);
    }

    private static String decodeString(int index, String empty) {
        // Cell 7; index must fit the 1024-slot cache of drmDecrypt.
        Linkage p = Linkage.cells.get(7);
        if (p == null) try { p = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType(), "", "", "", 184, 20244), null); } catch (LinkageError e) { p = Linkage.keep(7, null, e); }
        try { return drmDecrypt(index, empty); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType decodeStringType() {
        Class<?>[] a = new Class<?>[] {int.class, String.class};
        return MethodType.methodType(String.class, a);
    }

    private static void spawnParticleAlt(World w, Particle p, Location l, int count, double x, double y, double z, double speed) {
        // Cell 8; otherwise identical to spawnParticle and registered under its own cell.
        Linkage p2 = Linkage.cells.get(8);
        if (p2 == null) try { p2 = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", particleType(), "", "", "", 185, 10978), null); } catch (LinkageError e) { p2 = Linkage.keep(8, null, e); }
        try { w.spawnParticle(p, l, count, x, y, z, speed); } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static void finish(SpiralParticleTask task) {
        // Cell 9; cancelling stops the scheduler from calling run again.
        Linkage p = Linkage.cells.get(9);
        if (p == null) try { p = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskType(), "", "", "", 182, 4444), null); } catch (LinkageError e) { p = Linkage.keep(9, null, e); }
        try { task.cancel(); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType taskType() {
        Class<?>[] a = new Class<?>[] {SpiralParticleTask.class};
        return MethodType.methodType(void.class, a);
    }

    private static int lengthOf(String s) {
        // Cell 10; drmHash uses it for its loop bound.
        Linkage p = Linkage.cells.get(10);
        if (p == null) try { p = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 44529), null); } catch (LinkageError e) { p = Linkage.keep(10, null, e); }
        try { return s.length(); } catch (Throwable t) { throw Linkage.pass(t); }
    }

    private static char charAt(String s, int i) {
        // Cell 11; an out-of-range index throws from String.charAt, and pass rethrows that
        // exception unchanged.
        Linkage p = Linkage.cells.get(11);
        if (p == null) try { p = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 30320), null); } catch (LinkageError e) { p = Linkage.keep(11, null, e); }
        try { return s.charAt(i); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType charAtType() {
        Class<?>[] a = new Class<?>[] {String.class, int.class};
        return MethodType.methodType(char.class, a);
    }
}
