/* Stand-in for the rules repository (not rebuilt here): a function: an entry point of the project file (schema type 12, subtype 0). */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.NdStandInProject;
import java.util.List;

public class NdPromSrlFunctionContent extends NdPromSrlFunctionalContent
{
    public static final int TYPE = 12;

    private final NdStandInProject.EntryPoint entryPoint;

    public NdPromSrlFunctionContent(NdStandInProject.EntryPoint entryPoint)
    {
        super(entryPoint.getName(), parameters(entryPoint.getParameters()),
            entryPoint.getReturnType() == null ? null : new NdPromSrlGenericTypeContent(entryPoint.getReturnType()));
        this.entryPoint = entryPoint;
    }

    private static NdPromSrlParameterContent[] parameters(List<NdStandInProject.Param> params)
    {
        NdPromSrlParameterContent[] result = new NdPromSrlParameterContent[params.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new NdPromSrlParameterContent(params.get(i).getName(), params.get(i).getType());
        return result;
    }

    public NdStandInProject.EntryPoint getEntryPoint()
    {
        return entryPoint;
    }

    public int getType()
    {
        return TYPE;
    }

    public int getSubType()
    {
        return 0;
    }
}
