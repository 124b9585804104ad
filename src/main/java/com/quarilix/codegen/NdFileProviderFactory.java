package com.quarilix.codegen;

/**
 * Creates the file providers compilations use by default.
 */
public class NdFileProviderFactory
{
    public NdFileProvider createFileProvider()
    {
        return new NdStandardFileProvider();
    }
}
