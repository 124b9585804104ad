package com.quarilix.util;

public class NdBaseObject
{
}
