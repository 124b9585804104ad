package com.quarilix.codegen;

public interface NdFileProvider
{
}
