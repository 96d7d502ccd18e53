// Stand-in for Fabric Loader's FabricLoader; it loads no mods, it only names the config folder:
// `config` under the working folder, or the folder that the system property stub.configDir names.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return () -> Path.of(System.getProperty("stub.configDir", "config"));
    }

    Path getConfigDir();
}
