package com.quarilix.util;

public class SessionIdGenerator
{
}
