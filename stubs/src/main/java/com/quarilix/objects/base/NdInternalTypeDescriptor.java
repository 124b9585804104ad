/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** Descriptor of a type implemented inside the rule engine (a class declared in a rule project). */
public abstract class NdInternalTypeDescriptor extends NdExternalTypeDescriptor {
    protected NdInternalTypeDescriptor() {
    }
}
