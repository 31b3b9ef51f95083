/*
 * Routes a set of static helper calls through call sites that are linked on first use and cached
 * in one shared cell array. Each helper owns one index of CallLink.cells. When the cell is empty,
 * the helper asks CallLink.link to run the bootstrap handle with a lookup, a name, a method type
 * and fixed trailing values. It then stores the resulting CallSite, or the LinkageError, through
 * CallLink.store. Later calls reuse that entry and call the site's target with invokeExact, and
 * anything the target throws is passed on unchanged by CallLink.rethrow.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runs as a Bukkit scheduler task; every method shown is static, so linking state lives in the
 * class-wide cells and not in any task instance.
 */
class PrestigeTask extends BukkitRunnable {

    private static String describeColor(ChatColor color) {
        String f = "";
        // Cell 74 belongs to this method alone; a null entry means nothing is linked yet, so the
        // first caller links and later callers skip straight to the invocation.
        CallLink linked = CallLink.cells.get(74);
        if (linked == null) {
            try {
                // Two threads may both reach this point and both link; store keeps only the first
                // entry written and returns it, so both threads end up invoking the same site.
                linked = CallLink.store(74,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, colorType(),
                        f, f, f, 182, 19641), null);
            } catch (LinkageError error) {
                // The failure is cached rather than retried, so every later call rethrows this
                // same error from get.
                linked = CallLink.store(74, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to match the site's type exactly, so the
            // String cast and the ChatColor argument must stay as written; link has already
            // checked the target type against colorType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(color);
        } catch (Throwable t) {
            // rethrow never returns; the throw keyword only tells the compiler that this path ends
            // here.
            throw CallLink.rethrow(t);
        }
    }

    private static void sendLine(Player p, String text) {
        String f = "";
        // messageType() is shared with sendNotice, but the two use separate cells and different
        // trailing values, so they are linked independently and may resolve to different targets.
        CallLink linked = CallLink.cells.get(75);
        if (linked == null) {
            try {
                linked = CallLink.store(75,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, messageType(),
                        f, f, f, 185, 15561), null);
            } catch (LinkageError error) {
                linked = CallLink.store(75, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, text);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    private static String buildString(StringBuilder b) {
        String f = "";
        // Cell 76; the StringBuilder argument type and the String cast must agree with
        // builderType() for the exact invocation to succeed.
        CallLink linked = CallLink.cells.get(76);
        if (linked == null) {
            try {
                linked = CallLink.store(76,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, builderType(),
                        f, f, f, 182, 51504), null);
            } catch (LinkageError error) {
                linked = CallLink.store(76, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(b);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    private static String formatEntry(int c, String n) {
        String f = "";
        // formatType() is shared with formatValue on cell 79; both pass an int then a String, so
        // swapping argument order here would fail the exact type check.
        CallLink linked = CallLink.cells.get(77);
        if (linked == null) {
            try {
                linked = CallLink.store(77,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, formatType(),
                        f, f, f, 184, 14392), null);
            } catch (LinkageError error) {
                linked = CallLink.store(77, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(c, n);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    private static void sendNotice(Player p, String text) {
        String f = "";
        CallLink linked = CallLink.cells.get(78);
        if (linked == null) {
            try {
                linked = CallLink.store(78,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, messageType(),
                        f, f, f, 185, 21711), null);
            } catch (LinkageError error) {
                linked = CallLink.store(78, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, text);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    private static String formatValue(int v, String u) {
        String f = "";
        CallLink linked = CallLink.cells.get(79);
        if (linked == null) {
            try {
                linked = CallLink.store(79,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, formatType(),
                        f, f, f, 184, 43549), null);
            } catch (LinkageError error) {
                linked = CallLink.store(79, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(v, u);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    private static void playSound(Player p, Location loc, Sound s, float vol, float pitch) {
        // This method passes literal strings where the others pass a local f; the five arguments
        // below must match playSoundType() exactly.
        CallLink linked = CallLink.cells.get(80);
        if (linked == null) {
            try {
                linked = CallLink.store(80,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), "", playSoundType(),
                        "", "", "", 185, 27017), null);
            } catch (LinkageError error) {
                linked = CallLink.store(80, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p, loc, s, vol, pitch);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    /**
     * Describes a void call taking a player, location, sound and two floats. link compares the
     * bootstrapped target's type with this value, so a change to playSound's parameters needs the
     * same change here. Passing doubles instead of floats would also fail the check.
     */
    private static MethodType playSoundType() {
        return MethodType.methodType(void.class,
                new Class<?>[] { Player.class, Location.class, Sound.class, float.class, float.class });
    }

    private static Location getLocationOf(Player p) {
        String f = "";
        CallLink linked = CallLink.cells.get(81);
        if (linked == null) {
            try {
                linked = CallLink.store(81,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, locationType(),
                        f, f, f, 185, 11284), null);
            } catch (LinkageError error) {
                linked = CallLink.store(81, null, error);
            }
        }
        try {
            return (Location) ((CallSite) linked.get()).getTarget().invokeExact(p);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    /**
     * The only helper taking a PrestigeTask, passed in as the sole argument of the linked call.
     */
    private static void finish(PrestigeTask t) {
        String f = "";
        CallLink linked = CallLink.cells.get(82);
        if (linked == null) {
            try {
                linked = CallLink.store(82,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, taskType(),
                        f, f, f, 182, 55728), null);
            } catch (LinkageError error) {
                linked = CallLink.store(82, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(t);
        } catch (Throwable th) {
            throw CallLink.rethrow(th);
        }
    }

    private static int lengthOf(String s) {
        String f = "";
        CallLink linked = CallLink.cells.get(83);
        if (linked == null) {
            try {
                linked = CallLink.store(83,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, lengthType(),
                        f, f, f, 182, 51026), null);
            } catch (LinkageError error) {
                linked = CallLink.store(83, null, error);
            }
        }
        try {
            // The int cast gives the invocation an int return type, which lengthType() must also
            // declare.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(s);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    private static char charAt(String s, int i) {
        String f = "";
        CallLink linked = CallLink.cells.get(84);
        if (linked == null) {
            try {
                linked = CallLink.store(84,
                        CallLink.link(bootstrapHandle(), MethodHandles.lookup(), f, charAtType(),
                        f, f, f, 182, 5073), null);
            } catch (LinkageError error) {
                linked = CallLink.store(84, null, error);
            }
        }
        try {
            // The char cast and the int index both take part in the exact match against
            // charAtType().
            return (char) ((CallSite) linked.get()).getTarget().invokeExact(s, i);
        } catch (Throwable t) {
            throw CallLink.rethrow(t);
        }
    }

    private static MethodType charAtType() {
        return MethodType.methodType(char.class, new Class<?>[] { String.class, int.class });
    }

    // Lazily linked call sites, one cell each; a link failure is kept and rethrown on every use.
    private static final class CallLink {

        /**
         * Holds 85 cells, indexes 0 to 84; this class uses 74 to 84, and any index outside the
         * range makes the array throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallLink> cells = new AtomicReferenceArray<>(85);

        /**
         * The callers here set exactly one of value and error: a linked site with a null error, or
         * a null value with the caught failure.
         */
        final Object value;
        final LinkageError error;

        CallLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallLink store(int cell, Object value, LinkageError error) {
            final CallLink fresh = new CallLink(value, error);
            // compareAndSet succeeds only while the cell is still null, so the first entry wins; a
            // losing thread discards its fresh entry and receives the winner's from the following
            // get.
            cells.compareAndSet(cell, null, fresh);
            return cells.get(cell);
        }

        Object get() {
            // Throwing the stored error on every call keeps a failed link failing the same way
            // instead of relinking.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args goes to the bootstrap in order: lookup, name, method type, then the fixed values;
         * so args[2] is the type the target must have.
         */
        static Object link(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                // Both this ClassCastException and the WrongMethodTypeException below are caught
                // by the Throwable clause and rewrapped as BootstrapMethodError, which is a
                // LinkageError the callers cache.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite site = (CallSite) result;
                if (!site.getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first, then runs
         * it. The value goes through an identity handle for the class in args[2], which converts
         * it to that class. A mismatch raises ClassCastException, and that is wrapped as
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                MethodType bt = bootstrap.type();
                if (bt.parameterCount() < 2 || bt.parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity(((Class<?>) args[2])).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError: a LinkageError cause is returned unchanged.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException become
         * their matching Error types, and anything else becomes IncompatibleClassChangeError.
         */
        static LinkageError failureOf(ReflectiveOperationException e) {
            LinkageError mapped;
            if (e.getCause() instanceof LinkageError) {
                mapped = (LinkageError) e.getCause();
            } else {
                mapped = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    mapped = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    mapped = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    mapped = new NoSuchFieldError(e.getMessage());
                }
                // The new error's cause is the original exception's cause, or the exception itself
                // when it has none, so the first reflective reason is kept.
                mapped.initCause(e.getCause() == null ? e : e.getCause());
            }
            return mapped;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

}
