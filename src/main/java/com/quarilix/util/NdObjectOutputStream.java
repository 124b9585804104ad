package com.quarilix.util;

public class NdObjectOutputStream
{
}
