// Stand-in for the Paper server: a player's health reached 0.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public class PlayerDeathEvent extends EntityEvent {

    public PlayerDeathEvent(Player player) { super(player); }

    @Override
    public Player getEntity() { return (Player) entity; }
}
