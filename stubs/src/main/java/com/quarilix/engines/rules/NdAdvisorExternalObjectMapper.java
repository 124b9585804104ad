/* Stand-in for the rule engine (not rebuilt here): maps outside (Java) objects to engine objects and back. */
package com.quarilix.engines.rules;

/**
 * A Java object maps to the project class with its simple class name unless a class is named.
 */
public class NdAdvisorExternalObjectMapper
{
    private final NdScriptContext context;

    NdAdvisorExternalObjectMapper(NdScriptContext context) { this.context = context; }

    public NdScriptContext getScriptContext() { return context; }

    public NdObject mapInstance(Object object) { return mapInstance(classFor(object), object); }

    public NdObject mapInstance(String className, Object object)
    {
        NdClass c = context.getAgent().lookupClass(className);
        if (c == null)
            throw new IllegalArgumentException("no class " + className + " in the project");
        return mapInstance(c, object);
    }

    private NdObject mapInstance(NdClass c, Object object)
    {
        if (object instanceof NdObject)
            return (NdObject) object;
        NdObject mapped = context.findMapped(object);
        return mapped != null ? mapped : context.createObject(c, null, object, true);
    }

    private NdClass classFor(Object object)
    {
        NdClass c = context.getAgent().classOf(object);
        if (c == null)
            throw new IllegalArgumentException("no project class for " + object);
        return c;
    }

    /** Writes the engine object's values back into the outside object and removes the engine object from the context. */
    public void unmapInstance(Object object)
    {
        NdObject mapped = context.findMapped(object);
        if (mapped != null) {
            mapped.applyExplicitUnmap();
            context.deleteObject(mapped);
        }
    }

    /** An unregistered engine object for an outside object of a project class; any other value as it is. */
    public Object mapTransientInstance(Object object)
    {
        NdClass c = object instanceof NdObject ? null : context.getAgent().classOf(object);
        return c == null ? object : context.createObject(c, null, object, false);
    }

    public Object getImplementationObject(NdObject object) { return object.getImplementationObject(); }

    /** Hands an event object to the context, mapped transiently. */
    public void postEvent(Object event) throws InterruptedException { context.processEvent(mapTransientInstance(event)); }

    public void postEvent(String className, Object event) throws InterruptedException
    {
        NdClass c = context.getAgent().lookupClass(className);
        if (c == null)
            throw new IllegalArgumentException("no class " + className + " in the project");
        context.processEvent(event instanceof NdObject ? event : context.createObject(c, null, event, false));
    }
}
