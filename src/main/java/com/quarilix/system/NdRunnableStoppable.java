package com.quarilix.system;

public interface NdRunnableStoppable
{
}
