/*
 * Draws a red double helix of dust particles around the player the hunt is tracking, and at
 * intervals broadcasts that player's name, block coordinates and remaining minutes to everyone
 * online. Each scheduled run reads the HuntManager's huntActive flag, greedyPlayer id and
 * huntEndTime. It cancels itself when the hunt is over or the target can't be found, and otherwise
 * raises a counter that drives both the spiral rotation and the broadcast interval. Message text
 * and one particle count come from encoded constants that decryptString turns into strings and
 * caches in a static array shared by all instances.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Repeating task bound to one HuntManager. Whoever schedules it sets the period, so one run here
 * means one scheduler interval.
 */
class HuntTrailTask extends BukkitRunnable {
    /**
     * Run counter, starting at 0 and raised by 1 at the end of every drawing run. It sets the
     * spiral phase and, through a modulus of 6000, when the broadcast fires.
     */
    int tick = 0;
    /**
     * Source of the hunt state read on every run. This class only reads its fields and never
     * assigns them.
     */
    final HuntManager owner;
    /**
     * Cache of decoded strings indexed by the first argument of decryptString. It is created
     * lazily and is static, so every task instance shares it.
     */
    private static String[] stringCache;

    HuntTrailTask(final HuntManager owner) {
        this.owner = owner;
    }

