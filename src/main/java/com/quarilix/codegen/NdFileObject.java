package com.quarilix.codegen;

public class NdFileObject
{
}
