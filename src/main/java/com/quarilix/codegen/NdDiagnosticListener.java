package com.quarilix.codegen;

public interface NdDiagnosticListener
{
}
