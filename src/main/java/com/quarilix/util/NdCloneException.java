package com.quarilix.util;

public class NdCloneException extends Exception
{
}
