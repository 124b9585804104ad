/* Stand-in for the DMP hosting platform's own asset store (com.fico.dmp.solution.explorer.source.DMPSource): there is none outside a DMP. */
package com.fico.dmp.solution.explorer.source;

import com.fico.dmp.core.DMPException;
import com.fico.dmp.solution.explorer.SolutionSource;

import java.io.File;
import java.util.List;

public class DMPSource implements SolutionSource
{
    public List<File> listFiles() throws DMPException
    {
        throw new DMPException("No DMP solution store here: set _DMP_FUNCTION_EXECUTION_ASSETS_DIR_PATH to a folder of functions");
    }
}
