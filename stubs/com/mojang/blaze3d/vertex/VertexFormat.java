// Stand-in for the game's Blaze3D VertexFormat; it describes no vertex layout.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum class_5596 {
        field_27379
    }
}
