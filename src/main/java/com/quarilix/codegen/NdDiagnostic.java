package com.quarilix.codegen;

/**
 * A message from a compilation. Types: 1 error, 2 warning, 3 information.
 */
public interface NdDiagnostic
{
    int getType();

    String getMessage();
}
