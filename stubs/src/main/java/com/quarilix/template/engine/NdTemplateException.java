/* Stand-in for the template engine (not rebuilt here): a template could not be generated. */
package com.quarilix.template.engine;

public class NdTemplateException extends Exception
{
    public NdTemplateException(String message)
    {
        super(message);
    }
}
