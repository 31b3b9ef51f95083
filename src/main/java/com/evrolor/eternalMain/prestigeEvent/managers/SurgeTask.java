/*
 * Animates an expanding horizontal ring of light-blue dust particles as a repeating Bukkit task,
 * and cancels the task once the ring would pass its maximum radius. Each run() grows the radius by
 * 15, spaces about 0.8 points per block of radius evenly around outer.eventCenter at a height
 * fixed when the task is built, and spawns one particle at each point. In run(), the trig,
 * Location, World and Color calls each go through a small static helper. On its first use, that
 * helper asks $$indy_bootstrap (through bootstrapHandle and Linkage.site) for a call site and
 * records either the site or a LinkageError in a shared slot table. It then makes the library call
 * directly. The same helper pattern also wraps string hashing, a cached per-character byte decode
 * and a fixed atomic-array sequence.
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
 * One instance drives one ring. Its state (currentRadius) lives in the instance, while the Linkage
 * slots and decryptCache are static and shared by every instance.
 */
class SurgeTask extends BukkitRunnable {
    /**
     * Starts at 0 and is raised before any drawing, so the first ring drawn has radius 15, not 0.
     */
    double currentRadius = 0;
    final double surgeRadius;
    final World world;
    /**
     * Only its eventCenter is read, and it is read fresh on every run, so a change to it moves
     * later rings.
     */
    final lIlIIIlIlIIIIII outer;
    /**
     * Picked once per task, in the range [5, 25), so every ring of one surge is drawn at the same
     * vertical offset above the center.
     */
    double height = Math.random() * 20 + 5;
    /**
     * Created lazily by decryptString with 1024 entries, indexed by the caller's index argument.
     */
    private static String[] decryptCache;

    SurgeTask(final lIlIIIlIlIIIIII outer , double surgeRadius, World world) {
        this.outer = outer;
        this.surgeRadius = surgeRadius;
        this.world = world;
    }

    @Override
    public void run() {
        // The radius grows before the bound check. With surgeRadius 50, rings are drawn at 15, 30
        // and 45, and the run that reaches 60 cancels the task. If surgeRadius is below 15, no
        // ring is ever drawn.
        currentRadius += 15;
        if (currentRadius > surgeRadius) {
            // The return is required: without it the loop below would still draw one ring past
            // surgeRadius on the cancelling run.
            emitSurge(this);
            return;
        }

        // The point count scales with the radius so spacing stays near 1.25 blocks. At radius 15,
        // (int)(12.0) gives 12 points; at radius 30 it gives 24. A radius under 1.25 would give 0
        // points and draw nothing, but the first radius is already 15.
        int points = (int)(currentRadius * 0.8);
        for (int j = 0; j < points; j++) {
            // Spreads the points evenly over a full turn. With 12 points each step is 2π/12, which
            // is 30 degrees.
            double ang = (j / (double) points) * 2 * Math.PI;
            // x uses sine and z uses cosine, so angle 0 lands at (0, height, +radius) relative to
            // the center. Both helpers return Math.sin and Math.cos of the angle.
            double x = currentRadius * sine(ang);
            double z = currentRadius * cosine(ang);
            // The center is copied first because Bukkit's Location.add changes the Location it is
            // called on. Adding straight onto eventCenter would shift the shared center by every
            // offset.
            Location particleLoc = offsetLocation(copyLocation(outer.eventCenter), x, height, z);
            // Spawns one DUST particle per point, with a random spread of up to 0.8 on each axis
            // and speed 0. The dust color is RGB (100, 180, 255) at size 1.8.
            spawnParticles(world,
                    Particle.DUST,
                    particleLoc,
                    1,
                    0.8, 0.8, 0.8,
                    0,
                    new Particle.DustOptions(
                            dustColor(
                                    100,
                                    180,
                                    255
                            ),
                            1.8f
                    )
            );
        }
    }

