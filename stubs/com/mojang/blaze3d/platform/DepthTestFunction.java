// Stand-in for the game's Blaze3D DepthTestFunction; only the function the mod uses.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST
}
