/* Stand-in for the rules repository (not rebuilt here): a type named in the project file. */
package com.quarilix.template.repository.objects.rules;

public class NdPromSrlGenericTypeContent implements NdPromSrlGenericType
{
    private final String typeName;

    public NdPromSrlGenericTypeContent(String typeName)
    {
        this.typeName = typeName;
    }

    public String getTypeName()
    {
        return typeName;
    }
}
