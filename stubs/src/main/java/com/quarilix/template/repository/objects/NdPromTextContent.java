/* Stand-in for the rules repository (not rebuilt here): plain text content. */
package com.quarilix.template.repository.objects;

public class NdPromTextContent
{
    private final String text;

    public NdPromTextContent(String text)
    {
        this.text = text;
    }

    public String generate()
    {
        return text;
    }
}
