package com.quarilix.util;

public class NdObjectWriter
{
}
