/*
 * Repeating task that plays a beam's sound cycle over 75 steps. Step 0 plays a charge and an
 * ambient sound, and a derived step plays a power-select sound. The step returned by
 * getBeamInterval plays a boom and chime and runs the owner's beam effect, and step 50 plays a
 * deactivate sound. run cancels the task once the owner's beamActive flag is false and skips runs
 * while the location has no world. Each call goes through a private static helper that first fills
 * its own Linkage cell via the bootstrap method, then calls directly.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * BukkitRunnable that runs the beam sound/effect loop.
 * Holds a reference back to the outer lIlIlllIIlIllII for sound playback
 * and effect execution.
 */
class BeamSoundTask extends BukkitRunnable {

    /**
     * Owner whose beamActive flag, playBeamSound and runBeamEffect drive every run.
     */
    final lIlIlllIIlIllII beamManager;
    /**
     * Location where every sound and the beam effect play; its world is looked up again on each
     * run.
     */
    final Location beamLoc;
    /**
     * Run counter, advanced only on runs that get past the world check and wrapped back to 0 at
     * 7500.
     */
    private int tick = 0;
    /**
     * Slot-indexed cache for drmDecrypt, created on first use and shared by every instance of this
     * class.
     */
    private static String[] drmCache;

    BeamSoundTask(final lIlIlllIIlIllII beamManager, final Location beamLoc) {
        this.beamManager = beamManager;
        this.beamLoc = beamLoc;
    }

    @Override
    public void run() {
        // Checked first, so the task cancels itself on the first run after the beam is switched
        // off, without playing anything.
        if (!beamManager.beamActive) {
            this.cancel();
            return;
        }

        World world = getWorld(beamLoc);
        // Returning here leaves tick unchanged, so the cycle pauses while the location has no
        // world and resumes at the same step.
        if (world == null) return;

        // Steps count runs of this task, not seconds; the run period is set wherever the task is
        // scheduled.
        final int CYCLE_LENGTH    = 75;
        final int CHARGE_AT       = 0;
        final int DEACTIVATE_AT   = 50;
        // 7500 is exactly 100 cycles of 75, so wrapping tick to 0 lands on a cycle boundary: tick
        // 7499 is step 74, and the next run is step 0, with no step skipped or repeated.
        final int RESET_AT        = 7500;

        // Ticks 0, 75 and 150 map to step 0, tick 110 to step 35 and tick 125 to step 50.
        int effectiveTick = this.tick % CYCLE_LENGTH;

        // Both sounds play at step 0, which includes the very first run.
        if (effectiveTick == CHARGE_AT) {
            playChargeSound(beamManager, beamLoc, Sound.ENTITY_WARDEN_SONIC_CHARGE, 1.5f, 1.2f);
            playAmbientSound(beamManager, beamLoc, Sound.BLOCK_BEACON_AMBIENT, 2.0f, 1.6f);
        }

        // The select tick is derived from an encrypted constant
        final int SELECT_AT = callDrmHash(callDrmDecrypt(0, "")) ^ 14871708;
        // Recomputed on every run, but drmDecrypt caches its text under key 0, so only the hashing
        // repeats. Each step has its own if, so steps that coincide all fire on one run.
        if (effectiveTick == SELECT_AT) {
            playSelectSound(beamManager, beamLoc, Sound.BLOCK_BEACON_POWER_SELECT, 1.5f, 1.6f);
        }

        // getBeamInterval runs hotspotDeoptHandler0 on every call; tracing it gives 35, so the
        // boom, chime and beam effect fire at ticks 35, 110, 185 and so on.
        if (effectiveTick == getBeamInterval()) {
            playSonicBoom(beamManager, beamLoc, Sound.ENTITY_WARDEN_SONIC_BOOM, 0.8f, 1.2f);
            // This chime calls playBeamSound directly rather than through a helper; the beam
            // effect runs only after both sounds.
            beamManager.playBeamSound(beamLoc, Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1.2f, 1.0f);
            runBeamEffect(beamManager, beamLoc);
        }

        // Deactivate plays 15 steps after the boom at step 35 and 25 steps before the next charge.
        if (effectiveTick == DEACTIVATE_AT) {
            playDeactivateSound(beamManager, beamLoc, Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 2.0f);
        }

        // Incremented after the checks, so the first run handles step 0.
        this.tick += 1;
        if (this.tick >= RESET_AT) {
            this.tick = 0;
        }
    }

