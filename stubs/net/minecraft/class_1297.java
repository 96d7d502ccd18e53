// Stand-in for Minecraft's Entity (intermediary class_1297); it has no behaviour, the host moves it.
package net.minecraft;

public class class_1297 {
    private final int id;
    /** Host side: its size and the position of its feet. */
    public final float width;
    public final float height;
    public double x;
    public double y;
    public double z;

    public class_1297(int id, float width, float height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public int method_5628() {
        return id;
    }
}
