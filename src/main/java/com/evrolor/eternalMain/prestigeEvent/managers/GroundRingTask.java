package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

class GroundRingTask extends BukkitRunnable {

    double radius = 0.0;
    final Location groundTarget;
    final World world;
    private static String[] decryptCache;

    GroundRingTask(IlllllIllllIIIl outer, Location groundTarget, World world) {
        this.groundTarget = groundTarget;
        this.world = world;
    }

    @Override
    public void run() {
        if (radius > 25.0) { stopTask(this); return; }
        int particles = (int)(radius * 6.0);
        for (int i = 0; i < particles; i++) {
            double angle = (double) i / particles * Math.PI * 2.0;
            double ox = trigX(angle) * radius;
            double oz = trigZ(angle) * radius;
            Location ringPoint = offsetLocation(groundTarget.clone(), ox, 0.2, oz);
            // the dust count is derived from an encoded value
            spawnDust(world, Particle.DUST, ringPoint,
                    stringToInt(decodeString(0, "")) ^ (-401874376 ^ 83013437), 0.1, 0.1, 0.1, 0.0,
                    new Particle.DustOptions(
                            Color.fromRGB(nextChannel(), 100, nextChannelAlt()), 2.0F));
            if (i % 4 == 0)
                spawnParticle(world, Particle.CAMPFIRE_SIGNAL_SMOKE,
                        ringPoint, 1, 0.1, 0.3, 0.1, 0.01);
        }
        radius += 3.0;
    }

    private static int hashString(String text) {
        int hash = 0;
        for (int i = 0; i < lengthOf(text); i++) {
            char c = charAt(text, i);
            hash = hash * 31 + c;
        }
        return hash;
    }

    // Spin handshake over a shared slot array; the result is the difference of slots 3 and 7.
    private static int primeA() {
        AtomicIntegerArray slots = new AtomicIntegerArray(16);
        setCell12(slots, 0, -955874375 ^ 955862163);
        setCell13(slots, 4, 1358764716 ^ 1358762452);
        setCell14(slots, 5, 1178823243 ^ 1178811926);
        setCell15(slots, 6, 684668887 ^ 684666769);
        setCell16(slots, 7, 33);
        setCell17(slots, 8, 27);
        setCell18(slots, 9, 129);
        Thread.yield();
        int first = getCell19(slots, 0);
        int second = getCell20(slots, 4);
        while (!casCell21(slots, 1, 0, first ^ second)) {
            pause22();
        }
        slots.set(10, 1);
        setCell23(slots, 13, 434219873 ^ 474152539);
        pause24();
        while (getCell25(slots, 10) != 1) {
            Thread.yield();
        }
        pause26();
        int third = getCell27(slots, 1);
        int fourth = getCell28(slots, 5);
        while (!casCell29(slots, 2, 0, third + fourth)) {
            pause30();
        }
        setCell31(slots, 11, 1);
        int fifth = getCell32(slots, 13);
        setCell33(slots, 14, fifth ^ (1933304292 ^ 22769862));
        pause34();
        while (getCell35(slots, 11) != 1) {
            pause36();
        }
        pause37();
        int sixth = getCell38(slots, 2);
        int seventh = getCell39(slots, 6);
        while (!slots.compareAndSet(3, 0, sixth ^ seventh)) {
            pause40();
        }
        setCell41(slots, 12, 1);
        pause42();
        while (getCell43(slots, 12) != 1) {
            pause44();
        }
        int left = getCell45(slots, 3);
        int right = getCell46(slots, 7);
        return left - right;
    }

    // Spin handshake over a shared slot array; the result is the difference of slots 3 and 7.
    private static int primeB() {
        AtomicIntegerArray slots = new AtomicIntegerArray(16);
        setCell47(slots, 0, -700298697 ^ 700254499);
        setCell48(slots, 4, 644077113 ^ 644070313);
        setCell49(slots, 5, 176466727 ^ 176447470);
        slots.set(6, 1512499561 ^ 1512491890);
        setCell50(slots, 7, 87);
        setCell51(slots, 8, 12);
        setCell52(slots, 9, 71);
        pause53();
        int first = getCell54(slots, 0);
        int second = getCell55(slots, 4);
        while (!slots.compareAndSet(1, 0, first ^ second)) {
            pause56();
        }
        slots.set(10, 1);
        setCell57(slots, 13, 670742843 ^ 575830590);
        pause58();
        while (getCell59(slots, 10) != 1) {
            pause60();
        }
        pause61();
        int third = getCell62(slots, 1);
        int fourth = getCell63(slots, 5);
        while (!casCell64(slots, 2, 0, third + fourth)) {
            pause65();
        }
        setCell66(slots, 11, 1);
        int fifth = slots.get(13);
        setCell67(slots, 14, fifth ^ (929553818 ^ 52217324));
        pause68();
        while (getCell69(slots, 11) != 1) {
            pause70();
        }
        pause71();
        int sixth = getCell72(slots, 2);
        int seventh = getCell73(slots, 6);
        while (!slots.compareAndSet(3, 0, sixth ^ seventh)) {
            pause74();
        }
        setCell75(slots, 12, 1);
        pause76();
        while (getCell77(slots, 12) != 1) {
            pause78();
        }
        int left = getCell79(slots, 3);
        int right = getCell80(slots, 7);
        return left - right;
    }

