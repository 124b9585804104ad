package com.quarilix.util.logging;

/**
 * Configuration of a named logger: its level name (default: the parent's) and the file it writes
 * to (default: the console).
 */
public class NdLoggerConfig {

    private String name;
    private String logLevel;
    private String fileName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
