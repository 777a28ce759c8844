/*
 * Runs each /ds job end to end: a test types console lines through ServerTestBase, either verbs
 * such as join, die, put, look and tab or commands sent as the console or as a named player, then
 * checks the printed text and the GameManager state. Every test starts from a new server and
 * temporary folder, so config and players never carry over. twoPlayers puts registered Alice at 0
 * 64 0 and Bob at 100 64 100, and timing checks count ticks at twenty per second, so 30 seconds is
 * 600 ticks.
 */
package net.welnevex.deathswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test for each job the plug-in offers, through the console as a user runs it. */
class JobsTest extends ServerTestBase {

    @Test
    void enableWritesConfigAndLogs_disableStopsTheGame() throws Exception {
        assertTrue(enableLog.contains("[DeathSwap] DeathSwap Enabled!"));
        assertTrue(new File(dir, "plugins/DeathSwap/config.yml").isFile());
        twoPlayers();
        run("/ds start");
        // Shutting down while a game runs calls onDisable, which must end the game and tell the
        // registered players.
        server.shutdown();
        assertFalse(gm.isRunning());
        assertTrue(out().contains("Alice chat: [DeathSwap] Game forcibly stopped."));
    }

    @Test
    void helpListsTheCommands() throws Exception {
        String help = run("/ds help");
        assertTrue(help.contains("--- DeathSwap Commands ---") && help.contains("/ds start | stop | forceswap | item | clear"));
        assertEquals(help, run("/ds"));
    }

    @Test
    void playerJoinLeaveAndList() throws Exception {
        run("join Alice 0 64 0", "join Bob 100 64 100");
        assertTrue(run("/ds player join Alice").contains("console: Added Alice"));
        // With no name given, the command registers the sender, so the reply goes to Bob's chat
        // rather than the console.
        assertTrue(run("Bob /ds player join").contains("Bob chat: Added Bob"));
        // Joining a player who is already registered prints nothing at all.
        assertEquals("", run("/ds player join Alice"));
        String list = run("/ds player list");
        assertTrue(list.contains("- Alice (Score: 0)") && list.contains("- Bob (Score: 0)"));
        assertTrue(run("/ds player leave Alice").contains("Removed Alice"));
        assertEquals(List.of(p("Bob")), gm.getPlayers());
    }

    @Test
    void pointSetRefusesAboveGoalAndRechecksTheWin() throws Exception {
        twoPlayers();
        // The goal is 3 here, so 4 is refused and Alice keeps 0 points.
        assertTrue(run("/ds point set Alice 4").contains("Cannot exceed goal points (3)!"));
        assertEquals(0, gm.getPoint(p("Alice")));
        assertTrue(run("/ds point set Nobody 1").contains("Player not found."));
        assertTrue(run("/ds point set Alice 2").contains("Set Alice's points to 2."));
        assertEquals(2, gm.getPoint(p("Alice")));
        run("/ds start");
        // During a game, setting points rechecks the goal, so reaching 3 makes Alice win and ends
        // the game.
        assertTrue(run("/ds point set Alice 3").contains("Alice title: 🏆 VICTORY 🏆"));
        assertFalse(gm.isRunning());
    }

    @Test
    void configKeysTakeEffectAndAreSaved() throws Exception {
        assertTrue(run("/ds config goalpoint 5").contains("Config [goalpoint] set to [5]."));
        // Each key is written to its own config.yml path, checked below: for example scoreboard on
        // becomes show: true and time set 90s becomes swap-interval: 90.
        run("/ds config scoreboard on", "/ds config winmessage W", "/ds config losemessage L", "/ds config winsubmessage WS",
                "/ds config losesubmessage LS", "/ds config finishmessage false", "/ds config seetime false",
                "/ds config winfireworks false", "/ds config gamemode hardcore", "/ds config validfactor 2", "/ds config time set 90s");
        assertTrue(gm.isShowScoreboard() && gm.isHardcore() && !gm.isSeeTime());
        assertEquals(List.of(5, 2, 90), List.of(gm.getGoalPoint(), gm.getValidFactor(), gm.getSwapInterval()));
        String saved = Files.readString(dir.toPath().resolve("plugins/DeathSwap/config.yml"));
        for (String s : List.of("show: true", "win-title: W", "lose-title: L", "win-subtitle: WS", "lose-subtitle: LS", "finish-show: false",
                "see-time: false", "win-fireworks: false", "hardcore: true", "goal-point: 5", "valid-factor: 2", "swap-interval: 90")) {
            assertTrue(saved.contains(s), s);
        }
        // 5m is read as 300 seconds, and reset after 90s also gives 300.
        run("/ds config time set 5m");
        assertEquals(300, gm.getSwapInterval());
        run("/ds config time set 90s", "/ds config time reset");
        assertEquals(300, gm.getSwapInterval());
        assertTrue(run("/ds config bogus 1").contains("Unknown command"));
    }

