package com.quarilix.server.base;

public interface SiPrPqW
{
}
