package com.quarilix.system;

public class NdPooledExecutor
{
}
