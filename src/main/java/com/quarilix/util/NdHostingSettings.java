package com.quarilix.util;

public class NdHostingSettings
{
}
