/* Stand-in for the rules repository (not rebuilt here): a class declared in the project file: an internal (rules-defined) class with properties only, no methods, static or value properties, or superclass. */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.engines.rules.NdAdvisorInternalClassTypeDescriptor;
import com.quarilix.engines.rules.NdStandInProject;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import java.util.List;

public class NdPromClass implements NdExternalClass
{
    private final NdStandInProject.ClassDef definition;
    private final NdAdvisorInternalClassTypeDescriptor implementation;

    public NdPromClass(NdStandInProject.ClassDef definition)
    {
        this.definition = definition;
        implementation = new NdAdvisorInternalClassTypeDescriptor(definition.getName());
    }

    public String getName()
    {
        return definition.getName();
    }

    public NdExternalTypeDescriptor getImplementationClass()
    {
        return implementation;
    }

    public boolean isHidden()
    {
        return false;
    }

    public boolean isInstantiable()
    {
        return true;
    }

    /** The engine runs project classes as declared, so a class is its own run-time binding. */
    public NdExternalClass getRuntimeBinding()
    {
        return this;
    }

    public NdExternalClass getSuperclass()
    {
        return null;
    }

    /** Project classes have no inheritance, so only the class itself. */
    public boolean isAssignableFrom(NdExternalClass other)
    {
        return other == this;
    }

    public NdExternalMethod[] getDeclaredMethods()
    {
        return new NdExternalMethod[0];
    }

    public NdExternalMethod[] getAllDeclaredMethods()
    {
        return new NdExternalMethod[0];
    }

    /** One per property of the class declaration; the engine reads them directly, so there are no accessor methods. */
    public NdExternalProperty[] getDeclaredProperties()
    {
        List<NdStandInProject.Param> props = definition.getProperties();
        NdExternalProperty[] result = new NdExternalProperty[props.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new Property(props.get(i).getName());
        return result;
    }

    public NdExternalProperty lookupProperty(String name)
    {
        for (NdExternalProperty p : getDeclaredProperties())
            if (p.getName().equals(name))
                return p;
        return null;
    }

    public NdExternalProperty[] getDeclaredStaticProperties()
    {
        return new NdExternalProperty[0];
    }

    public NdExternalProperty lookupStaticProperty(String name)
    {
        return null;
    }

    public NdExternalValueProperty getDeclaredValueProperty()
    {
        return null;
    }

    public NdExternalValueProperty lookupValueProperty()
    {
        return null;
    }

    public NdExternalMethod lookupMethod(NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] parameterTypes) throws NoSuchMethodException
    {
        throw new NoSuchMethodException(getName() + "." + name);
    }

    private class Property implements NdExternalProperty
    {
        private final String name;

        Property(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public NdExternalClass getDeclaringClass()
        {
            return NdPromClass.this;
        }

        public boolean isStatic()
        {
            return false;
        }

        public NdExternalMethod getReadMethod()
        {
            return null;
        }

        public NdExternalMethod getWriteMethod()
        {
            return null;
        }
    }
}
