/*
 * Animates a rotating two-ring particle circle above a location and, while it runs, gives teams to
 * a list of players one at a time. Each run call draws a 36-point red and blue outer ring and a
 * 12-point purple inner ring, then advances the rotation. Every tickInterval() calls it gives the
 * player at playerIndex[0] a team from the event, resets that player's resonance to zero, starts
 * their trail and shows their team and resonance. The one-element playerIndex array is shared with
 * the caller and is the only progress counter. When it reaches the list size, or the event goes
 * inactive, the task cancels itself and, if the event is still active, calls the event's
 * teamsAssigned. Each small static wrapper first fills its own numbered Linkage slot with a
 * resolved call site or the LinkageError that resolution raised, then makes one direct call; a
 * string hash, a string decoder, a dynamic-call bootstrap and a fixed atomic-array computation
 * that yields the interval complete the class.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class ResonanceTask extends BukkitRunnable {
    /**
     * The event whose state this task reads (eventActive) and writes (playerTeams,
     * individualResonance), and whose particle, trail, team and resonance methods it drives.
     */
    final llIlIIIIlIIIllI event;
    /**
     * Players to assign, in order. The task reads it by index and never modifies it, so its size
     * fixes how many assignments happen before the task ends.
     */
    final List<Player> players;
    /**
     * One-element array holding the index of the next player to assign. Because it is an array
     * rather than an int, the caller that passed it sees the progress. It is incremented only
     * after a player has been fully processed.
     */
    final int[] playerIndex;
    /**
     * Anchor of the effect. The circle is drawn 2.3 blocks above it, and its world is checked on
     * every run.
     */
    final Location center;
    /**
     * Radius of the outer ring. The inner ring uses half of it, so a radius of 4 gives an inner
     * ring of radius 2.
     */
    final double circleRadius;
    /**
     * Number of run calls so far. It is incremented before the interval check, so with an interval
     * of n the first assignment happens on the nth call, not the first.
     */
    int tick = 0;
    /**
     * Accumulated rotation in radians, never wrapped. It grows by rotationSpeed on each call and
     * is reduced modulo a full turn only inside the colour test.
     */
    double rotationAngle = 0;
    /**
     * Radians added per call. At 0.15 rad a full outer turn takes about 42 calls (2π / 0.15 ≈
     * 41.9), and the inner ring, turning 1.5 times as fast, takes about 28.
     */
    final double rotationSpeed = 0.15;
    /**
     * Lazily created cache for decryptString, one slot per string index. It is static, so every
     * instance shares it.
     */
    private static String[] decryptCache;

    /**
     * Stores the caller's references as given, so the task and its creator share the same player
     * list and index array.
     */
    ResonanceTask(llIlIIIIlIIIllI event, int[] playerIndex, List<Player> players, Location center, double circleRadius) {
        this.event = event;
        this.playerIndex = playerIndex;
        this.players = players;
        this.center = center;
        this.circleRadius = circleRadius;
    }

    @Override
    public void run() {
        // Stop condition is checked first, so nothing is drawn once the event is over or every
        // player has a team. playerIndex[0] equal to players.size() means all players are done.
        if (!event.eventActive || playerIndex[0] >= players.size()) {
            cancel();
            // endEvent runs only when the task finished by using up the list while the event is
            // still active. If the event was stopped elsewhere, the task just cancels.
            if (event.eventActive) {
                endEvent(event);
            }
            return;
        }

        World world = center.getWorld();
        // A location whose world is gone cannot host particles. The task cancels without calling
        // endEvent, so any remaining players stay unassigned.
        if (world == null) {
            cancel();
            return;
        }

        // Copies first because add changes the Location in place, and center must stay unchanged
        // between calls.
        Location circleCenter = center.clone().add(0, 2.3, 0);

        // Outer ring: 36 evenly spaced points 10 degrees apart, offset by the current rotation.
        for (int i = 0; i < 36; i++) {
            double angle = i / 36.0 * Math.PI * 2.0 + rotationAngle;
            double px = circleCenter.getX() + circleRadius * Math.cos(angle);
            double pz = circleCenter.getZ() + circleRadius * Math.sin(angle);
            Location loc = new Location(world, px, circleCenter.getY(), pz);

            // The colour test adds rotationAngle again on top of angle, so the red half moves at
            // twice the ring's speed. At rotationAngle 0, points 0 to 17 (0 to 170 degrees) are
            // red and points 18 to 35 are blue. Both terms are non-negative, so the remainder
            // stays in [0, 2π).
            Color dustColor = (angle + rotationAngle) % (Math.PI * 2) < Math.PI ? Color.RED : Color.BLUE;
            // Two dust particles of size 1.5 per point, with zero offsets and zero speed so they
            // sit on the ring.
            spawnOuterParticle(event, world, loc, Particle.DUST, 2, 0, 0, 0, 0, new Particle.DustOptions(dustColor, 1.5f));
        }

        // Inner ring: 12 points 30 degrees apart at half the outer radius. It rotates 1.5 times as
        // fast as the outer ring and uses a single light purple taken from the event class.
        int innerStart = 0;
        for (int i = innerStart; i < 12; i++) {
            double angle = i / 12.0 * Math.PI * 2.0 + rotationAngle * 1.5;
            double px = circleCenter.getX() + circleRadius * 0.5 * Math.cos(angle);
            double pz = circleCenter.getZ() + circleRadius * 0.5 * Math.sin(angle);
            Location loc = new Location(world, px, circleCenter.getY(), pz);
            spawnInnerParticle(event, world, loc, Particle.DUST, 1, 0, 0, 0, 0, new Particle.DustOptions(llIlIIIIlIIIllI.PURPLE_LIGHT, 1.0f));
        }

        // Rotation and tick advance after drawing, so this call's frame used the old angle.
        rotationAngle += rotationSpeed;
        tick++;
        // At most one player is assigned per call, and only when tick is a multiple of the
        // interval. The interval is recomputed on every call and must not be zero, because tick %
        // 0 throws ArithmeticException. The repeated size check keeps players.get within bounds.
        if (tick % tickInterval() == 0 && playerIndex[0] < players.size()) {
            Player newPlayer = players.get(playerIndex[0]);
            // The team comes from the event's nextTeam, so the event decides which team is handed
            // out.
            llIlIIIIlIIIllI.AstryxTeam team = teamOf(event);
            // The team is recorded by UUID before any effect is applied, so anything that reads
            // playerTeams afterwards already sees it.
            event.playerTeams.put(uuidForTeams(newPlayer), team);
            // Resonance starts at zero for each newly assigned player and replaces any earlier
            // value stored for that UUID.
            mapPut(event.individualResonance, uuidForResonance(newPlayer), boxLong(0L));
            // The trail starts at the raised circle centre, the same point the rings are drawn
            // around.
            applyEffects(event, circleCenter, newPlayer, team, world);

            applyTeam(event, newPlayer, team);
            // Shows the starting resonance of 0 together with the team.
            applyResonance(event, newPlayer, team, 0L);
            // Advanced last, so an exception in any step above leaves the index pointing at the
            // same player.
            playerIndex[0]++;
        }
    }

    /**
     * Polynomial string hash: for each character, hash = hash * 31 + char, with int overflow
     * wrapping, which matches the String.hashCode formula. For "ab": 0 * 31 + 97 = 97, then 97 *
     * 31 + 98 = 3105. Length and characters are read through the stringLength and charAt wrappers.
     */
    private static int $$drm_hash(String s) {
        int hash = 0;
        for (int i = 0; i < stringLength(s); i++) {
            char c = charAt(s, i);
            hash = hash * 31 + c;
        }
        return hash;
    }

    // Runs a fixed sequence of atomic array updates and returns a value derived from them.
    private static int $$biased_lock_revoke0() {
        // Local array of 16 cells, all starting at 0. No other thread can reach it, so each
        // compare-and-set below that expects 0 succeeds on its first attempt, and each wait loop
        // finds its flag already set.
        AtomicIntegerArray array = new AtomicIntegerArray(16);
        // Cells 0, 4, 5, 6, 7, 8 and 9 receive fixed constants. The result is built from cells 0,
        // 4, 5, 6 and 7.
        setCell1(array, 0, 16699);
        setCell2(array, 4, 52940);
        setCell3(array, 5, 5368);
        setCell4(array, 6, 42142);
        setCell5(array, 7, 93);
        setCell6(array, 8, 59);
        setCell7(array, 9, 127);
        Thread.yield();
        int first = getCell1(array, 0);
        int second = getCell2(array, 4);
        // Cell 1 becomes cell 0 XOR cell 4.
        while (!array.compareAndSet(1, 0, first ^ second)) {
            spinWait1();
        }
        // Flag cell 10 is set just before the loop that waits on it, so that wait ends at once.
        setCell8(array, 10, 1);
        array.set(13, -1688801887);
        spinWait2();
        while (array.get(10) != 1) {
            spinWait3();
        }
        Thread.yield();
        int combined = array.get(1);
        int third = getCell3(array, 5);
        // Cell 2 becomes cell 1 plus cell 5, with int overflow wrapping.
        while (!casCell1(array, 2, 0, combined + third)) {
            spinWait4();
        }
        setCell9(array, 11, 1);
        int fourth = getCell4(array, 13);
        // Cell 14 receives the value read back from cell 13, XORed with a constant.
        setCell10(array, 14, fourth ^ -646632448);
        spinWait5();
        while (getCell5(array, 11) != 1) {
            spinWait6();
        }
        spinWait7();
        int fifth = getCell6(array, 2);
        int sixth = getCell7(array, 6);
        // Cell 3 becomes cell 2 XOR cell 6.
        while (!casCell2(array, 3, 0, fifth ^ sixth)) {
            spinWait8();
        }
        // Last flag, set before its own wait loop, like cells 10 and 11.
        array.set(12, 1);
        Thread.yield();
        while (getCell8(array, 12) != 1) {
            Thread.yield();
        }
        // The result is cell 3 minus cell 7, so the method returns ((cell0 XOR cell4) + cell5) XOR
        // cell6, minus cell7, in wrapping int arithmetic. tickInterval returns this value as the
        // assignment interval.
        int left = getCell9(array, 3);
        int right = getCell10(array, 7);
        return left - right;
    }

    // Decodes an embedded string once and caches it by index.
    private static String decryptString(int index, String encoded) {
        String[] cache = decryptCache;
        // The 1024-slot cache is created on first use, so index must lie in 0..1023 or the lookup
        // throws ArrayIndexOutOfBoundsException.
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String cached = cache[index];
        // A hit returns the stored String without decoding again. Each index keeps the first
        // result decoded for it, whatever encoded is passed later.
        if (cached != null) {
            return cached;
        }
        char[] chars = encoded.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // Each output byte depends on the character, its position i and the total length:
            // subtract 0x8000, subtract i, add length, then take the remainder modulo 256.
            int value = (chars[i] - 0x8000 - i + length) % 256;
            // For a value in 0..255 this rotates it right by 3 bits. The mask keeps the result in
            // 0..255 in every case, including a negative remainder from the line above.
            value = ((value >>> 3) | (value << 5)) & 255;
            // Subtracts 7 per position plus 13. Java's % keeps the sign of the dividend, so a
            // negative result is lifted by 256 below.
            value = (value - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            bytes[i] = (byte) value;
        }
        String decoded;
        // If building the String throws, the fallback in the catch block is cached instead, so a
        // failing decode is not retried for that index.
        try {
            decoded = new String(bytes, "");
        } catch (Exception e) {
            decoded = "";
        }
        cache[index] = decoded;
        return decoded;
    }

    /**
     * Symmetric transform: each character is XORed with the key and with its own position, so
     * applying it twice with the same key returns the input. With key 1, 'A' (65) at position 0
     * becomes 65 ^ 1 ^ 0 = 64. The char cast keeps only the low 16 bits.
     */
    private static String decodeIndyName(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Bootstrap for dynamic call sites. It decodes the owner class name, method name and
     * descriptor with the given key, loads and initialises the owner through the caller's class
     * loader, and finds the target by kind. The target is returned fixed in a ConstantCallSite
     * adapted to the call site's type.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String owner,
            String methodName, String descriptor, int opcode, int key) {
        try {
            String ownerName = decodeIndyName(owner, key);
            String targetName = decodeIndyName(methodName, key);
            String targetDescriptor = decodeIndyName(descriptor, key);
            Class<?> ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            MethodType targetType = MethodType.fromMethodDescriptorString(targetDescriptor, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // The number selects the lookup kind: 182 and 185 resolve an instance method with
            // findVirtual, 183 uses findSpecial with the lookup class as caller, and 184 uses
            // findStatic. Any other number throws.
            switch (opcode) {
                case 182:
                    handle = lookup.findVirtual(ownerClass, targetName, targetType);
                    break;
                case 183:
                    handle = lookup.findSpecial(ownerClass, targetName, targetType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(ownerClass, targetName, targetType);
                    break;
                case 185:
                    handle = lookup.findVirtual(ownerClass, targetName, targetType);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the found handle to the exact call-site type and throws
            // WrongMethodTypeException if no conversion exists. A constant call site never
            // relinks.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the static bootstrap handle cached in Linkage cell 1, resolving it on first use. A
     * failed lookup is turned into a LinkageError and cached, and get() rethrows that same error
     * on this and every later call, so the lookup is never retried.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ResonanceTask.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Bootstrap type: a Lookup, a String, a MethodType, three Strings and two ints, returning
     * CallSite. This matches the parameter list of $$indy_bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Particle-spawn call type: the event first, then world, location, particle, count, three
     * offsets, speed and data, returning nothing.
     */
    private static MethodType spawnParticleType() {
        Class<?>[] parameters = {llIlIIIIlIIIllI.class, World.class, Location.class, Particle.class, int.class,
                double.class, double.class, double.class, double.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * String to int, shared by the hash wrapper and the length wrapper.
     */
    private static MethodType stringToIntType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static MethodType noArgsToIntType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Event to team, for the nextTeam wrapper.
     */
    private static MethodType eventToTeamType() {
        Class<?>[] parameters = {llIlIIIIlIIIllI.class};
        return MethodType.methodType(llIlIIIIlIIIllI.AstryxTeam.class, parameters);
    }

    /**
     * Player to UUID, shared by both UUID wrappers.
     */
    private static MethodType playerToUuidType() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(UUID.class, parameters);
    }

    /**
     * Map put shape: map, key and value in, previous value out.
     */
    private static MethodType mapPutType() {
        Class<?>[] parameters = {Map.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * long to boxed Long, for boxLong.
     */
    private static MethodType longToLongType() {
        Class<?>[] parameters = {long.class};
        return MethodType.methodType(Long.class, parameters);
    }

    /**
     * Parameters of the trail wrapper, with the event in front as the receiver.
     */
    private static MethodType applyEffectsType() {
        Class<?>[] parameters = {llIlIIIIlIIIllI.class, Location.class, Player.class, llIlIIIIlIIIllI.AstryxTeam.class,
                World.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Event, player and team, for the applyTeam wrapper.
     */
    private static MethodType applyTeamType() {
        Class<?>[] parameters = {llIlIIIIlIIIllI.class, Player.class, llIlIIIIlIIIllI.AstryxTeam.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Adds the long resonance value after the team, for the showResonance wrapper.
     */
    private static MethodType applyResonanceType() {
        Class<?>[] parameters = {llIlIIIIlIIIllI.class, Player.class, llIlIIIIlIIIllI.AstryxTeam.class, long.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Event to nothing, for the endEvent wrapper.
     */
    private static MethodType eventToVoidType() {
        Class<?>[] parameters = {llIlIIIIlIIIllI.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * String and index to char, for charAt.
     */
    private static MethodType stringIntToCharType() {
        Class<?>[] parameters = {String.class, int.class};
        return MethodType.methodType(char.class, parameters);
    }

    /**
     * Array, index and value to nothing, shared by all setCell wrappers.
     */
    private static MethodType arrayIntIntToVoidType() {
        Class<?>[] parameters = {AtomicIntegerArray.class, int.class, int.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Array and index to int, shared by all getCell wrappers.
     */
    private static MethodType arrayIntToIntType() {
        Class<?>[] parameters = {AtomicIntegerArray.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * No arguments and no result, shared by all spinWait wrappers.
     */
    private static MethodType noArgsToVoidType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Array, index, expected and update to boolean, shared by both compare-and-set wrappers.
     */
    private static MethodType arrayIntIntIntToBooleanType() {
        Class<?>[] parameters = {AtomicIntegerArray.class, int.class, int.class, int.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Every wrapper below follows this pattern. On first use it asks Linkage.site to build a call
     * site from the bootstrap handle, its own type and a per-wrapper number pair, then stores the
     * result, or the LinkageError raised, in its own cell (9 here). A resolution error is stored
     * rather than thrown, so it does not stop the direct call below. Any exception from that call
     * is rethrown unchanged through Linkage.pass.
     */
    private static void spawnOuterParticle(llIlIIIIlIIIllI event, World world, Location loc, Particle particle, int count,
            double offsetX, double offsetY, double offsetZ, double speed, Object data) {
        // cells.get returns null until some thread has stored an entry. The compare-and-set in
        // keep makes the first stored entry win if two threads race.
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 182, 63080), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            // Outer-ring particles go through the event's spawnParticleToAll.
            event.spawnParticleToAll(world, loc, particle, count, offsetX, offsetY, offsetZ, speed, data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10 wrapper around the polynomial hash.
     */
    private static int hashString(String str) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 184, 26771), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return $$drm_hash(str);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same as spawnOuterParticle but cached in cell 16; used for the inner ring.
     */
    private static void spawnInnerParticle(llIlIIIIlIIIllI event, World world, Location loc, Particle particle, int count,
            double offsetX, double offsetY, double offsetZ, double speed, Object data) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", spawnParticleType(), "", "", "", 182, 48879), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            event.spawnParticleToAll(world, loc, particle, count, offsetX, offsetY, offsetZ, speed, data);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17. It runs the atomic-array computation on every call, so the interval is recomputed
     * each time run asks for it.
     */
    private static int tickInterval() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToIntType(), "", "", "", 184, 39926), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return $$biased_lock_revoke0();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19. Asks the event for the next team to hand out.
     */
    private static llIlIIIIlIIIllI.AstryxTeam teamOf(llIlIIIIlIIIllI event) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventToTeamType(), "", "", "", 182, 6128), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return event.nextTeam();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20. Supplies the UUID key for playerTeams.
     */
    private static UUID uuidForTeams(Player player) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToUuidType(), "", "", "", 185, 28247), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return player.getUniqueId();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21. Makes the same call as uuidForTeams from a separate cell and supplies the key for
     * individualResonance.
     */
    private static UUID uuidForResonance(Player newPlayer) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerToUuidType(), "", "", "", 185, 30598), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return newPlayer.getUniqueId();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22. A raw Map put, so key and value types are not checked at compile time. It returns
     * the previous value, which run ignores.
     */
    private static Object mapPut(Map individualResonance, Object uuid, Object initialResonance) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapPutType(), "", "", "", 185, 4383), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return individualResonance.put(uuid, initialResonance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23. Boxes the value through Long.valueOf.
     */
    private static Long boxLong(long value) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", longToLongType(), "", "", "", 184, 56547), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return Long.valueOf(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24. Starts the player's trail from the circle centre through startTrail.
     */
    private static void applyEffects(llIlIIIIlIIIllI event, Location circleCenter, Player player, llIlIIIIlIIIllI.AstryxTeam team, World world) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyEffectsType(), "", "", "", 182, 13904), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            event.startTrail(circleCenter, player, team, world);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25. Forwards to the event's applyTeam.
     */
    private static void applyTeam(llIlIIIIlIIIllI event, Player player, llIlIIIIlIIIllI.AstryxTeam team) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyTeamType(), "", "", "", 182, 14555), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            event.applyTeam(player, team);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26. Forwards to showResonance with the given value.
     */
    private static void applyResonance(llIlIIIIlIIIllI event, Player player, llIlIIIIlIIIllI.AstryxTeam team, long value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", applyResonanceType(), "", "", "", 182, 7193), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            event.showResonance(player, team, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28. Calls teamsAssigned once the player list has been used up.
     */
    private static void endEvent(llIlIIIIlIIIllI event) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", eventToVoidType(), "", "", "", 182, 56733), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            event.teamsAssigned();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29. Gives the string length used as the hash loop bound, so a null string throws
     * NullPointerException there.
     */
    private static int stringLength(String str) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringToIntType(), "", "", "", 182, 10263), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }
        try {
            return str.length();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30. Reads the character at the index, once per hash step.
     */
    private static char charAt(String str, int index) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntToCharType(), "", "", "", 182, 48612), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }
        try {
            return str.charAt(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cells 31 to 37 back setCell1 to setCell7. Each is a plain set on the atomic array with its
     * own cached entry.
     */
    private static void setCell1(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 7581), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCell2(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 49673), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCell3(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 6108), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCell4(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 53684), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCell5(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 12588), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCell6(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 57521), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static void setCell7(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 20994), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 38. getCell1 and the other getCell wrappers each read one atomic cell.
     */
    private static int getCell1(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 11265), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(38, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int getCell2(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 32670), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(39, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 40. spinWait1 and the other spinWait wrappers each call Thread.onSpinWait, a scheduling
     * hint that does not change any result.
     */
    private static void spinWait1() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 42526), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(40, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 41. Used to set flag cell 10.
     */
    private static void setCell8(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 49530), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(41, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 42. A spin hint between setting cell 13 and the first wait loop.
     */
    private static void spinWait2() {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 25252), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(42, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 43. Runs only if the wait on flag cell 10 loops.
     */
    private static void spinWait3() {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 3976), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(43, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 44. Reads cell 5 for the addition.
     */
    private static int getCell3(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 45862), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(44, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 45. compareAndSet returns whether the swap happened, which decides whether the loop
     * that fills cell 2 retries.
     */
    private static boolean casCell1(AtomicIntegerArray array, int index, int expected, int update) {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntIntToBooleanType(), "", "", "", 182, 32431), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(45, null, error);
            }
        }
        try {
            return array.compareAndSet(index, expected, update);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 46. Runs only if that cell 2 swap fails.
     */
    private static void spinWait4() {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 65352), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(46, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 47. Sets flag cell 11.
     */
    private static void setCell9(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 10418), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(47, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 48. Reads cell 13 back.
     */
    private static int getCell4(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 17648), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(48, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 49. Writes cell 14.
     */
    private static void setCell10(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntToVoidType(), "", "", "", 182, 7166), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(49, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 50. A spin hint before the wait on flag cell 11.
     */
    private static void spinWait5() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 17547), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(50, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 51. Reads flag cell 11 for its wait loop.
     */
    private static int getCell5(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 15770), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(51, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 52. Runs only if that wait loops.
     */
    private static void spinWait6() {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 21102), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(52, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 53. A spin hint before cell 2 is read.
     */
    private static void spinWait7() {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 1543), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(53, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 54. Reads cell 2 for the XOR.
     */
    private static int getCell6(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 5732), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(54, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 55. Reads cell 6 for the XOR.
     */
    private static int getCell7(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 1999), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(55, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 56. Same as casCell1; fills cell 3.
     */
    private static boolean casCell2(AtomicIntegerArray array, int index, int expected, int update) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntIntIntToBooleanType(), "", "", "", 182, 16009), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(56, null, error);
            }
        }
        try {
            return array.compareAndSet(index, expected, update);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 57. Runs only if the cell 3 swap fails.
     */
    private static void spinWait8() {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgsToVoidType(), "", "", "", 184, 39432), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(57, null, error);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 58. Reads flag cell 12 for the last wait.
     */
    private static int getCell8(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 52381), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(58, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 59. Reads cell 3, the left side of the result.
     */
    private static int getCell9(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 7301), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(59, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 60. Reads cell 7, the amount subtracted.
     */
    private static int getCell10(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", arrayIntToIntType(), "", "", "", 182, 39918), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(60, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Per-slot cache of resolution outcomes. Each entry holds either a resolved value or the
     * LinkageError that resolution raised, and a stored entry is never replaced.
     */
    private static final class Linkage {
        /**
         * 61 slots, indexed by the cell numbers the methods above use (1 to 60). Any number of 61
         * or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(61);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty slot and then reads it back, so a caller that lost a
         * race receives the winner's entry rather than its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * If an error is stored, it is thrown on every call, so a failed resolution fails the same
         * way each time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap with the caller lookup, name, type and the five extra arguments,
         * then requires a CallSite whose target type equals the requested type exactly. Errors
         * pass through unchanged. Other exceptions, including the ClassCastException and
         * WrongMethodTypeException raised here, become BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, MethodHandles.Lookup caller, String name, MethodType type, String owner, String methodName, String methodType, int tag, int args) {
            try {
                Object site = bootstrap.invokeWithArguments(caller, name, type, owner, methodName, methodType, tag, args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite)site).getTarget().type().equals(type)) {
                    throw new WrongMethodTypeException();
                }

                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Variant for constant values. It requires a bootstrap that takes at least two parameters
         * with a Lookup first, then passes the bootstrap's result through identity(type), which
         * converts it to the requested class. Error handling matches site.
         */
        static Object constant(MethodHandle bootstrap, MethodHandles.Lookup caller, String name, Class<?> type, String owner, String methodName, String methodType, int tag, int args) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(caller, name, type, owner, methodName, methodType, tag, args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError. A LinkageError cause is
         * returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
                if (cause instanceof IllegalAccessException) {
                    error = new IllegalAccessError(cause.getMessage());
                }

                if (cause instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(cause.getMessage());
                }

                if (cause instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(cause.getMessage());
                }

                // The new error's cause is the original cause when there is one, otherwise the
                // reflective exception itself.
                error.initCause(cause.getCause() == null ? cause : cause.getCause());
                return error;
            }
        }

        /**
         * Rethrows any Throwable, checked or not, without wrapping: the cast to T is erased, so
         * nothing is checked at run time. It never returns. The RuntimeException return type lets
         * callers write throw pass(thrown), so the compiler treats the catch block as ending
         * there.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
