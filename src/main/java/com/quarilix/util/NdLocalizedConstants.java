package com.quarilix.util;

public class NdLocalizedConstants
{
}
