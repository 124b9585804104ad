package com.quarilix.security;

public class SecurityContextProvider
{
}
