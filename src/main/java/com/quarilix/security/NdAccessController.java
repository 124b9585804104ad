package com.quarilix.security;

public class NdAccessController
{
}
