package com.quarilix.system;

public class WjHzsiE
{
}