    /**
     * Same h * 31 + char hash as the ring task uses, reading through getStringLength and
     * stringCharAt; it wraps on int overflow, and a null text throws NullPointerException.
     */
    private static int drmHash(String str) {
        int h = 0;
        for (int i = 0; i < getStringLength(str); i++) {
            char c = stringCharAt(str, i);
            h = h * 31 + c;
        }
        return h;
    }

    /** Runs a fixed sequence of array writes, waits and reads, and returns the difference of two slots. */
    private static int hotspotDeoptHandler0() {
        // The array is local and starts all zero, so no other thread can touch it. Each
        // compare-and-set below finds the 0 it expects and succeeds at once, and each wait loop
        // sees the 1 just written, so no loop repeats.
        AtomicIntegerArray slots = new AtomicIntegerArray(16);
        setEntryA(slots, 0, 35634);
        setEntryB(slots, 4, 2366);
        slots.set(5, 2882);
        setEntryC(slots, 6, 36142);
        setEntryD(slots, 7, 61);
        setEntryE(slots, 8, 223);
        setEntryF(slots, 9, 186);
        stepA();
        // first ^ second = 35634 ^ 2366 = 33292 (0x8B32 ^ 0x093E = 0x820C), which testA stores in
        // slot 1.
        int first = readA(slots, 0);
        int second = readB(slots, 4);
        while (!testA(slots, 1, 0, first ^ second)) {
            Thread.yield();
        }
        // Slots 10, 11 and 12 serve as flags, each set to 1 just before the wait loop that checks
        // it.
        setEntryG(slots, 10, 1);
        setEntryH(slots, 13, -1533417448);
        stepB();
        while (readC(slots, 10) != 1) {
            Thread.yield();
        }
        stepC();
        int third = slots.get(1);
        int fourth = readD(slots, 5);
        // third + fourth = 33292 + 2882 = 36174, which testB stores in slot 2.
        while (!testB(slots, 2, 0, third + fourth)) {
            stepD();
        }
        setEntryI(slots, 11, 1);
        int masked = readE(slots, 13);
        slots.set(14, masked ^ 1916686209);
        stepE();
        while (readF(slots, 11) != 1) {
            stepF();
        }
        stepG();
        int fifth = slots.get(2);
        int sixth = readG(slots, 6);
        // fifth ^ sixth = 36174 ^ 36142 = 96 (0x8D4E ^ 0x8D2E = 0x0060), which testC stores in
        // slot 3.
        while (!testC(slots, 3, 0, fifth ^ sixth)) {
            stepH();
        }
        setEntryJ(slots, 12, 1);
        Thread.yield();
        while (readH(slots, 12) != 1) {
            stepI();
        }
        int result = readI(slots, 3);
        int offset = readJ(slots, 7);
        // 96 − 61 = 35, the boom step used by run. Changing the values written to slots 0, 4, 5, 6
        // or 7 changes this result, and a result outside 0..74 would never match a step.
        return result - offset;
    }

