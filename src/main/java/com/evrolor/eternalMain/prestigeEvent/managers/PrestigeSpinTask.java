/*
 * Animates a ring of item displays around a player who is held in place, then passes control to
 * the manager's finishSequence once the animation has run its course. Each scheduled call to run
 * advances a tick counter. It pins the player's coordinates to holdPos, picks speed and radius
 * from a spin-up or spin-down curve, and moves every display along the ring with a coloured
 * particle. If the player goes offline, run removes the displays, clears the manager's sequence
 * state and cancels itself. Every library call goes through a static wrapper that first fills a
 * shared slot in Linkage.cells with a call site or the LinkageError met while building it.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * One instance drives one player's spin; the fields tick, currentSpeed, angle and radius carry the
 * animation state from one run to the next, so an instance cannot be reused for a second spin.
 */
class PrestigeSpinTask extends BukkitRunnable {

    /**
     * Receives the finishSequence call on completion and has its playersInSequence set and
     * awakeningInProgress flag reset if the player leaves early.
     */
    final PrestigeManager manager;
    final Player          player;
    /**
     * Displays are laid out by list position and each index i also picks
     * PrestigeManager.PRESTIGE_COLORS[i], so the list must be no longer than that colour array or
     * the particle call throws.
     */
    final List<ItemDisplay> prestigeDisplays;
    /**
     * Only its x, y and z are copied onto the player each tick, and a clone of it raised by 1.5 is
     * the ring centre; it is never modified itself because every offset is applied to a clone.
     */
    final Location        holdPos;
    final World           world;
    /**
     * Not read by the animation; it is handed unchanged to finishSequence together with startLoc.
     */
    final int             selectedIndex;
    final Location        startLoc;

    /**
     * Starts at zero and is incremented before any other work, so the first run sees tick 1 and
     * the last sees totalTicks.
     */
    int     tick         = 0;
    /**
     * The phase lengths are also written as the literals 80.0 and 60.0 inside run, so changing
     * these fields alone does not rescale the curves.
     */
    final int spinUpTicks   = 80;
    final int spinDownTicks = 60;
    /**
     * 80 + 60 = 140 runs in total before the task cancels itself and finishes the sequence.
     */
    final int totalTicks    = spinUpTicks + spinDownTicks;

    /**
     * These starting values are overwritten on the first run before they are used; currentSpeed is
     * the angle in radians added per tick and radius is the ring's distance from the centre in
     * blocks.
     */
    double currentSpeed = 0.05;
    double angle        = 0.0;
    double radius       = 3.0;

    /**
     * Created on the first decryptString call with 1024 slots and then shared by every later call,
     * so the index passed there must lie in 0..1023.
     */
    private static String[] decryptCache;

    /**
     * Only stores its arguments; the task does nothing until a scheduler calls run.
     */
    PrestigeSpinTask(PrestigeManager manager, Player player,
                      List<ItemDisplay> prestigeDisplays,
                      Location holdPos, World world, int selectedIndex, Location startLoc) {
        this.manager          = manager;
        this.player           = player;
        this.prestigeDisplays = prestigeDisplays;
        this.holdPos          = holdPos;
        this.world            = world;
        this.selectedIndex    = selectedIndex;
        this.startLoc         = startLoc;
    }

