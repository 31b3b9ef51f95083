/*
 * A scheduled task that checks a player's worn armour and, if none of the four pieces counts as
 * armour by the outer listener's own test, clears that player's challenge task, grants a reward
 * and sends a chat message. Most calls in run go through small static helpers. On first use, each
 * helper links a call site through $$indy_bootstrap and records the outcome in its own slot of the
 * shared CallSiteLinkage.cells array. It then makes the call directly. Text is produced by
 * $$drm_decrypt, which decodes a character string into bytes and caches the result per index in a
 * lazily created static array shared by every instance.
 */
package com.evrolor.eternalMain.prestigeEvent.listeners;

import com.evrolor.eternalMain.prestigeEvent.managers.IIIllIIlIIlIIIl;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs once per scheduling with the listener and player captured at construction; both must be
 * non-null, because run dereferences them before any check.
 */
class IIIlIlIlIIIlIlI$7 extends BukkitRunnable {
    /**
     * The player whose armour slots are read and who receives the reward and message.
     */
    final Player player;
    /**
     * Outer listener used both as the armour test (isArmorPiece) and as the route to the plugin's
     * challenge task manager.
     */
    final IIIlIlIlIIIlIlI outer;
    /**
     * Static decode cache indexed by the string index passed to $$drm_decrypt; it stays null until
     * the first decode and is then a fixed 1024-slot array.
     */
    private static String[] decryptCache;

    /**
     * Stores references only; nothing is validated or scheduled here.
     */
    IIIlIlIlIIIlIlI$7(final IIIlIlIlIIIlIlI outer, final Player player) {
        this.outer = outer;
        this.player = player;
    }

    /**
     * The flow is: derive a non-zero flag, read the four armour slots, clear the flag if any slot
     * passes the listener's test, and act only when the flag survived. A player wearing no counted
     * armour piece therefore gets the task cleared, the reward and the message on every run.
     */
    public void run() {
        // Reward is granted only while this stays non-zero; any matching armour piece clears it.
        int state = hashOf(buildKey(0, "")) ^ (-1533093109 ^ 1014452413);
        // Each slot fetch uses its own inventory helper and item helper, so each has its own
        // linkage cell (4 and 3 for the helmet, 6 and 5 for the chestplate, 9 and 8 for the
        // boots).
        final ItemStack helmet = getHelmetItem(getInventoryForHelmet(this.player));
        final ItemStack chest = getChestItem(getInventoryForChest(this.player));
        // Leggings are read with a direct getLeggings call on the inventory returned by the helper
        // for cell 7, not through an item helper.
        final ItemStack legs = getInventoryForLegs(this.player).getLeggings();
        final ItemStack boots = getBootsItem(getInventoryForBoots(this.player));
        // The || chain short-circuits, so once one piece passes, the later check helpers are not
        // called and their cells may stay unlinked.
        if (checkHelmet(this.outer, helmet) || checkChest(this.outer, chest) || checkLegs(this.outer, legs) || checkBoots(this.outer, boots)) {
            // Zero is the only value the later test treats as a failed check, so setting it here
            // suppresses every reward step.
            state = 0;
        }
        if (state != 0) {
            // The task is cleared before the reward is given, so the manager no longer holds the
            // player's task when giveSpecificReward runs.
            clearTask(this.outer.plugin.getChallengeTaskManager(), uuidOf(this.player));
            // The reward label comes from decode index 1; because the cache is keyed by index
            // alone, the first text decoded at that index is what every later call returns.
            this.outer.plugin.getChallengeTaskManager().giveSpecificReward(this.player, buildLabel(1, ""));
            // The message is assembled in order: colour code, then bold code, then the text from
            // decode index 2. ChatColor formatting therefore applies to the whole text.
            sendMessage(this.player, appendSuffix(appendText(appendColor(new StringBuilder(), colorCode(ChatColor.GREEN)), boldCode(ChatColor.BOLD)), buildText(2, "")).toString());
        }
    }

    // Polynomial string hash with multiplier 31.
    private static int $$drm_hash(String text) {
        // Arithmetic wraps on int overflow, so long strings still give a defined value. For
        // example, "ab" gives 97, then 97 * 31 + 98 = 3105.
        int hash = 0;
        // The length is fetched through lengthOf on every iteration, so the helper for cell 24
        // runs once per character plus once for the final test.
        for (int position = 0; position < lengthOf(text); position++) {
            char current = charAt(text, position);
            hash = hash * 31 + current;
        }
        return hash;
    }

