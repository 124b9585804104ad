/* Stand-in for the rule engine (not rebuilt here): an object of a project class. */
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.xml.PrimitiveValueConverter;
import com.quarilix.util.NdIdentifiableObject;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdGUID;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property values, an id in its script context and, when mapped, the outside object it stands for.
 */
public class NdObject extends NdAdvisorExternalObject implements NdIdentifiableObject
{
    private final NdClass ndClass;
    private final String name;
    private final NdGUID id;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient NdScriptContext context;
    private Object implementationObject;

    NdObject(NdClass ndClass, String name, NdGUID id, NdScriptContext context, Object implementationObject)
    {
        this.ndClass = ndClass;
        this.name = name;
        this.id = id;
        this.context = context;
        this.implementationObject = implementationObject;
    }

    void setContext(NdScriptContext context) { this.context = context; }

    public NdClass getNdClass() { return ndClass; }

    public String getName() { return name; }

    public NdGUID getUniqueID() { return id; }

    @Override
    public Object getImplementationObject() { return implementationObject; }

    /** The value of a property (null while unset). */
    public Object getPropertyObjectValue(String property)
    {
        checkProperty(property);
        return values.get(property);
    }

    /** Sets a property, converting the value to the property's type, and tells the context's property listeners. */
    public void setPropertyObjectValue(String property, Object value) throws NdUnavailableValueException
    {
        NdProperty p = checkProperty(property);
        values.put(property, NdStandInProject.convert(value, p.getType().getName(), ndClass.getName() + "." + property));
        if (context != null)
            context.firePropertyEvent(this, p);
    }

    private NdProperty checkProperty(String property)
    {
        NdProperty p = ndClass.lookupProperty(property);
        if (p == null)
            throw new IllegalArgumentException("class " + ndClass.getName() + " has no property " + property);
        return p;
    }

    Map<String, Object> getValues() { return values; }

    /** Copies the properties of the mapped outside object (map entries or getters) into this object. */
    public void applyExplicitMap()
    {
        if (implementationObject == null)
            return;
        for (NdProperty p : ndClass.getProperties()) {
            Object v = NdStandInProject.property(implementationObject, p.getName());
            values.put(p.getName(), NdStandInProject.convert(v, p.getType().getName(), ndClass.getName() + "." + p.getName()));
        }
    }

    /** Copies this object's property values back into the mapped outside object (map entries or setters). */
    @SuppressWarnings("unchecked")
    public void applyExplicitUnmap()
    {
        if (implementationObject == null)
            return;
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (implementationObject instanceof Map) {
                ((Map<String, Object>) implementationObject).put(e.getKey(), e.getValue());
                continue;
            }
            String setter = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
            for (Method m : implementationObject.getClass().getMethods()) {
                if (!m.getName().equals(setter) || m.getParameterCount() != 1)
                    continue;
                try {
                    m.invoke(implementationObject, PrimitiveValueConverter.convertPrimitive(e.getValue(), m.getParameterTypes()[0]));
                    break;
                }
                catch (IllegalArgumentException x) {
                    // the value does not fit this overload: try the next one
                }
                catch (ReflectiveOperationException x) {
                    throw new IllegalArgumentException("cannot set " + e.getKey() + " of " + implementationObject, x);
                }
            }
        }
    }

    @Override
    public String toString() { return name + values; }
}
