/*
 * Routes every operation this task needs through call sites that are linked on first use and then
 * invoked. The operations take a StringBuilder plus a String or int, a ChatColor, a Player, or an
 * int plus a String. Each site$ helper reads a Linkage$ cell from the shared Linkage$.cells store
 * under its own integer key. On a miss it links and stores the CallSite, then calls the site's
 * target with invokeExact. The type$ methods supply the MethodType for each link, and that type
 * must exactly match the helper's argument types and result cast.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every member shown is a private static helper, so none of them hold per-task state, and all of
 * them share the one Linkage$ store.
 */
class PrestigeTask extends BukkitRunnable {

    // Each site$ method links its call site on first use and caches the result (or the linkage error) in Linkage$.cells.
    private static StringBuilder site$45(StringBuilder builder, String text) {
        // The cell key is one above the helper's suffix (46 for site$45). If another helper reused
        // this key, it would receive a site linked for a different type.
        Linkage$ linked = Linkage$.cells.get(46);
        // A null cell means the site has not been linked yet, so linking happens on the first
        // call, not when the class loads.
        if (linked == null) {
            try {
                // The site is linked from handle$0(), this class's own lookup, the MethodType from
                // type$19() and two integer arguments. It is then stored under key 46 with a null
                // error.
                linked = Linkage$.keep(46,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        "",
                        "",
                        "",
                        182, 15137), null);
            } catch (LinkageError error) {
                // A failed link is stored as a null site plus the error, so the failure is
                // recorded in the cell and not thrown from here.
                linked = Linkage$.keep(46, null, error);
            }
        }
        try {
            // invokeExact requires the static argument types (StringBuilder, String) and the
            // StringBuilder cast to match the type from type$19() exactly. Any mismatch throws
            // WrongMethodTypeException here.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            // Any throwable from get() or from the target, checked or not, goes to Linkage$.pass,
            // and what it returns is thrown. That lets this helper declare no checked exceptions.
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * The int comes first and the String second, which is the order the type from type$10() must
     * declare for invokeExact to accept this call.
     */
    private static String site$46(int number, String text) {
        Linkage$ linked = Linkage$.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage$.keep(47,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        "",
                        "",
                        "",
                        184, 61763), null);
            } catch (LinkageError error) {
                // Records a link failure under key 47, mirroring the failure path of site$45.
                linked = Linkage$.keep(47, null, error);
            }
        }
        try {
            // The int is passed as a primitive. Boxing it, or casting the result to anything but
            // String, would change the call's type and make invokeExact fail.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(number, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$47(ChatColor color) {
        // site$47, site$48, site$51 and site$56 all link with type$20(). Each still owns a
        // separate cell (48, 49, 52, 57) and its own integer arguments, so each is linked and
        // cached independently.
        Linkage$ linked = Linkage$.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage$.keep(48,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
                        "",
                        "",
                        "",
                        182, 42144), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(48, null, error);
            }
        }
        try {
            // The single ChatColor argument and the String cast must match type$20() for this
            // exact invocation to succeed.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(color);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$48(ChatColor color) {
        // Key 49 belongs to this helper alone, even though it links the same type as site$47.
        Linkage$ linked = Linkage$.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage$.keep(49,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
                        "",
                        "",
                        "",
                        182, 21523), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(color);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * This is the only helper that takes a Player. Its type comes from type$22(), which declares
     * (Player)String.
     */
    private static String site$49(Player player) {
        Linkage$ linked = Linkage$.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage$.keep(50,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$22(),
                        "",
                        "",
                        "",
                        185, 2050), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(50, null, error);
            }
        }
        try {
            // The Player argument and the String cast line up with type$22(), so invokeExact
            // accepts the call.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(player);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Builds the (Player)String type used only by site$49. Changing it means changing that
     * helper's parameter and cast together.
     */
    private static MethodType type$22() {
        Class<?>[] parameters = {Player.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder site$50(StringBuilder builder, String text) {
        // Same (StringBuilder, String) shape as site$45, but it is linked separately under key 51.
        Linkage$ linked = Linkage$.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage$.keep(51,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        "",
                        "",
                        "",
                        182, 36958), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(51, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$51(ChatColor color) {
        // Cell 52 holds this helper's own link, separate from the other type$20() helpers.
        Linkage$ linked = Linkage$.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage$.keep(52,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
                        "",
                        "",
                        "",
                        182, 15479), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(color);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Takes an int rather than a String as its second argument and pairs with type$23(). The value
     * stays primitive all the way into invokeExact.
     */
    private static StringBuilder site$52(StringBuilder builder, int value) {
        Linkage$ linked = Linkage$.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage$.keep(53,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(),
                        "",
                        "",
                        "",
                        182, 45906), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(53, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    /**
     * Declares (StringBuilder, int)StringBuilder, which site$52 and site$57 both link against.
     * Both helpers depend on this exact shape.
     */
    private static MethodType type$23() {
        Class<?>[] parameters = {StringBuilder.class, int.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder site$53(StringBuilder builder, String text) {
        // Key 54 must stay distinct from keys 51 and 55, which use the same type$19() shape.
        Linkage$ linked = Linkage$.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage$.keep(54,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        "",
                        "",
                        "",
                        182, 64348), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(54, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$54(StringBuilder builder, String text) {
        Linkage$ linked = Linkage$.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage$.keep(55,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        "",
                        "",
                        "",
                        182, 42450), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(55, null, error);
            }
        }
        try {
            // As with every StringBuilder helper here, the result is cast to StringBuilder before
            // it is returned, to match the declared return type of the linked site.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$55(int number, String text) {
        // Second int-and-String helper after site$46, cached under its own key 56.
        Linkage$ linked = Linkage$.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage$.keep(56,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$10(),
                        "",
                        "",
                        "",
                        184, 31506), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(number, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String site$56(ChatColor color) {
        // Key 57 closes the set of ChatColor helpers shown.
        Linkage$ linked = Linkage$.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage$.keep(57,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$20(),
                        "",
                        "",
                        "",
                        182, 30555), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(color);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$57(StringBuilder builder, int value) {
        // Mirrors site$52 under key 58. A cached LinkageError here affects only this helper.
        Linkage$ linked = Linkage$.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage$.keep(58,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$23(),
                        "",
                        "",
                        "",
                        182, 47725), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(58, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, value);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static StringBuilder site$58(StringBuilder builder, String text) {
        // Key 59 is the highest cell used here. Adding another helper needs a key no other helper
        // uses.
        Linkage$ linked = Linkage$.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage$.keep(59,
                        Linkage$.site(handle$0(), MethodHandles.lookup(), "", type$19(),
                        "",
                        "",
                        "",
                        182, 32795), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(59, null, error);
            }
        }
        try {
            // As in every helper above, the target's result is returned unchanged after the cast,
            // and any throwable is handed to Linkage$.pass.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }
}
