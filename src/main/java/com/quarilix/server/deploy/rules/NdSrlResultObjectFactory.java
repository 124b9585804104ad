package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.interf.NdSrlObjectFactory;

/**
 * The class (and constructor argument types) of the object that a service entry point returns.
 */
public class NdSrlResultObjectFactory extends NdSrlObjectFactory {
}
