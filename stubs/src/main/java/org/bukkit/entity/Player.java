// Stand-in for the Paper server: a player and the state the server keeps for them.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player implements HumanEntity, CommandSender {

    private final String                                     name;
    private final UUID                                       uuid;
    private boolean                                          op;
    private final AttributeInstance                          maxHealth   = new AttributeInstance(20.0);
    private double                                           health      = 20.0;
    private double                                           absorption;
    private int                                              food        = 20;
    private float                                            saturation  = 5.0f;
    private float                                            exhaustion;
    private int                                              level;
    private float                                            exp;
    private int                                              totalExp;
    private final PlayerInventory                            inventory   = new PlayerInventory();
    private final Inventory                                  enderChest;
    private final Map<PotionEffectType, PotionEffect>        effects     = new LinkedHashMap<>();
    private final Map<Advancement, AdvancementProgress>      progress    = new LinkedHashMap<>();
    private Inventory                                        open;

    /** A player with the offline-mode UUID that a server without sign-in gives the name. */
    public Player(String name) {
        this.name       = name;
        this.uuid       = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.enderChest = new Inventory(InventoryType.ENDER_CHEST, 27, "Ender Chest");
    }

    // ── Identity ──────────────────────────────────────────────────────

    @Override
    public String getName()                  { return name; }
    public UUID getUniqueId()                { return uuid; }
    public boolean isOnline()                { return Bukkit.getServer().getPlayerExact(name) == this; }
    public void setOp(boolean value)         { this.op = value; }

    /** Every permission the stand-in knows defaults to operators. */
    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { Bukkit.getLogger().info("[to " + name + "] " + message); }

    // ── Vitals ────────────────────────────────────────────────────────

    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() { return health; }

    /**
     * Health must lie between 0 and the max-health value; a live player set to 0 dies, and
     * PlayerDeathEvent fires at once.
     */
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health value (" + value + ") must be between 0 and "
                    + maxHealth.getValue());
        }
        boolean wasAlive = health > 0;
        health = value;
        if (wasAlive && value == 0) Bukkit.getPluginManager().callEvent(new PlayerDeathEvent(this));
    }

    public double getAbsorptionAmount()           { return absorption; }
    public void setAbsorptionAmount(double value) { this.absorption = value; }
    public int getFoodLevel()                     { return food; }
    public void setFoodLevel(int value)           { this.food = value; }
    public float getSaturation()                  { return saturation; }
    public void setSaturation(float value)        { this.saturation = value; }
    public float getExhaustion()                  { return exhaustion; }
    public void setExhaustion(float value)        { this.exhaustion = value; }

    // ── Experience ────────────────────────────────────────────────────

    public int getLevel()                         { return level; }
    public void setLevel(int value)               { this.level = value; }
    public float getExp()                         { return exp; }
    public void setExp(float value)               { this.exp = value; }
    public int getTotalExperience()               { return totalExp; }
    public void setTotalExperience(int value)     { this.totalExp = value; }

    // ── Inventories ───────────────────────────────────────────────────

    public PlayerInventory getInventory()         { return inventory; }
    public Inventory getEnderChest()              { return enderChest; }

    /** The top inventory the player has open, or null when only their own is shown. */
    public Inventory getOpenInventory()           { return open; }

    /** Closes what is open first, as a real server does. */
    public void openInventory(Inventory inventory) {
        // No InventoryOpenEvent fires, so nothing can stop the opening, whereas Bukkit fires one
        // that listeners can cancel.
        closeInventory();
        open = inventory;
    }

    public void closeInventory() {
        Inventory closing = open;
        open = null;
        if (closing != null) Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
    }

    // ── Effects ───────────────────────────────────────────────────────

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /**
     * Fires EntityPotionEffectEvent before the effect is applied; health boost adds 4 max health
     * a level.
     */
    public boolean addPotionEffect(PotionEffect effect) {
        // The event here cannot be cancelled, so the effect always goes on and true comes back,
        // whereas in Bukkit cancelling it blocks the effect.
        Bukkit.getPluginManager().callEvent(new EntityPotionEffectEvent(this));
        // This overwrites any active effect of the type, whereas Bukkit merges by vanilla rules,
        // so a weaker new effect does not lower the level.
        effects.put(effect.getType(), effect);
        if (effect.getType() == PotionEffectType.HEALTH_BOOST) maxHealth.setModifiers(4 * (effect.getAmplifier() + 1));
        return true;
    }

    /**
     * Fires EntityPotionEffectEvent before an active effect is removed; losing health boost cuts
     * health down to the lower maximum.
     */
    public void removePotionEffect(PotionEffectType type) {
        if (!effects.containsKey(type)) return;
        Bukkit.getPluginManager().callEvent(new EntityPotionEffectEvent(this));
        effects.remove(type);
        if (type == PotionEffectType.HEALTH_BOOST) {
            maxHealth.setModifiers(0);
            health = Math.min(health, maxHealth.getValue());
        }
    }

    // ── Advancements ──────────────────────────────────────────────────

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(this, a));
    }
}
