/*
 * Draws a pink particle beam that grows downward from a shared cube center toward a ground point
 * over fifteen scheduler runs, then cancels itself and hands the ground point to the owner's
 * impact step. Each run works out how far down the beam has reached, stacks spinning rings of
 * end-rod and dust particles every half block from the cube's Y down to that bottom, and bursts
 * sparks at the bottom. Most Location, math, string and atomic-array calls go through small static
 * wrappers. On first use, each wrapper fills a slot of the shared CallLinkage table with a call
 * site from the bootstrap method, or with the error that setup raised, and then performs the plain
 * call. The spark count comes from a fixed arithmetic sequence over a local atomic array, and it
 * is recomputed on every run.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Animates a particle beam descending from the cube center to the ground target,
 * then triggers the ground impact.
 */
class BeamRunnable extends BukkitRunnable {

    /**
     * Counts the runs that have drawn a frame. It starts at 0 and goes up by one at the end of
     * each drawing run, so frames are drawn for ticks 0 through 14, and reaching beamDuration ends
     * the animation.
     */
    int tick = 0;
    /**
     * Number of drawing runs before the impact. Progress is tick / beamDuration, so 15 moves the
     * beam's bottom by one fifteenth of the cube-to-ground drop per run.
     */
    final int beamDuration = 15;
    /**
     * Captured from the cube center's Y at construction; run() reads owner.cubeCenter afresh each
     * time rather than this field.
     */
    double currentY;
    final World world;
    /**
     * Handed unchanged to createGroundImpact at the end. Only its Y shapes the beam, because every
     * particle's X and Z come from the cube center.
     */
    final Location groundTarget;
    /**
     * Supplies cubeCenter, which is read on every run so the beam follows the live center, and
     * createGroundImpact, which is called when the beam finishes.
     */
    final IlllllIllllIIIl owner;
   
    /**
     * Reads owner.cubeCenter immediately, so a null owner or a null cubeCenter throws
     * NullPointerException during construction rather than on the first run.
     */
    BeamRunnable(IlllllIllllIIIl owner, World world, Location target) {
        this.owner = owner;
        this.world = world;
        this.groundTarget = target;
        this.currentY = owner.cubeCenter.getY();
    }
   
    /**
     * Called once per scheduled period. The beam's bottom Y falls linearly from the cube's Y
     * toward the ground's Y as tick rises, and each call redraws the whole visible column from the
     * cube down to that bottom, not only the new part.
     */
    @Override
    public void run() {
        // The check comes before any drawing, so the call with tick 15 draws nothing and only
        // finishes the effect.
        if (tick >= beamDuration) {
            // Cancelling before the impact means the scheduler stops calling run() even if
            // createGroundImpact then throws.
            cancelSelf(this);
            owner.createGroundImpact(world, groundTarget);
            return;
        }
       
        double groundY = groundY(groundTarget);
        double progress = (double) tick / beamDuration;
        // beamTop and beamStart both read the cube center's Y, so (beamStart - groundY) is the
        // full cube-to-ground drop.
        double beamTop = centerY(owner.cubeCenter);
        double beamStart = centerHeightY(owner.cubeCenter);
       
        // Example: cube at Y 100, ground at 64, tick 5 gives progress 1/3 and a bottom of 100 -
        // 36/3 = 88. At tick 0 the bottom equals the top, so only a single ring is drawn.
        double currentBottomY = beamTop - (beamStart - groundY) * progress;
       
        // Rows run from the cube's Y downward in half-block steps while at or above the bottom. In
        // the example, 100 down to 88 gives 25 rows of 8 points each. If the ground is above the
        // cube, the bottom rises above the start after tick 0 and no rows are drawn.
        for (double y = startY(owner.cubeCenter); y >= currentBottomY; y -= 0.5) {
            // A fresh copy is made per row because setY mutates the Location it is given; writing
            // to cubeCenter itself would move the beam's origin.
            Location particleLoc = copyLocation(owner.cubeCenter);
            setY(particleLoc, y);
           
            // The radius grows from 1 at the cube's Y to 3 at ground level. At y = 88 in the
            // example, (88 - 64) / 36 = 2/3, so the radius is 1 + (1/3) * 2 ≈ 1.67.
            double radius = 1.0 + (1.0 - (y - groundY) / (topY(owner.cubeCenter) - groundY)) * 2.0;
           
            for (int i = 0; i < 8; i++) {
                // The eight points are spaced 45 degrees apart, and adding tick * 0.3 turns the
                // whole ring by 0.3 radians per run, so the beam appears to spin.
                double angle = (i / 8.0) * Math.PI * 2 + tick * 0.3;
                // Multiplying by 0.3 makes the ring's actual horizontal radius run from 0.3 blocks
                // at the top to 0.9 blocks at ground level.
                double cx = cosOf(angle) * radius * 0.3;
                double cz = sinOf(angle) * radius * 0.3;
               
                // Cloned again because Location.add changes and returns the same object; adding to
                // particleLoc directly would pile the eight offsets onto one another.
                Location spawnLoc = cloneLocation(particleLoc).add(cx, 0, cz);
               
                // One END_ROD per ring point, with a 0.1 spread on each axis and zero extra speed.
                spawnParticle(world, Particle.END_ROD, spawnLoc, 1, 0.1, 0.1, 0.1, 0);
                // A DUST particle at the same point, colored (255, 150, 255) at size 2.0. It goes
                // through the overload that takes the DustOptions as its data argument.
                spawnDustParticle(world, Particle.DUST, spawnLoc, 1, 0.05, 0.05, 0.05, 0,
                    new Particle.DustOptions(Color.fromRGB(255, 150, 255), 2.0f));
            }
        }
       
        // cloneBase copies cubeCenter before offsetLocation adds to it, so only the copy moves.
        // Shifting down by (center Y - bottom) places the sparks at the beam's current bottom,
        // which is Y 88 in the example.
        spawnSparks(world, Particle.ELECTRIC_SPARK,
            offsetLocation(cloneBase(owner.cubeCenter), 0, -(owner.cubeCenter.getY() - currentBottomY), 0),
            sparkCount(), 0.5, 0.5, 0.5, 0.2);
           
        // Incremented only after drawing, so the first frame is drawn with progress 0.
        tick += 1;
    }

