/*
 * Counts down to each swap and then performs it. Every run refreshes the scoreboard, then, unless
 * the game is paused, either lowers timeLeft by one, with sound and action-bar warnings near the
 * end, or swaps all active players at zero and restarts from the manager's interval. forceSwap
 * does the same swap and reset on demand.
 */
package net.welnevex.deathswap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SwapTask extends BukkitRunnable {
    private final DeathSwap plugin;
    private final GameManager gm;
    private int timeLeft;

    public SwapTask(DeathSwap plugin, GameManager gm) {
        this.plugin = plugin;
        this.gm = gm;
        this.timeLeft = gm.getSwapInterval();
    }

    @Override
    public void run() {
        // Runs before the pause check, so the scoreboard keeps showing the frozen time while
        // paused.
        gm.getScoreboard().update(timeLeft);

        if (gm.isPaused()) return;

        // With an interval of 60 the count goes 60 down to 0, so the swap happens on the 61st run;
        // warnings fire at 30 and from 10 to 1, not at 0.
        if (timeLeft <= 0) {
            executeSwap();
            timeLeft = gm.getSwapInterval();
            gm.setLastSwapTime(System.currentTimeMillis());
        } else {
            if (gm.isSeeTime() && (timeLeft <= 10 || timeLeft == 30)) {
                Component m = plugin.getLanguageManager().getMsg("countdown", String.valueOf(timeLeft));
                for (Player p : gm.getActivePlayers()) {
                    p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 1);
                    p.sendActionBar(m);
                }
            }
            timeLeft--;
        }
    }

    public void forceSwap() {
        executeSwap();
        timeLeft = gm.getSwapInterval();
        gm.setLastSwapTime(System.currentTimeMillis());
    }

    private void executeSwap() {
        List<Player> ps = gm.getActivePlayers();
        if (ps.size() < 2) return;

        Map<Player, Location> locs = new HashMap<>();
        Map<Player, Vector> vels = new HashMap<>();
        Map<Player, Float> falls = new HashMap<>();
        Map<Player, Vehicle> vehicles = new HashMap<>();

        // All positions and motion are captured before any teleport starts, so each player gets
        // the spot another held at this moment.
        for (Player p : ps) {
            p.closeInventory();
            p.setGliding(false);
            if (p.isInsideVehicle() && p.getVehicle() instanceof Vehicle v) {
                vehicles.put(p, v);
                p.leaveVehicle();
            }
            locs.put(p, p.getLocation());
            vels.put(p, p.getVelocity());
            falls.put(p, p.getFallDistance());
        }

        List<Player> shuffled = new ArrayList<>(ps);
        Collections.shuffle(shuffled);
        Map<Player, Player> targets = new HashMap<>();

        // シャッフル順で次のプレイヤーの位置へ移動させる（循環）
        for (int i = 0; i < shuffled.size(); i++) {
            // Linking each player to the next and the last to the first forms one cycle, so nobody
            // lands on their own spot: for [B, A, C], B goes to A's spot, A to C's and C to B's.
            targets.put(shuffled.get(i), shuffled.get((i + 1) % shuffled.size()));
        }

        gm.setLastSwaps(targets);

        for (Player p : ps) {
            Player target = targets.get(p);
            // Only a successful teleport hands over the target's velocity, fall distance and
            // vehicle.
            p.teleportAsync(locs.get(target)).thenAccept(s -> {
                if (s) {
                    p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                    p.setVelocity(vels.get(target));
                    p.setFallDistance(falls.get(target));
                    if (vehicles.containsKey(target)) vehicles.get(target).addPassenger(p);

                    p.sendActionBar(plugin.getLanguageManager().getMsg("teleported"));
                    if (ps.size() >= 3) {
                        p.sendMessage(plugin.getLanguageManager().getMsg("swapped_with", target.getName()));
                    }
                }
            });
        }
    }
}