    /**
     * Called by the scheduler. Both early returns cancel the task, so it stops repeating once the
     * hunt ends or the target can't be drawn around.
     */
    public void run() {
        // The hunt flag is checked first, so a stopped hunt cancels the task even while the target
        // is still online.
        if (!owner.huntActive) { site$0(this); return; }
        // Resolves the stored UUID through Bukkit. A null result means no player with that id is
        // currently connected.
        Player target = site$1(owner.greedyPlayer);
        // A missing or offline target ends the task for good. Cancelling stops the repeating
        // schedule, so the task won't resume if the player rejoins.
        if (target == null || !site$2(target)) { site$81(this); return; }

        // The phase in radians grows by 0.15 per run, so the helix turns a full circle about every
        // 42 runs (2π / 0.15 ≈ 41.9).
        double spiralPhase = this.tick * 0.15;
        // Read once per run, so all sixteen particles share the same reference point.
        Location baseLoc = site$3(target);

        // Spiral 1
        for (double h = 0; h < 2; h += 0.25) {
            // Height h takes eight values, 0 to 1.75 in steps of 0.25. The angle advances 3
            // radians per block of height, so the strand winds 5.25 radians, a little under one
            // turn, from bottom to top.
            double angle = spiralPhase + (h * 3);
            // The radius widens with height, from 0.6 at h = 0 to 0.775 at h = 1.75, giving a
            // flared cone rather than a cylinder.
            double radius = 0.6 + (h * 0.1);
            // Cosine and sine of the same angle place the point on a circle in the horizontal x-z
            // plane, and h becomes the vertical offset.
            double x = site$4(angle) * radius;
            double z = site$5(angle) * radius;
            // The clone is required because Location.add mutates in place. Adding to baseLoc
            // directly would pile up the offsets of every earlier particle.
            Location particleLoc = site$6(site$7(baseLoc), x, h, z);
            World world = site$8(target);
            Particle particle = org.bukkit.Particle.DUST;
            int keySeedA = 1826541611;
            int keySeedB = 1826541611;
            // The particle count is the 31-based hash of the string in cache slot 0. The index
            // expression reduces to keySeedA ^ keySeedB, which is 0 because the seeds are equal.
            // The string is decoded on the first run and read from the cache afterwards.
            int sizeKey = site$9(site$10((keySeedB ^ keySeedA) + (keySeedB & keySeedA) + ((keySeedB | keySeedA) - (keySeedB ^ keySeedA)) - ((keySeedB | keySeedA) - (keySeedB ^ keySeedA)) * 2, "\u7f74\u7fe7\u7f60\u7f09\u7fca\u7f7b\u7f1d\u7f24\u7ffd\u7fd9\u7fb1\u7fd2\u7fe2\u7f5d\u7f7e\u7f97\u7f59\u7fa2\u7f4b\u7f9c\u7fb5\u7f7f\u7f1e\u7fd1\u7fd2\u7f34\u7f35\u7f3c\u7f20\u7fb0\u7f42\u7f63\u7f74\u7f95\u7f67\u7f78\u7fc9\u7f70\u7f2c\u800d\u7fae\u7f87\u8009\u7f5a\u7f6b\u7fd4\u7f73\u7fb6\u7fe5\u7fb9\u7ffa\u8024\u8015\u801e\u7fdf\u7f76\u7fc8\u7f7a\u7f3b\u7ff3\u8025\u7fcd\u8019\u7f7a\u7f9b\u7fc4\u803e\u7fb7\u8000\u7ff9\u7fc8\u7f6c\u8045\u8017\u7fc7\u8029\u8020\u7f63\u7fcc\u7fd5\u804f\u7fb0\u8011\u8053\u7fe9\u7fc5\u7f9e\u7fbf\u7fce\u8021\u7fbb\u7fe4\u802e\u802f\u7f80\u7f81\u7fb2\u7fd1\u7f95\u7f66\u800f\u8028\u7f92\u7fb3\u7f74\u7fbd\u7fcc\u7f88\u8049\u7f92\u800b\u7ff4\u805e\u7f87\u8006\u7fcf\u8039\u7fec\u800d\u8057\u802f\u8051\u7ff2\u8003\u804d\u7f9e\u806f\u7fde\u7fb7\u7f8b\u8064\u7f85\u7f9c\u7fd7\u7fa1\u800a\u7feb\u7fcc\u802d\u7fb7\u7fd8\u8009\u804a\u7fb4\u7fdd\u807c\u8037\u7ff8\u8041\u7fbb\u7fc4\u8076\u800c\u8068\u7fc9\u8052\u8074\u8034\u8006\u7fb7\u8018\u8039\u7fdb\u8082\u801d\u806e\u80a0\u7fe1\u80a0\u8084\u8014\u80a6\u7fc7\u7fd8\u7ff9\u7fcb\u808c\u8035\u7fd4\u80b0\u8089\u808a\u805b\u7ff2\u809e\u7fdf\u809e\u7fe1\u802a\u7fec\u7fcd\u806e\u801f\u802e\u80ba\u80ab\u808c\u801d\u8056\u80c0\u7fe9\u806a\u7fcc\u806a\u8016\u8067\u8016\u8099\u8032\u8023\u7ffb\u804e\u808f\u80b1\u8082\u804b\u8084\u80ae\u804f\u7ff6\u8079\u8003\u80a1\u7fe5\u80b7\u7ff0\u8090\u80da\u803b\u805c\u808d\u80a4\u8080\u8091\u8050\u802c\u8005\u8026\u8035\u8088\u804a\u806b\u80a4\u8075\u7ff7\u8060\u7fff\u80b2\u7ffc\u801d\u80f6\u803f\u80e9\u8022\u8031\u80fa\u80d5\u80ae\u80d0\u80df\u809a\u80fc\u809c\u8026\u8047\u8050\u806f\u8103\u810c\u80e6\u8054\u8038\u8061\u802a\u805b\u8072\u80dd\u8057\u80a8\u8057\u803b\u80ec\u808d\u807e\u809f\u80f1\u80fa\u8023\u80f5\u80d5\u803f\u8070\u8037\u80ba\u8044\u80e2\u80b6\u80d7\u80f0\u8112\u80a3\u803a\u80bd\u811f\u8088\u8099\u8058\u8034\u810d\u8096\u8067\u80a0\u80af\u8063\u8124\u80e5\u812f\u8060\u8106\u8042\u80e3\u80cc\u80eb\u80b7\u80f8\u8109\u805b\u812c\u805d\u8074\u80f7\u8059\u8120\u807b\u80dc\u80fd\u8137\u8068\u8109\u80da\u805c\u80c5\u805c\u8130\u8071\u8111\u80e3\u80c4\u80cd\u80ec\u8150\u80a1\u80ba\u812c\u8124\u80d6\u80ed\u80b6\u8089\u8163\u80a4\u812d\u80cc\u8088\u80d1\u80a2\u8164\u8114\u8096\u80ff\u8130\u80cf\u80a3\u808c\u80e5\u8136\u8150\u8151\u8160\u80ab\u811c\u807e\u814f\u8110\u817a\u80f0\u80bc\u8085\u809e\u8160\u8120\u8182\u8181\u814c\u808e\u80b7\u80a8\u8109\u810a\u8109\u80d5\u80a6\u8137\u8150\u8131\u817b\u80c4\u813d\u8136\u80b8\u8121\u80b8\u80fb\u80cd\u8106\u80a7\u80f0\u8169\u80e3\u80f2\u80bb\u8196\u81a0\u8166\u811a\u8163\u8134\u80f6\u81a7\u8128\u8192\u8130\u8104\u81a5\u813e\u8190\u8170\u8112\u8103\u8164\u8165\u80c5\u819e\u8159\u81a3\u8194\u80fd\u814e\u80f5\u80d1\u80e2\u81a1\u816c\u813d\u80e7\u8100\u8121\u81a3\u817b\u80d5\u80d6\u80dd\u81b1\u8189\u81ab\u81c2\u8185\u8156\u8197\u8101\u8102\u812b\u80ed\u81ce\u8137\u8168\u8197\u817a\u81ac\u8175\u813e\u816f\u8186\u812a\u8123\u81d5\u81ad\u811f\u8100\u8117\u81b2\u8104\u813d\u8156\u81d8\u81e9\u81a7\u818b\u813c\u81de\u81cf\u81f0\u8141\u815a\u8104\u81aa\u817e\u8157\u8158\u812a\u81c0\u819c\u8175\u8196\u81a5\u8161\u8122\u81e4\u81b4\u8136\u819f\u8136\u8189\u820b\u81ec\u81b5\u81ef\u81f0\u8141\u820a\u815b\u819c\u8136\u81e5\u8160\u81ea\u8190\u8134\u8175\u81d6\u8175\u81b0\u81e7\u8133\u81fd\u8126\u8167\u8178\u81a1\u8170\u8153\u8174\u817d\u8155\u81a8\u822a\u820b\u81d4\u820e\u820f\u8160\u8229\u817a\u81bb\u815d\u8174"));
            int rawA = 2096058674;
            int rawB = -1234114769;
            // rawSum reduces to (rawB | rawA) - (rawB & rawA), which is rawA ^ rawB. It is mixed
            // with the hash in the spawn call below.
            int rawSum = rawB + rawA - (rawB & rawA) - (rawB + rawA - (rawB | rawA));
            int particleCount = sizeKey;
            int redSeedA = 65586986;
            int redSeedB = 65587170;
            int greenSeedA = 765332237;
            int greenSeedB = 765332237;
            int blueSeedA = 2000719443;
            int blueSeedB = 2000719443;
            // The count argument reduces to particleCount ^ rawSum. The colour reduces to red 200
            // (65586986 ^ 65587170, low bytes 42 ^ 226), with green and blue 0 because their equal
            // seeds cancel. Zero offsets and zero speed keep each particle exactly on its helix
            // point.
            site$11(world, particle, particleLoc, (particleCount ^ rawSum) + (particleCount & rawSum) - (particleCount + rawSum - (particleCount | rawSum)), 0.0, 0.0, 0.0, 0.0, new Particle.DustOptions(site$12(redSeedB + redSeedA - (redSeedB & redSeedA) - ((redSeedB | redSeedA) - (redSeedB ^ redSeedA)), (greenSeedB | greenSeedA) * 2 - ((greenSeedB ^ greenSeedA) + (greenSeedB & greenSeedA) * 2), (blueSeedB ^ blueSeedA) + (blueSeedB & blueSeedA) + ((blueSeedB | blueSeedA) - (blueSeedB ^ blueSeedA)) - (blueSeedB + blueSeedA - (blueSeedB | blueSeedA)) * 2), 1.0f));
        }

        // Spiral 2 (opposite)
        for (double h = 0; h < 2; h += 0.25) {
            // Adding π puts this strand directly opposite the first at every height, forming the
            // second half of the double helix.
            double angle = spiralPhase + (h * 3) + Math.PI;
            double radius = 0.6 + (h * 0.1);
            double x = site$13(angle) * radius;
            double z = site$14(angle) * radius;
            Location particleLoc = site$15(site$16(baseLoc), x, h, z);
            World world = site$17(target);
            Particle particle = org.bukkit.Particle.DUST;
            int sizeA = 1023724857;
            int sizeB = 1023724856;
            int redLowA = 685179911;
            int redLowB = 685180044;
            int greenLowA = 454037640;
            int greenLowB = 454037640;
            int blueLowA = 639556666;
            int blueLowB = 639556666;
            // The count reduces to sizeA ^ sizeB = 1, so one particle is drawn per point. Red
            // reduces to redLowA ^ redLowB = 139 (low bytes 7 ^ 140) and green and blue cancel to
            // 0, so this strand (139, 0, 0) is darker than the first (200, 0, 0).
            site$18(
    world, particle, particleLoc, (sizeB + sizeA - (sizeB & sizeA)) * 2 - ((sizeB | sizeA) * 2 - (sizeB + sizeA - (sizeB & sizeA) * 2)), 0.0, 0.0, 0.0, 0.0, new Particle.DustOptions(Color.fromRGB((redLowB ^ redLowA) + (redLowB & redLowA) * 2 - (redLowB & redLowA) * 2, (greenLowB ^ greenLowA) + (greenLowB & greenLowA) - (greenLowB + greenLowA - (greenLowB | greenLowA)), (blueLowB | blueLowA) * 2 - ((blueLowB | blueLowA) * 2 - (blueLowB ^ blueLowA))), 1.0f)                        );
        }

        int tick = this.tick;
        int tickSeedA = 814506288;
        int tickSeedB = 814506289;
        // Reduces to (A|B) + (A&B) - 2(A&B) = A ^ B. The two seeds differ only in the lowest bit,
        // so tickStep is 1.
        int tickStep = (tickSeedB | tickSeedA) + (tickSeedB & tickSeedA) - (tickSeedB & tickSeedA) * 2;
        int currentTick = tick;
        // The right side simplifies to 2(c|t) - (c^t), which equals c + t, so the counter simply
        // becomes tick + 1.
        this.tick = (currentTick | tickStep) * 2 - (currentTick ^ tickStep) - ((currentTick | tickStep) - (currentTick ^ tickStep)) + ((currentTick ^ tickStep) + (currentTick & tickStep) - ((currentTick | tickStep) - (currentTick & tickStep)));

        int updatedTick = this.tick;
        int modA = 643961763;
        int modB = 643957971;
        // The divisor reduces to modA ^ modB = 6000, since the low 13 bits give 5027 ^ 1235 and
        // the higher bits match. The broadcast therefore fires on runs 6000, 12000 and so on.
        // Because tick is raised first, the first run never broadcasts.
        if (updatedTick % ((modB | modA) * 2 - ((modB | modA) * 2 - (modB + modA)) - ((modB | modA) - (modB ^ modA)) * 2) == 0) {
            long huntEndTime = owner.huntEndTime;
            long now = site$19();
            long endTime = huntEndTime;
            long maskA = 2269880184819764224L;
            long maskB = 2269880184819787360L;
            // The numerator reduces to endTime - now: with P = 2(end | ~now) and Q = end ^ now,
            // the expression is P + Q + 2, which equals end + ~now + 1. The divisor reduces to
            // maskA ^ maskB = 60000. Long division truncates toward zero, so 150000 ms left shows
            // 2 and anything under a minute shows 0.
            long remainingMins = (((endTime | ~now) * 2L | ~(endTime ^ ~now) | (endTime | ~now) * 2L & ~(endTime ^ ~now)) * 2L
                    - (((endTime | ~now) * 2L | ~(endTime ^ ~now)) ^ (endTime | ~now) * 2L & ~(endTime ^ ~now)) + (8L - 7L) + (54L - 53L))
                    / (maskB + maskA - (maskB & maskA) - ((maskB | maskA) - (maskB ^ maskA)));
            // Coordinates are read once before the loop, so every recipient sees the same block
            // position.
            int targetX = site$20(target.getLocation());
            int targetY = site$21(site$22(target));
            int targetZ = site$23(site$24(target));

            // The raw Iterator is walked by hand and each element is cast to Player, since the
            // helper's next returns Object.
            Iterator iterator = site$25(Bukkit.getOnlinePlayers());
            while (site$26(iterator)) {
                Player p = (Player) site$27(iterator);
                int nameSeedA = 419622011;
                int nameSeedB = 419622010;
                // Sends the string in cache slot 1 as the first line of the block. The index
                // expression reduces to nameSeedA ^ nameSeedB = 1.
                site$28(
    p, site$29((nameSeedB | nameSeedA) - (nameSeedB & nameSeedA) + ((nameSeedB | nameSeedA) - (nameSeedB ^ nameSeedA)) - (nameSeedB + nameSeedA - (nameSeedB & nameSeedA) - ((nameSeedB | nameSeedA) - (nameSeedB & nameSeedA))), ""));
                // Header line: dark red, bold, then the string in slot 2 (173879179 ^ 173879177 =
                // 2). Each message builds a fresh StringBuilder, so colour codes never carry over
                // between lines.
                p.sendMessage(site$34(site$35(site$30(site$31(new StringBuilder(), site$32(org.bukkit.ChatColor.DARK_RED)), site$33(org.bukkit.ChatColor.BOLD)), site$36((173879179 | 173879177) * 2 - (173879179 + 173879177) + (173879179 + 173879177 - (173879179 | 173879177)) - (173879179 + 173879177 - (173879179 & 173879177) - (173879179 + 173879177 - (173879179 & 173879177) * 2)), "\u8029\u8062\u809b\u80d4\u800e\u8047\u8080\u80b9\u80f3\u802c\u8065\u809e\u80d7\u8011\u804a\u8083\u80bc\u80f6\u802f\u8068\u80a1\u80da\u8114\u804d\u8086\u80bf\u80f1\u802a\u8063\u809c\u80d5\u810f\u8048\u8081\u80ba\u80f3\u802d\u8066\u809f\u80d8\u8112"))));
                // Label from slot 3 (380022485 ^ 380022486 = 3) in dark red bold, then the
                // target's name in white bold.
                p.sendMessage(site$41(site$42(site$43(site$44(site$45(site$37(site$38(new StringBuilder(), site$39(org.bukkit.ChatColor.DARK_RED)), site$40(org.bukkit.ChatColor.BOLD)), site$46(((380022485 ^ 380022486) + (380022485 & 380022486)) * 2 - ((380022485 | 380022486) - (380022485 & 380022486) + (380022485 & 380022486) * 2), "\u8095\u8037\u8038\u80a1\u8039\u8014\u80ec\u802e\u80b7\u8057\u80c9\u805b\u802c\u8065\u8096\u8078\u80e7\u808a\u808b\u8064\u80cc")), site$47(ChatColor.WHITE)), site$48(org.bukkit.ChatColor.BOLD)), site$49(target))));
                // Appends, in order, a dark red label from slot 4, white, X, a separator from slot
                // 5, Y, a separator from slot 6, then Z. Slots 5 and 6 receive the same encoded
                // literal, so both separators decode alike.
                p.sendMessage(site$60(site$61(site$62(site$57(site$58(site$52(site$53(site$54(site$50(new StringBuilder(), site$51(ChatColor.DARK_RED)), site$55((451236084 ^ 451236080) + (451236084 & 451236080) - (451236084 + 451236080 - (451236084 | 451236080)), "\u8075\u8010\u8049\u809a\u8063\u80c4\u8026\u80f6\u80c8\u8089\u8033\u80a2\u810b")), site$56(ChatColor.WHITE)), targetX), site$59((1789564857 ^ 1789564860) + (1789564857 & 1789564860) - (1789564857 + 1789564860 - (1789564857 | 1789564860)), "\u80c7\u80a0")), targetY), site$63((824260810 ^ 824260812) + (824260810 & 824260812) * 2 - (824260810 & 824260812) * 2, "\u80c7\u80a0")), targetZ)));
                // Remaining-time line: dark red, the truncated minute count, then a suffix from
                // slot 7 (1554477157 ^ 1554477154 = 7).
                site$67(p, site$68(site$69(site$64(site$65(new StringBuilder(), site$66(org.bukkit.ChatColor.DARK_RED)), remainingMins), site$70((1554477157 | 1554477154) * 2 - (1554477157 ^ 1554477154) - (1554477157 + 1554477154 - (1554477157 | 1554477154)) - ((1554477157 | 1554477154) + (1554477157 & 1554477154) - (1554477157 + 1554477154 - (1554477157 & 1554477154))), "\u8057\u80fb\u8014\u8075\u80e6\u8018\u80d8\u8082\u8021\u80ec\u80bd\u8037\u8010\u8089\u80ea\u80fb\u805d\u805e"))));
                // Reuses the header's encoded literal under slot 8 (the expression reduces to
                // 1997789505 ^ 1997789513 = 8). The decoded result depends only on the characters,
                // so this line reads like the header while taking its own cache slot.
                site$74(p, site$75(site$71(site$72(new StringBuilder(), site$73(org.bukkit.ChatColor.DARK_RED)), org.bukkit.ChatColor.BOLD.toString()).append(site$76((1997789505 | 1997789513) * 2 - ((1997789505 ^ 1997789513) + (1997789505 & 1997789513) * 2), "\u8029\u8062\u809b\u80d4\u800e\u8047\u8080\u80b9\u80f3\u802c\u8065\u809e\u80d7\u8011\u804a\u8083\u80bc\u80f6\u802f\u8068\u80a1\u80da\u8114\u804d\u8086\u80bf\u80f1\u802a\u8063\u809c\u80d5\u810f\u8048\u8081\u80ba\u80f3\u802d\u8066\u809f\u80d8\u8112"))));
                // Closing line from cache slot 9 (575567520 ^ 575567529 = 9).
                site$77(p, site$78((575567520 | 575567529) * 2 - (575567520 + 575567529) + (575567520 & 575567529) * 2 - ((575567520 | 575567529) - (575567520 ^ 575567529)) * 2, ""));

                // A pling at volume 1.0 and pitch 0.5, played at each recipient's own location
                // rather than near the target.
                site$79(p, site$80(p), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 0.5f);
            }
        }
    }

