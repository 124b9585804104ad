package com.quarilix.util;

public class WjHzAhT
{
}
