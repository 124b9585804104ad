package com.quarilix.util;

public class NdWrappedException extends Exception
{
}
