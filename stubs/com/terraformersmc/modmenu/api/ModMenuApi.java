// Stand-in for Mod Menu's ModMenuApi; by default a mod has no settings screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
