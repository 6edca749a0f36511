// Stand-in for the Paper server API: a display entity (transformation, interpolation, brightness, glow colour).
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public class Display extends Entity {
    public static class Brightness {
        private final int block, sky;
        public Brightness(int blockLight, int skyLight) { block = blockLight; sky = skyLight; }
    }
    private Transformation transformation; private int teleportDuration; private float viewRange = 1; private Brightness brightness; private Color glowColor;
    public void setTransformation(Transformation t) { transformation = t; }
    public void setTeleportDuration(int ticks) { teleportDuration = ticks; }
    public void setViewRange(float range) { viewRange = range; }
    public void setBrightness(Brightness b) { brightness = b; }
    public void setGlowColorOverride(Color c) { glowColor = c; }
}
