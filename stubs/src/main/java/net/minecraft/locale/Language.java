// Stand-in for Minecraft's net.minecraft.locale.Language (the game can't be had here).
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** English: every assets/<namespace>/lang/en_us.json found in the class path's directories. */
public class Language {
    private static Language instance;

    private final Map<String, String> translations = new HashMap<>();

    private Language() {
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                // Only class path directories are read and assets inside jars are skipped, while
                // the game loads its language files from jars too, so a key packed only in a jar
                // comes back as itself here.
                if (!assets.getProtocol().equals("file")) {
                    continue;
                }
                List<Path> files;
                try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                    files = namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList();
                }
                for (Path file : files) {
                    try (Reader in = Files.newBufferedReader(file)) {
                        JsonParser.parseReader(in).getAsJsonObject().entrySet()
                                .forEach(e -> translations.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
        }
        return instance;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }

    /**
     * Gives the plain string, with no styles and no bidirectional reordering, unlike the game,
     * whose sequence carries each character's style.
     */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        return text::getString;
    }
}
