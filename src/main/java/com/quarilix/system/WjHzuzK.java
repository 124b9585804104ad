package com.quarilix.system;

public class WjHzuzK
{
}
