package com.quarilix.util.logging;

public class NdLog4JConsoleFactory
{
}
