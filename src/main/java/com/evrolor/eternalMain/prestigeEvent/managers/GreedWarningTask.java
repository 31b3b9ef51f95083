/*
 * Runs as a scheduled Bukkit task that, when the player is still online, sends them three chat
 * lines: a decoded message, the warning for their current piece count, and a decoded notice. Each
 * helper first links a call site through the bootstrap method once, records the outcome in a
 * shared slot of Linkage.cells, and then makes the plain call directly. Decoded texts are cached
 * by index in DEC_CACHE, so a text is worked out only on its first use. Any throwable from a
 * helper's call is rethrown unchanged through Linkage.pass, so checked exceptions reach run
 * without being declared.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds one player and one piece count, fixed at construction, and does its work when the Bukkit
 * scheduler calls run.
 */
class GreedWarningTask extends BukkitRunnable {
    /**
     * currentPieces is used as a 1-based index into the warnings table, so it must be at least 1
     * and no larger than that table's length.
     */
    final Player player; final int currentPieces;
    GreedWarningTask(final Player player, final int pieces) {
        this.player = player; this.currentPieces = pieces;
    }
    @Override public void run() {
        // If the player is offline, nothing is sent and the task ends quietly.
        if (testPlayer(player)) {
            sendMessage(player, buildMessage(0, ""));
            // The index is currentPieces - 1, so a count of 3 picks the third warning; a count of
            // 0 throws ArrayIndexOutOfBoundsException.
            sendWarning(player, llIlllIIlIlllll.GREED_WARNINGS[currentPieces - 1]);
            // The two AND terms cancel each other, leaving the XOR of the two constants as the
            // cache index handed to decodeText.
            sendNotice(player, decodeText(((int) 753634455 ^(int)753634453)+((int) 753634455 &(int)753634453)*2-((int) 753634455 &(int)753634453)*2,""));
        }
    }

    // Base-31 polynomial hash over the string's characters.
    private static int drmHash(final String s) {
        // Int arithmetic wraps silently on overflow. For example, "ab" gives 97 * 31 + 98 = 3105.
        int h = 0;
        for (int i = 0; i < lengthOf(s); i++) h = h * 31 + charAt(s, i);
        return h;
    }

    // Decodes a mangled string once and caches the result by index.
    private static String drmDecrypt(final int idx, final String key) {
        // The cache is created lazily on first use. An idx outside 0 to 1023 throws
        // ArrayIndexOutOfBoundsException.
        if (DEC_CACHE == null) DEC_CACHE = new String[1024];
        // A hit returns the cached string whatever key is passed, so each index must stand for
        // only one text.
        if (DEC_CACHE[idx] != null) return DEC_CACHE[idx];
        final char[] kc = key.toCharArray();
        final byte[] r = new byte[kc.length]; final int kl = kc.length;
        for (int i = 0; i < kl; i++) {
            // Subtracting 32768 can make k negative, but the & 255 mask on the next line brings it
            // back into 0 to 255. Example with a one-char key of value 32800: (32800 - 32768 - 0 +
            // 1) % 256 = 33.
            int k = (kc[i] - 32768 - i + kl) % 256;
            // This is an 8-bit rotate right by 3. Continuing the example, 33 is 00100001, which
            // becomes 00100100 = 36.
            k = ((k >>> 3) | (k << 5)) & 255;
            // Java's % keeps the sign of the dividend, so the next line lifts negative results
            // into range. In the example, (36 - 0 - 13) % 256 = 23, and that becomes the byte.
            k = (k - i * 7 - 13) % 256;
            if (k < 0) k += 256;
            r[i] = (byte) k;
        }
        String s = ""; try { s = new String(r, " ".trim()); } catch (Exception ignored) {}
        DEC_CACHE[idx] = s; return s;
    }
    /**
     * Has 1024 slots, indexed by the caller's idx, and is filled on demand by drmDecrypt.
     */
    private static String[] DEC_CACHE;

