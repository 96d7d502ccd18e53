// Stand-in for Minecraft's Screen (intermediary class_437); it draws nothing, it keeps its widgets in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public int field_22789;
    protected class_327 field_22793;
    protected class_310 field_22787;

    /** Host side: the widgets added, in order. */
    public final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
    }

    protected void method_25426() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }
}
