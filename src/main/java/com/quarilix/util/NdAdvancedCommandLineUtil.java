package com.quarilix.util;

public class NdAdvancedCommandLineUtil
{
}
