package com.quarilix.util;

public class NdExtensibleClassLoadingContextSupport
{
}
