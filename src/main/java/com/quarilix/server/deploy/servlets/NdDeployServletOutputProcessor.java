package com.quarilix.server.deploy.servlets;

public interface NdDeployServletOutputProcessor
{
}
