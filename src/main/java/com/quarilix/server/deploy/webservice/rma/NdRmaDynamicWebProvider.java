package com.quarilix.server.deploy.webservice.rma;

public class NdRmaDynamicWebProvider
{
}
