package com.quarilix.util;

public class HostingSupport
{
}
