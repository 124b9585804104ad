/* Stand-in for the rule engine (not rebuilt here): the Java object stream that compiled rule agents are read with; classes resolve through a class loading context. */
package com.quarilix.engines.rules;

import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class NdRulesObjectInputStream extends ObjectInputStream
{
    private final NdClassLoadingContext classLoadingContext;

    public NdRulesObjectInputStream(InputStream in, NdClassLoadingContext classLoadingContext) throws IOException
    {
        super(in);
        this.classLoadingContext = classLoadingContext;
    }

    /** Whether the agent read keeps what a remote debugger needs; the stand-in's agents carry nothing extra for it. */
    public void setRemoteDebuggingEnabled(boolean enabled) { }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
    {
        try {
            return NdDefaultClassLoadingContext.classForName(classLoadingContext, desc.getName());
        }
        catch (ClassNotFoundException e) {
            return super.resolveClass(desc);
        }
    }
}
