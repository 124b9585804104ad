package com.quarilix.server.rules;

public class ServerBuiltInsExecutionSupportFactory
{
}
