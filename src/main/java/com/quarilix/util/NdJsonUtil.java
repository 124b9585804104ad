package com.quarilix.util;

public class NdJsonUtil
{
}
