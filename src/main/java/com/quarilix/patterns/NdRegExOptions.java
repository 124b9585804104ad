package com.quarilix.patterns;

public class NdRegExOptions
{
}
