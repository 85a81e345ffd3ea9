/*
 * Turns MiniMessage text, which may also hold § legacy codes, into Gson JSON or §-coded legacy
 * strings, and reads plain text back out of component JSON. Both outputs go through parse, which
 * first rewrites each § code as the matching MiniMessage tag. When MiniMessage rejects a line,
 * parse logs a warning and falls back to the raw line as unstyled text.
 */
package com.sky.chatplaceholder;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public final class MessageFormatter {

    /**
     * A code letter's index here picks the tag at the same index in LEGACY_TAGS, so both must keep
     * the same length and order: 'a' is index 10, which gives <green>.
     */
    private static final String LEGACY_CODES = "0123456789abcdefklmnor";
    private static final String[] LEGACY_TAGS = {
        "black", "dark_blue", "dark_green", "dark_aqua", "dark_red", "dark_purple", "gold", "gray",
        "dark_gray", "blue", "green", "aqua", "red", "light_purple", "yellow", "white",
        "obfuscated", "bold", "strikethrough", "underlined", "italic", "reset"
    };

    private final Logger logger;

    public MessageFormatter(Logger logger) {
        this.logger = logger;
    }

    public String toJson(String line) {
        return GsonComponentSerializer.gson().serialize(parse(line));
    }

    public String toLegacy(String line) {
        return LegacyComponentSerializer.legacySection().serialize(parse(line));
    }

    /**
     * Returns null, after a FINE log, when the string is not valid component JSON, so callers must
     * check for null.
     */
    public String extractPlainTextFromJson(String json) {
        try {
            return PlainTextComponentSerializer.plainText().serialize(GsonComponentSerializer.gson().deserialize(json));
        } catch (RuntimeException ex) {
            logger.log(Level.FINE, "Not a chat component: " + json, ex);
            return null;
        }
    }

    private Component parse(String line) {
        try {
            return MiniMessage.miniMessage().deserialize(replaceLegacyCodes(line));
        } catch (RuntimeException ex) {
            logger.warning("Cannot parse \"" + line + "\", sending it as plain text: " + ex.getMessage());
            return Component.text(line);
        }
    }

    private String replaceLegacyCodes(String line) {
        StringBuilder builder = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            // The lookup lowercases the letter, so §A and §a both become <green>; a § at the end
            // of the line, or before a letter not in LEGACY_CODES, is copied as it is.
            int code = line.charAt(i) == '§' && i + 1 < line.length() ? LEGACY_CODES.indexOf(Character.toLowerCase(line.charAt(i + 1))) : -1;
            if (code < 0) {
                builder.append(line.charAt(i));
            } else {
                builder.append('<').append(LEGACY_TAGS[code]).append('>');
                i++;
            }
        }
        return builder.toString();
    }
}
