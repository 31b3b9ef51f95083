/*
 * A task class whose shown members are private static helpers, each of which calls one dynamically
 * linked target with fixed argument and return types. The types involved are Bukkit players,
 * worlds, locations and particles, plus a Collection/Iterator pair, a no-argument long, and
 * int/String values. Every helper follows the same order: it reads its cell in Linkage$.cells,
 * links and stores the site if the cell is empty, then calls the site's target with invokeExact.
 * The linked sites are shared state held in Linkage$.cells, not in instances of this class.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collection;
import java.util.Iterator;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The helpers touch no instance fields, so every instance of this runnable shares the same cached
 * call sites.
 */
class PrestigeEffectTask extends BukkitRunnable {

    // Each site$ method links its call site on first use and caches the site (or the linkage failure).
    private static double site$13(double value) {
        // The cell index is always one above the helper's suffix (site$13 uses 14, site$29 uses
        // 30), and no two helpers here share an index; reusing one would hand this helper a site
        // linked for another signature.
        Linkage$ linked = Linkage$.cells.get(14);
        // An empty cell means linking has not been tried yet; after a failed attempt the cell
        // holds the error instead, so this branch is skipped.
        if (linked == null) {
            try {
                // The trailing null is the error slot of the stored entry; type$5 fixes the call
                // type the linked site must match.
                linked = Linkage$.keep(14,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        "",
                        "", "", 184, 23221), null);
            } catch (LinkageError error) {
                // The LinkageError is stored rather than thrown here, so control still reaches the
                // invoke block below, which reads the cell through linked.get().
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the site's type exactly: the
            // double argument and the (double) cast make it (double)double, matching type$5.
            // Without the cast the return type would be Object, and the call would throw
            // WrongMethodTypeException.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // The method declares no checked exceptions, so pass must return an unchecked type.
            // Any Throwable from the invocation, checked or not, is rethrown through it.
            throw Linkage$.pass(thrown);
        }
    }

