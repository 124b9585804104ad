package com.quarilix.system;

public class NdDirectExecutor
{
}
