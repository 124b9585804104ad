package com.quarilix.web;

public class NdHttpLoggingContext
{
}
