// Stand-in for the Paper server: any entity; events hand these out.
package org.bukkit.entity;

public interface Entity {
}
