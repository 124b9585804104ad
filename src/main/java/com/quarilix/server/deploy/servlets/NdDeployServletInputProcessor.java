package com.quarilix.server.deploy.servlets;

public interface NdDeployServletInputProcessor
{
}
