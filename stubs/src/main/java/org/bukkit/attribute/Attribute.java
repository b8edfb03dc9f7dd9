// Stand-in for the Paper server: the one attribute SoldeZo reads.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