    // Decodes an obfuscated string, caching the result per index
    private static String decryptString(int key, String cipherText) {
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String cached = cache[key];
        if (cached != null) return cached;
        char[] ck = cipherText.toCharArray();
        byte[] raw = new byte[ck.length];
        int len = ck.length;
        for (int i = 0; i < len; i++) {
            int mixed = (ck[i] - 0x8000 - i + len) % 256;
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
            int bi = (rotated - i * 7 - 13) % 256;
            if (bi < 0) bi += 256;
            raw[i] = (byte) bi;
        }
        String result;
        try { result = new String(raw, ""); } catch (Exception ignored) { result = ""; }
        cache[key] = result;
        return result;
    }

    private static String decryptIndy(String cipher, int key) {
        char[] chars = cipher.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key ^ i);
        return new String(chars);
    }

    public static CallSite $$indy_bootstrap(MethodHandles.Lookup caller, String name, MethodType mt,
            String owner, String mname, String desc, int opcode, int key) {
        try {
            String ownerName = decryptIndy(owner, key);
            String memberName = decryptIndy(mname, key);
            String descriptor = decryptIndy(desc, key);
            Class<?> cls = Class.forName(ownerName, true,
                    caller.lookupClass().getClassLoader());
            MethodType mt2 = MethodType.fromMethodDescriptorString(descriptor,
                    caller.lookupClass().getClassLoader());
            // JVM invoke opcodes: invokevirtual, invokespecial, invokestatic, invokeinterface
            MethodHandle mh = switch (opcode) {
                case 182 -> caller.findVirtual(cls, memberName, mt2);
                case 183 -> caller.findSpecial(cls, memberName, mt2, caller.lookupClass());
                case 184 -> caller.findStatic(cls, memberName, mt2);
                case 185 -> caller.findVirtual(cls, memberName, mt2);
                default -> throw new Error();
            };
            return new ConstantCallSite(mh.asType(mt));
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // Links the call site for a cell once, caching either the site or the linkage error
    private static CallSite linkSite(int cell, MethodType type, String name, String owner, String member,
            String descriptor, int opcode, int key) {
        Linkage linked = Linkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), name, type,
                        owner, member, descriptor, opcode, key), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(cell, null, error);
            }
        }
        return (CallSite) linked.get();
    }

    private static void stopTask(GroundRingTask self) {
        try { linkSite(0, siteType1(), "", "", "", "", 182, 29166).getTarget().invokeExact(self); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(GroundRingTask.class, "", lookupType0()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType lookupType0() {
        MethodType t = MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class);
        return t;
    }
    private static MethodType siteType1() {
        MethodType t = MethodType.methodType(void.class, GroundRingTask.class);
        return t;
    }

    private static double trigX(double angle) {
        try { return (double) linkSite(2, siteType2(), "", "", "", "", 184, 35678).getTarget().invokeExact(angle); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType2() {
        MethodType t = MethodType.methodType(double.class, double.class);
        return t;
    }
    private static double trigZ(double angle) {
        try { return (double) linkSite(3, siteType2(), "", "", "", "", 184, 54326).getTarget().invokeExact(angle); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static Location offsetLocation(Location location, double x, double y, double z) {
        try { return (Location) linkSite(4, siteType3(), "", "", "", "", 182, 2459).getTarget().invokeExact(location, x, y, z); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType3() {
        MethodType t = MethodType.methodType(Location.class, Location.class, double.class, double.class, double.class);
        return t;
    }

    private static int stringToInt(String text) {
        try { return (int) linkSite(5, siteType4(), "", "", "", "", 184, 35558).getTarget().invokeExact(text); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType4() {
        MethodType t = MethodType.methodType(int.class, String.class);
        return t;
    }
    private static String decodeString(int index, String text) {
        try { return (String) linkSite(6, siteType5(), "", "", "", "", 184, 3921).getTarget().invokeExact(index, text); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType5() {
        MethodType t = MethodType.methodType(String.class, int.class, String.class);
        return t;
    }
    private static int nextChannel() {
        try { return (int) linkSite(7, siteType6(), "", "", "", "", 184, 64215).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }
    private static MethodType siteType6() {
        MethodType t = MethodType.methodType(int.class);
        return t;
    }
    private static void spawnDust(World target, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, Object data) {
        try { linkSite(8, siteType7(), "", "", "", "", 185, 19696).getTarget().invokeExact(target, particle, location, count, offsetX, offsetY, offsetZ, extra, data); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType7() {
        MethodType t = MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class);
        return t;
    }

    private static int nextChannelAlt() {
        try { return (int) linkSite(9, siteType6(), "", "", "", "", 184, 46867).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void spawnParticle(World target, Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        try { linkSite(10, siteType8(), "", "", "", "", 185, 12386).getTarget().invokeExact(target, particle, location, count, offsetX, offsetY, offsetZ, extra); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType8() {
        MethodType t = MethodType.methodType(void.class, World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class);
        return t;
    }

    private static int lengthOf(String text) {
        try { return (int) linkSite(11, siteType4(), "", "", "", "", 182, 5888).getTarget().invokeExact(text); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static char charAt(String text, int index) {
        try { return (char) linkSite(12, siteType9(), "", "", "", "", 182, 44893).getTarget().invokeExact(text, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType9() {
        MethodType t = MethodType.methodType(char.class, String.class, int.class);
        return t;
    }

    private static void setCell12(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(13, siteType10(), "", "", "", "", 182, 36688).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType10() {
        MethodType t = MethodType.methodType(void.class, AtomicIntegerArray.class, int.class, int.class);
        return t;
    }

    private static void setCell13(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(14, siteType10(), "", "", "", "", 182, 4908).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell14(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(15, siteType10(), "", "", "", "", 182, 32580).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell15(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(16, siteType10(), "", "", "", "", 182, 58137).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell16(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(17, siteType10(), "", "", "", "", 182, 60392).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell17(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(18, siteType10(), "", "", "", "", 182, 17115).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell18(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(19, siteType10(), "", "", "", "", 182, 53192).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell19(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(20, siteType11(), "", "", "", "", 182, 7425).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType11() {
        MethodType t = MethodType.methodType(int.class, AtomicIntegerArray.class, int.class);
        return t;
    }

    private static int getCell20(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(21, siteType11(), "", "", "", "", 182, 16826).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static boolean casCell21(AtomicIntegerArray slots, int index, int expected, int update) {
        try { return (boolean) linkSite(22, siteType12(), "", "", "", "", 182, 9010).getTarget().invokeExact(slots, index, expected, update); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType12() {
        MethodType t = MethodType.methodType(boolean.class, AtomicIntegerArray.class, int.class, int.class, int.class);
        return t;
    }

    private static void pause22() {
        try { linkSite(23, siteType13(), "", "", "", "", 184, 55699).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static MethodType siteType13() {
        MethodType t = MethodType.methodType(void.class);
        return t;
    }

    private static void setCell23(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(24, siteType10(), "", "", "", "", 182, 42101).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause24() {
        try { linkSite(25, siteType13(), "", "", "", "", 184, 32798).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell25(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(26, siteType11(), "", "", "", "", 182, 34723).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause26() {
        try { linkSite(27, siteType13(), "", "", "", "", 184, 31011).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell27(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(28, siteType11(), "", "", "", "", 182, 2466).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell28(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(29, siteType11(), "", "", "", "", 182, 59810).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static boolean casCell29(AtomicIntegerArray slots, int index, int expected, int update) {
        try { return (boolean) linkSite(30, siteType12(), "", "", "", "", 182, 5514).getTarget().invokeExact(slots, index, expected, update); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause30() {
        try { linkSite(31, siteType13(), "", "", "", "", 184, 24354).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell31(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(32, siteType10(), "", "", "", "", 182, 21314).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell32(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(33, siteType11(), "", "", "", "", 182, 19800).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell33(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(34, siteType10(), "", "", "", "", 182, 15537).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause34() {
        try { linkSite(35, siteType13(), "", "", "", "", 184, 49364).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell35(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(36, siteType11(), "", "", "", "", 182, 624).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause36() {
        try { linkSite(37, siteType13(), "", "", "", "", 184, 27309).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause37() {
        try { linkSite(38, siteType13(), "", "", "", "", 184, 19339).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell38(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(39, siteType11(), "", "", "", "", 182, 16175).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell39(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(40, siteType11(), "", "", "", "", 182, 47488).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause40() {
        try { linkSite(41, siteType13(), "", "", "", "", 184, 26705).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell41(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(42, siteType10(), "", "", "", "", 182, 18997).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause42() {
        try { linkSite(43, siteType13(), "", "", "", "", 184, 48181).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell43(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(44, siteType11(), "", "", "", "", 182, 11713).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause44() {
        try { linkSite(45, siteType13(), "", "", "", "", 184, 4341).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell45(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(46, siteType11(), "", "", "", "", 182, 42471).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell46(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(47, siteType11(), "", "", "", "", 182, 33960).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell47(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(48, siteType10(), "", "", "", "", 182, 8353).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell48(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(49, siteType10(), "", "", "", "", 182, 4885).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell49(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(50, siteType10(), "", "", "", "", 182, 39350).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell50(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(51, siteType10(), "", "", "", "", 182, 60629).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell51(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(52, siteType10(), "", "", "", "", 182, 47023).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell52(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(53, siteType10(), "", "", "", "", 182, 13049).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause53() {
        try { linkSite(54, siteType13(), "", "", "", "", 184, 29281).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell54(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(55, siteType11(), "", "", "", "", 182, 27054).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell55(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(56, siteType11(), "", "", "", "", 182, 19273).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause56() {
        try { linkSite(57, siteType13(), "", "", "", "", 184, 28750).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell57(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(58, siteType10(), "", "", "", "", 182, 50649).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause58() {
        try { linkSite(59, siteType13(), "", "", "", "", 184, 28137).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell59(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(60, siteType11(), "", "", "", "", 182, 17107).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause60() {
        try { linkSite(61, siteType13(), "", "", "", "", 184, 6940).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause61() {
        try { linkSite(62, siteType13(), "", "", "", "", 184, 19642).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell62(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(63, siteType11(), "", "", "", "", 182, 36860).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell63(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(64, siteType11(), "", "", "", "", 182, 24129).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static boolean casCell64(AtomicIntegerArray slots, int index, int expected, int update) {
        try { return (boolean) linkSite(65, siteType12(), "", "", "", "", 182, 44494).getTarget().invokeExact(slots, index, expected, update); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause65() {
        try { linkSite(66, siteType13(), "", "", "", "", 184, 11609).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell66(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(67, siteType10(), "", "", "", "", 182, 64915).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell67(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(68, siteType10(), "", "", "", "", 182, 23536).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause68() {
        try { linkSite(69, siteType13(), "", "", "", "", 184, 36642).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell69(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(70, siteType11(), "", "", "", "", 182, 52524).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause70() {
        try { linkSite(71, siteType13(), "", "", "", "", 184, 34396).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause71() {
        try { linkSite(72, siteType13(), "", "", "", "", 184, 39310).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell72(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(73, siteType11(), "", "", "", "", 182, 36300).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell73(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(74, siteType11(), "", "", "", "", 182, 1009).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause74() {
        try { linkSite(75, siteType13(), "", "", "", "", 184, 60841).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void setCell75(AtomicIntegerArray slots, int index, int value) {
        try { linkSite(76, siteType10(), "", "", "", "", 182, 59177).getTarget().invokeExact(slots, index, value); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause76() {
        try { linkSite(77, siteType13(), "", "", "", "", 184, 27612).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell77(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(78, siteType11(), "", "", "", "", 182, 59983).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static void pause78() {
        try { linkSite(79, siteType13(), "", "", "", "", 184, 46608).getTarget().invokeExact(); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell79(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(80, siteType11(), "", "", "", "", 182, 50315).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static int getCell80(AtomicIntegerArray slots, int index) {
        try { return (int) linkSite(81, siteType11(), "", "", "", "", 182, 24234).getTarget().invokeExact(slots, index); }
        catch (Throwable $t) { throw Linkage.pass($t); }
    }

    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(82);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        Object get() {
            if (error != null) throw error;
            return value;
        }
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error $t) { throw $t; } catch (Throwable $t) { throw new BootstrapMethodError($t); }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error $t) { throw $t; } catch (Throwable $t) { throw new BootstrapMethodError($t); }
        }
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError)cause.getCause();
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) error = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) error = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) error = new NoSuchFieldError(cause.getMessage());
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }
        static <T extends Throwable> RuntimeException pass(Throwable $t) throws T { throw (T)$t; }
    }
}
