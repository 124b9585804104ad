package com.quarilix.util;

public interface NdClassLoadingContextConsumer
{
}
