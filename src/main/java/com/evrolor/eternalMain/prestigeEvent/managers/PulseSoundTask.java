/*
 * Plays a layered set of sounds at an event cube location, with loudness and pitch scaled by
 * intensity. The tick counter, world and location come from the VibrationTask passed in and its
 * cubeManager. Each run tests the counter against several periods, and each higher intensity
 * threshold adds another layer. Every library call goes through a small static wrapper: on its
 * first use it resolves a method handle through $$indy_bootstrap and records the outcome in a
 * shared Linkage slot array, then makes the call directly. String decoding and hashing helpers
 * derive one of the periods at runtime.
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
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run reads the tick count from outer instead of keeping its own, so the sound pattern
 * follows whatever advances outer.ticks.
 */
class PulseSoundTask extends BukkitRunnable {
    /**
     * Scales every volume and pitch below and gates the extra layers, which join once intensity is
     * above 0.3, 0.5, 0.7 and 0.8. It is fixed at construction.
     */
    final float intensity;
    /**
     * Supplies ticks, and also cubeManager.eventWorld and cubeManager.cubeLocation, where every
     * sound plays.
     */
    final VibrationTask outer;
    /**
     * Lazily created table of 1024 decoded strings, filled by decryptString and shared by all
     * instances.
     */
    private static String[] decryptCache;

    /**
     * Only stores the owner and a fixed intensity; nothing is scheduled here.
     */
    PulseSoundTask(VibrationTask outer, float intensity) {
        this.outer = outer;
        this.intensity = intensity;
    }

