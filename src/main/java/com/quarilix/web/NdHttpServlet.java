package com.quarilix.web;

public interface NdHttpServlet
{
}
