package com.quarilix.server.deploygen.definitions.defaults;

/**
 * Marker interface for a context with which a set of NdConfigDefinitionDefaults is associated.
 * It is passed to the defaults objects when they are asked to provide default information.
 */
public interface NdConfigDefaultsContext
{
    
} // end of NdConfigDefaultsContext interface
