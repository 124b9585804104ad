package com.quarilix.util;

public class NdArrayList
{
}
