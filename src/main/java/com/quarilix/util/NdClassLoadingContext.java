package com.quarilix.util;

public class NdClassLoadingContext
{
}
