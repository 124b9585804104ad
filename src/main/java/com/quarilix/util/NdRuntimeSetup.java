package com.quarilix.util;

public class NdRuntimeSetup
{
}
