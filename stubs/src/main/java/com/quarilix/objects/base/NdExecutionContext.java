/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import com.quarilix.util.NdClassLoadingContext;

/** The context the engine evaluates in, as the object model sees it. */
public interface NdExecutionContext {
    NdExternalContext getExternalContext();

    NdClassLoadingContext getClassLoadingContext();

    /** True while values are mapped straight to native (Java) values. */
    boolean isInNativeMappingContext();

    /** Enters native mapping and returns the previous state, to be handed to endNativeMappingContext. */
    boolean beginNativeMappingContext();

    /** Restores the native mapping state returned by beginNativeMappingContext. */
    void endNativeMappingContext(boolean previousState);

    void flushTransients();
}
