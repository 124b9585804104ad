package com.quarilix.codegen;

public class RequiredClassProvider
{
}