    @Test
    void reloadRereadsConfigYml() throws Exception {
        // Reloading right after a set still gives goal 4, so the set value reached the file before
        // reload read it back.
        run("/ds config goalpoint 4", "/ds reload");
        assertEquals(4, gm.getGoalPoint());
        Path config = dir.toPath().resolve("plugins/DeathSwap/config.yml");
        // Editing the file by hand then shows that reload rereads it: goal 7 applies and language
        // ja turns the error text Japanese.
        Files.writeString(config, Files.readString(config).replace("goal-point: 4", "goal-point: 7").replace("language: en", "language: ja"));
        assertTrue(run("/ds reload").contains("Config.yml reloaded successfully!"));
        assertEquals(7, gm.getGoalPoint());
        assertTrue(run("/ds bogus").contains("そのコマンドは存在しません"));
    }

    @Test
    void startPreparesPlayersAndRefusesBadStarts() throws Exception {
        run("join Alice 0 64 0", "/ds player join Alice");
        assertTrue(run("/ds start").contains("At least 2 players required!"));
        run("join Bob 100 64 100", "join Carol 5 64 5", "/ds player join Bob", "/ds config time set 10s");
        // Alice begins as a spectator, and start puts registered players back in survival, while
        // unregistered Carol ends as a spectator.
        p("Alice").setGameMode(GameMode.SPECTATOR);
        assertTrue(run("/ds start").contains("Bob chat: [DeathSwap] Game Started!"));
        assertEquals(List.of(GameMode.SURVIVAL, GameMode.SURVIVAL, GameMode.SPECTATOR),
                List.of(p("Alice").getGameMode(), p("Bob").getGameMode(), p("Carol").getGameMode()));
        assertEquals(true, p("Alice").getWorld().getGameRuleValue(GameRule.DO_IMMEDIATE_RESPAWN));
        assertTrue(run("/ds start").contains("Game is already running!"));
        // The first tick after start shows the full 10 seconds.
        assertTrue(tick(1).contains("Alice action bar: Teleport in 10 seconds"));
    }

    @Test
    void swapTaskCountsDownThenSwaps() throws Exception {
        twoPlayers();
        run("/ds config time set 30s", "/ds start");
        assertTrue(tick(1).contains("Alice action bar: Teleport in 30 seconds"));
        // The full count shows on tick 1, then ticks 2 to 381 print no countdown at all.
        assertFalse(tick(380).contains("Teleport"));
        // Ticks 382 to 581 cover the last ten seconds, 10 down to 1, still before tick 600 when
        // the 30 seconds end.
        String last = tick(200);
        assertTrue(last.contains("Bob action bar: Teleport in 10 seconds") && last.contains("Bob action bar: Teleport in 1 seconds"));
        assertFalse(last.contains("Teleported!"));
        // The next 20 ticks pass tick 600, so the swap runs; with two players Alice lands on Bob's
        // starting point.
        assertTrue(tick(20).contains("Alice action bar: [DeathSwap] Teleported!"));
        assertEquals("100.0 64.0 100.0", p("Alice").getLocation().toString());
    }

    @Test
    void forceSwapSwapsNowAndResetsTheCountdown() throws Exception {
        twoPlayers();
        run("/ds config time set 30s", "/ds start");
        tick(101);
        assertTrue(run("/ds forceswap").contains("Bob action bar: [DeathSwap] Teleported!"));
        assertEquals("0.0 64.0 0.0", p("Bob").getLocation().toString());
        // After the forced swap at about 5 seconds in, the count starts again from the full 30
        // seconds rather than the 25 left.
        assertTrue(tick(20).contains("Teleport in 30 seconds"));
    }

    @Test
    void stopEndsTheGameAndRestoresTheMainScoreboard() throws Exception {
        twoPlayers();
        run("/ds config scoreboard true", "/ds config time set 30s", "/ds start");
        // With the sidebar on, start gives each player a scoreboard other than the main one.
        assertNotSame(Bukkit.getScoreboardManager().getMainScoreboard(), p("Alice").getScoreboard());
        assertTrue(run("/ds stop").contains("Alice chat: [DeathSwap] Game forcibly stopped."));
        assertFalse(gm.isRunning());
        assertSame(Bukkit.getScoreboardManager().getMainScoreboard(), p("Alice").getScoreboard());
        // Forty seconds of ticks print nothing, so the swap task stopped with the game.
        assertEquals("", tick(20 * 40));
    }

    @Test
    void itemInventoryIsGivenAtStart() throws Exception {
        twoPlayers();
        // Alice opens the item inventory, the put verb adds 3 diamonds to it, and start gives its
        // contents to each registered player.
        run("Alice /ds item", "put Alice DIAMOND 3", "/ds start");
        assertEquals("[DIAMOND x3]", items(p("Alice")));
        assertEquals("[DIAMOND x3]", items(p("Bob")));
    }

