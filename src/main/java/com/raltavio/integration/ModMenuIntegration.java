/*
 * Registers the settings screen with Mod Menu by handing over RaltavioConfigScreen's constructor
 * as the screen factory.
 */
package com.raltavio.integration;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return RaltavioConfigScreen::new;
    }
}
