package com.quarilix.web;

public class NdHttpServletSupport
{
}
