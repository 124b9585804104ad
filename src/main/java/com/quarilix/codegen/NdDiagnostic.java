package com.quarilix.codegen;

public interface NdDiagnostic
{
}
