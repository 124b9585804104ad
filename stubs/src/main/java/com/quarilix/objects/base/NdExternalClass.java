/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.base;

/** A class of the external object model: its members, its superclass and the type implementing it. */
public interface NdExternalClass {
    String getName();

    NdExternalTypeDescriptor getImplementationClass();

    /** The superclass, or null for a root class. */
    NdExternalClass getSuperclass();

    boolean isHidden();

    /** False for interfaces and abstract classes. */
    boolean isInstantiable();

    boolean isAssignableFrom(NdExternalClass other);

    /** Methods declared by this class, without constructors. */
    NdExternalMethod[] getDeclaredMethods();

    /** Methods and constructors declared by this class (not inherited ones). */
    NdExternalMethod[] getAllDeclaredMethods() throws NdInconsistentMethodSignatureException;

    NdExternalProperty[] getDeclaredProperties();

    NdExternalProperty[] getDeclaredStaticProperties();

    NdExternalValueProperty getDeclaredValueProperty();

    /** The method with that name whose parameters accept the given types, declared or inherited. */
    NdExternalMethod lookupMethod(NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] parameterTypes)
            throws NdAmbiguousMethodException, NoSuchMethodException;

    /** The instance property of that name, declared or inherited, or null. */
    NdExternalProperty lookupProperty(String name);

    NdExternalProperty lookupStaticProperty(String name);

    NdExternalValueProperty lookupValueProperty();

    /** The class this (design-time) class is bound to at run time. */
    NdExternalClass getRuntimeBinding();
}
