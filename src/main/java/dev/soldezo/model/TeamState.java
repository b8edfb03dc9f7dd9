package dev.soldezo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Represents the persisted + live synchronised state of one group (team).
 *
 * <p>Item arrays are defensively copied on get/set; potion effects and advancements
 * are copied on set and returned as unmodifiable views. The class is not internally
 * synchronised.</p>
 */
public final class TeamState implements Serializable {

    private final String groupId;

    // ── Vitals ──────────────────────────────────────────────────────────────
    private long     lastUpdatedTick;
    private double   health;
    private double   maxHealth;
    private double   absorption;
    private int      food;
    private float    saturation;
    private float    exhaustion;

    // ── Experience ──────────────────────────────────────────────────────────
    private int      expLevel;
    private float    expProgress;
    private int      totalExp;

    // ── Lifecycle ───────────────────────────────────────────────────────────
    private int      deathCount;

    // ── Inventory ───────────────────────────────────────────────────────────
    private ItemStack[] inventoryContents;   // always length 41
    private ItemStack[] enderChestContents;  // always length 27

    // ── Effects ─────────────────────────────────────────────────────────────
    private List<PotionEffect> potionEffects;

    // ── Advancements ─────────────────────────────────────────────────────────
    private Set<String> advancements;

    /** Creates a new state with sensible defaults (full health, level 0). */
    public TeamState(String groupId) {
        this.groupId            = groupId;
        this.lastUpdatedTick    = 0L;
        this.health             = 20.0;
        this.maxHealth          = 20.0;
        this.absorption         = 0.0;
        this.food               = 20;
        this.saturation         = 5.0f;
        this.exhaustion         = 0.0f;
        this.expLevel           = 0;
        this.expProgress        = 0.0f;
        this.totalExp           = 0;
        this.deathCount         = 0;
        // Every later write goes through cloneArray, so these lengths hold for the life of the
        // object.
        this.inventoryContents  = new ItemStack[INVENTORY_SLOTS];
        this.enderChestContents = new ItemStack[ENDER_SLOTS];
        this.potionEffects      = new ArrayList<>();
        this.advancements       = new HashSet<>();
    }

    // ── Getters / Setters ────────────────────────────────────────────────────

    public String getGroupId()                              { return groupId; }

    public long   getLastUpdatedTick()                      { return lastUpdatedTick; }
    public void   setLastUpdatedTick(long t)                { this.lastUpdatedTick = t; }

    public double getHealth()                               { return health; }
    /**
     * Only the lower bound is enforced; this setter does not compare against maxHealth.
     */
    public void   setHealth(double v)                       { this.health = Math.max(0, v); }

    public double getMaxHealth()                            { return maxHealth; }
    /**
     * Floors at 1, so maxHealth is never zero or negative.
     */
    public void   setMaxHealth(double v)                    { this.maxHealth = Math.max(1, v); }

    public double getAbsorption()                           { return absorption; }
    public void   setAbsorption(double v)                   { this.absorption = Math.max(0, v); }

    public int    getFood()                                 { return food; }
    /**
     * Clamped to 0..20, e.g. 25 stores 20 and -3 stores 0.
     */
    public void   setFood(int v)                            { this.food = Math.max(0, Math.min(20, v)); }

    public float  getSaturation()                           { return saturation; }
    public void   setSaturation(float v)                    { this.saturation = Math.max(0, v); }

    public float  getExhaustion()                           { return exhaustion; }
    public void   setExhaustion(float v)                    { this.exhaustion = Math.max(0, v); }

    public int    getExpLevel()                             { return expLevel; }
    public void   setExpLevel(int v)                        { this.expLevel = Math.max(0, v); }

    public float  getExpProgress()                          { return expProgress; }
    /**
     * Clamped to 0..1, e.g. 1.3 stores 1.0.
     */
    public void   setExpProgress(float v)                   { this.expProgress = Math.max(0, Math.min(1, v)); }

    public int    getTotalExp()                             { return totalExp; }
    public void   setTotalExp(int v)                        { this.totalExp = Math.max(0, v); }

    public int    getDeathCount()                           { return deathCount; }
    public void   incrementDeathCount()                     { this.deathCount++; }
    public void   setDeathCount(int v)                      { this.deathCount = Math.max(0, v); }

    /** Returns a defensive copy of the inventory contents array. */
    public ItemStack[] getInventoryContents() {
        // The copy always has 41 slots, and changes to it never reach the stored array.
        return cloneArray(inventoryContents, INVENTORY_SLOTS);
    }
    /** Sets the inventory contents (defensively copied). */
    public void setInventoryContents(ItemStack[] contents) {
        // A null argument leaves every slot empty. Longer arrays are truncated to 41 and shorter
        // ones padded with nulls.
        this.inventoryContents = cloneArray(contents, INVENTORY_SLOTS);
    }

    /** Returns a defensive copy of the ender chest contents. */
    public ItemStack[] getEnderChestContents() {
        return cloneArray(enderChestContents, ENDER_SLOTS);
    }
    /** Sets the ender chest contents (defensively copied). */
    public void setEnderChestContents(ItemStack[] contents) {
        this.enderChestContents = cloneArray(contents, ENDER_SLOTS);
    }

    /** Returns an unmodifiable list of active potion effects. */
    public List<PotionEffect> getPotionEffects() {
        // The view reads the current list, but setPotionEffects swaps in a new list, so a view
        // taken earlier keeps showing the old effects.
        return Collections.unmodifiableList(potionEffects);
    }
    /** Sets the active potion effects list (defensively copied). */
    public void setPotionEffects(Collection<PotionEffect> effects) {
        // The caller's collection is copied, so later changes to it are not seen here. A null
        // argument throws NullPointerException.
        this.potionEffects = new ArrayList<>(effects);
    }

    /** Returns an unmodifiable view of the granted advancement keys. */
    public Set<String> getAdvancements() {
        // Like the effects view, this goes stale once setAdvancements replaces the set.
        return Collections.unmodifiableSet(advancements);
    }
    /** Adds an advancement key to the tracked set. */
    public boolean addAdvancement(String key) { return advancements.add(key); }
    /** Bulk-sets the advancements set (defensively copied). */
    public void setAdvancements(Set<String> keys) { this.advancements = new HashSet<>(keys); }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /** Slots of a full inventory snapshot: 36 main, 4 armor, 1 off-hand. */
    public static final int INVENTORY_SLOTS = 41;
    /** Slots of an ender chest. */
    public static final int ENDER_SLOTS = 27;

    /**
     * Always returns a new array of exactly size slots, cloning each non-null stack. For example,
     * a 45-slot source keeps its first 41 entries, and a 30-slot source leaves slots 30..40 null.
     */
    private static ItemStack[] cloneArray(ItemStack[] src, int size) {
        ItemStack[] copy = new ItemStack[size];
        if (src == null) return copy;
        for (int i = 0; i < size && i < src.length; i++) {
            // Cloning each stack keeps later edits to the caller's items out of the stored state.
            copy[i] = (src[i] != null) ? src[i].clone() : null;
        }
        return copy;
    }

    @Override
    public String toString() {
        return "TeamState{group=" + groupId +
                ", tick=" + lastUpdatedTick +
                ", hp=" + health + "/" + maxHealth +
                ", food=" + food +
                ", xp=" + expLevel + "+" + expProgress +
                ", effects=" + potionEffects.size() +
                ", deaths=" + deathCount + "}";
    }
}
