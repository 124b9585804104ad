package com.quarilix.util;

public class NdIdentifiableObject
{
}
