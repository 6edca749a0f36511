// Stand-in for the Paper server API: one attribute of an entity (no modifiers: value = base).
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;
    public AttributeInstance(Attribute attribute) { base = attribute.defaultValue(); }
    public void setBaseValue(double value) { base = value; }
    public double getValue() { return base; }
}
