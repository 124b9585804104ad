package com.quarilix.util;

public class NdCommandResult
{
}
