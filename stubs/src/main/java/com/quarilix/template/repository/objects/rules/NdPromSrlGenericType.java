/* Stand-in for the rules repository (not rebuilt here): the type of a parameter or result, by its type name in the project file. */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlGenericType
{
    /** integer, real, string, boolean, or a class of the project. */
    String getTypeName();
}
