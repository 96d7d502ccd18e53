// Stand-in for the game's Blaze3D AddressMode; only the mode the mod uses.
package com.mojang.blaze3d.textures;

public enum AddressMode {
    CLAMP_TO_EDGE
}
