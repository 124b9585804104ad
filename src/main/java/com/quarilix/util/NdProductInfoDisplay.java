package com.quarilix.util;

public class NdProductInfoDisplay
{
}