    /**
     * Computes the same polynomial hash as String.hashCode: h = h*31 + c over each char, with int
     * overflow wrapping silently. An empty string gives 0; "ab" gives 97*31 + 98 = 3105. A null
     * value throws NullPointerException from lengthOf.
     */
    private static int stringHash(String value) {
        int h = 0;
        // The length is read again on every iteration through lengthOf, and each char is read
        // through charAt. Both helpers are plain calls once their slots are filled.
        for (int i = 0; i < lengthOf(value); i++) {
            char c = charAt(value, i);
            h = h * 31 + c;
        }
        return h;
    }

    // Fixed sequence of slot writes, reads and spin-waits; returns the difference of the last two reads.
    private static int runSequence() {
        // The array is local to this call, so no other thread can touch it. Its 16 slots all start
        // at 0, which is what each compare-and-set below expects.
        AtomicIntegerArray u = new AtomicIntegerArray(16);
        setSlotA(u, 0, 0x3C4E8BB6);
        setSlotB(u, 4, 47600);
        setSlotC(u, 5, 17919);
        setSlotD(u, 6, 11760);
        setSlotE(u, 7, 89);
        setSlotF(u, 8, 19);
        u.set(9, 225);
        Thread.yield();
        // Captures slot 0 (the first constant) and slot 4 (47600) to combine into slot 1.
        int a = readSlotA(u, 0);
        int bb = readSlotB(u, 4);
        // Slot 1 is still 0 here, so the first compare-and-set succeeds and this loop never spins.
        // Slot 1 becomes slot0 ^ 47600.
        while (!checkSlotA(u, 1, 0, a ^ bb)) {
            tickA();
        }
        setSlotG(u, 10, 1);
        setSlotH(u, 13, 1788329000);
        Thread.yield();
        // Slot 10 was just set to 1 by the same thread, so the condition is false on entry and
        // tickB is not reached.
        while (u.get(10) != 1) {
            tickB();
        }
        tickC();
        // Reads back the slot-1 result and the 17919 stored in slot 5. Slot 2 then becomes (slot0
        // ^ 47600) + 17919 through another first-try compare-and-set.
        int cChar = readSlotC(u, 1);
        int dChar = readSlotD(u, 5);
        while (!checkSlotB(u, 2, 0, cChar + dChar)) {
            tickD();
        }
        setSlotI(u, 11, 1);
        // Reads the value just stored in slot 13 and writes it, XORed with eChar, into slot 14. No
        // later step reads slot 14, so the returned value does not depend on it.
        int idxE = readSlotE(u, 13);
        int eChar = 0xE963A10D;
        setSlotJ(u, 14, idxE ^ eChar);
        tickE();
        while (u.get(11) != 1) {
            tickF();
        }
        tickG();
        // Combines slot 2 with the 11760 in slot 6. Slot 3 becomes ((slot0 ^ 47600) + 17919) ^
        // 11760.
        int fChar = readSlotF(u, 2);
        int gChar = readSlotG(u, 6);
        while (!checkSlotC(u, 3, 0, fChar ^ gChar)) {
            tickH();
        }
        u.set(12, 1);
        tickI();
        // Slot 12 was set to 1 two lines earlier, so this wait also falls through at once.
        while (readSlotH(u, 12) != 1) {
            tickJ();
        }
        int hChar = readSlotI(u, 3);
        int iChar = readSlotJ(u, 7);
        // The result is slot 3 minus the 89 held in slot 7. Every input is a constant written
        // inside this call, so each call returns the same value.
        return hChar - iChar;
    }