    /**
     * Returns the cached string for index when present and ignores text in that case. The index
     * must be within 0..1023, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private static String $$drm_decrypt(int index, String text) {
        String[] cache = decryptCache;
        // Lazy creation is not synchronised. Two threads racing here can each build an array, and
        // the one written last becomes the shared cache.
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }

        String cached = cache[index];
        if (cached != null) {
            return cached;
        }

        char[] chars = text.toCharArray();
        byte[] bytes = new byte[chars.length];
        // The string length is mixed into every byte, so the same character decodes differently in
        // strings of different lengths.
        int length = chars.length;

        // Each character is offset, bit-rotated and offset again by its position to give one byte.
        for (int position = 0; position < length; position++) {
            // Java's % keeps the sign of the dividend, so this value can be negative. The rotation
            // step copes with that through its mask.
            int value = (chars[position] - 32768 - position + length) % 256;
            // This rotates the low eight bits right by three. For example, 1 becomes (1 >>> 3) |
            // (1 << 5) = 0 | 32 = 32. The & 255 keeps the result within 0..255, even when the
            // input was negative.
            value = ((value >>> 3) | (value << 5)) & 255;
            // Removes a per-position offset of 7 for each step plus 13. As with the first step, %
            // may leave a negative remainder.
            value = (value - position * 7 - 13) % 256;
            // Shifts a negative remainder into 0..255. For example, -5 becomes 251, so the byte
            // cast below keeps the intended bit pattern.
            if (value < 0) {
                value += 256;
            }
            bytes[position] = (byte) value;
        }

        String result;
        try {
            // The charset is named by a string. If the name is not supported, the constructor
            // throws and the catch below supplies the fallback.
            result = new String(bytes, "");
        } catch (Exception e) {
            // Every exception is swallowed, and the fallback is cached like a real result, so that
            // index is never decoded again.
            result = "";
        }

        // Only this slot is written. Other indices remain null until their own first call.
        cache[index] = result;
        return result;
    }

    /**
     * XORs each character with both the key and its position. Because XOR is its own inverse,
     * running the method twice with the same key returns the input. For example, 'A' (65) at
     * position 1 with key 3 gives 65 ^ 3 ^ 1 = 67, which is 'C'.
     */
    private static String decryptIndy(String text, int key) {
        char[] chars = text.toCharArray();

        // The start expression evaluates to zero: 12 ^ 12 is 0, and '%' ^ 37 is 37 ^ 37, which is
        // 0, so the result is 0 - 0 * 2 = 0.
        for (int position = (12 ^ 12) - (('%' ^ 37) * (10 / 5)); position < chars.length; ++position) {
            chars[position] = (char) (chars[position] ^ key ^ position);
        }

        return new String(chars);
    }

    /**
     * Its parameter list matches descriptor0 exactly, which is how bootstrapHandle finds it. The
     * three encoded strings are decoded with the same key, so callers must encode all three with
     * one key.
     */
    public static CallSite $$indy_bootstrap(
            final MethodHandles.Lookup lookup,
            final String name,
            final MethodType type,
            final String owner,
            final String methodName,
            final String descriptor,
            int opcode,
            int key
    ) {
        try {
            String ownerName = decryptIndy(owner, key);
            String memberName = decryptIndy(methodName, key);
            String memberDescriptor = decryptIndy(descriptor, key);
            // Loads the owner class and initialises it, through the loader of the class that
            // requested the link rather than the caller's context loader.
            Class<?> ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            MethodType memberType = MethodType.fromMethodDescriptorString(memberDescriptor, lookup.lookupClass().getClassLoader());
            // Maps the opcode to a lookup style: 182 and 185 both use findVirtual, 183 uses
            // findSpecial with the requesting class as the caller, and 184 uses findStatic. Any
            // other value throws Error.
            MethodHandle handle = switch (opcode) {
                case 182 -> lookup.findVirtual(ownerClass, memberName, memberType);
                case 183 -> lookup.findSpecial(ownerClass, memberName, memberType, lookup.lookupClass());
                case 184 -> lookup.findStatic(ownerClass, memberName, memberType);
                case 185 -> lookup.findVirtual(ownerClass, memberName, memberType);
                default -> throw new Error();
            };
            // asType adapts the found handle to the call-site type, failing if the two cannot be
            // converted. The ConstantCallSite means the target can never be relinked.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable thrown) {
            // Every failure, including the Error from an unknown opcode, is wrapped here.
            // CallSiteLinkage.site then rewraps it as BootstrapMethodError.
            throw new RuntimeException(thrown);
        }
    }

