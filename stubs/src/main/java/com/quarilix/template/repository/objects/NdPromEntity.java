/* Stand-in for the rules repository (not rebuilt here): a typed piece of project content (type and subtype codes of the schema). */
package com.quarilix.template.repository.objects;

public interface NdPromEntity
{
    int getType();

    int getSubType();
}
