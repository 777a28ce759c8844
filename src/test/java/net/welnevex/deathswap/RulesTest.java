/*
 * Checks the scoring, ranking and swap rules that the commands rely on, often by setting
 * GameManager state directly, such as the time of the last swap, and by asking whose place each
 * player took rather than assuming a pairing.
 */
package net.welnevex.deathswap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class RulesTest extends ServerTestBase {

    /**
     * Adds Carol at -50 64 20 as a third registered player.
     */
    private void threePlayers() throws Exception {
        twoPlayers();
        run("join Carol -50 64 20", "/ds player join Carol");
    }

    @Test
    void onlyADeathWithinTheWindowAfterASwapScores() throws Exception {
        twoPlayers();
        run("/ds start", "/ds forceswap");
        // A swap 61 seconds ago makes the death score nothing, and one 59 seconds ago gives Bob a
        // point, so the window ends between those two.
        gm.setLastSwapTime(System.currentTimeMillis() - 61_000);
        run("die Alice");
        assertEquals(0, gm.getPoint(p("Bob")));
        gm.setLastSwapTime(System.currentTimeMillis() - 59_000);
        run("die Alice");
        assertEquals(1, gm.getPoint(p("Bob")));
        // One point is short of the goal of 3, so the game goes on.
        assertTrue(gm.isRunning());
    }

    @Test
    void withThreePlayersTheGoalGivesRanksThenSpectatorThenFinalRanks() throws Exception {
        threePlayers();
        run("/ds config goalpoint 1", "/ds config scoreboard true", "/ds start", "/ds forceswap");
        // getLastSwapTarget names whose place Alice took, so the test holds whatever pairing the
        // swap chose.
        Player first = gm.getLastSwapTarget(p("Alice"));
        assertTrue(run("die Alice").contains(first.getName() + " title: Rank 1 / Rank Determined!"));
        // With three players, reaching goal 1 ranks the scorer first; 200 ticks later the count is
        // at 1s, and one more tick makes that player a spectator while the other two play on.
        assertTrue(tick(200).contains(first.getName() + " title:  / [DeathSwap] Spectator mode in... 1s"));
        assertTrue(run("look Alice").contains(first.getName() + " » [Rank 1]"));
        assertEquals(GameMode.SURVIVAL, first.getGameMode());
        tick(1);
        assertEquals(GameMode.SPECTATOR, first.getGameMode());
        assertTrue(gm.isRunning());

        run("/ds forceswap");
        // The victim is the first active player left; the player whose place it took finishes
        // second, the victim third, and the game ends.
        Player victim = gm.getActivePlayers().get(0);
        Player second = gm.getLastSwapTarget(victim);
        String o = run("die " + victim.getName());
        assertTrue(o.contains(first.getName() + " title: Game Over / Final Rank: 1"));
        assertTrue(o.contains(second.getName() + " title: Game Over / Final Rank: 2"));
        assertTrue(o.contains(victim.getName() + " title: Game Over / Final Rank: 3"));
        assertFalse(gm.isRunning());
    }

    @Test
    void hardcoreWithThreePlayersEndsWhenOneIsAlive() throws Exception {
        threePlayers();
        run("/ds config gamemode hardcore", "/ds config scoreboard true", "/ds start", "die Alice");
        tick(1);
        // With one of three dead, two are alive and the game runs; when Bob dies too, Carol is the
        // last alive and wins.
        assertTrue(gm.isRunning());
        String look = run("look Bob");
        assertTrue(look.contains("Alice » [☠ Dead]") && look.contains("Bob » [❤ Alive]"));
        assertTrue(run("die Bob").contains("Carol title: 🏆 VICTORY 🏆"));
        assertFalse(gm.isRunning());
    }

    @Test
    void swapMovesEveryoneToAnothersPlaceWithMomentumFallAndVehicle() throws Exception {
        threePlayers();
        // Bob rides a vehicle with velocity 1 2 3 and fall distance 4; whoever takes his place
        // gets all three, and Bob himself ends on foot.
        run("ride Bob");
        Entity boat = p("Bob").getVehicle();
        p("Bob").setVelocity(new Vector(1, 2, 3));
        p("Bob").setFallDistance(4f);
        Map<Player, String> before = new HashMap<>();
        for (Player p : gm.getPlayers()) before.put(p, p.getLocation().toString());
        run("/ds start");
        String o = run("/ds forceswap");
        for (Player p : gm.getPlayers()) {
            Player target = gm.getLastSwapTarget(p);
            assertNotEquals(p, target);
            assertEquals(before.get(target), p.getLocation().toString());
            assertTrue(o.contains(p.getName() + " chat: [DeathSwap] Swapped with " + target.getName() + "!"));
            if (target == p("Bob")) {
                assertEquals(List.of(new Vector(1, 2, 3), 4f), List.of(p.getVelocity(), p.getFallDistance()));
                assertSame(boat, p.getVehicle());
            }
        }
        assertNull(p("Bob").getVehicle());
    }

    @Test
    void swapWithFewerThanTwoActivePlayersMovesNobody() throws Exception {
        twoPlayers();
        // Once Bob leaves, one active player is left, so the forced swap leaves Alice at her
        // start.
        run("/ds start", "/ds player leave Bob", "/ds forceswap");
        assertEquals("0.0 64.0 0.0", p("Alice").getLocation().toString());
    }

    @Test
    void customWinAndLoseTextsReplaceTheDefaultsAndFinishMessageFalseSendsNoTitle() throws Exception {
        twoPlayers();
        // The gold tag is read as markup and drops out of the plain title; Better_luck has no
        // space because console words split on spaces.
        run("/ds config winmessage <gold>Champion", "/ds config losesubmessage Better_luck", "/ds config goalpoint 1", "/ds start");
        String o = run("/ds point set Alice 1");
        assertTrue(o.contains("Alice title: Champion / You survived!") && o.contains("Bob title: ☠ GAME OVER ☠ / Better_luck"));
        // With finishmessage false, the next game ends with no title sent at all.
        run("/ds config finishmessage false", "/ds start");
        assertFalse(run("/ds point set Alice 1").contains("title"));
        assertFalse(gm.isRunning());
    }

    @Test
    void seeTimeFalseHidesTheCountdown() throws Exception {
        twoPlayers();
        run("/ds config seetime false", "/ds config time set 10s", "/ds start");
        // 200 ticks are the whole 10 seconds, and none of them shows the countdown.
        assertFalse(tick(200).contains("Teleport in"));
    }
}
