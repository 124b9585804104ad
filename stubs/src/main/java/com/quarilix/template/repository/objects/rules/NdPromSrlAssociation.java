/* Stand-in for the rules repository (not rebuilt here): an association (keyed collection) type; the project file format has none. */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlAssociation extends NdPromSrlGenericType
{
}
