package com.quarilix.codegen;

public class NdCompiledClass
{
}
