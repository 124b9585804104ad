/*
 * Singleton feature manager for the DM component. The first getInstance call builds a Togglz
 * feature manager from NdDMTogglzConfig, binds it to the context class loader and logs the state
 * of every NdComponentFeature. isFeatureActive then maps each component feature to the matching
 * Togglz feature, whose isActive reads the bound manager unless an environment value overrides it.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.feature.NdAbstractComponentFeatureManager;
import com.quarilix.server.feature.NdComponentFeature;
import com.quarilix.util.logging.NdLog4JConsoleFactory;
import com.quarilix.util.logging.NdLogger;

import java.util.Collections;
import java.util.List;

import org.togglz.core.activation.ActivationStrategyProvider;
import org.togglz.core.context.ContextClassLoaderFeatureManagerProvider;
import org.togglz.core.manager.FeatureManager;
import org.togglz.core.manager.FeatureManagerBuilder;
import org.togglz.core.spi.ActivationStrategy;

public class NdDMComponentFeatureManager extends NdAbstractComponentFeatureManager {

    private static NdDMComponentFeatureManager instance;

    private NdDMComponentFeatureManager() {

    }

    /**
     * Synchronized so that concurrent first calls build and bind only one instance.
     */
    public static synchronized NdDMComponentFeatureManager getInstance(){
        if (instance == null){
            instance = new NdDMComponentFeatureManager();
            instance.initialize2();
        }
        return instance;
    }

    @Override
    public Boolean isFeatureActive(NdComponentFeature feature) {
        switch(feature) {
            case ADM:
                // ADM needs both the toggle and the context: with the toggle on and the context
                // reporting it unavailable the result is false, and with the toggle off the
                // context is never consulted.
                boolean admFeatureEnabled = NdDMComponentTogglzFeature.ADM.isActive();
                if (admFeatureEnabled) {
                    return NdDMPUtil.getContext().isADMFeatureAvailable();
                }
                return admFeatureEnabled;
            case COMPONENT_REST_PAYLOAD_ALWAYS_USE_WRAPPER_ELEMENT:
                return NdDMComponentTogglzFeature.COMPONENT_REST_PAYLOAD_ALWAYS_USE_WRAPPER_ELEMENT.isActive();
            case K8S_COMPILATION_JOB_FOR_DM:
                return NdDMComponentTogglzFeature.K8S_COMPILATION_JOB_FOR_DM.isActive();
            case LCM_ENABLE_FOR_DM:
                return NdDMComponentTogglzFeature.LCM_ENABLE_FOR_DM.isActive();
	        case RMAX_ENABLE_FOR_DM:
	            return NdDMComponentTogglzFeature.RMAX_ENABLE_FOR_DM.isActive();
            case BTM_SYNC_ENABLE_FOR_DM:
                return NdDMComponentTogglzFeature.BTM_SYNC_ENABLE_FOR_DM.isActive();
            case DMP_LCM_SOLUTION_LIFECYCLE:
                return NdDMComponentTogglzFeature.DMP_LCM_SOLUTION_LIFECYCLE.isActive();
            // Any feature without a case here reports inactive.
            default:
                return false;
        }
    }

    private void initialize2() {
        NdDMTogglzConfig config = new NdDMTogglzConfig();

        // The provider passed here contributes no activation strategies.
        FeatureManager manager = new FeatureManagerBuilder().togglzConfig(config).activationStrategyProvider(new EmptyActivationStrategyProvider()).build();
        try {
            // Binding throws IllegalStateException when a manager is already bound for this class
            // loader; the warning is logged and initialization continues.
            ContextClassLoaderFeatureManagerProvider.bind(manager);
        }catch (IllegalStateException e){
            logger.warning(NdStrings.getString("TogglzInitWarning"), e);
        }
        // Logging calls isFeatureActive, so it has to follow the bind above, and the ADM case also
        // queries the DMP context at this point.
        for (NdComponentFeature feature : NdComponentFeature.values()) {
            logger.info(NdStrings.formatTwo("FeatureInitializationMessage", feature, isFeatureActive(feature)));
        }
    }

    class EmptyActivationStrategyProvider implements ActivationStrategyProvider {

        /*
         * (non-Javadoc)
         * @see org.togglz.core.activation.ActivationStrategyProvider#getActivationStrategies()
         */
        @Override
        public List<ActivationStrategy> getActivationStrategies() {
            return Collections.emptyList();
        }
    }

    /**
     * Instance field initializers run before the constructor body, so logger is set by the time
     * getInstance calls initialize2.
     */
    private NdLogger logger = NdLog4JConsoleFactory.getLogger(getClass().getName());
}
