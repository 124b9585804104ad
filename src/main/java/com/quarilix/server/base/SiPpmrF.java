package com.quarilix.server.base;

/**
 * Supplies the current server, or null when there is none.
 */
public interface SiPpmrF
{
    NdServer SiPpmrD();
}
