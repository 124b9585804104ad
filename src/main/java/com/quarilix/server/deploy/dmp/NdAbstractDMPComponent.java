/*
 * Declares the JAX-RS application base for a DMP component, registering the standard DMP endpoint
 * resource and the Jackson JSON provider.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.deploy.dmp.endpoints.NdStandardDMPEndpoints;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public abstract class NdAbstractDMPComponent extends Application {

    /* (non-Javadoc)
     * @see javax.ws.rs.core.Application#getClasses()
     */
    @Override
    public Set<Class<?>> getClasses() {
        // A new set is built on every call, so a caller may change it without affecting later
        // calls.
        Set<Class<?>> classes = new HashSet<Class<?>>();
        classes.add(NdStandardDMPEndpoints.class);
        classes.add(JacksonJsonProvider.class);
        return classes;
    }

    /**
     * protected constructor for subclasses
     */
    protected NdAbstractDMPComponent() {
        super();
    }
}
