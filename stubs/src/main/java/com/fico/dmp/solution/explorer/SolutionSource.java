/* Stand-in for the DMP hosting platform's solution asset source (com.fico.dmp.solution.explorer.SolutionSource). */
package com.fico.dmp.solution.explorer;

import com.fico.dmp.core.DMPException;

import java.io.File;
import java.util.List;

public interface SolutionSource
{
    /** The solution's asset files. */
    List<File> listFiles() throws DMPException;
}
