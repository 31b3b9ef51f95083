/*
 * Follows a falling block fragment on a repeating Bukkit runnable: each run bumps a tick counter
 * and, when either of two boolean checks on the fragment holds or more than 200 runs have passed,
 * schedules a follow-up task with a location read from the fragment and cancels itself; otherwise
 * it spawns END_ROD particles at the fragment's current location. Nearly every outside call goes
 * through a private static helper that links a method handle on first use. The helper decodes
 * class, method and descriptor strings with a per-call key, builds a ConstantCallSite through
 * $$indy_bootstrap, and stores it, or the LinkageError from linking, in a shared 13-slot Linkage
 * array. Later calls reuse that slot, so a link failure is rethrown on every later call. The
 * particle count comes from a cached decoded string constant, hashed and then XORed with a fixed
 * int.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.FallingBlock;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

class IlIIIllIlIIlIlI$2$1 extends BukkitRunnable {
    /**
     * Number of runs so far; because the exit test uses ticks > 200, the 201st run ends the task
     * at the latest, even if neither fragment check ever returns true.
     */
    int ticks = 0;
    /**
     * The fragment that gets tracked; it is read each run for the two checks, the world, the
     * current location and the landing location.
     */
    final FallingBlock fragment;
    /**
     * Enclosing instance; its this$0.plugin is the Plugin passed when scheduling the follow-up
     * task.
     */
    final IlIIIllIlIIlIlI$2 outer;

    IlIIIllIlIIlIlI$2$1(IlIIIllIlIIlIlI$2 outer, FallingBlock fragment) {
        this.outer = outer;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Incremented before the test, so the first run sees 1 and the timeout comparison counts
        // completed runs including this one.
        ticks++;
        // The || operators short-circuit left to right: isOnGround is only linked and called when
        // isDead returned false, and the tick limit is checked last.
        if (isDead(fragment) || isOnGround(fragment) || ticks > 200) {
            // Landed, gone or timed out: hand over to the landing task and stop the trail
            Location landing = getLandingLocation(fragment);
            // The follow-up runnable receives this task and the landing location; runTask calls
            // its BukkitRunnable.runTask(plugin), which queues it to run once on the next server
            // tick.
            runTask(new IlIIIllIlIIlIlI$2$1$1(this, landing), outer.this$0.plugin);
            // Stops this repeating runnable through BukkitRunnable.cancel, so no further runs
            // follow once the follow-up is queued.
            cancel(this);
            // Returning here keeps a particle burst from being emitted on the same run that hands
            // over and cancels.
            return;
        }

        // Trail particles following the falling fragment
        World world = getWorld(fragment);
        // World and location are read fresh on every run, so each burst appears wherever the
        // fragment is now.
        Location loc = getLocation(fragment);
        // the particle count is stored encoded
        int count = hash(decrypt(0,
                "\u7f10\u7fab\u7fdc\u7f3d\u7f06\u7fa0\u7ff9\u7fb2\u7f33\u7f9d\u7f95\u7f37\u8006\u7fdf\u7fbb\u7f93\u7fb5\u7fc4\u7f97\u7f60\u7f89\u7f4b\u7f6c\u7f5d\u7fef\u7f50\u7fc7\u7f3a\u7f3b\u7fdd\u7fc6\u7f77\u7f58\u7f59\u7fe3\u7fec\u7ffb\u7f4e\u7faf\u7fd1\u7ffa\u7f73\u7f52\u7f46\u7f57\u7f48\u7fda\u7f9a\u7f44\u7fe3\u8026\u7f55\u7fd1\u7ff2\u800b\u7fc5\u800e\u7fbe\u8008\u8021\u7ff3\u7f91\u7f55\u8026\u7f4f\u7fe9\u803a\u8003\u801a\u7ff6\u8007\u7fc5\u7fa1\u7f7a\u7f9b\u7faa\u7f7e\u7fe8\u7ff1\u8032\u7ff3\u7f6c\u803b\u8017\u7fd7\u8051\u7fa2\u7f59\u7fb4\u8016\u7f97\u7f68\u7f91\u804b\u805c\u7fad\u801f\u7f95\u7f71\u7f9a\u7f83\u7fe4\u7fe5\u7fec\u8028\u8057\u7fb2\u8014\u7f9d\u7f76\u8020\u7ff8\u7f82\u804b\u7f7c\u7f93\u802f\u7f80\u8059\u7fd2\u7fe3\u8035\u7f86\u7f87\u8006\u7fcf\u8012\u7fdc\u807b\u7fbe\u7fed\u7fb9\u8062\u7fc3\u7ff4\u7fa6\u8007\u807e\u8032\u807b\u804c\u8075\u7f9e\u8078\u7fa9\u808a\u7ff3\u8025\u804c\u8025\u8000\u8011\u7fd0\u8034\u7fb5\u8016\u8060\u8081\u8052\u8061\u801c\u8066\u8087\u7fc8\u7fa9\u8043\u7ff1\u8034\u7fbe\u7ff7\u8049\u8021\u804b\u801c\u7ffd\u8067\u8098\u805f\u8012\u8003\u800a\u7fbe\u80af\u7fe8\u8058\u806b\u808c\u80a5\u8057\u800d\u8069\u7fca\u804b\u801c\u8045\u8007\u809e\u8041\u803a\u80b4\u7ffd\u804e\u80b8\u802e\u8072\u8043\u8004\u803d\u806f\u8010\u8051\u7ff8\u7fdc\u806d\u7ffe\u801f\u8030\u8051\u8023\u7fe4\u808e\u802c\u8008\u7fe1\u8002\u8011\u80cd\u802e\u80cf\u8058\u807a\u8083\u80a2\u8035\u803e\u8018\u8087\u80da\u8023\u80bd\u8006\u80e7\u8008\u8059\u8062\u808c\u805d\u801e\u8035\u8080\u80e2\u80e3\u805c\u80be\u8084\u80c8\u8031\u803a\u80b4\u8015\u8076\u80b8\u804e\u802a\u8103\u8024\u8033\u8096\u8010\u80f1\u8042\u8073\u80ad\u80ee\u801f\u8036\u810a\u8033\u8084\u80ae\u80ef\u808d\u8059\u809a\u80ac\u80fd\u80ce\u804d\u8116\u80f1\u80cb\u80ec\u80fb\u8056\u8038\u8119\u80ea\u8083\u809c\u80a5\u80de\u8060\u8041\u810b\u8044\u8044\u8096\u805f\u80b0\u80f2\u8093\u803a\u811e\u80b6\u8070\u8061\u805a\u809b\u8125\u8126\u813d\u80b8\u8142\u80e1\u8064\u80c5\u80d7\u8068\u8049\u8142\u80d3\u80f5\u80b6\u8147\u8078\u808f\u80da\u80cc\u813b\u80d6\u8128\u8061\u807a\u80a3\u8105\u8106\u8105\u80e8\u80f2\u80b0\u8084\u815d\u807e\u8095\u80e0\u8162\u8143\u810d\u8146\u80ec\u8080\u80d1\u809a\u80eb\u812d\u80ce\u8075\u8129\u811a\u8121\u80fc\u80d5\u80f6\u8106\u80c1\u8082\u8144\u8115\u8096\u80ff\u8096\u8172\u814b\u80d4\u80a5\u80be\u810f\u8097\u8160\u80e2\u80fc\u810b\u8187\u8119\u80ef\u8183\u8122\u8165\u8094\u8150\u8169\u814a\u811b\u80e4\u8166\u80b7\u80c8\u8197\u80ea\u816c\u814d\u8116\u8150\u80ee\u818a\u80db\u80a4\u80f5\u8137\u80d8\u80df\u80b8\u81a4\u814d\u8164\u810f\u8181\u8131\u80d3\u810c\u80fd\u810e\u8150\u815f\u813a\u8113\u8134\u8144\u812f\u80e0\u8182\u8173\u8194\u80e5\u80ee\u8117\u80e9\u80ca\u8133\u8165\u812b\u80f7\u80c8\u8172\u81bb\u81ac\u8125\u81bc\u8190\u81a1\u8168\u813b\u8165\u81b6\u816f\u80f6\u81bf\u8192\u81a4\u8163\u811e\u8168\u8138\u80fa\u81ab\u812c\u8196\u812c\u8108\u81a9\u8142\u8194\u8175\u8116\u8107\u8168\u8169\u81c9\u81a2\u817e\u8156\u8198\u8121\u81c0\u8113\u81a5\u80f6\u81c7\u81de\u81aa\u8152\u81b4\u81e5\u8197\u81f8\u816e\u8152\u81e3\u8174\u8196\u81a7\u81c8\u819a\u817a\u81e4\u8115\u81dc\u81a8\u81c9\u8132\u8163\u8144\u81a6\u8196\u81a6\u8191\u8142\u81e4\u81d5\u81f6\u8147\u8160\u8202\u81a9\u817c\u8155\u8156\u8128\u81c7\u819a\u8173\u8194\u81ab\u815f\u8220\u81e2\u81b3\u8134\u819d\u8134\u8187\u8209\u81ea\u81b3\u81ed\u81ee\u813f\u8208\u8159\u819a\u813c\u81e3\u8166\u81f0\u818e\u813a\u817b\u81d5\u8173\u81b6\u81e6\u8231\u81fb\u8224\u8165\u8176\u819f\u8176\u8151\u8172\u817b\u8153\u81a6\u8228\u8209\u81d2\u820c\u820d\u815e\u8227\u8178\u81b9\u815b\u8172\u823b\u821e\u8220\u8209\u824a\u81ec\u8192\u823e\u817f\u81d0\u81e1\u81ba\u8244\u8223\u81ce\u8210\u81f1\u8192\u8243\u8215\u81f6\u825f\u8190\u81f1\u81f0\u81c9\u8235\u81b6\u8208\u81ae\u8212\u8193\u81fc\u81bd\u825f\u8188\u81d1\u81c2\u824c\u8215\u8224\u8277\u8211\u823a\u818b\u81a4\u81c5\u81be\u8258\u8239\u8282\u8199\u81d4\u8276\u825f\u827e\u8211\u8233\u823c\u8285\u8206\u8268\u8231\u8240\u8283\u825d\u820d\u826f\u8200\u81e1\u8243\u8244\u8243\u8296\u81f7\u8218\u8242\u81bb\u8235\u81d3\u81af\u8288\u81a9\u81b8\u8284\u81ed\u81f6\u8238\u81f8\u8272\u8249\u82a4\u8225\u829f\u8270\u81f1\u8212\u8244\u8275\u826e\u81ef\u8259\u81ef\u81db\u826c\u822d\u821e\u8217\u8259\u81e2\u81e3\u81f2\u825e\u81df\u8230\u81d7\u8273\u8294\u829d\u81e6\u8260\u82c1\u82aa\u820b\u820c\u8213\u8256\u8248\u8239\u81fa\u82c4\u81fd\u829c\u8207\u8271\u8251\u82bb\u8254\u8263\u822c\u826f\u8239\u82d8\u821b\u824a\u821e\u82c7\u8228\u8259\u820b\u826c\u82db\u8297\u82e0\u82b1\u82da\u8203\u82d5\u8206\u82e7\u8250\u8282\u82b1\u828a\u825d\u8236\u8257\u826e\u8232\u8283\u8284\u82ee\u82cf\u8228\u8221\u8230\u827b\u826d\u827e\u823f\u8268\u8302\u82e3\u8224\u8233\u82b7\u8218\u8281\u8242\u828b\u821d\u830e\u829f\u82f9\u826f\u8253\u8304\u82a6\u8296\u82b8\u8309\u8312\u823b\u830d\u82ee\u8257\u8288\u824f\u831b\u823c\u82a5\u82d7\u82b8\u8319\u830a\u8319\u825c\u82ee\u8327\u8278\u8251\u827a\u824c\u830d\u82b6\u8255\u8298\u823a\u8301\u82b4\u82a5\u82d7\u824e\u8259\u827a\u8293\u8245\u8304\u8257\u82b8\u833a\u830b\u8334\u82f6\u828c\u82d7\u82c9\u82db\u829b\u82bb\u828e\u824f\u8288\u82b9\u825b\u8302\u82dd\u82ef\u82ad\u8281\u82c2\u82ec\u82bc\u82d5\u826f\u833e\u8312\u82eb\u830c\u8323\u827e\u8300\u82e0\u8292\u8304\u82f5\u834e\u830f\u8340\u8357\u8313\u82d3\u82cd\u829e\u82ef\u82b8\u830a\u8291"))
                ^ 0x60909E58;
        // The count is decided each run from decoding slot 0, which is cached after the first run,
        // then hashed and XORed with 0x60909E58. The three 0.1 values and 0.01 are the trailing
        // double arguments of the linked particle call.
        spawnParticle(world, Particle.END_ROD, loc, count, 0.1, 0.1, 0.1, 0.01);
    }
    /**
     * Polynomial string hash with multiplier 0x1F (31), read through the length and charAt
     * helpers. With length 2 and chars 97 and 98, h goes 0, then 97, then 97*31+98 = 3105. Larger
     * inputs wrap silently in int arithmetic.
     */
    private static int drmHash(String s) {
        int h = 0;
        for (int i = 0; i < length(s); i++) h = h * 0x1F + charAt(s, i);
        return h;
    }
    /**
     * Per-slot cache of decoded strings, shared by every caller in this class; it is allocated on
     * the first decode.
     */
    private static String drmCache[] = null;
    // Decodes an encoded string constant and caches it per slot
    private static String drmDecrypt(int i, String b) {
        if (drmCache == null)
            drmCache = new String[1024];
        String cached = drmCache[i];
        if (cached != null)
            return cached;
        // One output byte per input char; the byte array is then read as UTF-8, so the decoded
        // text can have fewer chars than the input.
        char[] chars = b.toCharArray();
        byte[] data = new byte[chars.length];
        for (int j = 0; j < data.length; j++) {
            char c = chars[j];
            // Java % keeps the dividend's sign, so mixed can be negative here; the & 0xFF on the
            // next line brings it back to 0..255. Example with c = 0x8010, j = 0 and length 1: 16
            // - 0 + 1 = 17.
            int mixed = (c - 0x8000 - j + data.length) % 256;
            // For values 0..255 this rotates the low byte right by 3 bits. Continuing the example:
            // 17 >>> 3 = 2, 17 << 5 = 544, and (2 | 544) & 0xFF = 34.
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 0xFF;
            // Each position subtracts a different offset (7 per index plus 13), so equal chars at
            // different positions decode differently. Continuing the example: 34 - 0 - 13 = 21.
            int pos = (rotated - j * 7 - 13) % 256;
            // After % 256 the value lies in -255..255, so one addition of 256 is enough to land in
            // 0..255.
            if (pos < 0)
                pos += 256;
            // The cast keeps the low 8 bits, so values 128..255 become negative bytes with the
            // same bit pattern for UTF-8 decoding.
            data[j] = (byte) pos;
        }
        String ret = "";
        try {
            // UTF-8 is a standard charset, and the String constructor replaces malformed sequences
            // instead of throwing. If an exception did occur, the initial value would be kept and
            // cached.
            ret = new String(data, "UTF-8");
        } catch (Exception e) {
        }
        // Caching happens even for the fallback result, so a slot is decoded at most once per
        // class load, though two threads racing on an empty slot may both decode it.
        drmCache[i] = ret;
        return ret;
    }
    /**
     * Reverses a per-char XOR: position i is XORed with key ^ i, so with key 6391 the first char
     * uses 6391 and the second 6390. Applying it twice with the same key restores the input.
     */
    private static String indyDecrypt(String s, int key) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++)
            cs[i] ^= key ^ i;
        return new String(cs);
    }
    /**
     * Bootstrap for every helper's call site; dummy and the call-site type come from the
     * Linkage.site arguments. Kind selects the lookup style using the JVM invoke opcode numbers,
     * and key decodes the three strings.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String dummy, MethodType type, String encClass, String encMethod, String encSig, int kind, int key) {
        try {
            // Decrypt obfuscated names
            String realClass = indyDecrypt(encClass, key);
            String realMethod = indyDecrypt(encMethod, key);
            String realDesc = indyDecrypt(encSig, key);
            // Resolve class and method
            Class<?> clazz = Class.forName(realClass, true, lookup.lookupClass().getClassLoader());
            // Parsed with the same loader. For virtual and special kinds the descriptor leaves out
            // the receiver, which the lookup adds as the first parameter.
            MethodType mt = MethodType.fromMethodDescriptorString(realDesc, lookup.lookupClass().getClassLoader());

            MethodHandle target;
            switch (kind) {
                case 184: // invokestatic
                    target = lookup.findStatic(clazz, realMethod, mt);
                    break;
                case 182: // invokevirtual
                case 185: // invokeinterface
                    // Interface and virtual calls share findVirtual, which handles both class and
                    // interface methods.
                    target = lookup.findVirtual(clazz, realMethod, mt);
                    break;
                case 183: // invokespecial
                    // findSpecial uses the lookup class as the special caller, which needs private
                    // access through this lookup.
                    target = lookup.findSpecial(clazz, realMethod, mt, lookup.lookupClass());
                    break;
                default:
                    // Any other kind fails; the catch below wraps this Error in a RuntimeException
                    // like every other failure.
                    throw new Error();
            }

            // asType adapts the found handle to the exact type the helper invokes with.
            // ConstantCallSite fixes the target, so each helper binds to one method for the life
            // of the class.
            return new ConstantCallSite(target.asType(type));
        } catch (Throwable t) {
            // Linkage.site turns this RuntimeException into a BootstrapMethodError, which is a
            // LinkageError and is therefore caught and cached by the helper.
            throw new RuntimeException(t);
        }
    }
    private static boolean isDead(FallingBlock p0) {
        // Slot 0 is empty until the first call; linking happens lazily here and at most one result
        // is kept per slot.
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                // Kind 185 selects findVirtual. The key 6391 decodes the three strings, and
                // bootstrapType1 is the call-site type, (FallingBlock)boolean.
                link = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", bootstrapType1(), "\u1898\u1884\u1892\u18da\u1891\u1887\u189a\u189b\u1896\u188a\u18d3\u1899\u1895\u188e\u1890\u188c\u189e\u18c8\u18a3\u1885\u188f\u188e\u1888\u188e\u1888\u18ac\u1881\u1883\u1888\u1881", "\u189e\u1885\u18b1\u1891\u1892\u1896", "\u18df\u18df\u18af", 185, 6391), null);
            } catch (LinkageError e) {
                // A link failure is stored instead of a site, so later calls rethrow the same
                // error without retrying.
                link = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the exact static type, which is why the result is cast to boolean;
        // site already checked that the target type matches. Any Throwable from the call is
        // rethrown unchanged through pass.
        try { return (boolean) ((CallSite) link.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to $$indy_bootstrap that every other helper passes to
        // Linkage.site.
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(IlIIIllIlIIlIlI$2$1.class, "$$indy_bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective lookup failure is converted to the matching LinkageError, so it is
                // cached and rethrown like the other link errors.
                link = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                link = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) link.get();
    }
    private static MethodType bootstrapType() {
        // The order must match the arguments each helper gives Linkage.site: lookup, name,
        // call-site type, three encoded strings, kind and key.
        Class<?>[] ptypes = { MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class, String.class, int.class, int.class };
        return MethodType.methodType(CallSite.class, ptypes);
    }
    private static MethodType bootstrapType1() {
        Class<?>[] ptypes = { FallingBlock.class };
        return MethodType.methodType(boolean.class, ptypes);
    }
    private static boolean isOnGround(FallingBlock p0) {
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                // Same shape as isDead, with its own slot (2) and key (6354); both fragment checks
                // share the call-site type from bootstrapType1.
                link = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", bootstrapType1(), "\u18bd\u18a1\u18b7\u18ff\u18b4\u18a2\u18bf\u18be\u18b3\u18af\u18f6\u18bc\u18b0\u18ab\u18b5\u18a9\u18bb\u18ed\u1886\u18a0\u18aa\u18ab\u18ad\u18ab\u18ad\u1889\u18a4\u18a6\u18ad\u18a4", "\u18bb\u18a0\u189f\u18bf\u1891\u18a5\u18bb\u18a0\u18b4\u18bf", "\u18fa\u18fa\u188a", 185, 6354), null);
            } catch (LinkageError e) {
                link = Linkage.keep(2, null, e);
            }
        }
        try { return (boolean) ((CallSite) link.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static World getWorld(FallingBlock p0) {
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                // Slot 3 with key 9633; the call-site type (FallingBlock)World comes from
                // worldType.
                link = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", worldType(), "\u25ce\u25d2\u25c4\u258c\u25c7\u25d1\u25cc\u25cd\u25c0\u25dc\u2585\u25cf\u25c3\u25d8\u25c6\u25da\u25c8\u259e\u25f5\u25d3\u25d9\u25d8\u25de\u25d8\u25de\u25fa\u25d7\u25d5\u25de\u25d7", "\u25c6\u25c5\u25d7\u25f5\u25ca\u25d6\u25cb\u25c2", "\u2589\u2589\u25ef\u25cd\u25d7\u25c3\u2588\u25c4\u25dc\u25c3\u25c0\u25c3\u25d9\u2583\u25f8\u25c1\u25c3\u25dc\u25d7\u2589", 185, 9633), null);
            } catch (LinkageError e) {
                link = Linkage.keep(3, null, e);
            }
        }
        try { return (World) ((CallSite) link.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType worldType() {
        Class<?>[] ptypes = { FallingBlock.class };
        return MethodType.methodType(World.class, ptypes);
    }
    private static Location getLocation(FallingBlock p0) {
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                // Slot 4; locationType is shared with getLandingLocation, which links its own site
                // in slot 8.
                link = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", locationType(), "\u8e73\u8e6f\u8e79\u8e31\u8e7a\u8e6c\u8e71\u8e70\u8e7d\u8e61\u8e38\u8e72\u8e7e\u8e65\u8e7b\u8e67\u8e75\u8e23\u8e48\u8e6e\u8e64\u8e65\u8e63\u8e65\u8e63\u8e47\u8e6a\u8e68\u8e63\u8e6a", "\u8e7b\u8e78\u8e6a\u8e53\u8e77\u8e7a\u8e7b\u8e6f\u8e7d\u8e7a\u8e78", "\u8e34\u8e34\u8e52\u8e70\u8e6a\u8e7e\u8e35\u8e79\u8e61\u8e7e\u8e7d\u8e7e\u8e64\u8e3e\u8e5e\u8e7c\u8e6f\u8e6c\u8e7a\u8e66\u8e67\u8e67\u8e31", 185, 36380), null);
            } catch (LinkageError e) {
                link = Linkage.keep(4, null, e);
            }
        }
        try { return (Location) ((CallSite) link.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType locationType() {
        Class<?>[] ptypes = { FallingBlock.class };
        return MethodType.methodType(Location.class, ptypes);
    }
    private static int hash(String p0) {
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                // Kind 184 selects findStatic, so the descriptor carries every parameter and no
                // receiver is added.
                link = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", stringToIntType(), "\u2170\u217d\u217c\u213e\u217a\u2173\u2167\u217b\u2174\u2169\u216d\u217d\u216d\u2130\u2178\u2168\u2166\u2170\u216f\u2161\u216b\u214b\u2164\u216d\u2165\u2124\u2179\u217a\u216a\u217d\u2179\u2165\u2154\u2157\u2174\u2146\u2152\u2158\u2141\u211a\u2156\u215b\u2157\u2159\u2158\u215b\u214f\u214f\u210d\u214e\u214d\u2169\u214b\u214a\u216c\u2148\u2147\u2163\u2160\u2144\u2166\u2142\u2141\u2140", "\u2137\u2136\u2175\u2162\u217a\u2149\u217d\u2175\u2168\u2172", "\u213b\u215e\u217b\u2171\u2161\u2177\u213a\u2178\u217a\u2174\u217e\u2137\u214c\u216a\u216f\u2175\u216d\u2165\u213a\u2129\u214e", 184, 8467), null);
            } catch (LinkageError e) {
                link = Linkage.keep(5, null, e);
            }
        }
        // The result is drmHash's value; any Throwable it raises passes through unchanged.
        try { return drmHash(p0); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType stringToIntType() {
        Class<?>[] ptypes = { String.class };
        return MethodType.methodType(int.class, ptypes);
    }
    private static String decrypt(int p0, String p1) {
        Linkage link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", intStringToStringType(), "\uabf6\uabfb\uabfa\uabb8\uabfc\uabf5\uabe1\uabfd\uabf2\uabef\uabeb\uabfb\uabeb\uabb6\uabfe\uabee\uabe0\uabf6\uabe9\uabe7\uabed\uabcd\uabe2\uabeb\uabe3\uaba2\uabff\uabfc\uabec\uabfb\uabff\uabe3\uabd2\uabd1\uabf2\uabc0\uabd4\uabde\uabc7\uab9c\uabd0\uabdd\uabd1\uabdf\uabde\uabdd\uabc9\uabc9\uab8b\uabc8\uabcb\uabef\uabcd\uabcc\uabea\uabce\uabc1\uabe5\uabe6\uabc2\uabe0\uabc4\uabc7\uabc6", "\uabb1\uabb0\uabf3\uabe4\uabfc\uabcf\uabf7\uabf7\uabfe\uabee\uabe6\uabee\uabed", "\uabbd\uabdd\uabdb\uabfc\uabf0\uabe6\uabf2\uabbd\uabf1\uabfd\uabf1\uabf9\uabb6\uabcb\uabef\uabe8\uabec\uabea\uabe0\uabbd\uaba8\uabcc\uabe9\uabe3\uabfb\uabed\uaba0\uabe2\uabe8\uabe6\uabec\uaba5\uabe6\uabc0\uabc5\uabdf\uabdf\uabd7\uab88", 184, 43925), null);
            } catch (LinkageError e) {
                link = Linkage.keep(6, null, e);
            }
        }
        // The value comes from drmDecrypt, so slot reuse and caching follow its rules for p0.
        try { return drmDecrypt(p0, p1); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType intStringToStringType() {
        Class<?>[] ptypes = { int.class, String.class };
        return MethodType.methodType(String.class, ptypes);
    }
    private static void spawnParticle(World p0, Particle p1, Location p2, int p3, double p4, double p5, double p6, double p7) {
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                // Eight-parameter type: the World receiver, then the particle, location, count and
                // four doubles, all checked exactly by invokeExact.
                link = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", spawnParticleType(), "\u402e\u4032\u4024\u406c\u4027\u4031\u402c\u402d\u4020\u403c\u4065\u401d\u4022\u403e\u4023\u402a", "\u4032\u4030\u4022\u4035\u402b\u4014\u4026\u4034\u403d\u4021\u4028\u4026\u4028", "\u4069\u400c\u402c\u4030\u4022\u406b\u4025\u4033\u4022\u4023\u4022\u403e\u4062\u401c\u402e\u403c\u4025\u4039\u4030\u403e\u4030\u406f\u401b\u4039\u402b\u403f\u4074\u4038\u4028\u4037\u4034\u4037\u4015\u404f\u402f\u400d\u4006\u4005\u4013\u400f\u4006\u4006\u4050\u4023\u4029\u4028\u402b\u402a\u4058\u4026", 185, 16449), null);
            } catch (LinkageError e) {
                link = Linkage.keep(7, null, e);
            }
        }
        try { ((CallSite) link.get()).getTarget().invokeExact(p0, p1, p2, p3, p4, p5, p6, p7); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType spawnParticleType() {
        Class<?>[] ptypes = { World.class, Particle.class, Location.class, int.class, double.class, double.class, double.class, double.class };
        return MethodType.methodType(void.class, ptypes);
    }
    private static Location getLandingLocation(FallingBlock p0) {
        Linkage link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", locationType(), "\ubefd\ubee1\ubef7\ubebf\ubef4\ubee2\ubeff\ubefe\ubef3\ubeef\ubeb6\ubefc\ubef0\ubeeb\ubef5\ubee9\ubefb\ubead\ubec6\ubee0\ubeea\ubeeb\ubeed\ubeeb\ubeed\ubec9\ubee4\ubee6\ubeed\ubee4", "\ubef5\ubef6\ubee4\ubedd\ubef9\ubef4\ubef5\ubee1\ubef3\ubef4\ubef6", "\ubeba\ubeba\ubedc\ubefe\ubee4\ubef0\ubebb\ubef7\ubeef\ubef0\ubef3\ubef0\ubeea\ubeb0\ubed0\ubef2\ubee1\ubee2\ubef4\ubee8\ubee9\ubee9\ubebf", 185, 48786), null);
            } catch (LinkageError e) {
                link = Linkage.keep(8, null, e);
            }
        }
        try { return (Location) ((CallSite) link.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static BukkitTask runTask(IlIIIllIlIIlIlI$2$1$1 p0, Plugin p1) {
        Linkage link = Linkage.cells.get(9);
        if (link == null) {
            try {
                link = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", runTaskType(), "\u2161\u216c\u216d\u212f\u216b\u2162\u2176\u216a\u2165\u2178\u217c\u216c\u217c\u2121\u2169\u2179\u2177\u2161\u217e\u2170\u217a\u215a\u2175\u217c\u2174\u2135\u2168\u216b\u217b\u216c\u2168\u2174\u2145\u2146\u2165\u2157\u2143\u2149\u2150\u210b\u2147\u214a\u2146\u2148\u2149\u214a\u215e\u215e\u211c\u217a\u215c\u215d\u215a\u217e\u2158\u217c\u2156\u2157\u2171\u2155\u2177\u2176\u2150\u2174", "\u2170\u2176\u216e\u2155\u2167\u2174\u216f", "\u212a\u214f\u216f\u2173\u2161\u2128\u2166\u2170\u2161\u2160\u2161\u217d\u2121\u217f\u2160\u2178\u2175\u217a\u217e\u213e\u2146\u217b\u2161\u2172\u2173\u2175\u2123\u2130\u2152\u2170\u216e\u217a\u210d\u2141\u2155\u214a\u214d\u214e\u2150\u210a\u2159\u2148\u2140\u214c\u214a\u215a\u2140\u2148\u2140\u211c\u2172\u2144\u215d\u215c\u215d\u2141\u216e\u215a\u214b\u2152\u2105", 182, 8450), null);
            } catch (LinkageError e) {
                link = Linkage.keep(9, null, e);
            }
        }
        // BukkitRunnable.runTask throws IllegalStateException if p0 was already scheduled, and
        // pass rethrows it unchanged.
        try { return p0.runTask(p1); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType runTaskType() {
        Class<?>[] ptypes = { IlIIIllIlIIlIlI$2$1$1.class, Plugin.class };
        return MethodType.methodType(BukkitTask.class, ptypes);
    }
    private static void cancel(IlIIIllIlIIlIlI$2$1 p0) {
        Linkage link = Linkage.cells.get(10);
        if (link == null) {
            try {
                link = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", cancelType(), "\u0fcb\u0fc6\u0fc7\u0f85\u0fc1\u0fc8\u0fdc\u0fc0\u0fcf\u0fd2\u0fd6\u0fc6\u0fd6\u0f8b\u0fc3\u0fd3\u0fdd\u0fcb\u0fd4\u0fda\u0fd0\u0ff0\u0fdf\u0fd6\u0fde\u0f9f\u0fc2\u0fc1\u0fd1\u0fc6\u0fc2\u0fde\u0fef\u0fec\u0fcf\u0ffd\u0fe9\u0fe3\u0ffa\u0fa1\u0fed\u0fe0\u0fec\u0fe2\u0fe3\u0fe0\u0ff4\u0ff4\u0fb6\u0ff5\u0ff6\u0fd2\u0ff0\u0ff1\u0fd7\u0ff3\u0ffc\u0fd8\u0fdb\u0fff\u0fdd\u0ff9\u0ffa\u0ffb", "\u0fcb\u0fc8\u0fc4\u0fc8\u0fc9\u0fc1", "\u0f80\u0f80\u0ffc", 182, 4008), null);
            } catch (LinkageError e) {
                link = Linkage.keep(10, null, e);
            }
        }
        // BukkitRunnable.cancel throws IllegalStateException when the runnable was never
        // scheduled.
        try { p0.cancel(); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType cancelType() {
        Class<?>[] ptypes = { IlIIIllIlIIlIlI$2$1.class };
        return MethodType.methodType(void.class, ptypes);
    }
    private static int length(String p0) {
        Linkage link = Linkage.cells.get(11);
        if (link == null) {
            try {
                link = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", stringToIntType(), "\u11c9\u11c3\u11d7\u11c1\u1189\u11ca\u11c4\u11ca\u11cc\u1184\u11fa\u11dc\u11dd\u11c7\u11c3\u11cb", "\u11cf\u11c7\u11cf\u11c7\u11d3\u11ce", "\u118b\u118b\u11e8", 182, 4515), null);
            } catch (LinkageError e) {
                link = Linkage.keep(11, null, e);
            }
        }
        // The int cast is needed for invokeExact to match the (String)int call-site type exactly.
        try { return (int) ((CallSite) link.get()).getTarget().invokeExact(p0); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static char charAt(String p0, int p1) {
        Linkage link = Linkage.cells.get(12);
        if (link == null) {
            try {
                link = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", charAtType(), "\u4ce4\u4cee\u4cfa\u4cec\u4ca4\u4ce7\u4ce9\u4ce7\u4ce1\u4ca9\u4cd7\u4cf1\u4cf0\u4cea\u4cee\u4ce6", "\u4ced\u4ce7\u4ced\u4cff\u4ccb\u4cff", "\u4ca6\u4cc6\u4ca5\u4cce", 182, 19598), null);
            } catch (LinkageError e) {
                link = Linkage.keep(12, null, e);
            }
        }
        // Both the String receiver and the int index must be passed with their declared static
        // types to satisfy invokeExact.
        try { return (char) ((CallSite) link.get()).getTarget().invokeExact(p0, p1); } catch (Throwable t) { throw Linkage.pass(t); }
    }
    private static MethodType charAtType() {
        Class<?>[] ptypes = { String.class, int.class };
        return MethodType.methodType(char.class, ptypes);
    }
    private static final class Linkage {
        /**
         * One slot per helper, indices 0 to 12; slot 1 holds the bootstrap handle and the others
         * hold call sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet only fills an empty slot, so when threads race, the first stored result
         * wins and every caller gets that stored one back.
         */
        static Linkage keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new Linkage(value, error)); return cells.get(index); }
        /**
         * Rethrows the cached LinkageError on every access instead of returning null.
         */
        Object get() { if (error != null) throw error; return value; }
        static Object site(MethodHandle bootstrap, Object... args) {
            // args[2] is the call-site MethodType passed by each helper; a bootstrap result that
            // is not a CallSite, or whose target type differs, is rejected. Errors pass through as
            // they are, and any other Throwable is wrapped in BootstrapMethodError.
            try { Object site = bootstrap.invokeWithArguments(args); if (!(site instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return site; }
            catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); }
            catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        /**
         * Maps a reflective exception to the LinkageError of the same kind. An existing
         * LinkageError cause is returned as it is; otherwise the cause, or the exception itself,
         * is attached.
         */
        static LinkageError failure(ReflectiveOperationException exception) { if (exception.getCause() instanceof LinkageError) return (LinkageError) exception.getCause(); LinkageError error = new IncompatibleClassChangeError(exception.getMessage()); if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage()); if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage()); if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage()); error.initCause(exception.getCause() == null ? exception : exception.getCause()); return error; }
        /**
         * The unchecked cast lets any Throwable, checked ones included, be thrown without being
         * declared. The RuntimeException return type only lets callers write throw
         * Linkage.pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
    }
}
