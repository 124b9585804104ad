/* Stand-in for the rules repository (not rebuilt here): a group of project content; the project file format has none. */
package com.quarilix.template.repository.objects.group;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.objects.NdPromEntityContent;

public interface NdPromGroupContent extends NdPromEntityContent
{
    NdPromItem getContainingItem();
}
