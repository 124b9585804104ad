package com.quarilix.util;

public class NdValueException extends Exception
{
}
