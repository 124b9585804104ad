package com.quarilix.server.deploy.rules;

public class NdSrlInvocationFunctional
{
}
