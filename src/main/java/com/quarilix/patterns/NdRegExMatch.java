package com.quarilix.patterns;

public class NdRegExMatch
{
}
