/* Stand-in for the rule engine (not rebuilt here): a type of the rule language: one of the primitive types or a project class. */
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

public class NdType extends NdNamedItem
{
    private final NdExternalTypeDescriptor descriptor;

    NdType(String name, NdExternalTypeDescriptor descriptor)
    {
        super(name, null);
        this.descriptor = descriptor;
    }

    public NdExternalTypeDescriptor getExternalTypeDescriptor() { return descriptor; }

    public boolean isPrimitive() { return !(this instanceof NdClass); }

    /** The stand-in's project format has no enumerated types. */
    public boolean isEnumerated() { return false; }

    /** A value of this type can be used where type is expected (the stand-in has no subtyping). */
    public boolean directlyAssignableTo(NdType type) { return descriptor.equals(type.descriptor); }
}
