// Stand-in for the host API (Minecraft): chat text, literal or translated through the lang files.
package net.minecraft.network.chat;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.ChatFormatting;

public class Component {
    private static final Map<String, Map<String, String>> LANGS = new HashMap<>();

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, null); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }
    public static Component empty() { return literal(""); }

    public Component withStyle(ChatFormatting style) {
        // Each call replaces the single stored formatting; in the game withStyle merges, so a
        // colour and bold set in turn both stay.
        this.style = style;
        return this;
    }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** RGB colour of this component's style, or null when it has none. */
    public Integer getColor() { return style == null ? null : style.getColor(); }

    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : translate(key, args));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public String toString() { return getString(); }

    /** Looks the key up in assets/<namespace>/lang/en_us.json (namespace from the key), then in minecraft's. */
    private static String translate(String key, Object[] args) {
        String[] parts = key.split("\\.");
        String format = parts.length > 1 ? lang(parts[1]).get(key) : null;
        if (format == null) format = lang("minecraft").get(key);
        if (format == null) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        // String.format accepts any Java format here; the game's translations only handle %s, %n$s
        // and %%.
        return String.format(Locale.ROOT, format, shown);
    }

    private static synchronized Map<String, String> lang(String namespace) {
        return LANGS.computeIfAbsent(namespace, ns -> {
            var in = Component.class.getClassLoader().getResourceAsStream("assets/" + ns + "/lang/en_us.json");
            if (in == null) return Map.of();
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(r, new TypeToken<Map<String, String>>() {}.getType());
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }
}
