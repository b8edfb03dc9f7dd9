// Stand-in for the Paper server: an attribute's value; the stand-in has no modifiers, so it is the base.
package org.bukkit.attribute;

public class AttributeInstance {

    private double baseValue;

    public AttributeInstance(double baseValue) { this.baseValue = baseValue; }

    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue()               { return baseValue; }
}
