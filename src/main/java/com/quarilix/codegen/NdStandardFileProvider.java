package com.quarilix.codegen;

public class NdStandardFileProvider
{
}
