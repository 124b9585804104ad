package com.quarilix.web.jsp;

public class NdJspResponse
{
}
