package com.quarilix.proxy;

public class NdNamingException extends Exception
{
}
