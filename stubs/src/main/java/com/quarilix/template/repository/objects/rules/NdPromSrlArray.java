/* Stand-in for the rules repository (not rebuilt here): an array type; the project file format has none. */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlArray extends NdPromSrlGenericType
{
}
