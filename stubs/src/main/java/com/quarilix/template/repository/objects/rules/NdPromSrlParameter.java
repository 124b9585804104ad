/* Stand-in for the rules repository (not rebuilt here): a parameter of a functional. */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlParameter
{
    NdPromSrlGenericType getSrlGenericType();
}