    /**
     * Does one animation step per call. It ends either through the offline path, which cancels and
     * returns early, or at totalTicks, where it cancels and then hands over to the manager.
     */
    @Override
    public void run() {
        tick++;

        // An offline player ends the animation on any tick; finishSequence is not called on this
        // path, so run itself tears down what the sequence set up.
        if (!checkPlayer(player)) {
            // Walks the whole list rather than stopping at the first failure; null entries and
            // displays that are already dead are skipped so that remove is only called on live
            // entities.
            Iterator iterator = iteratorOf(prestigeDisplays);
            while (hasNext(iterator)) {
                // The raw iterator yields Object, so an element that is not an ItemDisplay would
                // throw ClassCastException here.
                ItemDisplay d = (ItemDisplay) nextObject(iterator);
                if (d != null && !isDead(d)) removeDisplay(d);
            }
            // Clearing the set entry and the flag is the only reset of this manager state on the
            // offline path, because finishSequence never runs here.
            removeFromSet(manager.playersInSequence, getUuid(player));
            manager.awakeningInProgress = false;
            // Cancelling and then returning right away means the player is not teleported and no
            // display is moved on the tick that ended the task.
            cancelTask(this);
            return;
        }

        // Only the coordinates are replaced on the player's current location, so yaw and pitch
        // stay as the player left them while the body is snapped back to holdPos every tick.
        Location pLoc = getLocation(player);
        setLocationX(pLoc, getLocationX(holdPos));
        setLocationY(pLoc, getLocationY(holdPos));
        setLocationZ(pLoc, getLocationZ(holdPos));
        player.teleport(pLoc);

        // Chooses the phase by comparing tick with whatever computeChecksum returns, which is
        // recalculated on every run; the formulas below assume that boundary is 80.
        if (tick <= spinUpLimit()) {
            // Linear spin-up: at tick 40, progress is 0.5, so speed becomes 0.05 + 0.2 = 0.25 rad
            // per tick and radius becomes 3.0 - 0.75 = 2.25. At tick 80 this reaches 0.45 and 1.5,
            // the exact values the spin-down starts from, so there is no jump between phases.
            double progress = tick / 80.0;
            currentSpeed = 0.05 + progress * 0.40;
            radius       = 3.0 - progress * 1.5;
        } else {
            // Spin-down progress runs from 0 just after tick 80 to 1 at tick 140.
            double progress = (tick - 80) / 60.0;
            // Ease-out curve 1 - (1 - p)^2: at tick 110, p = 0.5 gives eased 0.75, so speed
            // becomes 0.45 - 0.3225 = 0.1275 and radius becomes 1.5 - 0.375 = 1.125. At tick 140
            // it ends at speed 0.02 and radius 1.0, so most of the slowing happens early in the
            // phase.
            double eased    = 1.0 - pow(1.0 - progress, 2.0);
            currentSpeed = 0.45 - eased * 0.43;
            radius       = 1.5 - eased * 0.5;
        }

        // The angle keeps growing and is never wrapped; cos and sin accept any magnitude, so the
        // ring's positions are unaffected.
        angle += currentSpeed;

        // The clone keeps holdPos itself unchanged, because Location.add changes the instance it
        // is called on.
        Location center = addOffset(cloneLocation(holdPos), 0, 1.5, 0);

        // The size is read again on every pass, and dead or null entries still take up their slot
        // in the ring.
        for (int i = 0; i < listSize(prestigeDisplays); i++) {
            ItemDisplay display = prestigeDisplays.get(i);
            // Skipped displays still count in the spacing below, so the remaining items keep their
            // positions instead of closing the gap.
            if (display == null || isDisplayRemoved(display)) continue;

            // Spreads items evenly around the circle: with 5 displays, item 2 sits 2/5 of a turn
            // (144 degrees) ahead of item 0. The cast to double is needed because i / size in int
            // arithmetic would be 0 for every i below size.
            double itemAngle = angle + (double) i / listLength(prestigeDisplays) * Math.PI * 2.0;
            double x = Math.cos(itemAngle) * radius;
            double z = sin(itemAngle) * radius;
            // Bobs each item up and down by at most 0.2 blocks; adding i shifts each item's phase
            // so they do not rise and fall together.
            double y = sin2(tick * 0.1 + i) * 0.2;

            // Cloned again for each item because add changes the instance, and reusing center
            // would pile every item's offset onto the next one.
            Location itemLoc = cloneLocation2(center).add(x, y, z);
            teleportDisplay(display, itemLoc);

            // One dust particle with no spread at each item's new position, coloured by that
            // item's index, at size 0.8.
            spawnParticle(world, Particle.DUST, itemLoc, 1, 0, 0, 0, 0,
                    new Particle.DustOptions(PrestigeManager.PRESTIGE_COLORS[i], 0.8f));
        }

        // Chimes on every tenth tick, 14 times over the 140 ticks; the pitch follows the speed,
        // from 0.85 at speed 0.05 up to 1.25 at the peak speed of 0.45.
        if (tick % 10 == 0)
            playSound(world, holdPos, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 0.5f, 0.8f + (float) currentSpeed);

        // Cancels before calling finishSequence so that nothing the manager does can overlap a
        // further run of this task.
        if (tick >= totalTicks) {
            cancelSelf(this);
            finishSequence(manager, player, prestigeDisplays, selectedIndex, startLoc);
        }
    }

    /**
     * Polynomial hash h = h * 31 + c over the characters, with int overflow wrapping silently:
     * "ab" gives 97 * 31 + 98 = 3105. Length and characters are read through the stringLength and
     * charAt wrappers.
     */
    private static int hashString(String value) {
        int h = 0;
        for (int i = 0; i < stringLength(value); i++) {
            char c = charAt(value, i);
            h = h * 31 + c;
        }
        return h;
    }

    // Runs a fixed sequence of atomic writes, waits and reads on a shared array and returns a value derived from it.
    private static int computeChecksum() {
        // A fresh local array whose cells all start at zero and which no other thread can see.
        // That is why every compareAndSet below on a still-zero cell succeeds on its first try and
        // every wait loop finds its flag already set, so all the loops exit without spinning.
        AtomicIntegerArray arr = new AtomicIntegerArray(16);
        arr.set(0, 28823);
        setCell1(arr, 4, 14981);
        setCell2(arr, 5, 6259);
        setCell3(arr, 6, 25296);
        setCell4(arr, 7, 5);
        setCell5(arr, 8, 106);
        setCell6(arr, 9, 28);
        Thread.yield();
        int v = getCell1(arr, 0);
        int w = getCell2(arr, 4);
        // Cell 1 becomes cell 0 XOR cell 4; this is the first link in a chain where each later
        // cell is built from the one before.
        while (!compareAndSetCell(arr, 1, 0, v ^ w)) {
            spinWait1();
        }
        setCell7(arr, 10, 1);
        arr.set(13, 0x27050C34);
        spinWait2();
        // Cell 10 was set to 1 a few steps earlier on this same thread, so the condition is false
        // at once and the loop body never runs.
        while (getCell3(arr, 10) != 1) {
            Thread.yield();
        }
        spinWait3();
        int va = getCell4(arr, 1);
        int vb = getCell5(arr, 5);
        // Cell 2 becomes cell 1 plus cell 5, wrapping on int overflow like any int addition.
        while (!arr.compareAndSet(2, 0, va + vb)) {
            Thread.yield();
        }
        setCell8(arr, 11, 1);
        // Cell 13 is read back and written, XORed, into cell 14; the value returned at the end is
        // built only from cells 1, 2, 3, 5, 6 and 7.
        int vc = getCell6(arr, 13);
        setCell9(arr, 14, vc ^ 0xBA4F0819);
        spinWait4();
        // Cell 11 was set to 1 just above, so this wait also ends without calling spinWait5.
        while (getCell7(arr, 11) != 1) {
            spinWait5();
        }
        Thread.yield();
        int ve = getCell8(arr, 2);
        int vf = arr.get(6);
        // Cell 3 becomes cell 2 XOR cell 6, the last link of the chain.
        while (!arr.compareAndSet(3, 0, ve ^ vf)) {
            spinWait6();
        }
        setCell10(arr, 12, 1);
        spinWait7();
        while (getCell9(arr, 12) != 1) {
            spinWait8();
        }
        // The result is cell 3 minus cell 7, so run's phase boundary depends on every constant
        // that feeds cells 0, 4, 5, 6 and 7.
        int third = getCell10(arr, 3);
        int seventh = getCell11(arr, 7);
        return third - seventh;
    }

