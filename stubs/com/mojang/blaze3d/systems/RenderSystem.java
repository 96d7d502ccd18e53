// Stand-in for the game's Blaze3D RenderSystem; it holds one recording device, which draws nothing.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static final RecordingDevice DEVICE = new RecordingDevice();

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    /** Host side: the device, to read what it recorded. */
    public static RecordingDevice recordingDevice() {
        return DEVICE;
    }
}