    /**
     * Polynomial hash of the characters, h = 31 * h + c, with int overflow wrapping silently. For
     * example, "ab" gives 97 * 31 + 98 = 3105. A null string throws NullPointerException from the
     * length wrapper.
     */
    private static int hashString(String s) {
        int h = 0;
        for (int i = 0; i < stringLength(s); i++) h = 31 * h + charAtIndex(s, i);
        return h;
    }

    // Runs a fixed sequence of atomic writes and compare-and-set steps and returns a value derived from them.
    private static int computeRevokeCode() {
        // A local array of 16 zeroed slots that no other thread can reach. Because of that, every
        // compare-and-set below succeeds on its first try and every wait loop exits at once.
        AtomicIntegerArray slots = new AtomicIntegerArray(16);
        // Seeds slots 0 and 4 through 9. The returned value depends only on slots 0, 4, 5, 6 and
        // 7.
        arrayOpA(slots, 0, 6201);
        arrayOpB(slots, 4, 5913);
        arrayOpC(slots, 5, 22245);
        arrayOpD(slots, 6, 26346);
        arrayOpE(slots, 7, 219);
        arrayOpF(slots, 8, 32);
        arrayOpG(slots, 9, 149);
        pulseA();
        int first = arrayGetA(slots, 0);
        int second = arrayGetB(slots, 4);
        // Slot 1 receives slot0 XOR slot4. The slot starts at zero and is written nowhere else, so
        // the spin-wait body never runs.
        while (!casA(slots, 1, 0, first ^ second)) {
            pulseB();
        }
        // Raises the flag in slot 10 that the wait loop just below reads back immediately.
        arrayOpH(slots, 10, 1);
        // Slots 13 and 14 receive a constant and its XOR with another constant; neither slot feeds
        // into the result.
        arrayOpI(slots, 13, 0x3F03299D);
        pulseC();
        while (arrayGetC(slots, 10) != 1) {
            pulseD();
        }
        pulseE();
        int third = arrayGetD(slots, 1);
        int fourth = arrayGetE(slots, 5);
        // Slot 2 receives slot1 + slot5 using int addition, which wraps on overflow.
        while (!casB(slots, 2, 0, third + fourth)) {
            pulseF();
        }
        arrayOpJ(slots, 11, 1);
        int mixed = arrayGetF(slots, 13);
        arrayOpK(slots, 14, mixed ^ 0x1ECE3664);
        pulseG();
        while (arrayGetG(slots, 11) != 1) {
            pulseH();
        }
        Thread.yield();
        int fifth = arrayGetH(slots, 2);
        int sixth = arrayGetI(slots, 6);
        // Slot 3 receives slot2 XOR slot6.
        while (!casC(slots, 3, 0, fifth ^ sixth)) {
            pulseI();
        }
        arrayOpL(slots, 12, 1);
        pulseJ();
        while (arrayGetJ(slots, 12) != 1) {
            pulseK();
        }
        int result = arrayGetK(slots, 3);
        // The final value is ((slot0 ^ slot4) + slot5) ^ slot6, minus slot7. All inputs are fixed,
        // so every call returns the same number.
        return result - arrayGetL(slots, 7);
    }

