package com.quarilix.security;

public class NdPrivilegedActionContext
{
}
