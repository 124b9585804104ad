package com.quarilix.util;

public class NdUserDefinedEvent
{
}
