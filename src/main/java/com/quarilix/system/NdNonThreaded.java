package com.quarilix.system;

public interface NdNonThreaded
{
}
