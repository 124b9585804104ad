package com.quarilix.util;

public class NdBase64
{
}
