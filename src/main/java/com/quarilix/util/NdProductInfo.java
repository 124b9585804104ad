package com.quarilix.util;

public class NdProductInfo
{
}
