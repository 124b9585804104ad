package com.quarilix.util;

public class NdObjectReader
{
}