    // Decodes an encoded string constant and caches the result by index.
    private static String decryptString(int index, String data) {
        // The cache is read into a local and created when missing; a null slot means that index
        // has not been decoded yet, and a filled slot is returned without looking at data again.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String cached = cache[index];
        if (cached != null) return cached;

        // One output byte is produced per input char, so the byte array always has the same length
        // as data.
        char[] chars = data.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int j = 0; j < length; j++) {
            // Takes away the 0x8000 base and the position, then adds the total length, keeping the
            // result modulo 256. For example, char 0x8010 at position 0 of a one-char string gives
            // (16 - 0 + 1) % 256 = 17.
            int shifted = (chars[j] - 0x8000 - j + length) % 256;
            // Rotates the 8-bit value right by 3 places: 17 becomes (17 >>> 3) | (17 << 5) masked
            // to 8 bits, which is 2 | 32 = 34.
            int mixed = ((shifted >>> 3) | (shifted << 5)) & 0xFF;
            // Subtracts a step that grows by 7 at each position, plus 13: continuing the example,
            // (34 - 0 - 13) % 256 = 21. Java's % keeps the sign of the left operand, so a negative
            // result is moved back into 0..255 on the next line.
            int value = (mixed - j * 7 - 13) % 256;
            if (value < 0) value += 256;
            bytes[j] = (byte) value;
        }

