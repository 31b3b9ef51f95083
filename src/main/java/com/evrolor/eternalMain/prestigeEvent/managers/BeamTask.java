/*
 * Runs as a repeating Bukkit task that waits for a named world to be loaded, then records a
 * location on the manager, asks the manager to create a beam there, logs the coordinates and
 * cancels itself; after twenty runs with no world it logs a warning and cancels instead. Every
 * library or manager call goes through a private static site$N helper. On first use, each helper
 * links an entry in the shared Linkage.cells array through bootstrapHandle and $$indy_bootstrap,
 * then makes the call directly and rethrows any failure unchanged through Linkage.pass. Log text
 * fragments come from $$drm_decrypt, which caches its result per index in the static decryptCache.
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
import java.util.logging.Logger;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Scheduled task that holds one target position. The coordinate fields and world name are fixed at
 * construction, while attempts changes on each run; the static helpers below share only
 * decryptCache and Linkage.cells.
 */
class BeamTask extends BukkitRunnable {
    /**
     * Receives savedBeamLocation and the createBeam call once the world exists; its plugin field
     * supplies the logger for both the success and the give-up messages.
     */
    final lIlIlllIIlIllII manager;
    /**
     * Resolved through Bukkit.getWorld on every run, so a world that loads after scheduling is
     * picked up on a later run; it also goes into the warning text when the task gives up.
     */
    final String worldName;
    /**
     * These three values go unchanged into the Location and are appended to the success message in
     * x, y, z order.
     */
    final double x;
    final double y;
    final double z;
    /**
     * Counts runs made so far. run increments it before checking the world, so the first run sees
     * 1 and the limit is compared against runs that have already happened.
     */
    int attempts = 0;
    /**
     * Because attempts is incremented first and compared with >=, the warning fires on the
     * twentieth run that finds no world, never earlier. How long that takes in ticks depends on
     * the period the caller schedules with.
     */
    final int maxAttempts = 20;
    /**
     * Created lazily with 1024 slots and shared by every instance and thread; an index outside
     * 0..1023 fails with ArrayIndexOutOfBoundsException.
     */
    private static String[] decryptCache;

