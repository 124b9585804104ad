/* Stand-in for the rule engine (not rebuilt here): descriptor of a Java collection class with its element (and key) types. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalCollectionTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;

import java.util.Objects;

/**
 * Describes a Java collection class with its element type and an optional key type, which
 * createInstance leaves null; equality compares the class by identity and both types with equals.
 */
public class NdAdvisorExternalJavaCollectionTypeDescriptor extends NdExternalTypeDescriptor implements NdExternalCollectionTypeDescriptor
{
    private final Class<?> collectionClass;
    private final NdExternalTypeDescriptor containedType;
    private final NdExternalTypeDescriptor keyType;

    protected NdAdvisorExternalJavaCollectionTypeDescriptor(Class<?> collectionClass, NdExternalTypeDescriptor containedType,
        NdExternalTypeDescriptor keyType)
    {
        this.collectionClass = collectionClass;
        this.containedType = containedType;
        this.keyType = keyType;
    }

    /** An unkeyed collection of the given class whose elements have the given type. */
    public static NdAdvisorExternalJavaCollectionTypeDescriptor createInstance(Class<?> collectionClass, NdExternalTypeDescriptor containedType)
    {
        return new NdAdvisorExternalJavaCollectionTypeDescriptor(collectionClass, containedType, null);
    }

    public Class getCollectionClass() { return collectionClass; }

    @Override
    public NdExternalTypeDescriptor getContainedTypeDescriptor() { return containedType; }

    @Override
    public NdExternalTypeDescriptor getKeyTypeDescriptor() { return keyType; }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof NdAdvisorExternalJavaCollectionTypeDescriptor))
            return false;
        NdAdvisorExternalJavaCollectionTypeDescriptor d = (NdAdvisorExternalJavaCollectionTypeDescriptor) o;
        return d.collectionClass == collectionClass && Objects.equals(d.containedType, containedType) && Objects.equals(d.keyType, keyType);
    }

    @Override
    public int hashCode() { return Objects.hash(collectionClass, containedType, keyType); }

    @Override
    public String toString()
    {
        return collectionClass.getName() + "<" + (keyType == null ? "" : keyType + ", ") + containedType + ">";
    }
}
