/*
 * Gives a Bukkit scheduled task fourteen static helpers that work on StringBuilders, strings,
 * ints, a long, a ChatColor and a Player, each reaching its target through a java.lang.invoke
 * CallSite instead of a direct call. Each helper owns a fixed slot from 60 to 73 in Linkage.cells.
 * On the first call, a helper builds its site from bootstrapHandle(), this class's lookup and a
 * MethodType, then stores either the result or the LinkageError through Linkage.keep. Later calls
 * reuse the stored entry, take the site from get() and call its current target with invokeExact.
 * Any Throwable from those steps goes through Linkage.pass, and whatever that returns is thrown.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

// Call-site helpers: each one links its call site on first use, caches it by index
// and invokes it through the cached method handle.
class PrestigeMessageTask extends BukkitRunnable {
    /**
     * Describes a target of type (StringBuilder, long) -> StringBuilder. appendCount passes
     * exactly a StringBuilder and a long and casts the result to StringBuilder, so this type and
     * that call have to change together.
     */
    private static MethodType builderLongToBuilder() {
        return MethodType.methodType(StringBuilder.class, StringBuilder.class, long.class);
    }

    /**
     * Slot 60 is read before any linking, so linking happens only while the slot is empty. Once an
     * entry (site or error) is kept, later calls skip the try block entirely.
     */
    private static String formatIntText(int p0, String p1) {
        Linkage linked = Linkage.cells.get(60);
        if (linked == null) {
            try {
                // The MethodType passed here has to equal the type that the invokeExact call below
                // uses, (int, String) -> String. Otherwise invokeExact throws
                // WrongMethodTypeException instead of adapting the arguments.
                linked = Linkage.keep(60, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringToString(), "", "", "", 184, 27012), null);
            } catch (LinkageError error) {
                // A failed link is also kept in slot 60, together with its error and a null site.
                // Later calls therefore find the slot filled and do not retry linking.
                linked = Linkage.keep(60, null, error);
            }
        }

        // The try covers linked.get() as well as the invocation, so a failure to hand back the
        // site is routed through Linkage.pass the same way as an exception from the target.
        try {
            CallSite site = (CallSite)linked.get();
            // Uses getTarget() on every call rather than a saved handle, so a site whose target is
            // later replaced is seen at the next call.
            return (String)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Catching Throwable also catches checked exceptions from invokeExact. Throwing the
            // value of Linkage.pass lets this method avoid declaring them.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 61 and slot 69 (builderToText) both take a StringBuilder and return a String, but each
     * slot is its own call site. A new helper needs an unused slot, because a slot already holding
     * a site of another type would fail in invokeExact.
     */
    private static String builderText(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(61);
        if (linked == null) {
            try {
                linked = Linkage.keep(61, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToString(), "", "", "", 182, 23811), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(61, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Passes the int unboxed, so the linked type must take an int rather than an Integer or a
     * long.
     */
    private static StringBuilder appendIndex(StringBuilder p0, int p1) {
        Linkage linked = Linkage.cells.get(62);
        if (linked == null) {
            try {
                linked = Linkage.keep(62, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderIntToBuilder(), "", "", "", 182, 33428), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(62, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (StringBuilder)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slots 63, 66, 70, 72 and 73 all have the shape (StringBuilder, String) -> StringBuilder.
     * They differ only in the slot and the last number given to Linkage.site.
     */
    private static StringBuilder appendText(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(63);
        if (linked == null) {
            try {
                linked = Linkage.keep(63, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder(), "", "", "", 182, 9513), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(63, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (StringBuilder)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Uses the same (int, String) -> String shape as slots 60 and 71. Cached entries are keyed by
     * slot alone, so swapping slot numbers between helpers would swap the sites they call.
     */
    private static String formatIndexText(int p0, String p1) {
        Linkage linked = Linkage.cells.get(64);
        if (linked == null) {
            try {
                linked = Linkage.keep(64, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringToString(), "", "", "", 184, 12046), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(64, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a long rather than an int. For example, calling this with an int value widens it to a
     * long at the Java call, and the linked target still receives a long.
     */
    private static StringBuilder appendCount(StringBuilder p0, long p1) {
        Linkage linked = Linkage.cells.get(65);
        if (linked == null) {
            try {
                linked = Linkage.keep(65, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderLongToBuilder(), "", "", "", 182, 55658), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(65, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            // The cast to StringBuilder is part of the exact call type, so the linked target must
            // return StringBuilder itself, not a supertype such as CharSequence.
            return (StringBuilder)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The returned StringBuilder comes from the target. Chaining on it relies on what the target
     * returns, not on p0 being handed back.
     */
    private static StringBuilder appendLabel(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(66);
        if (linked == null) {
            try {
                linked = Linkage.keep(66, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder(), "", "", "", 182, 58009), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(66, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (StringBuilder)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Takes a ChatColor and returns a String, linked in slot 67.
     */
    private static String colorName(ChatColor p0) {
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                linked = Linkage.keep(67, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", chatColorToString(), "", "", "", 182, 44980), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(67, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * The only helper with no result. Its call site's type must return void, and the 185 given to
     * Linkage.site differs from the 182 and 184 used by the others.
     */
    private static void sendMessage(Player p0, String p1) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerStringToVoid(), "", "", "", 185, 2913), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            // Because nothing is cast or returned, the invokeExact call has a void return type, so
            // a target type that returns a value would not match.
            site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 69 is linked separately from slot 61 even though the two have the same type. Each keeps
     * its own cached entry and error.
     */
    private static String builderToText(StringBuilder p0) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderToString(), "", "", "", 182, 55540), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 70 links with the same MethodType as slots 63, 66, 72 and 73, but with its own last
     * number for Linkage.site.
     */
    private static StringBuilder appendName(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder(), "", "", "", 182, 41304), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (StringBuilder)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 71 is the third (int, String) -> String helper, alongside slots 60 and 64.
     */
    private static String formatCountText(int p0, String p1) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intStringToString(), "", "", "", 184, 504), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (String)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 72 follows the same link-once, invoke-exactly pattern as the other (StringBuilder,
     * String) -> StringBuilder helpers.
     */
    private static StringBuilder appendValue(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder(), "", "", "", 182, 62284), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            return (StringBuilder)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 73 is the highest slot used here, so any new helper must pick a slot not already taken
     * from 60 upward.
     */
    private static StringBuilder appendSuffix(StringBuilder p0, String p1) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringToBuilder(), "", "", "", 182, 37936), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }

        try {
            CallSite site = (CallSite)linked.get();
            // A null p0 or p1 is passed to the target unchanged. How that is handled, or whether
            // it throws, is decided by the target, and any exception comes back through
            // Linkage.pass.
            return (StringBuilder)site.getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
