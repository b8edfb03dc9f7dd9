package dev.soldezo.manager;

import dev.soldezo.SyncMode;
import dev.soldezo.SoldeZoPlugin;
import dev.soldezo.config.ConfigManager;
import dev.soldezo.model.TeamState;
import dev.soldezo.persistence.PersistenceManager;
import dev.soldezo.util.SyncLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Team;

/**
 * Central orchestrator for group state synchronisation.
 *
 * <p><strong>Sync invariants:</strong>
 * <ul>
 *   <li>Only applies state when its {@code tick} is not older than the stored {@code lastUpdatedTick}.</li>
 *   <li>Maintains a {@link #syncingPlayers} guard set so that state changes pushed to a player
 *       do not trigger new delta-sync calls for that same player (prevents feedback loops).</li>
 *   <li>All state mutations that affect multiple members are deferred via
 *       {@link #scheduleFlush} to at worst one Bukkit tick of latency.</li>
 * </ul>
 */
public final class SyncManager {

    // ─── Fields ───────────────────────────────────────────────────────────────

    private final SoldeZoPlugin plugin;
    private final ConfigManager config;
    private final SyncLogger log;
    private final PersistenceManager persistence;

    /** In-memory state map. Group key → TeamState. */
    private final ConcurrentHashMap<String, TeamState> stateMap = new ConcurrentHashMap<>();

    /**
     * Players currently receiving a programmatic state application.
     * While a UUID is present, {@link #isSyncing} reports true so that listeners
     * do not trigger new sync broadcasts.
     */
    private final Set<UUID> syncingPlayers = ConcurrentHashMap.newKeySet();

    /** Pending flush queue: group id → set of UUIDs to exclude from receiving the flush. */
    private final ConcurrentHashMap<String, Set<UUID>> pendingFlush = new ConcurrentHashMap<>();

    private BukkitTask flushTask;

    // ─── Constructor ──────────────────────────────────────────────────────────