        String result;
        // Any exception while turning the bytes into a String leaves an empty result, and that
        // empty string is cached like any other, so a later call with the same index gets it back
        // without trying again.
        try {
            result = new String(bytes, "");
        } catch (Exception ex) {
            result = "";
        }
        cache[index] = result;
        return result;
    }

    /**
     * XORs each char with the key and with its own position; running it a second time with the
     * same key gives back the input, since XOR undoes itself.
     */
    private static String decryptIndy(String data, int key) {
        char[] chars = data.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Builds a call site for a call described by three encoded strings: owner class, method name
     * and descriptor. The invocation code picks how the target is looked up, and the returned
     * ConstantCallSite keeps that target for good.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name,
                                      MethodType type, String encCls, String encMtd,
                                      String encDesc, int invocation, int key) {
        try {
            String cls  = decryptIndy(encCls,  key);
            String mtd  = decryptIndy(encMtd,  key);
            String desc = decryptIndy(encDesc, key);
            // Loads, and initialises, the owner class through the calling class's loader, so only
            // classes visible to that loader can be named.
            Class<?> owner = Class.forName(cls, true, caller.lookupClass().getClassLoader());
            // Parses a JVM method descriptor into a MethodType using the same loader, so the
            // parameter types resolve the same way as the owner class.
            MethodType desc_t = MethodType.fromMethodDescriptorString(desc, caller.lookupClass().getClassLoader());
            // The codes are the JVM's invoke opcodes: 182 invokevirtual, 183 invokespecial, 184
            // invokestatic and 185 invokeinterface, with the interface case also resolved by
            // findVirtual. Any other code throws Error, which the catch below wraps in a
            // RuntimeException.
            MethodHandle target = switch (invocation) {
                case 182 -> caller.findVirtual(owner, mtd, desc_t);
                case 183 -> caller.findSpecial(owner, mtd, desc_t, caller.lookupClass());
                case 184 -> caller.findStatic(owner, mtd, desc_t);
                case 185 -> caller.findVirtual(owner, mtd, desc_t);
                default  -> throw new Error();
            };
            // asType adapts the looked-up handle to the type the call site asked for, and fails if
            // the two cannot be converted.
            return new ConstantCallSite(target.asType(type));
        } catch (Throwable t) { throw new RuntimeException(t); }
    }

    /**
     * One slot per linked call, holding either the linked object or the LinkageError met while
     * linking, so a slot is resolved at most once and then gives the same answer every time.
     */
    private static final class Linkage {
        /**
         * 65 slots for indices 0 through 64. Slot 1 holds the bootstrap handle; the wrapper
         * methods use slot 0 and slots 2 to 64, one each.
         */
        static final AtomicReferenceArray<Linkage> cells =
            new AtomicReferenceArray<>(65);
        final Object value;
        final LinkageError cause;

        Linkage(Object value, LinkageError cause) {
            this.value = value;
            this.cause = cause;
        }

        /**
         * compareAndSet from null means the first thread to store wins; returning what is actually
         * in the slot makes every racing caller use that single winner, even if its own attempt
         * lost.
         */
        static Linkage keep(int cell, Object value, LinkageError cause) {
            cells.compareAndSet(cell, null, new Linkage(value, cause));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every use, so a call that failed to link keeps
         * failing with the same error object.
         */
        Object get() {
            if (cause != null) throw cause;
            return value;
        }

        /**
         * Runs a bootstrap method for a constant value. The handle must take at least two
         * parameters with a Lookup first, and the result is passed through an identity handle of
         * the type in args[2], which casts it and throws if it has the wrong type.
         */
        static Object constant(
            MethodHandle bsm,
            Object... args
        ) {
            try {
                if (
                    bsm.type().parameterCount() < 2
                    || bsm.type().parameterType(0) != MethodHandles.Lookup.class
                ) throw new BootstrapMethodError();
                // Errors pass through unchanged; any other throwable, including that cast failure,
                // is wrapped in BootstrapMethodError.
                return
                    MethodHandles.identity((Class<?>)args[2])
                        .invoke(bsm.invokeWithArguments(args));
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Runs a bootstrap method that must return a CallSite whose target type equals args[2],
         * which in every caller here is the expected MethodType. Both checks throw, and those
         * exceptions are then wrapped in BootstrapMethodError, so callers only ever see Errors.
         */
        static Object site(
            MethodHandle bsm,
            Object... args
        ) {
            try {
                Object cs = bsm.invokeWithArguments(args);
                if (!(cs instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
                if (!((java.lang.invoke.CallSite)cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Turns a reflective exception into the matching linkage error: access problems become
         * IllegalAccessError, a missing method NoSuchMethodError, a missing field
         * NoSuchFieldError, and anything else, such as ClassNotFoundException,
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            // If the cause is already a LinkageError it is returned as it is, without a new
            // wrapper.
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The new error's cause is the original cause where there is one and the reflective
            // exception otherwise, so the stack trace keeps the root failure.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Rethrows any throwable, checked or not, without wrapping it, because the cast to T is
         * erased at run time. The RuntimeException return type only lets callers write throw
         * pass(t) so the compiler treats that line as ending the method; the method never actually
         * returns.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }

    /**
     * Resolves the static bootstrap method on this class once and keeps it in slot 1. Later calls
     * return that handle or rethrow the failure stored there.
     */
    private static MethodHandle BSM_bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                Object sourceObject = MethodHandles.lookup()
                    .findStatic(
                        PrestigeSpinTask.class,
                        "",
                        BSM_bootstrapType()
                    );
                linkage = Linkage.keep(1, sourceObject, null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError first, so
                // the slot only ever holds a LinkageError.
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle)linkage.get();
    }

    /**
     * Must match the parameter list of $$indy_bootstrap exactly (Lookup, String, MethodType, three
     * Strings, two ints, returning CallSite), or findStatic cannot find it.
     */
    private static MethodType BSM_bootstrapType() {
        return MethodType.methodType(
            java.lang.invoke.CallSite.class,
            MethodHandles.Lookup.class,
            String.class,
            MethodType.class,
            String.class,
            String.class,
            String.class,
            int.class,
            int.class
        );
    }

    // Each call below is linked once through the bootstrap method and cached in its own cell.
    private static boolean checkPlayer(Player player) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Anything thrown while building the site arrives as a LinkageError, because site
                // wraps other throwables in BootstrapMethodError and BSM_bootstrapHandle rethrows
                // a stored LinkageError; the catch records it in slot 0.
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_playerToBoolean(),
                    "",
                    "",
                    "",
                    185,
                    59678
                );
                linkage = Linkage.keep(0, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }
        try {
            // Returns false once the player has gone offline, which sends run down its cleanup
            // path.
            return player.isOnline();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    /**
     * Given to site as the type the call site's target must have: one Player argument, returning
     * boolean.
     */
    private static MethodType NO_playerToBoolean() {
        return MethodType.methodType(boolean.class, Player.class);
    }

    private static Iterator iteratorOf(List list) {
        // Uses slot 2; the list is then iterated with a raw Iterator, so its elements come back as
        // Object.
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_listToIterator(),
                    "",
                    "",
                    "",
                    185,
                    46979
                );
                linkage = Linkage.keep(2, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }
        try {
            // Anything the list throws, checked or not, reaches the caller unchanged through pass.
            return list.iterator();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_listToIterator() {
        return MethodType.methodType(Iterator.class, List.class);
    }

    private static boolean hasNext(Iterator iterator) {
        // Uses slot 3; run's cleanup loop stops as soon as this returns false.
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_iteratorToBoolean(),
                    "",
                    "",
                    "",
                    185,
                    35345
                );
                linkage = Linkage.keep(3, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }
        try {
            return iterator.hasNext();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_iteratorToBoolean() {
        return MethodType.methodType(boolean.class, Iterator.class);
    }

    private static Object nextObject(Iterator iterator) {
        // Uses slot 4 and returns the raw element; run casts it to ItemDisplay.
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_iteratorToObject(),
                    "",
                    "",
                    "",
                    185,
                    22179
                );
                linkage = Linkage.keep(4, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }
        try {
            return iterator.next();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_iteratorToObject() {
        return MethodType.methodType(Object.class, Iterator.class);
    }

    private static boolean isDead(ItemDisplay display) {
        // Uses slot 5; run checks this in cleanup so that only live displays are removed.
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_displayToBoolean(),
                    "",
                    "",
                    "",
                    185,
                    21470
                );
                linkage = Linkage.keep(5, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }
        try {
            return display.isDead();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_displayToBoolean() {
        return MethodType.methodType(boolean.class, ItemDisplay.class);
    }

    private static void removeDisplay(ItemDisplay display) {
        // Uses slot 6 and removes the display entity from the world.
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_displayToVoid(),
                    "",
                    "",
                    "",
                    185,
                    11437
                );
                linkage = Linkage.keep(6, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }
        try {
            display.remove();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_displayToVoid() {
        return MethodType.methodType(void.class, ItemDisplay.class);
    }

    private static boolean removeFromSet(Set set, Object value) {
        // Uses slot 7; Set.remove returns false when the value is absent, and run ignores the
        // result, so clearing a player who is not in the set does nothing.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_setObjectToBoolean(),
                    "",
                    "",
                    "",
                    185,
                    15574
                );
                linkage = Linkage.keep(7, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }
        try {
            return set.remove(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_setObjectToBoolean() {
        return MethodType.methodType(boolean.class, Set.class, Object.class);
    }

    private static UUID getUuid(Player player) {
        // Uses slot 8; the UUID is the key run removes from the manager's playersInSequence set.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_playerToUuid(),
                    "",
                    "",
                    "",
                    185,
                    1413
                );
                linkage = Linkage.keep(8, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }
        try {
            return player.getUniqueId();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_playerToUuid() {
        return MethodType.methodType(UUID.class, Player.class);
    }

    private static void cancelTask(PrestigeSpinTask task) {
        // Uses slot 9 with opcode 182 because cancel is a class method of BukkitRunnable; Bukkit
        // throws IllegalStateException if the task was never scheduled, and pass lets that through
        // unchanged.
        Linkage linkage = Linkage.cells.get(9);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_taskToVoid(),
                    "",
                    "",
                    "",
                    182,
                    53598
                );
                linkage = Linkage.keep(9, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(9, null, e);
            }
        }
        try {
            task.cancel();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_taskToVoid() {
        return MethodType.methodType(void.class, PrestigeSpinTask.class);
    }

    private static Location getLocation(Player player) {
        // Uses slot 10; run writes the hold coordinates into the returned Location and then
        // teleports the player to it.
        Linkage linkage = Linkage.cells.get(10);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_playerToLocation(),
                    "",
                    "",
                    "",
                    185,
                    54079
                );
                linkage = Linkage.keep(10, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(10, null, e);
            }
        }
        try {
            return player.getLocation();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_playerToLocation() {
        return MethodType.methodType(Location.class, Player.class);
    }

    private static void setLocationX(Location location, double value) {
        // Uses slot 11; this and the Y and Z setters share one MethodType because all three take a
        // Location and a double.
        Linkage linkage = Linkage.cells.get(11);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationDoubleToVoid(),
                    "",
                    "",
                    "",
                    182,
                    31640
                );
                linkage = Linkage.keep(11, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(11, null, e);
            }
        }
        try {
            location.setX(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_locationDoubleToVoid() {
        return MethodType.methodType(void.class, Location.class, double.class);
    }

    private static double getLocationX(Location location) {
        // Uses slot 12 and reads holdPos's x for the player's pinned position.
        Linkage linkage = Linkage.cells.get(12);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationToDouble(),
                    "",
                    "",
                    "",
                    182,
                    26773
                );
                linkage = Linkage.keep(12, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(12, null, e);
            }
        }
        try {
            return location.getX();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_locationToDouble() {
        return MethodType.methodType(double.class, Location.class);
    }

    private static void setLocationY(Location location, double value) {
        // Uses slot 13 and sets the y coordinate in place on the given Location.
        Linkage linkage = Linkage.cells.get(13);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationDoubleToVoid(),
                    "",
                    "",
                    "",
                    182,
                    63173
                );
                linkage = Linkage.keep(13, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(13, null, e);
            }
        }
        try {
            location.setY(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getLocationY(Location location) {
        // Uses slot 14 and reads holdPos's y.
        Linkage linkage = Linkage.cells.get(14);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationToDouble(),
                    "",
                    "",
                    "",
                    182,
                    61116
                );
                linkage = Linkage.keep(14, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(14, null, e);
            }
        }
        try {
            return location.getY();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setLocationZ(Location location, double value) {
        // Uses slot 15 and sets the z coordinate in place.
        Linkage linkage = Linkage.cells.get(15);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationDoubleToVoid(),
                    "",
                    "",
                    "",
                    182,
                    40722
                );
                linkage = Linkage.keep(15, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(15, null, e);
            }
        }
        try {
            location.setZ(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double getLocationZ(Location location) {
        // Uses slot 16 and reads holdPos's z.
        Linkage linkage = Linkage.cells.get(16);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationToDouble(),
                    "",
                    "",
                    "",
                    182,
                    55413
                );
                linkage = Linkage.keep(16, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(16, null, e);
            }
        }
        try {
            return location.getZ();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int spinUpLimit() {
        // Uses slot 17; the int is not cached, so computeChecksum runs again on every call, which
        // means once per tick from run.
        Linkage linkage = Linkage.cells.get(17);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToInt(),
                    "",
                    "",
                    "",
                    184,
                    11545
                );
                linkage = Linkage.keep(17, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(17, null, e);
            }
        }
        try {
            return computeChecksum();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_noArgsToInt() {
        return MethodType.methodType(int.class);
    }

    private static double pow(double base, double exponent) {
        // Uses slot 18; run only calls it with exponent 2.0, so it squares the remaining spin-down
        // progress.
        Linkage linkage = Linkage.cells.get(18);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_doubleDoubleToDouble(),
                    "",
                    "",
                    "",
                    184,
                    37124
                );
                linkage = Linkage.keep(18, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(18, null, e);
            }
        }
        try {
            return Math.pow(base, exponent);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_doubleDoubleToDouble() {
        return MethodType.methodType(double.class, double.class, double.class);
    }

    private static Location addOffset(Location location, double x, double y, double z) {
        // Uses slot 19; Location.add changes the receiver and returns that same instance, which is
        // why run always passes a clone.
        Linkage linkage = Linkage.cells.get(19);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationDoubleTripleToLocation(),
                    "",
                    "",
                    "",
                    182,
                    50487
                );
                linkage = Linkage.keep(19, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(19, null, e);
            }
        }
        try {
            return location.add(x, y, z);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_locationDoubleTripleToLocation() {
        return MethodType.methodType(Location.class, Location.class, double.class, double.class, double.class);
    }

    private static Location cloneLocation(Location location) {
        // Uses slot 20; the copy lets run raise the centre without moving holdPos.
        Linkage linkage = Linkage.cells.get(20);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationToLocation(),
                    "",
                    "",
                    "",
                    182,
                    34012
                );
                linkage = Linkage.keep(20, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(20, null, e);
            }
        }
        try {
            return location.clone();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_locationToLocation() {
        return MethodType.methodType(Location.class, Location.class);
    }

    private static int listSize(List list) {
        // Uses slot 21; it serves as the loop bound, while listLength, with its own slot, supplies
        // the same size for the spacing.
        Linkage linkage = Linkage.cells.get(21);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_listToInt(),
                    "",
                    "",
                    "",
                    185,
                    22763
                );
                linkage = Linkage.keep(21, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(21, null, e);
            }
        }
        try {
            return list.size();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_listToInt() {
        return MethodType.methodType(int.class, List.class);
    }

    private static boolean isDisplayRemoved(ItemDisplay display) {
        // Uses slot 22 and makes the same isDead call as isDead, but through its own slot.
        Linkage linkage = Linkage.cells.get(22);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_displayToBoolean(),
                    "",
                    "",
                    "",
                    185,
                    39264
                );
                linkage = Linkage.keep(22, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(22, null, e);
            }
        }
        try {
            return display.isDead();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int listLength(List list) {
        // Uses slot 23; it is the divisor in the ring spacing, so the slot count includes null and
        // dead entries.
        Linkage linkage = Linkage.cells.get(23);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_listToInt(),
                    "",
                    "",
                    "",
                    185,
                    47756
                );
                linkage = Linkage.keep(23, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(23, null, e);
            }
        }
        try {
            return list.size();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static double sin(double value) {
        // Uses slot 24 and gives each item's z offset on the ring.
        Linkage linkage = Linkage.cells.get(24);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_doubleToDouble(),
                    "",
                    "",
                    "",
                    184,
                    55917
                );
                linkage = Linkage.keep(24, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(24, null, e);
            }
        }
        try {
            return Math.sin(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_doubleToDouble() {
        return MethodType.methodType(double.class, double.class);
    }

    private static double sin2(double value) {
        // Uses slot 25 and gives the vertical bob, separately from the ring's sine.
        Linkage linkage = Linkage.cells.get(25);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_doubleToDouble(),
                    "",
                    "",
                    "",
                    184,
                    65057
                );
                linkage = Linkage.keep(25, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(25, null, e);
            }
        }
        try {
            return Math.sin(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static Location cloneLocation2(Location location) {
        // Uses slot 26 and gives a fresh copy of the centre for each item, so the offsets do not
        // build up from one item to the next.
        Linkage linkage = Linkage.cells.get(26);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_locationToLocation(),
                    "",
                    "",
                    "",
                    182,
                    10092
                );
                linkage = Linkage.keep(26, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(26, null, e);
            }
        }
        try {
            return location.clone();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean teleportDisplay(ItemDisplay display, Location location) {
        // Uses slot 27; run ignores the boolean, so a failed teleport leaves that display where it
        // was for this tick.
        Linkage linkage = Linkage.cells.get(27);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_displayLocationToBoolean(),
                    "",
                    "",
                    "",
                    185,
                    55038
                );
                linkage = Linkage.keep(27, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(27, null, e);
            }
        }
        try {
            return display.teleport(location);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_displayLocationToBoolean() {
        return MethodType.methodType(boolean.class, ItemDisplay.class, Location.class);
    }

    private static int stringHash(String value) {
        // Uses slot 28 with opcode 184 and calls the static hashString.
        Linkage linkage = Linkage.cells.get(28);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_stringToInt(),
                    "",
                    "",
                    "",
                    184,
                    60136
                );
                linkage = Linkage.keep(28, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(28, null, e);
            }
        }
        try {
            return hashString(value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_stringToInt() {
        return MethodType.methodType(int.class, String.class);
    }

    private static void spawnParticle(World world, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        // Uses slot 29; data is typed as Object here, so the dust options run passes are only
        // checked against the particle by the library at the moment of the call.
        Linkage linkage = Linkage.cells.get(29);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_spawnParticleType(),
                    "",
                    "",
                    "",
                    185,
                    15277
                );
                linkage = Linkage.keep(29, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(29, null, e);
            }
        }
        try {
            world.spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, data);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_spawnParticleType() {
        return MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class);
    }

    private static void playSound(World world, Location location, Sound sound, float volume, float pitch) {
        // Uses slot 30 and plays the sound at holdPos for everyone in the world within hearing
        // range.
        Linkage linkage = Linkage.cells.get(30);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_playSoundType(),
                    "",
                    "",
                    "",
                    185,
                    62370
                );
                linkage = Linkage.keep(30, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(30, null, e);
            }
        }
        try {
            world.playSound(location, sound, volume, pitch);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_playSoundType() {
        return MethodType.methodType(void.class, World.class, Location.class, Sound.class, float.class, float.class);
    }

    private static void cancelSelf(PrestigeSpinTask task) {
        // Uses slot 31; this is the normal end of the task, separate from cancelTask on the
        // offline path.
        Linkage linkage = Linkage.cells.get(31);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_taskToVoid(),
                    "",
                    "",
                    "",
                    182,
                    10590
                );
                linkage = Linkage.keep(31, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(31, null, e);
            }
        }
        try {
            task.cancel();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void finishSequence(PrestigeManager manager, Player player, List displays, int selectedIndex, Location startLoc) {
        // Uses slot 32 and hands the player, the display list, selectedIndex and startLoc back to
        // the manager once the last tick has run.
        Linkage linkage = Linkage.cells.get(32);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_finishSequenceType(),
                    "",
                    "",
                    "",
                    182,
                    33898
                );
                linkage = Linkage.keep(32, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(32, null, e);
            }
        }
        try {
            manager.finishSequence(player, displays, selectedIndex, startLoc);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_finishSequenceType() {
        return MethodType.methodType(void.class, PrestigeManager.class, Player.class, List.class, int.class, Location.class);
    }

    private static int stringLength(String value) {
        // Uses slot 33; hashString calls it again on every loop pass to check the bound.
        Linkage linkage = Linkage.cells.get(33);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_stringToInt(),
                    "",
                    "",
                    "",
                    182,
                    17339
                );
                linkage = Linkage.keep(33, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(33, null, e);
            }
        }
        try {
            return value.length();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static char charAt(String value, int index) {
        // Uses slot 34; hashString only passes indexes below the length, so String.charAt's range
        // check never fires there.
        Linkage linkage = Linkage.cells.get(34);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_stringIntToChar(),
                    "",
                    "",
                    "",
                    182,
                    28089
                );
                linkage = Linkage.keep(34, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(34, null, e);
            }
        }
        try {
            return value.charAt(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_stringIntToChar() {
        return MethodType.methodType(char.class, String.class, int.class);
    }

    private static void setCell1(AtomicIntegerArray array, int index, int value) {
        // Uses slot 35; this setter and the ones that follow store a plain value into an
        // AtomicIntegerArray cell for computeChecksum.
        Linkage linkage = Linkage.cells.get(35);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    15115
                );
                linkage = Linkage.keep(35, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(35, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_arrayIntIntToVoid() {
        return MethodType.methodType(void.class, AtomicIntegerArray.class, int.class, int.class);
    }

    private static void setCell2(AtomicIntegerArray array, int index, int value) {
        // Uses slot 36; computeChecksum uses it to fill cell 5, which is later added into cell 2.
        Linkage linkage = Linkage.cells.get(36);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    17445
                );
                linkage = Linkage.keep(36, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(36, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setCell3(AtomicIntegerArray array, int index, int value) {
        // Uses slot 37; it fills cell 6, which is later XORed into cell 3.
        Linkage linkage = Linkage.cells.get(37);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    21135
                );
                linkage = Linkage.keep(37, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(37, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setCell4(AtomicIntegerArray array, int index, int value) {
        // Uses slot 38; it fills cell 7, which is subtracted in the final result.
        Linkage linkage = Linkage.cells.get(38);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    17030
                );
                linkage = Linkage.keep(38, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(38, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setCell5(AtomicIntegerArray array, int index, int value) {
        // Uses slot 39; it fills cell 8.
        Linkage linkage = Linkage.cells.get(39);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    5782
                );
                linkage = Linkage.keep(39, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(39, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setCell6(AtomicIntegerArray array, int index, int value) {
        // Uses slot 40; it fills cell 9.
        Linkage linkage = Linkage.cells.get(40);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    34164
                );
                linkage = Linkage.keep(40, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(40, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell1(AtomicIntegerArray array, int index) {
        // Uses slot 41; it reads cell 0, the first input to the XOR stored in cell 1.
        Linkage linkage = Linkage.cells.get(41);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    62153
                );
                linkage = Linkage.keep(41, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(41, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_arrayIntToInt() {
        return MethodType.methodType(int.class, AtomicIntegerArray.class, int.class);
    }

    private static int getCell2(AtomicIntegerArray array, int index) {
        // Uses slot 42; it reads cell 4, the second input to that XOR.
        Linkage linkage = Linkage.cells.get(42);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    35022
                );
                linkage = Linkage.keep(42, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(42, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static boolean compareAndSetCell(AtomicIntegerArray array, int index, int expected, int update) {
        // Uses slot 43; it succeeds only while the cell still holds the expected value, which for
        // cell 1 is its initial zero.
        Linkage linkage = Linkage.cells.get(43);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntIntToBoolean(),
                    "",
                    "",
                    "",
                    182,
                    2425
                );
                linkage = Linkage.keep(43, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(43, null, e);
            }
        }
        try {
            return array.compareAndSet(index, expected, update);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_arrayIntIntIntToBoolean() {
        return MethodType.methodType(boolean.class, AtomicIntegerArray.class, int.class, int.class, int.class);
    }

    private static void spinWait1() {
        // Uses slot 44; Thread.onSpinWait only hints to the runtime that the thread is
        // busy-waiting and has no effect the program can see.
        Linkage linkage = Linkage.cells.get(44);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    5910
                );
                linkage = Linkage.keep(44, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(44, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType NO_noArgsToVoid() {
        return MethodType.methodType(void.class);
    }

    private static void setCell7(AtomicIntegerArray array, int index, int value) {
        // Uses slot 45; it sets flag cell 10 that the following wait loop checks.
        Linkage linkage = Linkage.cells.get(45);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    48078
                );
                linkage = Linkage.keep(45, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(45, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void spinWait2() {
        // Uses slot 46 and calls the same spin hint as the other spinWait methods.
        Linkage linkage = Linkage.cells.get(46);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    37882
                );
                linkage = Linkage.keep(46, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(46, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell3(AtomicIntegerArray array, int index) {
        // Uses slot 47; it reads flag cell 10 in the wait loop.
        Linkage linkage = Linkage.cells.get(47);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    4746
                );
                linkage = Linkage.keep(47, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(47, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void spinWait3() {
        // Uses slot 48 and gives the same spin hint once, between the flag wait and the next
        // reads.
        Linkage linkage = Linkage.cells.get(48);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    45456
                );
                linkage = Linkage.keep(48, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(48, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell4(AtomicIntegerArray array, int index) {
        // Uses slot 49; it reads cell 1 for the sum stored in cell 2.
        Linkage linkage = Linkage.cells.get(49);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    22921
                );
                linkage = Linkage.keep(49, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(49, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell5(AtomicIntegerArray array, int index) {
        // Uses slot 50; it reads cell 5, the second term of that sum.
        Linkage linkage = Linkage.cells.get(50);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    51836
                );
                linkage = Linkage.keep(50, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(50, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setCell8(AtomicIntegerArray array, int index, int value) {
        // Uses slot 51; it sets flag cell 11 for the next wait loop.
        Linkage linkage = Linkage.cells.get(51);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    34791
                );
                linkage = Linkage.keep(51, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(51, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell6(AtomicIntegerArray array, int index) {
        // Uses slot 52; it reads cell 13 back so it can be XORed into cell 14.
        Linkage linkage = Linkage.cells.get(52);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    32051
                );
                linkage = Linkage.keep(52, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(52, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setCell9(AtomicIntegerArray array, int index, int value) {
        // Uses slot 53; it writes cell 14.
        Linkage linkage = Linkage.cells.get(53);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    11935
                );
                linkage = Linkage.keep(53, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(53, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void spinWait4() {
        // Uses slot 54 and gives the spin hint once before the cell 11 wait.
        Linkage linkage = Linkage.cells.get(54);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    4171
                );
                linkage = Linkage.keep(54, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(54, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell7(AtomicIntegerArray array, int index) {
        // Uses slot 55; it reads flag cell 11 in the wait loop.
        Linkage linkage = Linkage.cells.get(55);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    38580
                );
                linkage = Linkage.keep(55, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(55, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void spinWait5() {
        // Uses slot 56; it is the body of the cell 11 wait loop, which is skipped because the flag
        // is already set.
        Linkage linkage = Linkage.cells.get(56);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    12043
                );
                linkage = Linkage.keep(56, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(56, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell8(AtomicIntegerArray array, int index) {
        // Uses slot 57; it reads cell 2 for the XOR stored in cell 3.
        Linkage linkage = Linkage.cells.get(57);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    43411
                );
                linkage = Linkage.keep(57, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(57, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void spinWait6() {
        // Uses slot 58; it is the retry body for the cell 3 compareAndSet, which succeeds on its
        // first try.
        Linkage linkage = Linkage.cells.get(58);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    56308
                );
                linkage = Linkage.keep(58, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(58, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void setCell10(AtomicIntegerArray array, int index, int value) {
        // Uses slot 59; it sets flag cell 12 for the final wait loop.
        Linkage linkage = Linkage.cells.get(59);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntIntToVoid(),
                    "",
                    "",
                    "",
                    182,
                    43335
                );
                linkage = Linkage.keep(59, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(59, null, e);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void spinWait7() {
        // Uses slot 60 and gives the spin hint once before the final wait.
        Linkage linkage = Linkage.cells.get(60);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    44302
                );
                linkage = Linkage.keep(60, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(60, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell9(AtomicIntegerArray array, int index) {
        // Uses slot 61; it reads flag cell 12 in the final wait loop.
        Linkage linkage = Linkage.cells.get(61);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    47688
                );
                linkage = Linkage.keep(61, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(61, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static void spinWait8() {
        // Uses slot 62; it is the body of the final wait loop.
        Linkage linkage = Linkage.cells.get(62);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_noArgsToVoid(),
                    "",
                    "",
                    "",
                    184,
                    13983
                );
                linkage = Linkage.keep(62, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(62, null, e);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell10(AtomicIntegerArray array, int index) {
        // Uses slot 63; it reads cell 3, the value the final subtraction starts from.
        Linkage linkage = Linkage.cells.get(63);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    51344
                );
                linkage = Linkage.keep(63, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(63, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static int getCell11(AtomicIntegerArray array, int index) {
        // Uses slot 64, the last of the 65 slots; it reads cell 7, which is subtracted from cell 3
        // to give computeChecksum's result.
        Linkage linkage = Linkage.cells.get(64);
        if (linkage == null) {
            try {
                Object sourceObject = Linkage.site(
                    BSM_bootstrapHandle(),
                    MethodHandles.lookup(),
                    "",
                    NO_arrayIntToInt(),
                    "",
                    "",
                    "",
                    182,
                    35091
                );
                linkage = Linkage.keep(64, sourceObject, null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(64, null, e);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
}
