package com.quarilix.system;

public interface NdStringWriterListener
{
}
