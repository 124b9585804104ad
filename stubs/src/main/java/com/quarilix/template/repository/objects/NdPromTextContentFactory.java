/* Stand-in for the rules repository (not rebuilt here): makes text content. */
package com.quarilix.template.repository.objects;

public class NdPromTextContentFactory
{
    public static NdPromTextContent newTextContent(String text)
    {
        return new NdPromTextContent(text);
    }
}
