package com.quarilix.system;

public class NdStringWriterEvent
{
}
