package com.quarilix.system;

public class NdThreadUtil
{
}
