package com.quarilix.codegen;

/**
 * Receives the diagnostics of a compilation as they are reported.
 */
public interface NdDiagnosticListener
{
    void report(NdDiagnostic diagnostic);
}
