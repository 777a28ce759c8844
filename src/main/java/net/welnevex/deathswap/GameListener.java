/*
 * Reacts to deaths and logouts of listed players while a game is running. In hardcore mode the
 * dead player becomes a spectator and the win condition is checked. In point mode, a death soon
 * enough after the last swap gives a point to the victim's swap partner before the win check. A
 * listed player who quits ends the game for everyone.
 */
package net.welnevex.deathswap;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class GameListener implements Listener {
    private final DeathSwap plugin;

    private final GameManager gm;

    public GameListener(DeathSwap plugin) {
        this.plugin = plugin;
        this.gm = plugin.getGameManager();
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        if (!gm.isRunning()) return;
        Player victim = e.getEntity();
        if (!gm.getPlayers().contains(victim)) return;

        // hardcore(最後の一人)
        if (gm.isHardcore()) {
            victim.setGameMode(GameMode.SPECTATOR);
            gm.checkWinCondition();

        }
        // point(スワップ直後の死亡のみ、スワップ相手に加点)
        else {
            // The elapsed time is truncated to whole seconds, so 30.9 seconds counts as 30.
            long secondsSinceSwap = (System.currentTimeMillis() - gm.getLastSwapTime()) / 1000;
            // The window is the swap interval divided by the valid factor, using integer division:
            // with 300 and 10 it is 30 seconds, so a death at 30 seconds scores and one at 31 does
            // not.
            if (secondsSinceSwap <= gm.getSwapInterval() / gm.getValidFactor()) {
                Player killer = gm.getLastSwapTarget(victim);
                // The partner earns a point only if it is still a listed game player.
                if (killer != null && gm.getPlayers().contains(killer)) {
                    gm.addPoint(killer);
                }
                // Deaths outside the window neither score nor trigger a win check.
                gm.checkWinCondition();
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        if (gm.isRunning() && gm.getPlayers().contains(e.getPlayer())) {
            // The abort message is broadcast before stopping, so players see why the game ended.
            plugin.getLanguageManager().broadcast("logout_abort");
            gm.stopGame(false);
        }
    }
}
