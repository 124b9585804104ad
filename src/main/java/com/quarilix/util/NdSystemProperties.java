package com.quarilix.util;

import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Settings read as a system property first and then as an environment variable of the same name.
 */
public class NdSystemProperties {

    /** Target version given to the Java compiler for generated code. */
    public static final String JAVA_VERSION_17 = "17";

    private static final Pattern ENV_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

    public static String getSystemProperty(String name) {
        String value = System.getProperty(name);
        return (value != null) ? value : System.getenv(name);
    }

    public static void setSystemProperty(String name, String value) {
        System.setProperty(name, value);
    }

    public static Properties getSystemProperties() {
        return System.getProperties();
    }

    /** True only when the setting is "true", in any case. */
    public static boolean getBooleanSystemProperty(String name) {
        return Boolean.parseBoolean(getSystemProperty(name));
    }

    public static boolean getBooleanSystemProperty(String name, boolean defaultValue) {
        String value = getSystemProperty(name);
        return (value == null) ? defaultValue : Boolean.parseBoolean(value);
    }

    /** Setting nd.debug: print details of failures. */
    public static boolean isDebugModeEnabled() {
        return getBooleanSystemProperty("nd.debug");
    }

    /** Setting nd.debugSupportLib: trace the loading of the rules support library. */
    public static boolean isSupportLibDebugModeEnabled() {
        return getBooleanSystemProperty("nd.debugSupportLib");
    }

    /** Setting nd.compileStats: print compilation times and sizes. */
    public static boolean isCompileStatsEnabled() {
        return getBooleanSystemProperty("nd.compileStats");
    }

    /** Setting nd.cCodeGen: offer C code generation. */
    public static boolean isCCodeGenEnabled() {
        return getBooleanSystemProperty("nd.cCodeGen");
    }

    /** The product home, setting ADVISOR_HOME; null when unset. */
    public static String getAdvisorHome() {
        return getSystemProperty("ADVISOR_HOME");
    }

    public static String getLineSeparator() {
        return System.lineSeparator();
    }

    public static boolean isOSWindows() {
        return String.valueOf(System.getProperty("os.name")).startsWith("Windows");
    }

    /** 1 for a Microsoft VM, 0 for any other. */
    public static int getJavaVendorType() {
        return String.valueOf(System.getProperty("java.vendor")).startsWith("Microsoft") ? 1 : 0;
    }

    /** Whether text holds a ${NAME} reference. */
    public static boolean containsEnv(String text) {
        return text != null && ENV_REFERENCE.matcher(text).find();
    }

    /**
     * Replaces every ${NAME} in text by the setting NAME.
     *
     * @throws IOException if a referenced setting is not defined
     */
    public static String replaceAllEnv(String text) throws IOException {
        if (text == null) {
            return null;
        }
        Matcher m = ENV_REFERENCE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = getSystemProperty(m.group(1));
            if (value == null) {
                throw new IOException(NdStrings.format("UndefinedVariable", m.group(1), text));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        return m.appendTail(sb).toString();
    }
}
