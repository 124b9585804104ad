package com.quarilix.system;

public class ExceptionListeners
{
}
