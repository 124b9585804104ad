package com.quarilix.server.deploy.com;

public class SiPumGQ
{
}
