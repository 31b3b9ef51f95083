/*
 * While CubeManager's cubeActive flag is set, this repeating Bukkit task adds one to a tick
 * counter on each run. It stores min(ticks × 0.02, 2.0) as the manager's vibrationIntensity and
 * schedules a PulseSoundTask that carries min(ticks / 100, 1.0). Once the flag is clear, the task
 * cancels itself. Each active run also hashes a cached string from decrypt and runs
 * computeHandshake over a local atomic array. Each helper that wraps one call first fills its own
 * cell in the shared Linkage table by trying to build a call site through $$indy_bootstrap, then
 * performs its operation by calling it directly; cells are written once and never cleared.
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

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

// Raises the cube's vibration intensity every run while the cube is active.
class VibrationTask extends BukkitRunnable {
    /**
     * Shared with the manager: run reads cubeActive and writes vibrationIntensity on it, and its
     * plugin is the owner under which each sound task is scheduled.
     */
    final CubeManager cubeManager;
    /**
     * Created by decrypt on its first call and indexed by slot. A non-null entry is returned as
     * is, so a slot's encoded text is read only by the call that fills it.
     */
    private static String[] decryptCache;
    /**
     * Counts active runs starting from 0. Each active run adds one before using it, so the first
     * run works with 1. Nothing in this class resets it.
     */
    int ticks = 0;

    VibrationTask(CubeManager cubeManager) {
        this.cubeManager = cubeManager;
    }

    public void run() {
        // Checked at the start of every run. Once the manager clears cubeActive, the task cancels
        // its own schedule and writes nothing, so vibrationIntensity keeps the last value set
        // here.
        if (!this.cubeManager.cubeActive) {
            this.cancel();
        } else {
            int previous = this.ticks;
            int slotA = 2112087175;
            int slotB = 2112087175;
            // Fetches the string for a fixed slot through decrypt, which caches it after the first
            // run, and feeds it to the multiply-and-add hash. The slot index comes from two equal
            // constants.
            int hashed = hash(decrypt((slotB | slotA) * 2 - (slotB + slotA) + ((slotB | slotA) - (slotB ^ slotA))
                    - ((slotB ^ slotA) + (slotB & slotA) - ((slotB | slotA) * 2 - (slotB + slotA))),
                    ""));
            // Runs the whole atomic array sequence on every active run. This thread does not
            // return from it until each of its wait loops has ended.
            int handshake = computeHandshake();
            int hashCopy = hashed;
            int step = 1;
            int current = previous;
            // The expression reduces to current + step. (c | 1) * 2 − ((c | 1) − (c & 1)) equals
            // (c | 1) + (c & 1), which is c + 1. For ticks 5 this gives 5 * 2 − (5 − 1) = 6.
            this.ticks = (current | step) * 2 - ((current | step) - (current & step));
            // The intensity grows by 0.02 per run and scaleFloat caps it with Math.min at 2.0.
            // Ticks 50 gives 1.0, ticks 100 gives 2.0, and every later run stays at the cap.
            this.cubeManager.vibrationIntensity = scaleFloat(this.ticks * 0.02F, 2.0F);
            // The same ramp on a 0 to 1 scale: ticks 50 gives 0.5, and from tick 100 the value
            // stays at 1.0. That is the same run at which vibrationIntensity reaches its cap.
            float intensity = normalizeFloat(this.ticks / 100.0F, 1.0F);
            // Creates a new one-shot PulseSoundTask on every active run and hands it to
            // BukkitRunnable.runTask with the manager's plugin, so it runs on the next server
            // tick.
            schedule(new PulseSoundTask(this, intensity), this.cubeManager.plugin);
        }
    }

    // Multiply-and-add hash over the characters of the text.
    private static int hash(String text) {
        String input = text;
        int seedA = 1204190192;
        int seedB = 1204190192;
        int result = (seedB | seedA) - (seedB & seedA) + (seedB & seedA) * 2 - (seedB + seedA - (seedB | seedA)) * 2;
        int startA = 1504809563;
        int startB = 1504809563;
        // Walks each character from the computed start index up to the length. lengthOf is called
        // again on every pass, and each call first checks its linkage cell.
        for (int index = (startB + startA - (startB & startA)) * 2 - (startB + startA - (startB & startA) * 2 + (startB & startA) * 2); index < lengthOf(input); index++) {
            int factorA = 1507217535;
            int factorB = 1507217504;
            char current = charAt(input, index);
            // scaled is the running result times a factor built from the two factor constants.
            // Java int multiplication wraps silently on overflow, so long texts still give an int.
            int scaled = result * (factorB + factorA - (factorB & factorA) * 2 + ((factorB | factorA) - (factorB ^ factorA))
                    - ((factorB | factorA) * 2 - (factorB ^ factorA) - (factorB + factorA - (factorB & factorA))));
            // This reduces to scaled + current. The first bracket equals scaled | current, the
            // second equals scaled & current, and OR plus AND is the sum. For scaled 6 and current
            // 3 that is 7 + 2 = 9.
            result = (scaled | current) * 2 - (scaled ^ current) - (scaled + current - (scaled | current))
                    + (scaled + current - (scaled & current) - ((scaled | current) - (scaled & current)));
        }
        return result;
    }

    // Runs a fixed sequence of array writes, reads and waits and combines the last two reads.
    private static int computeHandshake() {
        // The array is created here and passed only to the helpers below, which do plain set, get
        // and compareAndSet on it, so no other thread can write it. Every index used below must be
        // inside the computed length, or AtomicIntegerArray throws IndexOutOfBoundsException.
        int sizeA = 2012241920;
        int sizeB = 2012241936;
        AtomicIntegerArray array = new AtomicIntegerArray(sizeB + sizeA - (sizeB & sizeA) + (sizeB + sizeA - (sizeB | sizeA))
                - ((sizeB | sizeA) - (sizeB ^ sizeA)) * 2);
        int indexA1 = 1404871373;
        int indexB1 = 1404871373;
        int valueA1 = 332647883;
        int valueB1 = -1144971331;
        // Each index and value below comes from a pair of constants. The writes before the first
        // fence fill the slots that the later reads and comparisons expect, so changing one value
        // can change whether a loop further down can end.
        arraySetFirst(array, (indexB1 | indexA1) * 2 - ((indexB1 ^ indexA1) + (indexB1 & indexA1) * 2),
                (valueB1 | valueA1) + (valueB1 & valueA1) - ((valueB1 | valueA1) - (valueB1 ^ valueA1))
                - (valueB1 + valueA1 - (valueB1 & valueA1) - ((valueB1 | valueA1) * 2 - (valueB1 + valueA1))));
        int indexA2 = 1224347672;
        int indexB2 = 1224347676;
        int valueA2 = 1410859862;
        int valueB2 = 1410867306;
        array.set((indexB2 ^ indexA2) + (indexB2 & indexA2) - (indexB2 + indexA2 - (indexB2 | indexA2)),
                (valueB2 | valueA2) * 2 - ((valueB2 | valueA2) + (valueB2 & valueA2)));
        int indexA3 = 675129167;
        int indexB3 = 675129162;
        int valueA3 = 1482448383;
        int valueB3 = 1482489468;
        arraySetSecond(array, indexB3 + indexA3 - (indexB3 & indexA3) - (indexB3 + indexA3 - (indexB3 | indexA3)),
                (valueB3 ^ valueA3) + (valueB3 & valueA3) + (valueB3 + valueA3 - (valueB3 | valueA3))
                - ((valueB3 | valueA3) - (valueB3 ^ valueA3)) * 2);
        int indexA4 = 1271156918;
        int indexB4 = 1271156912;
        int valueA4 = 1696014381;
        int valueB4 = 1696022607;
        arraySetThird(array, (indexB4 ^ indexA4) + (indexB4 & indexA4) * 2 - (indexB4 & indexA4) * 2,
                (valueB4 | valueA4) + (valueB4 & valueA4) - (valueB4 & valueA4) * 2);
        int indexA5 = 502351496;
        int indexB5 = 502351503;
        int valueA5 = 27027625;
        int valueB5 = 27027510;
        arraySetFourth(array, (indexB5 | indexA5) - (indexB5 & indexA5) + (indexB5 & indexA5) * 2
                - (indexB5 + indexA5 - (indexB5 | indexA5)) * 2,
                (valueB5 | valueA5) + (valueB5 & valueA5) - (valueB5 & valueA5) * 2);
        int indexA6 = 344691372;
        int indexB6 = 344691364;
        int valueA6 = 1039315084;
        int valueB6 = 1039315026;
        arraySetFifth(array, (indexB6 | indexA6) * 2 - ((indexB6 | indexA6) * 2 - (indexB6 ^ indexA6)),
                (valueB6 | valueA6) - (valueB6 & valueA6) + ((valueB6 | valueA6) - (valueB6 ^ valueA6))
                - (valueB6 + valueA6 - (valueB6 & valueA6) - ((valueB6 | valueA6) * 2 - (valueB6 + valueA6))));
        int indexA7 = 312057697;
        int indexB7 = 312057704;
        int valueA7 = 676410644;
        int valueB7 = 676410637;
        arraySetSixth(array, ((indexB7 ^ indexA7) + (indexB7 & indexA7)) * 2
                - ((indexB7 ^ indexA7) + (indexB7 & indexA7) + ((indexB7 | indexA7) - (indexB7 ^ indexA7))),
                (valueB7 | valueA7) * 2 - (valueB7 + valueA7 - (valueB7 & valueA7) * 2) - (valueB7 + valueA7 - (valueB7 | valueA7)) * 2);
        // pulseFirst issues VarHandle.fullFence, which orders every write above before the reads
        // that follow.
        pulseFirst();
        int indexA8 = 1175654515;
        int indexB8 = 1175654515;
        // firstRead and secondRead together form the update value of the compare-and-set loop just
        // below.
        int firstRead = array.get((indexB8 | indexA8) * 2 - ((indexB8 | indexA8) * 2 - (indexB8 + indexA8))
                - ((indexB8 | indexA8) - (indexB8 ^ indexA8)) * 2);
        int indexA9 = 407424017;
        int indexB9 = 407424021;
        int secondRead = readFirst(array, (indexB9 | indexA9) * 2 - ((indexB9 | indexA9) + (indexB9 & indexA9)));
        // Retries compareAndSet, with Thread.onSpinWait between attempts. No other thread writes
        // this array, so a failed first attempt fails again every time. The loop ends only if the
        // slot already holds the expected value.
        while (true) {
            int indexA10 = 1555182667;
            int indexB10 = 1555182666;
            int expectA10 = 1574815511;
            int expectB10 = 1574815511;
            int updateA10 = secondRead;
            int updateB10 = firstRead;
            // The update argument reduces to firstRead XOR secondRead, the sum minus twice the
            // AND. For 6 and 3 that is 9 − 4 = 5.
            if (testFirst(array,
                    (indexB10 | indexA10) + (indexB10 & indexA10) - (indexB10 + indexA10 - (indexB10 | indexA10))
                    - ((indexB10 ^ indexA10) + (indexB10 & indexA10) - ((indexB10 | indexA10) - (indexB10 & indexA10))),
                    ((expectB10 ^ expectA10) + (expectB10 & expectA10)) * 2
                    - ((expectB10 | expectA10) * 2 - ((expectB10 | expectA10) - (expectB10 & expectA10))),
                    (updateB10 | updateA10) + (updateB10 & updateA10) - ((updateB10 | updateA10) - (updateB10 ^ updateA10))
                    - ((updateB10 ^ updateA10) + (updateB10 & updateA10) * 2 - ((updateB10 ^ updateA10) + (updateB10 & updateA10))))) {
                break;
            }
            pulseSecond();
        }
        int indexA11 = 1831961039;
        int indexB11 = 1831961029;
        int valueA11 = 1432463068;
        int valueB11 = 1432463069;
        // The write to this slot, together with the one in arraySetSeventh, comes before the fence
        // and the polling loop that reads back through readSecond.
        array.set(indexB11 + indexA11 - (indexB11 & indexA11) + ((indexB11 | indexA11) - (indexB11 ^ indexA11))
                - (indexB11 + indexA11 - (indexB11 | indexA11)) * 2,
                (valueB11 | valueA11) * 2 - (valueB11 + valueA11) + ((valueB11 | valueA11) - (valueB11 ^ valueA11))
                - (valueB11 + valueA11 - (valueB11 & valueA11) - (valueB11 + valueA11 - (valueB11 & valueA11) * 2)));
        int indexA12 = 1029091844;
        int indexB12 = 1029091849;
        int valueA12 = 2143649900;
        int valueB12 = 1235332335;
        arraySetSeventh(array,
                indexB12 + indexA12 - (indexB12 & indexA12) * 2 + ((indexB12 | indexA12) - (indexB12 ^ indexA12))
                - (indexB12 + indexA12 - (indexB12 & indexA12) - (indexB12 + indexA12 - (indexB12 & indexA12) * 2)),
                (valueB12 | valueA12) * 2 - ((valueB12 | valueA12) * 2 - (valueB12 + valueA12)) - (valueB12 + valueA12 - (valueB12 | valueA12)) * 2);
        pulseThird();
        // Polls one slot until it equals the target, spinning between reads. With no other writer,
        // the first read already decides whether this loop can end.
        while (true) {
            int indexA13 = 1618225485;
            int indexB13 = 1618225479;
            int current13 = readSecond(array, (indexB13 | indexA13) * 2 - ((indexB13 ^ indexA13) + (indexB13 & indexA13) * 2));
            int targetA13 = 780801882;
            int targetB13 = 780801883;
            if (current13 == (targetB13 ^ targetA13) + (targetB13 & targetA13) * 2 - (targetB13 & targetA13) * 2) {
                break;
            }
            pulseFourth();
        }
        // The fence separates the polling above from the reads that build the next compare-and-set
        // update.
        pulseFifth();
        int indexA14 = 379748683;
        int indexB14 = 379748682;
        int thirdRead = readThird(array, indexB14 + indexA14 - (indexB14 & indexA14) - (indexB14 + indexA14 - (indexB14 | indexA14)));
        int indexA15 = 1484835851;
        int indexB15 = 1484835854;
        int fourthRead = readFourth(array,
                (indexB15 + indexA15 - (indexB15 & indexA15)) * 2
                - (indexB15 + indexA15 - (indexB15 & indexA15) + ((indexB15 | indexA15) - (indexB15 ^ indexA15))));
        // The second compare-and-set retry loop. As with the first, it can end only if the slot
        // holds the expected value on the first attempt.
        while (true) {
            int indexA16 = 1577002844;
            int indexB16 = 1577002846;
            int expectA16 = 1365288156;
            int expectB16 = 1365288156;
            int updateA16 = fourthRead;
            int updateB16 = thirdRead;
            // Here the update reduces to thirdRead + fourthRead, which is XOR plus twice the AND.
            // For 6 and 3 that is 5 + 4 = 9.
            if (testSecond(array, (indexB16 + indexA16 - (indexB16 & indexA16)) * 2
                    - (indexB16 + indexA16 - (indexB16 & indexA16) + (indexB16 + indexA16 - (indexB16 | indexA16))),
                    (expectB16 | expectA16) + (expectB16 & expectA16) - ((expectB16 | expectA16) - (expectB16 ^ expectA16))
                    - (expectB16 + expectA16 - (expectB16 & expectA16) - (expectB16 + expectA16 - (expectB16 & expectA16) * 2)),
                    (updateB16 | updateA16) - (updateB16 & updateA16) + (updateB16 + updateA16 - (updateB16 | updateA16))
                    + ((updateB16 ^ updateA16) + (updateB16 & updateA16) * 2 - ((updateB16 ^ updateA16) + (updateB16 & updateA16))))) {
                break;
            }
            pulseSixth();
        }
        int indexA17 = 1641684508;
        int indexB17 = 1641684503;
        int valueA17 = 1273286431;
        int valueB17 = 1273286430;
        arraySetEighth(array, indexB17 + indexA17 - (indexB17 & indexA17) + ((indexB17 | indexA17) - (indexB17 ^ indexA17))
                - ((indexB17 | indexA17) - (indexB17 ^ indexA17)) * 2,
                (valueB17 | valueA17) * 2 - (valueB17 ^ valueA17) - (valueB17 & valueA17) * 2);
        int indexA18 = 655103891;
        int indexB18 = 655103902;
        // fifthRead is read with a direct array.get and then masked before being stored again.
        int fifthRead = array.get((indexB18 | indexA18) * 2 - ((indexB18 | indexA18) * 2 - (indexB18 ^ indexA18)));
        int indexA19 = 819862986;
        int indexB19 = 819862980;
        int maskA19 = 433010702;
        int maskB19 = 841951131;
        // mask19 is a fixed value combined from two constants. It is the same on every call.
        int mask19 = ((maskB19 ^ maskA19) + (maskB19 & maskA19)) * 2
                - (maskB19 + maskA19 - (maskB19 & maskA19) + ((maskB19 | maskA19) - (maskB19 ^ maskA19)));
        int readCopy19 = fifthRead;
        // The stored value reduces to fifthRead XOR mask19. (r ^ m) + (r & m) equals r | m, and
        // subtracting r & m leaves the XOR.
        arraySetNinth(array, (indexB19 + indexA19 - (indexB19 & indexA19)) * 2
                - (indexB19 + indexA19 - (indexB19 & indexA19) * 2 + (indexB19 & indexA19) * 2),
                (readCopy19 ^ mask19) + (readCopy19 & mask19) - (readCopy19 + mask19 - (readCopy19 | mask19)));
        pulseSeventh();
        // A second polling loop that reads its slot with array.get directly. It ends on its first
        // read or not at all, because nothing else changes the array.
        while (true) {
            int indexA20 = 2071405739;
            int indexB20 = 2071405728;
            int current20 = array.get((indexB20 ^ indexA20) + (indexB20 & indexA20) + (indexB20 + indexA20 - (indexB20 | indexA20))
                    - (indexB20 + indexA20 - (indexB20 | indexA20)) * 2);
            int targetA20 = 59241506;
            int targetB20 = 59241507;
            if (current20 == (targetB20 | targetA20) * 2 - ((targetB20 | targetA20) + (targetB20 & targetA20))) {
                break;
            }
            pulseEighth();
        }
        pulseNinth();
        int indexA21 = 1141028264;
        int indexB21 = 1141028266;
        int sixthRead = readFifth(array, (indexB21 | indexA21) * 2 - ((indexB21 | indexA21) * 2 - (indexB21 ^ indexA21)));
        int indexA22 = 185637698;
        int indexB22 = 185637700;
        int seventhRead = readSixth(array, (indexB22 | indexA22) * 2 - ((indexB22 | indexA22) + (indexB22 & indexA22)));
        // The third compare-and-set retry loop, built from sixthRead and seventhRead.
        while (true) {
            int indexA23 = 556179084;
            int indexB23 = 556179087;
            int expectA23 = 124863181;
            int expectB23 = 124863181;
            int updateA23 = seventhRead;
            int updateB23 = sixthRead;
            // The update reduces to sixthRead XOR seventhRead. Twice the OR minus the sum is the
            // XOR, and the two doubled AND terms cancel.
            if (testThird(array,
                    (indexB23 + indexA23 - (indexB23 & indexA23)) * 2
                    - ((indexB23 ^ indexA23) + (indexB23 & indexA23) + ((indexB23 | indexA23) - (indexB23 ^ indexA23))),
                    (expectB23 ^ expectA23) + (expectB23 & expectA23) * 2 - ((expectB23 | expectA23) - (expectB23 ^ expectA23))
                    - ((expectB23 ^ expectA23) + (expectB23 & expectA23) * 2 - (expectB23 + expectA23 - (expectB23 & expectA23))),
                    (updateB23 | updateA23) * 2 - (updateB23 + updateA23) + (updateB23 & updateA23) * 2
                    - ((updateB23 | updateA23) - (updateB23 ^ updateA23)) * 2)) {
                break;
            }
            pulseTenth();
        }
        int indexA24 = 1060154271;
        int indexB24 = 1060154259;
        int valueA24 = 1016520724;
        int valueB24 = 1016520725;
        arraySetTenth(array, (indexB24 + indexA24 - (indexB24 & indexA24)) * 2
                - ((indexB24 | indexA24) - (indexB24 & indexA24) + (indexB24 & indexA24) * 2),
                (valueB24 ^ valueA24) + (valueB24 & valueA24) - ((valueB24 | valueA24) - (valueB24 ^ valueA24)));
        pulseEleventh();
        // The last polling loop. It waits on the slot written just before the pulseEleventh fence.
        while (true) {
            int indexA25 = 1426198644;
            int indexB25 = 1426198648;
            int current25 = array.get((indexB25 ^ indexA25) + (indexB25 & indexA25) - (indexB25 + indexA25 - (indexB25 | indexA25)));
            int targetA25 = 649562182;
            int targetB25 = 649562183;
            if (current25 == (targetB25 | targetA25) * 2 - ((targetB25 ^ targetA25) + (targetB25 & targetA25) * 2)) {
                break;
            }
            pulseTwelfth();
        }
        int indexA26 = 224229461;
        int indexB26 = 224229462;
        // eighthRead and ninthRead are the only reads that reach the result.
        int eighthRead = array.get((indexB26 | indexA26) + (indexB26 & indexA26) - ((indexB26 | indexA26) - (indexB26 ^ indexA26))
                - ((indexB26 ^ indexA26) + (indexB26 & indexA26) * 2 - ((indexB26 ^ indexA26) + (indexB26 & indexA26))));
        int indexA27 = 1757340465;
        int indexB27 = 1757340470;
        int ninthRead = readSeventh(array, (indexB27 ^ indexA27) + (indexB27 & indexA27) - ((indexB27 | indexA27) - (indexB27 ^ indexA27)));
        int readCopy27 = eighthRead;
        // This reduces to eighthRead − ninthRead. The bit terms add up to 2(a | ~b) + (a ^ b), and
        // the two literal terms add 2, which gives a − b. For a = 3 and b = 1: −2 + 2 + 2 = 2.
        return ((readCopy27 | ~ninthRead) * 2 ^ ~(readCopy27 ^ ~ninthRead) | ((readCopy27 | ~ninthRead) * 2 & ~(readCopy27 ^ ~ninthRead)) * 2)
                + (((readCopy27 | ~ninthRead) * 2 ^ ~(readCopy27 ^ ~ninthRead)) & ((readCopy27 | ~ninthRead) * 2 & ~(readCopy27 ^ ~ninthRead)) * 2)
                + (34 - 33) + 1;
    }

    /**
     * Returns the string for a slot, building it from encoded only when the cache has no entry
     * yet; later calls with the same slot ignore encoded. slot must be below the cache length, or
     * the access throws ArrayIndexOutOfBoundsException. On a cache miss encoded must be non-null,
     * because toCharArray is called on it.
     */
    private static String decrypt(int slot, String encoded) {
        // Created once on the first call, with a length computed from two constants, and never
        // replaced.
        if (decryptCache == null) {
            int sizeA = 212214234;
            int sizeB = 212215258;
            decryptCache = new String[(sizeB | sizeA) * 2 - ((sizeB ^ sizeA) + (sizeB & sizeA) * 2)];
        }

        String cached = decryptCache[slot];
        if (cached != null) {
            return cached;
        } else {
            // Produces one byte per input character, so the byte array is exactly as long as the
            // text.
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[chars.length];
            int length = chars.length;
            int startA = 461178296;
            int startB = 461178296;

            for (int index = (startB + startA - (startB & startA)) * 2 - ((startB | startA) * 2 - (startB + startA) + (startB & startA) * 2); index < length; ++index) {
                char current = chars[index];
                int maskA = 1784841408;
                int maskB = 1784808640;
                int mask = maskB + maskA - (maskB & maskA) + ((maskB | maskA) - (maskB ^ maskA)) - ((maskB | maskA) - (maskB ^ maskA)) * 2;
                char character = current;
                int position = index;
                // Reduces to character − mask. The first term is character | ~mask and the second
                // is character & ~mask; their sum plus 1 is character + ~mask + 1.
                int masked = (character | ~mask | character & ~mask) + ((character | ~mask) & (character & ~mask)) + 1;
                // Reduces to masked − position by the same pattern, 2(x | ~p) + (x ^ p) + 2, so
                // each byte also depends on its index.
                int mixed = ((masked | ~position) * 2 | ~(masked ^ ~position)) * 2 - ((masked | ~position) * 2 ^ ~(masked ^ ~position)) + 1 + 1;
                int total = length;
                int mixedCopy = mixed;
                int modA = 1199769132;
                int modB = 1199769388;
                // (mixed | total) * 2 minus (OR minus AND) is mixed + total, so the text length
                // enters every character's value. The sum is then reduced modulo a constant. Java
                // % keeps the sign of the dividend, so reduced can be negative.
                int reduced = ((mixedCopy | total) * 2 - ((mixedCopy | total) - (mixedCopy & total)))
                        % (modB + modA - (modB & modA) - (modB + modA - (modB | modA)));
                int rightA = 1631266942;
                int rightB = 1631266941;
                int leftA = 1572584235;
                int leftB = 1572584238;
                // Two copies of reduced, shifted left and right by amounts taken from constant
                // pairs. The >>> shift fills with zero bits.
                int shiftedLeft = reduced << (leftB ^ leftA) + (leftB & leftA) * 2 - (leftB & leftA) * 2;
                int shiftedRight = reduced >>> (rightB | rightA) * 2 - (rightB ^ rightA) - (rightB & rightA) * 2;
                int byteMaskA = 2144757754;
                int byteMaskB = 2144757509;
                int byteMask = (byteMaskB | byteMaskA) * 2 - ((byteMaskB | byteMaskA) * 2 - (byteMaskB ^ byteMaskA));
                // Reduces to shiftedRight | shiftedLeft, which merges the two shifted copies into
                // one value.
                int rotated = (shiftedRight ^ shiftedLeft) + (shiftedRight & shiftedLeft) + ((shiftedRight | shiftedLeft) - (shiftedRight ^ shiftedLeft))
                        - ((shiftedRight | shiftedLeft) + (shiftedRight & shiftedLeft) - (shiftedRight + shiftedLeft - (shiftedRight & shiftedLeft)));
                // Reduces to rotated & byteMask, which keeps only the bits set in the mask.
                int rotatedByte = (rotated | byteMask) * 2 - (rotated ^ byteMask) - ((rotated ^ byteMask) + (rotated & byteMask));
                int stepA = 939800498;
                int stepB = 939800501;
                // offset grows linearly with the index by a fixed step.
                int offset = index * ((stepB | stepA) * 2 - ((stepB | stepA) * 2 - (stepB ^ stepA)));
                int value = rotatedByte;
                int xorA = 184289856;
                int xorB = 184289869;
                int xorKey = (xorB | xorA) * 2 - ((xorB | xorA) + (xorB & xorA));
                // Reduces to value − offset, because (v | ~o) + (v & ~o) + 1 equals v + ~o + 1.
                int difference = (value | ~offset | value & ~offset) + ((value | ~offset) & (value & ~offset)) + (62 - 61);
                int finalModA = 1785640434;
                int finalModB = 1785640178;
                // The two bracketed terms add up to 2(d | ~k) + (d ^ k) − 1. The three literal
                // terms add 3, and 2(d | ~k) + (d ^ k) + 2 is d − k. So decoded is (difference −
                // xorKey) reduced modulo a constant.
                int decoded = ((((difference | ~xorKey) * 2 | ~(difference ^ ~xorKey)) * 2 | ~((difference | ~xorKey) * 2 ^ ~(difference ^ ~xorKey)))
                        + (((difference | ~xorKey) * 2 | ~(difference ^ ~xorKey)) * 2 & ~((difference | ~xorKey) * 2 ^ ~(difference ^ ~xorKey))) + 1 + (27 - 26)
                        + (0x2b ^ 0x2a)) % ((finalModB | finalModA) * 2 - (finalModB + finalModA) + (finalModB + finalModA - (finalModB | finalModA))
                        - ((finalModB | finalModA) + (finalModB & finalModA) - ((finalModB ^ finalModA) + (finalModB & finalModA))));
                // A negative remainder from % is raised by 256 before the narrowing cast to byte.
                if (decoded < 0) {
                    decoded += 256;
                }

                bytes[index] = (byte) decoded;
            }

            String result;
            try {
                // Converts the bytes with the charset name given here. Any exception, such as
                // UnsupportedEncodingException, leaves the empty fallback instead.
                result = new String(bytes, "");
            } catch (Exception e) {
                result = "";
            }

            // The fallback is cached too, so a slot whose conversion failed keeps returning it
            // without a retry.
            decryptCache[slot] = result;
            return result;
        }
    }

    /**
     * XORs each character with key and with its own index, keeping the low 16 bits. Calling it
     * again with the same key restores the input. For example, 'A' (65) at index 1 with key 3
     * becomes 65 ^ 3 ^ 1 = 67, and 67 ^ 3 ^ 1 is 65 again.
     */
    private static String indyDecrypt(String encoded, int key) {
        char[] chars = encoded.toCharArray();

        for (int index = 0; index < chars.length; ++index) {
            chars[index] = (char) (chars[index] ^ key ^ index);
        }

        return new String(chars);
    }

    /**
     * Takes the invokedynamic bootstrap shape: lookup, name and call-site type, then owner, member
     * and descriptor texts, the JVM invoke opcode and a key. Each text is passed through
     * indyDecrypt with the key. It loads and initializes the owner with the lookup class's loader,
     * parses the descriptor, finds a handle by opcode and returns a ConstantCallSite adapted to
     * the call-site type. Every failure, including an unknown opcode, leaves as a RuntimeException
     * that wraps the cause.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String owner,
            String member, String descriptor, int opcode, int key) {
        try {
            String ownerName = indyDecrypt(owner, key);
            String memberName = indyDecrypt(member, key);
            String memberDescriptor = indyDecrypt(descriptor, key);
            Class<?> ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            MethodType memberType = MethodType.fromMethodDescriptorString(memberDescriptor, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // JVM opcodes: 182 invokevirtual, 183 invokespecial, 184 invokestatic, 185 invokeinterface.
            switch (opcode) {
                case 182:
                    handle = lookup.findVirtual(ownerClass, memberName, memberType);
                    break;
                case 183:
                    // findSpecial names the lookup class as the special caller, as invokespecial
                    // requires.
                    handle = lookup.findSpecial(ownerClass, memberName, memberType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(ownerClass, memberName, memberType);
                    break;
                case 185:
                    // Interface methods are found with findVirtual too, because it accepts
                    // interface owners.
                    handle = lookup.findVirtual(ownerClass, memberName, memberType);
                    break;
                default:
                    throw new Error();
            }

            // asType inserts the conversions needed so the handle matches the call-site type
            // exactly. It throws WrongMethodTypeException when they cannot be converted.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns Math.min(value, limit). Before that, it makes sure cell 0 holds either a call site
     * built with the static-call opcode and the (float, float) float type, or the LinkageError
     * raised while building it.
     */
    private static float scaleFloat(float value, float limit) {
        // Once the cell is filled, later calls skip all linkage work.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // resolveHandle and Linkage.site both run inside this try. A LinkageError from
                // either, including a BootstrapMethodError that wraps other failures, is stored
                // instead of thrown; other Errors still propagate.
                linked = Linkage.keep(0, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeFloatPair(), "", "", "", 184, 86), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // The value comes from a direct Math.min call, and pass rethrows anything it throws
            // unchanged.
            return Math.min(value, limit);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Returns the handle to this class's bootstrap method, found once with findStatic for the
     * eight-parameter type and kept in cell 1. A lookup failure is converted by Linkage.failure
     * and stored. get then throws that stored error on this and every later call, and the calling
     * helper catches it as a LinkageError.
     */
    private static MethodHandle resolveHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(VibrationTask.class, "", typeBootstrap()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    /**
     * Mirrors the parameter list of $$indy_bootstrap: Lookup, name, MethodType, three strings, the
     * opcode and the key, returning CallSite.
     */
    private static MethodType typeBootstrap() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * (float, float) float, the call-site type shared by scaleFloat and normalizeFloat.
     */
    private static MethodType typeFloatPair() {
        Class<?>[] parameters = new Class<?>[]{Float.TYPE, Float.TYPE};
        return MethodType.methodType(Float.TYPE, parameters);
    }

    /**
     * Works like scaleFloat but keeps its linkage in cell 2 under a different key. The result is
     * Math.min(value, limit), so run never gets more than 1.0 from it.
     */
    private static float normalizeFloat(float value, float limit) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeFloatPair(), "", "", "", 184, 21409), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }

        try {
            return Math.min(value, limit);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Schedules step through BukkitRunnable.runTask on plugin and returns the BukkitTask the
     * scheduler gives back. Linkage is kept in cell 3 under the virtual-call opcode. A runnable
     * that was already scheduled makes runTask throw IllegalStateException, which pass rethrows;
     * run always passes a fresh one.
     */
    private static BukkitTask schedule(PulseSoundTask step, Plugin plugin) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeSchedule(), "", "", "", 182, 53285), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }

        try {
            return step.runTask(plugin);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (PulseSoundTask, Plugin) returning BukkitTask, with the receiver first as a virtual call
     * expects.
     */
    private static MethodType typeSchedule() {
        Class<?>[] parameters = new Class<?>[]{PulseSoundTask.class, Plugin.class};
        return MethodType.methodType(BukkitTask.class, parameters);
    }

    /**
     * Returns text.length() after filling cell 4. hash calls it on every loop pass, so only the
     * first call ever does linkage work.
     */
    private static int lengthOf(String text) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeLength(), "", "", "", 182, 25278), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }

        try {
            return text.length();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (String) int, with the string as the receiver.
     */
    private static MethodType typeLength() {
        Class<?>[] parameters = new Class<?>[]{String.class};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * Returns text.charAt(index) after filling cell 5. An index outside the string throws
     * StringIndexOutOfBoundsException, which pass rethrows.
     */
    private static char charAt(String text, int index) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeCharAt(), "", "", "", 182, 19486), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }

        try {
            return text.charAt(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (String, int) char, with the string as the receiver.
     */
    private static MethodType typeCharAt() {
        Class<?>[] parameters = new Class<?>[]{String.class, Integer.TYPE};
        return MethodType.methodType(Character.TYPE, parameters);
    }

    /**
     * A plain set on the array after filling cell 6. The ten arraySet helpers differ only in their
     * cell and key, and computeHandshake calls each of them once.
     */
    private static void arraySetFirst(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 26600), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (AtomicIntegerArray, int, int) void, shared by every arraySet helper.
     */
    private static MethodType typeArraySet() {
        Class<?>[] parameters = new Class<?>[]{AtomicIntegerArray.class, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * Cell 7. Same set as arraySetFirst, used for the third write of the sequence.
     */
    private static void arraySetSecond(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 24903), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Writes one more slot before the first fence.
     */
    private static void arraySetThird(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 30738), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Writes one more slot before the first fence.
     */
    private static void arraySetFourth(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 17803), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Writes one more slot before the first fence.
     */
    private static void arraySetFifth(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 2850), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11. Writes the last slot before pulseFirst's fence.
     */
    private static void arraySetSixth(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 38514), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Issues VarHandle.fullFence after filling cell 12. The odd-numbered pulse helpers issue this
     * fence, and the even-numbered ones call Thread.onSpinWait.
     */
    private static void pulseFirst() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 14434), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }

        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * No parameters and void: the call-site type of every pulse helper.
     */
    private static MethodType typeVoid() {
        Class<?>[] parameters = new Class<?>[0];
        return MethodType.methodType(Void.TYPE, parameters);
    }

    /**
     * A volatile get of one slot after filling cell 13. readFirst through readSeventh differ only
     * in their cell and key.
     */
    private static int readFirst(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayRead(), "", "", "", 182, 6198), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }

        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (AtomicIntegerArray, int) int, shared by every read helper.
     */
    private static MethodType typeArrayRead() {
        Class<?>[] parameters = new Class<?>[]{AtomicIntegerArray.class, Integer.TYPE};
        return MethodType.methodType(Integer.TYPE, parameters);
    }

    /**
     * compareAndSet after filling cell 14. It writes update and returns true only if the slot held
     * expect at that moment.
     */
    private static boolean testFirst(AtomicIntegerArray array, int index, int expect, int update) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayTest(), "", "", "", 182, 29052), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }

        try {
            return array.compareAndSet(index, expect, update);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * (AtomicIntegerArray, int, int, int) boolean, shared by the three test helpers.
     */
    private static MethodType typeArrayTest() {
        Class<?>[] parameters = new Class<?>[]{AtomicIntegerArray.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};
        return MethodType.methodType(Boolean.TYPE, parameters);
    }

    /**
     * Cell 15. A spin-wait hint between attempts of the first compare-and-set loop; it returns
     * without blocking.
     */
    private static void pulseSecond() {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 53817), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }

        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Its write is followed by the pulseThird fence and then the first polling loop.
     */
    private static void arraySetSeventh(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 21531), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17. The fence between the writes above and the first polling loop.
     */
    private static void pulseThird() {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 32066), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }

        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18. Called on each pass of the first polling loop to read the awaited slot.
     */
    private static int readSecond(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayRead(), "", "", "", 182, 11568), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }

        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19. The spin hint between reads of the first polling loop.
     */
    private static void pulseFourth() {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 60241), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }

        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20. The fence after the first polling loop ends.
     */
    private static void pulseFifth() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 46704), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }

        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21. Supplies thirdRead, one half of testSecond's update sum.
     */
    private static int readThird(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayRead(), "", "", "", 182, 39651), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }

        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22. Supplies fourthRead, the other half of that sum.
     */
    private static int readFourth(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayRead(), "", "", "", 182, 7363), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }

        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23. The compare-and-set of the second retry loop; it behaves like testFirst.
     */
    private static boolean testSecond(AtomicIntegerArray array, int index, int expect, int update) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayTest(), "", "", "", 182, 41480), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }

        try {
            return array.compareAndSet(index, expect, update);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24. The spin hint inside the second retry loop.
     */
    private static void pulseSixth() {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 44815), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }

        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25. Its write comes just before fifthRead is read with a direct get.
     */
    private static void arraySetEighth(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 29045), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26. Stores fifthRead XOR mask19.
     */
    private static void arraySetNinth(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 46555), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27. The fence before the second polling loop.
     */
    private static void pulseSeventh() {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 59051), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }

        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28. The spin hint between reads of the second polling loop.
     */
    private static void pulseEighth() {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 31571), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }

        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 29. The fence after the second polling loop.
     */
    private static void pulseNinth() {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 56127), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }

        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 30. Supplies sixthRead for testThird's update.
     */
    private static int readFifth(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayRead(), "", "", "", 182, 5520), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }

        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 31. Supplies seventhRead for testThird's update.
     */
    private static int readSixth(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayRead(), "", "", "", 182, 14271), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }

        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 32. The compare-and-set of the third retry loop.
     */
    private static boolean testThird(AtomicIntegerArray array, int index, int expect, int update) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayTest(), "", "", "", 182, 28469), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }

        try {
            return array.compareAndSet(index, expect, update);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 33. The spin hint inside the third retry loop.
     */
    private static void pulseTenth() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 1566), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(33, null, error);
            }
        }

        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 34. The last write before the pulseEleventh fence and the final polling loop.
     */
    private static void arraySetTenth(AtomicIntegerArray array, int index, int value) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArraySet(), "", "", "", 182, 51883), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(34, null, error);
            }
        }

        try {
            array.set(index, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 35. The fence before the final polling loop.
     */
    private static void pulseEleventh() {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 18963), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(35, null, error);
            }
        }

        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 36. The spin hint inside the final polling loop.
     */
    private static void pulseTwelfth() {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeVoid(), "", "", "", 184, 19871), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(36, null, error);
            }
        }

        try {
            Thread.onSpinWait();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 37, the highest cell. Supplies ninthRead, which is subtracted in the returned value.
     */
    private static int readSeventh(AtomicIntegerArray array, int index) {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37, Linkage.site(resolveHandle(), MethodHandles.lookup(), "", typeArrayRead(), "", "", "", 182, 44269), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(37, null, error);
            }
        }

        try {
            return array.get(index);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds each linked call site (or its linkage failure) once per cell.
    private static final class Linkage {
        /**
         * One entry per helper, cells 0 to 37, each written at most once by keep. No two helpers
         * share a cell.
         */
        static final AtomicReferenceArray<Linkage> cells;
        /**
         * value is the built call site or bootstrap handle, and error is the LinkageError from
         * building it. The callers in this class set exactly one of the two.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Stores a new entry only if the cell is still empty, then returns whatever the cell
         * holds. When two threads race, the first stored entry wins and both get it.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error each time it is asked, so a failed linkage keeps failing the
         * same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls bootstrap with arguments and accepts the result only if it is a CallSite whose
         * target type equals arguments[2], the call-site MethodType in the order the helpers pass.
         * Errors pass through unchanged. Any other throwable, including the ClassCastException and
         * WrongMethodTypeException raised here, becomes a BootstrapMethodError, which is a
         * LinkageError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap that takes a Lookup first and has at least two parameters. It
         * invokes it and passes the result through an identity handle for the class in
         * arguments[2], which casts the result to that class. Other bootstrap shapes give a
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching LinkageError. A LinkageError cause is
         * returned as is. Otherwise the default is IncompatibleClassChangeError, replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching exception
         * type.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The cause is set to the original exception's cause when it has one, else to the
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        // Rethrows any throwable without declaring it.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // It is declared to return RuntimeException so callers can write throw Linkage.pass(t)
            // and satisfy the compiler. The cast to T is erased, so the original throwable,
            // checked or not, leaves unchanged, and the method never returns normally.
            throw (T) thrown;
        }

        static {
            // Class initialization runs this before any helper can read a cell, so every cell
            // starts out null.
            cells = new AtomicReferenceArray<>(38);
        }
    }
}
