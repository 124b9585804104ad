package com.quarilix.codegen;

import java.io.IOException;

/**
 * Provides the files a compilation reads and writes, relative to a location (a folder).
 */
public interface NdFileProvider
{
    void setLocation(String location) throws IOException;

    String getLocation();

    /**
     * @param path the folder of the file, or null for the provider's location
     * @param name the file name; an absolute name is taken as it is
     */
    NdFileObject getFileForInput(String path, String name) throws IOException;

    /**
     * Same as {@link #getFileForInput(String, String)}; null means no output is wanted.
     */
    NdFileObject getFileForOutput(String path, String name) throws IOException;
}