    /**
     * Created on first use, with one entry per id from 0 to 1023; any other id throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String[] decryptCache = null;
    /**
     * Returns the stored result when one exists for the id, so later calls with that id get the
     * first result whatever enc they pass. Otherwise it turns each char into one byte with the
     * steps below, builds a String from the bytes and stores it under the id.
     */
    private static String decryptString(int id, String enc) {
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String cached = cache[id];
        if (cached != null) return cached;
        char[] e = enc.toCharArray();
        byte[] d = new byte[e.length];
        int length = e.length;
        for (int i = 0; i < length; i++) {
            // remove the position offset, rotate the byte right by 3, then remove the index key
            int m = (e[i] - 0x8000 - i + length) % 256;
            // The & 0xFF keeps the rotated value to 8 bits; the left shift by 5 alone would spill
            // above bit 7.
            m = ((m >>> 3) | (m << 5)) & 0xFF;
            m = (m - 7 * i - 13) % 256;
            // Java's % keeps the sign of the dividend, so a negative remainder is moved into
            // 0..255 before the byte cast.
            if (m < 0) m += 256;
            d[i] = (byte) m;
        }
        String result;
        // Any failure while building the String is swallowed, and the fallback value is stored in
        // the table like a normal result.
        try { result = new String(d, ""); } catch (Exception ex) { result = ""; }
        cache[id] = result; return result;
    }

