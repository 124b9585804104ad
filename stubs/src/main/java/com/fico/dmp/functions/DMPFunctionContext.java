/* Stand-in for the DMP hosting platform's function context (com.fico.dmp.functions.DMPFunctionContext), handed to a function at init. */
package com.fico.dmp.functions;

import java.util.Map;

public interface DMPFunctionContext
{
    String getFunctionId();

    Map<String, Object> getInitParameters();
}