    /**
     * Holds the outcome of one first-use linkage attempt: either a value or a LinkageError, never
     * replaced once stored.
     */
    private static final class Linkage {
        /**
         * Has 46 slots, and each of slots 0 through 45 belongs to exactly one method of SurgeTask.
         * Slot 1 caches the bootstrap handle; the rest record call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(46);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * The first writer wins. If two threads race, the loser's entry is dropped and both
         * receive whatever the slot holds, so a slot never changes after it is filled.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }
        Object get() {
            // Replays the stored failure on every call instead of retrying. bootstrapHandle relies
            // on this to keep failing the same way.
            if (error != null) throw error;
            return value;
        }
        /**
         * Invokes the bootstrap handle with args laid out as (lookup, name, MethodType, three
         * encoded strings, kind, key). Index 2 is therefore the requested call type.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                // Rejects any bootstrap result that is not a CallSite, so the cast on the next
                // line cannot fail.
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // The site's target must have exactly the requested MethodType. A site adapted to
                // any other shape is refused, even if it would be callable.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Refuses a bootstrap whose signature has fewer than two parameters or does not
                // start with MethodHandles.Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                // Sends the bootstrap result through an identity handle typed to args[2], which
                // must be a Class. A result of the wrong type fails as a ClassCastException inside
                // invoke and is wrapped as BootstrapMethodError.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Maps a reflective lookup failure onto the matching LinkageError subtype so it can be
         * stored in a slot. IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // If the underlying cause is already a LinkageError, it is returned as is rather than
            // wrapped.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
            // Chains the original cause when there is one, otherwise the reflective exception
            // itself, so the stack trace keeps the lookup detail.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }
        /**
         * Rethrows any Throwable, checked or not, without declaring it. T is inferred as an
         * unchecked type at each call site. The RuntimeException return type lets callers write
         * "throw pass(t)", so the compiler sees that path end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    // Decodes the payload char by char into bytes; results are cached per index.
    private static String decryptString(int index, String payload) {
        // The table is allocated on first use. An index outside 0 to 1023 throws
        // ArrayIndexOutOfBoundsException here, before any decoding happens.
        String[] table = decryptCache;
        if (table == null) {
            table = new String[1024];
            decryptCache = table;
        }
        // A cached entry is returned without looking at payload, so later calls with the same
        // index but a different payload still get the first result.
        String cached = table[index];
        if (cached != null) {
            return cached;
        }
        // Produces one output byte per input char, so the byte count always equals the payload
        // length.
        char[] out = payload.toCharArray();
        byte[] data = new byte[out.length];
        for (int i = 0; i < data.length; i++) {
            char c = out[i];
            // Subtracts 32768 and the char's position, then adds the total length. Java's % keeps
            // the sign, so key may still be negative after this step.
            int key = c - 32768 - i;
            key = (key + data.length) % 256;
            // Rotates the low bits right by 3 within one byte; the & 255 mask keeps the result in
            // 0 to 255 even when key was negative before the shift.
            key = ((key >>> 3) | (key << 5)) & 255;
            // Subtracts seven times the position and then 13. The check below lifts any negative
            // remainder into 0 to 255 before the narrowing cast.
            key -= i * 7;
            key = (key - 13) % 256;
            if (key < 0) {
                key += 256;
            }
            data[i] = (byte) key;
        }
        String loaded;
        // If building the String from these bytes with the given charset name throws anything, the
        // empty string is cached for this index instead.
        try {
            loaded = new String(data, "");
        } catch (Exception e) {
            loaded = "";
        }
        table[index] = loaded;
        return loaded;
    }

    /**
     * XORs each char with both key and its own index, keeping all 16 bits. Applying it twice with
     * the same key restores the input. For example, 'A' (65) at index 0 with key 1 becomes 64, and
     * 64 goes back to 65.
     */
    private static String xorString(String value, int key) {
        char[] out = value.toCharArray();
        for (int i = 0; i < out.length; i++) {
            out[i] = (char) (out[i] ^ key ^ i);
        }
        return new String(out);
    }

