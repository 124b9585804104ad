/* Stand-in for the template engine (not rebuilt here): a template refers to something missing. */
package com.quarilix.template.engine;

public class NdTemplateLinkException extends NdTemplateException
{
    public NdTemplateLinkException(String message)
    {
        super(message);
    }
}
