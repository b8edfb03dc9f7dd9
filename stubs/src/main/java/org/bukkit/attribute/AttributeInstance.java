// Stand-in for the Paper server: an attribute's value, its base plus what modifiers (here only
// the health boost effect) add on top.
package org.bukkit.attribute;

public class AttributeInstance {

    private double baseValue;
    private double modifiers;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public void setBaseValue(double value) { this.baseValue = value; }
    public double getBaseValue()           { return baseValue; }
    public double getValue()               { return baseValue + modifiers; }

    /** The stand-in's own hook: the total its modifiers add, set by the effect that brings them. */
    public void setModifiers(double total) { this.modifiers = total; }
}
