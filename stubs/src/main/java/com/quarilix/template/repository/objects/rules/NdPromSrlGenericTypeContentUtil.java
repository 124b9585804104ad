/* Stand-in for the rules repository (not rebuilt here): writes a type as its name. */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdUnresolvedContentHandler;

public class NdPromSrlGenericTypeContentUtil
{
    public static String convertToString(NdPromSrlGenericType type)
    {
        return type.getTypeName();
    }

    /** Types of a project file are always resolved, so the handler is never needed. */
    public static String convertToString(NdPromSrlGenericType type, NdUnresolvedContentHandler unresolvedHandler)
    {
        return type.getTypeName();
    }
}
