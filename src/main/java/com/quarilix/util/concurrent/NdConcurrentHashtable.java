package com.quarilix.util.concurrent;

public class NdConcurrentHashtable
{
}