    private static double site$14(double value) {
        // Same call type as site$13 but its own cell (15) and its own final site argument, so the
        // two helpers link and cache separate sites.
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$5(),
                        "",
                        "", "", 184, 5510), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The call type is (Location, double, double, double)Location, built by type$6; the four
     * arguments must keep this order and these primitive types.
     */
    private static Location site$15(Location location, double x, double y, double z) {
        Linkage$ linked = Linkage$.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage$.keep(16,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$6(),
                        "",
                        "",
                        "",
                        182, 12081), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(16, null, error);
            }
        }
        try {
            // Passing x, y and z as double is required; an int or float here would change the call
            // type and break the exact match.
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location, x, y, z);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * A one-argument form, (Location)Location, linked through type$7 in cell 17.
     */
    private static Location site$16(Location location) {
        Linkage$ linked = Linkage$.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage$.keep(17,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$7(),
                        "",
                        "",
                        "",
                        182, 16024), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(17, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Takes a Player and returns a World, using the call type from type$8 and its own cell, 18.
     */
    private static World site$17(Player player) {
        Linkage$ linked = Linkage$.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage$.keep(18,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$8(),
                        "",
                        "",
                        "",
                        185, 29570), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(18, null, error);
            }
        }
        try {
            return (World) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The nine parameters fix the call type from type$11: count is an int and the four offsets are
     * double. The last argument is a plain Object, so any data value, or null, can be passed
     * without changing the type.
     */
    private static void site$18(World world, Particle particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double extra, Object data) {
        Linkage$ linked = Linkage$.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage$.keep(19,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$11(),
                        "",
                        "",
                        "",
                        185, 12746), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(19, null, error);
            }
        }
        // The target returns nothing, so the invocation is a bare statement with no cast. A cast
        // here would give the call a non-void return type that type$11 does not have.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(world, particle, location, count, offsetX, offsetY,
                    offsetZ, extra, data);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * A zero-argument site whose result is a primitive long, typed by type$13 just below.
     */
    private static long site$19() {
        Linkage$ linked = Linkage$.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage$.keep(20,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$13(),
                        "",
                        "",
                        "", 184, 57438), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(20, null, error);
            }
        }
        try {
            return (long) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$13() {
        // An empty parameter array produces a type with no arguments, so methodType(long.class,
        // {}) is ()long.
        Class<?>[] parameters = {};
        return MethodType.methodType(long.class, parameters);
    }

    /**
     * site$20, site$21 and site$23 all use type$14, (Location)int, yet each keeps its own cell
     * (21, 22, 24) and its own site arguments, so they are three distinct sites.
     */
    private static int site$20(Location location) {
        Linkage$ linked = Linkage$.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage$.keep(21,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        "",
                        "", "", 182, 63984),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(21, null, error);
            }
        }
        try {
            // The (int) cast gives the call an int return type; a (long) or (Integer) cast would
            // not match type$14.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$14() {
        // Location.class here must match the helpers' parameter type exactly, since invokeExact
        // compares static types.
        Class<?>[] parameters = {Location.class};
        return MethodType.methodType(int.class, parameters);
    }

    private static int site$21(Location location) {
        Linkage$ linked = Linkage$.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage$.keep(22,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        "",
                        "", "", 182, 4851),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(22, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * site$22 and site$24 share type$4, Player to Location, but cache their sites in separate
     * cells, 23 and 25.
     */
    private static Location site$22(Player player) {
        Linkage$ linked = Linkage$.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage$.keep(23,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        "",
                        "",
                        "",
                        185, 16233), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(23, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static int site$23(Location location) {
        Linkage$ linked = Linkage$.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage$.keep(24,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$14(),
                        "",
                        "", "", 182, 20754),
                        null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(24, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(location);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static Location site$24(Player player) {
        Linkage$ linked = Linkage$.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage$.keep(25,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$4(),
                        "",
                        "",
                        "",
                        185, 21309), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(25, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Collection and Iterator are raw, and generics are erased anyway. Because the helper's own
     * parameter type fixes the call type, callers may pass any Collection subtype, and the
     * invocation still sees Collection as type$15 requires.
     */
    private static Iterator site$25(Collection collection) {
        Linkage$ linked = Linkage$.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage$.keep(26,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$15(),
                        "",
                        "",
                        "",
                        185, 6854), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(26, null, error);
            }
        }
        try {
            return (Iterator) ((CallSite) linked.get()).getTarget().invokeExact(collection);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$15() {
        // A single Collection parameter returning Iterator; this must agree with site$25's
        // parameter and its (Iterator) cast.
        Class<?>[] parameters = {Collection.class};
        return MethodType.methodType(Iterator.class, parameters);
    }

    /**
     * Takes an Iterator and returns a primitive boolean (type$16). site$27 pairs it in the same
     * way with an Object result.
     */
    private static boolean site$26(Iterator iterator) {
        Linkage$ linked = Linkage$.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage$.keep(27,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$16(),
                        "",
                        "", "", 185, 25948), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(27, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$16() {
        Class<?>[] parameters = {Iterator.class};
        // boolean.class, not Boolean.class: the caller casts to the primitive, so a boxed return
        // type would break the exact match.
        return MethodType.methodType(boolean.class, parameters);
    }

    /**
     * The element comes back as Object, so callers must cast it themselves before using it as a
     * more specific type.
     */
    private static Object site$27(Iterator iterator) {
        Linkage$ linked = Linkage$.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage$.keep(28,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$17(),
                        "",
                        "",
                        "",
                        185, 22914), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(28, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(iterator);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$17() {
        Class<?>[] parameters = {Iterator.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * A void call taking a Player and a String, typed by type$18 below.
     */
    private static void site$28(Player player, String message) {
        Linkage$ linked = Linkage$.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage$.keep(29,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$18(),
                        "",
                        "",
                        "",
                        185, 1775), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(29, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(player, message);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodType type$18() {
        // void.class as the return type matches the bare invocation statement in site$28.
        Class<?>[] parameters = {Player.class, String.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * The call type is (int, String)String from type$10, and the arguments are passed in that
     * order.
     */
    private static String site$29(int index, String text) {
        Linkage$ linked = Linkage$.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage$.keep(30,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        "",
                        "",
                        "",
                        184, 45097), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(30, null, error);
            }
        }
        try {
            // The index is passed as an int, so the call keeps the primitive type that type$10
            // expects.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
}
