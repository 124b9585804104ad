/* Stand-in for the rule engine (not rebuilt here): converts Java values to engine values by type descriptor. */
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorInternalClassTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.xml.PrimitiveValueConverter;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;

public final class NdAdvisorJavaTypes
{
    private NdAdvisorJavaTypes() { }

    /**
     * The engine value of a Java value: integers as Long, reals as Double, strings and booleans as
     * they are; a value for a project class is mapped to an engine object of it; other values stay as they are.
     */
    public static Object javaValueToAdvisorValue(NdRulesScriptExecutionContext context, Object value, NdExternalTypeDescriptor descriptor)
    {
        if (value == null)
            return null;
        if (descriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor && !NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID.equals(descriptor))
            return PrimitiveValueConverter.convertPrimitive(value, ((NdAdvisorPrimitiveJavaTypeDescriptor) descriptor).getJavaClass());
        if (descriptor instanceof NdAdvisorInternalClassTypeDescriptor)
            return context.getScriptContext().getObjectMapper().mapInstance(((NdAdvisorInternalClassTypeDescriptor) descriptor).getClassName(), value);
        return value;
    }

    public static NdExternalTypeDescriptor getCollectionElementType(NdAdvisorExternalJavaCollectionTypeDescriptor descriptor)
    {
        return descriptor.getContainedTypeDescriptor();
    }

    /** The project class of the value (see NdRuleAgent): the stand-in has no class hierarchy, so base is not needed. */
    public static NdClass getClosestAdvisorClass(NdExecutionContext context, NdExternalTypeDescriptor base, Object value)
        throws NdIllegalReturnValueException
    {
        NdClass c = ((NdRulesScriptExecutionContext) context).getScriptContext().getAgent().classOf(value);
        if (c == null)
            throw new NdIllegalReturnValueException("no project class for " + value.getClass().getName());
        return c;
    }
}
