// Stand-in for the Paper server: loads one plug-in jar, ticks, and turns console lines into the
// events a real server fires. It lets the plug-in run; it is not a game.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class StandInServer extends Server {

    private final File                pluginsFolder;
    /** Every player seen, online or not, so a returning player gets back what they left with. */
    private final Map<String, Player> known   = new HashMap<>();
    private final CommandSender       console = new Console();
    private JavaPlugin                plugin;
    private boolean                   running = true;

    /** A server whose plug-ins keep their data under pluginsFolder, printing its log to out. */
    public StandInServer(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ";
                out.println(level + ChatColor.stripColor(r.getMessage()));
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }
            @Override public void flush() { out.flush(); }
            @Override public void close() {}
        });
        advancement("minecraft:story/mine_stone", List.of(List.of("get_stone")));
        advancement("minecraft:story/smelt_iron", List.of(List.of("iron")));
        // Any one armour piece completes it, so it is done before every criterion is awarded.
        advancement("minecraft:story/obtain_armor",
                List.of(List.of("iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots")));
        Bukkit.setServer(this);
    }

    private void advancement(String key, List<List<String>> requirements) {
        NamespacedKey k = NamespacedKey.fromString(key);
        advancements.put(k, new Advancement(k, requirements));
    }

    // ── Plug-in ───────────────────────────────────────────────────────

    /**
     * Loads the plug-in from a jar (or a classes folder) by the main class its plugin.yml names,
     * registers its commands and enables it. The first tick then runs before any player can join,
     * as on a real server, so getCurrentTick() is above 0 from here on.
     */
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        description.getCommands().keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        tick();
        return plugin;
    }

    /** Disables the plug-in as a real server does: onDisable, then its tasks and handlers go. */
    public void stop() {
        running = false;
        if (plugin == null) return;
        plugin.onDisable();
        getScheduler().cancelTasks(plugin);
        getPluginManager().unregister(plugin);
        plugin = null;
    }

    public void tick() {
        currentTick++;
        getScheduler().mainThreadHeartbeat(currentTick);
    }

    // ── Console ───────────────────────────────────────────────────────

    /**
     * Runs one console line; a line it cannot run is answered with the reason. Trailing spaces
     * of a command line are kept, as they matter to tab completion.
     */
    public void console(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                case "join"        -> join(a[1]);
                case "quit"        -> quit(player(a[1]));
                case "op"          -> known.computeIfAbsent(a[1], Player::new).setOp(true);
                case "as"          -> dispatch(player(a[1]), line.stripLeading().split("\\s+", 3)[2]);
                case "wait"        -> { for (int i = Integer.parseInt(a[1]); i > 0; i--) tick(); }
                case "damage"      -> damage(player(a[1]), Double.parseDouble(a[2]));
                case "heal"        -> heal(player(a[1]), Double.parseDouble(a[2]));
                case "kill"        -> player(a[1]).setHealth(0);
                case "respawn"     -> respawn(player(a[1]));
                case "food"        -> food(player(a[1]), Integer.parseInt(a[2]));
                case "xp"          -> giveExp(player(a[1]), Integer.parseInt(a[2]));
                case "effect"      -> player(a[1]).addPotionEffect(new PotionEffect(
                        PotionEffectType.valueOf(a[2].toUpperCase()), Integer.parseInt(a[3]) * 20,
                        a.length > 4 ? Integer.parseInt(a[4]) : 0));
                case "advancement" -> award(player(a[1]), a[2]);
                case "pickup"      -> pickup(player(a[1]), item(a, 2));
                case "drop"        -> drop(player(a[1]), Integer.parseInt(a[2]));
                case "click"       -> click(player(a[1]), Integer.parseInt(a[2]));
                case "enderchest"  -> enderChest(player(a[1]), item(a, 2));
                case "team"        -> team(a);
                case "look"        -> look(player(a[1]));
                case "stop"        -> stop();
                default            -> dispatch(console, line.stripLeading());
            }
        } catch (RuntimeException e) {
            logger.warning("Cannot run '" + line.trim() + "': " + e);
        }
    }

    /**
     * Runs a command line for a sender; "tab &lt;line&gt;" prints the completions of a typed line
     * instead, a trailing space asking for the next argument.
     */
    private void dispatch(CommandSender sender, String line) {
        boolean tab = line.startsWith("tab ");
        String[] parts = (tab ? line.substring(4) : line).split(" ", -1);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) sender.sendMessage("Unknown command: " + parts[0]);
        else if (tab) sender.sendMessage("completions: " + String.join(", ", command.tabComplete(sender, parts[0], args)));
        else command.execute(sender, parts[0], args);
    }

    private Player player(String name) {
        Player p = getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private static double maxHealth(Player p) {
        return p.getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    private static ItemStack item(String[] a, int at) {
        return new ItemStack(Material.valueOf(a[at].toUpperCase()), a.length > at + 1 ? Integer.parseInt(a[at + 1]) : 1);
    }

    // ── Player actions: each fires its event at the moment a real server does ──

    private void join(String name) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is online already");
        Player p = known.computeIfAbsent(name, Player::new);
        players.put(name, p);
        logger.info(name + " joined the game");
        getPluginManager().callEvent(new PlayerJoinEvent(p));
    }

    private void quit(Player p) {
        p.closeInventory();
        getPluginManager().callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName());
        logger.info(p.getName() + " left the game");
    }

    /** Absorption takes the damage first; at 0 health the player dies. */
    private void damage(Player p, double amount) {
        getPluginManager().callEvent(new EntityDamageEvent(p));
        double absorbed = Math.min(p.getAbsorptionAmount(), amount);
        p.setAbsorptionAmount(p.getAbsorptionAmount() - absorbed);
        p.setHealth(Math.max(0, p.getHealth() - (amount - absorbed)));
    }

    private void heal(Player p, double amount) {
        getPluginManager().callEvent(new EntityRegainHealthEvent(p));
        p.setHealth(Math.min(maxHealth(p), p.getHealth() + amount));
    }

    private void respawn(Player p) {
        getPluginManager().callEvent(new PlayerRespawnEvent(p));
        p.setHealth(maxHealth(p));
    }

    /** Saturation never exceeds the food level. */
    private void food(Player p, int level) {
        getPluginManager().callEvent(new FoodLevelChangeEvent(p));
        p.setFoodLevel(level);
        p.setSaturation(Math.min(p.getSaturation(), level));
    }

    /** Adds points to the total and the bar, levelling up each time the bar fills. */
    private void giveExp(Player p, int points) {
        getPluginManager().callEvent(new PlayerExpChangeEvent(p));
        int oldLevel = p.getLevel();
        p.setTotalExperience(p.getTotalExperience() + points);
        float progress = p.getExp() + (float) points / expToNextLevel(p.getLevel());
        while (progress >= 1.0f) {
            progress = (progress - 1.0f) * expToNextLevel(p.getLevel());
            p.setLevel(p.getLevel() + 1);
            progress /= expToNextLevel(p.getLevel());
        }
        p.setExp(progress);
        if (p.getLevel() != oldLevel) getPluginManager().callEvent(new PlayerLevelChangeEvent(p));
    }

    private static int expToNextLevel(int level) {
        return level >= 30 ? 9 * level - 158 : level >= 15 ? 5 * level - 38 : 2 * level + 7;
    }

    /** Awards every criterion; the award that completes it fires PlayerAdvancementDoneEvent. */
    private void award(Player p, String key) {
        Advancement adv = getAdvancement(NamespacedKey.fromString(key));
        if (adv == null) throw new IllegalArgumentException("unknown advancement " + key);
        AdvancementProgress progress = p.getAdvancementProgress(adv);
        adv.getCriteria().forEach(progress::awardCriteria);
    }

    private void pickup(Player p, ItemStack item) {
        getPluginManager().callEvent(new EntityPickupItemEvent(p));
        if (!addItem(p.getInventory(), item, 0, 36)) throw new IllegalStateException("inventory full");
    }

    /** The item leaves the slot, then PlayerDropItemEvent fires. */
    private void drop(Player p, int slot) {
        if (p.getInventory().getItem(slot) == null) throw new IllegalArgumentException("slot " + slot + " is empty");
        p.getInventory().setItem(slot, null);
        getPluginManager().callEvent(new PlayerDropItemEvent(p));
    }

    /**
     * A shift-click on a slot of the inventory the player has open: unless cancelled, the item
     * moves into the player's main inventory. With none open, it moves between the hotbar
     * (slots 0-8) and the rest of the main inventory.
     */
    private void click(Player p, int slot) {
        Inventory top = p.getOpenInventory() != null ? p.getOpenInventory() : p.getInventory();
        InventoryClickEvent event = new InventoryClickEvent(p, top, slot);
        getPluginManager().callEvent(event);
        ItemStack item = top.getItem(slot);
        if (event.isCancelled() || item == null) return;
        boolean own = top == p.getInventory();
        int from = own && slot < 9 ? 9 : 0;
        int to   = own && slot >= 9 ? 9 : 36;
        if (addItem(p.getInventory(), item, from, to)) {
            top.setItem(slot, null);
        }
    }

    /** The player opens their ender chest, puts the items in and closes it. */
    private void enderChest(Player p, ItemStack item) {
        p.openInventory(p.getEnderChest());
        addItem(p.getEnderChest(), item, 0, 27);
        p.closeInventory();
    }

    /** Merges into a stack of the same type with room, else takes the first empty slot in [from, to). */
    private static boolean addItem(Inventory inv, ItemStack item, int from, int to) {
        for (int i = from; i < to; i++) {
            ItemStack s = inv.getItem(i);
            if (s != null && s.getType() == item.getType() && s.getAmount() + item.getAmount() <= 64) {
                s.setAmount(s.getAmount() + item.getAmount());
                return true;
            }
        }
        for (int i = from; i < to; i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, item);
                return true;
            }
        }
        return false;
    }

    /** team add &lt;team&gt; | team join &lt;team&gt; &lt;player&gt; | team leave &lt;player&gt;, as the vanilla /team. */
    private void team(String[] a) {
        Scoreboard board = getScoreboardManager().getMainScoreboard();
        switch (a[1]) {
            case "add" -> board.registerNewTeam(a[2]);
            case "join" -> {
                Team team = board.getTeam(a[2]);
                if (team == null) throw new IllegalArgumentException("no team " + a[2]);
                team.addEntry(a[3]);
            }
            case "leave" -> {
                Team team = board.getEntryTeam(a[2]);
                if (team != null) team.removeEntry(a[2]);
            }
            default -> throw new IllegalArgumentException("team add|join|leave");
        }
    }

    /** Prints what the server holds for a player, a line each. */
    private void look(Player p) {
        String n = p.getName() + " ";
        logger.info(n + "health " + p.getHealth() + "/" + maxHealth(p)
                + " absorption " + p.getAbsorptionAmount());
        logger.info(n + "food " + p.getFoodLevel() + " saturation " + p.getSaturation() + " exhaustion " + p.getExhaustion());
        logger.info(n + "level " + p.getLevel() + " exp " + p.getExp() + " total " + p.getTotalExperience());
        slots(n + "inventory ", p.getInventory());
        slots(n + "enderchest ", p.getEnderChest());
        p.getActivePotionEffects().forEach(e ->
                logger.info(n + "effect " + e.getType() + " " + e.getDuration() + " " + e.getAmplifier()));
        advancements.values().stream().filter(adv -> p.getAdvancementProgress(adv).isDone())
                .forEach(adv -> logger.info(n + "advancement " + adv.getKey()));
        Team team = getScoreboardManager().getMainScoreboard().getEntryTeam(p.getName());
        logger.info(n + "team " + (team == null ? "none" : team.getName()));
        if (p.getOpenInventory() != null) {
            logger.info(n + "open " + p.getOpenInventory().getTitle());
            slots(n + "open ", p.getOpenInventory());
        }
    }

    private void slots(String prefix, Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s == null) continue;
            ItemMeta meta = s.getItemMeta();
            logger.info(prefix + i + ": " + s.getType() + " x" + s.getAmount()
                    + (meta.getDisplayName() != null ? " \"" + meta.getDisplayName() + "\"" : "")
                    + (meta.getLore() != null ? " " + meta.getLore() : ""));
        }
    }

    /** The console, which holds every permission. */
    private final class Console implements CommandSender {
        @Override public void sendMessage(String message)        { logger.info("[to CONSOLE] " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName()                        { return "CONSOLE"; }
    }

    // ── Main ──────────────────────────────────────────────────────────

    /**
     * Usage: StandInServer &lt;plug-in jar&gt;. Data goes under ./plugins. Ticks 20 times a second
     * and runs the console lines read from standard input between ticks; end of input stops it.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lines.add(l);
            } catch (Exception ignored) {
                // Input closed: stop below.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            long start = System.nanoTime();
            server.tick();
            for (String l; server.running && (l = lines.poll()) != null; ) server.console(l);
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - start) / 1_000_000));
        }
    }
}
