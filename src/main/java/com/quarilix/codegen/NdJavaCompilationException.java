package com.quarilix.codegen;

public class NdJavaCompilationException extends Exception
{
}
