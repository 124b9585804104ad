package com.quarilix.dynobj;

public class NdClasspathConfig
{
}
