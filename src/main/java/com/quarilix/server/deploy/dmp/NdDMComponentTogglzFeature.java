/*
 * Togglz features for the DM component, where most features can be overridden by an environment
 * value holding JSON.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.util.NdWrappedRuntimeException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.togglz.core.Feature;
import org.togglz.core.annotation.EnabledByDefault;
import org.togglz.core.annotation.Label;
import org.togglz.core.context.FeatureContext;

public enum NdDMComponentTogglzFeature implements Feature {

    /**
     * Features marked EnabledByDefault start active in Togglz unless their stored state says
     * otherwise.
     */
    @Label("Acme Analytic Datamart Event Logging")
    @EnabledByDefault
    ADM,

    @Label("Review Workflow")
    LCM_ENABLE_FOR_DM,

	@Label("Project Explorer Preview")
    RMAX_ENABLE_FOR_DM,

    @Label("Rest Payload for Single Input Uses Wrapper Element")
    @EnabledByDefault
    COMPONENT_REST_PAYLOAD_ALWAYS_USE_WRAPPER_ELEMENT,

    @Label("Compilation Job")
    @EnabledByDefault
    K8S_COMPILATION_JOB_FOR_DM,

    @Label("Business Terms Manager Synchronization")
    BTM_SYNC_ENABLE_FOR_DM,

    @Label("Solution Lifecycle")
    @EnabledByDefault
    DMP_LCM_SOLUTION_LIFECYCLE;

    public boolean isActive() {
        ObjectMapper mapper = new ObjectMapper();
        // For ADM the lookup key is DMP_FEATURE_ADM.
        String feature = "DMP_FEATURE_" + this.name();
        String value = NdDMPUtil.getEnvValue(feature);
        try {
            // LCM_ENABLE_FOR_DM and BTM_SYNC_ENABLE_FOR_DM ignore any override; for other features
            // a value such as {"enabled":true} returns true without asking Togglz.
            if (value != null && !feature.contains(LCM_ENABLE_FOR_DM.name()) && !feature.contains(BTM_SYNC_ENABLE_FOR_DM.name())) {
                JsonNode rootnode = mapper.readTree(value);
                return rootnode.get("enabled").asBoolean();
            } else {
                // no environment override applies: use the configured feature state
                return FeatureContext.getFeatureManager().isActive(this);
            }

        } catch (Exception e) {
            // Malformed JSON, a value without an "enabled" field, and any failure of the Togglz
            // lookup all surface as NdWrappedRuntimeException.
            throw new NdWrappedRuntimeException(e);
        }

    }
}
