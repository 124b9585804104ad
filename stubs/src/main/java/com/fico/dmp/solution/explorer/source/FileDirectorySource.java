/* Stand-in for the DMP hosting platform's folder source (com.fico.dmp.solution.explorer.source.FileDirectorySource): the assets are a folder's files. */
package com.fico.dmp.solution.explorer.source;

import com.fico.dmp.core.DMPException;
import com.fico.dmp.solution.explorer.SolutionSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileDirectorySource implements SolutionSource
{
    private final File directory;

    public FileDirectorySource(File directory)
    {
        this.directory = directory;
    }

    /** The folder's files, by name. */
    public List<File> listFiles() throws DMPException
    {
        File[] files = directory.listFiles(File::isFile);
        if (files == null)
        {
            throw new DMPException("Not a readable folder: " + directory);
        }
        Arrays.sort(files);
        return Arrays.asList(files);
    }
}
