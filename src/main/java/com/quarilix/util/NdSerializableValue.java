package com.quarilix.util;

public class NdSerializableValue
{
}
