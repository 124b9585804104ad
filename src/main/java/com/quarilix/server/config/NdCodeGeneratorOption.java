/*
 * A named option with a string value and type, used in code generator settings. Reading and
 * writing are delegated to the default server config loader and writer, which receive this object.
 * Each checked reflection or class-loading exception they throw is wrapped in the unchecked
 * NdServerRuntimeException. An option may also hold the factory passed to its factory constructor.
 */
package com.quarilix.server.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class NdCodeGeneratorOption
    implements Serializable, NdConfigItem
{
    /**
     * Leaves name, value and type all null.
     */
    public NdCodeGeneratorOption()
    {
        this(null, null, null);
    }

    public NdCodeGeneratorOption(String name, String value, String type)
    {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    /**
     * Sets only the factory; name, value and type stay null until set. The other constructors
     * leave factory null.
     */
    public NdCodeGeneratorOption(NdCodeGeneratorOptionFactory codeGeneratorOptionFactory)
    {
        factory = codeGeneratorOptionFactory;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String s)
    {
        value = s;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String s)
    {
        type = s;
    }

    public NdCodeGeneratorOptionFactory getFactory()
    {
        return factory;
    }

    /**
     * Returns true for any argument, so this option is never left out.
     */
    public boolean useInConfig(String s)
    {
        return true;
    }

    /**
     * The default loader fills this option's properties from the given dynamic object. Every
     * checked exception it can throw is rethrown as NdServerRuntimeException wrapping the
     * original, so callers need no throws clause.
     */
    public void readResource(NdDynObjObject ndDynObjObject)
    {
        try
        {
            NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, ndDynObjObject);
            return;
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            throw new NdServerRuntimeException(invocationtargetexception);
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            throw new NdServerRuntimeException(illegalaccessexception);
        }
        catch(InstantiationException instantiationexception)
        {
            throw new NdServerRuntimeException(instantiationexception);
        }
        catch(IntrospectionException introspectionexception)
        {
            throw new NdServerRuntimeException(introspectionexception);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NdServerRuntimeException(classnotfoundexception);
        }
    }

    /**
     * Builds a dynamic object describing this option through the default writer. Failures are
     * wrapped in the same way as in readResource.
     */
    @Override
    public NdDynObjObject writeResource()
    {
        try
        {
            return NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this);
        }
        catch(InvocationTargetException invocationtargetexception)
        {
            throw new NdServerRuntimeException(invocationtargetexception);
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            throw new NdServerRuntimeException(illegalaccessexception);
        }
        catch(InstantiationException instantiationexception)
        {
            throw new NdServerRuntimeException(instantiationexception);
        }
        catch(IntrospectionException introspectionexception)
        {
            throw new NdServerRuntimeException(introspectionexception);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NdServerRuntimeException(classnotfoundexception);
        }
    }

    private String name;
    private String value;
    private String type;
    private NdCodeGeneratorOptionFactory factory;
}
