package com.quarilix.security.java;

public class NdRuleExecutionSecurityManager
{
}
