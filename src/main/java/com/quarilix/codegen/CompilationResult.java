package com.quarilix.codegen;

public class CompilationResult
{
}
