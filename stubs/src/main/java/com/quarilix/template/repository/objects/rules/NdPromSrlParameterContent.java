/* Stand-in for the rules repository (not rebuilt here): a parameter of an entry point of the project file. */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

public class NdPromSrlParameterContent implements NdPromSrlParameter
{
    private final NdPromTextContent name;
    private final NdPromSrlGenericTypeContent type;

    public NdPromSrlParameterContent(String name, String typeName)
    {
        this.name = new NdPromTextContent(name);
        this.type = new NdPromSrlGenericTypeContent(typeName);
    }

    public NdPromTextContent getNameContent()
    {
        return name;
    }

    public NdPromSrlGenericTypeContent getSrlGenericTypeContent()
    {
        return type;
    }

    public NdPromSrlGenericType getSrlGenericType()
    {
        return type;
    }
}
