/*
 * Runs as a repeating Bukkit task that, while its CubeManager's cube is active, chains each player
 * in the event world who comes within 40 blocks of the cube, and chains each player only once. run
 * reads the manager's cubeActive, cubeLocation, eventWorld and chainedPlayers fields and calls
 * back into its chainPlayer method, so the task and the manager share that state. Most calls in
 * run go through private static helpers. On first use, each helper links a call site through a
 * reflective bootstrap and caches the result in a shared slot array, then makes the plain call.
 * Throwables from the plain call are rethrown unchanged, even checked ones.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class ChainPlayersTask extends BukkitRunnable {
    /**
     * The manager whose state is read on each tick and whose chainPlayer is invoked. It is set
     * once, in the constructor.
     */
    final CubeManager outer;

    ChainPlayersTask(CubeManager outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // The guard comes first so that a task outliving its cube stops itself instead of
        // measuring against a null location. The return is needed because cancelling only stops
        // future runs.
        if (!outer.cubeActive || outer.cubeLocation == null || outer.eventWorld == null) {
            cancelTask(this);
            return;
        }

        // Raw iteration over the world's player list; each element is cast to Player below.
        Iterator iterator = playersOf(outer.eventWorld).iterator();
        while (hasNext(iterator)) {
            Player p = (Player) next(iterator);
            // Membership is by UUID, which makes chaining one-shot: a player who walks away and
            // comes back is skipped while their id stays in the set.
            if (containsSet(outer.chainedPlayers, uniqueIdOf(p)))
                continue;

            // Location.distance takes a square root, and the test below is inclusive. A player
            // exactly 40.0 blocks away is chained; one at 40.5 is not.
            double dist = distanceBetween(p.getLocation(), outer.cubeLocation);
            if (dist <= 40) {
                // The id is recorded before chainPlayer runs, so a player whose chaining throws is
                // still marked and is not retried on later ticks.
                addToSet(outer.chainedPlayers, uniqueIdOf2(p));
                chain(outer, p);
            }
        }
    }

    // XORs every character with the key and its own index
    private static String decryptString(String encrypted, int key) {
        char[] chars = encrypted.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Builds a fixed call site from encoded strings. All three strings are decoded with the same
     * key, the target class is loaded through the lookup class's loader, and a method handle is
     * resolved.
     */
    public static java.lang.invoke.CallSite $$indy_bootstrap(java.lang.invoke.MethodHandles.Lookup lookup, String name,
            java.lang.invoke.MethodType methodType,
            String encodedClass, String encodedMethod, String encodedDesc, int opcode, int key) {
        try {
            String className = decryptString(encodedClass, key);
            String methodName = decryptString(encodedMethod, key);
            String descriptor = decryptString(encodedDesc, key);
            Class<?> targetClass = Class.forName(className, true, lookup.lookupClass().getClassLoader());
            java.lang.invoke.MethodType actualType = java.lang.invoke.MethodType.fromMethodDescriptorString(descriptor,
                    lookup.lookupClass().getClassLoader());
            java.lang.invoke.MethodHandle base;
            // The opcode chooses the lookup kind. 184 is static, 182 and 185 both use findVirtual,
            // and 183 is a special lookup bound to the caller class. Any other value fails.
            switch (opcode) {
                case 184:
                    base = lookup.findStatic(targetClass, methodName, actualType);
                    break;
                case 182:
                    base = lookup.findVirtual(targetClass, methodName, actualType);
                    break;
                case 183:
                    base = lookup.findSpecial(targetClass, methodName, actualType, lookup.lookupClass());
                    break;
                case 185:
                    base = lookup.findVirtual(targetClass, methodName, actualType);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the handle to the call site's declared type. An incompatible type
            // throws here, and that error, like any lookup failure, reaches the caller wrapped in
            // a RuntimeException.
            return new java.lang.invoke.ConstantCallSite(base.asType(methodType));
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    private static List playersOf(World world) {
        // Slot 0 is filled at most once. A LinkageError during linking is stored in the slot
        // rather than thrown, and the call below runs in either case.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        worldPlayersType(), "", "", "", 185, 22863), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(0, null, t);
            }
        }
        try {
            return world.getPlayers();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Resolves a static method of this class with the bootstrap signature and caches it in slot 1.
     * A lookup failure is turned into a LinkageError and cached, so every later get rethrows it,
     * and each helper then stores that error in its own slot.
     */
    private static MethodHandle bootstrap() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(ChainPlayersTask.class,
                                "",
                                bootstrapType()),
                        null);
            } catch (ReflectiveOperationException t) {
                linked = Linkage.keep(1, null, Linkage.failure(t));
            } catch (LinkageError t) {
                linked = Linkage.keep(1, null, t);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The parameters mirror $$indy_bootstrap: lookup, name, type, three encoded strings,
        // opcode and key.
        Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class,
                String.class, String.class, String.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType worldPlayersType() {
        Class<?>[] parameters = new Class<?>[] { World.class };
        return MethodType.methodType(List.class, parameters);
    }

    private static boolean hasNext(Iterator arg0) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // 185 makes the bootstrap resolve Iterator.hasNext through findVirtual.
                linked = Linkage.keep(2, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        hasNextType(), "", "", "", 185, 6282), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(2, null, t);
            }
        }
        try {
            return arg0.hasNext();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType hasNextType() {
        Class<?>[] parameters = new Class<?>[] { Iterator.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Object next(Iterator arg0) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                // next returns Object because the iterator is raw; the caller casts the result to
                // Player.
                linked = Linkage.keep(3, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        nextType(), "", "", "", 185, 31890), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(3, null, t);
            }
        }
        try {
            return arg0.next();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType nextType() {
        Class<?>[] parameters = new Class<?>[] { Iterator.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static boolean containsSet(Set arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // The key differs per helper, so each slot decodes its own strings.
                linked = Linkage.keep(4, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        containsType(), "", "", "", 185, 55011), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(4, null, t);
            }
        }
        try {
            return arg0.contains(arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType containsType() {
        Class<?>[] parameters = new Class<?>[] { Set.class, Object.class };
        return MethodType.methodType(boolean.class, parameters);
    }

    private static UUID uniqueIdOf(Player arg0) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                // Slot 5 serves the membership check in run; uniqueIdOf2 links the same method in
                // its own slot 8.
                linked = Linkage.keep(5, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        uniqueIdType(), "", "", "", 185, 63506), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(5, null, t);
            }
        }
        try {
            return arg0.getUniqueId();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType uniqueIdType() {
        Class<?>[] parameters = new Class<?>[] { Player.class };
        return MethodType.methodType(UUID.class, parameters);
    }

    private static double distanceBetween(Location arg0, Location arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                // 182 is used here because Location is a class and not an interface.
                linked = Linkage.keep(6, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        distanceType(), "", "", "", 182, 24575), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(6, null, t);
            }
        }
        try {
            return arg0.distance(arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType distanceType() {
        Class<?>[] parameters = new Class<?>[] { Location.class, Location.class };
        return MethodType.methodType(double.class, parameters);
    }

    private static boolean addToSet(Set arg0, Object arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                // containsType is reused because Set.add and Set.contains share the (Set, Object)
                // to boolean shape.
                linked = Linkage.keep(7, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        containsType(), "", "", "", 185, 30241), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(7, null, t);
            }
        }
        try {
            return arg0.add(arg1);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static UUID uniqueIdOf2(Player arg0) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        uniqueIdType(), "", "", "", 185, 62349), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(8, null, t);
            }
        }
        try {
            return arg0.getUniqueId();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void chain(CubeManager self, Player p) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                // The manager arrives as a parameter, so the handle type takes CubeManager as its
                // first argument.
                linked = Linkage.keep(9, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        chainType(), "", "", "", 182, 57185), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(9, null, t);
            }
        }
        try {
            self.chainPlayer(p);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType chainType() {
        Class<?>[] parameters = new Class<?>[] { CubeManager.class, Player.class };
        return MethodType.methodType(void.class, parameters);
    }

    private static void cancelTask(ChainPlayersTask task) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                // Linking happens even on this path, which runs at most once per task because the
                // task is then cancelled.
                linked = Linkage.keep(10, Linkage.site(bootstrap(), MethodHandles.lookup(), "",
                        cancelType(), "", "", "", 182, 31142), null);
            } catch (LinkageError t) {
                linked = Linkage.keep(10, null, t);
            }
        }
        try {
            task.cancel();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType cancelType() {
        Class<?>[] parameters = new Class<?>[] { ChainPlayersTask.class };
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Holds the result of one linking attempt: either a value or the error it raised.
     */
    private static final class Linkage {
        /**
         * Eleven slots, indices 0 to 10. Index 1 holds the bootstrap handle and each other index
         * belongs to one helper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first result. A thread that loses a race reads the
            // winner's entry, so every caller sees the same outcome for a slot.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The arguments are the lookup, the name and the MethodType at index 2, followed by the
         * bootstrap's extra arguments. The result must be a CallSite whose target type equals that
         * MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... a) {
            try {
                Object site = bootstrap.invokeWithArguments(a);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(a[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... a) {
            try {
                // The handle must take at least two parameters, with a Lookup first.
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the class at a[2] checks the bootstrap's result against
                // that type before returning it.
                return MethodHandles.identity((Class<?>) a[2]).invoke(bootstrap.invokeWithArguments(a));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException x) {
            // A LinkageError cause is returned as it is. Otherwise the exception type is mapped to
            // the matching error, with IncompatibleClassChangeError as the fallback.
            if (x.getCause() instanceof LinkageError)
                return (LinkageError) x.getCause();
            LinkageError initError = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException)
                initError = new IllegalAccessError(x.getMessage());
            if (x instanceof NoSuchMethodException)
                initError = new NoSuchMethodError(x.getMessage());
            if (x instanceof NoSuchFieldException)
                initError = new NoSuchFieldError(x.getMessage());
            // The cause is set to the original cause when present, or else to the exception
            // itself.
            initError.initCause(x.getCause() == null ? x : x.getCause());
            return initError;
        }

        /**
         * The cast to T is erased, so any Throwable is rethrown unchanged without being declared.
         * The RuntimeException return type lets callers write throw pass(t), but the method never
         * returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
