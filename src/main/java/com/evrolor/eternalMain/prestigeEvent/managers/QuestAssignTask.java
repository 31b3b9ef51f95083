/*
 * A repeating Bukkit task walks a fixed list of players, one per run, and hands each player to the
 * owner's assignQuestToPlayer when the player is online and the challenge manager's canAssignQuest
 * agrees; once the list is used up it cancels itself. Each list, player, string and manager call
 * goes through a private static helper. On first use the helper tries to build a call site through
 * $$indy_bootstrap and records the outcome in the shared Linkage cell array, then makes the call
 * directly. A string hash and a per-id cached byte decoder are also kept here, built on the same
 * helpers.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

// Handles one selected player per run: the player gets a quest if both checks
// pass. Once every selected player has been handled, the task finishes itself.
class QuestAssignTask extends BukkitRunnable {
    final llIlllIIlIlllll owner;
    /**
     * Read by index only; each element is cast to Player in run, so a non-Player element throws
     * ClassCastException there.
     */
    final List selectedPlayers;
    final IIIllIIlIIlIIIl challengeManager;
    /**
     * Next index to examine; it advances for every examined player, whether or not a quest was
     * given.
     */
    int assigned = 0;

    QuestAssignTask(llIlllIIlIlllll o, List selected, IIIllIIlIIlIIIl cm) {
        owner = o;
        selectedPlayers = selected;
        challengeManager = cm;
    }

    @Override
    public void run() {
        // Size is re-read on every run. With three players, runs one to three handle indices 0 to
        // 2 and the fourth run sees 3 >= 3 and cancels; an empty list cancels on the first run.
        if (assigned >= listSize(selectedPlayers)) {
            finish(this);
            return;
        }
        Player p = (Player) listGet(selectedPlayers, assigned);
        // The && short-circuits, so canAssignQuest is asked only about online players.
        if (isEligible(p) && canAssign(challengeManager, p)) {
            owner.assignQuestToPlayer(p);
        }
        // step to the next index
        assigned = assigned + 1;
    }

    // ── Indy DRM interface ───────────────────────────────────────────
    private static String[] drmCache;

    /**
     * Same 31-multiplier polynomial as String.hashCode, wrapping on int overflow; an empty string
     * hashes to 0 and a null string throws in stringLength.
     */
    private static int $$drm_hash(String s) {
        int h = 0;
        for (int i = 0; i < stringLength(s); i++) {
            h = h * 31 + charAt(s, i);
        }
        return h;
    }

    private static String $$drm_decrypt(int id, String s) {
        // The cache is created lazily with 1024 slots, so id must lie in 0..1023 or an
        // ArrayIndexOutOfBoundsException follows.
        if (drmCache == null) drmCache = new String[1024];
        // Lookup is by id alone, so a later call with the same id returns the first result even if
        // s differs.
        if (drmCache[id] != null) return drmCache[id];
        char[] ch = s.toCharArray();
        byte[] b = new byte[ch.length];
        for (int i = 0; i < b.length; i++) {
            // Java's % keeps the sign, so k is negative for low chars; the & 255 in the rotation
            // still yields 0..255.
            int k = (ch[i] - 32768 - i + ch.length) % 256;
            // rotate the low byte right by three bits
            int r = ((k >>> 3) | (k << 5)) & 255;
            // Example for a one-char input 32768+40 at i = 0: k = 41, rotation gives (5 | 1312) &
            // 255 = 37, and v = 37 - 0 - 13 = 24.
            int v = (r - i * 7 - 13) % 256;
            if (v < 0) v += 256;
            b[i] = (byte) v;
        }
        String result;
        // Any exception from the conversion yields an empty result, and that result is cached like
        // a good one.
        try { result = new String(b, ""); } catch (Exception e) { result = ""; }
        drmCache[id] = result;
        return result;
    }

    private static String drmIndyDecrypt(String s, int k) {
        char[] ch = s.toCharArray();
        // Each char is XORed with the key and its own index; running it again with the same key
        // restores the input, e.g. char 65 with key 1 at index 0 becomes 64 and back.
        for (int i = 0; i < ch.length; i++) ch[i] = (char) (ch[i] ^ k ^ i);
        return new String(ch);
    }

    /**
     * Decodes the owner class, method name and descriptor with the key, resolves a method handle
     * of the kind callType selects, and fixes it in a call site.
     */
    public static CallSite $$indy_bootstrap(
            MethodHandles.Lookup caller, String name,
            MethodType methodType,
            String encOwner, String encName, String encDesc, int callType, int key) {
        try {
            String owner = drmIndyDecrypt(encOwner, key);
            String realName = drmIndyDecrypt(encName, key);
            String realDesc = drmIndyDecrypt(encDesc, key);
            // The class is initialized and loaded through the caller's class loader, as is the
            // descriptor's parameter types.
            Class<?> cls = Class.forName(owner, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(realDesc, caller.lookupClass().getClassLoader());
            MethodHandle mh;
            // 184 uses findStatic, 182 and 185 both use findVirtual, and 183 uses findSpecial with
            // the caller as the special caller.
            switch (callType) {
                case 184: mh = caller.findStatic(cls, realName, mt); break;
                case 182: mh = caller.findVirtual(cls, realName, mt); break;
                case 183: mh = caller.findSpecial(cls, realName, mt, caller.lookupClass()); break;
                case 185: mh = caller.findVirtual(cls, realName, mt); break;
                // This Error, like any lookup failure, is caught below and rethrown wrapped in a
                // RuntimeException.
                default: throw new Error();
            }
            // asType adapts the handle to the requested type, and a ConstantCallSite's target
            // never changes afterwards.
            return new ConstantCallSite(mh.asType(methodType));
        } catch (Throwable e) { throw new RuntimeException(e); }
    }

    /**
     * Helper pattern: only while cell 0 is empty does it build a call site, storing either the
     * site or the LinkageError; Linkage.site turns every bootstrap failure into a LinkageError, so
     * none escapes here. The result always comes from the direct call on the last line.
     */
    private static int listSize(List arg0) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listSizeType(), "", "", "", 185, 6990), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        return arg0.size();
    }

    /**
     * Resolved once into cell 1; a failed lookup is stored as a LinkageError, and get rethrows it
     * on every later call, which the callers' catch blocks then record in their own cells.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(QuestAssignTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match $$indy_bootstrap's parameters in order for the lookup to find it.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType listSizeType() {
        return MethodType.methodType(int.class, List.class);
    }

    private static void finish(QuestAssignTask arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", finishType(), "", "", "", 182, 43149), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        // Cancelling stops the scheduler from calling run again.
        arg0.cancel();
    }

    private static MethodType finishType() {
        return MethodType.methodType(void.class, QuestAssignTask.class);
    }

    private static Object listGet(List arg0, int arg1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", listGetType(), "", "", "", 185, 56726), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        // An index outside the list throws from the list itself.
        return arg0.get(arg1);
    }

    private static MethodType listGetType() {
        return MethodType.methodType(Object.class, List.class, int.class);
    }

    private static boolean isEligible(Player arg0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", isEligibleType(), "", "", "", 185, 28300), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        // Eligibility here is simply whether the player is online.
        return arg0.isOnline();
    }

    private static MethodType isEligibleType() {
        return MethodType.methodType(boolean.class, Player.class);
    }

    private static boolean canAssign(IIIllIIlIIlIIIl arg0, Player arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", canAssignType(), "", "", "", 182, 6270), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        // Quest permission is decided entirely by the manager.
        return arg0.canAssignQuest(arg1);
    }

    private static MethodType canAssignType() {
        return MethodType.methodType(boolean.class, IIIllIIlIIlIIIl.class, Player.class);
    }

    private static int stringIntDrm(String arg0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntType(), "", "", "", 184, 14604), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        // Cell 6 shares its MethodType with cell 8 but records a separate outcome.
        return $$drm_hash(arg0);
    }

    private static MethodType stringIntType() {
        return MethodType.methodType(int.class, String.class);
    }

    private static String drmDecrypt(int arg0, String arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringType(), "", "", "", 184, 64216), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        return $$drm_decrypt(arg0, arg1);
    }

    private static MethodType intStringType() {
        return MethodType.methodType(String.class, int.class, String.class);
    }

    private static int stringLength(String arg0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntType(), "", "", "", 182, 5515), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        // The hash loop calls this on every iteration, so the length is re-read each time.
        return arg0.length();
    }

    private static char charAt(String arg0, int arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", charAtType(), "", "", "", 182, 40271), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        return arg0.charAt(arg1);
    }

    private static MethodType charAtType() {
        return MethodType.methodType(char.class, String.class, int.class);
    }

    /**
     * One recorded linking outcome: either a value or the LinkageError that prevented it.
     */
    private static final class Linkage {
        /**
         * Ten cells, one per helper, indexed 0 to 9.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value; final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet lets only the first writer fill a cell, and returning the stored cell
         * gives concurrent callers the same outcome.
         */
        static Linkage keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new Linkage(value, error)); return cells.get(index); }
        Object get() { if (error != null) throw error; return value; }
        /**
         * Calls the bootstrap, checks that it returned a CallSite whose target type equals the
         * requested type in args[2], and wraps any non-Error failure in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) { try { Object value = bootstrap.invokeWithArguments(args); if (!(value instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) value).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return value; } catch (Error error) { throw error; } catch (Throwable cause) { throw new BootstrapMethodError(cause); } }
        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, then casts the
         * bootstrap's result through identity of the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); } catch (Error error) { throw error; } catch (Throwable cause) { throw new BootstrapMethodError(cause); } }
        /**
         * Maps reflective failures to the matching LinkageError, falling back to
         * IncompatibleClassChangeError, and reuses an existing LinkageError cause as is.
         */
        static LinkageError failure(ReflectiveOperationException cause) { if (cause.getCause() instanceof LinkageError) return (LinkageError) cause.getCause(); LinkageError error = new IncompatibleClassChangeError(cause.getMessage()); if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage()); if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage()); if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage()); error.initCause(cause.getCause() == null ? cause : cause.getCause()); return error; }
        /**
         * Rethrows any Throwable without a checked declaration; it never returns normally.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T { throw (T) cause; }
    }
}
