/* Stand-in for the rule engine (not rebuilt here): a project built from text lines, to which more resources can be added. */
package com.quarilix.engines.rules;

import com.quarilix.util.NdClassLoadingContext;

import java.util.Locale;

public class NdDefProjectResource extends NdProjectResource
{
    private transient LibraryLoadingContext classProviderProvider;

    public NdDefProjectResource(String[] lines, NdClassLoadingContext classLoadingContext)
    {
        super(classLoadingContext);
        setLines(lines);
    }

    public void addResource(NdResource resource) { addResourceInternal(resource); }

    /** The context that class provider resources of this project import their classes through. */
    public LibraryLoadingContext getClassProviderProvider()
    {
        if (classProviderProvider == null)
            classProviderProvider = new LibraryLoadingContext(null, getClassLoadingContext(), null);
        return classProviderProvider;
    }

    /** The locale the project was loaded in. */
    public static Locale getLocale(NdProjectResource project) { return project.getLocale(); }
}