    public void run() {
        // The first period is computed on each run: the string returned by decodeKey is hashed,
        // then XORed with a constant, and the beacon layer plays when ticks is a multiple of the
        // result. The decoded string is cached at index 0, so only the first run decodes it.
        if (this.outer.ticks % (hashKey(decodeKey(0, "\u7ffe\u7fa7\u7fb6\u7f5a\u7fd3\u7ffd\u7f3e\u7fd4\u7f28\u7fa9\u7faa\u7fc3\u7f65\u7f2c\u7f10\u7f21\u7fd7\u7fb3\u7f8c\u7fad\u7fbc\u8010\u7f51\u7f7a\u7f2c\u7f9d\u7f8e\u7fe7\u7fc8\u7f32\u7f63\u7f2a\u7fbd\u7fc6\u7fa0\u7fa9\u7f48\u7fb3\u7f4d\u7f6e\u7f97\u7f66\u800a\u8002\u7f7c\u7fc5\u8017\u7f88\u7ff6\u7f7a\u7fd3\u800c\u8005\u7f37\u7f98\u7f91\u7f5b\u801c\u7f8d\u802f\u7fa5\u7fe0\u7f42\u7feb\u7fac\u7f4e\u7ffc\u7fd8\u8001\u7fca\u7fd9\u8025\u8016\u7f85\u7fd8\u8001\u7f93\u7fcc\u7fed\u804f\u8050\u804f\u7f91\u7f54\u7f8d\u803e\u8038\u8041\u8050\u804b\u7f9c\u7fed\u8026\u803e\u7f7f\u7f70\u805c\u8024\u7fb6\u7f8f\u7f8e\u7f92\u8022\u7fc4\u7fe5\u7fa4\u7f90\u8020\u7fb2\u8033\u7fec\u7f96\u8034\u8010\u8021\u7fe0\u7f9c\u7fe5\u7fb6\u7f78\u8028\u7faa\u8013\u7faa\u804d\u8046\u7fc0\u8009\u805a\u7fc4\u803a\u7f8e\u804f\u8048\u7f9a\u8058\u7f94\u8035\u8006\u7f98\u8039\u8042\u802b\u7fb5\u7fc4\u808d\u7ff7\u8049\u7fcb\u800c\u804d\u8044\u801d\u8011\u7fba\u7fc9\u804c\u7fae\u7fbf\u8050\u8031\u802a\u7fbc\u7fdd\u8097\u802f\u803e\u8012\u7feb\u800c\u8023\u806e\u7fd8\u8049\u8042\u8063\u8005\u80ac\u8090\u7fb9\u80a2\u8003\u8004\u8003\u8045\u809f\u8048\u8060\u803a\u806b\u80ad\u8045\u8087\u8098\u8091\u804b\u8093\u80a6\u8067\u80b9\u7ff2\u8053\u80ad\u80ae\u8025\u7fee\u80c1\u809a\u80bc\u7fd3\u804e\u80b0\u80c1\u8052\u8033\u802c\u80be\u7fdf\u80a0\u8011\u7fe3\u80c4\u802d\u805e\u8025\u8011\u80c2\u7feb\u80ac\u80bd\u800f\u80b5\u8039\u80c2\u8061\u80c4\u8096\u80af\u80d1\u8089\u80cb\u808c\u804d\u807e\u809d\u8001\u809a\u80bb\u80e5\u80bb\u808f\u8068\u8089\u8098\u8004\u8055\u80d6\u8018\u8059\u80f0\u80b1\u8013\u809b\u80e7\u80d8\u80ea\u80aa\u8054\u80f3\u80a6\u8097\u809e\u807a\u8053\u8074\u8083\u8017\u8038\u8041\u808a\u810c\u806d\u8036\u804d\u8101\u80c1\u80bb\u808c\u80dd\u80a6\u80f7\u810f\u80ea\u80fb\u80ba\u811e\u809f\u8100\u804a\u806b\u803c\u804b\u802f\u8030\u8041\u80ba\u8114\u80cc\u804e\u803f\u80e8\u811a\u8131\u80f9\u8054\u810e\u8130\u8121\u8082\u8083\u808a\u805e\u8137\u8058\u8067\u80b2\u8054\u808d\u80ee\u811f\u8061\u808a\u813b\u80ec\u80a3\u805f\u8058\u8059\u8122\u80eb\u80fa\u80ae\u809f\u80a6\u8082\u805b\u807c\u808b\u80d6\u80c0\u80d1\u8092\u80bb\u8155\u8135\u8077\u808e\u8109\u806b\u80cc\u810d\u8136\u8088\u8081\u807a\u80fb\u8165\u8105\u80d7\u80b8\u8121\u8153\u8119\u815d\u80c6\u80ef\u8171\u80da\u8171\u8134\u808e\u8146\u80e8\u80d9\u80f2\u8094\u813a\u810e\u80e7\u8108\u811f\u80c3\u8094\u8166\u8146\u80e8\u8099\u80a8\u8123\u8124\u80e6\u80af\u8181\u8109\u80cb\u809c\u80ab\u812e\u8190\u80f9\u80ba\u815b\u8134\u8145\u818f\u80d8\u80e7\u80c3\u80d4\u8193\u80f6\u80c0\u80d9\u8102\u80b3\u80fc\u80be\u815c\u8130\u8109\u812a\u8141\u80e5\u80d6\u8187\u80d9\u80d2\u8123\u8124\u8103\u81a6\u817e\u80c8\u80e8\u812b\u817c\u81b6\u815f\u8130\u80da\u8113\u8122\u80eb\u80c6\u819f\u80e1\u816a\u8109\u81a5\u8185\u8107\u8110\u81ba\u8160\u80dc\u816d\u810c\u817f\u81c1\u80ea\u812b\u8184\u8126\u8194\u8160\u8131\u81db\u81c4\u814d\u818e\u812f\u81d1\u813a\u81d1\u81ac\u81bd\u817c\u81d8\u81b9\u819a\u816b\u8105\u811e\u8127\u8146\u8191\u80fb\u815c\u812d\u81ef\u8160\u81d7\u8152\u81b3\u8115\u8156\u817f\u81d0\u81c9\u81c2\u8144\u81ad\u814e\u8120\u8201\u816a\u819b\u8162\u81cd\u8167\u8118\u81b1\u81aa\u8174\u816d\u81be\u81bf\u8139\u81d7\u8173\u8194\u81dd\u81e6\u81f6\u8160\u81f3\u81e3\u81f5\u8216\u81bd\u8186\u8159\u8133\u8174\u81fe\u819c\u81ef\u8189\u81da\u81ab\u81ba\u818e\u8137\u8198\u81c9\u817b\u81dc\u814b\u8137\u81c7\u8159\u817a\u818b\u81ac\u817e\u815f\u81c8\u81f9\u81c0\u8184\u81a5\u820e\u8140\u8221\u8182\u8173\u818a\u81d5\u816f\u8198\u81e9\u81aa\u816c\u823d\u81e6\u8185\u8161\u823a\u815b\u816a\u81bd\u8187\u81a8\u81e1\u81b2\u8234\u819d\u8234\u820f\u81f0\u824a\u8243\u81ec\u822d\u81ce\u8160\u81b1\u8170\u8244\u8255\u821b\u81ff\u81b0\u8252\u8243\u8264\u8235\u81a4\u8180\u8259\u817a\u8189\u8265\u818e\u817f\u8178\u8209\u81e0\u81b4\u81fd\u819e\u8260\u8218\u81ca\u81bb\u822c\u8186\u8267\u81d0\u8201\u81c8\u827c\u825d\u81fe\u81ef\u8258\u8239\u8258\u81cc\u81cd\u8197\u823d\u81e1\u8222\u8284\u821a\u827e\u824f\u8248\u8249\u81cb\u819c\u81cd\u8254\u821d\u8278\u820a\u8213\u8274\u8275\u8274\u8248\u8261\u8220\u81c4\u829d\u8216\u8277\u81d9\u8281\u81f3\u8254\u81b6\u825c\u82a8\u8241\u826a\u81bc\u81d5\u81f6\u81ef\u8291\u8271\u81bb\u81ca\u81be\u8286\u8218\u81f1\u81e8\u82bc\u81fd\u8226\u8217\u8220\u81e2\u8278\u820c\u8215\u82b7\u81d0\u82c1\u8232\u8271\u82a4\u82a5\u825f\u8210\u8281\u8260\u81d4\u81d5\u8296\u825f\u8231\u82ba\u827b\u824c\u825b\u822f\u82d8\u8279\u8262\u828b\u822d\u82ae\u8225\u8298\u8242\u821b\u822c\u826d\u82df\u8200\u8261\u8252\u81fc\u820b\u82d4\u8216\u8260\u821a\u825b\u81f4\u8285\u82be\u8260\u8237\u8210\u828b\u82ac\u82bb\u828f\u8268\u8289\u8298\u827c\u82a5\u826e\u8210\u82b6\u823a\u82c3\u8262\u822e\u827f\u8280\u82b9\u82ca\u822c\u822d\u822c\u82df\u8211\u82d7\u8262\u826b\u82dc\u82bc\u8286\u82b7\u8268\u8254\u821d\u82ae\u8287\u8286\u826a\u823b\u82bc\u8306\u8247\u82df\u8271\u8248\u8324\u82fc\u8286\u8257\u8270\u82c1\u8273\u8312\u8275\u82f6\u82c7\u8308\u8292\u8293\u82c4\u823c\u8315\u8308\u82b1\u82c0\u825c\u82d5\u82fe\u8240\u82de\u82aa\u8303\u82cc\u825e\u830e\u8270\u8267\u8343\u8254\u8312\u82ee\u82c7\u82e8\u82f7\u82d3\u82ac\u8336\u8306\u831f\u8271\u82f0\u825c\u8304\u8266\u8297\u82a6\u82f9\u8293\u82c4\u82a5\u8267\u8288\u82c1\u8292\u8313\u827d\u831b\u82b7\u8290\u8342\u8300\u827c\u82dd\u833e\u8280\u8340\u835a\u82ab\u82c2\u8276\u8367\u836e\u8349\u8322\u8343\u8353\u832e\u8307\u8291\u8362\u827b\u82cc\u834b\u827f\u82d0\u82a9\u82d2\u835c\u833a\u8306\u8347\u8358\u82aa\u835a\u82c4\u82ed\u8304\u8290\u8299\u8373\u8351\u831a\u829d\u82ff\u82c6\u8382\u8342\u8304\u834d\u832e\u8337\u8301\u82f2\u82d3\u8395\u839c\u8374\u8368\u8329\u834a\u82cc\u8393\u82e6\u8347\u8368\u838a\u8303\u832c\u838e\u838f\u8396\u82f9\u837a\u82cc\u837a\u835d\u834e\u831e\u8379\u82bb\u82dc\u83ae\u8376\u83b0\u82f9\u835a\u835b\u835a\u830e\u835f\u8306\u8389\u82eb\u834c\u838d\u83b7\u8308\u8301\u82fa\u837b\u82dd\u8385\u834f\u8330\u8399\u83cb\u8399\u830d\u837e\u83b8\u83d1\u834a\u82e9\u8344\u8385\u83ae\u8360\u83d2\u83c3\u831c\u834d\u82ec\u83c8\u83a0\u83c2\u83d1\u836c\u83bd\u8396\u83bf\u8351\u8328\u8383\u83a4\u8376\u8317\u8358\u8389\u834b\u8314\u832b\u8376\u8328\u82f9\u832a\u836b\u83ed\u8356\u8337\u8330\u83c1\u8333\u83d1\u83b5\u83df\u83c7\u8329\u832a\u8329\u836c\u839b\u8317\u8318\u83d9\u83a2\u8374\u83fd\u83be\u838f\u8407\u83e9\u838b\u83ed\u83ee\u83de\u83f6\u8381\u838a\u8364\u83da\u832e\u836f\u8411\u8402\u83a3\u8334\u8406\u83e6\u8388\u8339\u83b8")) ^ (2015293330 ^ -214525958)) == 0) {
            float f = this.intensity;
            // Beacon volume rises one to one with intensity and pitch by 0.8 per unit, so
            // intensity 0.5 gives volume 2.0 and pitch 0.9.
            playSound(this.outer.cubeManager.eventWorld, this.outer.cubeManager.cubeLocation, Sound.BLOCK_BEACON_AMBIENT, 1.5f + f, 0.5f + (0.8f * f));
        }
        // The heartbeat plays every 25 ticks at any intensity; at intensity 1.0 it has volume 1.3
        // and pitch 1.2.
        if (this.outer.ticks % 25 == 0) {
            float f2 = this.intensity;
            playHeartbeat(this.outer.cubeManager.eventWorld, this.outer.cubeManager.cubeLocation, Sound.ENTITY_WARDEN_HEARTBEAT, 0.8f + (0.5f * f2), 0.6f + (0.6f * f2));
        }
        if (this.outer.ticks % 35 == 0 && this.intensity > 0.3f) {
            // Only this layer calls world.playSound directly instead of through a wrapper. At
            // intensity 0.5 it has volume 0.8 and pitch 1.45.
            this.outer.cubeManager.eventWorld.playSound(this.outer.cubeManager.cubeLocation, Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 0.6f + (0.4f * this.intensity), 1.2f + (0.5f * this.intensity));
        }
        // Layers stack when their periods coincide. At ticks 200 with intensity 0.9, the heartbeat
        // (200 % 25), sonic charge (200 % 50) and amethyst step (200 % 8) all play, but the 35-
        // and 60-tick layers do not. At tick 0, every layer whose threshold is met plays.
        if (this.outer.ticks % 50 == 0 && this.intensity > 0.5f) {
            float f3 = this.intensity;
            // Intensity 0.6 gives volume 0.58 and pitch 1.68.
            playCharge(this.outer.cubeManager.eventWorld, this.outer.cubeManager.cubeLocation, Sound.ENTITY_WARDEN_SONIC_CHARGE, 0.4f + (0.3f * f3), 1.5f + (0.3f * f3));
        }
        if (this.outer.ticks % 60 == 0 && this.intensity > 0.7f) {
            // Two sounds share the 60-tick beat. The portal fill has a fixed volume and pitch,
            // while the wither spawn stays quiet, with volume 0.44 to 0.5 over the allowed
            // intensities.
            playPortalFill(this.outer.cubeManager.eventWorld, this.outer.cubeManager.cubeLocation, Sound.BLOCK_END_PORTAL_FRAME_FILL, 0.8f, 1.8f);
            playSpawn(this.outer.cubeManager.eventWorld, this.outer.cubeManager.cubeLocation, Sound.ENTITY_WITHER_SPAWN, 0.3f + (0.2f * this.intensity), 1.8f + (0.2f * this.intensity));
        }
        if (this.outer.ticks % 8 == 0 && this.intensity > 0.8f) {
            // The fastest layer, every 8 ticks above intensity 0.8. Its pitch is 1.5 plus up to
            // 0.5 of random jitter, so it falls in [1.5, 2.0) and changes each time.
            playStep(this.outer.cubeManager.eventWorld, this.outer.cubeManager.cubeLocation, Sound.BLOCK_AMETHYST_CLUSTER_STEP, 0.5f, 1.5f + ((float) (randomBoost() * 0.5d)));
        }
    }

