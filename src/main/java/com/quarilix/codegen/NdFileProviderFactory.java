package com.quarilix.codegen;

public class NdFileProviderFactory
{
}
