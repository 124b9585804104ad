/* Stand-in for the rules repository (not rebuilt here): the business object model of a project: the classes its project file declares. */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassProvider;
import java.util.Arrays;

public class NdPromBom
{
    private final NdPromClass[] classes;

    public NdPromBom(NdPromClass[] classes)
    {
        this.classes = classes;
    }

    public NdPromClass[] getClasses()
    {
        return classes.clone();
    }

    public NdPromClass lookupClass(String name)
    {
        for (NdPromClass c : classes)
            if (c.getName().equals(name))
                return c;
        return null;
    }

    /** A class the project does not declare can only come with the engine. */
    public boolean isBuiltinClass(NdExternalClass c)
    {
        return !Arrays.asList(classes).contains(c);
    }

    public boolean isSupportClass(NdExternalClass c)
    {
        return isBuiltinClass(c);
    }

    public boolean isSystemClass(NdPromClass c)
    {
        return isBuiltinClass(c);
    }

    /** The project file format has no expert-only marking. */
    public boolean isExpertClass(NdExternalClass c)
    {
        return false;
    }

    /** Project files import no external (Java, XML, .NET) class providers. */
    public NdExternalClassProvider[] getClassProviders()
    {
        return new NdExternalClassProvider[0];
    }
}
