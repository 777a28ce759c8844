/*
 * Holds the state of one death swap match: the enrolled players, their points, the order in which
 * they reach the goal, the last swap pairings, and the settings read from the plugin config.
 * startGame resets that state, prepares every online player, and starts a SwapTask that repeats
 * every 20 ticks. checkWinCondition decides from points, or from game modes in hardcore mode,
 * whether the match ends, shows the results, and calls stopGame(true). Each setter changes its
 * field and writes the value to the config at once, so the settings survive a reload through
 * loadConfig.
 */
package net.welnevex.deathswap;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class GameManager {

    private final DeathSwap plugin;
    private boolean isRunning = false;
    private boolean isPaused = false;

    private boolean showScoreboard;
    private boolean seeTime;


    private boolean showFinishMessage;
    private boolean winFireworks;

    private int swapInterval;
    private int goalPoint;
    private int validFactor;

    private boolean isHardcore;
    private String winMessage;
    private String loseMessage;
    private String winSubMessage;
    private String loseSubMessage;

    /**
     * Enrolment order matters: when several players qualify at once, the one earlier in this list
     * wins or takes the better rank.
     */
    private final List<Player> players = new ArrayList<>();
    /**
     * Keyed by UUID while the other collections hold Player objects; a missing entry reads as zero
     * through getPoint.
     */
    private final Map<UUID, Integer> points = new HashMap<>();
    /**
     * Not final because setLastSwaps replaces the whole map with a copy rather than filling this
     * one.
     */
    private Map<Player, Player> lastSwaps = new HashMap<>();
    /**
     * Players in the order they reached the goal, so index plus one is the rank shown by getRank.
     */
    private final List<Player> rankedPlayers = new ArrayList<>();

    /**
     * Template inventory whose non-empty slots are cloned into each participant's inventory when a
     * match starts.
     */
    private final Inventory distributionInventory;
    private SwapTask currentTask;
    /**
     * Milliseconds since the epoch; set when the match starts and afterwards only through
     * setLastSwapTime.
     */
    private long lastSwapTime = 0;

    private final DsScoreboard scoreboard;

    public GameManager(DeathSwap plugin) {
        this.plugin = plugin;

        // A null holder gives an inventory with no owner; 27 slots make three rows.
        this.distributionInventory = Bukkit.createInventory(null, 27, Component.text("DeathSwap Items"));
        this.scoreboard = new DsScoreboard(this, plugin);

        loadConfig();
    }

    public void loadConfig() {
        this.showScoreboard = plugin.getConfig().getBoolean("scoreboard.show", false);
        this.seeTime = plugin.getConfig().getBoolean("scoreboard.see-time", true);

        this.swapInterval = plugin.getConfig().getInt("game.swap-interval", 300);
        this.goalPoint = plugin.getConfig().getInt("game.goal-point", 3);
        this.validFactor = plugin.getConfig().getInt("game.valid-factor", 5);
        this.isHardcore = plugin.getConfig().getBoolean("game.hardcore", false);

        this.showFinishMessage = plugin.getConfig().getBoolean("messages.finish-show", true);
        this.winFireworks = plugin.getConfig().getBoolean("messages.win-fireworks", true);

        // An empty string is stored as null so that celebrateWinner and sendLose fall back to the
        // language messages; the setters write null back as "" to keep that round trip.
        String wt = plugin.getConfig().getString("messages.win-title", "");
        this.winMessage = (wt.isEmpty()) ? null : wt;

        String ws = plugin.getConfig().getString("messages.win-subtitle", "");
        this.winSubMessage = (ws.isEmpty()) ? null : ws;

        String lt = plugin.getConfig().getString("messages.lose-title", "");
        this.loseMessage = (lt.isEmpty()) ? null : lt;

        String ls = plugin.getConfig().getString("messages.lose-subtitle", "");
        this.loseSubMessage = (ls.isEmpty()) ? null : ls;
    }



    /**
     * Returns false without changing anything when fewer than two players are enrolled or a match
     * is already running.
     */
    public boolean startGame() {
        if (players.size() < 2) return false;
        if (isRunning) return false;
        isRunning = true;
        isPaused = false;
        lastSwapTime = System.currentTimeMillis();

        // Per-match state is cleared here, so ranks, swap pairings and points from an earlier
        // match never carry over.
        lastSwaps.clear();
        rankedPlayers.clear();
        points.clear();

        // Loops over online players rather than the enrolled list: enrolled players who are
        // offline are skipped, and every online player who is not enrolled becomes a spectator.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (players.contains(p)) {
                points.put(p.getUniqueId(), 0);

                p.setGameMode(GameMode.SURVIVAL);
                // The game rule is set on each participant's own world, so every world that holds
                // a participant gets immediate respawn.
                p.getWorld().setGameRule(GameRule.DO_IMMEDIATE_RESPAWN, true);

                p.getInventory().clear();
                for (ItemStack item : distributionInventory.getContents()) {
                    // Each player gets a clone, so no two inventories share the template's stacks.
                    if (item != null) p.getInventory().addItem(item.clone());
                }

            } else {
                p.setGameMode(GameMode.SPECTATOR);
            }
        }

        plugin.getLanguageManager().broadcast("game_start");
        currentTask = new SwapTask(plugin, this);
        // No delay and a period of 20 ticks, so the task first runs at once and then about once
        // per second.
        currentTask.runTaskTimer(plugin, 0L, 20L);

        return true;
    }


    /**
     * natural is true when checkWinCondition ends the match, which suppresses the stop broadcast;
     * game modes, points and inventories are left as they are.
     */
    public void stopGame(boolean natural) {
        isRunning = false;
        if (currentTask != null) {
            currentTask.cancel();
        }
        if (!natural) {
            plugin.getLanguageManager().broadcast("game_stop");
        }

        for (Player p : players) {
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    /**
     * Two rule sets. With two or fewer players: in points mode, say goal 3 with A at 3 and B at 2,
     * alive is [A] and A wins; if both reach 3, the one earlier in players wins. In hardcore mode
     * the match ends once at most one player is not a spectator, and with none left nobody is
     * celebrated.
     */
    public void checkWinCondition() {
        if (players.size() <= 2) {

            List<Player> alive = new ArrayList<>();
            for (Player p : players) {
                if (isHardcore) {
                    // Alive means not spectating
                    if (p.getGameMode() != GameMode.SPECTATOR) alive.add(p);
                } else {
                    // Meet the target point
                    if (getPoint(p) >= goalPoint) alive.add(p);
                }
            }

            if (isHardcore) {
                if (alive.size() <= 1) {
                    if (alive.size() == 1) celebrateWinner(alive.get(0));
                    for (Player p : players) if (!alive.contains(p)) sendLose(p);
                    stopGame(true);
                }
            } else {
                if (!alive.isEmpty()) {
                    Player winner = alive.get(0);
                    celebrateWinner(winner);

                    for (Player p : players) {
                        if (!p.equals(winner)) sendLose(p);
                    }

                    stopGame(true);
                }
            }

        } else {

            // With more than two players in hardcore mode, the last non-spectator is celebrated,
            // but losers receive no defeat title.
            if (isHardcore) {
                List<Player> alive = new ArrayList<>();
                for (Player p : players) if (p.getGameMode() != GameMode.SPECTATOR) alive.add(p);

                if (alive.size() <= 1) {
                    if (alive.size() == 1) celebrateWinner(alive.get(0));
                    stopGame(true);
                }
                return;
            }
            // Points mode with three or more players ranks each player when they first reach the
            // goal. Example with four players and goal 3: A, B and C reach it and take ranks 1 to
            // 3, activeCount becomes 4 - 3 = 1, D is appended as rank 4, every player sees a final
            // title, and the match stops.
            for (Player p : players) {
                if (!rankedPlayers.contains(p) && getPoint(p) >= goalPoint) {
                    rankedPlayers.add(p);
                    int rank = rankedPlayers.size();

                    Component t = plugin.getLanguageManager().getMsg("rank_determined_title", String.valueOf(rank));
                    Component s = plugin.getLanguageManager().getMsg("rank_determined_sub");
                    p.showTitle(Title.title(t, s));
                    if (winFireworks) spawnFireworks(p);

                    startSpectatorTransition(p);
                }
            }

            int activeCount = players.size() - rankedPlayers.size();

            if (activeCount <= 1) {
                // Only the first unranked player is appended; when activeCount is already 0,
                // nobody is added.
                for (Player p : players) {
                    if (!rankedPlayers.contains(p)) {
                        rankedPlayers.add(p);
                        break;
                    }
                }

                for (int i = 0; i < rankedPlayers.size(); i++) {
                    Player p = rankedPlayers.get(i);
                    int rank = i + 1;
                    Component t = plugin.getLanguageManager().getMsg("final_rank_title");
                    Component s = plugin.getLanguageManager().getMsg("final_rank_sub", String.valueOf(rank));
                    p.showTitle(Title.title(t, s));
                    if (winFireworks) spawnFireworks(p);
                }
                stopGame(true);
            }
        }
    }

    /**
     * The timer runs at once and then every 20 ticks with timeLeft counting 10, 9 and so on: at 5
     * to 1 it shows a countdown, and at 0, about ten seconds in, it switches the player to
     * spectator. If the match has stopped or the player was removed by then, it cancels without
     * changing the game mode, so a player ranked in the final check stays as they are.
     */
    private void startSpectatorTransition(Player p) {
        new BukkitRunnable() {
            int timeLeft = 10;
            @Override
            public void run() {
                if (!isRunning || !players.contains(p)) {
                    cancel();
                    return;
                }

                if (timeLeft <= 5 && timeLeft > 0) {
                    Component sub = plugin.getLanguageManager().getMsg("spectator_countdown", String.valueOf(timeLeft));
                    // Zero fade-in, one second of display and a 200 ms fade-out, so each countdown
                    // title is replaced by the next before it lingers.
                    p.showTitle(Title.title(Component.empty(), sub,
                            Title.Times.times(Duration.ZERO, Duration.ofSeconds(1), Duration.ofMillis(200))));
                } else if (timeLeft == 0) {
                    p.setGameMode(GameMode.SPECTATOR);
                    cancel();
                }

                timeLeft--;
            }
        }.runTaskTimer(plugin, 0, 20L);
    }

    private void sendLose(Player p) {
        if (showFinishMessage) {
            // Configured text is parsed when set; otherwise the language keys are used.
            Component t = (loseMessage == null) ? plugin.getLanguageManager().getMsg("defeat_title") : plugin.getLanguageManager().parse(loseMessage);
            Component s = (loseSubMessage == null) ? plugin.getLanguageManager().getMsg("defeat_sub") : plugin.getLanguageManager().parse(loseSubMessage);
            p.showTitle(Title.title(t, s));
            p.playSound(p.getLocation(), Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 1f, 1f);
        }
    }

    private void celebrateWinner(Player winner) {
        if (!showFinishMessage) return;

        Component t;
        Component s;

        if (winMessage != null) t = plugin.getLanguageManager().parse(winMessage);
        else t = plugin.getLanguageManager().getMsg("victory_title");

        if (winSubMessage != null) s = plugin.getLanguageManager().parse(winSubMessage);
        else s = plugin.getLanguageManager().getMsg("victory_sub");

        winner.showTitle(Title.title(t, s));
        winner.playSound(winner.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);

        if (winFireworks) {
            spawnFireworks(winner);
        }
    }

    private void spawnFireworks(Player p) {
        Random rnd = new Random();
        // Five rockets at x and z offsets from nextInt(6) - 3, which is -3 to 2, each placed one
        // block above the highest block in its column so it does not spawn inside the ground.
        for (int i = 0; i < 5; i++) {
            Location loc = p.getLocation().clone().add(rnd.nextInt(6) - 3, 0, rnd.nextInt(6) - 3);
            loc.setY(loc.getWorld().getHighestBlockYAt(loc) + 1);
            Firework fw = (Firework) loc.getWorld().spawnEntity(loc, EntityType.FIREWORK_ROCKET);
            FireworkMeta meta = fw.getFireworkMeta();
            // nextInt(255) yields 0 to 254 for each colour channel.
            meta.addEffect(FireworkEffect.builder().withColor(Color.fromRGB(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255))).with(FireworkEffect.Type.BALL_LARGE).build());
            meta.setPower(1);
            fw.setFireworkMeta(meta);
        }
    }

    /**
     * Returns false for a player already enrolled; a new player starts at zero points.
     */
    public boolean addPlayer(Player p) {
        if (!players.contains(p)) {
            players.add(p);
            points.put(p.getUniqueId(), 0);
            return true;
        }
        return false;
    }

    /**
     * Players ranked after the removed one move up one rank, because rank comes from the list
     * index. lastSwaps is left unchanged.
     */
    public void removePlayer(Player p) {
        players.remove(p);
        points.remove(p.getUniqueId());
        rankedPlayers.remove(p);
    }

    public List<Player> getPlayers() {
        return players;
    }

    public List<Player> getActivePlayers() {
        // With two or fewer players, the live players list itself is returned, since that mode
        // does no ranking; otherwise it returns a new list of the unranked players.
        if (players.size() <= 2) return players;
        List<Player> active = new ArrayList<>();
        for (Player p : players) {
            if (!rankedPlayers.contains(p)) active.add(p);
        }
        return active;
    }

    /**
     * Ranks start at 1; 0 means the player has not been ranked.
     */
    public int getRank(Player p) {
        if (rankedPlayers.contains(p)) {
            return rankedPlayers.indexOf(p) + 1;
        }
        return 0;
    }

    public void addPoint(Player p) {
        UUID u = p.getUniqueId();
        // Creates an entry with 1 even for a player with no entry, unlike setPoint.
        points.put(u, points.getOrDefault(u, 0) + 1);
    }

    public int getPoint(Player p) {
        return points.getOrDefault(p.getUniqueId(), 0);
    }

    public void setPoint(Player p, int c) {
        // Only players that already have an entry are updated, so this never enrols anyone.
        if (points.containsKey(p.getUniqueId())) points.put(p.getUniqueId(), c);
    }

    public void setLastSwaps(Map<Player, Player> targets) {
        // Copied, so later changes to the caller's map do not affect lookups here.
        this.lastSwaps = new HashMap<>(targets);
    }

    public Player getLastSwapTarget(Player victim) {
        // Returns null when the victim has no recorded target.
        return lastSwaps.get(victim);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean p) {
        isPaused = p;
    }

    public int getSwapInterval() {
        return swapInterval;
    }

    public void setSwapInterval(int i) {
        this.swapInterval = i;
        plugin.getConfig().set("game.swap-interval", i);
        plugin.saveConfig();
    }

    public int getGoalPoint() {
        return goalPoint;
    }

    public void setGoalPoint(int g) {
        this.goalPoint = g;
        plugin.getConfig().set("game.goal-point", g);
        plugin.saveConfig();
    }

    public int getValidFactor() {
        return validFactor;
    }

    public void setValidFactor(int f) {
        this.validFactor = f;
        plugin.getConfig().set("game.valid-factor", f);
        plugin.saveConfig();
    }

    public boolean isHardcore() {
        return isHardcore;
    }

    public void setHardcore(boolean h) {
        this.isHardcore = h;
        plugin.getConfig().set("game.hardcore", h);
        plugin.saveConfig();
    }

    public boolean isShowScoreboard() {
        return showScoreboard;
    }

    public void setShowScoreboard(boolean s) {
        this.showScoreboard = s;
        plugin.getConfig().set("scoreboard.show", s);
        plugin.saveConfig();
    }

    public boolean isSeeTime() {
        return seeTime;
    }

    public void setSeeTime(boolean s) {
        this.seeTime = s;
        plugin.getConfig().set("scoreboard.see-time", s);
        plugin.saveConfig();
    }

    public void setFinishMessage(boolean s) {
        this.showFinishMessage = s;
        plugin.getConfig().set("messages.finish-show", s);
        plugin.saveConfig();
    }

    public void setWinFireworks(boolean s) {
        this.winFireworks = s;
        plugin.getConfig().set("messages.win-fireworks", s);
        plugin.saveConfig();
    }

    public void setWinMessage(String m) {
        this.winMessage = m;
        // Null is saved as "" because loadConfig turns an empty string back into null.
        plugin.getConfig().set("messages.win-title", (m == null) ? "" : m);
        plugin.saveConfig();
    }

    public void setLoseMessage(String m) {
        this.loseMessage = m;
        plugin.getConfig().set("messages.lose-title", (m == null) ? "" : m);
        plugin.saveConfig();
    }

    public void setWinSubMessage(String m) {
        this.winSubMessage = m;
        plugin.getConfig().set("messages.win-subtitle", (m == null) ? "" : m);
        plugin.saveConfig();
    }

    public void setLoseSubMessage(String m) {
        this.loseSubMessage = m;
        plugin.getConfig().set("messages.lose-subtitle", (m == null) ? "" : m);
        plugin.saveConfig();
    }

    public long getLastSwapTime() {
        return lastSwapTime;
    }

    public void setLastSwapTime(long t) {
        this.lastSwapTime = t;
    }

    public SwapTask getCurrentTask() {
        return currentTask;
    }

    public Inventory getDistributionInventory() {
        return distributionInventory;
    }

    public DsScoreboard getScoreboard() {
        return scoreboard;
    }
}
