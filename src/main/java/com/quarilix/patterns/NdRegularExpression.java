package com.quarilix.patterns;

public class NdRegularExpression
{
}
