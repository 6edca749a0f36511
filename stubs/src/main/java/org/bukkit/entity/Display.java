// Stand-in for the Paper server API: a display entity (nothing is drawn here, so its looks are not kept).
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;

public class Display extends Entity {
    public static class Brightness { public Brightness(int blockLight, int skyLight) {} }
    public void setTransformation(Transformation t) {}
    public void setTeleportDuration(int ticks) {}
    public void setViewRange(float range) {}
    public void setBrightness(Brightness b) {}
    public void setGlowColorOverride(Color c) {}
}