    @Test
    void clearEmptiesRegisteredPlayersOnly() throws Exception {
        twoPlayers();
        run("join Carol 5 64 5");
        for (String name : List.of("Alice", "Bob", "Carol")) p(name).getInventory().addItem(new ItemStack("BREAD", 1));
        run("/ds clear");
        // Carol is online but not registered, so clear leaves her bread.
        assertEquals(List.of("[]", "[]", "[BREAD x1]"), List.of(items(p("Alice")), items(p("Bob")), items(p("Carol"))));
    }

    @Test
    void deathAfterSwapScoresForThePlaceOwnerWhoWins() throws Exception {
        twoPlayers();
        // Goal 1 and a forced swap put Alice at Bob's starting point.
        run("/ds config goalpoint 1", "/ds start", "/ds forceswap");
        String o = run("die Alice");
        // Dying in the place Bob left scores for Bob, whose single point wins; he gets the victory
        // title and sound, Alice the game-over ones.
        assertTrue(o.contains("Bob title: 🏆 VICTORY 🏆 / You survived!") && o.contains("Bob sound: UI_TOAST_CHALLENGE_COMPLETE"));
        assertTrue(o.contains("Alice title: ☠ GAME OVER ☠ / Defeated...") && o.contains("Alice sound: ENTITY_LIGHTNING_BOLT_THUNDER"));
        // The world here spawns only fireworks, so 5 entities are the five rockets of the win.
        assertEquals(5, p("Bob").getWorld().getEntities().size());
        assertFalse(gm.isRunning());
    }

    @Test
    void hardcoreDeathMakesASpectatorAndTheLastAliveWins() throws Exception {
        twoPlayers();
        run("/ds config gamemode hardcore", "/ds start");
        // In hardcore a death makes Alice a spectator, and Bob, the only one left alive, wins.
        String o = run("die Alice");
        assertEquals(GameMode.SPECTATOR, p("Alice").getGameMode());
        assertTrue(o.contains("Bob title: 🏆 VICTORY 🏆") && o.contains("Alice title: ☠ GAME OVER ☠"));
        assertFalse(gm.isRunning());
    }

    @Test
    void registeredPlayerQuittingAbortsTheGame() throws Exception {
        twoPlayers();
        run("join Carol 5 64 5", "/ds start");
        // Carol is not registered, so her quitting prints nothing and the game goes on.
        assertEquals("", run("quit Carol"));
        assertTrue(gm.isRunning());
        assertTrue(run("quit Alice").contains("Bob chat: [DeathSwap] Game aborted due to player logout."));
        assertFalse(gm.isRunning());
    }

    @Test
    void sidebarShowsTimeAndPoints() throws Exception {
        twoPlayers();
        run("/ds config scoreboard true", "/ds config time set 30s", "/ds start");
        tick(1);
        String look = run("look Alice");
        // After one tick the score 14 line shows 30 seconds left, and each player's line shows
        // points out of goal 3.
        assertTrue(look.contains("Alice sidebar: ☠ Death Swap ☠") && look.contains("Alice sidebar 14: ⏳ Warp in: 30 s"));
        assertTrue(look.contains("Alice sidebar 11:  ▪ Alice » 0 / 3") && look.contains("Alice sidebar 10:  ▪ Bob » 0 / 3"));
    }

    @Test
    void languageSwitchesMessagesAndSidebar() throws Exception {
        run("join Alice 0 64 0", "/ds player join Alice", "/ds config language ja", "/ds config scoreboard true");
        assertTrue(run("look Alice").contains("プレイヤー状況"));
        // fr is not one of the offered languages, and the next error is still Japanese.
        run("/ds config language fr");
        assertTrue(run("/ds bogus").contains("そのコマンドは存在しません"));
        run("/ds config language en", "/ds config scoreboard true");
        assertTrue(run("/ds bogus").contains("Unknown command. Use /ds help.") && run("look Alice").contains("Player Status"));
    }

    @Test
    void tabCompletesTheSubcommands() throws Exception {
        twoPlayers();
        assertTrue(run("tab /ds ").contains("[player, config, point, reload, start, stop, forceswap, item, clear, help]"));
        assertTrue(run("tab Alice /ds player join ").contains("[Alice, Bob]"));
        assertTrue(run("tab /ds config language ").contains("[ja, en]"));
        // list takes no further argument, so nothing is offered.
        assertTrue(run("tab /ds player list ").contains("completions: []"));
    }

    @Test
    void unknownSubcommandIsAnswered() throws Exception {
        assertTrue(run("/ds bogus").contains("console: [DeathSwap] Error: Unknown command. Use /ds help."));
    }

    @Test
    void pauseFreezesAndResumesTheCountdown() throws Exception {
        twoPlayers();
        run("/ds config time set 10s", "/ds start");
        tick(1);
        // Tick 1 shows 10 seconds left; 400 paused ticks print nothing, and 20 ticks after
        // resuming the count reads 9, so the pause froze it.
        plugin.getGameManager().setPaused(true);
        assertEquals("", tick(20 * 20));
        plugin.getGameManager().setPaused(false);
        assertTrue(tick(20).contains("Teleport in 9 seconds"));
    }
}
