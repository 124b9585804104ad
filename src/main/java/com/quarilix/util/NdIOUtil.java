package com.quarilix.util;

public class NdIOUtil
{
}
