/*
 * Runs as a repeating task against one shared owner object: it cancels itself when the owner's
 * beam is off or has no location, and otherwise visits each player in the beam's world. For each
 * player it shows every beam display entity if they are within 128 blocks and hides them if not,
 * then checks how close the player is to awaken them or speak to them. Each outside call the loop
 * makes goes through a private static wrapper. On first use, a wrapper links a numbered slot in
 * the shared Linkage table through the bootstrap method $$indy_bootstrap, then makes the call
 * directly. The log line's text comes from a cached string decoder. The task only reads the
 * owner's fields and changes nothing itself; any state change comes from the owner's own methods
 * it calls.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Main loop: handles awakening, distance-based display visibility,
 * and sequence-start logic.
 */
class BeamVisibilityTask extends BukkitRunnable {

    /**
     * Shared owner read on every run: its beam flag and location, four display collections,
     * sequence set, plugin and awakening flag; the task keeps no other state.
     */
    final lIlIlllIIlIllII owner;

    /**
     * Takes the owner by reference; scheduling is left to the caller through the BukkitRunnable
     * methods.
     */
    BeamVisibilityTask(lIlIlllIIlIllII owner) {
        this.owner = owner;
    }

    /**
     * One tick of the loop. The guard runs first, so an inactive or unplaced beam cancels the task
     * before any world access. The display list is merged once and reused for every player. For
     * each player, visibility is settled before the proximity check.
     */
    @Override
    public void run() {
        // This is the task's only cancel; with a null location the getWorld call below would
        // throw.
        if (!owner.beamActive || owner.beamLocation == null) {
            cancel();
            return;
        }

        World world = owner.beamLocation.getWorld();
        // A location with no world skips this tick without cancelling, so the task keeps running
        // and checks again next tick.
        if (world == null) return;

        // Combine all display entities
        List<Entity> allDisplays = new ArrayList<>();
        // Entries keep the order structure, orbiting, rings, domes, and may include null or dead
        // entities, which the per-player loops skip rather than remove.
        addAllStructure(allDisplays, owner.beamStructure);
        addAllOrbiting(allDisplays, owner.orbitingFragments);
        addAllRings(allDisplays, owner.ringDisplays);
        addAllDomes(allDisplays, owner.domeDisplays);

        // Only players in the beam's own world are visited, so players elsewhere keep whatever
        // visibility they last had; the raw iterator yields the Player objects returned by
        // World.getPlayers.
        Iterator players = iteratorOf(playersOf(world));
        while (hasNextPlayer(players)) {
            Player player = (Player) nextPlayer(players);
            // Distance check for display visibility
            double dx = getPlayerLocationForX(player).getX() - getBeamX(owner.beamLocation);
            double dy = getPlayerY(getPlayerLocationForY(player)) - getBeamY(owner.beamLocation);
            double dz = getPlayerZ(player.getLocation()) - getBeamZ(owner.beamLocation);
            // Squared distance avoids a square root. Example: a player 100 blocks east and 100
            // north at the same height gives 10000 + 10000 + 0 = 20000, which is above 16384, so
            // every display is hidden from them.
            double distSq = dx * dx + dy * dy + dz * dz;

            // The comparison is strict: a player exactly 128 blocks away (distSq 16384) still
            // counts as near and sees the displays.
            if (distSq > 16384) { // 128 blocks
                // Far branch: each live display is hidden from this player for the owner's plugin;
                // null or dead entries are skipped, not removed.
                Iterator displays = displayIterator(allDisplays);
                while (hasNextDisplay(displays)) {
                    Entity e = (Entity) nextDisplay(displays);
                    if (e != null && !isDeadEntity(e)) {
                        hideDisplay(player, owner.plugin, e);
                    }
                }
            } else {
                // Near branch mirrors the far one with showDisplay, using its own wrappers and
                // slots; showing is repeated every tick for every near player.
                Iterator displays = nearDisplayIterator(allDisplays);
                while (hasNextNearDisplay(displays)) {
                    Entity e = (Entity) nextNearDisplay(displays);
                    if (e != null && !isDeadNearEntity(e)) {
                        showDisplay(player, owner.plugin, e);
                    }
                }
            }

            // Awakening + sequence start proximity check
            if (!sequenceContains(owner.playersInSequence, uniqueIdOf(player))
                    && !owner.awakeningInProgress) {
                // Players come from the beam's world, so both locations share a world, as
                // Location.distance requires; this is the true distance, not its square.
                double dist = distanceBetween(getPlayerLocationForDistance(player), owner.beamLocation);
                // Within 3.5 blocks (inclusive) only awakening is possible. A player that close
                // who fails canAwaken is neither awakened nor spoken to, because the else-if is
                // never reached.
                if (dist <= 3.5) {
                    if (canAwaken(owner, player)) {
                        Logger logger = getLogger(owner.plugin);
                        // The message is built as the first decoded text, then the player's name,
                        // then the second decoded text, in that order through the StringBuilder
                        // wrappers; the decoded parts use cache indices 0 and 1.
                        StringBuilder sb = appendPlayerName(appendText(new StringBuilder(), decryptFirst(0, "")), getPlayerName(player));
                        logInfo(logger, buildString(appendSuffix(sb, decryptSecond(1, ""))));
                        // Logging comes before startAwakening, so the line is written even if
                        // starting the awakening throws.
                        finishAwakening(owner, player);
                    }
                } else if (dist <= 8) {
                    // Players within 8 blocks are spoken to
                    owner.speakToPlayer(player);
                }
            }
        }
    }

