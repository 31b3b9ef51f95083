/*
 * Shows a player a title and a run of chat lines about the chosen prestige, then hands the player
 * and start location to PrestigeManager.startPrestige. run() builds each line in StringBuilders
 * from chat color codes, the captured prestige name and strings that decryptString produces and
 * caches by index in a shared static array. Each small wrapper method that run() calls first tries
 * to fill its own slot in the static Linkage.cells array. It does this by resolving a call site
 * through $$indy_bootstrap or by recording the LinkageError that the attempt raised. It then makes
 * its plain call directly either way. Slot 1 holds the bootstrap handle itself, so the first use
 * of every other slot goes through it.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

// 发送引导信息
class PrestigeStartTask extends BukkitRunnable {
    /**
     * Set once by the constructor and only read by run(); the task keeps no other per-instance
     * state.
     */
    final Player player;
    final ChatColor chatColor;
    /**
     * Appended as is to the subtitle and to one chat line, with nothing checked or escaped.
     */
    final String selectedPrestige;
    /**
     * Not read while building messages; it is only passed on to startPrestige at the end of run().
     */
    final Location startLoc;
    final PrestigeManager manager;

    /**
     * Stores its arguments without checks. A null player fails at the first send in run(), while a
     * null color is turned into the text null by String.valueOf in the colorName helpers.
     */
    PrestigeStartTask(PrestigeManager manager, Player player, ChatColor color, String selectedPrestige, Location startLoc) {
        this.manager = manager;
        this.player = player;
        this.chatColor = color;
        this.selectedPrestige = selectedPrestige;
        this.startLoc = startLoc;
    }
    
    /**
     * Does the whole sequence in one call: the title, then eight chat messages, then the hand-off
     * to the manager. An exception from any step stops the steps after it.
     */
    @Override
    public void run() {
        // 大标题
        StringBuilder titleBuilder = appendFirst(appendColor(new StringBuilder(), colorName(chatColor)), colorText(ChatColor.BOLD));
        // The wrappers nest, so the innermost call runs first: the color code is appended, then
        // the bold code, then decrypted string 0, and the builder is turned into the title.
        String title = buildString(appendSecond(titleBuilder, decryptSegment(0, "")));
        // The subtitle is the gray code followed directly by the selected prestige name.
        String subtitle = buildText(appendPrestige(appendGray(new StringBuilder(), ChatColor.GRAY.toString()), selectedPrestige));
        // Decrypts cache index 1, which fills that cache slot, and hashes the result with the
        // 31-multiplier polynomial in hashChars.
        int stayKey = hashString(decryptWord(1, ""));
        // Bukkit title timings are in ticks: 10, 70 and 20 at 20 ticks per second give a
        // half-second fade-in, 3.5 seconds on screen and a one-second fade-out.
        sendTitle(player, title, subtitle, 10, 70, 20);
        
        // 消息部分
        sendPlain(player, decryptString(2, ""));
        // The header line is the color code, then bold, then decrypted string 3 appended on the
        // next line.
        StringBuilder headerBuilder = appendChatColor(new StringBuilder().append(colorName2(chatColor)), colorText2(ChatColor.BOLD));
        sendColored(player, headerBuilder.append(decryptString(3, "")).toString());
        // Direct append calls and wrapper calls all write into the same builder, so the order is
        // the white code, string 4, the color code, then string 5, white again and string 6.
        StringBuilder lineBuilder = appendWhite(new StringBuilder(), whiteText(ChatColor.WHITE))
                .append(decryptPad(4, ""))
                .append(colorName3(chatColor));
        StringBuilder fullLine = appendRaw(appendRaw2(lineBuilder, decryptPad2(5, "")), whiteText2(ChatColor.WHITE));
        sendColored2(player, appendRaw3(fullLine, decryptPad3(6, "")).toString());
        sendPlain2(player, decryptString(7, ""));
        StringBuilder prestigeBuilder = appendGray2(new StringBuilder(), grayText(ChatColor.GRAY));
        // The gray code, string 8, then the color code, then the prestige name, so the name takes
        // the player's chosen color.
        sendPlain3(player, buildString2(appendPrestige2(appendRaw4(prestigeBuilder, decryptPad4(8, "")).append(colorName4(chatColor)), selectedPrestige)));
        sendPlain4(player, decryptString(9, ""));
        // The footer repeats the header pattern of color then bold, followed by string 10.
        StringBuilder footerBuilder = appendBold(new StringBuilder().append(colorName5(chatColor)), boldText2(ChatColor.BOLD));
        sendColored3(player, appendRaw6(footerBuilder, decryptPad5(10, "")).toString());
        sendPlain5(player, decryptPad6(11, ""));

        // Runs only after every message above has been sent without throwing, so the player
        // already has the guidance text when the manager's start logic begins.
        startPrestige(manager, player, startLoc);
    }

    /**
     * Builds the polynomial hash h = h*31 + c over the characters, and int overflow wraps
     * silently. For example, "ab" gives 0*31+97 = 97, then 97*31+98 = 3105. An empty string gives
     * 0. Each character is read through the charAt wrapper, so every step passes the slot 49
     * check.
     */
    private static int hashChars(String str) {
        int hash = 0;
        for (int index = 0; index < str.length(); index++) {
            hash = hash * 31 + charAt(str, index);
        }
        return hash;
    }

    /**
     * Returns the string for cache slot idx, decoding key only on the first request for that slot.
     * The cache is keyed by idx alone, so a later call with the same idx gets the first result
     * whatever key it passes. An idx outside 0 to 1023 throws ArrayIndexOutOfBoundsException.
     */
    private static String decryptString(int idx, String key) {
        String[] strs = decryptCache;
        // The 1024-slot array is created on first use and shared by every instance. It has no
        // locking, so two threads can decode the same slot at once, but given the same input they
        // store the same value.
        if ((strs == null)) {
            strs = new String[1024];
            decryptCache = strs;
        }

        String cachedStr = strs[idx];
        if (cachedStr != null) {
            return cachedStr;
        }
        
        // Each output byte depends on the character, its index and the total length, so the bytes
        // cannot be decoded on their own out of context.
        char[] chars = key.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            // 按位置和长度偏移字符，再做位旋转与减法还原字节
            int shifted = (chars[index] - 32768 - index + length) % 256;
            // The & 255 mask keeps rotated in 0 to 255 even when the % above left shifted
            // negative. For shifted = 8, 8 >>> 3 = 1 and 8 << 5 = 256, which masks to 0, so
            // rotated = 1.
            int rotated = ((shifted >>> 3) | (shifted << 5)) & 255;
            // Java's % keeps the sign of the dividend, so the next line corrects negative results.
            // For example, rotated 1 at index 0 gives 1 - 0 - 13 = -12, which becomes 244.
            int value = (rotated - index * 7 - 13) % 256;
            if (value < 0) value = value + 256;
            bytes[index] = (byte) value;
        }
        String result;
        // Any failure to build the String from the bytes with the named charset gives an empty
        // result rather than an exception.
        try { result = new String(bytes, ""); } catch (Exception e) { result = ""; }
        // The result is cached even when it is the empty fallback, so a failed slot is never
        // decoded again.
        strs[idx] = result;
        return result;
    }

    // 本地解密运行
    private static String decryptIndy(String encrypted, int key) {
        // XORs each character with the key and with its own index, and the cast keeps the low 16
        // bits. Applying it twice with the same key restores the input: key 5 at index 2 turns 'A'
        // (65) into 65^5 = 68, then 68^2 = 70, which is 'F', and the same two steps on 70 give 65
        // again.
        char[] chars = encrypted.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        
        return new String(chars);
    }

    /**
     * Invokedynamic 引导方法 (Bootstrap Method)
     * 将加密的类名、方法名和描述符解码，并解析为绑定到目标方法的 CallSite。
     */

    public static CallSite $$indy_bootstrap(
        MethodHandles.Lookup lookup, 
        String methodName, 
        MethodType methodType,
        String encTargetClass, 
        String encMethodName, 
        String encDescriptor,
        int opcode, 
        int key) {
        try {
            String targetClass = decryptIndy(encTargetClass, key);
            String realMethodName = decryptIndy(encMethodName, key);
            // The three encoded bootstrap strings share one key, and the index-dependent XOR means
            // each one must be decoded from its first character. The class is then loaded and
            // initialized through the lookup class's loader, and the descriptor is parsed with
            // that same loader.
            String desc = decryptIndy(encDescriptor, key);

            // 用当前类的加载器加载目标类
            Class<?> targetClazz = Class.forName(targetClass, true, lookup.lookupClass().getClassLoader());
            
            // 解析目标方法描述符
            MethodType targetType = MethodType.fromMethodDescriptorString(desc, lookup.lookupClass().getClassLoader());

            MethodHandle mh;
            // The opcode is the JVM instruction number the call site stands for, and it selects
            // how the target is looked up.
            switch (opcode) {
                case 182: // invokevirtual
                	mh = lookup.findVirtual(targetClazz, realMethodName, targetType);
                    break;
                case 184: // invokestatic
                    mh = lookup.findStatic(targetClazz, realMethodName, targetType);
                    break;
                case 183: // invokespecial
                    // Passes the lookup class as the special caller, which findSpecial requires
                    // the lookup to have private access to.
                    mh = lookup.findSpecial(targetClazz, realMethodName, targetType, lookup.lookupClass());
                    break;
                case 185: // invokeinterface
                    // findVirtual also accepts interface methods, so interface calls share the
                    // virtual path.
                    mh = lookup.findVirtual(targetClazz, realMethodName, targetType);
                    break;
                default:
                    // This Error is caught by the catch below along with lookup failures, so an
                    // unknown opcode also ends as a RuntimeException.
                    throw new Error();
            }
            
            // 返回常量调用点，之后的调用不再解密
            return new ConstantCallSite(mh.asType(methodType));
        } catch (Throwable e) {
            // Every failure leaves as a RuntimeException, and Linkage.site then wraps that in a
            // BootstrapMethodError because it is not an Error.
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds one resolved result for a slot: either a value or the LinkageError from resolving it,
     * never replaced once stored.
     */
    private static final class Linkage {
        /**
         * There are 50 slots, and every index from 0 to 49 is already owned by exactly one method:
         * 1 belongs to bootstrapHandle and each wrapper has its own. A new wrapper needs a free
         * index, and therefore a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(50);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins: compareAndSet only stores into an empty slot. A thread that loses the
         * race gets the winner's entry back instead of its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a failed resolution fails in the same way
         * each time instead of being retried.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Invokes the bootstrap with args in order, where args[2] must be the MethodType requested
         * for the site. Errors pass through unchanged, and any other Throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // The call site is accepted only if its target type equals the requested type
                // exactly. $$indy_bootstrap meets this through its asType adaptation.
                if (!((CallSite) made).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Unlike site, this expects args[2] to be a Class. The bootstrap result is passed through
         * identity on that class, which casts it to the type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Rejects bootstraps with fewer than two parameters or without a Lookup first. The
                // BootstrapMethodError thrown here is an Error, so the catch rethrows it
                // unchanged.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError. A LinkageError cause is returned
         * as is. Otherwise, for example, a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError whose cause is that exception. Types not listed fall back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) return (LinkageError) ex.getCause();
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) error = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) error = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) error = new NoSuchFieldError(ex.getMessage());
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at each call site, so checked exceptions are rethrown
         * unchanged without being declared. The return type lets callers write throw
         * Linkage.pass(ex), although the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Resolves this class's static bootstrap method once and keeps it in slot 1. Every wrapper
     * calls this before resolving its own slot, so an error recorded here is rethrown into each of
     * them, where it is caught and stored in their slots.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                // The lookup searches this class for a static method with exactly the
                // bootstrapType signature.
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(PrestigeStartTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective lookup failures are turned into LinkageErrors by failure() so that
                // get() can rethrow them as unchecked errors.
                linkage = Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError err) {
                linkage = Linkage.keep(1, null, err);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameter list of $$indy_bootstrap one to one: Lookup, name, type, the three
        // encoded strings, the opcode and the key.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class);
    }

    private static MethodType bootstrapType1() {
        // This is StringBuilder.append(String) written with the receiver as the leading parameter,
        // which is the shape findVirtual produces for a virtual call.
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * This shows the pattern that every wrapper below repeats. If its slot is empty, it asks
     * Linkage.site for a call site with its own type, opcode and key, or records the LinkageError,
     * then performs the plain call on its arguments. The stored entry is not consulted for the
     * call.
     */
    private static StringBuilder appendFirst(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The argument order must follow bootstrapType: lookup, name, site type, three
                // encoded strings, opcode 182 for a virtual call, then the XOR key for
                // decryptIndy.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 19439), null);
            } catch (LinkageError err) {
                // Only LinkageErrors are recorded, so that later calls skip resolution. Any other
                // Error escapes the wrapper before the append runs.
                linkage = Linkage.keep(0, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            // Rethrows whatever the append threw without wrapping it.
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendColor(StringBuilder sb, String name) {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 4554), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(2, null, err);
            }
        }
        try {
            return sb.append(name);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType objectToStringType() {
        return MethodType.methodType(String.class, Object.class);
    }

    /**
     * String.valueOf accepts null and returns the text null. Opcode 184 marks this site as a
     * static call.
     */
    private static String colorName(Object value) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), "", "", "", 184, 34249), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(3, null, err);
            }
        }
        try {
            return String.valueOf(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType chatColorToStringType() {
        return MethodType.methodType(String.class, ChatColor.class);
    }

    /**
     * Unlike colorName, this calls toString directly, so a null color throws here. Bukkit's
     * ChatColor.toString yields the formatting code.
     */
    private static String colorText(ChatColor value) {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatColorToStringType(), "", "", "", 182, 22543), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(4, null, err);
            }
        }
        try {
            return value.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType sbToStringType() {
        return MethodType.methodType(String.class, StringBuilder.class);
    }

    /**
     * Slots 5, 8 and 34 all build a string from a builder, but each keeps its own slot and key.
     */
    private static String buildString(StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbToStringType(), "", "", "", 182, 27461), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(5, null, err);
            }
        }
        try {
            return sb.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendSecond(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 32416), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(6, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType intStringType() {
        return MethodType.methodType(String.class, int.class, String.class);
    }

    /**
     * Adds slot handling around decryptString. idx chooses the cache entry, and this wrapper's own
     * slot is 7, not idx.
     */
    private static String decryptSegment(int idx, String key) {
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 18789), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(7, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String buildText(StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbToStringType(), "", "", "", 182, 36650), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(8, null, err);
            }
        }
        try {
            return sb.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendPrestige(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 35307), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(9, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendGray(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 52539), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(10, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType stringToIntType() {
        return MethodType.methodType(int.class, String.class);
    }

    /**
     * Goes through slot 11 before hashing, so the hash loop's charAt calls then also go through
     * slot 49.
     */
    private static int hashString(String text) {
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 40605), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(11, null, err);
            }
        }
        try {
            return hashChars(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String decryptWord(int idx, String key) {
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 54824), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(12, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType sendTitleType() {
        return MethodType.methodType(void.class, Player.class, String.class, String.class, int.class, int.class, int.class);
    }

    /**
     * Opcode 185 marks an interface call, with the Player receiver as the first parameter of
     * sendTitleType. The last three arguments are forwarded as is to Bukkit in ticks.
     */
    private static void sendTitle(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sendTitleType(), "", "", "", 185, 45894), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(13, null, err);
            }
        }
        try {
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType playerStringType() {
        return MethodType.methodType(void.class, Player.class, String.class);
    }

    /**
     * All five sendPlain and three sendColored wrappers make the same sendMessage call, and they
     * differ only in slot and key.
     */
    private static void sendPlain(Player player, String text) {
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 16352), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(14, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendChatColor(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 63409), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(15, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String colorName2(Object value) {
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), "", "", "", 184, 6799), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(16, null, err);
            }
        }
        try {
            return String.valueOf(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * Same as colorText but with slot 17, so its first use resolves on its own even if slot 4 is
     * already filled.
     */
    private static String colorText2(ChatColor value) {
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatColorToStringType(), "", "", "", 182, 12589), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(17, null, err);
            }
        }
        try {
            return value.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static void sendColored(Player player, String text) {
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 48555), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(18, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendWhite(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 33892), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(19, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String whiteText(ChatColor value) {
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatColorToStringType(), "", "", "", 182, 4563), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(20, null, err);
            }
        }
        try {
            return value.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String colorName3(Object value) {
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), "", "", "", 184, 30103), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(21, null, err);
            }
        }
        try {
            return String.valueOf(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    /**
     * The six decryptPad helpers and decryptWord all forward to decryptString. Their slots (22,
     * 25, 29, 38, 45, 47 and 12) are separate from the cache indexes they pass.
     */
    private static String decryptPad(int idx, String key) {
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 10665), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(22, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendRaw(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 12595), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(23, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendRaw2(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 4142), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(24, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String decryptPad2(int idx, String key) {
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 60585), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(25, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String whiteText2(ChatColor value) {
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatColorToStringType(), "", "", "", 182, 54026), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(26, null, err);
            }
        }
        try {
            return value.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static void sendColored2(Player player, String text) {
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 63681), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(27, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendRaw3(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 43890), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(28, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String decryptPad3(int idx, String key) {
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 14624), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(29, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static void sendPlain2(Player player, String text) {
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 58856), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(30, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendGray2(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 53562), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(31, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String grayText(ChatColor value) {
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatColorToStringType(), "", "", "", 182, 31318), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(32, null, err);
            }
        }
        try {
            return value.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static void sendPlain3(Player player, String text) {
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 8242), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(33, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String buildString2(StringBuilder sb) {
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", sbToStringType(), "", "", "", 182, 33251), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(34, null, err);
            }
        }
        try {
            return sb.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendPrestige2(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 19783), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(35, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String colorName4(Object value) {
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), "", "", "", 184, 8603), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(36, null, err);
            }
        }
        try {
            return String.valueOf(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendRaw4(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 18207), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(37, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String decryptPad4(int idx, String key) {
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 24370), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(38, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static void sendPlain4(Player player, String text) {
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 18547), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(39, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendBold(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 37321), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(40, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String colorName5(Object value) {
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), "", "", "", 184, 40430), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(41, null, err);
            }
        }
        try {
            return String.valueOf(value);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String boldText2(ChatColor value) {
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatColorToStringType(), "", "", "", 182, 57274), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(42, null, err);
            }
        }
        try {
            return value.toString();
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static void sendColored3(Player player, String text) {
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 30250), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(43, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static StringBuilder appendRaw6(StringBuilder sb, String text) {
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType1(), "", "", "", 182, 2694), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(44, null, err);
            }
        }
        try {
            return sb.append(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String decryptPad5(int idx, String key) {
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 39628), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(45, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static void sendPlain5(Player player, String text) {
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringType(), "", "", "", 185, 17096), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(46, null, err);
            }
        }
        try {
            player.sendMessage(text);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static String decryptPad6(int idx, String key) {
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 56513), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(47, null, err);
            }
        }
        try {
            return decryptString(idx, key);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType startPrestigeType() {
        // PrestigeManager comes first as the receiver of the virtual call, followed by the two
        // arguments that startPrestige forwards.
        return MethodType.methodType(void.class, PrestigeManager.class, Player.class, Location.class);
    }

    /**
     * Slot 48 is handled before the call. The manager method runs on whichever thread runs this
     * task, and its exceptions pass through unchanged.
     */
    private static void startPrestige(PrestigeManager manager, Player player, Location startLoc) {
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", startPrestigeType(), "", "", "", 182, 45934), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(48, null, err);
            }
        }
        try {
            manager.startPrestige(player, startLoc);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }

    private static MethodType charAtType() {
        // The String receiver leads, followed by the index, matching String.charAt as a virtual
        // call.
        return MethodType.methodType(char.class, String.class, int.class);
    }

    /**
     * Throws StringIndexOutOfBoundsException for an index outside the string, but hashChars only
     * passes indexes from 0 to length minus 1.
     */
    private static char charAt(String text, int index) {
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 23852), null);
            } catch (LinkageError err) {
                linkage = Linkage.keep(49, null, err);
            }
        }
        try {
            return text.charAt(index);
        } catch (Throwable ex) {
            throw Linkage.pass(ex);
        }
    }
    /**
     * Stays null until the first decryptString call creates it, and from then on it is shared by
     * every task and caller of this class.
     */
    private static String[] decryptCache;
}
