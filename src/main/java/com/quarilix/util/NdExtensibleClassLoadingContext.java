package com.quarilix.util;

public class NdExtensibleClassLoadingContext
{
}
