// Stand-in for the Paper server: the few item types the stand-in's console and SoldeZo use.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, OAK_LOG, DIAMOND, IRON_INGOT, BREAD, APPLE, IRON_SWORD, IRON_HELMET, SHIELD,
    PLAYER_HEAD, CLOCK
}