    /**
     * XORs each char with the key and with its own index. Applying it twice with the same key
     * restores the input; for example, 'A' (65) at index 1 with key 0 becomes 64, and 64 becomes
     * 65 again.
     */
    private static String indyDecrypt(String s, int key) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] = (char) (c[i] ^ key ^ i);
        return new String(c);
    }

    /**
     * Links a dynamic call. It decodes the class name, member name and method descriptor with
     * indyDecrypt, loads the class through the caller's loader, and resolves a handle according to
     * kind. The handle is adapted to dynType and wrapped in a ConstantCallSite, so the link never
     * changes after linking. Any failure is rethrown as RuntimeException.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String dynName, MethodType dynType,
            String encClass, String encMem, String encSignature, int kind, int key) {
        try {
            String clazzName = indyDecrypt(encClass, key);
            String memName = indyDecrypt(encMem, key);
            String sig = indyDecrypt(encSignature, key);
            // Passing true initializes the target class, so its static initializers run during
            // linking.
            Class<?> targetClass = Class.forName(clazzName, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(sig, caller.lookupClass().getClassLoader());
            MethodHandle target;
            // 0xB7 uses findSpecial with the caller as the special caller, 0xB8 uses findStatic,
            // and 0xB6 and 0xB9 both use findVirtual, which also resolves interface methods. Any
            // other kind throws Error, and the catch below wraps it.
            switch(kind) {
                case 0xB7 -> target = caller.findSpecial(targetClass, memName, mt, caller.lookupClass());
                case 0xB8 -> target = caller.findStatic(targetClass, memName, mt);
                case 0xB6, 0xB9 -> target = caller.findVirtual(targetClass, memName, mt);
                default -> throw new Error();
            }
            // asType throws WrongMethodTypeException when no conversion exists. makeSite later
            // also requires the target type to equal the requested type exactly.
            return new ConstantCallSite(target.asType(dynType));
        } catch (Throwable e) {
            // Because a RuntimeException is not an Error, makeSite re-wraps it as
            // BootstrapMethodError.
            throw new RuntimeException(e);
        }
    }

    /**
     * The first call fills cell 0 with a call site for kind 182 and type (BeamRunnable)void, or
     * with the LinkageError that setup raised; later calls skip that step. It then calls cancel()
     * directly and rethrows any failure unchanged.
     */
    private static void cancelSelf(BeamRunnable p0) {
        CallLinkage __c = CallLinkage.cells.get(0);
        if (__c == null) {
            try {
                // The arguments after the bootstrap handle follow the bootstrap's parameter order:
                // lookup, name, call-site type, three encoded strings, kind, then the XOR key.
                __c = CallLinkage.store(0, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeBootstrapVoid(), "", "", "", 182, 49586), null);
            } catch (LinkageError __t) {
                // LinkageError covers the BootstrapMethodError from makeSite and errors from
                // bootstrapHandle, so a failed setup is recorded in the cell instead of escaping.
                // Other Error types still propagate.
                __c = CallLinkage.store(0, null, __t);
            }
        }
        try {
            p0.cancel();
        } catch (Throwable __t) {
            // rethrow throws t itself, so callers see the original exception type, checked
            // exceptions included.
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Resolves the static bootstrap handle once and caches it in cell 1. Reflective failures are
     * converted by toLinkageError and stored, so every later call rethrows that same error from
     * get().
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage __c = CallLinkage.cells.get(1);
        if (__c == null) {
            try {
                // The requested type comes from typeBootstrap, which matches the parameter list
                // and return type of $$indy_bootstrap.
                __c = CallLinkage.store(1, MethodHandles.lookup().findStatic(BeamRunnable.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException __t) {
                __c = CallLinkage.store(1, null, CallLinkage.toLinkageError(__t));
            } catch (LinkageError __t) {
                __c = CallLinkage.store(1, null, __t);
            }
        }
        // get() throws the stored error instead of returning it; inside a wrapper's setup, that
        // error is caught by the wrapper's own LinkageError handler.
        return (MethodHandle) __c.get();
    }

    private static MethodType typeBootstrap() {
        // Bootstrap signature: Lookup, name, MethodType, three Strings and two ints, returning
        // CallSite.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class});
    }

    private static MethodType typeBootstrapVoid() {
        // Call-site type for cancelSelf. makeSite compares the linked target against this type
        // exactly, so any change here must match the resolved method.
        return MethodType.methodType(void.class, new Class<?>[]{BeamRunnable.class});
    }

    /**
     * Cell 2, kind 182. It returns the Location's Y directly and is applied to groundTarget on
     * each run.
     */
    private static double groundY(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(2);
        if (__c == null) {
            try {
                __c = CallLinkage.store(2, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToDouble(), "", "", "", 182, 30279), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(2, null, __t);
            }
        }
        try {
            return p0.getY();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeLocationToDouble() {
        return MethodType.methodType(double.class, new Class<?>[]{Location.class});
    }

    /**
     * Cell 3. It performs the same Y read as groundY, but run() uses its result as the beam's top.
     */
    private static double centerY(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(3);
        if (__c == null) {
            try {
                __c = CallLinkage.store(3, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToDouble(), "", "", "", 182, 0b101100111111000), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(3, null, __t);
            }
        }
        try {
            return p0.getY();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 4. It also reads the cube's Y, which is why beamStart always equals beamTop in run().
     */
    private static double centerHeightY(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(4);
        if (__c == null) {
            try {
                __c = CallLinkage.store(4, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToDouble(), "", "", "", 182, 32953), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(4, null, __t);
            }
        }
        try {
            return p0.getY();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 5. It gives the Y where each run's row loop begins, the cube center's current height.
     */
    private static double startY(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(5);
        if (__c == null) {
            try {
                __c = CallLinkage.store(5, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToDouble(), "", "", "", 182, 40232), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(5, null, __t);
            }
        }
        try {
            return p0.getY();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 6. It returns an independent copy, so run() can move the copy without touching
     * cubeCenter.
     */
    private static Location copyLocation(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(6);
        if (__c == null) {
            try {
                __c = CallLinkage.store(6, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToLocation(), "", "", "", 182, 25598), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(6, null, __t);
            }
        }
        try {
            return p0.clone();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Type shared by copyLocation, cloneLocation and cloneBase, which all map one Location to
     * another.
     */
    private static MethodType typeLocationToLocation() {
        return MethodType.methodType(Location.class, new Class<?>[]{Location.class});
    }

    /**
     * Cell 7. It mutates the given Location in place; run() only ever passes a fresh copy.
     */
    private static void setY(Location p0, double p1) {
        CallLinkage __c = CallLinkage.cells.get(7);
        if (__c == null) {
            try {
                __c = CallLinkage.store(7, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSetY(), "", "", "", 182, 35734), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(7, null, __t);
            }
        }
        try {
            p0.setY(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeSetY() {
        return MethodType.methodType(void.class, new Class<?>[]{Location.class, double.class});
    }

    /**
     * Cell 8. Used with groundY as the radius formula's denominator, so the radius is scaled
     * across the full cube-to-ground distance.
     */
    private static double topY(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(8);
        if (__c == null) {
            try {
                __c = CallLinkage.store(8, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToDouble(), "", "", "", 182, 26451), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(8, null, __t);
            }
        }
        try {
            return p0.getY();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 9, kind 184, the findStatic branch, because Math.cos is static. The argument is in
     * radians.
     */
    private static double cosOf(double p0) {
        CallLinkage __c = CallLinkage.cells.get(9);
        if (__c == null) {
            try {
                __c = CallLinkage.store(9, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeDoubleToDouble(), "", "", "", 184, 22860), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(9, null, __t);
            }
        }
        try {
            return Math.cos(p0);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Type shared by cosOf and sinOf: one double in, one double out.
     */
    private static MethodType typeDoubleToDouble() {
        return MethodType.methodType(double.class, new Class<?>[]{double.class});
    }

    /**
     * Cell 10, kind 184. Paired with cosOf, it places each ring point at (cos, sin) of the same
     * angle.
     */
    private static double sinOf(double p0) {
        CallLinkage __c = CallLinkage.cells.get(10);
        if (__c == null) {
            try {
                __c = CallLinkage.store(10, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeDoubleToDouble(), "", "", "", 184, 64070), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(10, null, __t);
            }
        }
        try {
            return Math.sin(p0);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 11. Each ring point gets its own copy so the following add does not touch the row's
     * Location.
     */
    private static Location cloneLocation(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(11);
        if (__c == null) {
            try {
                __c = CallLinkage.store(11, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToLocation(), "", "", "", 182, 43737), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(11, null, __t);
            }
        }
        try {
            return p0.clone();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 12, kind 185, which the bootstrap also resolves with findVirtual. It calls
     * World.spawnParticle with count, x, y and z spread, and the extra value, which run() passes
     * as 0.
     */
    private static void spawnParticle(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7) {
        CallLinkage __c = CallLinkage.cells.get(12);
        if (__c == null) {
            try {
                __c = CallLinkage.store(12, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSpawnParticle(), "", "", "", 185, 43924), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(12, null, __t);
            }
        }
        try {
            p0.spawnParticle(p1, p2, p3, p4, p5, p6, p7);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Type shared by spawnParticle and spawnSparks, which differ only in their cell index.
     */
    private static MethodType typeSpawnParticle() {
        return MethodType.methodType(void.class, new Class<?>[]{World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class});
    }

    /**
     * Cell 13. The data parameter is typed Object, and run() passes the DustOptions here, so the
     * color and size reach the particle through this argument.
     */
    private static void spawnDustParticle(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7, Object p8) {
        CallLinkage __c = CallLinkage.cells.get(13);
        if (__c == null) {
            try {
                __c = CallLinkage.store(13, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSpawnDust(), "", "", "", 185, 0b1110011100100100), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(13, null, __t);
            }
        }
        try {
            p0.spawnParticle(p1, p2, p3, p4, p5, p6, p7, p8);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeSpawnDust() {
        return MethodType.methodType(void.class, new Class<?>[]{World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class});
    }

    /**
     * Cell 14. Used for the spark burst, with a spread of 0.5 on each axis and an extra value of
     * 0.2.
     */
    private static void spawnSparks(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7) {
        CallLinkage __c = CallLinkage.cells.get(14);
        if (__c == null) {
            try {
                __c = CallLinkage.store(14, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeSpawnParticle(), "", "", "", 185, 13357), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(14, null, __t);
            }
        }
        try {
            p0.spawnParticle(p1, p2, p3, p4, p5, p6, p7);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 15. Location.add changes p0 and returns it, so callers must pass a copy; run() passes
     * the result of cloneBase.
     */
    private static Location offsetLocation(Location p0, double p1, double p2, double p3) {
        CallLinkage __c = CallLinkage.cells.get(15);
        if (__c == null) {
            try {
                __c = CallLinkage.store(15, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeOffset(), "", "", "", 182, 24696), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(15, null, __t);
            }
        }
        try {
            return p0.add(p1, p2, p3);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeOffset() {
        return MethodType.methodType(Location.class, new Class<?>[]{Location.class, double.class, double.class, double.class});
    }

    /**
     * Cell 16. It supplies the copy that offsetLocation then moves to the beam's bottom.
     */
    private static Location cloneBase(Location p0) {
        CallLinkage __c = CallLinkage.cells.get(16);
        if (__c == null) {
            try {
                __c = CallLinkage.store(16, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeLocationToLocation(), "", "", "", 182, 31208), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(16, null, __t);
            }
        }
        try {
            return p0.clone();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 17, kind 184. It reruns computeRevokeCode on each call, and the result is used as the
     * spark particle count.
     */
    private static int sparkCount() {
        CallLinkage __c = CallLinkage.cells.get(17);
        if (__c == null) {
            try {
                __c = CallLinkage.store(17, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeNoArgInt(), "", "", "", 184, 64847), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(17, null, __t);
            }
        }
        try {
            return computeRevokeCode();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeNoArgInt() {
        return MethodType.methodType(int.class, new Class<?>[]{});
    }

    /**
     * Cell 18. It forwards to hashString and returns that method's wrapped int.
     */
    private static int stringHash(String p0) {
        CallLinkage __c = CallLinkage.cells.get(18);
        if (__c == null) {
            try {
                __c = CallLinkage.store(18, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeStringToInt(), "", "", "", 184, 25845), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(18, null, __t);
            }
        }
        try {
            return hashString(p0);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeStringToInt() {
        return MethodType.methodType(int.class, new Class<?>[]{String.class});
    }

    /**
     * Cell 19. It forwards to decryptString, including that method's per-id result table.
     */
    private static String stringPrefix(int p0, String p1) {
        CallLinkage __c = CallLinkage.cells.get(19);
        if (__c == null) {
            try {
                __c = CallLinkage.store(19, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeIntStringToString(), "", "", "", 184, 40153), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(19, null, __t);
            }
        }
        try {
            return decryptString(p0, p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeIntStringToString() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, String.class});
    }

    /**
     * Cell 20. It returns the String's length and is called on each pass of hashString's loop.
     */
    private static int stringLength(String p0) {
        CallLinkage __c = CallLinkage.cells.get(20);
        if (__c == null) {
            try {
                __c = CallLinkage.store(20, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeStringToInt(), "", "", "", 182, 60443), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(20, null, __t);
            }
        }
        try {
            return p0.length();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 21. It returns the char at the index; an index outside the string throws
     * StringIndexOutOfBoundsException, which rethrow passes through.
     */
    private static char charAtIndex(String p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(21);
        if (__c == null) {
            try {
                __c = CallLinkage.store(21, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeStringIndexToChar(), "", "", "", 182, 0b11100100111010), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(21, null, __t);
            }
        }
        try {
            return p0.charAt(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static MethodType typeStringIndexToChar() {
        return MethodType.methodType(char.class, new Class<?>[]{String.class, int.class});
    }

    /**
     * Cell 22. It is a plain set on the atomic array, which has volatile write semantics.
     */
    private static void arrayOpA(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(22);
        if (__c == null) {
            try {
                __c = CallLinkage.store(22, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 0b1000110111011101), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(22, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Type shared by the arrayOp wrappers: array, index and value, with no result.
     */
    private static MethodType typeArrayVoid() {
        return MethodType.methodType(void.class, new Class<?>[]{AtomicIntegerArray.class, int.class, int.class});
    }

    private static void arrayOpB(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(23);
        if (__c == null) {
            try {
                __c = CallLinkage.store(23, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 49902), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(23, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpC(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(24);
        if (__c == null) {
            try {
                __c = CallLinkage.store(24, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 12910), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(24, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpD(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(25);
        if (__c == null) {
            try {
                __c = CallLinkage.store(25, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 30710), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(25, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpE(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(26);
        if (__c == null) {
            try {
                __c = CallLinkage.store(26, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 19693), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(26, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpF(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(27);
        if (__c == null) {
            try {
                __c = CallLinkage.store(27, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 2339), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(27, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpG(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(28);
        if (__c == null) {
            try {
                __c = CallLinkage.store(28, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 21253), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(28, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 29. It issues a full fence, so loads and stores before the call are ordered against
     * those after it.
     */
    private static void pulseA() {
        CallLinkage __c = CallLinkage.cells.get(29);
        if (__c == null) {
            try {
                __c = CallLinkage.store(29, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 20206), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(29, null, __t);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Type shared by the fence and spin-wait wrappers, which take and return nothing.
     */
    private static MethodType typeVoid() {
        return MethodType.methodType(void.class, new Class<?>[]{});
    }

    /**
     * Cell 30. It performs a volatile read of one slot.
     */
    private static int arrayGetA(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(30);
        if (__c == null) {
            try {
                __c = CallLinkage.store(30, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 41341), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(30, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Type shared by the arrayGet wrappers: array and index in, int out.
     */
    private static MethodType typeArrayGet() {
        return MethodType.methodType(int.class, new Class<?>[]{AtomicIntegerArray.class, int.class});
    }

    private static int arrayGetB(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(31);
        if (__c == null) {
            try {
                __c = CallLinkage.store(31, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 56967), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(31, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 32. It returns true only when the slot held the expected value and now holds the new
     * one.
     */
    private static boolean casA(AtomicIntegerArray p0, int p1, int p2, int p3) {
        CallLinkage __c = CallLinkage.cells.get(32);
        if (__c == null) {
            try {
                __c = CallLinkage.store(32, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayCas(), "", "", "", 182, 19924), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(32, null, __t);
            }
        }
        try {
            return p0.compareAndSet(p1, p2, p3);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Type shared by casA, casB and casC: array, index, expected value and new value, returning
     * boolean.
     */
    private static MethodType typeArrayCas() {
        return MethodType.methodType(boolean.class, new Class<?>[]{AtomicIntegerArray.class, int.class, int.class, int.class});
    }

    /**
     * Cell 33. onSpinWait is only a hint to the processor and changes no values.
     */
    private static void pulseB() {
        CallLinkage __c = CallLinkage.cells.get(33);
        if (__c == null) {
            try {
                __c = CallLinkage.store(33, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 1884), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(33, null, __t);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 34. It sets the flag slot that computeRevokeCode's first wait loop checks.
     */
    private static void arrayOpH(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(34);
        if (__c == null) {
            try {
                __c = CallLinkage.store(34, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 55838), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(34, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpI(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(35);
        if (__c == null) {
            try {
                __c = CallLinkage.store(35, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 63431), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(35, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseC() {
        CallLinkage __c = CallLinkage.cells.get(36);
        if (__c == null) {
            try {
                __c = CallLinkage.store(36, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 3549), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(36, null, __t);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 37. Its read decides whether the first wait loop keeps spinning.
     */
    private static int arrayGetC(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(37);
        if (__c == null) {
            try {
                __c = CallLinkage.store(37, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 33590), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(37, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseD() {
        CallLinkage __c = CallLinkage.cells.get(38);
        if (__c == null) {
            try {
                __c = CallLinkage.store(38, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 59037), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(38, null, __t);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseE() {
        CallLinkage __c = CallLinkage.cells.get(39);
        if (__c == null) {
            try {
                __c = CallLinkage.store(39, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 31005), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(39, null, __t);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static int arrayGetD(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(40);
        if (__c == null) {
            try {
                __c = CallLinkage.store(40, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 48575), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(40, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static int arrayGetE(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(41);
        if (__c == null) {
            try {
                __c = CallLinkage.store(41, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 0b111010010100001), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(41, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 42. This is the compare-and-set that fills slot 2 with the sum.
     */
    private static boolean casB(AtomicIntegerArray p0, int p1, int p2, int p3) {
        CallLinkage __c = CallLinkage.cells.get(42);
        if (__c == null) {
            try {
                __c = CallLinkage.store(42, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayCas(), "", "", "", 182, 24295), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(42, null, __t);
            }
        }
        try {
            return p0.compareAndSet(p1, p2, p3);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseF() {
        CallLinkage __c = CallLinkage.cells.get(43);
        if (__c == null) {
            try {
                __c = CallLinkage.store(43, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 20706), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(43, null, __t);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpJ(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(44);
        if (__c == null) {
            try {
                __c = CallLinkage.store(44, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 61331), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(44, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 45. It reads slot 13, whose value is XORed into slot 14.
     */
    private static int arrayGetF(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(45);
        if (__c == null) {
            try {
                __c = CallLinkage.store(45, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 0b1011010011000011), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(45, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpK(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(46);
        if (__c == null) {
            try {
                __c = CallLinkage.store(46, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 55862), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(46, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseG() {
        CallLinkage __c = CallLinkage.cells.get(47);
        if (__c == null) {
            try {
                __c = CallLinkage.store(47, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 0b1001010), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(47, null, __t);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 48. It polls the flag in slot 11.
     */
    private static int arrayGetG(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(48);
        if (__c == null) {
            try {
                __c = CallLinkage.store(48, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 53883), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(48, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseH() {
        CallLinkage __c = CallLinkage.cells.get(49);
        if (__c == null) {
            try {
                __c = CallLinkage.store(49, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 7141), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(49, null, __t);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static int arrayGetH(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(50);
        if (__c == null) {
            try {
                __c = CallLinkage.store(50, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 14100), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(50, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static int arrayGetI(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(51);
        if (__c == null) {
            try {
                __c = CallLinkage.store(51, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 30833), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(51, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 52. This is the compare-and-set that fills slot 3 with the last XOR.
     */
    private static boolean casC(AtomicIntegerArray p0, int p1, int p2, int p3) {
        CallLinkage __c = CallLinkage.cells.get(52);
        if (__c == null) {
            try {
                __c = CallLinkage.store(52, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayCas(), "", "", "", 182, 0b1001001010100010), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(52, null, __t);
            }
        }
        try {
            return p0.compareAndSet(p1, p2, p3);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseI() {
        CallLinkage __c = CallLinkage.cells.get(53);
        if (__c == null) {
            try {
                __c = CallLinkage.store(53, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 0b111110100101001), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(53, null, __t);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void arrayOpL(AtomicIntegerArray p0, int p1, int p2) {
        CallLinkage __c = CallLinkage.cells.get(54);
        if (__c == null) {
            try {
                __c = CallLinkage.store(54, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayVoid(), "", "", "", 182, 46338), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(54, null, __t);
            }
        }
        try {
            p0.set(p1, p2);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseJ() {
        CallLinkage __c = CallLinkage.cells.get(55);
        if (__c == null) {
            try {
                __c = CallLinkage.store(55, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 59640), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(55, null, __t);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 56. It polls the flag in slot 12, the last wait before the result is read.
     */
    private static int arrayGetJ(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(56);
        if (__c == null) {
            try {
                __c = CallLinkage.store(56, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 10782), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(56, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    private static void pulseK() {
        CallLinkage __c = CallLinkage.cells.get(57);
        if (__c == null) {
            try {
                __c = CallLinkage.store(57, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 31185), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(57, null, __t);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 58. It reads slot 3, from which computeRevokeCode subtracts slot 7.
     */
    private static int arrayGetK(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(58);
        if (__c == null) {
            try {
                __c = CallLinkage.store(58, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 41947), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(58, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Cell 59. It reads slot 7, the value subtracted at the end.
     */
    private static int arrayGetL(AtomicIntegerArray p0, int p1) {
        CallLinkage __c = CallLinkage.cells.get(59);
        if (__c == null) {
            try {
                __c = CallLinkage.store(59, CallLinkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", typeArrayGet(), "", "", "", 182, 54010), null);
            } catch (LinkageError __t) {
                __c = CallLinkage.store(59, null, __t);
            }
        }
        try {
            return p0.get(p1);
        } catch (Throwable __t) {
            throw CallLinkage.rethrow(__t);
        }
    }

    /**
     * Holds one lazily filled link per wrapper, either a linked value or the LinkageError from the
     * attempt. Entries are written once with compare-and-set and never replaced, so concurrent
     * first calls all end up sharing one entry.
     */
    private static final class CallLinkage {
        /**
         * Sixty entries, indices 0 through 59, as used by the wrappers above. A null entry means
         * setup has not yet been recorded for that index.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(60);

        /**
         * The linked result, such as a CallSite or a MethodHandle; in every store shown, exactly
         * one of value and error is non-null.
         */
        final Object value;

        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first store for an index takes effect. Every caller gets back whatever the cell
         * holds afterward, so a losing thread receives the winner's entry rather than its own.
         */
        static CallLinkage store(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the recorded error each time it is called, so a failed link fails every use the
         * same way.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments and accepts only a CallSite whose target
         * type equals args[2], the requested call-site type. Errors pass through unchanged, and
         * any other throwable is wrapped in BootstrapMethodError.
         */
        static Object makeSite(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // args[2] is the MethodType, because the argument order is lookup, name, type.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup. It runs the
         * bootstrap and passes the result through an identity handle for the class in args[2],
         * which casts or unboxes it to that type.
         */
        static Object makeConstant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps reflective failures to the matching LinkageError. An existing LinkageError cause is
         * returned as is; otherwise a new error is built and given a cause.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            LinkageError err;
            if (e.getCause() instanceof LinkageError) {
                err = (LinkageError) e.getCause();
            } else {
                err = new IncompatibleClassChangeError(e.getMessage());
                // These checks run in order and each one replaces err; the three exception types
                // are unrelated, so at most one applies, and IncompatibleClassChangeError remains
                // the fallback.
                if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
                if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
                if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
                // The cause is the exception's own cause when it has one, otherwise the exception
                // itself, so the original failure stays visible.
                err.initCause(e.getCause() == null ? e : e.getCause());
            }
            return err;
        }

        /**
         * The cast to T is erased at runtime, so t is thrown unchanged, including checked
         * exceptions. The RuntimeException return type lets callers write throw rethrow(t) so that
         * the compiler sees the method end.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
