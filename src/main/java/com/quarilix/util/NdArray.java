package com.quarilix.util;

public class NdArray
{
}
