// Stand-in for the game's Blaze3D FilterMode.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    NEAREST,
    LINEAR
}
