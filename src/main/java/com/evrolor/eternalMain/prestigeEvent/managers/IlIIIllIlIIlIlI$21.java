/*
 * Draws an expanding ring of particles around a center point, one step per run of a Bukkit
 * scheduled task, and cancels itself once its tick counter reaches an end value. Each run computes
 * a radius from the tick count and walks 36 rays, placing samples near the outer edge of that
 * radius at a height that follows a sine wave. Each ray gets one of three particle kinds. The end
 * value comes from a fixed arithmetic chain over a local atomic array. Every platform call goes
 * through a static wrapper that first records a call-site link in the shared Linkage table,
 * keeping one slot per wrapper where the first stored result wins, and then performs the operation
 * directly.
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
 * One instance is one running effect. The instance fields tick, maxRadius, center and world carry
 * the state from one run to the next, while the static string cache and the Linkage table are
 * shared by every instance.
 */
class IlIIIllIlIIlIlI$21 extends BukkitRunnable {
    /**
     * Counts completed runs. It grows by one at the end of each run that draws, and it is compared
     * against maxTicks() at the start of the next run.
     */
    int tick = 0;
    /**
     * Only the growth rate depends on this field: it is the denominator of progress, so at tick 25
     * progress is 0.5. When the task stops is decided by maxTicks(), not by this field.
     */
    final int duration = 50;
    /**
     * center is never moved. run() clones it before each offset, because Location.add changes the
     * object it is called on.
     */
    final double maxRadius; final Location center; final World world;
    /**
     * Filled lazily by $$drm_decrypt with 1024 slots, indexed by the caller's key.
     */
    private static String[] stringCache;
    /**
     * The owner argument is accepted but not stored. Only the radius, center and world are kept
     * for later runs.
     */
    IlIIIllIlIIlIlI$21(IlIIIllIlIIlIlI owner, double maxRadius, Location center, World world) {
        this.maxRadius = (maxRadius); this.center = (center); this.world = (world);
    }
    public void run() {
        // The stop check comes before any drawing, so the run that reaches the limit draws
        // nothing. Cancelling the task keeps the scheduler from calling run() again. maxTicks()
        // recomputes its value on every call.
        if (tick >= maxTicks()) { cancelTask(this); return; }
        // The cast to double keeps integer division from truncating. Without it, progress would
        // stay 0 until tick reached duration.
        double progress = (double) tick / duration;
        // The radius grows linearly with tick. For example, with maxRadius 20 at tick 25, progress
        // is 0.5 and the radius is 10.
        double radius = maxRadius * progress;
        // With 36 rays the angle step is 2π/36, which is 10 degrees. Ray 9 therefore points at 90
        // degrees, along +z.
        int rays = 36;
        for (int i = 0; i < rays; i++) {
            double angle = (double) i / rays * Math.PI * 2.0;
            // Only the outer band of the radius is sampled, from 0.8·radius up to radius in steps
            // of 2. With radius 10 that gives r = 8 and r = 10. At tick 0 the radius is 0, so r =
            // 0 passes once and each ray emits a single particle at the center. Whenever the band
            // is narrower than 2, only its inner edge is sampled.
            for (double r = radius * 0.8; r <= radius; r += 2.0) {
                // These are polar-to-Cartesian offsets in the horizontal x/z plane. For angle 0, x
                // = r and z = 0.
                double x = r * Math.cos(angle);
                double z = r * sin(angle);
                // 沿射线半径起伏的波浪高度
                double wave = wave(r * 0.02 + tick * 0.1);
                // The sine stays between -1 and 1, so the vertical offset stays within ±5 blocks,
                // and it shifts as tick advances.
                double y = wave * 5.0;
                // The copy is needed because locationAt mutates the Location it receives.
                // Offsetting center directly would make every sample drift away from it. The extra
                // 2 lifts the whole pattern two blocks above the center.
                Location rayLoc = locationAt(copyLocation(center), x, y + 2, z);
                // Rays whose index is a multiple of a derived modulus get END_ROD. The modulus is
                // the polynomial hash of the string at cache index 0, XORed with a constant. If
                // that modulus were zero, the % operator would throw ArithmeticException. This
                // test runs first, so a ray that matches it never reaches the i % 3 test.
                if (i % (hashString(lookupString(0, "")) ^ 0x422D91B4) == 0) {
                    spawnParticle(world, Particle.END_ROD, rayLoc, 1, 0, 0, 0, 0);
                } else if (i % 3 == 1) {
                    // A new DustOptions is built for every sample with the same fixed color and a
                    // size of 2.0. DUST particles require this data object.
                    Particle.DustOptions dust = new Particle.DustOptions(
                            makeColor(255, 100, 255), 2.0F
                    );
                    // This call goes through the overload that takes a data argument, which is how
                    // the dust options reach the particle.
                    spawnDust(world, Particle.DUST, rayLoc, 1, 0, 0, 0, 0, dust);
                } else {
                    // All other rays emit ELECTRIC_SPARK with a spread of 0.2 on each axis and an
                    // extra value of 0.02, so these sparks scatter slightly instead of sitting
                    // exactly on the ray.
                    spawnSpark(world, Particle.ELECTRIC_SPARK, rayLoc, 1, 0.2, 0.2, 0.2, 0.02);
                }
            }
        }
        // The counter advances only after a full draw. A run that throws partway through leaves
        // tick unchanged, and the next run redraws the same step.
        tick += 1;
    }
    /**
     * Computes the usual base-31 polynomial hash, reading the length and each character through
     * wrappers. int arithmetic wraps silently on overflow. For example, "ab" gives 97·31 + 98 =
     * 3105. A null input fails inside the length call.
     */
    private static int hashString(final String input) {
        int hash = 0;
        int i = 0;
        while (i < textLength(input)) {
            // The running hash is multiplied before each character is added, which makes the
            // result depend on character order.
            hash = hash * 31;
            hash += charAt(input, i);
            i++;
        }
        return hash;
    }
    // 经原子数组上的一系列读写与比较交换运算得出持续时长
    private static int $$memory_order_seq_cst0() {
        // The array is local to this call, so no other thread can write to it. Every
        // compare-and-set and wait loop below therefore succeeds on its first pass.
        final AtomicIntegerArray cells = new AtomicIntegerArray(16);

        // Seeds the fixed slots. The value returned later depends only on slots 0, 4, 5, 6 and 7.
        setCell1(cells, 0, 39950);
        setCell2(cells, 4, 49161);
        cells.set(5, 40461);
        setCell3(cells, 6, 64305);
        setCell4(cells, 7, 243);
        setCell5(cells, 8, 57);
        setCell6(cells, 9, 193);
        // Each fence is only Thread.yield(). It adds a scheduling hint and has no memory effect
        // beyond the atomic calls around it.
        fence1();
        final int first = getCell1(cells, 0);
        final int second = getCell2(cells, 4);

        // Slot 1 still holds 0 at this point, so the compare-and-set from 0 succeeds immediately
        // and stores slot0 XOR slot4.
        while (!testCell1(cells, 1, 0, first ^ second)) {
            fence2();
        }

        // Slot 10 is set to 1 here, so the wait loop on it exits at once.
        cells.set(10, 1);
        setCell7(cells, 13, 0x884FB365);
        fence3();

        while (getCell3(cells, 10) != 1) {
            fence4();
        }

        fence5();

        final int third  = getCell4(cells, 1);
        final int fourth = getCell5(cells, 5);

        // Slot 2 becomes slot1 + slot5. This works only because slot 1 was filled by the earlier
        // compare-and-set, so the three compare-and-set stages must stay in this order.
        while (!testCell2(cells, 2, 0, third + fourth)) {
            fence6();
        }

        setCell8(cells, 11, 1);
        final int fifth = getCell6(cells, 13);
        // Slot 14 is written from slot 13. Neither slot feeds the returned value.
        setCell9(cells, 14, fifth ^ 0x63BEC109);
        fence7();

        while (getCell7(cells, 11) != 1) {
            fence8();
        }

        fence9();

        final int sixth   = getCell8(cells, 2);
        final int seventh = getCell9(cells, 6);

        // Slot 3 becomes slot2 XOR slot6, which completes the chain (((s0 ^ s4) + s5) ^ s6).
        while (!testCell3(cells, 3, 0, sixth ^ seventh)) {
            fence10();
        }

        setCell10(cells, 12, 1);
        fence11();

        while (getCell10(cells, 12) != 1) {
            fence12();
        }

        // The result is the value of that chain minus slot 7. Because every input is a fixed
        // constant, each call returns the same number.
        return cells.get(3) - getCell11(cells, 7);
    }
    // 解密字符串并按索引缓存
    private static String $$drm_decrypt(int encKey, String encStr) {
        // The cache is created on first use and published through the static field. The lookup
        // that follows would throw ArrayIndexOutOfBoundsException for an encKey outside 0 to 1023.
        String[] cache = stringCache;
        if (cache == null) {
            cache = new String[1024];
            stringCache = cache;
        }
        // A cached entry is returned without looking at encStr, so the first text decoded for a
        // given key is the one used for that key from then on.
        if (cache[encKey] != null)
            return cache[encKey];
        char[] chars = encStr.toCharArray();
        byte[] out = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // The 0x8000 bias is removed, the index is subtracted and the length added. Java's %
            // keeps the sign of a negative operand, which the & 255 on the next line then masks.
            // For example, char 0x8000 + 40 at i = 0 with length 1 gives v = 41.
            int v = (chars[i] - 0x8000 - i + length) % 256;
            // For v in 0 to 255, this is an 8-bit rotate right by 3. For v = 41 (00101001), 41 >>>
            // 3 = 5 and (41 << 5) & 255 = 32, so kb = 37.
            int kb = ((v >>> 3) | (v << 5)) & 255;
            // Removes an offset that grows with position, then brings a negative remainder back
            // into 0 to 255. With kb = 37 at i = 0, off = 37 - 0 - 13 = 24.
            int off = (kb - i * 7 - 13) % 256;
            if (off < 0) off += 256;
            out[i] = (byte) off;
        }
        String result;
        // The charset name passed here decides how the bytes become text. If the String
        // constructor throws, the result falls back to an empty string.
        try {
            result = new String(out, "");
        } catch (Exception e) {
            result = "";
        }
        // Whatever result was produced, including the fallback, is cached under this key and
        // returned on every later call. Two threads racing on the same key store the same value.
        cache[encKey] = result;
        return result;
    }

    /**
     * XORs each char with both the key and its own position, so applying the method again with the
     * same key restores the input. For example, 'A' (65) at index 0 with key 1 becomes 64 ('@').
     * Only the low 16 bits of the key survive the cast to char.
     */
    private static String decryptChars(String text, int key) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key ^ i);
        return new String(chars);
    }

    // invokedynamic 调用点的引导方法
    public static CallSite $$indy_bootstrap(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type,
            String owner,
            String methodName,
            String descriptor,
            int opcode,
            int key
    ) {
        try {
            // The owner class, member name and descriptor all arrive encoded and are decoded with
            // the same key before use.
            String ownerName = decryptChars(owner, key);
            String memberName = decryptChars(methodName, key);
            String memberDescriptor = decryptChars(descriptor, key);
            // The class is loaded with the lookup class's own loader and initialized (true). This
            // means the class's static initializer can run during linking.
            Class<?> ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            MethodType memberType = MethodType.fromMethodDescriptorString(memberDescriptor, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // The opcode picks the lookup kind. The values 0xB6, 0xB7, 0xB8 and 0xB9 are the JVM's
            // invokevirtual, invokespecial, invokestatic and invokeinterface. Interface calls also
            // resolve through findVirtual. findSpecial binds to the lookup class as the caller.
            switch (opcode) {
                case 0xB6: handle = lookup.findVirtual(ownerClass, memberName, memberType); break;
                case 0xB7: handle = lookup.findSpecial(ownerClass, memberName, memberType, lookup.lookupClass()); break;
                case 0xB8: handle = lookup.findStatic(ownerClass, memberName, memberType); break;
                case 0xB9: handle = lookup.findVirtual(ownerClass, memberName, memberType); break;
                // An unknown opcode throws a bare Error. The catch below then wraps it like every
                // other failure.
                default: throw new Error();
            }
            // asType adapts the handle to the type the call site expects. A ConstantCallSite keeps
            // that target for good.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable thrown) {
            // Checked reflective failures and errors alike come out as a RuntimeException that
            // carries the original as its cause.
            throw new RuntimeException(thrown);
        }
    }

    /**
     * This is the pattern every wrapper below shares. On first use the wrapper reads its own slot
     * in Linkage.cells and, if the slot is empty, links through the bootstrap handle using its
     * signature, an opcode and a key, storing either the result or the LinkageError. It then makes
     * the direct call, and rethrow passes any throwable through unchanged, without wrapping.
     */
    private static int maxTicks() { Linkage linked = Linkage.cells.get(0); if (linked == null) { try { linked = Linkage.store(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature1(), "", "", "", 0xB8, 47796), null); } catch (LinkageError error) { linked = Linkage.store(0, null, error); } } try { return $$memory_order_seq_cst0(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    /**
     * Finds the static bootstrap method by looking up a method of this class with the type
     * signature0(). A reflective failure becomes a LinkageError through Linkage.failure. If the
     * slot holds an error, get() throws it, and the calling wrapper catches it and records it in
     * its own slot before still making its direct call.
     */
    private static MethodHandle bootstrapHandle() { Linkage linked = Linkage.cells.get(1); if (linked == null) { try { linked = Linkage.store(1, MethodHandles.lookup().findStatic(IlIIIllIlIIlIlI$21.class, "", signature0()), null); } catch (ReflectiveOperationException error) { linked = Linkage.store(1, null, Linkage.failure(error)); } catch (LinkageError error) { linked = Linkage.store(1, null, error); } } return (MethodHandle) linked.get(); }
    /**
     * Mirrors the parameter list of $$indy_bootstrap: a lookup, the call-site name and type, three
     * encoded strings, the opcode and the key. It returns CallSite.
     */
    private static MethodType signature0() { Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class }; return MethodType.methodType(CallSite.class, parameters); }
    /**
     * The signature of maxTicks(): no arguments, returning int.
     */
    private static MethodType signature1() { Class<?>[] parameters = new Class<?>[] {  }; return MethodType.methodType(int.class, parameters); }
    /**
     * Linked as a virtual call, opcode 0xB6, that takes the task as its receiver.
     * BukkitRunnable.cancel stops later runs of this task.
     */
    private static void cancelTask(IlIIIllIlIIlIlI$21 task) { Linkage linked = Linkage.cells.get(2); if (linked == null) { try { linked = Linkage.store(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature2(), "", "", "", 0xB6, 26337), null); } catch (LinkageError error) { linked = Linkage.store(2, null, error); } } try { task.cancel(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature2() { Class<?>[] parameters = new Class<?>[] { IlIIIllIlIIlIlI$21.class }; return MethodType.methodType(void.class, parameters); }
    /**
     * sin and wave both share signature3 and both call Math.sin. They differ only in slot and key,
     * and wave feeds the height offset.
     */
    private static double sin(double value) { Linkage linked = Linkage.cells.get(3); if (linked == null) { try { linked = Linkage.store(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), "", "", "", 0xB8, 23102), null); } catch (LinkageError error) { linked = Linkage.store(3, null, error); } } try { return Math.sin(value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature3() { Class<?>[] parameters = new Class<?>[] { double.class }; return MethodType.methodType(double.class, parameters); }
    private static double wave(double value) { Linkage linked = Linkage.cells.get(4); if (linked == null) { try { linked = Linkage.store(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature3(), "", "", "", 0xB8, 10405), null); } catch (LinkageError error) { linked = Linkage.store(4, null, error); } } try { return Math.sin(value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    /**
     * Location.add changes the Location passed in and returns that same object. This is why run()
     * always hands this wrapper a clone.
     */
    private static Location locationAt(Location location, double x, double y, double z) { Linkage linked = Linkage.cells.get(5); if (linked == null) { try { linked = Linkage.store(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature4(), "", "", "", 0xB6, 16904), null); } catch (LinkageError error) { linked = Linkage.store(5, null, error); } } try { return location.add(x, y, z); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature4() { Class<?>[] parameters = new Class<?>[] { Location.class, double.class, double.class, double.class }; return MethodType.methodType(Location.class, parameters); }
    /**
     * Location.clone returns a separate copy, so later add calls leave center unchanged.
     */
    private static Location copyLocation(Location location) { Linkage linked = Linkage.cells.get(6); if (linked == null) { try { linked = Linkage.store(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature5(), "", "", "", 0xB6, 60295), null); } catch (LinkageError error) { linked = Linkage.store(6, null, error); } } try { return location.clone(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature5() { Class<?>[] parameters = new Class<?>[] { Location.class }; return MethodType.methodType(Location.class, parameters); }
    /**
     * Delegates to $$drm_decrypt. The index argument chooses the cache slot as well as the cached
     * result.
     */
    private static String lookupString(int index, String text) { Linkage linked = Linkage.cells.get(7); if (linked == null) { try { linked = Linkage.store(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature6(), "", "", "", 0xB8, 35925), null); } catch (LinkageError error) { linked = Linkage.store(7, null, error); } } try { return $$drm_decrypt(index, text); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature6() { Class<?>[] parameters = new Class<?>[] { int.class, String.class }; return MethodType.methodType(String.class, parameters); }
    /**
     * Linked as an interface call, opcode 0xB9, with World as the receiver. This overload carries
     * no particle data.
     */
    private static void spawnParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) { Linkage linked = Linkage.cells.get(8); if (linked == null) { try { linked = Linkage.store(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "", "", "", 0xB9, 50181), null); } catch (LinkageError error) { linked = Linkage.store(8, null, error); } } try { world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature7() { Class<?>[] parameters = new Class<?>[] { World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class }; return MethodType.methodType(void.class, parameters); }
    /**
     * This overload passes the data object as Object, which matches signature8, the signature the
     * link checks against.
     */
    private static void spawnDust(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed, Object data) { Linkage linked = Linkage.cells.get(9); if (linked == null) { try { linked = Linkage.store(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature8(), "", "", "", 0xB9, 27942), null); } catch (LinkageError error) { linked = Linkage.store(9, null, error); } } try { world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed, data); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature8() { Class<?>[] parameters = new Class<?>[] { World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class }; return MethodType.methodType(void.class, parameters); }
    /**
     * Color.fromRGB accepts each channel only in the range 0 to 255 and throws
     * IllegalArgumentException otherwise. The values run() passes fit that range.
     */
    private static Color makeColor(int red, int green, int blue) { Linkage linked = Linkage.cells.get(10); if (linked == null) { try { linked = Linkage.store(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature9(), "", "", "", 0xB8, 61388), null); } catch (LinkageError error) { linked = Linkage.store(10, null, error); } } try { return Color.fromRGB(red, green, blue); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature9() { Class<?>[] parameters = new Class<?>[] { int.class, int.class, int.class }; return MethodType.methodType(Color.class, parameters); }
    /**
     * Reuses signature7 because its argument list is the same as spawnParticle's.
     */
    private static void spawnSpark(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) { Linkage linked = Linkage.cells.get(11); if (linked == null) { try { linked = Linkage.store(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature7(), "", "", "", 0xB9, 12688), null); } catch (LinkageError error) { linked = Linkage.store(11, null, error); } } try { world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, speed); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    /**
     * textLength and charAt supply hashString. charAt throws StringIndexOutOfBoundsException for
     * an index outside 0 to length-1.
     */
    private static int textLength(String text) { Linkage linked = Linkage.cells.get(12); if (linked == null) { try { linked = Linkage.store(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature10(), "", "", "", 0xB6, 54142), null); } catch (LinkageError error) { linked = Linkage.store(12, null, error); } } try { return text.length(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature10() { Class<?>[] parameters = new Class<?>[] { String.class }; return MethodType.methodType(int.class, parameters); }
    private static char charAt(String text, int index) { Linkage linked = Linkage.cells.get(13); if (linked == null) { try { linked = Linkage.store(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature11(), "", "", "", 0xB6, 6510), null); } catch (LinkageError error) { linked = Linkage.store(13, null, error); } } try { return text.charAt(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature11() { Class<?>[] parameters = new Class<?>[] { String.class, int.class }; return MethodType.methodType(char.class, parameters); }
    /**
     * setCell1 through setCell10 all do a plain volatile array.set and differ only in slot and
     * key. An index outside 0 to 15 would throw for the 16-slot arrays built above.
     */
    private static void setCell1(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(14); if (linked == null) { try { linked = Linkage.store(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 33854), null); } catch (LinkageError error) { linked = Linkage.store(14, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature12() { Class<?>[] parameters = new Class<?>[] { AtomicIntegerArray.class, int.class, int.class }; return MethodType.methodType(void.class, parameters); }
    private static void setCell2(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(15); if (linked == null) { try { linked = Linkage.store(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 37930), null); } catch (LinkageError error) { linked = Linkage.store(15, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell3(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(16); if (linked == null) { try { linked = Linkage.store(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 51750), null); } catch (LinkageError error) { linked = Linkage.store(16, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell4(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(17); if (linked == null) { try { linked = Linkage.store(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 26503), null); } catch (LinkageError error) { linked = Linkage.store(17, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell5(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(18); if (linked == null) { try { linked = Linkage.store(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 2584), null); } catch (LinkageError error) { linked = Linkage.store(18, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell6(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(19); if (linked == null) { try { linked = Linkage.store(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 24236), null); } catch (LinkageError error) { linked = Linkage.store(19, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    /**
     * fence1 through fence12 each call only Thread.yield. They share signature13: no arguments,
     * returning void.
     */
    private static void fence1() { Linkage linked = Linkage.cells.get(20); if (linked == null) { try { linked = Linkage.store(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 11462), null); } catch (LinkageError error) { linked = Linkage.store(20, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature13() { Class<?>[] parameters = new Class<?>[] {  }; return MethodType.methodType(void.class, parameters); }
    /**
     * getCell1 through getCell11 each perform a volatile array.get on the given index.
     */
    private static int getCell1(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(21); if (linked == null) { try { linked = Linkage.store(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 59131), null); } catch (LinkageError error) { linked = Linkage.store(21, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature14() { Class<?>[] parameters = new Class<?>[] { AtomicIntegerArray.class, int.class }; return MethodType.methodType(int.class, parameters); }
    private static int getCell2(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(22); if (linked == null) { try { linked = Linkage.store(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 33827), null); } catch (LinkageError error) { linked = Linkage.store(22, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    /**
     * testCell1 through testCell3 return whether compareAndSet replaced the expected value. They
     * return false if the slot held anything else, which is what keeps the calling loops spinning.
     */
    private static boolean testCell1(AtomicIntegerArray array, int index, int expected, int update) { Linkage linked = Linkage.cells.get(23); if (linked == null) { try { linked = Linkage.store(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature15(), "", "", "", 0xB6, 36103), null); } catch (LinkageError error) { linked = Linkage.store(23, null, error); } } try { return array.compareAndSet(index, expected, update); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static MethodType signature15() { Class<?>[] parameters = new Class<?>[] { AtomicIntegerArray.class, int.class, int.class, int.class }; return MethodType.methodType(boolean.class, parameters); }
    private static void fence2() { Linkage linked = Linkage.cells.get(24); if (linked == null) { try { linked = Linkage.store(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 24897), null); } catch (LinkageError error) { linked = Linkage.store(24, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell7(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(25); if (linked == null) { try { linked = Linkage.store(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 49936), null); } catch (LinkageError error) { linked = Linkage.store(25, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence3() { Linkage linked = Linkage.cells.get(26); if (linked == null) { try { linked = Linkage.store(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 16800), null); } catch (LinkageError error) { linked = Linkage.store(26, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell3(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(27); if (linked == null) { try { linked = Linkage.store(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 49034), null); } catch (LinkageError error) { linked = Linkage.store(27, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence4() { Linkage linked = Linkage.cells.get(28); if (linked == null) { try { linked = Linkage.store(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 52288), null); } catch (LinkageError error) { linked = Linkage.store(28, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence5() { Linkage linked = Linkage.cells.get(29); if (linked == null) { try { linked = Linkage.store(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 52856), null); } catch (LinkageError error) { linked = Linkage.store(29, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell4(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(30); if (linked == null) { try { linked = Linkage.store(30, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 28964), null); } catch (LinkageError error) { linked = Linkage.store(30, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell5(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(31); if (linked == null) { try { linked = Linkage.store(31, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 48808), null); } catch (LinkageError error) { linked = Linkage.store(31, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static boolean testCell2(AtomicIntegerArray array, int index, int expected, int update) { Linkage linked = Linkage.cells.get(32); if (linked == null) { try { linked = Linkage.store(32, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature15(), "", "", "", 0xB6, 2755), null); } catch (LinkageError error) { linked = Linkage.store(32, null, error); } } try { return array.compareAndSet(index, expected, update); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence6() { Linkage linked = Linkage.cells.get(33); if (linked == null) { try { linked = Linkage.store(33, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 25253), null); } catch (LinkageError error) { linked = Linkage.store(33, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell8(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(34); if (linked == null) { try { linked = Linkage.store(34, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 35332), null); } catch (LinkageError error) { linked = Linkage.store(34, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell6(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(35); if (linked == null) { try { linked = Linkage.store(35, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 39148), null); } catch (LinkageError error) { linked = Linkage.store(35, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell9(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(36); if (linked == null) { try { linked = Linkage.store(36, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 33526), null); } catch (LinkageError error) { linked = Linkage.store(36, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence7() { Linkage linked = Linkage.cells.get(37); if (linked == null) { try { linked = Linkage.store(37, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 65197), null); } catch (LinkageError error) { linked = Linkage.store(37, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell7(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(38); if (linked == null) { try { linked = Linkage.store(38, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 35854), null); } catch (LinkageError error) { linked = Linkage.store(38, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence8() { Linkage linked = Linkage.cells.get(39); if (linked == null) { try { linked = Linkage.store(39, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 25506), null); } catch (LinkageError error) { linked = Linkage.store(39, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence9() { Linkage linked = Linkage.cells.get(40); if (linked == null) { try { linked = Linkage.store(40, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 36461), null); } catch (LinkageError error) { linked = Linkage.store(40, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell8(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(41); if (linked == null) { try { linked = Linkage.store(41, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 33294), null); } catch (LinkageError error) { linked = Linkage.store(41, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell9(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(42); if (linked == null) { try { linked = Linkage.store(42, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 21837), null); } catch (LinkageError error) { linked = Linkage.store(42, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static boolean testCell3(AtomicIntegerArray array, int index, int expected, int update) { Linkage linked = Linkage.cells.get(43); if (linked == null) { try { linked = Linkage.store(43, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature15(), "", "", "", 0xB6, 17704), null); } catch (LinkageError error) { linked = Linkage.store(43, null, error); } } try { return array.compareAndSet(index, expected, update); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence10() { Linkage linked = Linkage.cells.get(44); if (linked == null) { try { linked = Linkage.store(44, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 62480), null); } catch (LinkageError error) { linked = Linkage.store(44, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void setCell10(AtomicIntegerArray array, int index, int value) { Linkage linked = Linkage.cells.get(45); if (linked == null) { try { linked = Linkage.store(45, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature12(), "", "", "", 0xB6, 34287), null); } catch (LinkageError error) { linked = Linkage.store(45, null, error); } } try { array.set(index, value); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence11() { Linkage linked = Linkage.cells.get(46); if (linked == null) { try { linked = Linkage.store(46, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 24386), null); } catch (LinkageError error) { linked = Linkage.store(46, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static int getCell10(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(47); if (linked == null) { try { linked = Linkage.store(47, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 61932), null); } catch (LinkageError error) { linked = Linkage.store(47, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    private static void fence12() { Linkage linked = Linkage.cells.get(48); if (linked == null) { try { linked = Linkage.store(48, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature13(), "", "", "", 0xB8, 62462), null); } catch (LinkageError error) { linked = Linkage.store(48, null, error); } } try { Thread.yield(); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    /**
     * Reads slot 7, the amount subtracted from the chain result in $$memory_order_seq_cst0.
     */
    private static int getCell11(AtomicIntegerArray array, int index) { Linkage linked = Linkage.cells.get(49); if (linked == null) { try { linked = Linkage.store(49, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", signature14(), "", "", "", 0xB6, 47206), null); } catch (LinkageError error) { linked = Linkage.store(49, null, error); } } try { return array.get(index); } catch (Throwable thrown) { throw Linkage.rethrow(thrown); } }
    /**
     * Holds one record per wrapper in a table of 50 slots, indexed 0 to 49. store uses
     * compareAndSet against null, so the first record written for a slot stays, and racing threads
     * all get that one back. get throws a stored error instead of returning. link requires the
     * bootstrap to return a CallSite whose target type equals args[2], the requested type. Errors
     * pass through, and any other throwable becomes a BootstrapMethodError. failure maps each
     * reflective exception to the matching LinkageError. rethrow uses an unchecked generic cast,
     * so a checked throwable escapes without being declared.
     */
    private static final class Linkage { static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(0x00000032); final Object value; final LinkageError error; Linkage(Object value, LinkageError error) { this.value = value; this.error = error; } static Linkage store(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new Linkage(value, error)); return cells.get(index); } Object get() { if (error != null) throw error; return value; } static Object link(MethodHandle bootstrap, Object... args) { try { Object result = bootstrap.invokeWithArguments(args); if (!(result instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return result; } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); } } static Object constant(MethodHandle bootstrap, Object... args) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); } } static LinkageError failure(ReflectiveOperationException error) { if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause(); LinkageError out = new IncompatibleClassChangeError(error.getMessage()); if (error instanceof IllegalAccessException) out = new IllegalAccessError(error.getMessage()); if (error instanceof NoSuchMethodException) out = new NoSuchMethodError(error.getMessage()); if (error instanceof NoSuchFieldException) out = new NoSuchFieldError(error.getMessage()); out.initCause(error.getCause() == null ? error : error.getCause()); return out; } @SuppressWarnings("unchecked") static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T { throw (T) error; } }
}
