/*
 * Holds the array of compiled classes that JavaSourceCompiler.compile gathers from its in-memory
 * output and hands back.
 */
package com.quarilix.codegen;

/**
 * The classes a successful compilation produced.
 */
public class CompilationResult
{
    private final NdCompiledClass[] compiledClasses;

    public CompilationResult(NdCompiledClass[] compiledClasses)
    {
        this.compiledClasses = compiledClasses;
    }

    public NdCompiledClass[] getCompiledClasses()
    {
        return compiledClasses;
    }
}
