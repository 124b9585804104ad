package com.quarilix.system;

public class NdMutex
{
}
