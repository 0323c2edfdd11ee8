// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig (NeoForge can't be had here).
package net.neoforged.fml.config;

/** One config a mod registered: its spec and the file it is kept in. */
public class ModConfig {
    public enum Type {
        COMMON
    }

    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }
}
