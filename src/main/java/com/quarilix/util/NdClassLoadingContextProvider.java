package com.quarilix.util;

public interface NdClassLoadingContextProvider
{
}
