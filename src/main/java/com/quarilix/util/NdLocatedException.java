package com.quarilix.util;

public interface NdLocatedException
{
}
