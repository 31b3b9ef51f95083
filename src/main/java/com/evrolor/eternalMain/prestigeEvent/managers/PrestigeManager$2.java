/*
 * Runs as a Bukkit task that makes the manager announce a message and then schedules a follow-up
 * runnable on the plugin 80 ticks later. Message text comes from decryptString, which rebuilds one
 * byte per input character and memoises the result per index in a static array. Each outbound call
 * goes through a link helper that first fills one slot of Linkage.cells, building a call site
 * through $$indy_bootstrap or storing the linkage error, and then makes the call, rethrowing any
 * throwable unchanged. Slot 1 holds the bootstrap handle that the other helpers share.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

class PrestigeManager$2 extends BukkitRunnable {
    
    /**
     * Set once in the constructor; run reads both its announce target and its plugin field from
     * it.
     */
    final PrestigeManager manager;
    
    /**
     * Static and shared by every call; it is allocated on first use, and a filled slot is returned
     * as is, so an index must always be paired with the same input text.
     */
    private static String[] decryptCache;
    
     PrestigeManager$2(final PrestigeManager manager) {
        super();
        this.manager = manager;
    }
    
    @Override
    public void run() {
        // Index 0 is resolved on the first run and then served from decryptCache on every later
        // run.
        linkVoid(manager, linkString(0, ""));
        PrestigeManager$2$1 task = new PrestigeManager$2$1(this);
        PrestigeEvent plugin = manager.plugin;
        // The delay is in server ticks, so 80 ticks is four seconds at the normal rate of 20 ticks
        // per second.
        linkTask(task, plugin, 80L);
    }
    
    // Decodes an obfuscated string and caches the result by index
    private static String decryptString(int index, String encrypted) {
        
        // The array is only allocated while decryptCache is null, so this size is fixed after the
        // first call; an index at or beyond it throws ArrayIndexOutOfBoundsException.
        int size = (801993256 | 801994280) * 2 - ((801993256 | 801994280) * 2 - (801993256 ^ 801994280));
        
        if (decryptCache == null) {
            decryptCache = new String[size];
        }
        
        // A cache hit returns immediately and ignores the encrypted argument.
        if (decryptCache[index] != null) return decryptCache[index];
        
        char[] chars = encrypted.toCharArray();
        // One output byte per input character, so the byte count equals the input length before
        // charset decoding.
        byte[] bytes = new byte[chars.length];
        
        int k1 = 1159532825;
        int k2 = 1159565593;
        int m = (k2 ^ k1) + (k2 & k1) * 2 - (k2 + k1 - (k2 | k1)) - ((k2 ^ k1) + (k2 & k1) * 2 - (k2 + k1 - (k2 & k1)));
        
        int len = chars.length;
        
        for (int i = (1820362286 | 1820362286) + (1820362286 & 1820362286) - ((1820362286 | 1820362286) - (1820362286 ^ 1820362286)) -
             (1820362286 + 1820362286 - (1820362286 & 1820362286) - (1820362286 + 1820362286 - (1820362286 & 1820362286) * 2)); i < len; i++) {
            
            char c = chars[i];
            
            int x = c;
            int y = i;
            
            // The character code is mixed with m here and with its position i on the next line, so
            // the same character yields different bytes at different positions.
            int x1 = ((x | ~m) * 2 | ~(x ^ ~m)) * 2 - ((x | ~m) * 2 ^ ~(x ^ ~m)) + 1 + (0x15 ^ 0x14);
            int x2 = ((x1 | ~y) * 2 ^ ~(x1 ^ ~y)) + ((x1 | ~y) * 2 & ~(x1 ^ ~y)) * 2 + 1 + (0x62 ^ 0x63);
            int x3 = x2;
            int len2 = len;
            
            // Folds in the total length, so the same text at a different length decodes
            // differently.
            int mod1 = (x3 ^ len2) + (x3 & len2) + (x3 + len2 - (x3 | len2));
            int mod2 = mod1 % ((355911158 ^ 355910902) + (355911158 & 355910902) - ((355911158 | 355910902) - (355911158 ^ 355910902)));
            
            // mul and xor are mod2 shifted in opposite directions and are merged at the first res
            // assignment.
            int mul = mod2 << 928430945 + 928430948 - (928430945 & 928430948) * 2 + (928430945 + 928430948 - (928430945 | 928430948)) -
                      ((928430945 | 928430948) * 2 - (928430945 ^ 928430948) - (928430945 + 928430948 - (928430945 & 928430948)));
            int xor = mod2 >>> (923276999 ^ 923276996) + (923276999 & 923276996) - ((923276999 | 923276996) - (923276999 ^ 923276996));
            
            int mask = (1147475480 + 1147475687 - (1147475480 & 1147475687)) * 2 -
                       ((1147475480 ^ 1147475687) + (1147475480 & 1147475687) + ((1147475480 | 1147475687) - (1147475480 ^ 1147475687)));
            
            int res = (xor ^ mul) + (xor & mul) - ((xor | mul) - (xor ^ mul)) + (xor + mul - (xor & mul) - ((xor | mul) - (xor & mul)));
            res = (res | mask) + (res & mask) - (res + mask - (res | mask)) -
                  (res + mask - (res & mask) - (res + mask - (res | mask)));
            
            // This key grows with the position i, giving each index its own offset.
            int keyIndex1 = i * (((1116368483 ^ 1116368484) + (1116368483 & 1116368484)) * 2 -
                                 ((1116368483 | 1116368484) * 2 - ((1116368483 | 1116368484) * 2 - (1116368483 + 1116368484))));
            
            int keyIndex2 = (1250965221 | 1250965224) + (1250965221 & 1250965224) - (1250965221 & 1250965224) * 2;
            
            int a = res;
            
            int b = (a | ~keyIndex1 | a & ~keyIndex1) * 2 - ((a | ~keyIndex1) ^ a & ~keyIndex1) + 1;
            
            int ch = (((b | ~keyIndex2) * 2 | ~(b ^ ~keyIndex2) | (b | ~keyIndex2) * 2 & ~(b ^ ~keyIndex2)) +
                      (((b | ~keyIndex2) * 2 | ~(b ^ ~keyIndex2)) & ((b | ~keyIndex2) * 2 & ~(b ^ ~keyIndex2))) + (86 - 85) + (53 - 52)) %
                     (1149404151 + 1149403895 - (1149404151 & 1149403895) - ((1149404151 | 1149403895) - (1149404151 ^ 1149403895)));
            
            // Java's % keeps the sign of the dividend, so a negative remainder is raised by 256
            // before the byte cast keeps only its low eight bits.
            if (ch < 0) ch += 256;
            
            bytes[i] = (byte) ch;
        }
        
        String result = "";
        // If decoding throws, the exception is swallowed and the empty string is cached and
        // returned for this index.
        try {
            result = new String(bytes, "");
        } catch (Exception e) {
        }
        
        decryptCache[index] = result;
        return result;
    }
    
    /**
     * Each char is XORed with key and with its own position; applying it twice with the same key
     * gives back the input, because XOR undoes itself.
     */
    private static String decryptIndy(String input, int key) {
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = (char) (chars[i] ^ key ^ i);
        return new String(chars);
    }
    
    /**
     * The class, method name and descriptor are decoded with key and resolved through the caller's
     * class loader. invokeType picks the lookup as in the JVM opcodes: 184 static, 183 special
     * with the caller as special caller, and 182 or 185 virtual.
     */
    public static CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name,
                                            MethodType type, String className, String methodName, String methodDesc,
                                            int invokeType, int key) {
        try {
            String cName = decryptIndy(className, key);
            String mName = decryptIndy(methodName, key);
            String mDesc = decryptIndy(methodDesc, key);
            Class<?> clazz = Class.forName(cName, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(mDesc, caller.lookupClass().getClassLoader());
            MethodHandle target;
            switch (invokeType) {
                case 184:
                    target = caller.findStatic(clazz, mName, mt);
                    break;
                case 183:
                    target = caller.findSpecial(clazz, mName, mt, caller.lookupClass());
                    break;
                case 182:
                case 185:
                    target = caller.findVirtual(clazz, mName, mt);
                    break;
                default:
                    // Any other invokeType is rejected, and the catch below wraps the Error in a
                    // RuntimeException.
                    throw new Error();
            }
            // asType adapts the handle to the requested call site type; an unconvertible type
            // throws and is wrapped by the catch below.
            return new ConstantCallSite(target.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }
    
    // Call sites below are linked lazily through $$indy_bootstrap and cached in Linkage.cells
    private static void linkVoid(PrestigeManager p0, String p1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // If another thread filled slot 0 first, keep discards this result and returns the
                // stored one.
                linked = Linkage.keep(0, Linkage.site(linkHandle(), MethodHandles.lookup(), "", voidType(), "", "", "", 182,
                                                      10370), null);
            } catch (LinkageError error) {
                // The error is stored, so later calls find the slot filled and skip the bootstrap
                // attempt.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The call is made directly; pass rethrows any throwable, checked or not, without
            // wrapping it.
            p0.announce(p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodHandle linkHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PrestigeManager$2.class, "", bootstrapType()),
                                      null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is turned into the matching LinkageError so that it
                // can be stored and rethrown by get.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // get rethrows a stored error, so a failed handle lookup fails every helper that needs the
        // bootstrap.
        return (MethodHandle) linked.get();
    }
    private static MethodType bootstrapType() {
        // Matches the eight parameters of $$indy_bootstrap, which findStatic requires for an exact
        // match.
        Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class,
                                     String.class, String.class, int.class, int.class};
        
        return MethodType.methodType(CallSite.class, parameterTypes);
    }
    private static MethodType voidType() {
        Class<?>[] parameterTypes = {PrestigeManager.class, String.class};
        
        return MethodType.methodType(void.class, parameterTypes);
    }
    
    private static String linkString(int p0, java.lang.String p1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(linkHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184,
                                                      23299), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return decryptString(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType intStringType() {
        Class<?>[] parameterTypes = {int.class, String.class};
        
        return MethodType.methodType(String.class, parameterTypes);
    }
    private static BukkitTask linkTask(PrestigeManager$2$1 p0, Plugin p1, long p2) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(linkHandle(), MethodHandles.lookup(), "", taskType(), "", "", "", 182,
                                                      58686), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return p0.runTaskLater(p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType taskType() {
        Class<?>[] parameterTypes = {PrestigeManager$2$1.class, Plugin.class, long.class};
        
        return MethodType.methodType(BukkitTask.class, parameterTypes);
    }
    
    private static final class Linkage {
        
        /**
         * Four slots: 0 announce, 1 bootstrap handle, 2 string lookup, 3 task scheduling.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final LinkageError error;
        final Object value;
        
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        /**
         * compareAndSet only writes into an empty slot, so the first value or error stored for a
         * cell is permanent and every caller gets that same instance.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        
        Object get() {
            if (error != null) throw error;
            return value;
        }
        
        /**
         * Checks that the bootstrap returned a CallSite whose target type equals arguments[2], the
         * MethodType placed after the lookup and name. Errors pass through unchanged and other
         * throwables become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap,
                           Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Requires a Lookup as the first of at least two bootstrap parameters; the identity handle
         * for the class in arguments[2] casts the bootstrap result to that class.
         */
        static Object constant(MethodHandle bootstrap,
                               Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                                                                      .parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(ReflectiveOperationException error) {
            // A cause that is already a LinkageError is returned as is.
            if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
            LinkageError produced = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) produced = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) produced = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) produced = new NoSuchFieldError(error.getMessage());
            // Keeps the deepest known cause, falling back to the reflective exception itself.
            produced.initCause(error.getCause() == null ? error : error.getCause());
            return produced;
        }
        
        /**
         * The cast to T is erased, so the throwable is rethrown unchanged without being declared;
         * the RuntimeException return type lets callers write throw Linkage.pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
