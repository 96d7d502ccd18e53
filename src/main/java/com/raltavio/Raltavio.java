/*
 * Holds the mod namespace and shared logger, and builds class_2960 values pairing that namespace
 * with a caller-given path.
 */
package com.raltavio;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Raltavio {

    public static final String MOD_ID = "raltavio";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private Raltavio() {}

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }
}
