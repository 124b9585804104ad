package com.quarilix.web;

public class NdHttpServerComponent
{
}
