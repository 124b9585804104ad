package com.quarilix.util;

public class NdJavaExtensibleClassLoadingContext
{
}
