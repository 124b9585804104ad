/* Stand-in for outside code that is not served by any registry. */
package com.fico.dmp.solution.explorer.source;

public class DMPSource
{
}
