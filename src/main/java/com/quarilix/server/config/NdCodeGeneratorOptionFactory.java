package com.quarilix.server.config;

public class NdCodeGeneratorOptionFactory
    extends NdFactory
{

    public NdCodeGeneratorOptionFactory()
    {
        this((String)null);
    }


    public NdCodeGeneratorOptionFactory(String s)
    {
        this(s, new Object[0]);
    }


    public NdCodeGeneratorOptionFactory(String s, Object aobj[])
    {
        // A null class name defaults to NdCodeGeneratorOption.
        super(s == null ? "com.quarilix.server.config.NdCodeGeneratorOption" : s, aobj);
    }


    public NdCodeGeneratorOptionFactory(NdCodeGeneratorOptionFactory codeGeneratorOptionFactory)
    {
        super(codeGeneratorOptionFactory);
    }


    /**
     * The factory is put in front of the configured arguments for this one call: [a, b] becomes
     * [this, a, b]. The finally block restores the original arguments even if newInstance throws.
     * The method is synchronized so that concurrent calls never see each other's argument array.
     */
    public synchronized NdCodeGeneratorOption newCodeGeneratorOption()
    {
        Object aobj[] = getJavaMethodArg();
        Object aobj1[] = new Object[aobj.length + 1];
        aobj1[0] = this;
        System.arraycopy(aobj, 0, aobj1, 1, aobj.length);
        setJavaMethodArg(aobj1);
        NdCodeGeneratorOption ndCodeGeneratorOption = null;
        try
        {
            ndCodeGeneratorOption =  (NdCodeGeneratorOption)newInstance();
        }
        finally
        {
            setJavaMethodArg(aobj);
        }
        return ndCodeGeneratorOption;
    }


    public void setCodeGeneratorOption(int i, NdCodeGeneratorOption ndCodeGeneratorOption)
    {
        // The array must already be set and i must lie within it. Otherwise an exception is
        // thrown.
        codeGeneratorOptions[i] = ndCodeGeneratorOption;
    }


    public NdCodeGeneratorOption getCodeGeneratorOption(int i)
    {
        return codeGeneratorOptions[i];
    }


    public NdCodeGeneratorOption[] getCodeGeneratorOption()
    {
        // Returns the stored array itself, not a copy.
        return codeGeneratorOptions;
    }


    public void setCodeGeneratorOption(NdCodeGeneratorOption ndCodeGeneratorOption[])
    {
        codeGeneratorOptions = ndCodeGeneratorOption;
    }

    private NdCodeGeneratorOption codeGeneratorOptions[];
}
