package com.quarilix.system;

public class NdLockedExecutor
{
}
