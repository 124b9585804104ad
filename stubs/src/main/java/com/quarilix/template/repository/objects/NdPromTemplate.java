/* Stand-in for the rules repository (not rebuilt here): a template that instances are made from; project files hold none. */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.NdPromItemContent;

public interface NdPromTemplate extends NdPromItemContent
{
    int getSubType();

    void setIdeName(String name);
}
