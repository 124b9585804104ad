package com.quarilix.util;

/**
 * An object that is given the class-loading context it loads its classes with.
 */
public interface NdClassLoadingContextConsumer {

    void setClassLoadingContext(NdClassLoadingContext classLoadingContext);
}
