package com.quarilix.util;

public class NdSystemProperties
{
}
