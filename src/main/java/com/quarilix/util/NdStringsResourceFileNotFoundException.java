package com.quarilix.util;

public class NdStringsResourceFileNotFoundException extends Exception
{
}