    // Multiplicative string hash over the characters of s.
    private static int hashString(String s) {
        String s1 = s;
        int seedA = 1243389642;
        int seedB = 1243389642;
        // The starting value reduces to seedA ^ seedB, which is 0 because the seeds are equal.
        int hash = (seedB + seedA - (seedB & seedA)) * 2 - ((seedB | seedA) - (seedB & seedA) + (seedB & seedA) * 2);
        int mulA = 1890735006;
        int mulB = 1890735006;
        // The loop start also reduces to 0 for the same reason, and the loop runs once per
        // character.
        for (int idx = (mulB ^ mulA) + (mulB & mulA) * 2 - (mulB + mulA - (mulB | mulA)) - ((mulB ^ mulA) + (mulB & mulA) - ((mulB | mulA) * 2 - (mulB + mulA))); idx < site$82(s1); idx++) {
            int factorA = 1280142957;
            int factorB = 1280142962;
            char c = site$83(s1, idx);
            // The multiplier reduces to factorA ^ factorB = 31 (low five bits 13 ^ 18), and the
            // next line simplifies to (s|c) + (s&c) = s + c. Together they give hash = hash * 31 +
            // c with int wrap-around, the same recurrence as String.hashCode; for "ab" that is 97
            // * 31 + 98 = 3105.
            int scaled = hash * ((factorB | factorA) * 2 - ((factorB | factorA) * 2 - (factorB ^ factorA)));
            hash = (scaled | c) * 2 - (scaled + c) + (scaled & c) * 2;
        }
        return hash;
    }

