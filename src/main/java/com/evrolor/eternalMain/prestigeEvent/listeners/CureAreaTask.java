/*
 * Scans a box around the beam location, hands nearby villagers and dropped items to the owner, and
 * tells players near the beam that a cure is due, at most once every three seconds per player.
 * run() drives the scan. Each call it makes to the plugin, the world, the owner or the JDK goes
 * through a private static helper. That helper first fills its own slot of the shared
 * Linkage.cells array, using the handle from bootstrapHandle, then makes the call directly and
 * rethrows any failure unchanged. The only mutable state the task writes is
 * owner.cureMsgCooldowns, keyed by player UUID, plus the once-filled slot array.
 */
package com.evrolor.eternalMain.prestigeEvent.listeners;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;
import com.evrolor.eternalMain.prestigeEvent.managers.IIIllIIlIIlIIIl;
import com.evrolor.eternalMain.prestigeEvent.managers.lIlIlllIIlIllII;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * A BukkitRunnable whose work is all in run(). How often it runs depends on how the owner
 * schedules it.
 */
class CureAreaTask extends BukkitRunnable {

    /**
     * Supplies the plugin, the villager and item handlers and the per-player message cooldown map
     * that run() reads and writes.
     */
    final IIIlIlIlIIIlIlI owner;

    CureAreaTask(IIIlIlIlIIIlIlI owner) {
        this.owner = owner;
    }

    /**
     * Does one pass over the entities near the beam. If there is no beam location, nothing happens
     * on that pass.
     */
    @Override
    public void run() {

        // The beam manager is fetched again on every pass, so a beam that moves or is cleared is
        // seen on the next run.
        lIlIlllIIlIllII beamSource = resolveBeamSource(owner.plugin);
        Location beamLocation = beamSource.getBeamLocation();
        if (beamLocation != null) {

            // Bukkit's getNearbyEntities takes half-extents, so the searched box is 6 blocks wide,
            // 20 tall and 6 deep, centred on the beam location.
            Iterator iterator = nearbyEntities(getWorld(beamLocation), beamLocation, 3.0, 10.0, 3.0).iterator();

            while (iterator.hasNext()) {
                // The collection comes back raw, so each element is cast to Entity here.
                Entity entity = (Entity) nextElement(iterator);

                // The three instanceof checks are independent rather than else-if, so one entity
                // can reach more than one branch if it matches more than one type.
                if (entity instanceof Villager villager) {
                    handleVillager(owner, villager);
                }

                if (entity instanceof Item item) {
                    handleItem(owner, item);
                }

                // Players are not handed to the owner. They only get a message, and only while the
                // cure manager reports a cure as due for them.
                if (entity instanceof Player player) {

                    IIIllIIlIIlIIIl cureManager = getCureManager(owner.plugin);
                    if (isCureDue(cureManager, player)) {

                        long now = currentTime();

                        // A player with no entry gets 0 as the last message time, so the first
                        // check always passes, because now minus 0 is far above 3000.
                        long lastMessage = unboxLong(((Long) mapGet(owner.cureMsgCooldowns,
                                getPlayerId(player), boxLong(0L))));// Anti-spam for message

                        // Example: last message at 10,000 ms, this pass at 12,500 ms, gives 2,500,
                        // which is less than 3,000, so no message. A pass at 13,000 ms sends the
                        // message and stores 13,000.
                        if (now - lastMessage >= 3000) {

                            sendCureMessage(findCureManager(owner.plugin), player);
                            // The timestamp is stored only after the message call returns. If
                            // sending throws, nothing is recorded and the next pass tries again.
                            owner.cureMsgCooldowns.put(getPlayerKey(player), boxCooldownTime(now));
                        }
                    }
                }
            }
        }
    }

