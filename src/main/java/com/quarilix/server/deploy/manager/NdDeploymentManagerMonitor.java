package com.quarilix.server.deploy.manager;

public class NdDeploymentManagerMonitor
{
}
