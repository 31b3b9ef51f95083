/*
 * Runs as a Bukkit task that announces a message through the PrestigeManager, then gives every
 * online player listed in its playerTeams map a title, a subtitle and a low dragon growl. The text
 * pieces come from drmDecrypt, which keeps each decoded result in a cache slot by index, so later
 * runs reuse it. Each library call goes through a private static wrapper. On first use, a wrapper
 * resolves a Linkage through bootstrapHandle and site, which call $$indy_bootstrap, and stores it
 * in its own cell of a shared array. It then makes the call directly and rethrows any failure
 * unchecked through Linkage.pass.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A BukkitRunnable, so the Bukkit scheduler decides when and how often run() executes. All state
 * it needs comes from the task field and the static caches below.
 */
class PrestigeBroadcastTask extends BukkitRunnable {
    /**
     * Set once in the constructor. Its manager field supplies both the target of announce and the
     * playerTeams map checked for each player.
     */
    final /* synthetic */ PrestigeManager$2 task;

    @Override
    public void run() {
        // The announcement runs once per run, before the player loop, so it goes out even when no
        // online player is in playerTeams. Its text comes from drmCache slot 0.
        announce(this.task.manager, decodeSlot(0, ""));
        // The raw Iterator comes from the wrapper, so each element must be cast back to Player by
        // hand.
        Iterator iterator = iterate(Bukkit.getOnlinePlayers());
        while (hasNext(iterator)) {
            Player online = (Player) next(iterator);
            // Only players whose UUID is a key in playerTeams get the title and sound. Everyone
            // else is skipped silently.
            if (this.task.manager.playerTeams.containsKey(uuidOf(online))) {
                // The colour code is appended before the bold code because, in Minecraft
                // formatting, a colour code resets earlier formatting such as bold. The text after
                // them comes from drmCache slot 1.
                String string = toTextA(appendDecoded(appendBold(appendColor(new StringBuilder(), colorString(ChatColor.DARK_PURPLE)), boldString(ChatColor.BOLD)), decodeKey(1, "")));
                StringBuilder stringBuilder = appendPrefixColor(new StringBuilder(), lightPurpleString(ChatColor.LIGHT_PURPLE));
                // The subtitle is the LIGHT_PURPLE code followed by the text in drmCache slot 2.
                // It is rebuilt per player even though its content is the same each time.
                String string2 = toTextB(stringBuilder.append(decodeLabel(2, "")));
                // The times are in ticks. At 20 ticks per second, 10, 80 and 20 mean a 0.5 s
                // fade-in, a 4 s hold and a 1 s fade-out, 5.5 s in total.
                sendTitle(online, string, string2, 10, 80, 20);
                // Player.playSound plays only for this player, at their own current location, with
                // volume 1.0 and pitch 0.5.
                playSound(online, locationOf(online), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 0.5f);
            }
        }
    }

    /**
     * Created lazily with 1024 slots, indexed by the idx argument of drmDecrypt. Once a slot is
     * filled, the input string is no longer looked at, so each index must always be paired with
     * the same encoded text.
     */
    private static String[] drmCache;

    /**
     * Computes the polynomial hash h = h*31 + c over the characters, the same formula
     * String.hashCode uses, with int overflow wrapping silently. For example, "ab" gives 0*31+97 =
     * 97, then 97*31+98 = 3105. Length and characters are read through the lengthOf and charAt
     * wrappers, so the first call also fills cells 23 and 24.
     */
    private static int drmHash(String text) {
        int h = 0;
        for (int i = 0; i < lengthOf(text); i++) {
            h = h * 31 + charAt(text, i);
        }
        return h;
    }

    /**
     * Turns each char of s into one byte, decodes the bytes into a String and caches it under idx.
     * An idx outside 0–1023 throws ArrayIndexOutOfBoundsException.
     */
    private static String drmDecrypt(int idx, String s) {
        if (drmCache == null) {
            drmCache = new String[1024];
        }
        // On a cache hit the stored string is returned at once, whatever s was passed this time.
        String r = drmCache[idx];
        if (r != null) {
            return r;
        }

        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            char c = chars[i];
            // shift by position and length, rotate within the byte, then remove the index offset
            int k = (c - 32768 - i + length) % 256;
            // Rotates the low 8 bits right by 3. For example, k = 1 becomes (0 | 32) = 32, and k =
            // 8 becomes (1 | 256) & 255 = 1.
            k = ((k >>> 3) | (k << 5)) & 255;
            // This subtraction can go below zero. For example, i = 0 and k = 32 give 19, while i =
            // 5 and k = 10 give 10 - 35 - 13 = -38.
            k = (k - i * 7 - 13) % 256;
            // Folds a negative remainder into 0–255, so -38 becomes 218, which keeps the byte cast
            // consistent.
            if (k < 0) k += 256;
            bytes[i] = (byte) k;
        }

