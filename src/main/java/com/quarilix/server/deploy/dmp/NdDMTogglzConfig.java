package com.quarilix.server.deploy.dmp;

import com.fico.dmp.feature.togglz.DMPTogglzConfig;

/**
 * <code>NdDMTogglzConfig</code> is the Togglz configuration for the <code>NdDMComponentTogglzFeature</code> features.
 */
public class NdDMTogglzConfig extends DMPTogglzConfig {

    /**
     * Binds the inherited Togglz setup to the NdDMComponentTogglzFeature features.
     */
    public NdDMTogglzConfig() {
        super(NdDMComponentTogglzFeature.class);
    }
}
