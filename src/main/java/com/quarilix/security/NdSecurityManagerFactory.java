package com.quarilix.security;

public class NdSecurityManagerFactory
{
}
