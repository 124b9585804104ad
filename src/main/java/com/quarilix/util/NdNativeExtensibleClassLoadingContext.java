package com.quarilix.util;

/**
 * An extensible context that loads through the platform's own class loaders, so that it can be
 * used as it is where an extensible context is needed.
 */
public interface NdNativeExtensibleClassLoadingContext extends NdExtensibleClassLoadingContext {
}
