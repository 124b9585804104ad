package com.quarilix.dynobj;

import java.io.IOException;

/**
 * An object that resolves relative file names against the directory of the configuration file it
 * was loaded from. The loader passes that directory to each consumer it creates, and a factory
 * passes its own to each consumer it creates.
 */
public interface NdDynObjFilePathConsumer
{
    void updateBaseFilePath(String baseFilePath) throws IOException;
}
