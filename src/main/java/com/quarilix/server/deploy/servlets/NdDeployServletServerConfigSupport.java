package com.quarilix.server.deploy.servlets;

public class NdDeployServletServerConfigSupport
{
}
