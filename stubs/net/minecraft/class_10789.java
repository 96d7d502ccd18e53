// Stand-in for Minecraft's UniformType (intermediary class_10789); only the uniform buffer type.
package net.minecraft;

public enum class_10789 {
    field_60031
}
