// Stand-in for Minecraft's EntityRenderState (intermediary class_10017); only the entity's size.
package net.minecraft;

public class class_10017 {
    public float field_53329;
    public float field_53330;
}
