/* Stand-in for the rule engine (not rebuilt here): a project class handed to outside code as an object (e.g. the target of a static factory call). */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalObject;

public class NdAdvisorExternalMetaClassObject implements NdExternalObject
{
    private final NdClass ndClass;

    public NdAdvisorExternalMetaClassObject(NdClass ndClass) { this.ndClass = ndClass; }

    @Override
    public Object getImplementation() { return ndClass; }
}
