// Stand-in for Minecraft's MutableText (intermediary class_5250). It translates a key from the en_us.json of each
// mod whose fabric.mod.json is on the class path; it does not do the game's language handling.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public class class_5250 implements class_2561 {
    private static Map<String, String> translations;

    /** Host side: the translation key and its arguments. */
    public final String key;
    public final Object[] args;

    public class_5250(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        // As in the game, a key with no translation is used as its own format.
        String format = translations().getOrDefault(key, key);
        if (args.length == 0) return format;
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            plain[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        try {
            return String.format(format, plain);
        } catch (IllegalFormatException e) {
            return format;
        }
    }

    private static synchronized Map<String, String> translations() {
        if (translations != null) return translations;
        Map<String, String> all = new HashMap<>();
        Gson gson = new Gson();
        ClassLoader loader = class_5250.class.getClassLoader();
        try {
            for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                String id;
                try (Reader reader = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                    id = gson.fromJson(reader, JsonObject.class).get("id").getAsString();
                }
                URL lang = loader.getResource("assets/" + id + "/lang/en_us.json");
                if (lang == null) continue;
                try (Reader reader = new InputStreamReader(lang.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entries = gson.fromJson(reader, JsonObject.class);
                    entries.entrySet().forEach(e -> all.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        translations = all;
        return all;
    }
}