    /**
     * Its parameter list must match type() exactly, since bootstrapHandle looks it up by that
     * signature. The three strings are decoded with xorString using key; kind selects the kind of
     * lookup.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType type,
                                     String ownerEncoded, String methodEncoded, String descriptorEncoded,
                                     int kind, int key) {
        try {
            String owner = xorString(ownerEncoded, key);
            String member = xorString(methodEncoded, key);
            String descriptorText = xorString(descriptorEncoded, key);
            // Loads and initializes the owner class through the caller's class loader, so the
            // caller must be able to see that class.
            Class<?> ownerClass = Class.forName(owner, true, caller.lookupClass().getClassLoader());
            MethodType descriptor = MethodType.fromMethodDescriptorString(descriptorText, caller.lookupClass().getClassLoader());
            MethodHandle target;
            // The kind values are the JVM opcode numbers: 182 invokevirtual, 183 invokespecial,
            // 184 invokestatic and 185 invokeinterface. Interface and virtual calls share
            // findVirtual, whose handle takes the receiver as its first parameter.
            switch (kind) {
                case 183:
                    target = caller.findSpecial(ownerClass, member, descriptor, caller.lookupClass());
                    break;
                case 185:
                case 182:
                    target = caller.findVirtual(ownerClass, member, descriptor);
                    break;
                case 184:
                    target = caller.findStatic(ownerClass, member, descriptor);
                    break;
                // Any other kind throws Error, and the catch below wraps it like every other
                // failure.
                default:
                    throw new Error();
            }
            // Adapts the found handle to the requested type, and a ConstantCallSite keeps that
            // target fixed. A type that cannot be adapted fails inside asType and ends up in the
            // same catch.
            return new ConstantCallSite(target.asType(type));
        } catch (Throwable error) {
            throw new RuntimeException(error);
        }
    }

    /**
     * Stops the task. Slot 0 is filled once with a site for a virtual call of type
     * (SurgeTask)void, and then cancel() is invoked directly.
     */
    private static void emitSurge(SurgeTask task) {
        Linkage linkage = Linkage.cells.get(0);
        // The linkage attempt runs only while slot 0 is empty. After that, each call goes straight
        // to cancel.
        if (linkage == null) {
            try {
                // A LinkageError from bootstrapHandle or from Linkage.site is stored in the slot
                // rather than escaping, so a failed link never prevents the cancel below.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", manual(), "", "", "", 182, 13821), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            task.cancel();
        } catch (Throwable t) {
            // Bukkit's cancel throws IllegalStateException if the task was never scheduled. It is
            // rethrown unchanged through pass.
            throw Linkage.pass(t);
        }
    }

    /**
     * Caches in slot 1 a handle to a static method of SurgeTask that has the eight-parameter
     * bootstrap signature from type().
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(SurgeTask.class,
                                "",
                                type()),
                        null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures are turned into LinkageErrors before being stored, so every
                // later caller sees an Error type.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        // Throws the stored error on every call if the lookup failed. The helpers catch it as a
        // LinkageError during their own first use.
        return (MethodHandle) linkage.get();
    }

    /**
     * Builds (Lookup, String, MethodType, String, String, String, int, int) returning CallSite,
     * the same shape as $$indy_bootstrap.
     */
    private static MethodType type() {
        Class<?>[] parameters = new Class<?>[8];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        parameters[3] = String.class;
        parameters[4] = String.class;
        parameters[5] = String.class;
        parameters[6] = int.class;
        parameters[7] = int.class;
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The type for the cancel site, with the task passed as the receiver.
     */
    private static MethodType manual() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = SurgeTask.class;
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 2 records a static-call site of type (double)double; the value returned is plain
     * Math.sin.
     */
    private static double sine(double angle) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(), "", "", "", 184, 9737), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            return Math.sin(angle);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by sine and cosine, which link through different slots (2 and 3) with different keys.
     */
    private static MethodType doubleType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = double.class;
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Slot 3 records the cosine site; the value returned is plain Math.cos.
     */
    private static double cosine(double angle) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(), "", "", "", 184, 40680), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return Math.cos(angle);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 4 records a virtual site whose type starts with the Location receiver. The add changes
     * and returns the Location passed in, which run() makes sure is a copy.
     */
    private static Location offsetLocation(Location location, double x, double y, double z) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", offsetType(), "", "", "", 182, 8554), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return location.add(x, y, z);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Lists the receiver first, then the three offsets, matching the handle shape findVirtual
     * returns for kind 182.
     */
    private static MethodType offsetType() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = Location.class;
        parameters[1] = double.class;
        parameters[2] = double.class;
        parameters[3] = double.class;
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 5 records the site; the result is Location.clone, a separate object that later add
     * calls can change without touching the original.
     */
    private static Location copyLocation(Location location) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", locationTransformType(), "", "", "", 182, 65344), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return location.clone();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType locationTransformType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = Location.class;
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Slot 6 records a static site of type (String)int, then runs stringHash directly.
     */
    private static int hashKey(String value) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), "", "", "", 184, 15957), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            return stringHash(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Also used by lengthOf, since String.length seen as a virtual handle also has the shape
     * (String)int.
     */
    private static MethodType hashType() {
        Class<?>[] parameters = new Class<?>[1];
        parameters[0] = String.class;
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 7 records the site and then calls decryptString, which shares its index-keyed cache
     * with all callers.
     */
    private static String decryptChars(int index, String payload) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptStringType(), "", "", "", 184, 60035), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return decryptString(index, payload);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType decryptStringType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = int.class;
        parameters[1] = String.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 8 records the site and then runs runSequence in full on every call.
     */
    private static int nextValue() {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgIntType(), "", "", "", 184, 65045), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return runSequence();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType noArgIntType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 9 links with kind 185 because World is an interface. The options object goes through as
     * the particle data, which for DUST is the DustOptions built in run().
     */
    private static void spawnParticles(World world, Particle particle, Location location, int count,
                                       double offsetX, double offsetY, double offsetZ, double speed,
                                       Object options) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", particleType(), "", "", "", 185, 18770), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed, options);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The last parameter is Object, matching how options is passed to spawnParticle.
     */
    private static MethodType particleType() {
        Class<?>[] parameters = new Class<?>[9];
        parameters[0] = World.class;
        parameters[1] = Particle.class;
        parameters[2] = Location.class;
        parameters[3] = int.class;
        parameters[4] = double.class;
        parameters[5] = double.class;
        parameters[6] = double.class;
        parameters[7] = double.class;
        parameters[8] = Object.class;
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 10 records a static site. Color.fromRGB throws IllegalArgumentException if any
     * component is outside 0 to 255; pass rethrows it unchanged.
     */
    private static Color dustColor(int red, int green, int blue) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dustType(), "", "", "", 184, 18904), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return Color.fromRGB(red, green, blue);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType dustType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = int.class;
        parameters[1] = int.class;
        parameters[2] = int.class;
        return MethodType.methodType(Color.class, parameters);
    }

    /**
     * Slot 11 records a virtual site for String.length, the per-iteration bound in stringHash.
     */
    private static int lengthOf(String value) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", hashType(), "", "", "", 182, 8867), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            return value.length();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 12 records the site. An index outside the string throws
     * StringIndexOutOfBoundsException, which is rethrown as is.
     */
    private static char charAt(String value, int index) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 51909), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Receiver String first, then the int index, returning char.
     */
    private static MethodType charAtType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = String.class;
        parameters[1] = int.class;
        return MethodType.methodType(char.class, parameters);
    }

    /**
     * Setters A through J behave the same and differ only in their slot and key. Each records a
     * virtual site of type storeType() once, then stores val at idx. An index outside the array's
     * 16 slots throws IndexOutOfBoundsException.
     */
    private static void setSlotA(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 59185), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The receiver AtomicIntegerArray comes first, then the index and the value, matching
     * findVirtual's handle for set.
     */
    private static MethodType storeType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = AtomicIntegerArray.class;
        parameters[1] = int.class;
        parameters[2] = int.class;
        return MethodType.methodType(void.class, parameters);
    }

    private static void setSlotB(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 19803), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setSlotC(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 49637), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setSlotD(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 31233), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setSlotE(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 44422), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setSlotF(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 26891), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Readers A through J share this shape: slot 19 here, then a plain volatile read of u at idx.
     */
    private static int readSlotA(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 61589), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The receiver, then the index, returning the int stored there.
     */
    private static MethodType readType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = AtomicIntegerArray.class;
        parameters[1] = int.class;
        return MethodType.methodType(int.class, parameters);
    }

    private static int readSlotB(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 33034), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Returns true only if slot idx still held expect, and in that case stores orValue. Despite
     * the name, no bitwise OR happens. runSequence loops until this returns true.
     */
    private static boolean checkSlotA(AtomicIntegerArray u, int idx, int expect, int orValue) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), "", "", "", 182, 32929), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }
        try {
            return u.compareAndSet(idx, expect, orValue);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * The receiver, the index, the expected value and the new value, returning whether the swap
     * happened.
     */
    private static MethodType checkType() {
        Class<?>[] parameters = new Class<?>[4];
        parameters[0] = AtomicIntegerArray.class;
        parameters[1] = int.class;
        parameters[2] = int.class;
        parameters[3] = int.class;
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Spin-wait hint used inside runSequence's wait loops. Slot 22 records a static site of
     * no-argument void type.
     */
    private static void tickA() {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 36525), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Shared by all tick helpers, whichever of Thread.onSpinWait or Thread.yield they call.
     */
    private static MethodType noArgVoidType() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(void.class, parameters);
    }

    private static void setSlotG(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 3891), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setSlotH(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 32914), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 25 records the site; the body is the same spin hint as tickA.
     */
    private static void tickB() {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 49863), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Unlike the spin ticks, this gives up the processor with Thread.yield.
     */
    private static void tickC() {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 58217), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(26, null, e);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readSlotC(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 50342), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(27, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readSlotD(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 15355), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(28, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Same compare-and-set as checkSlotA, linked through slot 29; runSequence uses it to fill slot
     * 2.
     */
    private static boolean checkSlotB(AtomicIntegerArray u, int idx, int expect, int orValue) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), "", "", "", 182, 17158), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(29, null, e);
            }
        }
        try {
            return u.compareAndSet(idx, expect, orValue);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void tickD() {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 5221), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(30, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Writes the flag slot 11 that runSequence waits on next, linked through slot 31.
     */
    private static void setSlotI(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 16971), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(31, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readSlotE(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 6193), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(32, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 33 records the site; runSequence uses it to write slot 14.
     */
    private static void setSlotJ(AtomicIntegerArray u, int idx, int val) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", storeType(), "", "", "", 182, 34103), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(33, null, e);
            }
        }
        try {
            u.set(idx, val);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void tickE() {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 15983), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(34, null, e);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void tickF() {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 550), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(35, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void tickG() {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 22731), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(36, null, e);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readSlotF(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 42035), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(37, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int readSlotG(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 55613), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(38, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Linked through slot 39; runSequence uses it to fill slot 3 with the XOR result.
     */
    private static boolean checkSlotC(AtomicIntegerArray u, int idx, int expect, int orValue) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(), "", "", "", 182, 40453), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(39, null, e);
            }
        }
        try {
            return u.compareAndSet(idx, expect, orValue);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void tickH() {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 51909), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(40, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void tickI() {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 25890), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(41, null, e);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Slot 42 records the site; runSequence polls slot 12 through it until that slot reads 1.
     */
    private static int readSlotH(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 8683), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(42, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void tickJ() {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgVoidType(), "", "", "", 184, 43775), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(43, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Reads slot 3 for runSequence's final subtraction, linked through slot 44.
     */
    private static int readSlotI(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 31237), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(44, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Uses the last slot, 45, and supplies the 89 that runSequence subtracts.
     */
    private static int readSlotJ(AtomicIntegerArray u, int idx) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", readType(), "", "", "", 182, 12663), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(45, null, e);
            }
        }
        try {
            return u.get(idx);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
