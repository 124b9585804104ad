/*
 * Creates NdCodeGeneratorOption instances through NdFactory and carries the array of options that
 * a service code generator configuration uses.
 */
package com.quarilix.server.config;

public class NdCodeGeneratorOptionFactory
    extends NdFactory
{

    public NdCodeGeneratorOptionFactory()
    {
        this((String)null);
    }


    public NdCodeGeneratorOptionFactory(String className)
    {
        this(className, new Object[0]);
    }


    public NdCodeGeneratorOptionFactory(String className, Object javaMethodArg[])
    {
        // A null class name falls back to NdCodeGeneratorOption, so the no-arg and single-string
        // forms still name a class.
        super(className == null ? "com.quarilix.server.config.NdCodeGeneratorOption" : className, javaMethodArg);
    }


    public NdCodeGeneratorOptionFactory(NdCodeGeneratorOptionFactory codeGeneratorOptionFactory)
    {
        super(codeGeneratorOptionFactory);
    }


    /**
     * Temporarily puts this factory in front of the stored arguments: for example, [x, y] becomes
     * [this, x, y] for newInstance. The finally block restores the old array even if creation
     * throws. The method is synchronized so concurrent calls never see another call's temporary
     * array.
     */
    public synchronized NdCodeGeneratorOption newCodeGeneratorOption()
    {
        Object oldJavaMethodArg[] = getJavaMethodArg();
        Object newJavaMethodArg[] = new Object[oldJavaMethodArg.length + 1];
        newJavaMethodArg[0] = this;
        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 1, oldJavaMethodArg.length);
        setJavaMethodArg(newJavaMethodArg);
        NdCodeGeneratorOption ndCodeGeneratorOption = null;
        try
        {
            // The created object must be an NdCodeGeneratorOption, or the cast throws
            // ClassCastException.
            ndCodeGeneratorOption =  (NdCodeGeneratorOption)newInstance();
        }
        finally
        {
            setJavaMethodArg(oldJavaMethodArg);
        }
        return ndCodeGeneratorOption;
    }


    public void setCodeGeneratorOption(int i, NdCodeGeneratorOption ndCodeGeneratorOption)
    {
        // Needs the array to be set already with room for index i; otherwise this throws.
        codeGeneratorOptions[i] = ndCodeGeneratorOption;
    }


    public NdCodeGeneratorOption getCodeGeneratorOption(int i)
    {
        return codeGeneratorOptions[i];
    }


    /**
     * Returns the stored array itself, so changes to it are seen by this factory.
     */
    public NdCodeGeneratorOption[] getCodeGeneratorOption()
    {
        return codeGeneratorOptions;
    }


    public void setCodeGeneratorOption(NdCodeGeneratorOption ndCodeGeneratorOption[])
    {
        codeGeneratorOptions = ndCodeGeneratorOption;
    }

    private NdCodeGeneratorOption codeGeneratorOptions[];
}