    /**
     * Lazily created cache of decoded strings, static and so shared across instances, indexed by
     * the caller's index; a slot stays null until that index is first decoded.
     */
    private static String[] decryptCache;

    /**
     * Decodes an embedded string and caches it by index.
     */
    private static String $$drm_decrypt(int index, String data) {
        // The index must be below 1024 or the array access throws. A cache hit returns the stored
        // string without reading data, so a later call with the same index but different data gets
        // the first result.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String result = cache[index];
        if (result != null) return result;
        // Each char becomes one byte, so the output length equals the input length; both the
        // position i and the total length enter the arithmetic, so the same char decodes
        // differently at different places.
        char[] chars = data.toCharArray();
        byte[] decrypted = new byte[chars.length];
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char c = chars[i];
            // Java's % keeps the sign of the dividend, so mixed can be negative; the & 0xFF below
            // still keeps only the low eight bits.
            int mixed = (c - 0x8000 - i + len) % 256;
            // Rotates the low byte right by three bits: for mixed = 1, 1 >>> 3 is 0 and 1 << 5 is
            // 32, giving 32.
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
            // Subtracts a position-dependent offset; a negative remainder is moved into 0..255 by
            // the check below, so -3 becomes 253.
            int b = (rotated - i * 7 - 13) % 256;
            if (b < 0) {
                b += 256;
            }
            decrypted[i] = (byte) b;
        }
        String s;
        // If building the String fails for any reason, the result falls back to an empty string,
        // which is still cached, so that index is not decoded again.
        try {
            s = new String(decrypted, "");
        } catch (Exception e) {
            s = "";
        }
        cache[index] = s;
        return s;
    }

    /**
     * XORs each char with the key and its position; XOR undoes itself, so applying this twice with
     * the same key restores the input. The cast to char keeps only the low 16 bits.
     */
    private static String decryptIndy(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Write-once record of one linkage outcome: either a value or the LinkageError raised while
     * producing it, stored in a fixed table of slots.
     */
    private static final class Linkage {
        /**
         * 41 slots, ids 0 to 40. Slot 1 holds the bootstrap handle and each other slot belongs to
         * one wrapper below; an id of 41 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(41);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot, so the first stored outcome wins; reading the
         * slot back returns that winner, so concurrent first calls all end up with the same
         * record.
         */
        static Linkage keep(int id, Object value, LinkageError error) {
            cells.compareAndSet(id, null, new Linkage(value, error));
            return cells.get(id);
        }

        /**
         * A failed linkage stays failed: the stored error is thrown again on every get and is
         * never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with the argument array, whose third element must be the MethodType
         * the caller expects, and accepts only a CallSite whose target has exactly that type.
         * Errors pass through unchanged, so a LinkageError reaches the caller's catch and is
         * stored. Any other throwable, such as the RuntimeException from $$indy_bootstrap, is
         * wrapped in BootstrapMethodError, itself a LinkageError.
         */
        static Object bootstrapSite(MethodHandle bootstrap, Object[] args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!(((CallSite) result).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for constant bootstraps: the handle must take at least two parameters with a
         * Lookup first. The result goes through an identity handle of the class in args[2], so a
         * value of the wrong type fails the cast and becomes a BootstrapMethodError.
         */
        static Object bootstrapConstant(MethodHandle bootstrap, Object[] args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle coerce = MethodHandles.identity((Class<?>) args[2]);
                return coerce.invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. A LinkageError cause is
         * returned as is. Otherwise the default IncompatibleClassChangeError is replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError for those exception types.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // initCause succeeds because each error was built with only a message, so its cause is
            // still unset; the cause is the original cause or, if there is none, the exception
            // itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any throwable, checked or not, without wrapping, since the cast to T is erased
         * at runtime. The RuntimeException return type lets callers write throw Linkage.pass(t),
         * though the method never returns.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Bootstrap taking the standard lookup, name and type, then an encoded class name, method name
     * and descriptor, a kind, and the key that decodes them. The class is loaded and initialized
     * through the lookup class's loader, which also resolves the descriptor. The found handle is
     * adapted with asType to the call-site type and placed in a ConstantCallSite whose target
     * never changes.
     */
    public static CallSite $$indy_bootstrap(final MethodHandles.Lookup lookup, final String ignored, final MethodType type,
                                      final String c, final String m, final String d, final int kind, final int key) {
        try {
            String cn = decryptIndy(c, key), mn = decryptIndy(m, key), dn = decryptIndy(d, key);
            Class<?> owner = Class.forName(cn, true, lookup.lookupClass().getClassLoader());
            MethodType s = MethodType.fromMethodDescriptorString(dn, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // Kinds are the JVM opcode values for invokestatic (184), invokevirtual (182),
            // invokespecial (183) and invokeinterface (185). Interface methods also resolve
            // through findVirtual, and special calls use the lookup class as caller. Any other
            // kind throws Error, which is wrapped below like every other failure.
            switch (kind) {
                case 184: handle = lookup.findStatic(owner, mn, s); break;
                case 182: handle = lookup.findVirtual(owner, mn, s); break;
                case 183: handle = lookup.findSpecial(owner, mn, s, lookup.lookupClass()); break;
                case 185: handle = lookup.findVirtual(owner, mn, s); break;
                default: throw new Error();
            }
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Appends the structure displays. Like each wrapper below, it checks its own slot, here 0. On
     * first use it links through the shared bootstrap and stores the CallSite or the LinkageError,
     * so later calls skip linking. The list call is then made directly, and any throwable is
     * rethrown unchanged through pass.
     */
    private static boolean addAllStructure(List list, Collection source) {
        Linkage site = Linkage.cells.get(0);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", addAllType(), "", "", "", 185, 4392};
                site = Linkage.keep(0, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(0, null, e);
            }
        }
        try {
            // Returns true when the source added at least one element; a null source throws
            // NullPointerException, which leaves through pass.
            return list.addAll(source);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Shared bootstrap handle kept in slot 1, looked up once as a static method of this class with
     * bootstrapType's signature. A reflective failure is converted by failure and stored. get then
     * throws the stored error now and on every later call; the calling wrapper catches it as a
     * LinkageError and stores it in its own slot.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage handle = Linkage.cells.get(1);
        if (handle == null) {
            try {
                MethodHandle h = MethodHandles.lookup().findStatic(BeamVisibilityTask.class, "", bootstrapType());
                handle = Linkage.keep(1, h, null);
            } catch (ReflectiveOperationException e) {
                handle = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                handle = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) handle.get();
    }
    /**
     * Signature every bootstrap lookup must match: a CallSite from a Lookup, name, MethodType,
     * three Strings and two ints, the same shape as $$indy_bootstrap.
     */
    private static MethodType bootstrapType() {
        MethodType m = MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class});
        return m;
    }
    
    /**
     * Type (List, Collection)boolean with the receiver first, matching what bootstrapSite checks
     * for the four addAll wrappers.
     */
    private static MethodType addAllType() {
        MethodType m = MethodType.methodType(boolean.class, new Class<?>[]{List.class, Collection.class});
        return m;
    }
    
    /**
     * Same pattern on slot 2 for the orbiting fragments; each addAll wrapper has its own slot and
     * key, so linking one links none of the others.
     */
    private static boolean addAllOrbiting(List list, Collection source) {
        Linkage site = Linkage.cells.get(2);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", addAllType(), "", "", "", 185, 34055};
                site = Linkage.keep(2, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(2, null, e);
            }
        }
        try {
            return list.addAll(source);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 3, for the ring displays, which follow the structure and orbiting entries in the merged
     * list.
     */
    private static boolean addAllRings(List list, Collection source) {
        Linkage site = Linkage.cells.get(3);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", addAllType(), "", "", "", 185, 28876};
                site = Linkage.keep(3, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(3, null, e);
            }
        }
        try {
            return list.addAll(source);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 4, for the dome displays, the last collection merged.
     */
    private static boolean addAllDomes(List list, Collection source) {
        Linkage site = Linkage.cells.get(4);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", addAllType(), "", "", "", 185, 20296};
                site = Linkage.keep(4, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(4, null, e);
            }
        }
        try {
            return list.addAll(source);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 5, for the outer player loop; the two display loops have their own iterator wrappers
     * and slots.
     */
    private static Iterator iteratorOf(List list) {
        Linkage site = Linkage.cells.get(5);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", iteratorType(), "", "", "", 185, 27024};
                site = Linkage.keep(5, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(5, null, e);
            }
        }
        try {
            return list.iterator();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (List)Iterator, shared by the three iterator wrappers.
     */
    private static MethodType iteratorType() {
        MethodType m = MethodType.methodType(Iterator.class, new Class<?>[]{List.class});
        return m;
    }
    
    /**
     * Slot 6; returns the players currently in the given world, the only players the task visits.
     */
    private static List playersOf(World world) {
        Linkage site = Linkage.cells.get(6);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", playersType(), "", "", "", 185, 55175};
                site = Linkage.keep(6, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(6, null, e);
            }
        }
        try {
            return world.getPlayers();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (World)List; World is an interface, hence kind 185 in playersOf.
     */
    private static MethodType playersType() {
        MethodType m = MethodType.methodType(List.class, new Class<?>[]{World.class});
        return m;
    }
    
    /**
     * Slot 7, the outer loop's hasNext; slots 17 and 22 serve the display loops.
     */
    private static boolean hasNextPlayer(Iterator iter) {
        Linkage site = Linkage.cells.get(7);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", hasNextType(), "", "", "", 185, 32087};
                site = Linkage.keep(7, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(7, null, e);
            }
        }
        try {
            return iter.hasNext();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Iterator)boolean, shared by the three hasNext wrappers.
     */
    private static MethodType hasNextType() {
        MethodType m = MethodType.methodType(boolean.class, new Class<?>[]{Iterator.class});
        return m;
    }
    /**
     * Slot 8; returns Object because the iterator is raw, so run casts the result to Player.
     */
    private static Object nextPlayer(Iterator iter) {
        Linkage site = Linkage.cells.get(8);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", nextType(), "", "", "", 185, 50817};
                site = Linkage.keep(8, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(8, null, e);
            }
        }
        try {
            return iter.next();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Iterator)Object; next is erased to Object, so this type fits whatever the elements are.
     */
    private static MethodType nextType() {
        MethodType m = MethodType.methodType(Object.class, new Class<?>[]{Iterator.class});
        return m;
    }
    /**
     * Slot 9; supplies the location whose X is used. Player is an interface, hence kind 185.
     */
    private static Location getPlayerLocationForX(Player player) {
        Linkage site = Linkage.cells.get(9);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", playerLocationType(), "", "", "", 185, 57382};
                site = Linkage.keep(9, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(9, null, e);
            }
        }
        try {
            return player.getLocation();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Player)Location, shared by the location wrappers in slots 9, 12 and 29.
     */
    private static MethodType playerLocationType() {
        MethodType m = MethodType.methodType(Location.class, new Class<?>[]{Player.class});
        return m;
    }
    /**
     * Slot 10; Location is a class, so the coordinate getters link with kind 182 rather than 185.
     */
    private static double getBeamX(Location location) {
        Linkage site = Linkage.cells.get(10);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", doubleGetterType(), "", "", "", 182, 61346};
                site = Linkage.keep(10, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(10, null, e);
            }
        }
        try {
            return location.getX();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Location)double, shared by the five coordinate getters in slots 10, 11, 13, 14 and 15.
     */
    private static MethodType doubleGetterType() {
        MethodType m = MethodType.methodType(double.class, new Class<?>[]{Location.class});
        return m;
    }
    /**
     * Slot 11; takes a location rather than a player, so run pairs it with getPlayerLocationForY.
     */
    private static double getPlayerY(Location location) {
        Linkage site = Linkage.cells.get(11);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", doubleGetterType(), "", "", "", 182, 46898};
                site = Linkage.keep(11, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(11, null, e);
            }
        }
        try {
            return location.getY();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 12; the player location used only for the Y difference.
     */
    private static Location getPlayerLocationForY(Player player) {
        Linkage site = Linkage.cells.get(12);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", playerLocationType(), "", "", "", 185, 33524};
                site = Linkage.keep(12, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(12, null, e);
            }
        }
        try {
            return player.getLocation();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 13; reads the beam's Y.
     */
    private static double getBeamY(Location location) {
        Linkage site = Linkage.cells.get(13);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", doubleGetterType(), "", "", "", 182, 34725};
                site = Linkage.keep(13, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(13, null, e);
            }
        }
        try {
            return location.getY();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 14; run passes it the player's location fetched directly rather than through a wrapper.
     */
    private static double getPlayerZ(Location location) {
        Linkage site = Linkage.cells.get(14);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", doubleGetterType(), "", "", "", 182, 11405};
                site = Linkage.keep(14, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(14, null, e);
            }
        }
        try {
            return location.getZ();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 15; reads the beam's Z.
     */
    private static double getBeamZ(Location location) {
        Linkage site = Linkage.cells.get(15);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", doubleGetterType(), "", "", "", 182, 57513};
                site = Linkage.keep(15, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(15, null, e);
            }
        }
        try {
            return location.getZ();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 16; a new iterator is made for each far player, so every pass covers the whole merged
     * list.
     */
    private static Iterator displayIterator(List list) {
        Linkage site = Linkage.cells.get(16);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", iteratorType(), "", "", "", 185, 29322};
                site = Linkage.keep(16, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(16, null, e);
            }
        }
        try {
            return list.iterator();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 17, the far loop's hasNext.
     */
    private static boolean hasNextDisplay(Iterator iter) {
        Linkage site = Linkage.cells.get(17);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", hasNextType(), "", "", "", 185, 63102};
                site = Linkage.keep(17, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(17, null, e);
            }
        }
        try {
            return iter.hasNext();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 18, the far loop's next; run casts the result to Entity.
     */
    private static Object nextDisplay(Iterator iter) {
        Linkage site = Linkage.cells.get(18);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", nextType(), "", "", "", 185, 561};
                site = Linkage.keep(18, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(18, null, e);
            }
        }
        try {
            return iter.next();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 19; lets the far branch skip entities that are already dead.
     */
    private static boolean isDeadEntity(Entity entity) {
        Linkage site = Linkage.cells.get(19);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", isDeadType(), "", "", "", 185, 23335};
                site = Linkage.keep(19, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(19, null, e);
            }
        }
        try {
            return entity.isDead();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (Entity)boolean, shared by both isDead wrappers.
     */
    private static MethodType isDeadType() {
        MethodType m = MethodType.methodType(boolean.class, new Class<?>[]{Entity.class});
        return m;
    }
    
    /**
     * Slot 20; hides the entity from this player on behalf of the given plugin.
     */
    private static void hideDisplay(Player player, Plugin plugin, Entity entity) {
        Linkage site = Linkage.cells.get(20);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", displayActionType(), "", "", "", 185, 32738};
                site = Linkage.keep(20, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(20, null, e);
            }
        }
        try {
            player.hideEntity(plugin, entity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (Player, Plugin, Entity)void, shared by hide and show, with Player first as the receiver.
     */
    private static MethodType displayActionType() {
        MethodType m = MethodType.methodType(void.class, new Class<?>[]{Player.class, Plugin.class, Entity.class});
        return m;
    }
    
    /**
     * Slot 21; a fresh iterator for each near player.
     */
    private static Iterator nearDisplayIterator(List list) {
        Linkage site = Linkage.cells.get(21);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", iteratorType(), "", "", "", 185, 30764};
                site = Linkage.keep(21, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(21, null, e);
            }
        }
        try {
            return list.iterator();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 22, the near loop's hasNext.
     */
    private static boolean hasNextNearDisplay(Iterator iter) {
        Linkage site = Linkage.cells.get(22);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", hasNextType(), "", "", "", 185, 32687};
                site = Linkage.keep(22, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(22, null, e);
            }
        }
        try {
            return iter.hasNext();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 23, the near loop's next.
     */
    private static Object nextNearDisplay(Iterator iter) {
        Linkage site = Linkage.cells.get(23);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", nextType(), "", "", "", 185, 49676};
                site = Linkage.keep(23, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(23, null, e);
            }
        }
        try {
            return iter.next();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 24; lets the near branch skip dead entities, so they are never shown.
     */
    private static boolean isDeadNearEntity(Entity entity) {
        Linkage site = Linkage.cells.get(24);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", isDeadType(), "", "", "", 185, 35655};
                site = Linkage.keep(24, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(24, null, e);
            }
        }
        try {
            return entity.isDead();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 25; shows the entity to this player on behalf of the given plugin.
     */
    private static void showDisplay(Player player, Plugin plugin, Entity entity) {
        Linkage site = Linkage.cells.get(25);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", displayActionType(), "", "", "", 185, 37079};
                site = Linkage.keep(25, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(25, null, e);
            }
        }
        try {
            player.showEntity(plugin, entity);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 26; run passes the player's UUID, and a UUID equals only another UUID, so elements of
     * other types never match.
     */
    private static boolean sequenceContains(Set seq, Object id) {
        Linkage site = Linkage.cells.get(26);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", containsType(), "", "", "", 185, 29815};
                site = Linkage.keep(26, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(26, null, e);
            }
        }
        try {
            return seq.contains(id);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * (Set, Object)boolean; the Object parameter matches Set.contains.
     */
    private static MethodType containsType() {
        MethodType m = MethodType.methodType(boolean.class, new Class<?>[]{Set.class, Object.class});
        return m;
    }
    /**
     * Slot 27; the player's UUID, the key used for the sequence check.
     */
    private static UUID uniqueIdOf(Player player) {
        Linkage site = Linkage.cells.get(27);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", uniqueIdType(), "", "", "", 185, 17331};
                site = Linkage.keep(27, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(27, null, e);
            }
        }
        try {
            return player.getUniqueId();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType uniqueIdType() {
        MethodType m = MethodType.methodType(UUID.class, new Class<?>[]{Player.class});
        return m;
    }
    /**
     * Slot 28; a.distance(b) is the straight-line distance. Location is a class, so the kind is
     * 182.
     */
    private static double distanceBetween(Location a, Location b) {
        Linkage site = Linkage.cells.get(28);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", distanceType(), "", "", "", 182, 25190};
                site = Linkage.keep(28, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(28, null, e);
            }
        }
        try {
            return a.distance(b);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType distanceType() {
        MethodType m = MethodType.methodType(double.class, new Class<?>[]{Location.class, Location.class});
        return m;
    }
    
    /**
     * Slot 29; the player location used for the proximity check.
     */
    private static Location getPlayerLocationForDistance(Player player) {
        Linkage site = Linkage.cells.get(29);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", playerLocationType(), "", "", "", 185, 45643};
                site = Linkage.keep(29, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(29, null, e);
            }
        }
        try {
            return player.getLocation();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 30; asks the owner whether this player may awaken. It is reached only for players
     * within 3.5 blocks who pass both sequence checks.
     */
    private static boolean canAwaken(lIlIlllIIlIllII a, Player player) {
        Linkage site = Linkage.cells.get(30);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", canAwakenType(), "", "", "", 182, 47294};
                site = Linkage.keep(30, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(30, null, e);
            }
        }
        try {
            return a.canAwaken(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Type with the owner first as the receiver, then the player.
     */
    private static MethodType canAwakenType() {
        MethodType m = MethodType.methodType(boolean.class, new Class<?>[]{lIlIlllIIlIllII.class, Player.class});
        return m;
    }
    
    /**
     * Slot 31; run passes owner.plugin here, so that field is a PrestigeEvent that is also
     * accepted where a Plugin is required.
     */
    private static Logger getLogger(PrestigeEvent a) {
        Linkage site = Linkage.cells.get(31);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", loggerType(), "", "", "", 182, 13970};
                site = Linkage.keep(31, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(31, null, e);
            }
        }
        try {
            return a.getLogger();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType loggerType() {
        MethodType m = MethodType.methodType(Logger.class, new Class<?>[]{PrestigeEvent.class});
        return m;
    }
    
    /**
     * Slot 32; appends the player's name between the two decoded parts. append returns the same
     * builder, which lets run chain the calls.
     */
    private static StringBuilder appendPlayerName(StringBuilder b, String name) {
        Linkage site = Linkage.cells.get(32);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", appendType(), "", "", "", 182, 62531};
                site = Linkage.keep(32, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(32, null, e);
            }
        }
        try {
            return b.append(name);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType appendType() {
        MethodType m = MethodType.methodType(StringBuilder.class, new Class<?>[]{StringBuilder.class, String.class});
        return m;
    }
    
    /**
     * Slot 33; appends the first decoded part to a fresh builder, so it opens the message.
     */
    private static StringBuilder appendText(StringBuilder b, String text) {
        Linkage site = Linkage.cells.get(33);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", appendType(), "", "", "", 182, 20064};
                site = Linkage.keep(33, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(33, null, e);
            }
        }
        try {
            return b.append(text);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * Slot 34, static kind 184; delegates to the cached decoder, so repeated calls with index 0
     * decode only once.
     */
    private static String decryptFirst(int index, String data) {
        Linkage site = Linkage.cells.get(34);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", decryptType(), "", "", "", 184, 36573};
                site = Linkage.keep(34, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(34, null, e);
            }
        }
        try {
            return $$drm_decrypt(index, data);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    /**
     * (int, String)String, the same signature as $$drm_decrypt.
     */
    private static MethodType decryptType() {
        MethodType m = MethodType.methodType(String.class, new Class<?>[]{int.class, String.class});
        return m;
    }
    
    /**
     * Slot 35; the player's name for the log line.
     */
    private static String getPlayerName(Player player) {
        Linkage site = Linkage.cells.get(35);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", nameType(), "", "", "", 185, 846};
                site = Linkage.keep(35, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(35, null, e);
            }
        }
        try {
            return player.getName();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType nameType() {
        MethodType m = MethodType.methodType(String.class, new Class<?>[]{Player.class});
        return m;
    }
    
    /**
     * Slot 36; logs at INFO level, so the line is dropped if the logger's level is set above INFO.
     */
    private static void logInfo(Logger logger, String message) {
        Linkage site = Linkage.cells.get(36);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", logType(), "", "", "", 182, 57210};
                site = Linkage.keep(36, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(36, null, e);
            }
        }
        try {
            logger.info(message);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    
    private static MethodType logType() {
        MethodType m = MethodType.methodType(void.class, new Class<?>[]{Logger.class, String.class});
        return m;
    }
    /**
     * Slot 37; produces the finished message from the builder.
     */
    private static String buildString(StringBuilder builder) {
        Linkage site = Linkage.cells.get(37);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", toStringType(), "", "", "", 182, 51019};
                site = Linkage.keep(37, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(37, null, e);
            }
        }
        try {
            return builder.toString();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType toStringType() {
        MethodType m = MethodType.methodType(String.class, new Class<?>[]{StringBuilder.class});
        return m;
    }
    /**
     * Slot 38; appends the second decoded part, which closes the message.
     */
    private static StringBuilder appendSuffix(StringBuilder a, String x) {
        Linkage site = Linkage.cells.get(38);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", appendType(), "", "", "", 182, 47936};
                site = Linkage.keep(38, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(38, null, e);
            }
        }
        try {
            return a.append(x);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 39; same as decryptFirst, but run calls it with cache index 1.
     */
    private static String decryptSecond(int index, String data) {
        Linkage site = Linkage.cells.get(39);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", decryptType(), "", "", "", 184, 47363};
                site = Linkage.keep(39, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(39, null, e);
            }
        }
        try {
            return $$drm_decrypt(index, data);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Slot 40, the last slot in the table; starts the awakening for the player after the log line
     * is written.
     */
    private static void finishAwakening(lIlIlllIIlIllII a, Player player) {
        Linkage site = Linkage.cells.get(40);
        if (site == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object[] args = new Object[]{MethodHandles.lookup(), "", awakenType(), "", "", "", 182, 64518};
                site = Linkage.keep(40, Linkage.bootstrapSite(bootstrap, args), null);
            } catch (LinkageError e) {
                site = Linkage.keep(40, null, e);
            }
        }
        try {
            a.startAwakening(player);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Type with the owner as receiver and the player as argument, matching startAwakening.
     */
    private static MethodType awakenType() {
        MethodType m = MethodType.methodType(void.class, new Class<?>[]{lIlIlllIIlIllII.class, Player.class});
        return m;
    }

}
