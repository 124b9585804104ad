package com.quarilix.security;

public class SecurityContext
{
}
