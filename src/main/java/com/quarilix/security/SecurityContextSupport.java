package com.quarilix.security;

public class SecurityContextSupport
{
}
