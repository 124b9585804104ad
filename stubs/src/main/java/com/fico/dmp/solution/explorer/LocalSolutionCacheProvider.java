/* Stand-in for the DMP hosting platform's local asset cache (com.fico.dmp.solution.explorer.LocalSolutionCacheProvider). */
package com.fico.dmp.solution.explorer;

import java.io.File;

/** Where a DMP would copy downloaded assets; the stand-in's sources are local, so nothing is copied there. */
public class LocalSolutionCacheProvider
{
    public LocalSolutionCacheProvider(File directory)
    {
    }
}
