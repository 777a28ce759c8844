/*
 * Supplies the plugin's player-facing text in Japanese or English. The language code is read from
 * the config's "language" entry at construction and can be switched at runtime, which writes it
 * back to the config. getMsg turns a message key and positional arguments into MiniMessage markup,
 * adds a gray tag prefix to most chat lines and parses the result into a Component. broadcast
 * sends such a Component to everyone online, and getSbRaw returns scoreboard fragments that use
 * legacy § colour codes instead.
 */
package net.welnevex.deathswap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class LanguageManager {
    private final DeathSwap plugin;
    /**
     * Every lookup only tests this against "ja", so any other value loaded from the config, such
     * as "fr", produces the English text.
     */
    private String currentLang = "ja"; // デフォルト

    private final MiniMessage mm = MiniMessage.miniMessage();

    public LanguageManager(DeathSwap plugin) {
        this.plugin = plugin;
        loadLang();
    }

    /**
     * Can be called again to pick up an edited config, and unlike setLanguage it accepts any code
     * without checking it.
     */
    public void loadLang() {
        // config.ymlの "language" を読み込む (デフォルト ja)
        this.currentLang = plugin.getConfig().getString("language", "ja").toLowerCase();
    }

    /**
     * Only "en" and "ja" are accepted, in any letter case, and a valid choice is saved to
     * config.yml at once; anything else is ignored silently, leaving the field and the saved
     * config unchanged.
     */
    public void setLanguage(String lang) {
        if (lang.equalsIgnoreCase("en") || lang.equalsIgnoreCase("ja")) {
            this.currentLang = lang.toLowerCase();
            plugin.getConfig().set("language", this.currentLang);
            plugin.saveConfig();
        }
    }

    public String getCurrentLang() {
        return currentLang;
    }

    // 高度なComponent取得
    public Component getMsg(String key, String... args) {
        String prefix = "<gray>[DeathSwap]</gray> ";
        String msg;

        // Keys that splice in arguments read them by position, so callers must pass enough of
        // them: point_set needs two (name, points), and a missing one throws
        // ArrayIndexOutOfBoundsException. Arguments are concatenated into the markup before it is
        // parsed.
        switch (key) {
            case "prefix" -> msg = prefix;
            case "game_start" -> msg = currentLang.equals("ja") ? "<green>ゲーム開始！</green>" : "<green>Game Started!</green>";
            case "game_stop" -> msg = currentLang.equals("ja") ? "<red>ゲームが強制終了されました。</red>" : "<red>Game forcibly stopped.</red>";
            case "teleported" -> msg = currentLang.equals("ja") ? "<yellow>テレポートしました！</yellow>" : "<yellow>Teleported!</yellow>";
            case "swapped_with" -> msg = currentLang.equals("ja") ? "<gold>" + args[0] + " の場所と入れ替わりました！</gold>" : "<gold>Swapped with " + args[0] + "!</gold>";
            case "victory_title" -> msg = "<gold><bold>🏆 VICTORY 🏆</bold></gold>";
            case "victory_sub" -> msg = currentLang.equals("ja") ? "<yellow>見事生き残った！</yellow>" : "<yellow>You survived!</yellow>";
            case "defeat_title" -> msg = "<red><bold>☠ GAME OVER ☠</bold></red>";
            case "defeat_sub" -> msg = currentLang.equals("ja") ? "<dark_red>無念の敗北...</dark_red>" : "<dark_red>Defeated...</dark_red>";
            case "logout_abort" -> msg = currentLang.equals("ja") ? "<red>参加者が退出したためゲームを中断しました。</red>" : "<red>Game aborted due to player logout.</red>";
            case "point_set" -> msg = currentLang.equals("ja") ? "<green>" + args[0] + " のポイントを " + args[1] + " に変更しました。</green>" : "<green>Set " + args[0] + "'s points to " + args[1] + ".</green>";
            case "point_too_high" -> msg = currentLang.equals("ja") ? "<red>エラー: 勝利値 (" + args[0] + ") より大きい値は指定できません！</red>" : "<red>Error: Cannot exceed goal points (" + args[0] + ")!</red>";
            case "player_list_header" -> msg = currentLang.equals("ja") ? "<yellow>--- 参加者リスト ---</yellow>" : "<yellow>--- Player List ---</yellow>";
            case "player_list_entry" -> msg = "<aqua>- " + args[0] + " (Score: " + args[1] + ")</aqua>";
            case "countdown" -> msg = currentLang.equals("ja") ? "<red><bold>テレポートまで " + args[0] + " 秒</bold></red>" : "<red><bold>Teleport in " + args[0] + " seconds</bold></red>";
            case "not_enough_players" -> msg = currentLang.equals("ja") ? "<red>エラー: 開始するにはプレイヤーが2人以上必要です！</red>" : "<red>Error: At least 2 players required!</red>";
            case "player_not_found" -> msg = currentLang.equals("ja") ? "<red>エラー: プレイヤーが見つかりません。</red>" : "<red>Error: Player not found.</red>";
            case "game_already_running" -> msg = currentLang.equals("ja") ? "<red>エラー: すでにゲームは進行中です！</red>" : "<red>Error: Game is already running!</red>";
            case "config_updated" -> msg = currentLang.equals("ja") ? "<green>設定 [" + args[0] + "] を [" + args[1] + "] に変更しました。</green>" : "<green>Config [" + args[0] + "] set to [" + args[1] + "].</green>";
            case "unknown_command" -> msg = currentLang.equals("ja") ? "<red>エラー: そのコマンドは存在しません。 /ds help でコマンド一覧を確認してください。</red>" : "<red>Error: Unknown command. Use /ds help.</red>";
            case "rank_determined_title" -> msg = currentLang.equals("ja") ? "<gold><bold>第 " + args[0] + " 位</bold></gold>" : "<gold><bold>Rank " + args[0] + "</bold></gold>";
            case "rank_determined_sub" -> msg = currentLang.equals("ja") ? "<yellow>順位が確定しました！</yellow>" : "<yellow>Rank Determined!</yellow>";
            case "final_rank_title" -> msg = currentLang.equals("ja") ? "<gold><bold>ゲーム終了</bold></gold>" : "<gold><bold>Game Over</bold></gold>";
            case "final_rank_sub" -> msg = currentLang.equals("ja") ? "<yellow>あなたの最終順位: 第 " + args[0] + " 位</yellow>" : "<yellow>Final Rank: " + args[0] + "</yellow>";
            case "spectator_countdown" -> msg = currentLang.equals("ja") ? "<gray>まもなくスペクテイターになります... " + args[0] + "秒前</gray>" : "<gray>Spectator mode in... " + args[0] + "s</gray>";
            default -> msg = key; // 未定義の場合はキーをそのまま表示
        }

        // The check is by substring, so any key containing "title" or "sub" is sent without the
        // prefix, while "spectator_countdown" is not equal to "countdown" and still gets it; an
        // unknown key "foo" comes out as "[DeathSwap] foo".
        if (!key.equals("prefix") && !key.contains("title") && !key.contains("sub") && !key.equals("countdown")) {
            msg = prefix + msg;
        }

        return mm.deserialize(msg);
    }

    // スコアボード用の文字列（色付きコード）
    public String getSbRaw(String key) {
        // The language branch is chosen once here, and the "rank" entry keeps a %s placeholder
        // that is left unfilled.
        if (currentLang.equals("ja")) {
            return switch (key) {
                case "warp" -> "⏳ §fワープまで: ";
                case "sec" -> " §f秒";
                case "status" -> "§fプレイヤー状況";
                case "alive" -> "§a[❤ 生存]";
                case "dead" -> "§8[☠ 死亡]";
                case "rank" -> "§e[第%s位]";
                default -> key;
            };
        } else {
            return switch (key) {
                case "warp" -> "⏳ §fWarp in: ";
                case "sec" -> " §fs";
                case "status" -> "§fPlayer Status";
                case "alive" -> "§a[❤ Alive]";
                case "dead" -> "§8[☠ Dead]";
                case "rank" -> "§e[Rank %s]";
                default -> key;
            };
        }
    }

    public Component parse(String text) {
        return mm.deserialize(text);
    }

    public void broadcast(String key, String... args) {
        // The Component is built once and the same instance is sent to every player online at that
        // moment.
        Component comp = getMsg(key, args);
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(comp);
        }
    }
}
