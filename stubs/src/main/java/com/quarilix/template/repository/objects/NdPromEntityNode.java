/* Stand-in for the rules repository (not rebuilt here): a node of the tree of an entity's content. */
package com.quarilix.template.repository.objects;

public interface NdPromEntityNode
{
}
