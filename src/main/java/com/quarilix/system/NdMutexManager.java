package com.quarilix.system;

public class NdMutexManager
{
}
