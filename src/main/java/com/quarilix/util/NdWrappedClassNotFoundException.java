package com.quarilix.util;

public class NdWrappedClassNotFoundException extends Exception
{
}
