/* Stand-in for the rules repository (not rebuilt here): an entity held as the content of a project item. */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdPromItemContent;

public interface NdPromEntityContent extends NdPromEntity, NdPromItemContent
{
}
