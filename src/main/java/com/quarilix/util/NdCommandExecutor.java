package com.quarilix.util;

public class NdCommandExecutor
{
}
