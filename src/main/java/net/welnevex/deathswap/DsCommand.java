/*
 * Handles every /ds subcommand by its first argument, matched without case, and passes the work to
 * the game manager, with messages taken mostly from the language manager. The config subcommand
 * goes to handleConfig, which changes one setting and then echoes the key and the value it
 * applied. onTabComplete suggests the same words by argument position. onCommand always returns
 * true, so Bukkit never prints the command's usage text.
 */
package net.welnevex.deathswap;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class DsCommand implements CommandExecutor, TabCompleter {
    private final DeathSwap plugin;

    /**
     * This is captured once at construction, so it refers to the manager created in onEnable;
     * reload updates that same object through loadConfig.
     */
    private final GameManager gm;

    public DsCommand(DeathSwap plugin) {
        this.plugin = plugin;
        this.gm = plugin.getGameManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments or help, fixed help lines are printed directly instead of being looked
        // up in the language file.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sender.sendMessage("§e--- DeathSwap Commands ---");
            sender.sendMessage("§a/ds player <join|leave|list>");
            sender.sendMessage("§a/ds point set <name> <value> §f- ポイント設定");
            sender.sendMessage("§a/ds config <scoreboard|time|gamemode|...>");
            sender.sendMessage("§a/ds reload §f- config.ymlの再読み込み");
            sender.sendMessage("§a/ds start | stop | forceswap | item | clear");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "start":
                // When startGame refuses, the message depends on the state: already running, and
                // otherwise not enough players.
                if (!gm.startGame()) sender.sendMessage(plugin.getLanguageManager().getMsg(gm.isRunning() ? "game_already_running" : "not_enough_players"));
                break;
            case "stop":
                gm.stopGame(false);
                break;
            case "player":
                if (args.length > 1) {
                    // The target is the player named in the third argument, resolved by
                    // Bukkit.getPlayer, or else the sender when the sender is a player; a console
                    // with no name gives null, so join and leave then do nothing and send no
                    // message, while list still works.
                    Player p = args.length > 2 ? Bukkit.getPlayer(args[2]) : (sender instanceof Player ? (Player) sender : null);

                    // join / leave
                    if (args[1].equalsIgnoreCase("join") && p != null) {
                        // The confirmation is sent only when addPlayer returns true; otherwise the
                        // sender gets no reply.
                        if (gm.addPlayer(p)) sender.sendMessage("§aAdded " + p.getName());
                    } else if (args[1].equalsIgnoreCase("leave") && p != null) {
                        gm.removePlayer(p);
                        // The removal message is sent whatever removePlayer did with a player who
                        // was not listed.
                        sender.sendMessage("§cRemoved " + p.getName());

                    }
                    // list
                    else if (args[1].equalsIgnoreCase("list")) {
                        sender.sendMessage(plugin.getLanguageManager().getMsg("player_list_header"));

                        for (Player lp : gm.getPlayers()) {
                            // Each entry passes the name and the point count as strings into the
                            // player_list_entry template.
                            sender.sendMessage(plugin.getLanguageManager().getMsg("player_list_entry", lp.getName(), String.valueOf(gm.getPoint(lp))));
                        }
                    }
                }
                break;
            case "point":
                // Needs the form point set <name> <value>; shorter input is ignored without a
                // message.
                if (args.length > 3 && args[1].equalsIgnoreCase("set")) {
                    Player p = Bukkit.getPlayer(args[2]);
                    if (p != null) {
                        try {
                            // A non-numeric value is swallowed by the catch below, so nothing is
                            // set and no message is sent.
                            int val = Integer.parseInt(args[3]);
                            // Only an upper bound is enforced: with goal 5, a value of 7 is
                            // rejected with point_too_high showing 5, while 5 or less is stored.
                            if (val > gm.getGoalPoint()) {
                                sender.sendMessage(plugin.getLanguageManager().getMsg("point_too_high", String.valueOf(gm.getGoalPoint())));
                                return true;
                            }
                            gm.setPoint(p, val);
                            sender.sendMessage(plugin.getLanguageManager().getMsg("point_set", p.getName(), args[3]));
                            // Checking after the change lets a point set during play end the game
                            // at once if it reaches the goal.
                            if (gm.isRunning()) gm.checkWinCondition();
                        } catch (NumberFormatException ignored) {}
                    } else sender.sendMessage(plugin.getLanguageManager().getMsg("player_not_found"));
                }
                break;
            case "config":
                if (args.length > 1) handleConfig(sender, args);
                break;
            case "forceswap":
                // Only while a game runs, the current swap task is told to swap now instead of
                // waiting for the interval.
                if (gm.isRunning()) gm.getCurrentTask().forceSwap();
                break;
            case "item":
                // Only a player can open an inventory, so a console sender gets no effect and no
                // reply.
                if (sender instanceof Player p) p.openInventory(gm.getDistributionInventory());
                break;
            case "clear":
                // Only the listed game players are cleared, not every online player.
                for (Player p : gm.getPlayers()) {
                    p.getInventory().clear();
                }
                break;
            case "reload":
                // The config file is reloaded first, so the language and game settings that follow
                // read the new values.
                plugin.reloadConfig();
                plugin.getLanguageManager().loadLang();
                gm.loadConfig();
                sender.sendMessage("§aConfig.yml reloaded successfully!");
                break;
            default:
                sender.sendMessage(plugin.getLanguageManager().getMsg("unknown_command"));
                break;
        }
        return true;
    }

    /**
     * ゲームの詳細設定を変更する
     * @param sender send
     * @param args arg
     */
    private void handleConfig(CommandSender sender, String[] args) {
        // Changes one game setting named by args[1] and reports it with config_updated; unknown
        // keys get unknown_command instead.
        String sub = args[1].toLowerCase();

        // 引数が足りない場合のガード (timeは除く)
        if (args.length < 3 && !sub.equals("time")) return;

        // Only time can get here without a third argument, and then val is empty.
        String val = args.length > 2 ? args[2] : "";

        switch (sub) {
            case "scoreboard" -> {
                // Either true, in any case, or on enables the board; so ON gives true and yes
                // gives false.
                gm.setShowScoreboard(Boolean.parseBoolean(val) || val.equalsIgnoreCase("on"));
                // 表示切替時に即座に更新をかける
                gm.getScoreboard().update(gm.getSwapInterval());
            }
            case "winmessage" -> gm.setWinMessage(val);
            case "losemessage" -> gm.setLoseMessage(val);
            case "winsubmessage" -> gm.setWinSubMessage(val);
            case "losesubmessage" -> gm.setLoseSubMessage(val);
            // Boolean.parseBoolean yields true only for true in any case, so every other word
            // turns these options off.
            case "finishmessage" -> gm.setFinishMessage(Boolean.parseBoolean(val));
            case "seetime" -> gm.setSeeTime(Boolean.parseBoolean(val));
            case "winfireworks" -> gm.setWinFireworks(Boolean.parseBoolean(val));
            // Any word other than hardcore, such as survival, selects point mode.
            case "gamemode" -> gm.setHardcore(val.equalsIgnoreCase("hardcore"));
            // The number is stored as given, with no range check here.
            case "goalpoint" -> gm.setGoalPoint(Integer.parseInt(val));
            case "language" -> plugin.getLanguageManager().setLanguage(val);
            case "validfactor" -> gm.setValidFactor(Integer.parseInt(val));

            // ★ Time設定 (set/reset)
            case "time" -> {
                // reset restores a 300 second interval and reports it as 300s.
                if (args.length > 2 && args[2].equalsIgnoreCase("reset")) {
                    gm.setSwapInterval(300);
                    val = "300s";
                } else if (args.length > 3 && args[2].equalsIgnoreCase("set")) {
                    String t = args[3];
                    // A trailing m means minutes and otherwise seconds: 5m gives 5 × 60 = 300, 90s
                    // gives 90, and a bare 90 also gives 90.
                    int sec = t.endsWith("m") ? Integer.parseInt(t.replace("m", "")) * 60 : Integer.parseInt(t.replace("s", ""));
                    gm.setSwapInterval(sec);
                    val = sec + "s";
                }
                // args[2]が"set"でも"reset"でもない場合はvalがそのまま表示される
            }
            // Returning here skips the config_updated message below.
            default -> {
                sender.sendMessage(plugin.getLanguageManager().getMsg("unknown_command"));
                return;
            }
        }
        // For time, val has been rewritten to the applied seconds, such as 300s, rather than the
        // raw argument.
        sender.sendMessage(plugin.getLanguageManager().getMsg("config_updated", sub, val));
    }

    /**
     * コマンドの補完を行う
     * @param sender send
     * @param command command
     * @param alias alias
     * @param args arg
     * @return　補完
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Online names are gathered on every call and used for the player-name position of join,
        // leave and point set.
        List<String> onlinePlayers = Bukkit.getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());

        // The lists are returned whole; they are not filtered by what the player has already
        // typed.
        if (args.length == 1) return List.of("player", "config", "point", "reload", "start", "stop", "forceswap", "item", "clear", "help");

        if (args.length == 2 && args[0].equalsIgnoreCase("player")) return List.of("join", "leave", "list");
        if (args.length == 3 && args[0].equalsIgnoreCase("player") && (args[1].equalsIgnoreCase("join") || args[1].equalsIgnoreCase("leave"))) return onlinePlayers;

        if (args.length == 2 && args[0].equalsIgnoreCase("point")) return List.of("set");
        if (args.length == 3 && args[0].equalsIgnoreCase("point") && args[1].equalsIgnoreCase("set")) return onlinePlayers;

        if (args.length == 2 && args[0].equalsIgnoreCase("config")) return List.of("scoreboard", "winmessage", "losemessage", "winsubmessage", "losesubmessage", "finishmessage", "time", "seetime", "winfireworks", "gamemode", "goalpoint", "language", "validfactor");

        // Value hints exist only for these keys; other keys get an empty list, which, unlike null,
        // stops Bukkit from falling back to player names.
        if (args.length == 3 && args[0].equalsIgnoreCase("config")) {
            return switch (args[1].toLowerCase()) {
                case "scoreboard", "finishmessage", "seetime", "winfireworks" -> List.of("true", "false");
                case "time" -> List.of("set", "reset");
                case "gamemode" -> List.of("survival", "hardcore");
                case "language" -> List.of("ja", "en");
                default -> new ArrayList<>();
            };
        }
        return new ArrayList<>();
    }
}
