/*
 * Supplies a Bukkit scheduler task class along with private static helpers that route
 * StringBuilder appends, StringBuilder-to-String and ChatColor-to-String conversions, and one
 * int-and-String conversion through dynamically linked call sites. Every helper takes the same
 * path: read a CallSiteLinkage from CallSiteLinkage.cells under its own fixed index, link one
 * through CallSiteLinkage.site and store it with CallSiteLinkage.keep when the entry is null, then
 * call the site's current target with invokeExact. Three small builders supply the exact
 * MethodType signatures those targets are linked against, and the cells table is the state shared
 * across helpers and calls.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import org.bukkit.ChatColor;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every member shown is private and static, so the helpers need no task instance and can only be
 * called from inside this class.
 */
class ChatTextRunnable extends BukkitRunnable {

    // Each helper links its call site on first use, caches it by index and then invokes its target.
    private static StringBuilder appendText(StringBuilder builder, String text) {
        // The fifteen helpers use indices 31 through 45, one each; if two helpers shared an index,
        // one would invoke the other's cached site, possibly with a different signature.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                // On a null entry the site is built from bootstrapHandle(), this class's lookup,
                // the append signature and the fixed trailing arguments, then stored with a null
                // error under index 31.
                linkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 2237), null);
            }
            catch (LinkageError error) {
                // A LinkageError from linking is not thrown at this point; it is stored under the
                // same index with no site, so the failure stays with that entry.
                linkage = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            // invokeExact requires the call's static types to match the target exactly: the
            // (StringBuilder) cast and the (StringBuilder, String) arguments mirror
            // builderAppendType(), and changing either, for example casting to Object, raises
            // WrongMethodTypeException.
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            // Every Throwable, including the target's own exceptions and a
            // WrongMethodTypeException, goes through CallSiteLinkage.pass, and its result is
            // thrown, so this method does not return normally after a failure.
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Builds a new (StringBuilder, String) -> StringBuilder type on each call; it is used only on
     * the linking path, not on each invocation.
     */
    private static MethodType builderAppendType() {
        Class<?>[] parameterTypes;
        parameterTypes = new Class[]{StringBuilder.class, String.class};
        return MethodType.methodType(StringBuilder.class, parameterTypes);
    }

    /**
     * Same pattern as appendText but under index 32 with its own trailing number; both link
     * against builderAppendType(), so they share a signature but not a cached site.
     */
    private static StringBuilder appendPart(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 12898), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Links against colorStringType(), so the target takes one ChatColor and returns a String; the
     * (String) cast on the invokeExact line must stay in step with that type.
     */
    private static String colorToString(ChatColor color) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorStringType(), "", "", "", 182, 64362), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(color);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * The (ChatColor) -> String type shared by the four color helpers at indices 33, 34, 40 and
     * 41.
     */
    private static MethodType colorStringType() {
        Class<?>[] parameterTypes;
        parameterTypes = new Class[]{ChatColor.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same shape as colorToString apart from index 34 and its trailing number, so each of the two
     * keeps its own site even though the signatures match.
     */
    private static String colorLabel(ChatColor color) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorStringType(), "", "", "", 182, 6042), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(color);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Passes only the builder; with builderStringType() the target is (StringBuilder) -> String,
     * and index 35 keeps this site apart from builderSnapshot's at index 42, which has the same
     * signature.
     */
    private static String builderToText(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType(), "", "", "", 182, 28814), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * The (StringBuilder) -> String type, used only by the helpers at indices 35 and 42.
     */
    private static MethodType builderStringType() {
        Class<?>[] parameterTypes;
        parameterTypes = new Class[]{StringBuilder.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Another append helper under index 36; it uses the same signature and error handling as
     * appendText, so the argument and cast types must stay as they are.
     */
    private static StringBuilder appendLabel(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(36);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 19447), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Unlike every other helper, it links against bootstrapType() rather than one of this class's
     * builders, and its invokeExact passes an int and a String and casts to String, so
     * bootstrapType() must describe exactly (int, String) -> String or the call fails with
     * WrongMethodTypeException.
     */
    private static String codeToText(int code, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(37);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", bootstrapType(), "", "", "", 184, 59724), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            // The int is passed unboxed; boxing it to Integer or widening it to long would change
            // the exact call type and break the match with the linked target.
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(code, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Append helper under index 38; it follows the same path as appendText, so a failure while
     * linking is stored rather than thrown.
     */
    private static StringBuilder appendChunk(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(38);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 6159), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Append helper under index 39, with its own trailing number and its own cached site.
     */
    private static StringBuilder appendPiece(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(39);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 40151), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Color helper under index 40; the ChatColor argument and the String result must match
     * colorStringType() for invokeExact to succeed.
     */
    private static String colorDisplay(ChatColor color) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(40);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorStringType(), "", "", "", 182, 26063), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(color);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Color helper under index 41, the last of the four that share colorStringType().
     */
    private static String colorTag(ChatColor color) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(41);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", colorStringType(), "", "", "", 182, 45594), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(color);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Second (StringBuilder) -> String helper, kept under index 42 so its site never replaces
     * builderToText's.
     */
    private static String builderSnapshot(StringBuilder builder) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(42);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderStringType(), "", "", "", 182, 41448), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(builder);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Append helper under index 43; the (StringBuilder) cast on its result is what lets
     * invokeExact match builderAppendType().
     */
    private static StringBuilder appendSegment(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(43);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 31253), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Append helper under index 44, linked and invoked the same way as the other append helpers.
     */
    private static StringBuilder appendMark(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(44);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 22230), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }

    /**
     * Last helper, under index 45; a new helper added here needs an index that no other helper
     * uses.
     */
    private static StringBuilder appendNote(StringBuilder builder, String text) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(45);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderAppendType(), "", "", "", 182, 2428), null);
            }
            catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (StringBuilder)((CallSite)linkage.get()).getTarget().invokeExact(builder, text);
        }
        catch (Throwable value) {
            throw CallSiteLinkage.pass(value);
        }
    }
}