    /**
     * Only stores the arguments; nothing is validated here, so a null world name or manager
     * surfaces later, inside run.
     */
    BeamTask(lIlIlllIIlIllII manager, String worldName, double x, double y, double z) {
        this.manager = manager;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Called by the scheduler on each period. Each call either finishes the job and cancels, gives
     * up and cancels, or returns quietly so the next run can try again.
     */
    @Override
    public void run() {
        // Incremented before the lookup so this run counts toward maxAttempts even when it returns
        // without doing anything.
        attempts += 1;
        // getWorld yields null while the named world is not loaded; that null is what keeps the
        // task waiting.
        org.bukkit.World world = site$3(worldName);
        if (world != null) {
            // The location is stored on the manager before createBeam runs. If createBeam throws,
            // the field is already set but cancel below is never reached, so the task runs again
            // on its next period.
            manager.savedBeamLocation = new org.bukkit.Location(world, x, y, z);
            // Dispatched as a virtual call on the manager with the freshly built Location.
            site$4(manager, manager.savedBeamLocation);
            // The message is assembled innermost first: fragment 1, then x, fragment 2, y,
            // fragment 3 and z, then converted to a String and logged at info level. For x=10.5,
            // y=64.0 and z=-3.0, the three numbers appear as 10.5, 64.0 and -3.0 through
            // StringBuilder.append(double).
            site$5(manager.plugin).info(site$12(site$13(site$14(site$9(site$10(site$6(site$7(new StringBuilder(),
                    site$8(1, "")), x), site$11(2, "")), y), site$15(3, "")), z)));
            // Cancelling after success stops further runs, so the beam is created at most once per
            // successful run sequence.
            site$16(this);
        } else if (attempts >= maxAttempts) {
            // Warning text is fragment 4, the world name and fragment 5. Unlike the success path,
            // it converts with a direct toString call rather than a helper.
            site$21(site$17(manager.plugin),
                    site$22(site$18(site$19(new StringBuilder(), site$20(4, "")), worldName), site$23(5, ""))
                    .toString());
            // Stops the task after the last failed attempt, so no more lookups or warnings follow.
            site$24(this);
        }
    }

    // Polynomial string hash (base 31) computed through linked call sites.
    private static final int $$drm_hash(String s) {
        int h = 0;
        // The length is re-read through site$25 on every pass, and each char comes through
        // site$26.
        for (int i = 0; i < site$25(s); i++)
            h = h * 31 + site$26(s, i);
        return h;
    }

    // Runs a fixed sequence of atomic array operations and returns the combined result.
    private static final int $$class_init_fence0() {
        // Sixteen zeroed slots, used only by this thread. Because of that, every compareAndSet
        // below expects 0 and succeeds on its first try, and every flag wait exits immediately
        // because the flag was just set.
        AtomicIntegerArray aia = new AtomicIntegerArray(16);
        // Seeds slots 0, 4, 5, 6 and 7 with the constants the later sums read; slots 8 and 9 are
        // also written here.
        site$27(aia, 0, 0xDAED8091);
        site$28(aia, 4, 0x550F);
        site$29(aia, 5, 0x6722);
        aia.set(6, 0x87E4);
        site$30(aia, 7, 99);
        site$31(aia, 8, 54);
        aia.set(9, 134);
        // A full fence separates the seeding writes from the reads that follow.
        site$32();
        int sum = 0;
        // Step one: sum = slot0 ^ slot4 = 0xDAED8091 ^ 0x550F = 0xDAEDD59E, which is then stored
        // into slot 1 by compareAndSet.
        sum += site$33(aia, 0);
        sum ^= site$34(aia, 4);
        while (!site$35(aia, 1, 0, sum))
            site$36();
        // Sets flag slot 10 and writes slot 13; the wait loop that follows reads the flag back and
        // exits at once.
        aia.set(10, 1);
        aia.set(13, 0xB0F6B432);
        site$37();
        while (site$38(aia, 10) != 1)
            site$39();
        site$40();
        // Step two: slot1 + slot5 = 0xDAEDD59E + 0x6722 = 0xDAEE3CC0, which is stored into slot 2.
        sum = 0;
        sum += site$41(aia, 1);
        sum += site$42(aia, 5);
        while (!site$43(aia, 2, 0, sum))
            site$44();
        site$45(aia, 11, 1);
        // slot13 ^ 0x60F662C6 = 0xB0F6B432 ^ 0x60F662C6 = 0xD000D6F4, which goes to slot 14 and
        // does not feed the returned sum.
        sum = 0;
        sum += site$46(aia, 13);
        sum ^= 0x60F662C6;
        aia.set(14, sum);
        site$47();
        while (site$48(aia, 11) != 1)
            site$49();
        site$50();
        // Step three: slot2 ^ slot6 = 0xDAEE3CC0 ^ 0x87E4 = 0xDAEEBB24, which is stored into slot
        // 3.
        sum = 0;
        sum += aia.get(2);
        sum ^= site$51(aia, 6);
        while (!site$52(aia, 3, 0, sum))
            site$53();
        aia.set(12, 1);
        site$54();
        while (site$55(aia, 12) != 1)
            site$56();
        // Final step: slot3 - slot7 = 0xDAEEBB24 - 99 = 0xDAEEBAC1, so the method returns
        // -621888831 on every call.
        sum = 0;
        sum += site$57(aia, 3);
        sum -= site$58(aia, 7);
        return sum;
    }

    // Decodes an encoded string constant and caches it by index.
    private static final String $$drm_decrypt(int index, String s) {
        // The static field is read once into a local. A concurrent first call may build its own
        // array, but since decoding depends only on its inputs, a lost entry is simply recomputed.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        // The cache is keyed by index alone: once a slot is filled, later calls with that index
        // return the stored value whatever string they pass.
        String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        // Each char becomes one byte. The steps are: subtract 0x8000 and the position, add the
        // length, take the remainder mod 256, rotate right by 3 within 8 bits, then subtract
        // 7*i+13 and bring the result into 0..255. For a one-char input 0x8010 at i=0: 16+1=17,
        // the rotate gives 34, and 34-13=21.
        char[] chars = s.toCharArray();
        byte[] out = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            // Java's % keeps the sign of the dividend, so a char below 0x8000 can leave v negative
            // here. The & 0xff on the next line still yields a byte-range value, and only the
            // later step adds 256 explicitly.
            int v = (chars[i] - 0x8000 - i + chars.length) % 256;
            v = ((v >>> 3) | (v << 5)) & 0xff;
            v = (v - i * 7 - 13) % 256;
            // Corrects the negative remainder from the second subtraction. For example, v=5 at i=1
            // gives 5-7-13=-15, which becomes 241.
            if (v < 0) {
                v += 256;
            }
            out[i] = (byte) v;
        }
        String res;
        try {
            // Building a String by charset name can throw UnsupportedEncodingException. Any
            // exception here is swallowed and replaced by the fixed fallback literal.
            res = new String(out, "");
        } catch (Exception e) {
            res = "";
        }
        // Fallback results are cached too, so a failed decode for an index is not retried on later
        // calls.
        cache[index] = res;
        return res;
    }

