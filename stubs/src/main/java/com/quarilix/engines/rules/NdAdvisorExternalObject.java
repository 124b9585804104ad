/* Stand-in for the rule engine (not rebuilt here): an engine value that may stand for an outside (Java) object. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalObject;

import java.io.Serializable;

public abstract class NdAdvisorExternalObject implements NdExternalObject, Serializable
{
    /** The outside object this value is mapped to, or null if it has none. */
    public abstract Object getImplementationObject();

    /** The outside object if there is one, else this value itself. */
    @Override
    public Object getImplementation()
    {
        Object impl = getImplementationObject();
        return impl != null ? impl : this;
    }
}
