/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A collection type: its element type and, for keyed collections, its key type (else null). */
public interface NdExternalCollectionTypeDescriptor {
    NdExternalTypeDescriptor getContainedTypeDescriptor();

    NdExternalTypeDescriptor getKeyTypeDescriptor();
}