    /**
     * XORs each char with the key and with its own position, keeping the low 16 bits. Applying it
     * twice with the same key restores the input: 'A' (65) at i=1 with key 3 gives 67, and 67
     * gives back 65.
     */
    private static final String xorDecode(String s, int key) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key ^ i);
        return new String(chars);
    }

    /**
     * Bootstrap with the (Lookup, String, MethodType, String, String, String, int, int) shape
     * described by signature0. The seed undoes the XOR on the owner, name and descriptor, and the
     * opcode chooses how the method is looked up. The result is a constant call site whose handle
     * is adapted to the requested type.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String dyn, MethodType type, String encOwner,
            String encMethod, String encDesc, int opcode, int seed) {
        try {
            String owner = xorDecode(encOwner, seed);
            String name = xorDecode(encMethod, seed);
            String descStr = xorDecode(encDesc, seed);
            // Loading with initialize=true runs the target class's static initializer if it has
            // not run yet, using the caller's class loader.
            Class<?> targetClass = Class.forName(owner, true, caller.lookupClass().getClassLoader());
            MethodType mt = MethodType.fromMethodDescriptorString(descStr, caller.lookupClass().getClassLoader());
            MethodHandle mh;
            // 184 resolves a static method; 182 and 185 both resolve through findVirtual, which
            // also finds interface methods; 183 binds a special call to the caller class. Any
            // other opcode throws an Error, which the catch below wraps like every other failure.
            switch (opcode) {
                case 184:
                    mh = caller.findStatic(targetClass, name, mt);
                    break;
                case 182:
                    mh = caller.findVirtual(targetClass, name, mt);
                    break;
                case 183:
                    mh = caller.findSpecial(targetClass, name, mt, caller.lookupClass());
                    break;
                case 185:
                    mh = caller.findVirtual(targetClass, name, mt);
                    break;
                default:
                    throw new Error();
            }
            // asType adapts the handle to the call-site type, for example by boxing or widening.
            // An incompatible type throws here and is wrapped below.
            return new ConstantCallSite(mh.asType(type));
        } catch (Throwable t) {
            // Checked reflection failures and Errors alike leave as a RuntimeException.
            // Linkage.site then turns that into a BootstrapMethodError.
            throw new RuntimeException(t);
        }
    }

    /**
     * Pattern shared by this method and every site$N helper. If the cell is empty, build a call
     * site once and store it, or store the LinkageError that building raised; then make the real
     * call directly. Because bootstrapHandle runs inside the try, its stored error is also caught
     * and recorded here.
     */
    private static int hashKeyOf(java.lang.String a0) {
        // Cell 0 belongs to this helper; bootstrapHandle uses cell 1, and each site$N uses cell
        // N+1, for 60 cells in total.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature1(), "",
                                "", "", 184, 24585),
                        null);
            } catch (LinkageError failure) {
                // Recording the failure makes the cell non-null, so linking is attempted at most
                // once per cell even when it fails.
                linked = Linkage.keep(0, null, failure);
            }
        }
        try {
            // The value always comes from this direct call, whether or not linking above
            // succeeded.
            return $$drm_hash(a0);
        } catch (Throwable error) {
            // pass rethrows the original throwable unchanged, so a caller sees, for example, the
            // NullPointerException from a null argument rather than a wrapper.
            throw Linkage.pass(error);
        }
    }

    /**
     * Caches in cell 1 the handle to a static method of this class with the signature0 shape.
     * After a lookup failure, every later call rethrows the same stored LinkageError through get.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(BeamTask.class, "", signature0()), null);
            } catch (java.lang.ReflectiveOperationException failure) {
                // Reflective exceptions are converted into the matching LinkageError so the cell
                // can store them and every caller's LinkageError catch handles them.
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    /**
     * Parameter list and CallSite return that match $$indy_bootstrap exactly; findStatic requires
     * an exact match.
     */
    private static java.lang.invoke.MethodType signature0() {
        Class<?>[] types = { java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class,
                java.lang.invoke.MethodType.class, java.lang.String.class, java.lang.String.class,
                java.lang.String.class, int.class, int.class };
        return java.lang.invoke.MethodType.methodType(java.lang.invoke.CallSite.class, types);
    }

    /**
     * (String)int, shared by hashKeyOf and by site$25, where the String is the receiver of
     * length().
     */
    private static java.lang.invoke.MethodType signature1() {
        Class<?>[] types = { java.lang.String.class };
        return java.lang.invoke.MethodType.methodType(int.class, types);
    }

    /**
     * Cell 2; linked as a static call and returns the cached decoded fragment for the given index.
     */
    private static java.lang.String site$1(int a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature2(), "",
                                "", "", 184, 17590),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(2, null, failure);
            }
        }
        try {
            return $$drm_decrypt(a0, a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (int, String)String, shared by every decode helper: site$1, 8, 11, 15, 20 and 23.
     */
    private static java.lang.invoke.MethodType signature2() {
        Class<?>[] types = { int.class, java.lang.String.class };
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, types);
    }

    /**
     * Cell 3; returns the fixed result of $$class_init_fence0.
     */
    private static int site$2() {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature3(), "",
                                "", "", 184, 42280),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(3, null, failure);
            }
        }
        try {
            return $$class_init_fence0();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static java.lang.invoke.MethodType signature3() {
        Class<?>[] types = {};
        return java.lang.invoke.MethodType.methodType(int.class, types);
    }

    /**
     * Cell 4; returns null when no world with that name is loaded, which run treats as "try again
     * later".
     */
    private static org.bukkit.World site$3(java.lang.String a0) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature4(), "",
                                "", "", 184, 17242),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(4, null, failure);
            }
        }
        try {
            return org.bukkit.Bukkit.getWorld(a0);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static java.lang.invoke.MethodType signature4() {
        Class<?>[] types = { java.lang.String.class };
        return java.lang.invoke.MethodType.methodType(org.bukkit.World.class, types);
    }

    /**
     * Cell 5; opcode 182 makes the manager the receiver, so signature5 lists it as the first
     * parameter ahead of the Location.
     */
    private static void site$4(com.evrolor.eternalMain.prestigeEvent.managers.lIlIlllIIlIllII a0,
            org.bukkit.Location a1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature5(), "",
                                "", "", 182, 7301),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(5, null, failure);
            }
        }
        try {
            a0.createBeam(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static java.lang.invoke.MethodType signature5() {
        Class<?>[] types = { com.evrolor.eternalMain.prestigeEvent.managers.lIlIlllIIlIllII.class,
                org.bukkit.Location.class };
        return java.lang.invoke.MethodType.methodType(void.class, types);
    }

    /**
     * Cell 6; fetches the plugin logger used for the info message on success.
     */
    private static Logger site$5(
            com.evrolor.eternalMain.prestigeEvent.PrestigeEvent a0) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature6(), "",
                                "", "", 182, 18263),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(6, null, failure);
            }
        }
        try {
            return a0.getLogger();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * The receiver type comes first, followed by the Logger result.
     */
    private static java.lang.invoke.MethodType signature6() {
        Class<?>[] types = { com.evrolor.eternalMain.prestigeEvent.PrestigeEvent.class };
        return java.lang.invoke.MethodType
                .methodType(Logger.class, types);
    }

    /**
     * Cell 7; appends x after the first fragment.
     */
    private static java.lang.StringBuilder site$6(java.lang.StringBuilder a0, double a1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature7(), "",
                                "", "", 182, 63280),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(7, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (StringBuilder, double)StringBuilder, shared by the three coordinate appends: site$6, 9 and
     * 13.
     */
    private static java.lang.invoke.MethodType signature7() {
        Class<?>[] types = { java.lang.StringBuilder.class, double.class };
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, types);
    }

    /**
     * Cell 8; appends fragment 1 to the empty builder and returns the same builder for chaining.
     */
    private static java.lang.StringBuilder site$7(java.lang.StringBuilder a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature8(), "",
                                "", "", 182, 19332),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(8, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (StringBuilder, String)StringBuilder, shared by site$7, 10, 14, 18, 19 and 22.
     */
    private static java.lang.invoke.MethodType signature8() {
        Class<?>[] types = { java.lang.StringBuilder.class, java.lang.String.class };
        return java.lang.invoke.MethodType.methodType(java.lang.StringBuilder.class, types);
    }

    /**
     * Cell 9; index 1 yields the text that precedes x.
     */
    private static java.lang.String site$8(int a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature2(), "",
                                "", "", 184, 13642),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(9, null, failure);
            }
        }
        try {
            return $$drm_decrypt(a0, a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 10; appends y.
     */
    private static java.lang.StringBuilder site$9(java.lang.StringBuilder a0, double a1) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature7(), "",
                                "", "", 182, 21987),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(10, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 11; appends fragment 2 between x and y.
     */
    private static java.lang.StringBuilder site$10(java.lang.StringBuilder a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature8(), "",
                                "", "", 182, 48492),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(11, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 12; index 2 yields the text between x and y.
     */
    private static java.lang.String site$11(int a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature2(), "",
                                "", "", 184, 35753),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(12, null, failure);
            }
        }
        try {
            return $$drm_decrypt(a0, a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 13; turns the finished success message into the String passed to info.
     */
    private static java.lang.String site$12(java.lang.StringBuilder a0) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature9(), "",
                                "", "", 182, 6602),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(13, null, failure);
            }
        }
        try {
            return a0.toString();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static java.lang.invoke.MethodType signature9() {
        Class<?>[] types = { java.lang.StringBuilder.class };
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, types);
    }

    /**
     * Cell 14; appends z, the last value in the success message.
     */
    private static java.lang.StringBuilder site$13(java.lang.StringBuilder a0, double a1) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature7(), "",
                                "", "", 182, 35040),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(14, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 15; appends fragment 3 between y and z.
     */
    private static java.lang.StringBuilder site$14(java.lang.StringBuilder a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature8(), "",
                                "", "", 182, 12262),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(15, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 16; index 3 yields the text between y and z.
     */
    private static java.lang.String site$15(int a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature2(), "",
                                "", "", 184, 21134),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(16, null, failure);
            }
        }
        try {
            return $$drm_decrypt(a0, a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 17; cancels after success. BukkitRunnable.cancel requires the task to have been
     * scheduled, which holds here because run is only invoked by the scheduler.
     */
    private static void site$16(com.evrolor.eternalMain.prestigeEvent.managers.BeamTask a0) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature10(), "",
                                "", "", 182, 25422),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(17, null, failure);
            }
        }
        try {
            a0.cancel();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * A single BeamTask receiver for the cancel helpers site$16 and site$24.
     */
    private static java.lang.invoke.MethodType signature10() {
        Class<?>[] types = { com.evrolor.eternalMain.prestigeEvent.managers.BeamTask.class };
        return java.lang.invoke.MethodType.methodType(void.class, types);
    }

    /**
     * Cell 18; a separate helper fetches the same kind of logger for the warning path.
     */
    private static Logger site$17(
            com.evrolor.eternalMain.prestigeEvent.PrestigeEvent a0) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature6(), "",
                                "", "", 182, 40817),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(18, null, failure);
            }
        }
        try {
            return a0.getLogger();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 19; appends the world name after fragment 4.
     */
    private static java.lang.StringBuilder site$18(java.lang.StringBuilder a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature8(), "",
                                "", "", 182, 54684),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(19, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 20; appends fragment 4 to the empty builder.
     */
    private static java.lang.StringBuilder site$19(java.lang.StringBuilder a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature8(), "",
                                "", "", 182, 11671),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(20, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 21; index 4 yields the text that precedes the world name.
     */
    private static java.lang.String site$20(int a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature2(), "",
                                "", "", 184, 19653),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(21, null, failure);
            }
        }
        try {
            return $$drm_decrypt(a0, a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 22; logs the give-up text at warning level.
     */
    private static void site$21(Logger a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature11(), "",
                                "", "", 182, 33284),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(22, null, failure);
            }
        }
        try {
            a0.warning(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static java.lang.invoke.MethodType signature11() {
        Class<?>[] types = { Logger.class, java.lang.String.class };
        return java.lang.invoke.MethodType.methodType(void.class, types);
    }

    /**
     * Cell 23; appends fragment 5 after the world name.
     */
    private static java.lang.StringBuilder site$22(java.lang.StringBuilder a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature8(), "",
                                "", "", 182, 11254),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(23, null, failure);
            }
        }
        try {
            return a0.append(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 24; index 5 yields the text that ends the warning.
     */
    private static java.lang.String site$23(int a0, java.lang.String a1) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature2(), "",
                                "", "", 184, 40587),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(24, null, failure);
            }
        }
        try {
            return $$drm_decrypt(a0, a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 25; cancels after the final failed attempt.
     */
    private static void site$24(com.evrolor.eternalMain.prestigeEvent.managers.BeamTask a0) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature10(), "",
                                "", "", 182, 3816),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(25, null, failure);
            }
        }
        try {
            a0.cancel();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 26; reuses signature1, because the virtual length() call takes the String as its only
     * parameter.
     */
    private static int site$25(java.lang.String a0) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature1(), "",
                                "", "", 182, 4113),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(26, null, failure);
            }
        }
        try {
            return a0.length();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 27; charAt throws StringIndexOutOfBoundsException for an index outside 0..length-1,
     * though the hash loop stays inside that range.
     */
    private static char site$26(java.lang.String a0, int a1) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature12(), "",
                                "", "", 182, 60530),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(27, null, failure);
            }
        }
        try {
            return a0.charAt(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static java.lang.invoke.MethodType signature12() {
        Class<?>[] types = { java.lang.String.class, int.class };
        return java.lang.invoke.MethodType.methodType(char.class, types);
    }

    /**
     * Cell 28; writes slot 0 with volatile semantics.
     */
    private static void site$27(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature13(), "",
                                "", "", 182, 50178),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(28, null, failure);
            }
        }
        try {
            a0.set(a1, a2);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (AtomicIntegerArray, int, int)void, shared by every set helper.
     */
    private static java.lang.invoke.MethodType signature13() {
        Class<?>[] types = { java.util.concurrent.atomic.AtomicIntegerArray.class, int.class,
                int.class };
        return java.lang.invoke.MethodType.methodType(void.class, types);
    }

    /**
     * Cell 29; writes slot 4.
     */
    private static void site$28(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2) {
        Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature13(), "",
                                "", "", 182, 16583),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(29, null, failure);
            }
        }
        try {
            a0.set(a1, a2);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 30; writes slot 5.
     */
    private static void site$29(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2) {
        Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature13(), "",
                                "", "", 182, 61388),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(30, null, failure);
            }
        }
        try {
            a0.set(a1, a2);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 31; writes slot 7.
     */
    private static void site$30(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2) {
        Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature13(), "",
                                "", "", 182, 38264),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(31, null, failure);
            }
        }
        try {
            a0.set(a1, a2);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 32; writes slot 8.
     */
    private static void site$31(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2) {
        Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature13(), "",
                                "", "", 182, 1639),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(32, null, failure);
            }
        }
        try {
            a0.set(a1, a2);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 33; a full fence orders every earlier load and store before every later one.
     */
    private static void site$32() {
        Linkage linked = Linkage.cells.get(33);
        if (linked == null) {
            try {
                linked = Linkage.keep(33,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 774),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(33, null, failure);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * ()void, shared by every fence and spin-wait helper.
     */
    private static java.lang.invoke.MethodType signature14() {
        Class<?>[] types = {};
        return java.lang.invoke.MethodType.methodType(void.class, types);
    }

    /**
     * Cell 34; reads slot 0.
     */
    private static int site$33(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(34);
        if (linked == null) {
            try {
                linked = Linkage.keep(34,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 13622),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(34, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (AtomicIntegerArray, int)int, shared by every get helper.
     */
    private static java.lang.invoke.MethodType signature15() {
        Class<?>[] types = { java.util.concurrent.atomic.AtomicIntegerArray.class, int.class };
        return java.lang.invoke.MethodType.methodType(int.class, types);
    }

    /**
     * Cell 35; reads slot 4.
     */
    private static int site$34(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(35);
        if (linked == null) {
            try {
                linked = Linkage.keep(35,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 21228),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(35, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 36; sets slot 1 only if it still holds the expected value and reports whether it did.
     */
    private static boolean site$35(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2, int a3) {
        Linkage linked = Linkage.cells.get(36);
        if (linked == null) {
            try {
                linked = Linkage.keep(36,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature16(), "",
                                "", "", 182, 27723),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(36, null, failure);
            }
        }
        try {
            return a0.compareAndSet(a1, a2, a3);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * (AtomicIntegerArray, int, int, int)boolean, shared by the three compareAndSet helpers.
     */
    private static java.lang.invoke.MethodType signature16() {
        Class<?>[] types = { java.util.concurrent.atomic.AtomicIntegerArray.class, int.class,
                int.class, int.class };
        return java.lang.invoke.MethodType.methodType(boolean.class, types);
    }

    /**
     * Cell 37; a spin-loop hint with no effect on values, reached only if the compareAndSet fails.
     */
    private static void site$36() {
        Linkage linked = Linkage.cells.get(37);
        if (linked == null) {
            try {
                linked = Linkage.keep(37,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 32485),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(37, null, failure);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 38; fence before the flag in slot 10 is read.
     */
    private static void site$37() {
        Linkage linked = Linkage.cells.get(38);
        if (linked == null) {
            try {
                linked = Linkage.keep(38,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 9306),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(38, null, failure);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 39; reads flag slot 10.
     */
    private static int site$38(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(39);
        if (linked == null) {
            try {
                linked = Linkage.keep(39,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 17375),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(39, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 40; spin hint for the slot 10 wait.
     */
    private static void site$39() {
        Linkage linked = Linkage.cells.get(40);
        if (linked == null) {
            try {
                linked = Linkage.keep(40,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 48628),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(40, null, failure);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 41; fence before step two reads slots 1 and 5.
     */
    private static void site$40() {
        Linkage linked = Linkage.cells.get(41);
        if (linked == null) {
            try {
                linked = Linkage.keep(41,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 15262),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(41, null, failure);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 42; reads slot 1.
     */
    private static int site$41(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(42);
        if (linked == null) {
            try {
                linked = Linkage.keep(42,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 16379),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(42, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 43; reads slot 5.
     */
    private static int site$42(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(43);
        if (linked == null) {
            try {
                linked = Linkage.keep(43,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 13439),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(43, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 44; stores the step-two sum into slot 2.
     */
    private static boolean site$43(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2, int a3) {
        Linkage linked = Linkage.cells.get(44);
        if (linked == null) {
            try {
                linked = Linkage.keep(44,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature16(), "",
                                "", "", 182, 36087),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(44, null, failure);
            }
        }
        try {
            return a0.compareAndSet(a1, a2, a3);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 45; spin hint for the slot 2 compareAndSet.
     */
    private static void site$44() {
        Linkage linked = Linkage.cells.get(45);
        if (linked == null) {
            try {
                linked = Linkage.keep(45,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 45602),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(45, null, failure);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 46; sets flag slot 11 to 1.
     */
    private static void site$45(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2) {
        Linkage linked = Linkage.cells.get(46);
        if (linked == null) {
            try {
                linked = Linkage.keep(46,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature13(), "",
                                "", "", 182, 50440),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(46, null, failure);
            }
        }
        try {
            a0.set(a1, a2);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 47; reads slot 13.
     */
    private static int site$46(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(47);
        if (linked == null) {
            try {
                linked = Linkage.keep(47,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 15585),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(47, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 48; fence before flag slot 11 is read.
     */
    private static void site$47() {
        Linkage linked = Linkage.cells.get(48);
        if (linked == null) {
            try {
                linked = Linkage.keep(48,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 13979),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(48, null, failure);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 49; reads flag slot 11.
     */
    private static int site$48(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(49);
        if (linked == null) {
            try {
                linked = Linkage.keep(49,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 30593),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(49, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 50; spin hint for the slot 11 wait.
     */
    private static void site$49() {
        Linkage linked = Linkage.cells.get(50);
        if (linked == null) {
            try {
                linked = Linkage.keep(50,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 38729),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(50, null, failure);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 51; fence before step three reads slots 2 and 6.
     */
    private static void site$50() {
        Linkage linked = Linkage.cells.get(51);
        if (linked == null) {
            try {
                linked = Linkage.keep(51,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 1819),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(51, null, failure);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 52; reads slot 6.
     */
    private static int site$51(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(52);
        if (linked == null) {
            try {
                linked = Linkage.keep(52,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 51225),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(52, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 53; stores the step-three sum into slot 3.
     */
    private static boolean site$52(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1, int a2, int a3) {
        Linkage linked = Linkage.cells.get(53);
        if (linked == null) {
            try {
                linked = Linkage.keep(53,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature16(), "",
                                "", "", 182, 49597),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(53, null, failure);
            }
        }
        try {
            return a0.compareAndSet(a1, a2, a3);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 54; spin hint for the slot 3 compareAndSet.
     */
    private static void site$53() {
        Linkage linked = Linkage.cells.get(54);
        if (linked == null) {
            try {
                linked = Linkage.keep(54,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 54236),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(54, null, failure);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 55; fence before flag slot 12 is read.
     */
    private static void site$54() {
        Linkage linked = Linkage.cells.get(55);
        if (linked == null) {
            try {
                linked = Linkage.keep(55,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 41769),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(55, null, failure);
            }
        }
        try {
            java.lang.invoke.VarHandle.fullFence();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 56; reads flag slot 12.
     */
    private static int site$55(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(56);
        if (linked == null) {
            try {
                linked = Linkage.keep(56,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 43481),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(56, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 57; spin hint for the slot 12 wait.
     */
    private static void site$56() {
        Linkage linked = Linkage.cells.get(57);
        if (linked == null) {
            try {
                linked = Linkage.keep(57,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature14(), "",
                                "", "", 184, 49099),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(57, null, failure);
            }
        }
        try {
            Thread.onSpinWait();
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 58; reads slot 3 for the final difference.
     */
    private static int site$57(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(58);
        if (linked == null) {
            try {
                linked = Linkage.keep(58,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 36801),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(58, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 59, the last cell; reads slot 7, the 99 subtracted at the end.
     */
    private static int site$58(java.util.concurrent.atomic.AtomicIntegerArray a0, int a1) {
        Linkage linked = Linkage.cells.get(59);
        if (linked == null) {
            try {
                linked = Linkage.keep(59,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "",
                                signature15(), "",
                                "", "", 182, 39248),
                        null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(59, null, failure);
            }
        }
        try {
            return a0.get(a1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * One stored outcome per cell: either a linked value or the LinkageError raised while
     * producing it, never replaced once set.
     */
    private static final class Linkage {
        /**
         * Sized 60 to cover cell 0 for hashKeyOf, cell 1 for bootstrapHandle and cells 2..59 for
         * site$1..site$58. The atomic array lets racing threads agree on a single entry per cell.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(60);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first writer wins. The read afterwards returns whatever won, so a thread that
         * lost the race gets the other thread's value or error instead of its own.
         */
        static Linkage keep(int site, Object value, LinkageError error) {
            cells.compareAndSet(site, null, new Linkage(value, error));
            return cells.get(site);
        }

        /**
         * A stored error is rethrown on every call, so a failed link keeps failing the same way
         * rather than being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type, extra arguments...). It then checks that
         * the result is a CallSite whose target type equals arguments[2], the requested
         * MethodType.
         */
        static Object site(MethodHandle factory, Object... arguments) {
            try {
                java.lang.Object created = factory.invokeWithArguments(arguments);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) created).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Requires a factory taking a Lookup first and at least two parameters. It invokes the
         * factory, then passes the result through an identity handle typed by arguments[2], which
         * must be a Class; that call casts the result to that class and fails on a mismatch.
         */
        static Object constant(MethodHandle factory, Object... arguments) {
            try {
                if (factory.type().parameterCount() < 2
                        || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((java.lang.Class<?>) arguments[2]).invoke(factory.invokeWithArguments(arguments));
            } catch (Error failure) {
                throw failure;
            } catch (Throwable failure) {
                throw new BootstrapMethodError(failure);
            }
        }

        /**
         * Prefers a LinkageError cause if there is one. Otherwise it maps IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException to their Error counterparts, and any
         * other type to IncompatibleClassChangeError, keeping the message.
         */
        static LinkageError failure(java.lang.ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            java.lang.LinkageError linked = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof java.lang.IllegalAccessException) {
                linked = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof java.lang.NoSuchMethodException) {
                linked = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof java.lang.NoSuchFieldException) {
                linked = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original cause when present, otherwise the exception
            // itself. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError caused by that exception.
            linked.initCause(error.getCause() == null ? error : error.getCause());
            return linked;
        }

        /**
         * Generic rethrow: the cast to T is unchecked and erased, so any throwable, checked or
         * not, escapes unchanged. The RuntimeException return type lets callers write throw
         * pass(e) to satisfy the compiler, but the method itself never returns.
         */
        static <T extends Throwable> java.lang.RuntimeException pass(java.lang.Throwable error) throws T {
            throw (T) error;
        }
    }
}
