/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

import java.util.Arrays;

/** A method's name and parameter types, compared by value (the return type is not part of it). */
public final class NdExternalMethodSignatureDescriptor {
    private final String name;
    private final NdExternalTypeDescriptor[] parameterTypes;

    private NdExternalMethodSignatureDescriptor(String name, NdExternalTypeDescriptor[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes.clone();
    }

    public static NdExternalMethodSignatureDescriptor createDescriptor(NdExternalMethod method) {
        return new NdExternalMethodSignatureDescriptor(method.getName(), method.getParameterTypes());
    }

    public static NdExternalMethodSignatureDescriptor createDescriptor(String name,
            NdExternalTypeDescriptor[] parameterTypes) {
        return new NdExternalMethodSignatureDescriptor(name, parameterTypes);
    }

    public boolean equals(Object o) {
        return o instanceof NdExternalMethodSignatureDescriptor
                && name.equals(((NdExternalMethodSignatureDescriptor) o).name)
                && Arrays.equals(parameterTypes, ((NdExternalMethodSignatureDescriptor) o).parameterTypes);
    }

    public int hashCode() {
        return name.hashCode() * 31 + Arrays.hashCode(parameterTypes);
    }

    public String toString() {
        return name + Arrays.toString(parameterTypes);
    }
}
