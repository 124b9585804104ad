package com.quarilix.util;

public class NdHashMap
{
}
