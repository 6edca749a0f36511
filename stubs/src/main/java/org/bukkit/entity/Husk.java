// Stand-in for the Paper server API: a husk (a desert zombie).
package org.bukkit.entity;

public class Husk extends LivingEntity {}
