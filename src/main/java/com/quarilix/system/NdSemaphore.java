package com.quarilix.system;

public class NdSemaphore
{
}