    /**
     * Same decoding as the ring task's $$drm_decrypt, with its own cache. A hit for key returns at
     * once; otherwise each char is mixed with its position and the array length, rotated, offset
     * and stored as a byte. Keys of 1024 or more throw ArrayIndexOutOfBoundsException.
     */
    private static String drmDecrypt(int key, String cipher) {
        String[] cache = drmCache;
        if (cache == null) {
            // Assigned to the field and the local together, so the rest of the method works on the
            // same array.
            drmCache = cache = new String[1024];
        }
        String cached = cache[key];
        if (cached != null) {
            return cached;
        }
        char[] chars = cipher.toCharArray();
        byte[] decrypted = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            // With a negative difference Java's % yields a negative result; the 255 mask after
            // rotation brings it back to 0..255.
            int mixed = (c - 32768 - i + length) % 256;
            // rotate the low byte right by three bits
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 255;
            // A rotated 20 at position 1 gives 20 − 7 − 13 = 0; at position 2 it gives −7, which
            // the correction below turns into 249.
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            decrypted[i] = (byte) value;
        }
        String result;
        try {
            // If the bytes cannot be turned into a string, the empty result is cached under key,
            // and later calls with that key return it too.
            result = new String(decrypted, "");
        } catch (Exception e) {
            result = "";
        }
        cache[key] = result;
        return result;
    }

    /**
     * XOR with k and the char's index; running it again with the same k restores the input.
     */
    private static String indyDecrypt(String s, int k) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ k ^ i);
        }
        return new String(chars);
    }

    /**
     * Decodes the owner class, method name and descriptor with key, resolves them through caller's
     * lookup and class loader, and returns a ConstantCallSite whose target is adapted to
     * dummyType.
     */
    public static CallSite indyBootstrap(MethodHandles.Lookup caller,
                                         String dummyName,
                                         MethodType dummyType,
                                         String encOwner,
                                         String encName,
                                         String encDesc,
                                         int invocationType,
                                         int key) {
        try {
            String owner = indyDecrypt(encOwner, key);
            String name = indyDecrypt(encName, key);
            String desc = indyDecrypt(encDesc, key);
            // Passing true initializes the owner class during resolution if needed.
            Class<?> realOwner = Class.forName(owner, true, caller.lookupClass().getClassLoader());
            MethodType type = MethodType.fromMethodDescriptorString(desc, caller.lookupClass().getClassLoader());
            MethodHandle target;
            // invocationType holds JVM invoke opcode numbers: 184 static, 182 virtual, 183
            // special, 185 interface; interface methods also resolve through findVirtual.
            switch (invocationType) {
                case 184:
                    target = caller.findStatic(realOwner, name, type);
                    break;
                case 182:
                    target = caller.findVirtual(realOwner, name, type);
                    break;
                case 183:
                    target = caller.findSpecial(realOwner, name, type, caller.lookupClass());
                    break;
                case 185:
                    target = caller.findVirtual(realOwner, name, type);
                    break;
                default:
                    throw new Error();
            }
            // asType converts argument and return types to the requested call-site type and throws
            // if they cannot be converted.
            target = target.asType(dummyType);
            return new ConstantCallSite(target);
        } catch (Throwable e) {
            // Every failure, including the Error for an unknown opcode, leaves as a
            // RuntimeException wrapping it.
            throw new RuntimeException(e);
        }
    }

    /**
     * Cell 0; hint 182 matches the instance call location.getWorld(), whose null result run treats
     * as a reason to skip the run.
     */
    private static World getWorld(Location location) {
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                // Linking happens once per cell: the first caller stores either the linked site or
                // the LinkageError that linking threw, and later callers go straight to the call.
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfWorld(), "", "", "", 182, 34093), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(0, null, error);
            }
        }
        // The work is this direct call, made whether linking above succeeded or failed; anything
        // it throws leaves unchanged through pass.
        try {
            return location.getWorld();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle or the lookup failure converted by Linkage.failure; get
     * rethrows a stored error, which the calling helper catches as LinkageError and keeps in its
     * own cell.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(BeamSoundTask.class, "", typeOfBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                cell = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                cell = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches indyBootstrap's parameters: lookup, name, type, three coded strings, opcode and key.
     */
    private static MethodType typeOfBootstrap() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class });
    }

    /**
     * Types for instance calls list the receiver first, so getWorld on a Location is described as
     * (Location)World.
     */
    private static MethodType typeOfWorld() {
        return MethodType.methodType(World.class, new Class[] { Location.class });
    }

    /**
     * Cell 2; plays the charge sound through the owner's playBeamSound with the given volume and
     * pitch.
     */
    private static void playChargeSound(lIlIlllIIlIllII manager, Location location, Sound sound, float volume, float pitch) {
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", beamSoundType(), "", "", "", 182, 64344), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(2, null, error);
            }
        }
        try {
            manager.playBeamSound(location, sound, volume, pitch);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Shared by the five sound helpers: owner, location, sound, volume and pitch, returning void.
     */
    private static MethodType beamSoundType() {
        return MethodType.methodType(void.class, new Class[] { lIlIlllIIlIllII.class, Location.class, Sound.class, float.class, float.class });
    }

    /**
     * Cell 3; same call as playChargeSound with its own cell and key, used for the ambient sound
     * at step 0.
     */
    private static void playAmbientSound(lIlIlllIIlIllII manager, Location location, Sound sound, float volume, float pitch) {
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", beamSoundType(), "", "", "", 182, 30270), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(3, null, error);
            }
        }
        try {
            manager.playBeamSound(location, sound, volume, pitch);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Cell 4; hint 184 matches the static drmHash call.
     */
    private static int callDrmHash(String text) {
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfStringToInt(), "", "", "", 184, 46013), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(4, null, error);
            }
        }
        // The hash is recomputed on every call; only the decoded text is cached.
        try {
            return drmHash(text);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * (String)int, used by both callDrmHash and getStringLength; for the latter the string is the
     * receiver.
     */
    private static MethodType typeOfStringToInt() {
        return MethodType.methodType(int.class, new Class[] { String.class });
    }

    /**
     * Cell 5; delegates to drmDecrypt, so after the first call the key's cached text is returned.
     */
    private static String callDrmDecrypt(int key, String cipher) {
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfIntStringToString(), "", "", "", 184, 52125), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(5, null, error);
            }
        }
        try {
            return drmDecrypt(key, cipher);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static MethodType typeOfIntStringToString() {
        return MethodType.methodType(String.class, new Class[] { int.class, String.class });
    }

    /**
     * Cell 6; plays the power-select sound at the derived step.
     */
    private static void playSelectSound(lIlIlllIIlIllII manager, Location location, Sound sound, float volume, float pitch) {
        Linkage cell = Linkage.cells.get(6);
        if (cell == null) {
            try {
                cell = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", beamSoundType(), "", "", "", 182, 13862), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(6, null, error);
            }
        }
        try {
            manager.playBeamSound(location, sound, volume, pitch);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Cell 7; returns hotspotDeoptHandler0's result, 35, freshly computed on each call.
     */
    private static int getBeamInterval() {
        Linkage cell = Linkage.cells.get(7);
        if (cell == null) {
            try {
                cell = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgInt(), "", "", "", 184, 47419), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(7, null, error);
            }
        }
        try {
            return hotspotDeoptHandler0();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * ()int, matching the no-argument getBeamInterval target.
     */
    private static MethodType typeOfNoArgInt() {
        return MethodType.methodType(int.class, new Class[0]);
    }

    /**
     * Cell 8; plays the sonic boom at the interval step.
     */
    private static void playSonicBoom(lIlIlllIIlIllII manager, Location location, Sound sound, float volume, float pitch) {
        Linkage cell = Linkage.cells.get(8);
        if (cell == null) {
            try {
                cell = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", beamSoundType(), "", "", "", 182, 38251), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(8, null, error);
            }
        }
        try {
            manager.playBeamSound(location, sound, volume, pitch);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Cell 9; the only helper that calls runBeamEffect, passing the beam location.
     */
    private static void runBeamEffect(lIlIlllIIlIllII manager, Location location) {
        Linkage cell = Linkage.cells.get(9);
        if (cell == null) {
            try {
                cell = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfBeamEffect(), "", "", "", 182, 35797), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(9, null, error);
            }
        }
        try {
            manager.runBeamEffect(location);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Owner and Location in, void out, with the owner as receiver.
     */
    private static MethodType typeOfBeamEffect() {
        return MethodType.methodType(void.class, new Class[] { lIlIlllIIlIllII.class, Location.class });
    }

    /**
     * Cell 10; plays the deactivate sound at step 50.
     */
    private static void playDeactivateSound(lIlIlllIIlIllII manager, Location location, Sound sound, float volume, float pitch) {
        Linkage cell = Linkage.cells.get(10);
        if (cell == null) {
            try {
                cell = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", beamSoundType(), "", "", "", 182, 39497), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(10, null, error);
            }
        }
        try {
            manager.playBeamSound(location, sound, volume, pitch);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Cells 11 and 12 give drmHash the length and each character of its input.
     */
    private static int getStringLength(String text) {
        Linkage cell = Linkage.cells.get(11);
        if (cell == null) {
            try {
                cell = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfStringToInt(), "", "", "", 182, 43631), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(11, null, error);
            }
        }
        try {
            return text.length();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * charAt throws StringIndexOutOfBoundsException outside 0..length−1; drmHash only asks for
     * indices below the length.
     */
    private static char stringCharAt(String text, int index) {
        Linkage cell = Linkage.cells.get(12);
        if (cell == null) {
            try {
                cell = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfStringIntToChar(), "", "", "", 182, 13430), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(12, null, error);
            }
        }
        try {
            return text.charAt(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Receiver String, then the index, returning char.
     */
    private static MethodType typeOfStringIntToChar() {
        return MethodType.methodType(char.class, new Class[] { String.class, int.class });
    }

    /**
     * setEntryA through setEntryJ each perform array.set and differ only in cell and key; A writes
     * 35634 to slot 0.
     */
    private static void setEntryA(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(13);
        if (cell == null) {
            try {
                cell = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 9783), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(13, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * The receiver AtomicIntegerArray comes first, then index and value.
     */
    private static MethodType typeOfArrayIntIntVoid() {
        return MethodType.methodType(void.class, new Class[] { AtomicIntegerArray.class, int.class, int.class });
    }

    /**
     * Writes 2366 to slot 4, the second operand of the first XOR.
     */
    private static void setEntryB(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(14);
        if (cell == null) {
            try {
                cell = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 50086), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(14, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Writes 36142 to slot 6, which is XORed with slot 2 later.
     */
    private static void setEntryC(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(15);
        if (cell == null) {
            try {
                cell = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 64703), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(15, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Writes 61 to slot 7, the amount subtracted at the end.
     */
    private static void setEntryD(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(16);
        if (cell == null) {
            try {
                cell = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 44755), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(16, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void setEntryE(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(17);
        if (cell == null) {
            try {
                cell = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 52014), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(17, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void setEntryF(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(18);
        if (cell == null) {
            try {
                cell = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 25376), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(18, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepA() {
        Linkage cell = Linkage.cells.get(19);
        if (cell == null) {
            try {
                cell = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 63700), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(19, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * ()void, shared by every step helper.
     */
    private static MethodType typeOfNoArgVoid() {
        return MethodType.methodType(void.class, new Class[0]);
    }

    /**
     * readA through readJ each return array.get(index); readA reads 35634 from slot 0.
     */
    private static int readA(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(20);
        if (cell == null) {
            try {
                cell = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 36946), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(20, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * (AtomicIntegerArray, int)int, shared by every read helper.
     */
    private static MethodType typeOfArrayIntInt() {
        return MethodType.methodType(int.class, new Class[] { AtomicIntegerArray.class, int.class });
    }

    /**
     * Reads 2366 from slot 4.
     */
    private static int readB(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(21);
        if (cell == null) {
            try {
                cell = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 60625), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(21, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * testA, testB and testC perform compareAndSet and return whether it took; each targets a slot
     * still at 0.
     */
    private static boolean testA(AtomicIntegerArray array, int index, int expected, int update) {
        Linkage cell = Linkage.cells.get(22);
        if (cell == null) {
            try {
                cell = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayThreeIntBool(), "", "", "", 182, 28020), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(22, null, error);
            }
        }
        try {
            return array.compareAndSet(index, expected, update);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Receiver, index, expected value and new value, returning whether the swap happened.
     */
    private static MethodType typeOfArrayThreeIntBool() {
        return MethodType.methodType(boolean.class, new Class[] { AtomicIntegerArray.class, int.class, int.class, int.class });
    }

    /**
     * Raises flag slot 10 before the loop that polls it through readC.
     */
    private static void setEntryG(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(23);
        if (cell == null) {
            try {
                cell = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 61498), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(23, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void setEntryH(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(24);
        if (cell == null) {
            try {
                cell = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 27325), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(24, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepB() {
        Linkage cell = Linkage.cells.get(25);
        if (cell == null) {
            try {
                cell = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 56806), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(25, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Polls flag slot 10, already 1 when first read.
     */
    private static int readC(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(26);
        if (cell == null) {
            try {
                cell = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 32329), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(26, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepC() {
        Linkage cell = Linkage.cells.get(27);
        if (cell == null) {
            try {
                cell = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 24335), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(27, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Reads 2882 from slot 5, the addend for slot 2.
     */
    private static int readD(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(28);
        if (cell == null) {
            try {
                cell = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 41734), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(28, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static boolean testB(AtomicIntegerArray array, int index, int expected, int update) {
        Linkage cell = Linkage.cells.get(29);
        if (cell == null) {
            try {
                cell = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayThreeIntBool(), "", "", "", 182, 35976), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(29, null, error);
            }
        }
        try {
            return array.compareAndSet(index, expected, update);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepD() {
        Linkage cell = Linkage.cells.get(30);
        if (cell == null) {
            try {
                cell = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 31299), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(30, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Raises flag slot 11 before the loop that polls it through readF.
     */
    private static void setEntryI(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(31);
        if (cell == null) {
            try {
                cell = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 32277), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(31, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static int readE(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(32);
        if (cell == null) {
            try {
                cell = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 35232), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(32, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepE() {
        Linkage cell = Linkage.cells.get(33);
        if (cell == null) {
            try {
                cell = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 36910), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(33, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Polls flag slot 11, already 1 when first read.
     */
    private static int readF(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(34);
        if (cell == null) {
            try {
                cell = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 43017), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(34, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepF() {
        Linkage cell = Linkage.cells.get(35);
        if (cell == null) {
            try {
                cell = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 37260), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(35, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepG() {
        Linkage cell = Linkage.cells.get(36);
        if (cell == null) {
            try {
                cell = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 33805), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(36, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Reads 36142 from slot 6 for the last XOR.
     */
    private static int readG(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(37);
        if (cell == null) {
            try {
                cell = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 43674), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(37, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static boolean testC(AtomicIntegerArray array, int index, int expected, int update) {
        Linkage cell = Linkage.cells.get(38);
        if (cell == null) {
            try {
                cell = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayThreeIntBool(), "", "", "", 182, 42069), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(38, null, error);
            }
        }
        try {
            return array.compareAndSet(index, expected, update);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepH() {
        Linkage cell = Linkage.cells.get(39);
        if (cell == null) {
            try {
                cell = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 3683), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(39, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Raises flag slot 12 before the loop that polls it through readH.
     */
    private static void setEntryJ(AtomicIntegerArray array, int index, int value) {
        Linkage cell = Linkage.cells.get(40);
        if (cell == null) {
            try {
                cell = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntIntVoid(), "", "", "", 182, 60009), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(40, null, error);
            }
        }
        try {
            array.set(index, value);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Polls flag slot 12, already 1 when first read.
     */
    private static int readH(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(41);
        if (cell == null) {
            try {
                cell = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 9263), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(41, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    private static void stepI() {
        Linkage cell = Linkage.cells.get(42);
        if (cell == null) {
            try {
                cell = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfNoArgVoid(), "", "", "", 184, 100), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(42, null, error);
            }
        }
        try {
            Thread.yield();
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Reads 96 from slot 3, the value before the final subtraction.
     */
    private static int readI(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(43);
        if (cell == null) {
            try {
                cell = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 39135), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(43, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Reads 61 from slot 7, subtracted to give 35.
     */
    private static int readJ(AtomicIntegerArray array, int index) {
        Linkage cell = Linkage.cells.get(44);
        if (cell == null) {
            try {
                cell = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", typeOfArrayIntInt(), "", "", "", 182, 30527), null);
            } catch (LinkageError error) {
                cell = Linkage.keep(44, null, error);
            }
        }
        try {
            return array.get(index);
        } catch (Throwable error) {
            throw Linkage.<RuntimeException>pass(error);
        }
    }

    /**
     * Write-once table of link results for this class's helpers; each cell holds a linked object
     * or the LinkageError raised while producing it.
     */
    private static final class Linkage {
        /**
         * Forty-five cells, one per helper index 0 through 44; a higher index would throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(45);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only an empty cell is filled, so under a race the first stored result wins and every
         * caller gets back that same entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cell holding an error throws that same error instance every time it is read.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Accepts the bootstrap result only if it is a CallSite whose target type equals
         * arguments[2], the MethodType the helper passed; non-Error failures become
         * BootstrapMethodError, a LinkageError, so the helpers' catch blocks store them.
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
                // Errors leave unwrapped: a LinkageError is still caught and stored by the
                // helpers, while any other Error escapes them.
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Requires a bootstrap taking a Lookup first and at least two parameters, runs it, and
         * passes its result through an identity handle built from arguments[2] cast to Class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for any other type.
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
            // The new error's cause is the original cause when one exists, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so the original throwable is rethrown unchanged while the
         * compiler treats it as unchecked; the declared return type lets callers write throw
         * pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
