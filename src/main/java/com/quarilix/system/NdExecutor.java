package com.quarilix.system;

public class NdExecutor
{
}
