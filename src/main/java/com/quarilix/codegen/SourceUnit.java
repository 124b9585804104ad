package com.quarilix.codegen;

public class SourceUnit
{
}
