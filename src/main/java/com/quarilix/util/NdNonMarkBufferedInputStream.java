package com.quarilix.util;

public class NdNonMarkBufferedInputStream
{
}
