package com.quarilix.proxy;

public class NdNameAlreadyBoundException extends Exception
{
}