    /**
     * XORs each character with k ^ i, so the mask changes with the position. Running it twice with
     * the same k gives back the input.
     */
    private static String decrypt(String s, int k) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] ^= k ^ i;
        return new String(c);
    }

    // Resolves a call site from an encoded owner class, method name and descriptor.
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType type,
            String cls, String mtd, String desc, int kind, int k) {
        try {
            // Class name, method name and descriptor all arrive masked with the same k and are
            // unmasked before use.
            String c = decrypt(cls, k), m = decrypt(mtd, k), d = decrypt(desc, k);

            // The class is loaded and initialised through the caller's class loader, so it must be
            // visible from this class's loader.
            Class<?> clz = Class.forName(c, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(d, caller.lookupClass().getClassLoader());
            MethodHandle mh;
            // The kind values are the JVM opcode numbers: 184 invokestatic, 182 invokevirtual, 185
            // invokeinterface, 183 invokespecial. Interface and virtual calls both resolve through
            // findVirtual.
            switch (kind) {
                case 184:
                    mh = caller.findStatic(clz, m, mt);
                    break;
                case 182:
                case 185:
                    mh = caller.findVirtual(clz, m, mt);
                    break;
                case 183:
                    // findSpecial binds the call to the caller's own class as the special caller,
                    // which the lookup requires for invokespecial semantics.
                    mh = caller.findSpecial(clz, m, mt, caller.lookupClass());
                    break;
                // Any other kind fails at once. The catch below wraps this Error like every other
                // failure.
                default:
                    throw new Error();
            }
            // asType adapts the handle to the requested call-site type. A ConstantCallSite keeps
            // that target for good.
            return new ConstantCallSite(mh.asType(type));
        } catch (Throwable e) {
            // Checked and unchecked failures alike leave here as a RuntimeException carrying the
            // original as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Slot 0. Shows the pattern every helper below follows: if its slot is empty, link through the
     * bootstrap handle and store the result, or store the LinkageError; then make the plain call.
     */
    private static lIlIlllIIlIllII resolveBeamSource(PrestigeEvent plugin) {
        Linkage insn = Linkage.cells.get(0);
        // Two threads can both see null here. Linkage.keep lets only the first stored record stay,
        // so both end up with the same one.
        if (insn == null) try {
            insn = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                    "", beamSourceType(), "",
                    "", "", 182, 29991), null);
        } catch (LinkageError e) {
            // An error from bootstrapHandle().get() also lands here, since it is a LinkageError,
            // so a failed bootstrap lookup is recorded in this slot too.
            insn = Linkage.keep(0, null, e);
        }
        // Whatever the slot now holds, the beam manager is fetched with a direct call. Its
        // exceptions pass through unwrapped.
        try {
            return plugin.getBeamManager();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Slot 1 holds the bootstrap MethodHandle that every other slot links through. It is looked up
     * once and shared.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage insn = Linkage.cells.get(1);
        if (insn == null) try {
            insn = Linkage.keep(1,
                    MethodHandles.lookup().findStatic(CureAreaTask.class, "",
                            bootstrapType()),
                    null);
        } catch (ReflectiveOperationException e) {
            // Reflective lookup failures are turned into the matching LinkageError by failure() so
            // they can be stored and rethrown as an Error.
            insn = Linkage.keep(1, null, Linkage.failure(e));
        } catch (LinkageError e) {
            insn = Linkage.keep(1, null, e);
        }
        // get() rethrows a stored error, so once the lookup has failed, each later caller gets the
        // same error again.
        return (MethodHandle) insn.get();
    }

    /**
     * Mirrors the parameter list of $$indy_bootstrap: lookup, name, call-site type, three masked
     * strings, the kind and the mask key.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class,
                new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                        String.class, int.class, int.class });
    }

    /**
     * The call-site type for slot 0. Linkage.link checks the call site it gets back against this
     * exact type.
     */
    private static MethodType beamSourceType() {
        return MethodType.methodType(lIlIlllIIlIllII.class, new Class<?>[] { PrestigeEvent.class });
    }

    /**
     * Slot 2, an interface-kind link (185). The call forwards the three half-extents to
     * World.getNearbyEntities unchanged.
     */
    private static Collection nearbyEntities(World world, Location location, double x, double y, double z) {
        Linkage insn = Linkage.cells.get(2);
        if (insn == null) try {
            insn = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                    "", nearbyEntitiesType(), "",
                    "", "", 185, 61070), null);
        } catch (LinkageError e) {
            insn = Linkage.keep(2, null, e);
        }
        try {
            return world.getNearbyEntities(location, x, y, z);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType nearbyEntitiesType() {
        return MethodType.methodType(Collection.class,
                new Class<?>[] { World.class, Location.class, double.class, double.class, double.class });
    }

    /**
     * Slot 3 returns the world of the beam location, which run() needs before it can search for
     * entities.
     */
    private static World getWorld(Location w) {
        Linkage insn = Linkage.cells.get(3);
        if (insn == null) try {
            insn = Linkage.keep(3,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            getWorldType(), "", "",
                            "", 182, 44831),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(3, null, e);
        }
        try {
            return w.getWorld();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType getWorldType() {
        return MethodType.methodType(World.class, new Class<?>[] { Location.class });
    }

    /**
     * Slot 4 advances the raw iterator. Running out of elements surfaces here as the iterator's
     * own exception, unwrapped.
     */
    private static Object nextElement(Iterator iterator) {
        Linkage insn = Linkage.cells.get(4);
        if (insn == null) try {
            insn = Linkage.keep(4,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            nextObjectType(), "", "",
                            "",
                            185, 51183),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(4, null, e);
        }
        try {
            return iterator.next();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType nextObjectType() {
        return MethodType.methodType(Object.class, new Class<?>[] { Iterator.class });
    }

    /**
     * Slot 5 passes each villager found to the owner's handler.
     */
    private static void handleVillager(IIIlIlIlIIIlIlI owner, Villager villager) {
        Linkage insn = Linkage.cells.get(5);
        if (insn == null) try {
            insn = Linkage.keep(5,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            handleVillagerType(), "", "",
                            "", 182, 19011),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(5, null, e);
        }
        try {
            owner.handleVillager(villager);
            return;
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType handleVillagerType() {
        return MethodType.methodType(void.class,
                new Class<?>[] { IIIlIlIlIIIlIlI.class, Villager.class });
    }

    private static void handleItem(IIIlIlIlIIIlIlI owner, Item item) {
        Linkage insn = Linkage.cells.get(6);
        if (insn == null) try {
            insn = Linkage.keep(6,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "", handleItemType(), "",
                            "", "",
                            182, 1519),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(6, null, e);
        }
        try {
            owner.handleItem(item);
            return;
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType handleItemType() {
        return MethodType.methodType(void.class,
                new Class<?>[] { IIIlIlIlIIIlIlI.class, Item.class });
    }

    /**
     * Slot 7 asks the cure manager whether this player is currently due. A false result skips the
     * cooldown logic entirely.
     */
    private static boolean isCureDue(IIIllIIlIIlIIIl manager, Player player) {
        Linkage insn = Linkage.cells.get(7);
        if (insn == null) try {
            insn = Linkage.keep(7,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "", isCureDueType(), "",
                            "",
                            "", 182, 53121),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(7, null, e);
        }
        try {
            return manager.isCureDue(player);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType isCureDueType() {
        return MethodType.methodType(boolean.class,
                new Class<?>[] { IIIllIIlIIlIIIl.class, Player.class });
    }

    /**
     * Slot 8 returns the plugin's challenge task manager, which run() uses for the due check.
     */
    private static IIIllIIlIIlIIIl getCureManager(PrestigeEvent plugin) {
        Linkage insn = Linkage.cells.get(8);
        if (insn == null) try {
            insn = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                    "", getCureManagerType(), "",
                    "",
                    "", 182, 10243), null);
        } catch (LinkageError e) {
            insn = Linkage.keep(8, null, e);
        }
        try {
            return plugin.getChallengeTaskManager();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType getCureManagerType() {
        return MethodType.methodType(IIIllIIlIIlIIIl.class, new Class<?>[] { PrestigeEvent.class });
    }

    /**
     * Slot 9 is the only static-kind JDK link besides the Long boxing. It supplies the wall-clock
     * milliseconds compared against the 3000 ms cooldown.
     */
    private static long currentTime() {
        Linkage insn = Linkage.cells.get(9);
        if (insn == null) try {
            insn = Linkage.keep(9,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            currentTimeType(), "", "",
                            "", 184, 20998),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(9, null, e);
        }
        try {
            return System.currentTimeMillis();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType currentTimeType() {
        return MethodType.methodType(long.class, new Class<?>[] {});
    }

    private static UUID getPlayerId(Player player) {
        Linkage insn = Linkage.cells.get(10);
        if (insn == null) try {
            insn = Linkage.keep(10,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            getPlayerIdType(), "", "",
                            "", 185, 23159),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(10, null, e);
        }
        try {
            return player.getUniqueId();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType getPlayerIdType() {
        return MethodType.methodType(UUID.class, new Class<?>[] { Player.class });
    }

    /**
     * Slot 11 unboxes the cooldown timestamp. A null value here would throw, and that exception
     * passes straight through.
     */
    private static long unboxLong(Long value) {
        Linkage insn = Linkage.cells.get(11);
        if (insn == null) try {
            insn = Linkage.keep(11,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            unboxLongType(), "", "",
                            "", 182, 18229),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(11, null, e);
        }
        try {
            return value.longValue();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType unboxLongType() {
        return MethodType.methodType(long.class, new Class<?>[] { Long.class });
    }

    /**
     * Slot 12 reads the cooldown map with the supplied default. It goes through the Map interface,
     * hence the interface kind (185).
     */
    private static Object mapGet(Map map, Object key, Object defaultValue) {
        Linkage insn = Linkage.cells.get(12);
        if (insn == null) try {
            insn = Linkage.keep(12,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            mapGetType(), "", "",
                            "",
                            185, 12664),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(12, null, e);
        }
        try {
            return map.getOrDefault(key, defaultValue);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType mapGetType() {
        return MethodType.methodType(Object.class,
                new Class<?>[] { Map.class, Object.class, Object.class });
    }

    /**
     * Slot 13 boxes the default of 0 so it can be passed to getOrDefault.
     */
    private static Long boxLong(long value) {
        Linkage insn = Linkage.cells.get(13);
        if (insn == null) try {
            insn = Linkage.keep(13,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            boxLongType(), "", "",
                            "", 184, 48621),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(13, null, e);
        }
        try {
            return Long.valueOf(value);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType boxLongType() {
        return MethodType.methodType(Long.class, new Class<?>[] { long.class });
    }

    /**
     * Slot 14 sends the cure message. The manager is passed in by run() from findCureManager.
     */
    private static void sendCureMessage(IIIllIIlIIlIIIl manager, Player player) {
        Linkage insn = Linkage.cells.get(14);
        if (insn == null) try {
            insn = Linkage.keep(14,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "", sendCureMessageType(), "",
                            "", "",
                            182, 21295),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(14, null, e);
        }
        try {
            manager.sendCureMessage(player);
            return;
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    private static MethodType sendCureMessageType() {
        return MethodType.methodType(void.class,
                new Class<?>[] { IIIllIIlIIlIIIl.class, Player.class });
    }

    /**
     * Slot 15 fetches the same challenge task manager as slot 8, but through its own slot and
     * link.
     */
    private static IIIllIIlIIlIIIl findCureManager(PrestigeEvent plugin) {
        Linkage insn = Linkage.cells.get(15);
        if (insn == null) try {
            insn = Linkage.keep(15,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "", getCureManagerType(), "", "",
                            "", 182, 33412),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(15, null, e);
        }
        try {
            return plugin.getChallengeTaskManager();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Slot 16 produces the key that the new timestamp is stored under, the same UUID that slot 10
     * reads with.
     */
    private static UUID getPlayerKey(Player player) {
        Linkage insn = Linkage.cells.get(16);
        if (insn == null) try {
            insn = Linkage.keep(16,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            getPlayerIdType(), "", "",
                            "", 185, 9512),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(16, null, e);
        }
        try {
            return player.getUniqueId();
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Slot 17 boxes the send time before it goes into the cooldown map.
     */
    private static Long boxCooldownTime(long time) {
        Linkage insn = Linkage.cells.get(17);
        if (insn == null) try {
            insn = Linkage.keep(17,
                    Linkage.link(bootstrapHandle(), MethodHandles.lookup(),
                            "",
                            boxLongType(), "", "",
                            "", 184, 63553),
                    null);
        } catch (LinkageError e) {
            insn = Linkage.keep(17, null, e);
        }
        try {
            return Long.valueOf(time);
        } catch (Throwable th) {
            throw Linkage.pass(th);
        }
    }

    /**
     * Per-slot record of a linking attempt: either a value (a call site or handle) or the
     * LinkageError it failed with.
     */
    private static final class Linkage {

        /**
         * Eighteen slots, indexed 0 to 17 by the helpers above. A slot stays null until its helper
         * first runs.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int slot, Object value, LinkageError error) {
            // compareAndSet only writes into an empty slot. Reading the slot back returns the
            // winning record even when this thread lost the race.
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }

        /**
         * Stored errors are rethrown on every access, not only the first, so a failed link keeps
         * failing the same way.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Runs the bootstrap with args in its parameter order, so args[2] is the requested
         * MethodType.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) throw new ClassCastException();
                // Rejects a call site whose target type differs even slightly from the requested
                // one, for example int where long was asked.
                if (!((CallSite) made).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        /**
         * Like link, but returns the bootstrap's result after passing it through an identity
         * handle of the class in args[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters, with a Lookup first, before it
                // is invoked at all.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable x) {
                throw new BootstrapMethodError(x);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // If reflection already wrapped a LinkageError, that error is reused as is.
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError failure = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) failure = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) failure = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) failure = new NoSuchFieldError(e.getMessage());
            // Each check below the default overwrites it, so the most specific matching error is
            // the one kept. Its cause is the underlying cause, or the exception itself when there
            // is none.
            failure.initCause(e.getCause() == null ? e : e.getCause());
            return failure;
        }

        /**
         * The unchecked cast lets T be inferred as RuntimeException at each call site, so any
         * Throwable, checked or not, is rethrown without being declared or wrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            // This never returns normally. The RuntimeException return type only lets callers
            // write throw pass(th) so that the code after it counts as unreachable.
            throw (T) x;
        }
    }
}
