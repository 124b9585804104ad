package com.quarilix.util;

public class NdCommandLineUtil
{
}
