/*
 * Handles the team-sync admin command and its tab completion. Every call first checks the admin
 * permission, then dispatches on the lower-cased first argument. Sub-commands reload cached
 * configuration, print mode, flags and per-group state from the sync manager, switch the sync
 * mode, force one online player to their group's state, or open the admin GUI for a player sender.
 * Each sub-command reports its own errors to the sender and returns true, so Bukkit never prints
 * the plugin.yml usage text for this command.
 */
package dev.soldezo.command;

import dev.soldezo.SyncMode;
import dev.soldezo.SoldeZoPlugin;
import dev.soldezo.config.ConfigManager;
import dev.soldezo.gui.AdminGui;
import dev.soldezo.manager.SyncManager;
import dev.soldezo.model.TeamState;
import dev.soldezo.util.SyncLogger;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles {@code /team-sync} and its sub-commands:
 *
 *   reload            – reloads config.yml
 *   status            – shows plugin status / group info
 *   mode <TEAM|GLOBAL> – switches sync mode at runtime
 *   force-sync <player>  – applies group state to player
 *   gui               – opens admin GUI
 */
public final class SoldeZoCommand implements CommandExecutor, TabCompleter {

    private static final String PERM    = "soldezo.admin";
    /**
     * Ends in RESET so text appended after the tag starts uncoloured unless it sets its own
     * colour.
     */
    private static final String PREFIX  = ChatColor.GOLD + "[SoldeZo] " + ChatColor.RESET;

    private final SoldeZoPlugin  plugin;
    private final SyncManager     syncManager;
    private final ConfigManager   config;
    private final SyncLogger      log;

    public SoldeZoCommand(SoldeZoPlugin plugin,
                            SyncManager syncManager,
                            ConfigManager config,
                            SyncLogger log) {
        this.plugin      = plugin;
        this.syncManager = syncManager;
        this.config      = config;
        this.log         = log;
    }

