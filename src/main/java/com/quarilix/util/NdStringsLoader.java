package com.quarilix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;

/**
 * The message bundle of a package: the file NdStrings.properties (UTF-8) beside the class given
 * to the constructor. Messages with arguments use {@link MessageFormat} patterns ({0}, {1}, ...).
 * A key missing from the bundle, or a bundle that is missing altogether, gives the key itself,
 * followed by the arguments in brackets when there are any, e.g. "FileNotFound [a.txt]".
 */
public class NdStringsLoader {

    private final Properties strings = new Properties();

    public NdStringsLoader(Class c) {
        try (InputStream in = c.getResourceAsStream("NdStrings.properties")) {
            if (in != null) {
                strings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /** The message for key, or the key itself if the bundle has no such entry. */
    public String get(String key) {
        return strings.getProperty(key, key);
    }

    /** The message for key with the arguments put in its {n} places. */
    public String format(String key, Object... args) {
        String pattern = strings.getProperty(key);
        if (pattern == null) {
            return (args == null || args.length == 0) ? key : key + " " + Arrays.toString(args);
        }
        return MessageFormat.format(pattern, args);
    }
}
