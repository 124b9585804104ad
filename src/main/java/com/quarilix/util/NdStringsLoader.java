package com.quarilix.util;

public class NdStringsLoader
{
}
