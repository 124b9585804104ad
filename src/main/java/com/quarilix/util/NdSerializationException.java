package com.quarilix.util;

public class NdSerializationException extends Exception
{
}
