// Stand-in for Minecraft's SliderWidget (intermediary class_357); it takes no mouse input, the host drags it.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    /** Host side: the player drags the slider to a position from 0 to 1. */
    public void dragTo(double value) {
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        method_25344();
        method_25346();
    }
}
