// Stand-in for the Paper server API: living-entity attributes with their default base values.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH(20), ATTACK_DAMAGE(2), MOVEMENT_SPEED(0.23), SCALE(1);
    private final double base;
    Attribute(double base) { this.base = base; }
    public double defaultValue() { return base; }
}
