package com.quarilix.util;

public class UniqueId
{
}
