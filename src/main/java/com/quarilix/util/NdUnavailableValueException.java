package com.quarilix.util;

public class NdUnavailableValueException extends Exception
{
}
