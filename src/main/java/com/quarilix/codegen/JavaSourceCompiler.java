package com.quarilix.codegen;

public class JavaSourceCompiler
{
}
