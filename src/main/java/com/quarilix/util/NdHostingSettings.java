package com.quarilix.util;

/**
 * Records whether the server is hosted in the cloud platform, for the licence check.
 */
public class NdHostingSettings {

    public static void setHostedOnFAC(boolean hosted) {
        FeatureGate.setHosted(hosted);
    }
}
