// Stand-in for the Paper server API: a display entity's translation, rotations and scale.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    public Transformation(Vector3f translation, Quaternionf left, Vector3f scale, Quaternionf right) {}
}