        // If decoding the bytes throws, the result falls back to an empty string. That result is
        // cached like any other, so the slot is never retried.
        try {
            r = new String(bytes, "");
        } catch (Exception e) {
            r = "";
        }

        drmCache[idx] = r;
        return r;
    }
    /**
     * Makes sure cell 2 holds a Linkage, resolving it on the first call, then delegates to
     * drmDecrypt with the same index and key.
     */
    static String decodeSlot(int idx, String key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature2(), "", "", "", 184, 47348), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        // Any Throwable, checked or not, leaves through Linkage.pass unchanged and without
        // wrapping.
        try {
            return drmDecrypt(idx, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }


    /**
     * XORs each char with both the key and its own index. Applying it twice restores the input:
     * for 'A' (65) with key 1 at index 0, 65^1^0 = 64, and 64^1^0 = 65. Only the low 16 bits of
     * key affect the result, because of the char cast.
     */
    private static String indyDecrypt(String s, int key) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] = (char) (c[i] ^ key ^ i);
        }
        return new String(c);
    }

    /**
     * Decodes a class name, method name and method descriptor with kk, resolves a method handle of
     * the kind chosen by opcode, and returns it adapted to the call-site type t.
     */
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup lk, String n, java.lang.invoke.MethodType t, String dc, String dm, String dk, int opcode, int kk) {
        try {
            String cls = indyDecrypt(dc, kk);
            String mth = indyDecrypt(dm, kk);
            String sig = indyDecrypt(dk, kk);

            // The class is loaded and initialised through the lookup class's own loader, so it
            // sees the same classes as this task.
            Class<?> c = Class.forName(cls, true, lk.lookupClass().getClassLoader());
            // The descriptor is parsed with the same loader, so its parameter types match the
            // class resolved above.
            java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(sig, lk.lookupClass().getClassLoader());

            java.lang.invoke.MethodHandle mh;
            // The cases follow the JVM invoke opcodes: 182 invokevirtual, 183 invokespecial, 184
            // invokestatic and 185 invokeinterface. Lookup.findVirtual also resolves interface
            // methods, so 185 shares it. Any other value throws Error, which the catch below
            // wraps.
            switch (opcode) {
                case 184: mh = lk.findStatic(c, mth, mt); break;
                case 182: mh = lk.findVirtual(c, mth, mt); break;
                // findSpecial binds to exactly that implementation, with no virtual dispatch. It
                // needs a lookup with private access to the lookup class.
                case 183: mh = lk.findSpecial(c, mth, mt, lk.lookupClass()); break;
                case 185: mh = lk.findVirtual(c, mth, mt); break;
                default: throw new Error();
            }
            // asType converts arguments and return value to the requested type t. ConstantCallSite
            // fixes the target so it can never be relinked.
            return new java.lang.invoke.ConstantCallSite(mh.asType(t));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves cell 0 on first use, then calls manager.announce directly. Exceptions propagate
     * unchecked.
     */
    private static void announce(PrestigeManager manager, String s) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature1(), "", "", "", 182, 17637), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            manager.announce(s);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Finds a static method in this class matching signature0 and caches the result in cell 1.
     * Reflective failures are turned into LinkageErrors by failure and cached too, so every later
     * call rethrows the same error from get().
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(PrestigeBroadcastTask.class, "", signature0()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }
    /**
     * Matches the parameter list of $$indy_bootstrap: a Lookup, a name, a MethodType, three
     * Strings and two ints, returning a CallSite.
     */
    private static java.lang.invoke.MethodType signature0() {
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class, String.class, String.class, String.class, int.class, int.class);
    }
    private static java.lang.invoke.MethodType signature1() {
        // The shape of announce: a PrestigeManager receiver and one String, returning void.
        return java.lang.invoke.MethodType.methodType(void.class, PrestigeManager.class, String.class);
    }
    /**
     * Calls bootstrap handle b with arguments a and checks that it returned a CallSite whose
     * target type equals a[2].
     */
    private static java.lang.invoke.CallSite site(java.lang.invoke.MethodHandle b, Object... a) {
        try {
            Object result = b.invokeWithArguments(a);
            if (!(result instanceof java.lang.invoke.CallSite)) {
                throw new ClassCastException();
            }
            // a[2] is the MethodType argument, because every caller passes the lookup, the name
            // and the type first.
            if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(a[2])) {
                throw new java.lang.invoke.WrongMethodTypeException();
            }
            return (java.lang.invoke.CallSite) result;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new BootstrapMethodError(e);
        }
    }
    /**
     * Checks that b takes at least two parameters, the first a Lookup, then invokes it. The result
     * is passed through MethodHandles.identity for the class in a[2], so a value of the wrong type
     * fails with ClassCastException, wrapped in BootstrapMethodError.
     */
    private static Object constant(java.lang.invoke.MethodHandle b, Object... a) {
        try {
            if (b.type().parameterCount() < 2 || b.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
            }
            return java.lang.invoke.MethodHandles.identity((Class<?>) a[2]).invoke(b.invokeWithArguments(a));
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new BootstrapMethodError(e);
        }
    }
    /**
     * An immutable pair holding either a resolved value or the LinkageError that resolving it
     * raised.
     */
    private static final class Linkage {
        /**
         * Holds 25 cells, and indexes 0–24 are each claimed by exactly one wrapper in this class.
         * A new wrapper needs a free index and, past 24, a larger array.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet installs the new Linkage only while the cell is still null. It then
         * returns whatever the cell holds, so threads racing on the same cell all get the first
         * stored Linkage.
         */
        static Linkage keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }
        /**
         * Rethrows the cached error on every call, so one resolution failure surfaces the same way
         * each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Maps a reflective exception to the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError. Anything else becomes an
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            // If the cause is already a LinkageError, it is reused unchanged and gets no extra
            // cause.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                e = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself. This is safe because these constructors leave the cause
            // unset.
            e.initCause(ex.getCause() == null ? ex : ex.getCause());
            return e;
        }
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Resolves cell 3 on first use, then returns collection.iterator().
     */
    private static Iterator iterate(Collection collection) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature3(), "", "", "", 185, 29296), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return collection.iterator();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature3() {
        return java.lang.invoke.MethodType.methodType(Iterator.class, Collection.class);
    }

    /**
     * Resolves cell 4, then forwards to Iterator.hasNext.
     */
    private static boolean hasNext(Iterator iterator) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature4(), "", "", "", 185, 4396), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return iterator.hasNext();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature4() {
        return java.lang.invoke.MethodType.methodType(boolean.class, Iterator.class);
    }

    /**
     * Resolves cell 5, then forwards to Iterator.next, whose NoSuchElementException propagates
     * unchanged.
     */
    private static Object next(Iterator iterator) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature5(), "", "", "", 185, 63768), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return iterator.next();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature5() {
        return java.lang.invoke.MethodType.methodType(Object.class, Iterator.class);
    }

    /**
     * Resolves cell 6, then returns the player's UUID, which is the key run() looks up in
     * playerTeams.
     */
    private static UUID uuidOf(Player player) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature6(), "", "", "", 185, 22784), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return player.getUniqueId();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature6() {
        return java.lang.invoke.MethodType.methodType(UUID.class, Player.class);
    }

    /**
     * Resolves cell 7, then appends and returns the same builder, so calls can be chained as they
     * are in run().
     */
    private static StringBuilder appendBold(StringBuilder builder, String string) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature7(), "", "", "", 182, 45960), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return builder.append(string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature7() {
        // Shared by the four StringBuilder append wrappers: the builder and a String in, the
        // builder out.
        return java.lang.invoke.MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * Resolves cell 8, then appends. It is the first append in the title chain.
     */
    private static StringBuilder appendColor(StringBuilder builder, String string) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature7(), "", "", "", 182, 45769), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return builder.append(string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 9, then returns the ChatColor's string form, the formatting code that run()
     * appends.
     */
    private static String colorString(ChatColor color) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature8(), "", "", "", 182, 216), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return color.toString();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature8() {
        // Shared by colorString, boldString and lightPurpleString.
        return java.lang.invoke.MethodType.methodType(String.class, ChatColor.class);
    }

    /**
     * Resolves cell 10. It does the same thing as colorString but keeps its own cell.
     */
    private static String boldString(ChatColor color) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature8(), "", "", "", 182, 12158), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return color.toString();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 11, then turns the title builder into its final String.
     */
    private static String toTextA(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature9(), "", "", "", 182, 49980), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return builder.toString();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature9() {
        // Shared by toTextA and toTextB.
        return java.lang.invoke.MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * Resolves cell 12, then appends the decoded title text after the colour and bold codes.
     */
    private static StringBuilder appendDecoded(StringBuilder builder, String string) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature7(), "", "", "", 182, 11450), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return builder.append(string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 13, then delegates to drmDecrypt. Here key is the cache index, not a cipher
     * key.
     */
    private static String decodeKey(int key, String encoded) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature2(), "", "", "", 184, 46633), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return drmDecrypt(key, encoded);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature2() {
        // Shared by the four decode wrappers: a cache index and an encoded String in, the decoded
        // String out.
        return java.lang.invoke.MethodType.methodType(String.class, int.class, String.class);
    }

    /**
     * Resolves cell 14, then appends the subtitle's colour code to a fresh builder.
     */
    private static StringBuilder appendPrefixColor(StringBuilder builder, String string) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature7(), "", "", "", 182, 35539), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return builder.append(string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 15, then returns the colour's formatting code.
     */
    private static String lightPurpleString(ChatColor color) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature8(), "", "", "", 182, 60014), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return color.toString();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 16, then builds the subtitle String.
     */
    private static String toTextB(StringBuilder builder) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature9(), "", "", "", 182, 7289), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return builder.toString();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 17, then delegates to drmDecrypt with key as the cache index.
     */
    private static String decodeLabel(int key, String encoded) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature2(), "", "", "", 184, 60784), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return drmDecrypt(key, encoded);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 18, then returns drmHash of the string.
     */
    private static int hashOf(String string) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature10(), "", "", "", 184, 58996), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return drmHash(string);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature10() {
        // Shared by hashOf and lengthOf: one String in, an int out.
        return java.lang.invoke.MethodType.methodType(int.class, String.class);
    }

    /**
     * Resolves cell 19, then delegates to drmDecrypt. Like the other decode wrappers, it shares
     * drmCache with them.
     */
    private static String decodeTitle(int key, String encoded) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature2(), "", "", "", 184, 44229), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return drmDecrypt(key, encoded);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 20, then forwards the title, the subtitle and the three tick durations to
     * Player.sendTitle.
     */
    private static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature11(), "", "", "", 185, 4001), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature11() {
        return java.lang.invoke.MethodType.methodType(void.class, Player.class, String.class, String.class, int.class, int.class, int.class);
    }

    /**
     * Resolves cell 21, then plays the sound at the given location for this player only.
     */
    private static void playSound(Player player, Location location, Sound sound, float volume, float pitch) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature12(), "", "", "", 185, 37522), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            player.playSound(location, sound, volume, pitch);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature12() {
        return java.lang.invoke.MethodType.methodType(void.class, Player.class, Location.class, Sound.class, float.class, float.class);
    }

    /**
     * Resolves cell 22, then returns the player's current Location, which is used as the sound's
     * origin.
     */
    private static Location locationOf(Player player) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature13(), "", "", "", 185, 65468), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return player.getLocation();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature13() {
        return java.lang.invoke.MethodType.methodType(Location.class, Player.class);
    }

    /**
     * Resolves cell 23, then returns the string's length. drmHash calls it on every loop test.
     */
    private static int lengthOf(String string) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature10(), "", "", "", 182, 385), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return string.length();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves cell 24, then returns the char at index. An index out of range throws
     * StringIndexOutOfBoundsException.
     */
    private static char charAt(String string, int index) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", signature14(), "", "", "", 182, 10941), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return string.charAt(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static java.lang.invoke.MethodType signature14() {
        return java.lang.invoke.MethodType.methodType(char.class, String.class, int.class);
    }

    /**
     * Stores the task whose manager run() reads on every execution.
     */
    PrestigeBroadcastTask(final PrestigeManager$2 task) {
        this.task = task;
    }
}
