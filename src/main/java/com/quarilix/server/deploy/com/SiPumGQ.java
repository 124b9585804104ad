package com.quarilix.server.deploy.com;

import com.ms.com._Guid;

/**
 * The wrapper registry of ComDeploymentSupport: the same class-to-COM-class map as
 * ComWrapperFactory, under the member names its callers use.
 */
public class SiPumGQ extends ComWrapperFactory
{
    /**
     * Registers the COM class that wraps instances of the given class.
     */
    void SiPumCM(Class wrappedClass, _Guid guid)
    {
        register(wrappedClass, guid);
    }

    /**
     * Wraps obj as the registered COM class of asClass, which obj must implement.
     */
    public NdComWrapper SiPumEO(Object obj, Class asClass)
    {
        return wrapAs(obj, asClass);
    }
}
