/*
 * Sets the owning PrestigeManager's awakeningInProgress flag and writes a log line when run as a
 * Bukkit task. run takes the flag from a string hash XORed with threadLocalHandshake's value, and
 * both strings come from drmDecrypt, which keeps results in a static cache by index. indyDecrypt
 * and $$indy_bootstrap form a separate path that decodes a class name, member name and descriptor
 * and links a call site to the matching method handle.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.VarHandle;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Uyanış durumunu günceller ve eklentinin loguna bir mesaj yazar.
 */
class AwakeningCheckTask extends BukkitRunnable {
    final PrestigeManager owner;
    /**
     * Shared by every instance and created on first use; once a slot is filled, that result is
     * returned for its index whatever text is passed later.
     */
    private static String[] drmCache;

    AwakeningCheckTask(final PrestigeManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // threadLocalHandshake always returns an even number, since both a and b are even, so the
        // flag depends only on the low bit of the hash.
        owner.awakeningInProgress = ((drmHash(drmDecrypt(0, "")) ^ threadLocalHandshake()) & 1) != 0;
        owner.plugin.getLogger().info(drmDecrypt(1, ""));
    }

    private static int drmHash(final String s) {
        int h = 0;
        for (int i = 0;
             i < s.length(); i++) {
            // Same recurrence as String.hashCode, with int overflow wrapping.
            h = h * 31 + s.charAt(i);
        }
        return h;
    }

    // Sabit bir yazma / compare-and-set sırası çalıştırır; sonuç uyanış bayrağına karışır.
    private static int threadLocalHandshake() {
        // The array is local to this call, so each compare-and-set finds 0 and succeeds at once,
        // and each wait loop ends on its first check.
        final AtomicIntegerArray array = new AtomicIntegerArray(16);
        array.set(0, 0x620B8635);
        array.set(4, 0x955B);
        array.set(5, 0x725C);
        array.set(6, 0xEF22);
        array.set(7, 0xE8);
        array.set(8, 32);
        array.set(9, 134);
        VarHandle.fullFence();
        final int first = array.get(0);
        final int second = array.get(4);
        while (!array.compareAndSet(1, 0, first ^ second)) {
            Thread.onSpinWait();
        }
        array.set(10, 1);
        array.set(13, 0x7A404236);
        VarHandle.fullFence();
        while (array.get(10) != 1) {
            Thread.onSpinWait();
        }
        VarHandle.fullFence();
        final int third = array.get(1);
        final int fourth = array.get(5);
        while (!array.compareAndSet(2, 0, third + fourth)) {
            Thread.onSpinWait();
        }
        array.set(11, 1);
        final int masked = array.get(13);
        array.set(14, masked ^ 0x0EFDDE0B);
        VarHandle.fullFence();
        while (array.get(11) != 1) {
            Thread.onSpinWait();
        }
        VarHandle.fullFence();
        final int fifth = array.get(2);
        final int sixth = array.get(6);
        while (!array.compareAndSet(3, 0, fifth ^ sixth)) {
            Thread.onSpinWait();
        }
        array.set(12, 1);
        VarHandle.fullFence();
        while (array.get(12) != 1) {
            Thread.onSpinWait();
        }
        final int a = array.get(3);
        final int b = array.get(7);
        return 2 * (a | ~b) + (a ^ b) + 2;
    }

    // Şifrelenmiş metni çözer ve indekse göre önbelleğe alır.
    private static String drmDecrypt(final int index, final String s) {
        // The cache is created without locking, and index must be below 1024.
        String[] cache = drmCache;
        if (cache == null) {
            cache = new String[1024];
            drmCache = cache;
        }
        final String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        final char[] chars = s.toCharArray();
        final byte[] bytes = new byte[chars.length];
        final int length = chars.length;
        for (int i = 0; i < length; i++) {
            // Offsets by position and length, rotates right three bits within a byte (0x01 becomes
            // 0x20), then subtracts 7*i+13 and brings the value into 0..255.
            final int shifted = (chars[i] - 0x8000 - i + length) % 256;
            final int rotated = (shifted >>> 3 | shifted << 5) & 0xFF;
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            bytes[i] = (byte) value;
        }
        String result;
        try {
            // Decodes with the charset named by the second argument. Any exception yields the
            // empty string, which is cached like other results.
            result = new String(bytes, "");
        } catch (final Exception e) {
            result = "";
        }
        cache[index] = result;
        return result;
    }

    private static String indyDecrypt(final String s, final int key) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Applying this twice with the same key restores the text. For example, with key 5,
            // 'A' at position 2 becomes 'F'.
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String name,
            final MethodType type, final String owner, final String member, final String descriptor,
            final int opcode, final int key) {
        try {
            final String ownerName = indyDecrypt(owner, key);
            final String memberName = indyDecrypt(member, key);
            final String memberDescriptor = indyDecrypt(descriptor, key);
            // Loads and initializes the decoded class through the lookup class's loader.
            final Class<?> target = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            final MethodType memberType = MethodType.fromMethodDescriptorString(memberDescriptor,
                    lookup.lookupClass().getClassLoader());
            final MethodHandle handle;
            // 182 and 185 both resolve a virtual method, 183 a special one bound to the lookup
            // class, and 184 a static one. Any other value throws an Error, which the catch wraps
            // in a RuntimeException.
            switch (opcode) {
                case 182:
                    handle = lookup.findVirtual(target, memberName, memberType);
                    break;
                case 183:
                    handle = lookup.findSpecial(target, memberName, memberType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(target, memberName, memberType);
                    break;
                case 185:
                    handle = lookup.findVirtual(target, memberName, memberType);
                    break;
                default:
                    throw new Error();
            }
            // asType fits the handle to the call site's type, and the constant call site keeps
            // that target.
            return new ConstantCallSite(handle.asType(type));
        } catch (final Throwable e) {
            throw new RuntimeException(e);
        }
    }
}
