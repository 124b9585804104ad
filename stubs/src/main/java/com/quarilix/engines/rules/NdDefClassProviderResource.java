/* Stand-in for the rule engine (not rebuilt here): a class provider resource whose sources list outside Java classes, one class name a line ('#' starts a comment). */
package com.quarilix.engines.rules;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class NdDefClassProviderResource extends NdClassProviderResource implements NdReducibleClassProviderResource
{
    private NdResourceSource[] sources = new NdResourceSource[0];
    private boolean keepExplicitImports;

    protected NdResourceSource[] getSources() { return sources; }

    /** Creates a class provider resource of the named class (a subclass with a public no-arg constructor) holding the sources. */
    public static NdResource createLoadedClassProviderResource(LibraryLoadingContext provider, String className, NdResourceSource[] sources)
        throws NdResourceException
    {
        try {
            NdDefClassProviderResource r = (NdDefClassProviderResource) NdDefaultClassLoadingContext.classForName(provider, className)
                .getConstructor().newInstance();
            r.sources = sources.clone();
            return r;
        }
        catch (ReflectiveOperationException | ClassCastException e) {
            throw new NdResourceException("cannot create a class provider resource of class " + className, e);
        }
    }

    /** The class names the sources list. */
    public String[] getClassNames()
    {
        List<String> names = new ArrayList<>();
        for (NdResourceSource s : sources)
            for (String line : s.getLines())
                if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
                    names.add(line.trim());
        return names.toArray(new String[0]);
    }

    /** With keep set, reduction keeps every class listed: all of them are explicit imports. */
    @Override
    public void setKeepExplicitImports(boolean keep) { keepExplicitImports = keep; }

    /** Keeps the listed classes that some key of classMap names (descriptors name their class in toString). */
    @Override
    public NdClassProviderResource reduceClasses(Hashtable classMap) throws NdResourceException
    {
        List<String> used = new ArrayList<>();
        for (Object key : classMap.keySet())
            used.add(String.valueOf(key));
        List<String> kept = new ArrayList<>();
        for (String name : getClassNames())
            if (keepExplicitImports || used.contains(name))
                kept.add(name);
        try {
            NdDefClassProviderResource copy = getClass().getConstructor().newInstance();
            copy.setLocation(getLocation());
            copy.sources = new NdResourceSource[] { new NdResourceSource(kept.toArray(new String[0]), getLocation()) };
            copy.keepExplicitImports = keepExplicitImports;
            return copy;
        }
        catch (ReflectiveOperationException e) {
            throw new NdResourceException("cannot copy class provider resource " + getLocation(), e);
        }
    }
}
