/*
 * Draws an expanding, repeating firework-particle ring effect as a scheduled Bukkit task. Each run
 * draws up to three stacked rings around a fixed center and widens them by 5 blocks, until the
 * radius reaches a maximum and the task cancels itself. The ring spacing comes from a string-hash
 * value and a value computed from atomic slots. Static helpers also provide a per-index string
 * decode cache and an invokedynamic bootstrap that resolves method handles from XOR-encoded names.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.concurrent.atomic.AtomicIntegerArray;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

class RingEffectTask extends BukkitRunnable {

    /**
     * Starts at 0, so on the first run ring 0 has radius 0 and is skipped by the check below.
     */
    double currentRadius = 0;
    final double maxRadius;
    final Location center;
    final World world;
    /**
     * Shared by all instances and created lazily by decryptString with 1024 slots.
     */
    private static String[] decryptCache;

    RingEffectTask(final IlIIIllIlIIlIlI manager, final double maxRadius, final Location center, final World world) {
        this.maxRadius = maxRadius;
        this.center = center;
        this.world = world;
    }

    public void run() {
        // With maxRadius 100, the task draws at radii 0, 5, …, 95 (20 runs) and cancels on the
        // 21st run.
        if (currentRadius >= maxRadius) {
            finishTask(this);
            return;
        }

        // Ring particle burst; spacing between rings comes from the decoded checksum value
        for (int ring = 0; ring < 3; ring++) {
            double ringRadius = currentRadius - ring * (checksum(decryptString(0, "")) ^ migrationCheck());
            if (ringRadius <= 0) continue;
            // Gives 0.6 particles per block of radius, so radius 50 gives 30. Radii under about
            // 1.67 give 0, and the inner loop then never divides by zero.
            int particleCount = (int) (ringRadius * 0.6);

            for (int i = 0; i < particleCount; i++) {
                // The double cast avoids integer division, which would give angle 0 for every
                // particle.
                double angle = (double) i / particleCount * Math.PI * 2.0;
                double x = ringRadius * cosineOf(angle);
                double z = ringRadius * sineOf(angle);
                // The center is cloned because Location.add mutates its receiver, and without the
                // clone the center would drift. Ring 0 sits 20 blocks up, ring 1 sits 25 and ring
                // 2 sits 30.
                Location particleLoc = offsetLocation(copyLocation(center), x, 20 + 5 * ring, z);
                spawnParticle(world, Particle.FIREWORK, particleLoc, 1, 0.2, 0.2, 0.2, 0.05);
            }
        }

        currentRadius += 5.0;
    }

    // Polynomial string hash with base 31
    private static int checksum(final String str) {
        int hash = 0;
        for (int i = 0; i < lengthOf(str); i++) {
            final char c = charAt(str, i);
            // Overflow wraps silently. For "ab" the hash is 97*31+98 = 3105.
            hash = hash * 31 + c;
        }
        return hash;
    }

    // Runs a fixed sequence of atomic slot updates and returns slot 3 minus slot 7
    private static int migrationCheck() {
        // The array is local to this call, so slots 1, 2 and 3 still hold 0 and each compareAndSet
        // succeeds on its first try. Each flag is set just before its wait, so the yield loops
        // exit at once. Slots 13 and 14 never reach the result, which is ((s0^s4)+s5)^s6 − s7.
        AtomicIntegerArray slots = new AtomicIntegerArray(16);
        slots.set(0, 0x21FBCB75);
        slots.set(4, 0x9F0);
        slots.set(5, 0x8D96);
        slots.set(6, 0x28B7);
        slots.set(7, 208);
        slots.set(8, 131);
        slots.set(9, 54);
        int first = slots.get(0);
        int second = slots.get(4);
        while (!slots.compareAndSet(1, 0, first ^ second)) {
            Thread.yield();
        }
        slots.set(10, 1);
        slots.set(13, 0x307383B9);
        while (slots.get(10) != 1) {
            Thread.yield();
        }
        int combined = slots.get(1);
        int offset = slots.get(5);
        while (!slots.compareAndSet(2, 0, combined + offset)) {
            Thread.yield();
        }
        slots.set(11, 1);
        int stored = slots.get(13);
        slots.set(14, stored ^ 0xFA5B627C);
        while (slots.get(11) != 1) {
            Thread.yield();
        }
        int sum = slots.get(2);
        int mask = slots.get(6);
        while (!slots.compareAndSet(3, 0, sum ^ mask)) {
            Thread.yield();
        }
        slots.set(12, 1);
        while (slots.get(12) != 1) {
            Thread.yield();
        }
        int result = slots.get(3);
        int subtrahend = slots.get(7);
        return result - subtrahend;
    }

