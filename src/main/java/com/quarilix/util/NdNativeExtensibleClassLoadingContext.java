package com.quarilix.util;

public class NdNativeExtensibleClassLoadingContext
{
}
