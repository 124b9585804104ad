package com.quarilix.util.logging;

public class NdLogManagerFactory
{
}