    public SyncManager(SoldeZoPlugin plugin, ConfigManager config,
                       SyncLogger log, PersistenceManager persistence) {
        this.plugin = plugin;
        this.config = config;
        this.log = log;
        this.persistence = persistence;
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    /**
     * Loads persisted state from disk (if enabled) and starts the flush task.
     */
    public void init() {
        if (config.isSaveTeamState()) {
            Map<String, TeamState> loaded = persistence.loadAll();
            // Persisted states go into the map before online players are seeded, so players
            // already online receive loaded state instead of seeding new state.
            stateMap.putAll(loaded);
            // Stamps on disk come from the last run's tick count, which starts again at zero, so
            // loaded states are stamped now (at least 1, still read as captured) or every sync
            // would be dropped as older.
            for (TeamState state : loaded.values()) {
                if (state.getLastUpdatedTick() > 0L) state.setLastUpdatedTick(Math.max(1L, currentTick()));
            }
            log.debug("INIT", "Loaded " + loaded.size() + " persisted states.");
        }
        // Seed states for all online players
        for (Player p : Bukkit.getOnlinePlayers()) {
            handlePlayerJoin(p);
        }
        // Start the deferred flush task (runs every tick)
        flushTask = Bukkit.getScheduler().runTaskTimer(plugin, this::flushPending, 1L, 1L);
        log.debug("INIT", "Flush task started.");
    }

    /**
     * Cancels the flush task and persists all states to disk (if enabled).
     */
    public void shutdown() {
        // flushTask is null if init never ran.
        if (flushTask != null) flushTask.cancel();
        if (config.isSaveTeamState()) {
            persistence.saveAll(stateMap);
            log.debug("SHUTDOWN", "Saved " + stateMap.size() + " states.");
        }
    }

    // ─── Group resolution ─────────────────────────────────────────────────────

    /**
     * Returns the stable group identifier for a player based on the current sync mode.
     *
     * <ul>
     *   <li><b>Global mode</b>: always {@value #GLOBAL_GROUP}.</li>
     *   <li><b>Otherwise</b>: {@code "team:<teamName>"} if the player is on a team,
     *       otherwise their UUID (solo state).</li>
     * </ul>
     */
    public String getGroupId(Player player) {
        if (config.getMode() == SyncMode.GLOBAL) {
            return GLOBAL_GROUP;
        }
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
        // The "team:" prefix keeps team ids apart from UUID-based solo ids and from GLOBAL_GROUP.
        return team == null ? player.getUniqueId().toString() : "team:" + team.getName();
    }

    /** Returns all currently online players that belong to {@code player}'s group. */
    public List<Player> getGroupMembers(Player player) {
        return getGroupMembersById(getGroupId(player));
    }

    /** Returns all online players whose group id matches {@code groupId}. */
    public List<Player> getGroupMembersById(String groupId) {
        if (groupId == null) return Collections.emptyList();
        List<Player> members = new ArrayList<>();
        // getGroupId is evaluated for every online player on each call, so the cost grows with
        // player count.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (groupId.equals(getGroupId(p))) {
                members.add(p);
            }
        }
        return members;
    }

    public TeamState getOrCreateState(String groupId) {
        // computeIfAbsent hands every caller the same instance per group. That instance is the
        // object the synchronized blocks lock on.
        return stateMap.computeIfAbsent(groupId, TeamState::new);
    }

    public void removeState(String groupId) {
        stateMap.remove(groupId);
    }

    /**
     * This returns the live map, not a copy.
     */
    public ConcurrentHashMap<String, TeamState> getStateMap() {
        return stateMap;
    }

    // ─── Sync guard ──────────────────────────────────────────────────────────

    public boolean isSyncing(Player player) {
        return syncingPlayers.contains(player.getUniqueId());
    }

    private void markSyncing(Player p) { syncingPlayers.add(p.getUniqueId()); }
    private void unmarkSyncing(Player p) { syncingPlayers.remove(p.getUniqueId()); }

    // ─── Player lifecycle ────────────────────────────────────────────────────

    /**
     * Called when a player joins the server.
     * If this is the first member of their group, captures their state as authoritative.
     * Otherwise applies the group state to them.
     */
    public void handlePlayerJoin(Player player) {
        String groupId = getGroupId(player);
        TeamState state = getOrCreateState(groupId);

        synchronized (state) {
            // A tick of 0 is treated as "never captured". The first member to arrive becomes the
            // baseline, and later members adopt the stored state.
            if (state.getLastUpdatedTick() == 0L) {
                // First member — capture their state as the group baseline
                capturePlayerIntoState(player, state, currentTick());
                log.debug("JOIN", player.getName() + " seeded group=" + groupId);
            } else {
                applyStateToPlayer(player, state);
                log.debug("JOIN", player.getName() + " received group=" + groupId);
            }
        }
    }

    /**
     * Called when a player quits. Their latest state is preserved in the group map
     * for the next member to read. If they had a solo state and persistence is off,
     * the state is released.
     */
    public void handlePlayerQuit(Player player) {
        String groupId = getGroupId(player);
        TeamState state = getOrCreateState(groupId);
        synchronized (state) {
            capturePlayerIntoState(player, state, currentTick());
            log.debug("QUIT", player.getName() + " captured for group=" + groupId);
        }
        // Solo state is pruned if persistence is off
        if (groupId.equals(player.getUniqueId().toString()) && !config.isSaveTeamState()) {
            removeState(groupId);
        }
    }

    /**
     * Called when a player joins a team. If the team already has state, the player
     * adopts it immediately; otherwise the player's state seeds the team.
     */
    public void handleTeamJoin(Player player, String teamName) {
        String groupId = "team:" + teamName;
        TeamState state = getOrCreateState(groupId);
        synchronized (state) {
            // Any state stamped with a tick was captured before, so the joining player adopts it
            // instead of overwriting it.
            if (state.getLastUpdatedTick() > 0L) {
                applyStateToPlayer(player, state);
                log.debug("TEAM_JOIN", player.getName() + " applied team=" + teamName);
            } else {
                capturePlayerIntoState(player, state, currentTick());
                log.debug("TEAM_JOIN", player.getName() + " seeded team=" + teamName);
            }
        }
    }

    /**
     * Called when a player leaves a team. They are given a solo state captured from
     * their current values. No other team members are affected.
     */
    public void handleTeamLeave(Player player) {
        String soloId = player.getUniqueId().toString();
        // A fresh instance is created and put into the map, replacing any earlier solo state for
        // this player. The team state is left untouched.
        TeamState soloState = new TeamState(soloId);
        // Capture from their current attribute values (last group state)
        capturePlayerIntoState(player, soloState, currentTick());
        stateMap.put(soloId, soloState);
        log.debug("TEAM_LEAVE", player.getName() + " given solo state=" + soloId);
    }

    // ─── State capture / apply ───────────────────────────────────────────────

    /**
     * Reads all synchronised properties from {@code player} into {@code state}.
     * Does <em>not</em> write the state to disk — call {@link PersistenceManager#saveAll}
     * for that.
     */
    private void capturePlayerIntoState(Player player, TeamState state, long tick) {
        AttributeInstance maxHpAttr = player.getAttribute(Attribute.MAX_HEALTH);
        // The base value is kept, as apply writes it back as the base; modifiers such as health
        // boost stay the player's own. 20.0 is used when the player has no max-health attribute.
        state.setMaxHealth(maxHpAttr != null ? maxHpAttr.getBaseValue() : 20.0);
        state.setHealth(player.getHealth());
        state.setAbsorption(player.getAbsorptionAmount());

        state.setFood(player.getFoodLevel());
        state.setSaturation(player.getSaturation());
        state.setExhaustion(player.getExhaustion());

        state.setExpLevel(player.getLevel());
        state.setExpProgress(player.getExp());
        state.setTotalExp(player.getTotalExperience());

        // Full inventory snapshot (standard contents + armor + offhand as a flat array)
        state.setInventoryContents(buildFullInventoryArray(player));

        state.setEnderChestContents(player.getEnderChest().getContents());

        state.setPotionEffects(player.getActivePotionEffects());
        state.setLastUpdatedTick(tick);
    }

    /**
     * Applies {@code state} to {@code player} without triggering new sync broadcasts
     * (marks the player as syncing while applying, then unmarks).
     */
    public void applyStateToPlayer(Player player, TeamState state) {
        // Offline players are skipped before the guard is set, so nothing is left marked.
        if (!player.isOnline()) return;

        // The guard is held for every setter below and released in finally, so an exception
        // partway through cannot leave the player marked as syncing.
        markSyncing(player);
        try {
            // Max health — must be set before health
            double maxHp = state.getMaxHealth();
            AttributeInstance attr = player.getAttribute(Attribute.MAX_HEALTH);
            if (attr != null) attr.setBaseValue(maxHp);
            // Maximum health is set first, and health is clamped to it. For example, stored health
            // 24 with max 20 applies 20, because setHealth rejects values above the current
            // maximum.
            player.setHealth(Math.min(state.getHealth(), maxHp));
            player.setAbsorptionAmount(state.getAbsorption());

            // Hunger
            player.setFoodLevel(state.getFood());
            player.setSaturation(state.getSaturation());
            player.setExhaustion(state.getExhaustion());

            // Experience
            player.setLevel(state.getExpLevel());
            player.setExp(state.getExpProgress());
            player.setTotalExperience(state.getTotalExp());

            // Inventory
            applyInventoryArray(player, state.getInventoryContents());

            // Ender chest
            applyEnderChest(player, state.getEnderChestContents());

            // Potion effects — clear existing then re-apply (avoids duplicates)
            for (PotionEffect e : player.getActivePotionEffects()) {
                player.removePotionEffect(e.getType());
            }
            for (PotionEffect e : state.getPotionEffects()) {
                player.addPotionEffect(e);
            }
        } finally {
            unmarkSyncing(player);
        }
    }

    // ─── Mutation entry-points (called by listeners) ──────────────────────────

    /** Sync health from {@code source} to group. */
    public void syncHealth(Player source) {
        String groupId = getGroupId(source);
        TeamState state = getOrCreateState(groupId);
        long tick = currentTick();
        synchronized (state) {
            // Updates stamped with an older tick than the stored one are dropped. An equal tick is
            // accepted, so several changes within one tick all land.
            if (tick < state.getLastUpdatedTick()) return;
            AttributeInstance attr = source.getAttribute(Attribute.MAX_HEALTH);
            state.setMaxHealth(attr != null ? attr.getBaseValue() : 20.0);
            state.setHealth(source.getHealth());
            state.setAbsorption(source.getAbsorptionAmount());
            state.setLastUpdatedTick(tick);
            log.debug("HEALTH_SYNC", source.getName() + " hp=" + source.getHealth() + " group=" + groupId);
        }
        // The flush is scheduled outside the lock. It excludes the source player, who already has
        // these values.
        scheduleFlush(groupId, source.getUniqueId());
    }

    /** Sync hunger from {@code source} to group. */
    public void syncHunger(Player source) {
        String groupId = getGroupId(source);
        TeamState state = getOrCreateState(groupId);
        long tick = currentTick();
        synchronized (state) {
            if (tick < state.getLastUpdatedTick()) return;
            state.setFood(source.getFoodLevel());
            state.setSaturation(source.getSaturation());
            state.setExhaustion(source.getExhaustion());
            state.setLastUpdatedTick(tick);
            log.debug("HUNGER_SYNC", source.getName() + " food=" + source.getFoodLevel() + " group=" + groupId);
        }
        scheduleFlush(groupId, source.getUniqueId());
    }

    /** Sync inventory from {@code source} to group. */
    public void syncInventory(Player source) {
        String groupId = getGroupId(source);
        TeamState state = getOrCreateState(groupId);
        long tick = currentTick();
        synchronized (state) {
            if (tick < state.getLastUpdatedTick()) return;
            state.setInventoryContents(buildFullInventoryArray(source));
            state.setLastUpdatedTick(tick);
            log.debug("INV_SYNC", source.getName() + " group=" + groupId);
        }
        scheduleFlush(groupId, source.getUniqueId());
    }

    /** Sync ender chest from {@code source} to group. */
    public void syncEnderChest(Player source) {
        // When ender chest sync is off, live changes are not recorded here. Join, quit and force
        // captures still include the ender chest.
        if (!config.isSyncEnderChest()) return;
        String groupId = getGroupId(source);
        TeamState state = getOrCreateState(groupId);
        long tick = currentTick();
        synchronized (state) {
            if (tick < state.getLastUpdatedTick()) return;
            state.setEnderChestContents(source.getEnderChest().getContents());
            state.setLastUpdatedTick(tick);
            log.debug("ENDER_SYNC", source.getName() + " group=" + groupId);
        }
        scheduleFlush(groupId, source.getUniqueId());
    }

    /** Sync XP from {@code source} to group. */
    public void syncExperience(Player source) {
        String groupId = getGroupId(source);
        TeamState state = getOrCreateState(groupId);
        long tick = currentTick();
        synchronized (state) {
            if (tick < state.getLastUpdatedTick()) return;
            state.setExpLevel(source.getLevel());
            state.setExpProgress(source.getExp());
            state.setTotalExp(source.getTotalExperience());
            state.setLastUpdatedTick(tick);
            log.debug("XP_SYNC", source.getName() + " lvl=" + source.getLevel() + " group=" + groupId);
        }
        scheduleFlush(groupId, source.getUniqueId());
    }

    /** Sync potion effects from {@code source} to group. */
    public void syncPotionEffects(Player source) {
        String groupId = getGroupId(source);
        TeamState state = getOrCreateState(groupId);
        long tick = currentTick();
        synchronized (state) {
            if (tick < state.getLastUpdatedTick()) return;
            state.setPotionEffects(source.getActivePotionEffects());
            state.setLastUpdatedTick(tick);
            log.debug("POTION_SYNC", source.getName() + " effects=" + source.getActivePotionEffects().size() + " group=" + groupId);
        }
        scheduleFlush(groupId, source.getUniqueId());
    }

    /**
     * Handles a group death: sets state health to 0, increments death count,
     * then on the next tick kills all other live group members.
     */
    public void handleGroupDeath(Player deceased) {
        String groupId = getGroupId(deceased);
        TeamState state = getOrCreateState(groupId);
        synchronized (state) {
            state.incrementDeathCount();
            state.setHealth(0.0);
            state.setLastUpdatedTick(currentTick());
            log.debug("DEATH_SYNC", deceased.getName() + " died group=" + groupId +
                    " deaths=" + state.getDeathCount());
        }

        // Kill all group members (defer one tick so the death event of deceased completes first)
        Bukkit.getScheduler().runTask(plugin, () -> {
            for (Player member : getGroupMembersById(groupId)) {
                if (member.getUniqueId().equals(deceased.getUniqueId())) continue;
                // Members who are offline or already at 0 health are skipped so nobody is killed
                // twice.
                if (!member.isOnline() || member.getHealth() <= 0) continue;
                // Each kill is marked as programmatic, so listeners that consult isSyncing do not
                // treat it as a new group death.
                markSyncing(member);
                try {
                    member.setHealth(0.0);
                } finally {
                    unmarkSyncing(member);
                }
            }
        });
    }

    /**
     * Unlocks an advancement for all other group members by awarding each of its
     * criteria until the advancement is done.
     */
    public void grantAdvancement(Player source, String advancementKey) {
        String groupId = getGroupId(source);
        TeamState state = getOrCreateState(groupId);
        boolean isNew;
        synchronized (state) {
            // addAdvancement reports whether the key was new. A repeat grant, including the one
            // raised when a member receives the advancement below, stops here and does not
            // propagate again.
            isNew = state.addAdvancement(advancementKey);
        }
        if (!isNew) return;

        log.debug("ADV_SYNC", source.getName() + " unlocked " + advancementKey + " group=" + groupId);

        // The key is already recorded in the state at this point. An unparseable key or unknown
        // advancement only skips awarding it to members.
        NamespacedKey key = NamespacedKey.fromString(advancementKey);
        if (key == null) return;
        Advancement adv = Bukkit.getAdvancement(key);
        if (adv == null) return;

        for (Player member : getGroupMembersById(groupId)) {
            if (member.getUniqueId().equals(source.getUniqueId())) continue;
            markSyncing(member);
            try {
                AdvancementProgress progress = member.getAdvancementProgress(adv);
                for (String criterion : adv.getCriteria()) {
                    // Awarding stops once the advancement is done, since some advancements
                    // complete before every criterion is awarded.
                    if (!progress.isDone()) {
                        progress.awardCriteria(criterion);
                    }
                }
            } finally {
                unmarkSyncing(member);
            }
        }
    }

    // ─── Flush mechanism ─────────────────────────────────────────────────────

    /**
     * Marks a group as needing a flush on the next tick.
     * The {@code excludeUUID} player is omitted from the flush (they originated the change),
     * unless another player changed the group's state within the same tick.
     */
    private void scheduleFlush(String groupId, UUID excludeUUID) {
        // Only a lone source already holds the state. Once a second player changes it within the
        // tick, each lacks the other's change, so nobody is excluded from that group's flush.
        pendingFlush.merge(groupId, Set.of(excludeUUID), (had, added) -> had.equals(added) ? had : Set.of());
    }

    /**
     * Runs every Bukkit tick and flushes any pending group changes.
     * Uses a snapshot copy so concurrent schedules don't corrupt the map mid-iteration.
     */
    private void flushPending() {
        if (pendingFlush.isEmpty()) return;
        // The pending map is copied and then cleared. Flushes scheduled while states are being
        // applied are handled on the next run.
        Map<String, Set<UUID>> snapshot = new HashMap<>(pendingFlush);
        pendingFlush.clear();

        for (Map.Entry<String, Set<UUID>> entry : snapshot.entrySet()) {
            String groupId = entry.getKey();
            Set<UUID> excludes = entry.getValue();
            TeamState state = stateMap.get(groupId);
            // A group whose state was removed after scheduling (for example, a pruned solo state)
            // is skipped.
            if (state == null) continue;

            for (Player member : getGroupMembersById(groupId)) {
                if (excludes.contains(member.getUniqueId())) continue;
                // Members already receiving an application are not given a second, nested one.
                if (isSyncing(member)) continue;
                // The whole group state is applied, not only the fields that changed.
                applyStateToPlayer(member, state);
            }
        }
    }

    /**
     * Immediately forces {@code player}'s current state to all group members
     * (bypasses the deferred flush — intended for admin use).
     */
    public void forceSync(Player player) {
        String groupId = getGroupId(player);
        TeamState state = getOrCreateState(groupId);
        // The state is captured under the lock but applied outside it. No tick comparison is made,
        // so this always overwrites the stored state.
        synchronized (state) {
            capturePlayerIntoState(player, state, currentTick());
        }
        for (Player member : getGroupMembersById(groupId)) {
            if (member.getUniqueId().equals(player.getUniqueId())) continue;
            applyStateToPlayer(member, state);
        }
        log.debug("FORCE_SYNC", player.getName() + " force-synced group=" + groupId);
    }

    // ─── Inventory helpers ────────────────────────────────────────────────────

    /**
     * Builds a 41-element array representing the player's full inventory:
     * <ul>
     *   <li>indices 0–35  → main inventory</li>
     *   <li>indices 36–39 → armor (boots, leggings, chest, helmet)</li>
     *   <li>index   40    → off-hand</li>
     * </ul>
     * The off-hand item is cloned; an empty off-hand is stored as {@code null}.
     */
    private static ItemStack[] buildFullInventoryArray(Player player) {
        ItemStack[] main   = player.getInventory().getContents();
        ItemStack[] armor  = player.getInventory().getArmorContents();
        ItemStack   off    = player.getInventory().getItemInOffHand();

        ItemStack[] result = new ItemStack[TeamState.INVENTORY_SLOTS];
        // Only the first 36 slots are treated as main storage; armor and off-hand come from their
        // own getters, so a longer contents array cannot shift them out of place.
        System.arraycopy(main, 0, result, 0, Math.min(main.length, 36));
        System.arraycopy(armor, 0, result, 36, Math.min(armor.length, 4));
        // An empty off-hand (AIR) is stored as null, so an AIR stack never lands in the snapshot.
        // Any other item is cloned so later changes to the live stack do not alter the stored
        // copy.
        result[40] = (off != null && off.getType() != Material.AIR) ? off.clone() : null;
        return result;
    }

    /**
     * Applies a full inventory array (same layout as {@link #buildFullInventoryArray})
     * to {@code player}.
     */
    private static void applyInventoryArray(Player player, ItemStack[] contents) {
        // The inventory is cleared first, so armor and off-hand slots that the array leaves null
        // end up empty rather than keeping old items.
        player.getInventory().clear();
        int mainLen  = Math.min(36, contents.length);
        // This goes negative for arrays shorter than 36, and the guard below then skips the armor
        // copy. For example, length 27 gives armorLen -9 (no armor), and length 41 gives 4.
        int armorLen = Math.min(4, contents.length - 36);

        ItemStack[] main  = new ItemStack[36];
        ItemStack[] armor = new ItemStack[4];
        ItemStack   off   = null;

        System.arraycopy(contents, 0, main, 0, mainLen);
        if (armorLen > 0) System.arraycopy(contents, 36, armor, 0, armorLen);
        if (contents.length > 40) off = contents[40];

        player.getInventory().setContents(main);
        player.getInventory().setArmorContents(armor);
        // A null off-hand is written as AIR so the slot is emptied explicitly.
        player.getInventory().setItemInOffHand(off != null ? off : new ItemStack(Material.AIR));
    }

    private static void applyEnderChest(Player player, ItemStack[] contents) {
        // Ender chest contents are replaced only when the state holds them. A null array leaves
        // the player's ender chest as it is.
        if (contents == null) return;
        player.getEnderChest().setContents(contents);
    }

    // ─── Utilities ────────────────────────────────────────────────────────────

    private long currentTick() {
        return Bukkit.getCurrentTick();
    }

    /** The reserved group identifier used when operating in {@link SyncMode#GLOBAL}. */
    public static final String GLOBAL_GROUP = "__GLOBAL__";
}
