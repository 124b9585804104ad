/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.io.Serializable;

/** Describes a type the rule engine reaches outside itself; subclasses define equals, hashCode and toString. */
public abstract class NdExternalTypeDescriptor implements Serializable {
    protected NdExternalTypeDescriptor() {
    }
}
