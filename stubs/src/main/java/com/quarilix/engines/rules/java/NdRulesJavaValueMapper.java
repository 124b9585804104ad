/* Stand-in for the rule engine (not rebuilt here): maps Java values of a service's clients to engine values and back. */
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorInternalClassTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.xml.PrimitiveValueConverter;
import com.quarilix.objects.base.NdDeploymentValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Map;

public class NdRulesJavaValueMapper implements NdDeploymentValueMapper
{
    private final NdDeploymentValueMapperConfig config;

    public NdRulesJavaValueMapper() { this(null); }

    public NdRulesJavaValueMapper(NdDeploymentValueMapperConfig config) { this.config = config; }

    @Override
    public NdDeploymentValueMapperConfig getConfiguration() { return config; }

    /** The Java class clients use for the type: a primitive's value class, a Java type's class, Map for a project class. */
    @Override
    public Object getDefaultClientDeploymentType(NdClassLoadingContext classLoadingContext, NdExternalTypeDescriptor descriptor)
    {
        if (descriptor instanceof NdExternalJavaType)
            return ((NdExternalJavaType) descriptor).getJavaClass();
        if (descriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
            return ((NdAdvisorExternalJavaCollectionTypeDescriptor) descriptor).getCollectionClass();
        if (descriptor instanceof NdAdvisorInternalClassTypeDescriptor)
            return Map.class;
        return Object.class;
    }

    @Override
    public Object getDefaultDeploymentType(NdClassLoadingContext classLoadingContext, NdExternalTypeDescriptor descriptor)
    {
        return getDefaultClientDeploymentType(classLoadingContext, descriptor);
    }

    /** The Java class for an engine type name ("integer", "real", "string", "boolean") or a Java class name. */
    @Override
    public Object getDeploymentType(NdClassLoadingContext classLoadingContext, String internalTypeName)
    {
        switch (internalTypeName) {
        case "integer": return Long.class;
        case "real": return Double.class;
        case "string": return String.class;
        case "boolean": return Boolean.class;
        default:
            try {
                return NdDefaultClassLoadingContext.classForName(classLoadingContext, internalTypeName);
            }
            catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("unknown type " + internalTypeName, e);
            }
        }
    }

    @Override
    public Object externalValueToInternalValue(NdExecutionContext context, Object value, NdExternalTypeDescriptor descriptor)
        throws NdIllegalReturnValueException, IllegalArgumentException
    {
        try {
            return NdAdvisorJavaTypes.javaValueToAdvisorValue((NdRulesScriptExecutionContext) context, value, descriptor);
        }
        catch (IllegalArgumentException e) {
            throw new NdIllegalReturnValueException(e.getMessage());
        }
    }

    /**
     * The client value of an engine value: an engine object becomes its mapped Java object (updated from it)
     * or, if it has none, a Map of its property values; primitives are converted to the deployment class.
     */
    @Override
    public Object internalValueToExternalValue(NdExecutionContext context, Object value, Object deploymentType)
        throws IllegalArgumentException
    {
        if (value instanceof NdObject) {
            NdObject o = (NdObject) value;
            if (o.getImplementationObject() != null) {
                o.applyExplicitUnmap();
                return o.getImplementationObject();
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (com.quarilix.engines.rules.NdProperty p : o.getNdClass().getProperties())
                map.put(p.getName(), internalValueToExternalValue(context, o.getPropertyObjectValue(p.getName()), Object.class));
            return map;
        }
        if (deploymentType instanceof Class && value != null && !((Class<?>) deploymentType).isInstance(value))
            return PrimitiveValueConverter.convertPrimitive(value, (Class<?>) deploymentType);
        return value;
    }

    /** Java values hold no resources to release. */
    @Override
    public void releaseExternalValue(NdExecutionContext context, Object value) { }

    @Override
    public Object externalValuesToExternalValueArray(NdExecutionContext context, Object[] values) { return values; }

    @Override
    public Object[] externalValueArrayToExternalValues(NdExecutionContext context, Object array)
    {
        Object[] values = new Object[Array.getLength(array)];
        for (int i = 0; i < values.length; i++)
            values[i] = Array.get(array, i);
        return values;
    }

    /** The engine type of a client value: a primitive type, the project class it maps to, or its Java class. */
    @Override
    public NdExternalTypeDescriptor getInternalTypeDescriptor(NdExecutionContext context, Object value)
    {
        if (value == null)
            return NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
            return NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER;
        if (value instanceof Double || value instanceof Float)
            return NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL;
        if (value instanceof String)
            return NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING;
        if (value instanceof Boolean)
            return NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN;
        if (context instanceof NdRulesScriptExecutionContext) {
            NdClass c = ((NdRulesScriptExecutionContext) context).getScriptContext().getAgent().classOf(value);
            if (c != null)
                return ((NdType) c).getExternalTypeDescriptor();
        }
        return NdAdvisorExternalJavaTypeDescriptor.createInstance(value.getClass());
    }
}