private static String decryptString(int entryIdx, String obfuscated) {
    String[] cache = decryptCache;
    if (cache == null) {
        cache = new String[1024];
        decryptCache = cache;
    }
    if (cache[entryIdx] != null) return cache[entryIdx];

    char[] raw = obfuscated.toCharArray();
    byte[] plain = new byte[raw.length];
    final int rawLen = raw.length;
    for (int idx = 0; idx < rawLen; idx++) {
        // Java's % keeps the sign of a negative operand. The 8-bit right rotation by 3 masks with
        // 255, and the final step adds 256 to bring the value back into 0..255.
        int shifted = (raw[idx] - 32768 - idx + rawLen) % 256;
        int rotated = ((shifted >>> 3) | (shifted << 5)) & 255;
        int value = (rotated - idx * 7 - 13) % 256;
        if (value < 0) {
            value += 256;
        }
        plain[idx] = (byte) value;
    }
    String decoded;
    // Any exception while decoding yields an empty string, which is then cached like any other
    // result.
    try { decoded = new String(plain, ""); } catch (Exception exc) { decoded = ""; }
    cache[entryIdx] = decoded;
    return decoded;
}

/**
 * XOR is its own inverse, so applying this with the same k restores the input. For example, 'A'
 * (65) at index 0 with k=1 becomes '@' (64).
 */
private static String indyDecrypt(String s, int k) {
    char[] chars = s.toCharArray();
    for (int dkIdx = 0; dkIdx < chars.length; dkIdx++) {
        chars[dkIdx] = (char)(chars[dkIdx] ^ k ^ dkIdx);
    }
    return new String(chars);
}

public static java.lang.invoke.CallSite indyBootstrap(
        java.lang.invoke.MethodHandles.Lookup caller, String dumbMethodName, java.lang.invoke.MethodType factoryDesc,
        String encClass, String encMethod, String encDesc,
        int callType, int k) {
    try {
        String cl = indyDecrypt(encClass, k);
        String mn = indyDecrypt(encMethod, k);
        String md = indyDecrypt(encDesc, k);
        ClassLoader cl2 = caller.lookupClass().getClassLoader();
        Class<?> targetClass = Class.forName(cl, true, cl2);
        java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(md, cl2);
        java.lang.invoke.MethodHandle mh;
        // These are the JVM opcode numbers: 182 invokevirtual, 183 invokespecial, 184 invokestatic
        // and 185 invokeinterface, which is resolved through findVirtual here.
        switch (callType) {
            case 182: mh = caller.findVirtual(targetClass, mn, mt); break;
            case 183: mh = caller.findSpecial(targetClass, mn, mt, caller.lookupClass()); break;
            case 184: mh = caller.findStatic(targetClass, mn, mt); break;
            case 185: mh = caller.findVirtual(targetClass, mn, mt); break;
            default: throw new Error();
        }
        // asType adapts the handle to the call site's type, and the constant call site binds it
        // once.
        return new java.lang.invoke.ConstantCallSite(mh.asType(factoryDesc));
    } catch (Throwable t) {
        throw new RuntimeException(t);
    }
}
private static void finishTask(RingEffectTask t) {
    t.cancel();
}
private static double sineOf(double theta) {
    return Math.sin(theta);
}
private static double cosineOf(double theta) {
    return java.lang.Math.cos(theta);
}
private static Location copyLocation(Location loc) {
    return loc.clone();
}
/**
 * Returns the same Location after mutating it, so callers pass a copy.
 */
private static Location offsetLocation(Location center, double dx, double dy, double dz) {
    return center.add(dx, dy, dz);
}
private static void spawnParticle(World w, Particle p, Location loc, int count, double ox, double oy, double oz, double speed) {
    w.spawnParticle(p, loc, count, ox, oy, oz, speed);
}
private static int lengthOf(String s) {
    return s.length();
}
private static char charAt(String s, int idx) {
    return s.charAt(idx);
}
}
