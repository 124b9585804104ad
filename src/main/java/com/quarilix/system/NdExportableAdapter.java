package com.quarilix.system;

public interface NdExportableAdapter
{
}