    // ─────────────────────────────────────────────────────────────────
    // CommandExecutor
    // ─────────────────────────────────────────────────────────────────

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                              String label, String[] args) {

        // Checked before the empty-argument help, so senders without the permission do not see the
        // sub-command list either.
        if (!sender.hasPermission(PERM)) {
            sender.sendMessage(PREFIX + ChatColor.RED + "You don't have permission.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Matching is case-insensitive: STATUS and Status both reach cmdStatus, and any unknown
        // word falls through to the help text.
        return switch (args[0].toLowerCase()) {
            case "reload"      -> cmdReload(sender);
            case "status"      -> cmdStatus(sender);
            case "mode"        -> cmdMode(sender, args);
            case "force-sync"  -> cmdForceSync(sender, args);
            case "gui"         -> cmdGui(sender);
            default            -> { sendHelp(sender); yield true; }
        };
    }

    // ─────────────────────────────────────────────────────────────────
    // Sub-commands
    // ─────────────────────────────────────────────────────────────────

    private boolean cmdReload(CommandSender sender) {
        // Order matters: the Bukkit config is re-read from disk first, then ConfigManager copies
        // values out of it; swapping the two would re-cache the old values.
        plugin.reloadConfig();
        config.reload();
        // The logger received its debug flag only at construction, so a changed debug key has to
        // be pushed into it here.
        log.setDebugEnabled(config.isDebug());
        sender.sendMessage(PREFIX + ChatColor.GREEN + "Configuration reloaded.");
        log.info("Config reloaded by " + sender.getName());
        return true;
    }

    private boolean cmdStatus(CommandSender sender) {
        Map<String, TeamState> states = syncManager.getStateMap();
        sender.sendMessage(PREFIX + ChatColor.YELLOW + "─── SoldeZo Status ───");
        sender.sendMessage(ChatColor.GOLD + "Mode: " + ChatColor.WHITE + config.getMode());
        sender.sendMessage(ChatColor.GOLD + "Groups: " + ChatColor.WHITE + states.size());
        sender.sendMessage(ChatColor.GOLD + "Online: "
                + ChatColor.WHITE + Bukkit.getOnlinePlayers().size() + " players");
        sender.sendMessage(ChatColor.GOLD + "Save state: " + ChatColor.WHITE + config.isSaveTeamState());
        sender.sendMessage(ChatColor.GOLD + "Ender chest: " + ChatColor.WHITE + config.isSyncEnderChest());
        sender.sendMessage(ChatColor.GOLD + "Debug: " + ChatColor.WHITE + config.isDebug());

        for (Map.Entry<String, TeamState> entry : states.entrySet()) {
            TeamState state = entry.getValue();
            // The count comes from the sync manager's members for this group id and is labelled as
            // online; a group kept in the state map with no such members prints 0.
            int memberCount = syncManager.getGroupMembersById(entry.getKey()).size();
            // Health is printed with one decimal place, e.g. a health of 20 is shown as 20.0.
            sender.sendMessage(ChatColor.GRAY + "  " + entry.getKey()
                    + " → " + memberCount + " online"
                    + " | hp=" + String.format("%.1f", state.getHealth())
                    + " | deaths=" + state.getDeathCount());
        }
        return true;
    }

    private boolean cmdMode(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Usage: /team-sync mode <TEAM|GLOBAL>");
            return true;
        }
        SyncMode newMode;
        try {
            // Upper-casing lets team or Global match; any other text makes valueOf throw, and the
            // catch below answers with the allowed values.
            newMode = SyncMode.valueOf(args[1].toUpperCase());
        } catch (IllegalArgumentException e) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Unknown mode. Use TEAM or GLOBAL.");
            return true;
        }
        // Captured before setMode so both log lines can show the previous mode alongside the new
        // one.
        SyncMode old = config.getMode();
        // Besides updating the cached mode, setMode writes the mode key to config.yml and saves
        // it, so the switch also survives a later reload.
        config.setMode(newMode);
        log.info("Mode switched from " + old + " to " + newMode + " by " + sender.getName());
        log.debug("MODE_SWITCH", sender.getName() + " switched " + old + " → " + newMode);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "Mode changed to " + newMode + ".");
        return true;
    }

    private boolean cmdForceSync(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Usage: /team-sync force-sync <player>");
            return true;
        }
        // Needs the full player name; a partial name or an offline player yields null and the
        // message below.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage(PREFIX + ChatColor.RED + "Player not found or not online.");
            return true;
        }
        syncManager.forceSync(target);
        sender.sendMessage(PREFIX + ChatColor.GREEN + "Force-synced " + target.getName() + " to their group.");
        return true;
    }

    private boolean cmdGui(CommandSender sender) {
        // Only a Player can have the GUI opened, so console and other non-player senders get the
        // error instead; a fresh AdminGui is built on each call.
        if (sender instanceof Player player) {
            new AdminGui(plugin, syncManager, config).open(player);
            return true;
        } else {
            sender.sendMessage(PREFIX + ChatColor.RED + "This command is player-only.");
            return true;
        }
    }

    // ─────────────────────────────────────────────────────────────────
    // Tab completion
    // ─────────────────────────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                       String alias, String[] args) {
        // Senders without the permission get no suggestions at all, matching the refusal in
        // onCommand.
        if (!sender.hasPermission(PERM)) return List.of();

        if (args.length == 1) {
            // For the first word, sub-command names whose start matches the typed text ignoring
            // case are suggested, e.g. fo suggests force-sync and an empty word suggests all five.
            return filterStart(List.of("reload", "status", "mode", "force-sync", "gui"), args[0]);
        }
        if (args.length == 2) {
            return switch (args[0].toLowerCase()) {
                case "mode"       -> filterStart(List.of("TEAM", "GLOBAL"), args[1]);
                // For the second word of force-sync, names of online players that start with the
                // typed text are suggested, compared case-insensitively.
                case "force-sync" -> Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
                default -> List.of();
            };
        }
        // Nothing is suggested from the third argument on, since no sub-command takes more than
        // one parameter.
        return List.of();
    }

    // ─────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(PREFIX + ChatColor.YELLOW + "─── SoldeZo Commands ───");
        sender.sendMessage(ChatColor.GOLD + "/team-sync reload"              + ChatColor.GRAY + " – Reload config");
        sender.sendMessage(ChatColor.GOLD + "/team-sync status"              + ChatColor.GRAY + " – Show plugin status");
        sender.sendMessage(ChatColor.GOLD + "/team-sync mode <TEAM|GLOBAL>"  + ChatColor.GRAY + " – Switch sync mode");
        sender.sendMessage(ChatColor.GOLD + "/team-sync force-sync <player>" + ChatColor.GRAY + " – Force-sync a player's group");
        sender.sendMessage(ChatColor.GOLD + "/team-sync gui"                 + ChatColor.GRAY + " – Open admin GUI");
    }

    /**
     * Keeps options whose lower-cased form starts with the lower-cased prefix, in their input
     * order; an empty prefix keeps every option.
     */
    private static List<String> filterStart(List<String> options, String prefix) {
        return options.stream()
                .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
                .collect(Collectors.toList());
    }
}
