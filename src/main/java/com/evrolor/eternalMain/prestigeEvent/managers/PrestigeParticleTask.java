/*
 * Routes each outside call of a scheduled Bukkit task through call sites that are built on first
 * use and kept in numbered Linkage$ cells. Every site$ method looks up its own cell and, if the
 * cell is empty, links through the handle from handle$0, which points at $$indy_bootstrap with an
 * encoded owner, name, descriptor, a JVM invoke opcode and a per-site key. The bootstrap
 * XOR-decodes those three strings, resolves the target with the matching Lookup method and returns
 * a constant call site that the caller then invokes exactly. Cell 1 holds the bootstrap handle,
 * and cells 0 and 2 to 13 each hold one call site.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Is a BukkitRunnable, so instances are meant to be scheduled; the static helpers below take every
 * value they need as arguments and keep no instance fields.
 */
class PrestigeParticleTask extends BukkitRunnable {

    // XORs each character with the key and its own index
    private static String $$indy_decrypt(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            // The int result is cast back to char, so only the low 16 bits survive; keys here stay
            // below 65536, so the cast only matters for the index bits.
            chars[index] = (char) (chars[index] ^ key ^ index);
        }
        return new String(chars);
    }

    // Resolves an encoded owner, name and descriptor to a call site; the opcode picks the lookup kind
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String ownerName,
            String methodName, String descriptor, int opcode, int key) {
        try {
            String decodedOwner = $$indy_decrypt(ownerName, key);
            String decodedName = $$indy_decrypt(methodName, key);
            String decodedDescriptor = $$indy_decrypt(descriptor, key);
            // Passing true initializes the owner class while resolving it, and the lookup class's
            // loader is used so plugin classes are visible as well as platform ones.
            Class owner = Class.forName(decodedOwner, true, lookup.lookupClass().getClassLoader());
            // The descriptor gives the target's own signature, which can differ from the call-site
            // type; asType below bridges the two.
            MethodType targetType = MethodType.fromMethodDescriptorString(decodedDescriptor, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // The opcode values are the JVM's invokevirtual (182), invokespecial (183),
            // invokestatic (184) and invokeinterface (185); interface calls use findVirtual too,
            // since Lookup has no separate interface finder.
            switch (opcode) {
                case 182:
                    handle = lookup.findVirtual(owner, decodedName, targetType);
                    break;
                case 183:
                    // findSpecial binds to the named method without virtual dispatch, with the
                    // lookup class as the special caller, so it needs private access from that
                    // lookup.
                    handle = lookup.findSpecial(owner, decodedName, targetType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(owner, decodedName, targetType);
                    break;
                case 185:
                    handle = lookup.findVirtual(owner, decodedName, targetType);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the found handle to the exact type the caller will use with
            // invokeExact, and a ConstantCallSite is never relinked, so this resolution happens
            // once per site.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            // Any failure, including the Error for an unknown opcode or a missing class or method,
            // reaches the caller wrapped in one RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes one instance call on the given task (opcode 182) with no result, linked through cell
     * 0.
     */
    private static void site$0(PrestigeParticleTask task) {
        Linkage$ linked = Linkage$.cells.get(0);
        // A null cell means this site has not been linked yet; keep is given the index, so a later
        // call that finds the cell filled skips the bootstrap.
        if (linked == null) {
            try {
                linked = Linkage$.keep(0,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$1(),
                        "",
                        "", "", 182, 26093), null);
            } catch (LinkageError error) {
                // A LinkageError raised while linking is kept in the cell in place of a call site
                // rather than being thrown here.
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(task);
        } catch (Throwable thrown) {
            // Whatever pass returns is thrown, so checked throwables from the target leave this
            // method without being declared.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Supplies the bootstrap handle that every site$ method passes to Linkage$.site, and caches it
     * in cell 1 so the reflective lookup runs only once.
     */
    private static MethodHandle handle$0() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(PrestigeParticleTask.class, "", type$0()), null);
            } catch (ReflectiveOperationException error) {
                // Checked reflective failures are converted by failure before being stored, while
                // LinkageErrors below are stored as they are.
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lists the bootstrap's parameters in order: lookup, name, call-site type, the three encoded
     * strings, the opcode and the key.
     */
    private static MethodType type$0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType type$1() {
        Class<?>[] parameters = {PrestigeParticleTask.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Maps a UUID to a Player through a static target (opcode 184) linked in cell 2.
     */
    private static Player site$1(UUID playerId) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$2(),
                        "",
                        "",
                        "",
                        184, 31355), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            // The (Player) cast is part of the exact signature for invokeExact, not a runtime
            // check that could be left out.
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(playerId);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$2() {
        Class<?>[] parameters = {UUID.class};
        return MethodType.methodType(Player.class, parameters);
    }

    /**
     * Tests a Player through an interface method (opcode 185) returning boolean, linked in cell 3.
     */
    private static boolean site$2(Player player) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$3(),
                        "",
                        "", "", 185, 1360), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$3() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * Gets a Location from a Player through an interface method, linked in cell 4.
     */
    private static Location site$3(Player player) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        "",
                        "",
                        "",
                        185, 18033), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$4() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Applies a static double-to-double target linked in cell 5.
     */
    private static double site$4(double value) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        "",
                        "", "", 184, 12129), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$5() {
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Shares type$5 with site$4 but uses its own cell 6 and key, so the two can resolve to
     * different targets of the same shape.
     */
    private static double site$5(double value) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        "",
                        "", "", 184, 42997), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Calls an instance method on a Location with three doubles and returns a Location, linked in
     * cell 7.
     */
    private static Location site$6(Location location, double x, double y, double z) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        "",
                        "",
                        "",
                        182, 10168), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$6() {
        Class<?>[] parameters = {Location.class, double.class, double.class, double.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Maps a Location to a Location through an instance method, linked in cell 8.
     */
    private static Location site$7(Location location) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        "",
                        "",
                        "",
                        182, 60386), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$7() {
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(Location.class, parameters);
    }

    /**
     * Gets a World from a Player through an interface method, linked in cell 9.
     */
    private static World site$8(Player player) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        "",
                        "",
                        "",
                        185, 15379), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$8() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(World.class, parameters);
    }

    /**
     * Turns a String into an int through a static target linked in cell 10.
     */
    private static int site$9(String text) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$9(),
                        "",
                        "",
                        "",
                        184, 55868), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$9() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Combines an int and a String into a String through a static target linked in cell 11.
     */
    private static String site$10(int number, String text) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        "",
                        "",
                        "",
                        184, 42987), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(number, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$10() {
        Class<?>[] parameters = {int.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Sends a nine-argument, no-result interface call on a World with a particle, location, count,
     * three offsets, an extra double and a data object, linked in cell 12.
     */
    private static void site$11(World world, Particle particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double extra, Object data) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        "",
                        "",
                        "",
                        185, 22073), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(world, particle, location, count, offsetX, offsetY,
                    offsetZ, extra, data);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$11() {
        Class<?>[] parameters = {World.class, Particle.class, Location.class, int.class, double.class, double.class,
                double.class, double.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Builds a Color from three ints through a static target linked in cell 13, the highest cell
     * index in use.
     */
    private static Color site$12(int red, int green, int blue) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$12(),
                        "",
                        "",
                        "",
                        184, 52020), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            // The three ints are passed as they are, so this code does no range check on them
            // before the call.
            return (Color) ((CallSite) linked.get()).getTarget().invokeExact(red, green, blue);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$12() {
        Class<?>[] parameters = {int.class, int.class, int.class};
        return MethodType.methodType(Color.class, parameters);
    }
}
