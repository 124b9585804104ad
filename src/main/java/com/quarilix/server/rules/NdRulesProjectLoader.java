package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdProjectResource;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Supplies a rules project resource for a class loading context. It is also a ModifiableResource.
 */
public interface NdRulesProjectLoader extends ModifiableResource
{

    /**
    <b>{@code setId}</b> is used to reset the project ID
    @param id the id to set
     */

    public void setId(String id);



    /**
    loads the rules project
    @param loader the class loading context for the project
    @return the project resource
     */

    public NdProjectResource getRulesProject(NdClassLoadingContext loader);
}
