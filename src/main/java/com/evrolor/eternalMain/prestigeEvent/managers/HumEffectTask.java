/*
 * Plays one round of hum to a single player. Each run sends the beacon ambient sound from the
 * scheduler owner's event center at the given volume and pitch 0.5. When a roll is below 0.1, it
 * also plays an amethyst chime at the player's stored location, with its pitch taken from a second
 * roll. The player, volume and location are fixed at construction, while the center is read
 * through the scheduler on every run. The rolls and the chime go through call sites linked on
 * first use via $$indy_bootstrap and cached per class in Linkage's four cells.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Plays the beacon ambient sound to a player from the event center,
 * now and then followed by an amethyst chime.
 */
class HumEffectTask extends BukkitRunnable {

    final Player player;
    final float volume;
    /**
     * Where the chime plays; the beacon sound plays from the event center instead.
     */
    final Location playerLoc;
    /**
     * Only used to reach owner.eventCenter at run time, so later runs pick up a changed center.
     */
    final HumTask scheduler;

    HumEffectTask(HumTask scheduler, Player player, float volume, Location playerLoc) {
        this.scheduler = scheduler;
        this.player = player;
        this.volume = volume;
        this.playerLoc = playerLoc;
    }

    @Override
    public void run() {
        player.playSound(scheduler.owner.eventCenter, Sound.BLOCK_BEACON_AMBIENT, volume, 0.5f);
        // Only a roll strictly below 0.1 plays the chime, and only then is the pitch roll taken.
        if (chanceRoll() < 0.1) {
            // With volume 1.0 and a pitch roll of 0.4, the chime plays at volume 0.3 and pitch 0.5
            // + 0.4 × 0.5 = 0.7.
            playChime(player, playerLoc, Sound.BLOCK_AMETHYST_BLOCK_CHIME, volume * 0.3f, 0.5f + (float) pitchRoll() * 0.5f);
        }
    }

    /**
     * XORs each char with the key and its index, and a second pass with the same key restores the
     * input. The cast to char keeps the low 16 bits.
     */
    private static String decrypt(String encrypted, int key) {
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Decodes class, method and descriptor with the key, loads the class through the caller's
     * loader and picks the lookup by tag. The handle is adapted with asType to the requested type.
     * Any failure, an unknown tag included, is wrapped in a RuntimeException, which Linkage.site
     * turns into a BootstrapMethodError.
     */
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup caller, String name, java.lang.invoke.MethodType type, String classEnc, String methodEnc, String descEnc, int tag, int key) {
        try {
            String cls = decrypt(classEnc, key);
            String mtd = decrypt(methodEnc, key);
            String dsc = decrypt(descEnc, key);
            Class<?> owner = Class.forName(cls, true, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodType mt = java.lang.invoke.MethodType.fromMethodDescriptorString(dsc, caller.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle mh;
            // The sites here pass 184 (0xB8, static lookup) and 185 (0xB9, which takes the virtual
            // lookup like 0xB6).
            switch (tag) {
                case 0xB6: mh = caller.findVirtual(owner, mtd, mt); break;
                case 0xB7: mh = caller.findSpecial(owner, mtd, mt, caller.lookupClass()); break;
                case 0xB8: mh = caller.findStatic(owner, mtd, mt); break;
                case 0xB9: mh = caller.findVirtual(owner, mtd, mt); break;
                default: throw new Error();
            }
            return new java.lang.invoke.ConstantCallSite(mh.asType(type));
        } catch (Throwable e) { throw new RuntimeException(e); }
    }

    /**
     * Cell 0 is linked on the first call and reused after that. A link failure is cached and
     * rethrown on every later call.
     */
    private static double chanceRoll() {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", doubleType(),
                        "\u19c9\u19c3\u19d7\u19c1\u1989\u19ca\u19c4\u19ca\u19cc\u1984\u19e4\u19c9\u19db\u19c6",
                        "\u19d1\u19c3\u19cf\u19c4\u19c8\u19cb", "\u198b\u198b\u19e5", 184, 6563), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // The (double) cast keeps invokeExact's type ()double, equal to doubleType(); any
            // other call type throws WrongMethodTypeException.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the $$indy_bootstrap handle for all sites here. A reflective failure is turned
     * into a LinkageError by failure so it can be cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(HumEffectTask.class, "$$indy_bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match $$indy_bootstrap's parameters exactly, or findStatic cannot find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType doubleType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Cell 2 is linked with tag 185 and type chimeType().
     */
    private static void playChime(Player p, Location loc, Sound s, float vol, float pitch) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", chimeType(),
                        "\uc5ae\uc5b2\uc5a4\uc5ec\uc5a7\uc5b1\uc5ac\uc5ad\uc5a0\uc5bc\uc5e5\uc5af\uc5a3\uc5b8\uc5a6\uc5ba\uc5a8\uc5fe\uc583\uc5be\uc5b4\uc5ad\uc5b2\uc5a4",
                        "\uc5b1\uc5ac\uc5a2\uc5bb\uc596\uc5ab\uc5b2\uc5a8\uc5ad",
                        "\uc5e9\uc58c\uc5ac\uc5b0\uc5a2\uc5eb\uc5a5\uc5b3\uc5a2\uc5a3\uc5a2\uc5be\uc5e2\uc580\uc5a0\uc5ad\uc5b0\uc5a4\uc5ba\uc5bd\uc5bb\uc5ef\uc59b\uc5b9\uc5ab\uc5bf\uc5f4\uc5b8\uc5a8\uc5b7\uc5b4\uc5b7\uc595\uc5cf\uc5b0\uc58d\uc590\uc58a\uc583\uc5dd\uc5af\uc5ae\uc5c2\uc5bc",
                        185, 50625), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        // invokeExact needs exactly (Player, Location, Sound, float, float) and a void result. A
        // double passed for vol or pitch would throw WrongMethodTypeException.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, loc, s, vol, pitch);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType chimeType() {
        Class<?>[] parameters = {Player.class, Location.class, Sound.class, float.class, float.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 3 is a separate site from chanceRoll's, linked from its own strings and key. It returns
     * a double through the same ()double call type.
     */
    private static double pitchRoll() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", doubleType(),
                        "\u4f2e\u4f24\u4f30\u4f26\u4f6e\u4f2d\u4f23\u4f2d\u4f2b\u4f63\u4f03\u4f2e\u4f3c\u4f21",
                        "\u4f36\u4f24\u4f28\u4f23\u4f2f\u4f2c", "\u4f6c\u4f6c\u4f02", 184, 20292), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Call sites linked lazily through $$indy_bootstrap, one cell each;
     * a link failure is kept and rethrown on every later use.
     */
    private static final class Linkage {
        /**
         * Slot 0 is chanceRoll, 1 the bootstrap handle, 2 playChime and 3 pitchRoll; null means
         * not linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first Linkage stored for a cell stays. A thread that loses the race gets
            // the stored one back, so all callers share it.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // The same stored error instance is rethrown on every call.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the requested MethodType, and the site's target must have exactly that
         * type. Errors pass through unchanged, and other throwables become a BootstrapMethodError,
         * which callers catch as a LinkageError and cache.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the exception type picks the error,
         * with IncompatibleClassChangeError as the fallback. An IllegalAccessException with no
         * cause becomes an IllegalAccessError whose cause is that exception.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without declaring it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