    // Decodes an encoded string constant and caches the result by index.
    private static String decryptString(int index, String s) {
        String[] ss = stringCache;
        // The cache is created on first call with 1024 slots (cacheSizeA ^ cacheSizeB, low 11 bits
        // 1208 ^ 184), so index must lie in 0 to 1023.
        if (ss == null) { int cacheSizeA = 1664681144; int cacheSizeB = 1664680120; ss = new String[(cacheSizeB ^ cacheSizeA) + (cacheSizeB & cacheSizeA) - (cacheSizeB + cacheSizeA - (cacheSizeB | cacheSizeA))]; stringCache = ss; }
        String s1 = ss[index];
        // A hit returns the cached string without reading s, so once a slot is filled its index
        // alone decides the result.
        if (s1 != null) return s1;
        char[] cs = s.toCharArray();
        byte[] bs = new byte[cs.length];
        // One byte is produced per input char, so the UTF-8 text can have fewer characters than s
        // where multi-byte sequences occur.
        int length = cs.length;
        int keyA = 2105619015;
        int keyB = 2105619015;
        // The loop start reduces to keyA ^ keyB = 0.
        for (int i3 = (keyB ^ keyA) + (keyB & keyA) + ((keyB | keyA) - (keyB ^ keyA)) - ((keyB | keyA) - (keyB ^ keyA)) * 2; i3 < length; i3++) {
            char c = cs[i3];
            int maskA = 1109375500;
            int maskB = 1109342732;
            int mask = maskB + maskA - (maskB & maskA) * 2 + ((maskB | maskA) - (maskB ^ maskA)) - ((maskB ^ maskA) + (maskB & maskA) - (maskB + maskA - (maskB & maskA) * 2));
            char c1 = c;
            int idx = i3;
            // mixA combines the char with mask, and mixB folds in the position. Later, modded
            // brings in the total length, so equal chars decode differently by position and string
            // length.
            int mixA = ((c1 | ~mask) * 2 | ~(c1 ^ ~mask)) + ((c1 | ~mask) * 2 & ~(c1 ^ ~mask)) + 1 + (2 - 1);
            int mixB = (mixA | ~idx) + (mixA & ~idx) - ((mixA | ~idx) & (mixA & ~idx)) * 2 + ((mixA | ~idx) & (mixA & ~idx)) * 2 + (1 - -19 ^ 19 + 2);
            int total = length;
            int mixC = mixB;
            int modSeedA = 1188612292;
            int modSeedB = 1188612548;
            // Taken modulo 256 (modSeedA ^ modSeedB, low nine bits 196 ^ 452). Java's % keeps the
            // dividend's sign, so modded can be negative here.
            int modded = ((((mixC | total) * 2 - (mixC ^ total) - (mixC & total) * 2 + ((mixC | total) - (mixC ^ total)) * 2) % ((modSeedB | modSeedA) * 2 - (modSeedB + modSeedA) + (modSeedB & modSeedA) * 2 - ((modSeedB | modSeedA) - (modSeedB ^ modSeedA)) * 2)));
            int shiftSeedA = 549964152;
            int shiftSeedB = 549964155;
            int shiftBaseA = 781141469;
            int shiftBaseB = 781141464;
            // The shift counts reduce to 5 for this left shift and 3 for the unsigned right shift
            // below. joined then reduces to shiftRight | shiftLeft.
            int shiftLeft = modded << (shiftBaseB + shiftBaseA - (shiftBaseB & shiftBaseA) * 2 + (shiftBaseB + shiftBaseA - (shiftBaseB | shiftBaseA)) - ((shiftBaseB ^ shiftBaseA) + (shiftBaseB & shiftBaseA) - (shiftBaseB + shiftBaseA - (shiftBaseB & shiftBaseA) * 2)));
            int shiftRight = modded >>> ((shiftSeedB ^ shiftSeedA) + (shiftSeedB & shiftSeedA)) * 2 - ((shiftSeedB | shiftSeedA) * 2 - (shiftSeedB + shiftSeedA) + (shiftSeedB & shiftSeedA) * 2);
            int xorSeedA = 487848506;
            int xorSeedB = 487848645;
            int xorKey = (xorSeedB + xorSeedA - (xorSeedB & xorSeedA)) * 2 - ((xorSeedB | xorSeedA) * 2 - (xorSeedB + xorSeedA) + (xorSeedB & xorSeedA) * 2);
            int joined = (shiftRight | shiftLeft) + (shiftRight & shiftLeft) - ((shiftRight | shiftLeft) - (shiftRight ^ shiftLeft));
            int decoded = (joined | xorKey) + (joined & xorKey) - ((joined | xorKey) - (joined ^ xorKey)) - (joined + xorKey - (joined & xorKey) - (joined + xorKey - (joined | xorKey)));
            int posSeedA = 1257478362;
            int posSeedB = 1257478365;
            // The multiplier reduces to posSeedA ^ posSeedB = 7, so position is idx * 7.
            int position = idx * ((posSeedB | posSeedA) + (posSeedB & posSeedA) - (posSeedB & posSeedA) * 2);
            int value = decoded;
            int bitSeedA = 1729071997;
            int bitSeedB = 1729071984;
            int bitMask = (bitSeedB | bitSeedA) + (bitSeedB & bitSeedA) - (bitSeedB & bitSeedA) * 2;
            int mixD = ((value | ~position) * 2 ^ ~(value ^ ~position)) + ((value | ~position) * 2 & ~(value ^ ~position)) * 2 + 1 + (0x64 ^ 0x65);
            int modSeedC = 149211910;
            int modSeedD = 149211654;
            // Taken modulo 256 again (modSeedC ^ modSeedD, low nine bits 262 ^ 6).
            int finalValue = ((((mixD | ~bitMask) * 2 | ~(mixD ^ ~bitMask)) ^ (mixD | ~bitMask) * 2 & ~(mixD ^ ~bitMask))
                    + (((mixD | ~bitMask) * 2 | ~(mixD ^ ~bitMask)) & ((mixD | ~bitMask) * 2 & ~(mixD ^ ~bitMask))) * 2 + 1 + (0x1b ^ 0x1a))
                    % ((modSeedD | modSeedC) * 2 - ((modSeedD ^ modSeedC) + (modSeedD & modSeedC) * 2));
            // Adding 256 maps a negative remainder into 0..255 before the narrowing cast, which
            // keeps only the low eight bits.
            if (finalValue < 0) finalValue += 256;
            bs[i3] = (byte) finalValue;
        }
        String s2;
        // Building a String from bytes with a Charset replaces malformed sequences rather than
        // throwing. The catch falls back to an empty result, which is cached like any other.
        try { s2 = new String(bs, java.nio.charset.StandardCharsets.UTF_8); } catch (Exception e) { s2 = ""; }
        // Stored before returning, so later calls with this index return at the cache check.
        ss[index] = s2;
        return s2;
    }

