/* Stand-in for the rules repository (not rebuilt here): content that carries its own name. */
package com.quarilix.template.repository.objects;

public interface NdPromNamedContent extends NdPromEntityContent
{
    NdPromTextContent getNameContent();

    void setNameContent(NdPromTextContent name);
}
