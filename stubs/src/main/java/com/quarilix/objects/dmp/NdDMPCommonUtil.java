/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dmp;

/**
 * Whether this process runs inside the DMP platform, read from its environment: a DMP component
 * has DMP_COMPONENT_INSTANCE_UUID set (environment variable, else system property, as DMPContext reads it).
 */
public class NdDMPCommonUtil {
    private static final String COMPONENT_VARIABLE = "DMP_COMPONENT_INSTANCE_UUID";
    private static final String ENABLE_PROPERTY = "nd.enableDMPEnvironment";
    private static final String CONTEXT_CLASS = "com.fico.dmp.context.DMPContext";

    /** In a DMP component, asked for by the nd.enableDMPEnvironment property, with the DMP context classes present. */
    public static boolean isRunningInDMP() {
        return isInDMPComponent(true) && Boolean.getBoolean(ENABLE_PROPERTY);
    }

    /** In a DMP component; with requireContextClasses also the DMP context classes must be loadable. */
    public static boolean isInDMPComponent(boolean requireContextClasses) {
        try {
            if (System.getenv(COMPONENT_VARIABLE) == null && System.getProperty(COMPONENT_VARIABLE) == null) {
                return false;
            }
            if (requireContextClasses) {
                Class.forName(CONTEXT_CLASS);
            }
            return true;
        } catch (ClassNotFoundException | SecurityException e) {
            return false;
        }
    }
}