    // Polynomial string hash with multiplier 31, starting from 0.
    private static int hashString(String s) {
        // For example, "ab" gives 97 and then 97 * 31 + 98 = 3105. Long input wraps silently on
        // int overflow, and the empty string yields 0. The length is read through lengthOf on
        // every iteration, so a null s throws there.
        int hash = 0;
        for (int i = 0; i < lengthOf(s); i++) {
            hash = hash * 31 + s.charAt(i);
        }
        return hash;
    }

    // Decodes an encoded string into UTF-8 bytes and caches the result by index.
    private static String decryptString(int index, String s) {
        // The table is created on first use. The index must be 0 to 1023 or the array access
        // throws. A cached entry wins whatever s is, so two different strings must not share an
        // index.
        String[] cache = decryptCache;
        if (cache == null) {
            cache = new String[1024];
            decryptCache = cache;
        }
        String cached = cache[index];
        if (cached != null) {
            return cached;
        }
        // The result has one byte per input char, so the decoded UTF-8 text can be shorter than s
        // when multibyte sequences appear.
        char[] chars = s.toCharArray();
        byte[] bytes = new byte[chars.length];
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            // Java's % keeps the sign of the dividend, so mixed can be negative; the mask after
            // the rotation still brings it into 0 to 255.
            int mixed = (chars[i] - 32768 - i + length) % 256;
            // Rotates the low 8 bits right by 3. For mixed 8, 8 >>> 3 = 1 and 8 << 5 = 256, their
            // OR is 257, and the mask gives 1.
            int rotated = ((mixed >>> 3) | (mixed << 5)) & 255;
            // Continuing that case at i = 0, 1 - 0 - 13 = -12, which the next step lifts to 244.
            int value = (rotated - i * 7 - 13) % 256;
            if (value < 0) {
                value += 256;
            }
            bytes[i] = (byte) value;
        }
        String result;
        // If the conversion throws, the empty string is stored, and later calls with this index
        // return it without retrying.
        try {
            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            result = "";
        }
        cache[index] = result;
        return result;
    }

    /**
     * Reverses a per-character XOR on the bootstrap arguments. Each char is XORed with key and
     * with its own position, so one key yields a different mask at each position. Applying it
     * twice with the same key restores the input.
     */
    private static String decryptIndy(String s, int key) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key ^ i);
        }
        return new String(chars);
    }

    /**
     * Bootstrap method matching bootstrapType. It turns three encoded strings into an owner class,
     * a method name and a descriptor, finds the matching handle, and adapts it to the requested
     * call type. The handle is then fixed for good in a ConstantCallSite.
     */
    public static CallSite $$indy_bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, String owner,
            String methodName, String descriptor, int opcode, int key) {
        try {
            String ownerName = decryptIndy(owner, key);
            String targetName = decryptIndy(methodName, key);
            String targetDescriptor = decryptIndy(descriptor, key);
            // Loads and initializes the owner with the lookup class's loader, so the owner must be
            // visible to that loader.
            Class<?> ownerClass = Class.forName(ownerName, true, lookup.lookupClass().getClassLoader());
            MethodType targetType = MethodType.fromMethodDescriptorString(targetDescriptor, lookup.lookupClass().getClassLoader());
            MethodHandle handle;
            // Opcodes: invokevirtual, invokespecial, invokestatic, invokeinterface
            switch (opcode) {
                case 182:
                    handle = lookup.findVirtual(ownerClass, targetName, targetType);
                    break;
                case 183:
                    // findSpecial uses the lookup class as the caller, so it resolves only methods
                    // that class may invoke specially.
                    handle = lookup.findSpecial(ownerClass, targetName, targetType, lookup.lookupClass());
                    break;
                case 184:
                    handle = lookup.findStatic(ownerClass, targetName, targetType);
                    break;
                case 185:
                    // Interface calls also use findVirtual. For these and for invokevirtual, the
                    // handle takes the receiver as an extra first argument, which is why soundType
                    // begins with World.
                    handle = lookup.findVirtual(ownerClass, targetName, targetType);
                    break;
                default:
                    throw new Error();
            }
            // asType converts the found handle to the caller's declared type; a type that cannot
            // be adapted fails here and is wrapped below.
            return new ConstantCallSite(handle.asType(type));
        } catch (Throwable e) {
            // Every failure, an unknown opcode included, leaves as a RuntimeException, which
            // Linkage.link then wraps as a BootstrapMethodError.
            throw new RuntimeException(e);
        }
    }

    /**
     * On first use, slot 0 records a link to a static (String)int target, as hashType describes. A
     * link failure is kept as the slot's LinkageError rather than thrown, and either way the hash
     * comes from a direct call to hashString.
     */
    private static int hashKey(String str) {
        Linkage call = Linkage.cells.get(0);
        if (call == null) {
            try {
                // Arguments follow bootstrapType after the Lookup: the name, the call type, then
                // the owner, method name and descriptor strings encoded with the key, then opcode
                // 184 (static) and the key itself.
                call = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", hashType(), "\ufb92\ufb9f\ufb9e\ufbdc\ufb98\ufb91\ufb85\ufb99\ufb96\ufb8b\ufb8f\ufb9f\ufb8f\ufbd2\ufb9a\ufb8a\ufb84\ufb92\ufb8d\ufb83\ufb89\ufba9\ufb86\ufb8f\ufb87\ufbc6\ufb9b\ufb98\ufb88\ufb9f\ufb9b\ufb87\ufbb6\ufbb5\ufb96\ufba4\ufbb0\ufbba\ufba3\ufbf8\ufbb4\ufbb9\ufbb5\ufbbb\ufbba\ufbb9\ufbad\ufbad\ufbef\ufbac\ufbaf\ufb8b\ufb8c\ufba8\ufb8e\ufb8f\ufb80\ufb81\ufba7\ufba6\ufb84\ufba0\ufba3\ufba2", "\ufbd5\ufbd4\ufb97\ufb80\ufb98\ufbab\ufb9f\ufb97\ufb8a\ufb90", "\ufbd9\ufbbc\ufb99\ufb93\ufb83\ufb95\ufbd8\ufb9a\ufb98\ufb96\ufb9c\ufbd5\ufbae\ufb88\ufb8d\ufb97\ufb8f\ufb87\ufbd8\ufbcb\ufbac", 184, 64497), null);
            } catch (LinkageError e) {
                call = Linkage.keep(0, null, e);
            }
        }
        try {
            // Failures from the direct call pass through Linkage.pass unwrapped, so callers see
            // the original exception type.
            return hashString(str);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Resolves $$indy_bootstrap once into slot 1 and gives it to every wrapper. A failed lookup is
     * stored as a LinkageError that get() rethrows on every later call, and each wrapper catches
     * it as its own link failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage call = Linkage.cells.get(1);
        if (call == null) {
            try {
                call = Linkage.keep(1, MethodHandles.lookup().findStatic(PulseSoundTask.class, "$$indy_bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // failure converts the reflective exception so that it fits the LinkageError
                // field.
                call = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e2) {
                call = Linkage.keep(1, null, e2);
            }
        }
        return (MethodHandle) call.get();
    }

    /**
     * Must match the parameters of $$indy_bootstrap exactly (Lookup, String, MethodType, three
     * Strings, two ints), or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, String.class,
                String.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The (String)int type is also used by lengthOf, whose virtual target takes the String as its
     * receiver.
     */
    private static MethodType hashType() {
        Class<?>[] parameters = {String.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Same pattern as hashKey, using slot 2 and decodeType and delegating to decryptString.
     * Because of its cache, repeated calls with the same i return the first result.
     */
    private static String decodeKey(int i, String str) {
        Linkage call = Linkage.cells.get(2);
        if (call == null) {
            try {
                call = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", decodeType(), "\u5b81\u5b8c\u5b8d\u5bcf\u5b8b\u5b82\u5b96\u5b8a\u5b85\u5b98\u5b9c\u5b8c\u5b9c\u5bc1\u5b89\u5b99\u5b97\u5b81\u5b9e\u5b90\u5b9a\u5bba\u5b95\u5b9c\u5b94\u5bd5\u5b88\u5b8b\u5b9b\u5b8c\u5b88\u5b94\u5ba5\u5ba6\u5b85\u5bb7\u5ba3\u5ba9\u5bb0\u5beb\u5ba7\u5baa\u5ba6\u5ba8\u5ba9\u5baa\u5bbe\u5bbe\u5bfc\u5bbf\u5bbc\u5b98\u5b9f\u5bbb\u5b9d\u5b9c\u5b93\u5b92\u5bb4\u5bb5\u5b97\u5bb3\u5bb0\u5bb1", "\u5bc6\u5bc7\u5b84\u5b93\u5b8b\u5bb8\u5b80\u5b80\u5b89\u5b99\u5b91\u5b99\u5b9a", "\u5bca\u5baa\u5bac\u5b8b\u5b87\u5b91\u5b85\u5bca\u5b86\u5b8a\u5b86\u5b8e\u5bc1\u5bbc\u5b98\u5b9f\u5b9b\u5b9d\u5b97\u5bca\u5bdf\u5bbb\u5b9e\u5b94\u5b8c\u5b9a\u5bd7\u5b95\u5b9f\u5b91\u5b9b\u5bd2\u5b91\u5bb7\u5bb2\u5ba8\u5ba8\u5ba0\u5bff", 184, 23522), null);
            } catch (LinkageError e) {
                call = Linkage.keep(2, null, e);
            }
        }
        try {
            return decryptString(i, str);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, String.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slots 3 to 8 belong to the six play wrappers. Each links once with opcode 185 against
     * soundType, whose leading World is the receiver, then calls world.playSound with the given
     * volume and pitch.
     */
    private static void playSound(World world, Location location, Sound sound, float f, float f2) {
        Linkage call = Linkage.cells.get(3);
        if (call == null) {
            try {
                call = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\u8353\u834f\u8359\u8311\u835a\u834c\u8351\u8350\u835d\u8341\u8318\u8360\u835f\u8343\u835e\u8357", "\u834c\u8351\u835f\u8346\u836b\u8356\u834f\u8355\u8350", "\u8314\u8371\u8351\u834d\u835f\u8316\u8358\u834e\u835f\u835e\u835f\u8343\u831f\u837d\u835d\u8350\u834d\u8359\u8347\u8340\u8346\u8312\u8366\u8344\u8356\u8342\u8309\u8345\u8355\u834a\u8349\u834a\u8368\u8332\u834d\u8370\u836d\u8377\u837e\u8320\u8352\u8353\u833f\u8341", 185, 33596), null);
            } catch (LinkageError e) {
                call = Linkage.keep(3, null, e);
            }
        }
        try {
            world.playSound(location, sound, f, f2);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    private static MethodType soundType() {
        Class<?>[] parameters = {World.class, Location.class, Sound.class, float.class, float.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same as playSound but uses slot 4; because each wrapper has its own slot, each links and
     * fails independently.
     */
    private static void playHeartbeat(World world, Location location, Sound sound, float f, float f2) {
        Linkage call = Linkage.cells.get(4);
        if (call == null) {
            try {
                call = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\ucbb0\ucbac\ucbba\ucbf2\ucbb9\ucbaf\ucbb2\ucbb3\ucbbe\ucba2\ucbfb\ucb83\ucbbc\ucba0\ucbbd\ucbb4", "\ucbaf\ucbb2\ucbbc\ucba5\ucb88\ucbb5\ucbac\ucbb6\ucbb3", "\ucbf7\ucb92\ucbb2\ucbae\ucbbc\ucbf5\ucbbb\ucbad\ucbbc\ucbbd\ucbbc\ucba0\ucbfc\ucb9e\ucbbe\ucbb3\ucbae\ucbba\ucba4\ucba3\ucba5\ucbf1\ucb85\ucba7\ucbb5\ucba1\ucbea\ucba6\ucbb6\ucba9\ucbaa\ucba9\ucb8b\ucbd1\ucbae\ucb93\ucb8e\ucb94\ucb9d\ucbc3\ucbb1\ucbb0\ucbdc\ucba2", 185, 52191), null);
            } catch (LinkageError e) {
                call = Linkage.keep(4, null, e);
            }
        }
        try {
            world.playSound(location, sound, f, f2);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    private static void playCharge(World world, Location location, Sound sound, float f, float f2) {
        Linkage call = Linkage.cells.get(5);
        if (call == null) {
            try {
                call = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\u39de\u39c2\u39d4\u399c\u39d7\u39c1\u39dc\u39dd\u39d0\u39cc\u3995\u39ed\u39d2\u39ce\u39d3\u39da", "\u39c1\u39dc\u39d2\u39cb\u39e6\u39db\u39c2\u39d8\u39dd", "\u3999\u39fc\u39dc\u39c0\u39d2\u399b\u39d5\u39c3\u39d2\u39d3\u39d2\u39ce\u3992\u39f0\u39d0\u39dd\u39c0\u39d4\u39ca\u39cd\u39cb\u399f\u39eb\u39c9\u39db\u39cf\u3984\u39c8\u39d8\u39c7\u39c4\u39c7\u39e5\u39bf\u39c0\u39fd\u39e0\u39fa\u39f3\u39ad\u39df\u39de\u39b2\u39cc", 185, 14769), null);
            } catch (LinkageError e) {
                call = Linkage.keep(5, null, e);
            }
        }
        try {
            world.playSound(location, sound, f, f2);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    private static void playPortalFill(World world, Location location, Sound sound, float f, float f2) {
        Linkage call = Linkage.cells.get(6);
        if (call == null) {
            try {
                call = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\u0c9f\u0c83\u0c95\u0cdd\u0c96\u0c80\u0c9d\u0c9c\u0c91\u0c8d\u0cd4\u0cac\u0c93\u0c8f\u0c92\u0c9b", "\u0c80\u0c9d\u0c93\u0c8a\u0ca7\u0c9a\u0c83\u0c99\u0c9c", "\u0cd8\u0cbd\u0c9d\u0c81\u0c93\u0cda\u0c94\u0c82\u0c93\u0c92\u0c93\u0c8f\u0cd3\u0cb1\u0c91\u0c9c\u0c81\u0c95\u0c8b\u0c8c\u0c8a\u0cde\u0caa\u0c88\u0c9a\u0c8e\u0cc5\u0c89\u0c99\u0c86\u0c85\u0c86\u0ca4\u0cfe\u0c81\u0cbc\u0ca1\u0cbb\u0cb2\u0cec\u0c9e\u0c9f\u0cf3\u0c8d", 185, 3312), null);
            } catch (LinkageError e) {
                call = Linkage.keep(6, null, e);
            }
        }
        try {
            world.playSound(location, sound, f, f2);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    private static void playSpawn(World world, Location location, Sound sound, float f, float f2) {
        Linkage call = Linkage.cells.get(7);
        if (call == null) {
            try {
                call = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\u3e01\u3e1d\u3e0b\u3e43\u3e08\u3e1e\u3e03\u3e02\u3e0f\u3e13\u3e4a\u3e32\u3e0d\u3e11\u3e0c\u3e05", "\u3e1e\u3e03\u3e0d\u3e14\u3e39\u3e04\u3e1d\u3e07\u3e02", "\u3e46\u3e23\u3e03\u3e1f\u3e0d\u3e44\u3e0a\u3e1c\u3e0d\u3e0c\u3e0d\u3e11\u3e4d\u3e2f\u3e0f\u3e02\u3e1f\u3e0b\u3e15\u3e12\u3e14\u3e40\u3e34\u3e16\u3e04\u3e10\u3e5b\u3e17\u3e07\u3e18\u3e1b\u3e18\u3e3a\u3e60\u3e1f\u3e22\u3e3f\u3e25\u3e2c\u3e72\u3e00\u3e01\u3e6d\u3e13", 185, 15982), null);
            } catch (LinkageError e) {
                call = Linkage.keep(7, null, e);
            }
        }
        try {
            world.playSound(location, sound, f, f2);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Slot 8 is used only by the amethyst layer, the one that fires most often, so it is linked on
     * the first run above intensity 0.8 whose tick is a multiple of 8.
     */
    private static void playStep(World world, Location location, Sound sound, float f, float f2) {
        Linkage call = Linkage.cells.get(8);
        if (call == null) {
            try {
                call = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", soundType(), "\ub9d5\ub9c9\ub9df\ub997\ub9dc\ub9ca\ub9d7\ub9d6\ub9db\ub9c7\ub99e\ub9e6\ub9d9\ub9c5\ub9d8\ub9d1", "\ub9ca\ub9d7\ub9d9\ub9c0\ub9ed\ub9d0\ub9c9\ub9d3\ub9d6", "\ub992\ub9f7\ub9d7\ub9cb\ub9d9\ub990\ub9de\ub9c8\ub9d9\ub9d8\ub9d9\ub9c5\ub999\ub9fb\ub9db\ub9d6\ub9cb\ub9df\ub9c1\ub9c6\ub9c0\ub994\ub9e0\ub9c2\ub9d0\ub9c4\ub98f\ub9c3\ub9d3\ub9cc\ub9cf\ub9cc\ub9ee\ub9b4\ub9cb\ub9f6\ub9eb\ub9f1\ub9f8\ub9a6\ub9d4\ub9d5\ub9b9\ub9c7", 185, 47546), null);
            } catch (LinkageError e) {
                call = Linkage.keep(8, null, e);
            }
        }
        try {
            world.playSound(location, sound, f, f2);
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Returns Math.random(), a double in [0, 1). Slot 9 links a static target with no arguments,
     * as randomType describes.
     */
    private static double randomBoost() {
        Linkage call = Linkage.cells.get(9);
        if (call == null) {
            try {
                call = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", randomType(), "\u4732\u4738\u472c\u473a\u4772\u4731\u473f\u4731\u4737\u477f\u471f\u4732\u4720\u473d", "\u472a\u4738\u4734\u473f\u4733\u4730", "\u4770\u4770\u471e", 184, 18264), null);
            } catch (LinkageError e) {
                call = Linkage.keep(9, null, e);
            }
        }
        try {
            return Math.random();
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    private static MethodType randomType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Returns str.length(), linked once in slot 10 with opcode 182 and the String as receiver. A
     * null str throws NullPointerException, which pass rethrows unchanged.
     */
    private static int lengthOf(String str) {
        Linkage call = Linkage.cells.get(10);
        if (call == null) {
            try {
                call = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "$$indy_call", hashType(), "\u19bb\u19b1\u19a5\u19b3\u19fb\u19b8\u19b6\u19b8\u19be\u19f6\u1988\u19ae\u19af\u19b5\u19b1\u19b9", "\u19bd\u19b5\u19bd\u19b5\u19a1\u19bc", "\u19f9\u19f9\u199a", 182, 6609), null);
            } catch (LinkageError e) {
                call = Linkage.keep(10, null, e);
            }
        }
        try {
            return str.length();
        } catch (Throwable e2) {
            throw Linkage.pass(e2);
        }
    }

    /**
     * Per-slot record of a one-time link attempt. The shown callers set either a value or the
     * LinkageError that prevented it, never both.
     */
    final private static class Linkage {
        /**
         * Holds one slot per wrapper, indices 0 to 10. A slot stays null until its first call and
         * is never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(11);
        final LinkageError error;
        final Object value;

        Linkage(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        static Linkage keep(int i, Object obj, LinkageError linkageError) {
            // With compareAndSet, the first thread to store wins. A racing thread's record is
            // dropped and it receives the winner's, so all callers see the same outcome.
            cells.compareAndSet(i, null, new Linkage(obj, linkageError));
            return cells.get(i);
        }

        /**
         * A stored failure is rethrown on every call, so a slot that failed once never retries.
         */
        Object get() {
            if (this.error == null) {
                return this.value;
            }
            throw this.error;
        }

        /**
         * Invokes the bootstrap with objArr as its full argument list (Lookup, name, type,
         * extras). The result is accepted only if it is a CallSite whose target type equals
         * objArr[2], the requested type.
         */
        static Object link(MethodHandle methodHandle, Object... objArr) {
            try {
                Object invokeWithArguments = methodHandle.invokeWithArguments(objArr);
                if (!(invokeWithArguments instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) invokeWithArguments).getTarget().type().equals(objArr[2])) {
                    return invokeWithArguments;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        /**
         * For a bootstrap with at least two parameters whose first is Lookup, invokes it with
         * objArr and returns the result cast through an identity handle on the class in objArr[2].
         * Any other handle is rejected.
         */
        static Object constant(MethodHandle methodHandle, Object... objArr) {
            try {
                if (methodHandle.type().parameterCount() >= 2) {
                    if (methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                        return MethodHandles.identity((Class) objArr[2]).invoke(methodHandle.invokeWithArguments(objArr));
                    }
                }
                throw new BootstrapMethodError();
            } catch (Error e) {
                throw e;
            } catch (Throwable th) {
                throw new BootstrapMethodError(th);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // If the reflective exception already wraps a LinkageError, that error is returned as
            // it is.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveOperationException.getCause();
            }
            // Defaults to IncompatibleClassChangeError and then narrows by exception type. The
            // three narrower errors are its subclasses, and at most one of the checks can match.
            LinkageError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is the original's own cause when it has one, otherwise the exception
            // itself, so the chain keeps the deepest known reason.
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        // Rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable th) throws T {
            // The unchecked cast to T is erased, so the throwable leaves unchanged. The
            // RuntimeException return type lets callers write throw Linkage.pass(e) and satisfy
            // flow analysis.
            throw (T) th;
        }
    }
}
