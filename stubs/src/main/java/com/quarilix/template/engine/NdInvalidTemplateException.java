/* Stand-in for the template engine (not rebuilt here): a template is not valid. */
package com.quarilix.template.engine;

public class NdInvalidTemplateException extends NdTemplateException
{
    public NdInvalidTemplateException(String message)
    {
        super(message);
    }
}
