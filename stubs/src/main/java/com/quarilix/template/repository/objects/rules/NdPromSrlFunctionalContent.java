/* Stand-in for the rules repository (not rebuilt here): functional content; it is also the rule-language functional of that name and those type names. */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.engines.rules.interf.NdSrlFunctional;

public abstract class NdPromSrlFunctionalContent extends NdSrlFunctional implements NdPromSrlFunctional, NdPromSrlEntityContent
{
    private final NdPromSrlParameterContent[] parameters;
    private final NdPromSrlGenericTypeContent result;

    /** result may be null for none. */
    protected NdPromSrlFunctionalContent(String name, NdPromSrlParameterContent[] parameters, NdPromSrlGenericTypeContent result)
    {
        this.parameters = parameters;
        this.result = result;
        String[] types = new String[parameters.length];
        for (int i = 0; i < types.length; i++)
            types[i] = parameters[i].getSrlGenericTypeContent().getTypeName();
        setSrlName(name);
        setSrlArgumentType(types);
        setSrlReturnType(result == null ? null : result.getTypeName());
    }

    public String getName()
    {
        return getSrlName();
    }

    public NdPromSrlParameterContent[] getSrlParameterContents()
    {
        return parameters.clone();
    }

    public NdPromSrlGenericTypeContent getSrlGenericTypeContent()
    {
        return result;
    }

    public NdPromSrlParameter[] getSrlParameters()
    {
        return getSrlParameterContents();
    }

    public NdPromSrlGenericType getSrlGenericType()
    {
        return result;
    }
}
