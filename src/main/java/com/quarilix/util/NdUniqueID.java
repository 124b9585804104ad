package com.quarilix.util;

public class NdUniqueID
{
}
