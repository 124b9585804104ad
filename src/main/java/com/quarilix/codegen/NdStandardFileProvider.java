package com.quarilix.codegen;

import java.io.File;
import java.io.IOException;

/**
 * Provides files of the file system, relative names being taken in the location folder (or the
 * working folder while no location is set).
 */
public class NdStandardFileProvider implements NdFileProvider
{
    private String location;

    /**
     * Keeps the canonical form of the location.
     */
    public void setLocation(String location) throws IOException
    {
        this.location = (location == null) ? null : new File(location).getCanonicalPath();
    }

    public String getLocation()
    {
        return location;
    }

    public NdFileObject getFileForInput(String path, String name)
    {
        return new NdFileObject(resolve(path, name));
    }

    public NdFileObject getFileForOutput(String path, String name)
    {
        return new NdFileObject(resolve(path, name));
    }

    private File resolve(String path, String name)
    {
        File file = new File(name);
        String folder = (path != null) ? path : location;
        return (file.isAbsolute() || (folder == null)) ? file : new File(folder, name);
    }
}
