/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

public interface NdExternalCollectionClass extends NdExternalClass {
    /** The class of the enumerations this collection hands out, or null. */
    NdExternalEnumerationClass getEnumerationClass();

    NdExternalMethod getEnumerationMethod();

    /** The indexed property telling whether an element is in the collection, or null. */
    NdExternalIndexedProperty getIsContainedProperty();
}
