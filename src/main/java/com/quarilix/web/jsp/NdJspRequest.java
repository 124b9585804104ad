package com.quarilix.web.jsp;

public class NdJspRequest
{
}
