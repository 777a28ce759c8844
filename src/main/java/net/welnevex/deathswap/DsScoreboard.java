/*
 * Keeps a private scoreboard with one sidebar objective and rebuilds all of its lines on each
 * update call. update advances an animation counter, clears the old lines, and writes a spacer, an
 * optional countdown, a header and one status line per game player from the top down. It then
 * shows this board to all online players or returns them to the main scoreboard, depending on the
 * game manager's showScoreboard setting.
 */
package net.welnevex.deathswap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public class DsScoreboard {
    private final GameManager gm;
    private final DeathSwap plugin;
    private final Scoreboard board;
    private final Objective obj;
    /**
     * Increased once per update and used to pick the title colour and the header decoration, which
     * repeat every 5 and 3 updates.
     */
    private int tickCount = 0;

    public DsScoreboard(GameManager gm, DeathSwap plugin) {
        this.gm = gm;
        this.plugin = plugin;
        this.board = Bukkit.getScoreboardManager().getNewScoreboard();
        this.obj = board.registerNewObjective("ds_board", Criteria.DUMMY, Component.text("DeathSwap"));
        this.obj.setDisplaySlot(DisplaySlot.SIDEBAR);
    }

    public void update(int timeLeft) {
        tickCount++;
        LanguageManager lm = plugin.getLanguageManager();

        // --- Title Animation ---
        String[] titleColors = {"<red>", "<gold>", "<yellow>", "<light_purple>", "<aqua>"};
        // For example, at tickCount 7 the index is 7 % 5 = 2, so the title is yellow.
        obj.displayName(MiniMessage.miniMessage().deserialize(titleColors[tickCount % titleColors.length] + "<bold>☠ Death Swap ☠</bold>"));

        // Removing every old entry first means lines for players who left, or an old timer value,
        // do not stay on the board.
        for (String entry : board.getEntries()) board.resetScores(entry);
        // Sidebar lines are sorted by score with the highest on top, so counting down from 15
        // keeps them in the order they are written.
        int line = 15;
        setScore(" ", line--);

        // --- Time Section ---
        if (gm.isSeeTime()) {
            String timeColor = "§a";
            // Above 60 seconds the timer is green, from 60 down to 11 it is yellow, and at 10 or
            // less it is bold red; 45 shows yellow.
            if (timeLeft <= 60) timeColor = "§e";
            if (timeLeft <= 10) timeColor = "§c§l";

            setScore(lm.getSbRaw("warp") + timeColor + timeLeft + lm.getSbRaw("sec"), line--);
            setScore("  ", line--);
        }

        // --- Player Section ---
        String[] deco = {"§b»§3»§9»", "§3»§9»§b»", "§9»§b»§3»"};
        setScore(deco[tickCount % deco.length] + " " + lm.getSbRaw("status") + " " + deco[tickCount % deco.length], line--);

        for (Player p : gm.getPlayers()) {
            String status;
            if (gm.isHardcore()) {
                status = p.getGameMode() == GameMode.SPECTATOR ? lm.getSbRaw("dead") : lm.getSbRaw("alive");
            } else {
                // A positive rank shows the rank text; otherwise the line shows the player's
                // points over the goal, such as 2 / 5.
                int rank = gm.getRank(p);
                if (rank > 0) {
                    status = String.format(lm.getSbRaw("rank"), rank);
                } else {
                    status = "§a" + gm.getPoint(p) + " §8/ §f" + gm.getGoalPoint();
                }
            }
            setScore(" §7▪ §b" + p.getName() + " §8» " + status, line--);
        }

        // --- Visibility Logic ---
        if (gm.isShowScoreboard()) {
            // A player's board is replaced only when it differs, which leaves players already on
            // the correct board untouched.
            for (Player p : Bukkit.getOnlinePlayers()) if (p.getScoreboard() != board) p.setScoreboard(board);
        } else {
            for (Player p : Bukkit.getOnlinePlayers()) if (p.getScoreboard() == board) p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    private void setScore(String t, int s) {
        // Scoreboard entries must be unique, so a line equal to an existing one gets §r added
        // until it differs: a second copy gets one, a third gets two.
        String u = t; while (board.getEntries().contains(u)) u += "§r";
        obj.getScore(u).setScore(s);
    }
}
