package com.quarilix.server.base;

public class SiPpmrF
{
}