    // Undoes the per-character XOR with the key and the character position.
    private static String indyDecrypt(final String v, final int k) {
        // XOR is its own inverse, so the same routine also encodes. For example, with k = 5 at
        // position 1, 'a' (97) becomes 97 ^ 5 ^ 1 = 101.
        char[] c = v.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] = (char) (c[i] ^ k ^ i);
        return new String(c);
    }

    // Resolves an encoded owner, name and descriptor to a call site; kind is the invoke opcode.
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String name,
                                          final MethodType type, final String sc, final String sm,
                                          final String sd, final int kind, final int key) {
        try {
            // All three strings are decoded with the same key.
            final String cn = indyDecrypt(sc, key), mn = indyDecrypt(sm, key), desc = indyDecrypt(sd, key);
            final Class<?> c = Class.forName(cn, true, lookup.lookupClass().getClassLoader());
            // The descriptor's class names are resolved through the class loader of the class that
            // owns the lookup.
            final MethodType mt = MethodType.fromMethodDescriptorString(desc, lookup.lookupClass().getClassLoader());
            final MethodHandle mh;
        switch(kind){
            case 182: mh=lookup.findVirtual(c,mn,mt);break;
            case 184: mh=lookup.findStatic(c,mn,mt);break;
            case 183: mh=lookup.findSpecial(c,mn,mt,lookup.lookupClass());break;
            // Interface calls are looked up with findVirtual, just like virtual calls.
            case 185: mh=lookup.findVirtual(c,mn,mt);break;
            // This Error is caught below and wrapped in RuntimeException like any other failure.
            default: throw new Error();
        }
            // asType adapts the found handle to the call site's exact type, and that type is what
            // Linkage.site later compares against.
            return new ConstantCallSite(mh.asType(type));
        } catch (Throwable e) { throw new RuntimeException(e); }
    }

    private static boolean testPlayer(final Player p) {
        // Slot 0 is reserved for this helper. Only the first call that finds it empty attempts
        // linking.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // An error from bootstrapHandle, or a BootstrapMethodError from Linkage.site, is
                // caught here and stored in this slot.
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        "", "", "", 185, 40330), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return p.isOnline();
        } catch (Throwable thrown) {
            // pass never returns normally. Its return value exists only so the line reads as a
            // throw to the compiler.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the bootstrap handle, which every other helper shares.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(GreedWarningTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError before it is
                // cached, so get can rethrow it unchecked.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        // If a failure was stored, get rethrows that same error on every call.
        return (MethodHandle) linked.get();
    }
    /**
     * The parameter list must match $$indy_bootstrap exactly, or findStatic cannot match it.
     */
    private static java.lang.invoke.MethodType bootstrapType() { return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class,java.lang.invoke.MethodHandles.Lookup.class,java.lang.String.class,java.lang.invoke.MethodType.class,java.lang.String.class,java.lang.String.class,java.lang.String.class,int.class,int.class); }
    private static java.lang.invoke.MethodType playerType() { return java.lang.invoke.MethodType.methodType(boolean.class,org.bukkit.entity.Player.class); }

    private static void sendMessage(final Player p, final String msg) {
        // Slots 2, 6 and 7 are separate even though all three do the same send, because each
        // helper owns its own slot.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(),
                        "", "", "", 185, 6598), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            p.sendMessage(msg);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static java.lang.invoke.MethodType playerStringType() { return java.lang.invoke.MethodType.methodType(void.class,org.bukkit.entity.Player.class,java.lang.String.class); }

    private static String buildMessage(final int n, final String t) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(),
                        "", "", "", 184, 25586), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // drmDecrypt, not the link, produces the returned text, and n selects the cache entry.
            return drmDecrypt(n, t);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static java.lang.invoke.MethodType intStringType() { return java.lang.invoke.MethodType.methodType(String.class,int.class,java.lang.String.class); }

    private static int parseCount(final String s) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntType(),
                        "", "", "", 184, 42213), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            // The linked site is static, while the result comes from a direct call to drmHash.
            return drmHash(s);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static java.lang.invoke.MethodType stringIntType() { return java.lang.invoke.MethodType.methodType(int.class,java.lang.String.class); }

    private static String decodeSegment(final int data, final String key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(),
                        "", "", "", 184, 951), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            // This uses the same cache as buildMessage and decodeText, so an index shared between
            // them returns whichever text was decoded first.
            return drmDecrypt(data, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void sendWarning(final Player p, final String msg) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(),
                        "", "", "", 185, 56919), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            p.sendMessage(msg);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void sendNotice(final Player p, final String msg) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(),
                        "", "", "", 185, 13809), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            p.sendMessage(msg);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeText(final int data, final String key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(),
                        "", "", "", 184, 14751), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return drmDecrypt(data, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int lengthOf(final String s) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntType(),
                        "", "", "", 182, 27094), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // s must not be null; a NullPointerException here passes through Linkage.pass
            // unchanged.
            return s.length();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static char charAt(final String s, final int i) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(),
                        "", "", "", 182, 12192), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            // An index outside the string throws StringIndexOutOfBoundsException, which passes
            // through unwrapped.
            return s.charAt(i);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodType charAtType() { return java.lang.invoke.MethodType.methodType(char.class,java.lang.String.class,int.class); }

    // Links each call site or handle once per slot and remembers the outcome, including failures.
    private static final class Linkage {

        /**
         * Has eleven slots, 0 to 10, one per helper. Each slot is written only once through keep.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<Linkage>(11);

        final Object value;
        /**
         * Is non-null only when linking failed. In that case value is null.
         */
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet keeps the first result, so a thread that loses a race gets back the
            // winner's Linkage rather than its own.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                // args[0] must be a Lookup and args[2] the expected MethodType, matching the order
                // in bootstrapType.
                final Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                if (!((java.lang.invoke.CallSite)site).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return site;
            } catch (final Error caught) {
                throw caught;
            } catch (final Throwable caught) {
                throw new java.lang.BootstrapMethodError(caught);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                final Class<?>[] types = bootstrap.type().parameterArray();
                // Requires at least two bootstrap parameters, with a Lookup first.
                if (types.length < 2 || types[0] != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle for the class in
                // args[2], which converts it to that type. A mismatch fails and is wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error caught) {
                throw caught;
            } catch (final Throwable caught) {
                throw new BootstrapMethodError(caught);
            }
        }

        static LinkageError failure(final ReflectiveOperationException caught) {
            // An existing LinkageError cause is returned as it is, so callers see the original
            // error.
            if (caught.getCause() instanceof LinkageError) {
                return (LinkageError) caught.getCause();
            }
            // IncompatibleClassChangeError is the fallback for any exception type not mapped
            // below.
            LinkageError turned = new IncompatibleClassChangeError(caught.getMessage());
            if (caught instanceof IllegalAccessException) {
                turned = new IllegalAccessError(caught.getMessage());
            }
            if (caught instanceof NoSuchMethodException) {
                turned = new NoSuchMethodError(caught.getMessage());
            }
            if (caught instanceof NoSuchFieldException) {
                turned = new NoSuchFieldError(caught.getMessage());
            }
            // The cause is chained to the underlying cause when there is one, and otherwise to the
            // caught exception itself.
            turned.initCause(caught.getCause() == null ? caught : caught.getCause());
            return turned;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable caught) throws T {
            // The unchecked cast is erased at run time, so a checked exception is thrown without
            // being wrapped or declared.
            throw (T) caught;
        }
    }

}