    /**
     * Cell 0 records the link outcome for the hash call. The value returned comes from the direct
     * $$drm_hash call below, whether or not linking succeeded.
     */
    private static int hashOf(String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        0,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor1(),
                                "",
                                "",
                                "",
                                184,
                                41588),
                        null);
            } catch (LinkageError error) {
                // A LinkageError is stored in the cell instead of propagating. The null check
                // above then sees a non-null cell, and later calls skip the link attempt entirely.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            return $$drm_hash(text);
        } catch (Throwable thrown) {
            // pass rethrows the original throwable unchanged, without wrapping, so callers see the
            // exact exception the callee threw.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method once and caches either the handle or the error in cell 1.
     * Since get() rethrows a stored error on every call, a failed lookup resurfaces at each
     * helper's link attempt.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(IIIlIlIlIIIlIlI$7.class, "", descriptor0()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted into the matching LinkageError subtype, so
                // every stored failure has one type that get() can throw.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        // If the cell holds an error, get() throws it here. Helpers call this inside their try, so
        // their LinkageError catch stores that same error in their own cell.
        return (MethodHandle) linked.get();
    }

    private static MethodType descriptor0() {
        // This must stay in step with $$indy_bootstrap's signature. site passes arguments
        // positionally, and a mismatch makes invokeWithArguments fail.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE);
    }

    private static MethodType descriptor1() {
        // Shared by the hash helper (cell 0) and the length helper (cell 24), since both take a
        // String and return an int.
        return MethodType.methodType(Integer.TYPE, String.class);
    }

    /**
     * Same pattern as hashOf on cell 2. The result comes from $$drm_decrypt, so the cache rules
     * for index apply.
     */
    private static String buildKey(int index, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        2,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor2(),
                                "",
                                "",
                                "",
                                184,
                                43704),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return $$drm_decrypt(index, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor2() {
        // Shared by the three string-decoding helpers (cells 2, 16 and 23).
        return MethodType.methodType(String.class, Integer.TYPE, String.class);
    }

    /**
     * Links cell 3 with lookup style 185, then reads the helmet slot directly. The result may be
     * null or an empty item, depending on the Bukkit implementation.
     */
    private static ItemStack getHelmetItem(PlayerInventory inventory) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        3,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor3(),
                                "",
                                "",
                                "",
                                185,
                                22563),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return inventory.getHelmet();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor3() {
        // The receiver comes first in the type, matching a virtual call shape. Helmet, chestplate
        // and boots helpers all share this type.
        return MethodType.methodType(ItemStack.class, PlayerInventory.class);
    }

    /**
     * This and the other three inventory helpers (cells 6, 7 and 9) all return the same player's
     * inventory, but each records its link outcome in its own cell.
     */
    private static PlayerInventory getInventoryForHelmet(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        4,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor4(),
                                "",
                                "",
                                "",
                                185,
                                9903),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }

        try {
            return player.getInventory();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor4() {
        // Shared by the four inventory helpers.
        return MethodType.methodType(PlayerInventory.class, Player.class);
    }

    /**
     * Same pattern on cell 5, returning the chestplate slot.
     */
    private static ItemStack getChestItem(PlayerInventory inventory) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        5,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor3(),
                                "",
                                "",
                                "",
                                185,
                                52304),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }

        try {
            return inventory.getChestplate();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same pattern on cell 6. Its result feeds only getChestItem.
     */
    private static PlayerInventory getInventoryForChest(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        6,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor4(),
                                "",
                                "",
                                "",
                                185,
                                34279),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }

        try {
            return player.getInventory();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Its inventory is used directly for getLeggings in run.
     */
    private static PlayerInventory getInventoryForLegs(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        7,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor4(),
                                "",
                                "",
                                "",
                                185,
                                44364),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }

        try {
            return player.getInventory();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8, returning the boots slot.
     */
    private static ItemStack getBootsItem(PlayerInventory inventory) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        8,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor3(),
                                "",
                                "",
                                "",
                                185,
                                18182),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }

        try {
            return inventory.getBoots();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Its inventory feeds getBootsItem.
     */
    private static PlayerInventory getInventoryForBoots(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        9,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor4(),
                                "",
                                "",
                                "",
                                185,
                                38616),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }

        try {
            return player.getInventory();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10 with lookup style 182. The answer comes from the listener's isArmorPiece, so what
     * counts as armour is decided there, including how a null or empty slot is treated.
     */
    private static boolean checkHelmet(IIIlIlIlIIIlIlI listener, ItemStack item) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        10,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor5(),
                                "",
                                "",
                                "",
                                182,
                                24943),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }

        try {
            return listener.isArmorPiece(item);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor5() {
        // The listener is the first parameter because it is the receiver of the virtual call. All
        // four check helpers share this type.
        return MethodType.methodType(Boolean.TYPE, IIIlIlIlIIIlIlI.class, ItemStack.class);
    }

    /**
     * Same check on cell 11, applied to the chestplate.
     */
    private static boolean checkChest(IIIlIlIlIIIlIlI listener, ItemStack item) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        11,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor5(),
                                "",
                                "",
                                "",
                                182,
                                33082),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }

        try {
            return listener.isArmorPiece(item);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same check on cell 12, applied to the leggings.
     */
    private static boolean checkLegs(IIIlIlIlIIIlIlI listener, ItemStack item) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        12,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor5(),
                                "",
                                "",
                                "",
                                182,
                                22949),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }

        try {
            return listener.isArmorPiece(item);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same check on cell 13, applied to the boots. It runs only if the three earlier checks all
     * returned false.
     */
    private static boolean checkBoots(IIIlIlIlIIIlIlI listener, ItemStack item) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        13,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor5(),
                                "",
                                "",
                                "",
                                182,
                                48286),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }

        try {
            return listener.isArmorPiece(item);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14. It delegates to the manager's clearTask with the player's UUID. Whether an unknown
     * id is accepted is up to the manager.
     */
    private static void clearTask(IIIllIIlIIlIIIl manager, UUID playerId) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        14,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor6(),
                                "",
                                "",
                                "",
                                182,
                                7360),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }

        try {
            manager.clearTask(playerId);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor6() {
        // A void return is written as Void.TYPE. The manager is listed first as the receiver.
        return MethodType.methodType(Void.TYPE, IIIllIIlIIlIIIl.class, UUID.class);
    }

    /**
     * Cell 15, returning the player's unique id. It is used as the key for clearing the task.
     */
    private static UUID uuidOf(Player player) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        15,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor7(),
                                "",
                                "",
                                "",
                                185,
                                41942),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }

        try {
            return player.getUniqueId();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor7() {
        return MethodType.methodType(UUID.class, Player.class);
    }

    /**
     * Cell 16. Decodes the reward label passed to giveSpecificReward.
     */
    private static String buildLabel(int index, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        16,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor2(),
                                "",
                                "",
                                "",
                                184,
                                44353),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }

        try {
            return $$drm_decrypt(index, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17. Returns the same builder it was given, which lets run nest the append calls.
     */
    private static StringBuilder appendText(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        17,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor8(),
                                "",
                                "",
                                "",
                                182,
                                58161),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }

        try {
            return builder.append(text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor8() {
        // Shared by the three append helpers (cells 17, 18 and 22). Each returns the builder so
        // the calls can be nested.
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, String.class);
    }

    /**
     * Cell 18. It is the innermost append in run, so its text comes first in the message.
     */
    private static StringBuilder appendColor(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        18,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor8(),
                                "",
                                "",
                                "",
                                182,
                                63337),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }

        try {
            return builder.append(text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19. Returns the colour's string form, which Bukkit's ChatColor renders as its
     * formatting code.
     */
    private static String colorCode(ChatColor color) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        19,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor9(),
                                "",
                                "",
                                "",
                                182,
                                20667),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }

        try {
            return color.toString();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor9() {
        // Shared by the colour and bold helpers.
        return MethodType.methodType(String.class, ChatColor.class);
    }

    /**
     * Its body matches colorCode but it records in cell 20. The code it returns depends on the
     * ChatColor passed, here BOLD.
     */
    private static String boldCode(ChatColor color) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        20,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor9(),
                                "",
                                "",
                                "",
                                182,
                                5211),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }

        try {
            return color.toString();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 21. Sends the finished string. This is the last step of run, after the task is cleared
     * and the reward given.
     */
    private static void sendMessage(Player player, String message) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        21,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor10(),
                                "",
                                "",
                                "",
                                185,
                                33045),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }

        try {
            player.sendMessage(message);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor10() {
        // Void return, with the player as receiver and the message as the only argument.
        return MethodType.methodType(Void.TYPE, Player.class, String.class);
    }

    /**
     * Cell 22. It is the outermost append, so its text ends the message.
     */
    private static StringBuilder appendSuffix(StringBuilder builder, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        22,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor8(),
                                "",
                                "",
                                "",
                                182,
                                36392),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }

        try {
            return builder.append(text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 23. Decodes the message text at index 2.
     */
    private static String buildText(int index, String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        23,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor2(),
                                "",
                                "",
                                "",
                                184,
                                44258),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }

        try {
            return $$drm_decrypt(index, text);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 24, linked with lookup style 182 against descriptor1. It runs in every iteration of the
     * hash loop.
     */
    private static int lengthOf(String text) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        24,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor1(),
                                "",
                                "",
                                "",
                                182,
                                40235),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }

        try {
            return text.length();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 25. A position outside the string throws StringIndexOutOfBoundsException, which is
     * rethrown unchanged.
     */
    private static char charAt(String text, int position) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(
                        25,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                descriptor11(),
                                "",
                                "",
                                "",
                                182,
                                58626),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }

        try {
            return text.charAt(position);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType descriptor11() {
        // The String receiver comes first, then the int position, returning a char.
        return MethodType.methodType(Character.TYPE, String.class, Integer.TYPE);
    }

    /**
     * Holds the one-time link outcome for each helper: either a value or the LinkageError raised
     * while producing it.
     */
    private static final class CallSiteLinkage {
        /**
         * Slots 0 through 25 are each owned by one helper (slot 1 holds the bootstrap handle). An
         * index outside 0..25 throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);
        /**
         * The linked object: a MethodHandle in slot 1, a CallSite elsewhere. It is null when
         * linking failed.
         */
        final Object value;
        /**
         * Non-null only when linking failed. get() gives it priority over value.
         */
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first writer for a cell succeeds. Returning the cell's current content means
         * racing threads all end up with the same stored outcome, even if they built different
         * ones.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // Rethrows the same stored error object on every call, so one failure keeps
                // resurfacing instead of being retried.
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments[2] is expected to be the call-site MethodType. The returned site's target must
         * have exactly that type, or linking fails.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object objectValue = bootstrap.invokeWithArguments(arguments);
                // A bootstrap that returns something other than a CallSite is reported as
                // ClassCastException, which the catch below turns into BootstrapMethodError.
                if (!(objectValue instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) objectValue).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return objectValue;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable e) {
                // Other throwables, including the RuntimeException from $$indy_bootstrap, become
                // BootstrapMethodError. That is a LinkageError, so helpers store it rather than
                // letting it escape.
                throw new BootstrapMethodError(e);
            }

        }

        /**
         * Runs a bootstrap that must take a Lookup first and at least two parameters. The result
         * is passed through an identity handle for the class in arguments[2], which casts it to
         * that type.
         */
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * If the reflective exception wraps a LinkageError, that LinkageError is returned as it
         * stands. Otherwise the default IncompatibleClassChangeError is replaced by the subtype
         * matching the exception kind.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError LinkageError = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException)
                LinkageError = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException)
                LinkageError = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException)
                LinkageError = new NoSuchFieldError(ex.getMessage());
            // The cause is the original cause when present, otherwise the reflective exception
            // itself, so the stack trace reaches the underlying failure.
            LinkageError.initCause(ex.getCause() == null ? ex : ex.getCause());
            return LinkageError;
        }

        /**
         * Because of erasure, the cast to T is unchecked and the throwable is thrown as is,
         * checked or not. The RuntimeException return type exists only so callers can write throw
         * pass(...); the method never returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable err) throws T {
            throw (T) err;
        }
    }
}
