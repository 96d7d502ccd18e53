// Stand-in for Minecraft's SimpleOption (intermediary class_7172); it only holds a value.
package net.minecraft;

public class class_7172<T> {
    /** Host side: the option's value. */
    public T value;

    public class_7172(T value) {
        this.value = value;
    }

    public T method_41753() {
        return value;
    }
}
