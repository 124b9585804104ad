package com.quarilix.util.logging;

import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The named loggers of a server or deployment manager.
 */
public class NdLogManager {

    private final Map<String, NdLogger> loggers = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** Creates and registers the logger a configuration describes. */
    public synchronized NdLogger getLogger(NdLoggerConfig config) {
        NdLogger logger = getLogger(config.getName());
        if (config.getLogLevel() != null) {
            logger.setLevel(NdLogLevel.parse(config.getLogLevel()));
        }
        if (config.getFileName() != null) {
            Handler handler;
            try {
                handler = new FileHandler(config.getFileName(), true);
            } catch (IOException e) {
                throw new NdWrappedRuntimeException(e);
            }
            handler.setFormatter(new SimpleFormatter());
            logger.getJavaLogger().addHandler(handler);
            handlers.add(handler);
        }
        return logger;
    }

    /** The registered logger of that name, registering a new one if there is none. */
    public synchronized NdLogger getLogger(String name) {
        return loggers.computeIfAbsent(name, n -> new NdLogger(Logger.getLogger(n)));
    }

    /** The registered logger of that name, or null. */
    public synchronized NdLogger getRegisteredLogger(String name) {
        return loggers.get(name);
    }

    public synchronized String[] getRegisteredLoggerNames() {
        return loggers.keySet().toArray(new String[0]);
    }

    /** Closes the files the configured loggers write to. */
    public synchronized void close() throws IOException {
        for (Handler handler : handlers) {
            handler.close();
        }
        handlers.clear();
    }
}
