/*
 * Tests the quest manager, the saved challenge tasks, the cure area, the combo freeze, the armour
 * challenge reward, the removal of coloured names and fall immunity after the explosion. Before
 * each test, config.yml gets a saved-challenges map from player ids to task names, and then the
 * server starts. Players join by name and get ids from id, so the saved entries match them.
 * assertNoFailures looks only at warning or severe log lines that name these jobs' parts.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.StandInServer;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evrolor.eternalMain.prestigeEvent.managers.IIIllIIlIIlIIIl;
import com.evrolor.eternalMain.prestigeEvent.managers.llIlllIIlIlllll;

class QuestJobsTest {
    @TempDir
    File dataRoot;
    StandInServer server;
    PrestigeEvent plugin;

    /** Saved challenge tasks: Ben cure, Cara no-armor, and two entries that are skipped. */
    @BeforeEach
    void start() throws Exception {
        Path config = dataRoot.toPath().resolve("PrestigeEvent/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "saved-challenges:\n  '" + id("Ben") + "': cure\n  '" + id("Cara")
                + "': no-armor\n  not-a-uuid: cure\n  '" + id("Anna") + "': fly\n");
        server = StandInServer.start(dataRoot);
        plugin = (PrestigeEvent) server.plugin();
    }

    static String id(String name) {
        // Builds a version 3 UUID from the MD5 of "OfflinePlayer:" plus the name in UTF-8;
        // HuntJobsTest uses it too.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    long count(Player player, String entry) {
        // Counts whole entries equal to the given text, unlike the prefix counts in the other
        // tests, so "chat §7" matches only that exact line.
        return player.received.stream().filter(entry::equals).count();
    }

    /** No task or handler of these jobs failed (other issues' tasks are not checked here). */
    void assertNoFailures() {
        // A line fails the test only if it matches both patterns: a WARNING or SEVERE level, and
        // one of the listed names.
        List<String> failures = server.log().stream().filter(line -> line.matches(".*(WARNING|SEVERE).*")
                && line.matches(".*(Quest|Greed|ColoredName|listeners|Event PlayerJoin|Event EntityDamage|Event Inventory).*"))
                .toList();
        assertEquals(List.of(), failures);
    }

    @Test
    void questsAreAssignedOnePlayerARunWhenTheChallengeCheckAllows() {
        Player anna = server.join("Anna");
        Player ben = server.join("Ben");
        // Ben holds the saved cure challenge and gets no quest; Anna gets one, announced once with
        // beam and 30.
        plugin.getQuestManager().startQuests(List.of(ben, anna));
        server.tick(30);
        assertNull(plugin.getQuestManager().getActiveQuest(ben));
        assertNotNull(plugin.getQuestManager().getActiveQuest(anna));
        assertEquals(1, count(anna, "chat §aQuest: beam (30)"));
        assertNoFailures();
    }

    @Test
    void questTickDropsTheQuestOfAPlayerWhoLeft() {
        Player anna = server.join("Anna");
        plugin.getQuestManager().startQuests(List.of(anna));
        server.tick(2);
        assertNotNull(plugin.getQuestManager().getActiveQuest(anna));
        server.quit("Anna");
        server.tick(20);
        assertNull(plugin.getQuestManager().getActiveQuest(anna));
        assertNoFailures();
    }

    @Test
    void questProgressesOnceASecond() {
        Player anna = server.join("Anna");
        plugin.getQuestManager().startQuests(List.of(anna));
        server.tick(100);
        assertTrue(anna.received.contains("exp 0.03") && anna.received.contains("exp 0.13"), anna.received.toString());
        assertNoFailures();
    }

    @Test
    void aDoneQuestGivesAGreedPieceAndItsWarnings() {
        Player anna = server.join("Anna");
        plugin.getQuestManager().startQuests(List.of(anna));
        server.tick(2);
        // Passing the full amount of 30 for "beam" at once finishes the quest, and progressQuest
        // reports true.
        assertTrue(plugin.getQuestManager().progressQuest(anna, "", "beam", 30));
        server.tick(20);
        // The first greed warning is found by its index, and the entries just before and after it
        // must both be empty chat lines.
        int warning = anna.received.indexOf("chat " + llIlllIIlIlllll.GREED_WARNINGS[0]);
        assertEquals(List.of("chat ", "chat " + llIlllIIlIlllll.GREED_WARNINGS[0], "chat "),
                anna.received.subList(warning - 1, warning + 2));
        assertNoFailures();
    }

    @Test
    void theCureAreaHealsVillagersTakesItemsAndMessagesEveryThreeSeconds() throws Exception {
        Player ben = server.join("Ben");
        Player cara = server.join("Cara");
        Villager villager = server.world("world").spawn(new Location(server.world("world"), 1, 64, 1), Villager.class);
        villager.setHealth(5);
        // A hurt villager and a dropped diamond are placed at (1, 64, 1), within reach of Ben's
        // cure area.
        Item item = server.world("world").dropItem(new Location(server.world("world"), 1, 64, 1),
                new ItemStack(Material.DIAMOND));
        server.tick(100);
        assertEquals(20.0, villager.getHealth());
        assertTrue(item.isDead());
        assertEquals(1, count(ben, "chat §aThe beam cures you."));
        // The three-second message gap is measured on the wall clock, not in ticks: 100 ticks gave
        // Ben one message, and a second arrives only after a real 3.1-second sleep; Cara, saved
        // with no-armor, gets none.
        Thread.sleep(3100);
        server.tick(20);
        assertEquals(2, count(ben, "chat §aThe beam cures you."));
        assertEquals(0, count(cara, "chat §aThe beam cures you."));
        assertNoFailures();
    }

    @Test
    void everyThirdComboHitFreezesTheTargetUntilItsTimeIsUpOrItIsPushedAway() {
        server.join("Anna").getInventory().setLeggings(new ItemStack(Material.IRON_LEGGINGS));
        Player ben = server.join("Ben");
        server.move("Anna", 100.5, 64, 0.5);
        server.move("Ben", 100.5, 64, 0.5);
        for (int hit = 0; hit < 3; hit++) {
            // Three hits from Anna, who wears iron leggings, set Ben's freeze ticks to 60 by the
            // next tick.
            server.hit("Anna", "Ben", 1);
        }
        server.tick(1);
        assertEquals(60, ben.getFreezeTicks());
        // A one-block step is undone within two ticks, leaving Ben within 0.1 of x = 100.5; once
        // the 60 ticks are over, the same step stays.
        server.move("Ben", 101.5, 64, 0.5);
        server.tick(2);
        assertTrue(ben.getLocation().distance(new Location(server.world("world"), 100.5, 64, 0.5)) < 0.1);
        server.tick(60);
        server.move("Ben", 101.5, 64, 0.5);
        server.tick(4);
        assertEquals(101.5, ben.getLocation().getX());

        for (int hit = 0; hit < 3; hit++) {
            server.hit("Anna", "Ben", 1);
        }
        server.tick(1);
        // During a second freeze, a jump to x = 105, 4.5 blocks away, is left in place.
        server.move("Ben", 105, 64, 0.5);
        server.tick(10);
        assertEquals(105.0, ben.getLocation().getX());
        assertNoFailures();
    }

    @Test
    void theComboResetsOnlyWhenNoFurtherHitCame() {
        Player anna = server.join("Anna");
        anna.getInventory().setLeggings(new ItemStack(Material.IRON_LEGGINGS));
        server.join("Ben");
        server.hit("Anna", "Ben", 1);
        server.tick(20);
        // The second hit at tick 20 restarts the wait: there is no reset line by tick 41, which is
        // 41 ticks after the first hit, but there is one by tick 61.
        server.hit("Anna", "Ben", 1);
        server.tick(21);
        assertEquals(0, count(anna, "chat §7"));
        server.tick(20);
        assertEquals(1, count(anna, "chat §7"));
        assertNoFailures();
    }

    @Test
    void takingOffTheArmourClearsTheChallengeAndRewardsOnce() {
        Player cara = server.join("Cara");
        server.armor("Cara", "LEGGINGS", Material.IRON_LEGGINGS);
        server.tick(2);
        assertFalse(cara.getInventory().contains(Material.DIAMOND));
        server.armor("Cara", "LEGGINGS", null);
        server.tick(2);
        // Taking the leggings off twice gives the diamond and the bold reward line only once, and
        // clears the NO_ARMOR_TASK of IIIllIIlIIlIIIl.
        server.armor("Cara", "LEGGINGS", null);
        server.tick(2);
        assertTrue(cara.getInventory().contains(Material.DIAMOND));
        assertFalse(plugin.getChallengeTaskManager().hasTask(cara, IIIllIIlIIlIIIl.NO_ARMOR_TASK));
        assertEquals(1, count(cara, "chat §a§l"));
        assertNoFailures();
    }

    @Test
    void colouredNamesAreRemovedAndTheFollowUpRemovesNewOnes() {
        Player anna = server.join("Anna");
        // With a delay of 1, the name is removed after one tick, and a name coloured afterwards is
        // removed by a follow-up within 60 ticks.
        plugin.getColoredNameManager().scheduleRemoval(1);
        server.tick(1);
        assertNoFailures();
        assertEquals(1, count(anna, "list name Anna"));
        assertTrue(anna.received.stream().anyMatch(entry -> entry.startsWith("chat ")));
        anna.setPlayerListName("§cAnna");
        server.tick(60);
        assertEquals(2, count(anna, "list name Anna"));
        assertNoFailures();
    }

    @Test
    void playersImmuneAfterTheExplosionTakeNoFallDamage() {
        Player anna = server.join("Anna");
        server.join("Ben");
        // fallDamageImmunePlayers is reachable from here, so adding an id by hand gives the
        // immunity without an explosion.
        plugin.getExplosionManager().fallDamageImmunePlayers.add(anna.getUniqueId());
        assertTrue(server.fall("Anna", 4).isCancelled());
        assertFalse(server.fall("Ben", 4).isCancelled());
        assertNoFailures();
    }
}
