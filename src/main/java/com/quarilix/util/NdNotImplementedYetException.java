package com.quarilix.util;

public class NdNotImplementedYetException extends Exception
{
}
