package com.quarilix.util;

public class NdUtilInitializer
{
}
