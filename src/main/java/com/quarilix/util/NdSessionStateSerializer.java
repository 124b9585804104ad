package com.quarilix.util;

public class NdSessionStateSerializer
{
}
