/* Stand-in for the rule engine (not rebuilt here): a resource made of text lines. */
package com.quarilix.engines.rules;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

public class NdDefResource extends NdResource
{
    private String[] lines = new String[0];

    public String getText() { return String.join("\n", lines); }

    void setLines(String[] lines) { this.lines = lines.clone(); }

    /**
     * Creates a resource of the named class (a subclass of NdDefResource with a public no-arg
     * constructor, loaded through the given context) holding the given lines.
     */
    public static NdResource createLoadedResource(String className, String[] lines, NdClassLoadingContext context)
        throws NdResourceException
    {
        try {
            Class<?> c = NdDefaultClassLoadingContext.classForName(context, className);
            NdDefResource r = (NdDefResource) c.getConstructor().newInstance();
            r.setLines(lines);
            return r;
        }
        catch (ReflectiveOperationException | ClassCastException e) {
            throw new NdResourceException("cannot create a resource of class " + className, e);
        }
    }
}