    /**
     * Stops the repeating schedule; used when the hunt flag is off.
     */
    private static void site$0(HuntTrailTask t) { t.cancel(); }
    /**
     * Looks the player up by UUID; Bukkit returns null when no such player is online.
     */
    private static Player site$1(java.util.UUID id) { return Bukkit.getPlayer(id); }
    private static boolean site$2(Player p) { return p.isOnline(); }
    private static Location site$3(Player p) { return p.getLocation(); }
    private static Location site$22(Player p) { return p.getLocation(); }
    private static Location site$24(Player p) { return p.getLocation(); }
    private static Location site$80(Player p) { return p.getLocation(); }
    private static double site$4(double a) { return Math.cos(a); }
    private static double site$13(double a) { return Math.cos(a); }
    private static double site$5(double a) { return Math.sin(a); }
    private static double site$14(double a) { return Math.sin(a); }
    /**
     * Location.add changes and returns the same object, which is why callers pass it a clone.
     */
    private static Location site$6(Location l, double x, double y, double z) { return l.add(x, y, z); }
    private static Location site$15(Location l, double x, double y, double z) { return l.add(x, y, z); }
    private static Location site$7(Location l) { return l.clone(); }
    private static Location site$16(Location l) { return l.clone(); }
    private static World site$8(Player p) { return p.getWorld(); }
    private static World site$17(Player p) { return p.getWorld(); }
    /**
     * Bridges to hashString, so the particle count follows the 31-based recurrence.
     */
    private static int site$9(String s) { return hashString(s); }
    private static String site$10(int i, String s) { return decryptString(i, s); }
    private static String site$29(int i, String s) { return decryptString(i, s); }
    private static String site$36(int i, String s) { return decryptString(i, s); }
    private static String site$46(int i, String s) { return decryptString(i, s); }
    private static String site$55(int i, String s) { return decryptString(i, s); }
    private static String site$59(int i, String s) { return decryptString(i, s); }
    private static String site$63(int i, String s) { return decryptString(i, s); }
    private static String site$70(int i, String s) { return decryptString(i, s); }
    private static String site$76(int i, String s) { return decryptString(i, s); }
    private static String site$78(int i, String s) { return decryptString(i, s); }
    /**
     * The DUST particle takes its colour and size from the DustOptions data argument.
     */
    private static void site$11(World w, Particle p, Location l, int c, double x, double y, double z, double s, Particle.DustOptions o) { w.spawnParticle(p, l, c, x, y, z, s, o); }
    private static void site$18(World w, Particle p, Location l, int c, double x, double y, double z, double s, Particle.DustOptions o) { w.spawnParticle(p, l, c, x, y, z, s, o); }
    private static Color site$12(int r, int g, int b) { return Color.fromRGB(r, g, b); }
    /**
     * Wall-clock milliseconds, subtracted from huntEndTime before dividing by 60000.
     */
    private static long site$19() { return System.currentTimeMillis(); }
    private static int site$20(Location l) { return l.getBlockX(); }
    private static int site$21(Location l) { return l.getBlockY(); }
    private static int site$23(Location l) { return l.getBlockZ(); }
    /**
     * Iterates over Bukkit's collection of players currently online.
     */
    private static Iterator<? extends Player> site$25(java.util.Collection<? extends Player> c) { return c.iterator(); }
    private static boolean site$26(Iterator<?> it) { return it.hasNext(); }
    private static Object site$27(Iterator<?> it) { return it.next(); }
    private static void site$28(Player p, String m) { p.sendMessage(m); }
    private static void site$67(Player p, String m) { p.sendMessage(m); }
    private static void site$74(Player p, String m) { p.sendMessage(m); }
    private static void site$77(Player p, String m) { p.sendMessage(m); }
    private static String site$32(ChatColor c) { return c.toString(); }
    private static String site$33(ChatColor c) { return c.toString(); }
    private static String site$39(ChatColor c) { return c.toString(); }
    private static String site$40(ChatColor c) { return c.toString(); }
    private static String site$47(ChatColor c) { return c.toString(); }
    private static String site$48(ChatColor c) { return c.toString(); }
    private static String site$51(ChatColor c) { return c.toString(); }
    private static String site$56(ChatColor c) { return c.toString(); }
    private static String site$66(ChatColor c) { return c.toString(); }
    private static String site$73(ChatColor c) { return c.toString(); }
    private static StringBuilder site$30(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$31(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$35(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$37(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$38(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$42(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$43(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$44(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$45(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$50(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$53(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$54(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$58(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$62(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$65(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$69(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$71(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$72(StringBuilder b, String s) { return b.append(s); }
    private static StringBuilder site$52(StringBuilder b, int i) { return b.append(i); }
    private static StringBuilder site$57(StringBuilder b, int i) { return b.append(i); }
    private static StringBuilder site$61(StringBuilder b, int i) { return b.append(i); }
    private static StringBuilder site$64(StringBuilder b, long l) { return b.append(l); }
    private static String site$34(StringBuilder b) { return b.toString(); }
    private static String site$41(StringBuilder b) { return b.toString(); }
    private static String site$60(StringBuilder b) { return b.toString(); }
    private static String site$68(StringBuilder b) { return b.toString(); }
    private static String site$75(StringBuilder b) { return b.toString(); }
    private static String site$49(Player p) { return p.getName(); }
    /**
     * Player.playSound is heard only by that player, not by others nearby.
     */
    private static void site$79(Player p, Location l, Sound s, float v, float pitch) { p.playSound(l, s, v, pitch); }
    /**
     * Stops the repeating schedule when the target is missing or offline.
     */
    private static void site$81(HuntTrailTask t) { t.cancel(); }
    private static int site$82(String s) { return s.length(); }
    /**
     * Feeds hashString one char at a time, up to the length taken on the line above.
     */
    private static char site$83(String s, int i) { return s.charAt(i); }
}
