/* Stand-in for the template engine (not rebuilt here): a location or reference could not be resolved. */
package com.quarilix.template.engine;

public class NdTemplateResolveException extends Exception
{
    public NdTemplateResolveException(String message)
    {
        super(message);
    }
}
