package com.quarilix.web;

public interface NdHttpServletContext
{
}
