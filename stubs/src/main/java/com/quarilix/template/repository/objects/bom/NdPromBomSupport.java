/* Stand-in for the rules repository (not rebuilt here): resolves the type names of a project file to type descriptors and back, and finds its classes. */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.NdStandInProject;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;
import java.util.List;

public class NdPromBomSupport
{
    private static final String[] PRIMITIVE_NAMES = {"integer", "real", "string", "boolean", "void"};
    private static final NdExternalTypeDescriptor[] PRIMITIVES = {NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER,
        NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING,
        NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN, NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID};

    private final NdPromRulesProject project;
    private final NdPromBom bom;

    public NdPromBomSupport(NdPromRulesProject project)
    {
        this.project = project;
        List<NdStandInProject.ClassDef> defs = project.getModel().getClasses();
        NdPromClass[] classes = new NdPromClass[defs.size()];
        for (int i = 0; i < classes.length; i++)
            classes[i] = new NdPromClass(defs.get(i));
        bom = new NdPromBom(classes);
    }

    public NdPromBom getProjectBom()
    {
        return bom;
    }

    public NdPromBom getClassProviderProvider()
    {
        return bom;
    }

    /** The project's class of that name, or null. */
    public NdExternalClass getBomClass(String name)
    {
        return bom.lookupClass(name);
    }

    /** The project's class implemented by that descriptor, or null. */
    public NdExternalClass getBomClass(NdExternalTypeDescriptor type) throws NdRomException
    {
        for (NdPromClass c : bom.getClasses())
            if (c.getImplementationClass().equals(type))
                return c;
        return null;
    }

    /** For a type name of the project file; null and "void" mean no result. */
    public NdExternalTypeDescriptor getTypeDescriptor(String typeName) throws NdRomException
    {
        String name = typeName == null ? "void" : typeName;
        for (int i = 0; i < PRIMITIVE_NAMES.length; i++)
            if (PRIMITIVE_NAMES[i].equals(name))
                return PRIMITIVES[i];
        NdPromClass c = bom.lookupClass(name);
        if (c == null)
            throw new NdRomException("unknown type " + name + " in project " + project.getLocation());
        return c.getImplementationClass();
    }

    /** The type name the project file uses for the descriptor. */
    public String getTypeName(NdExternalTypeDescriptor type) throws NdRomException
    {
        for (int i = 0; i < PRIMITIVES.length; i++)
            if (PRIMITIVES[i].equals(type))
                return PRIMITIVE_NAMES[i];
        NdExternalClass c = getBomClass(type);
        if (c == null)
            throw new NdRomException("type " + type + " is not one of project " + project.getLocation());
        return c.getName();
    }

    /** Outside the project the types keep the names of the project file. */
    public String getExternalTypeName(NdExternalTypeDescriptor type) throws NdRomException
    {
        return getTypeName(type);
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return project.getTemplateManager().getProviderContext().getClassLoadingContext();
    }

    /** Project files import no class providers. */
    public NdClassProviderResource[] getClassProviderResources()
    {
        return new NdClassProviderResource[0];
    }
}
