// Stand-in for the server API (Bukkit): a display entity with its transformation.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Display extends Entity {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(),
            new Vector3f(1, 1, 1), new Quaternionf());

    public Display(World world, Location location) {
        super(world, location);
    }

    public Transformation getTransformation() {
        // Gives the stored object itself; Bukkit builds a new Transformation on each call.
        return transformation;
    }

    public void setTransformation(Transformation transformation) {
        if (transformation == null) {
            throw new IllegalArgumentException("Transformation cannot be null");
        }
        this.transformation = transformation;
    }
}
