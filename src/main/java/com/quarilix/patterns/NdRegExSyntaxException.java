package com.quarilix.patterns;

public class NdRegExSyntaxException extends Exception
{
}
