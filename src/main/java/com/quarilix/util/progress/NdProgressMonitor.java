package com.quarilix.util.progress;

public class NdProgressMonitor
{
}
