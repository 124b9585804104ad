package com.quarilix.util;

public class NdClassLoadingContextClassLoader
{
}
