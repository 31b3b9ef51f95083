/*
 * Repeating particle task that draws a slowly turning ring of six coloured dust points just above
 * a beam's base and sends enchant particles up the beam on each run. run cancels the task once the
 * owning beam object reports it inactive or has no location. Otherwise it advances a phase angle
 * and a tick count and emits particles through the owner's spawnParticleNearby. Each maths,
 * location and particle call goes through a private static helper that first fills one cell of the
 * shared Linkage table using the bootstrap method, then performs the call directly.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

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
import org.bukkit.scheduler.BukkitRunnable;

class BeamRingTask extends BukkitRunnable {
    // XORed with the resolved interval before it is used as the tick divisor
    private static final int MOTE_INTERVAL_MASK = 0xC49B10A7;

    /**
     * Owner read on every run for its active flag, location, beam colour and particle output.
     */
    final lIlIlllIIlIllII outer;
    /**
     * Base position the ring is centred on; it is cloned before each offset, so it never moves.
     */
    final Location beamLoc;

    /**
     * Angle in radians added to every ring point; it grows by 0.06 per run, so the ring turns once
     * in about 105 runs (2π / 0.06 ≈ 104.7).
     */
    double phase = 0;
    int tick = 0;

    BeamRingTask(lIlIlllIIlIllII outer, Location beamLoc) {
        this.outer = outer;
        this.beamLoc = beamLoc;
    }

    @Override
    public void run() {
        // Checked before anything else, so a stopped beam emits nothing more and the task cancels
        // itself on that same run.
        if (!outer.beamActive || outer.beamLocation == null) { stopTask(this); return; }

        phase += 0.06;
        tick++;

        for (int i = 0; i < 6; i++) {
            // Six points spaced 60 degrees apart and rotated by phase; on the first run phase is
            // 0.06, so point 0 sits at 0.06 rad and point 1 at about 1.107 rad.
            double a = (i / 6.0) * Math.PI * 2 + phase;
            // Radius wobbles between 0.57 and 0.73 with the sine of a value moving twice as fast
            // as the phase; for point 0 on the first run, sin(0.12) ≈ 0.1197 gives r ≈ 0.6596.
            double r = 0.65 + noise(phase * 2 + i) * 0.08;
            // The base is cloned before the offset because Location.add shifts the object in
            // place. Continuing the example, point 0 lands about 0.658 along x and 0.040 along z
            // from the base, 0.15 above it.
            emitRing(outer, offsetLocation(anchorLocation(beamLoc), ringX(a) * r, 0.15, ringZ(a) * r),
                    Particle.DUST, 1, 0, 0, 0, 0, new Particle.DustOptions(ringColor(outer), 1.1f));
        }

        // motes only appear on ticks divisible by the resolved interval
        if (tick % 1 == 0) {
            // moteHeightRoll is in [0, 1), so motes appear from 1.5 to just under 43.5 blocks
            // above the base, with x and z jitter of up to 0.2 either way.
            double y = 1.5 + moteHeightRoll() * 42;
            // Anything thrown while placing or emitting the mote is dropped, so a failed mote
            // never cancels the task or skips later runs.
            try {
                emitMote(outer, offsetMoteLocation(anchorMoteLocation(beamLoc), (moteJitterX() - 0.5) * 0.4, y, (moteJitterZ() - 0.5) * 0.4),
                        Particle.ENCHANT, 3, 0.1, 0.2, 0.1, 0.3, null);
            } catch (Throwable ignored) {}
        }
    }


    /**
     * Polynomial string hash, h = h * 31 + char over each character, wrapping on int overflow; "A"
     * hashes to 65 and "AB" to 65 * 31 + 66 = 2081.
     */
    private static int $$drm_hash(String s) {
        int h = 0;
        for (int i = 0; i < hashBound(s); i++) h = h * 31 + hashUnit(s, i);
        return h;
    }
    /**
     * Lazily created table of decoded strings indexed by the caller's slot number; a slot of 1024
     * or more throws ArrayIndexOutOfBoundsException.
     */
    private static String[] drmCache;
    /**
     * Returns the cached text for slot i when present, otherwise decodes enc byte by byte and
     * caches the result, so later calls with the same i return the first result even if enc
     * differs.
     */
    private static String $$drm_decrypt(int i, String enc) {
        if (drmCache == null) drmCache = new String[1024];
        if (drmCache[i] != null) return drmCache[i];
        char[] chars = enc.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int j = 0; j < bytes.length; j++) {
            // Java's % keeps the sign, so chars below 0x8000 can give a negative value here; the
            // 0xFF mask after the rotation brings it back into 0..255.
            int b = (chars[j] - 0x8000 - j + chars.length) % 256;
            // rotate the low byte right by three bits
            b = ((b >>> 3) | (b << 5)) & 0xFF;
            // Subtracting the position offset can go negative again, so the correction below keeps
            // each byte in 0..255 before the cast; a rotated 5 at position 0 gives 5 − 13 = −8,
            // corrected to 248.
            b = (b - j * 7 - 13) % 256;
            if (b < 0) b += 256;
            bytes[j] = (byte) b;
        }
        String out;
        // If the bytes cannot be turned into a string, an empty result is used and cached like any
        // other.
        try { out = new String(bytes, ""); } catch (Exception e) { out = ""; }
        drmCache[i] = out;
        return out;
    }
    /**
     * XORs each char with the key and its position; applying it twice with the same key returns
     * the input.
     */
    private static String indyDecrypt(String s, int key) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] = (char)(c[i] ^ key ^ i);
        return new String(c);
    }
    /**
     * Bootstrap for a dynamic call site: the owner class, method name and descriptor arrive
     * XOR-coded with nameMask, are decoded with indyDecrypt, resolved through the caller's lookup
     * and class loader, and bound permanently.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lk, String n, MethodType t, String co, String mo, String siga, int hint, int nameMask) {
        try {
            String cn = indyDecrypt(co, nameMask);
            String mn = indyDecrypt(mo, nameMask);
            String ms = indyDecrypt(siga, nameMask);
            // Passing true initializes the owner class during resolution if it has not been
            // initialized yet.
            Class<?> cls = Class.forName(cn, true, lk.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(ms, lk.lookupClass().getClassLoader());
            MethodHandle mh;
            // hint is the invoke opcode: 182 virtual, 183 special, 184 static, 185 interface
            switch (hint) {
                case 184: mh = lk.findStatic(cls, mn, mt); break;
                case 182: mh = lk.findVirtual(cls, mn, mt); break;
                // findVirtual also resolves interface methods, so the interface opcode shares the
                // virtual path.
                case 185: mh = lk.findVirtual(cls, mn, mt); break;
                case 183: mh = lk.findSpecial(cls, mn, mt, lk.lookupClass()); break;
                // An unknown hint throws Error, which the catch below wraps in RuntimeException
                // like every other failure.
                default: throw new Error();
            }
            // asType adapts the found handle to the call-site type t, and ConstantCallSite pins
            // that target for good.
            return new ConstantCallSite(mh.asType(t));
        } catch (Throwable e) { throw new RuntimeException(e); }
    }

    /**
     * Returns sin(d). Like every helper of this shape, it fills its own Linkage cell once with a
     * linked call site or the LinkageError that linking raised, then makes the call directly.
     * Anything the call throws leaves unchanged through pass. Hint 184 matches the static call.
     */
    private static double noise(double d) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try { linked = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 60701), null); }
            catch (LinkageError e) { linked = Linkage.keep(0, null, e); }
        }
        try { return Math.sin(d); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Cell 1 caches the bootstrap method handle or the converted lookup failure; get rethrows a
     * stored error, which the calling helper then keeps in its own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try { linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BeamRingTask.class, "", bootstrapType()), null); }
            catch (ReflectiveOperationException e) { linked = Linkage.keep(1, null, Linkage.failure(e)); }
            catch (LinkageError e) { linked = Linkage.keep(1, null, e); }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Parameter list mirrors $$indy_bootstrap: lookup, name, type, three coded strings, hint and
     * mask.
     */
    private static MethodType bootstrapType() {
        Class<?>[] types = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, types);
    }

    private static MethodType doubleToDoubleType() {
        Class<?>[] types = { double.class };
        return MethodType.methodType(double.class, types);
    }

    /**
     * Location.add moves loc itself and returns it, which is why callers pass a clone.
     */
    private static Location offsetLocation(Location loc, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try { linked = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationOffsetType(), "", "", "", 182, 25796), null); }
            catch (LinkageError e) { linked = Linkage.keep(2, null, e); }
        }
        try { return loc.add(x, y, z); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType locationOffsetType() {
        Class<?>[] types = { Location.class, double.class, double.class, double.class };
        return MethodType.methodType(Location.class, types);
    }

    /**
     * Cloning keeps beamLoc fixed while the copy is shifted to one ring point.
     */
    private static Location anchorLocation(Location loc) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try { linked = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToLocationType(), "", "", "", 182, 44383), null); }
            catch (LinkageError e) { linked = Linkage.keep(3, null, e); }
        }
        try { return loc.clone(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType locationToLocationType() {
        Class<?>[] types = { Location.class };
        return MethodType.methodType(Location.class, types);
    }

    /**
     * cos(a) scales the radius along x; ringZ supplies the matching z with sin(a).
     */
    private static double ringX(double a) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try { linked = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 1859), null); }
            catch (LinkageError e) { linked = Linkage.keep(4, null, e); }
        }
        try { return Math.cos(a); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static double ringZ(double a) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try { linked = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(), "", "", "", 184, 59519), null); }
            catch (LinkageError e) { linked = Linkage.keep(5, null, e); }
        }
        try { return Math.sin(a); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Hands the particle to the owner's spawnParticleNearby; for the ring, data is the DustOptions
     * carrying colour and size 1.1.
     */
    private static void emitRing(lIlIlllIIlIllII owner, Location loc, Particle p, int count, double x, double y, double z, double speed, Object data) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try { linked = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", emitType(), "", "", "", 182, 41435), null); }
            catch (LinkageError e) { linked = Linkage.keep(6, null, e); }
        }
        try { owner.spawnParticleNearby(loc, p, count, x, y, z, speed, data); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType emitType() {
        Class<?>[] types = { lIlIlllIIlIllII.class, Location.class, Particle.class, int.class, double.class, double.class, double.class, double.class, Object.class };
        return MethodType.methodType(void.class, types);
    }

    /**
     * Read on every run and for every point, so a change to the owner's beam colour shows on the
     * next run.
     */
    private static Color ringColor(lIlIlllIIlIllII owner) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try { linked = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", colorType(), "", "", "", 182, 61056), null); }
            catch (LinkageError e) { linked = Linkage.keep(7, null, e); }
        }
        try { return owner.getBeamColor(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType colorType() {
        Class<?>[] types = { lIlIlllIIlIllII.class };
        return MethodType.methodType(Color.class, types);
    }

    /**
     * Hashes s through $$drm_hash, using cell 8 and the static hint 184.
     */
    private static int intervalOf(String s) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try { linked = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 56075), null); }
            catch (LinkageError e) { linked = Linkage.keep(8, null, e); }
        }
        try { return $$drm_hash(s); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType stringToIntType() {
        Class<?>[] types = { String.class };
        return MethodType.methodType(int.class, types);
    }

    /**
     * Decodes through the slot-cached $$drm_decrypt, so repeat calls with the same idx return the
     * first result.
     */
    private static String intervalText(int idx, String enc) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try { linked = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", intStringToStringType(), "", "", "", 184, 27102), null); }
            catch (LinkageError e) { linked = Linkage.keep(9, null, e); }
        }
        try { return $$drm_decrypt(idx, enc); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType intStringToStringType() {
        Class<?>[] types = { int.class, String.class };
        return MethodType.methodType(String.class, types);
    }

    /**
     * Math.random, in [0, 1); the two jitter helpers below draw from the same range.
     */
    private static double moteHeightRoll() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try { linked = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(), "", "", "", 184, 10834), null); }
            catch (LinkageError e) { linked = Linkage.keep(10, null, e); }
        }
        try { return Math.random(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType noArgDoubleType() {
        Class<?>[] types = {};
        return MethodType.methodType(double.class, types);
    }

    private static Location offsetMoteLocation(Location loc, double x, double y, double z) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try { linked = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationOffsetType(), "", "", "", 182, 13665), null); }
            catch (LinkageError e) { linked = Linkage.keep(11, null, e); }
        }
        try { return loc.add(x, y, z); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static Location anchorMoteLocation(Location loc) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try { linked = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", locationToLocationType(), "", "", "", 182, 2691), null); }
            catch (LinkageError e) { linked = Linkage.keep(12, null, e); }
        }
        try { return loc.clone(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static double moteJitterX() {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try { linked = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(), "", "", "", 184, 26993), null); }
            catch (LinkageError e) { linked = Linkage.keep(13, null, e); }
        }
        try { return Math.random(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static double moteJitterZ() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try { linked = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", noArgDoubleType(), "", "", "", 184, 47077), null); }
            catch (LinkageError e) { linked = Linkage.keep(14, null, e); }
        }
        try { return Math.random(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void emitMote(lIlIlllIIlIllII owner, Location loc, Particle p, int count, double x, double y, double z, double speed, Object data) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try { linked = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", emitType(), "", "", "", 182, 14264), null); }
            catch (LinkageError e) { linked = Linkage.keep(15, null, e); }
        }
        try { owner.spawnParticleNearby(loc, p, count, x, y, z, speed, data); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * Cancels this task through BukkitRunnable.cancel, so the scheduler drops it after this run.
     */
    private static void stopTask(BeamRingTask task) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try { linked = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", taskToVoidType(), "", "", "", 182, 9148), null); }
            catch (LinkageError e) { linked = Linkage.keep(16, null, e); }
        }
        try { task.cancel(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType taskToVoidType() {
        Class<?>[] types = { BeamRingTask.class };
        return MethodType.methodType(void.class, types);
    }

    /**
     * hashBound and hashUnit feed $$drm_hash its length and characters; a null string throws
     * NullPointerException here.
     */
    private static int hashBound(String s) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try { linked = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 18926), null); }
            catch (LinkageError e) { linked = Linkage.keep(17, null, e); }
        }
        try { return s.length(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    /**
     * charAt throws StringIndexOutOfBoundsException outside 0..length−1; $$drm_hash only asks for
     * indices below the length.
     */
    private static char hashUnit(String s, int index) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try { linked = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", stringIntToCharType(), "", "", "", 182, 19136), null); }
            catch (LinkageError e) { linked = Linkage.keep(18, null, e); }
        }
        try { return s.charAt(index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType stringIntToCharType() {
        Class<?>[] types = { String.class, int.class };
        return MethodType.methodType(char.class, types);
    }

    /**
     * Write-once table of link results shared by every helper in this class; each cell holds
     * either a linked object or the LinkageError raised while producing it.
     */
    private static final class Linkage {
        /**
         * Nineteen cells, one per helper index 0 through 18; a higher index would throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet fills only an empty cell, so under a race the first stored result wins and
         * every caller gets back that same entry.
         */
        static Linkage keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new Linkage(value, error)); return cells.get(index); }
        /**
         * A cell holding an error throws that same error instance every time it is read.
         */
        Object get() { if (error != null) throw error; return value; }
        /**
         * Runs the bootstrap and accepts the result only if it is a CallSite whose target type
         * equals a[2], the MethodType the helper passed. Non-Error failures become
         * BootstrapMethodError, so the helpers' LinkageError handlers store them.
         */
        static Object link(MethodHandle b, Object... a) {
            try {
                Object site = b.invokeWithArguments(a);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(a[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters, runs it, and
         * passes its result through an identity handle built from a[2] cast to Class.
         */
        static Object constant(MethodHandle b, Object... a) {
            try {
                if (b.type().parameterCount() < 2 || b.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) a[2]).invoke(b.invokeWithArguments(a));
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        /**
         * Turns a reflective exception into a LinkageError. A LinkageError cause is returned as
         * is; otherwise the result is IllegalAccessError, NoSuchMethodError or NoSuchFieldError by
         * exception type, or IncompatibleClassChangeError for the rest.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage());
            out.initCause(e.getCause() == null ? e : e.getCause());
            return out;
        }
        /**
         * The cast to T is erased, so the original throwable is rethrown unchanged while the
         * compiler treats it as unchecked; the declared return type lets callers write throw
         * pass(t).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }
}
