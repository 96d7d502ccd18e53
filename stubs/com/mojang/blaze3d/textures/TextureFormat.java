// Stand-in for the game's Blaze3D TextureFormat; only the format the mod uses.
package com.mojang.blaze3d.textures;

public enum TextureFormat {
    RGBA8
}
