/* Stand-in for the DMP hosting platform's solution id helper (com.fico.dmp.context.web.wsdl.UtilSolutionId). */
package com.fico.dmp.context.web.wsdl;

public class UtilSolutionId
{
    private static final String SEGMENT = "/solutionid/";

    /** The path segment after "/solutionid/", e.g. ".../RmaDynamicWebService/solutionid/s1?wsdl" gives "s1". */
    public static String extractSolutionID(String uri) throws WsdlUtilException
    {
        int at = uri.indexOf(SEGMENT);
        String solutionId = at < 0 ? "" : uri.substring(at + SEGMENT.length()).split("[/?;#]", 2)[0];
        if (solutionId.isEmpty())
        {
            throw new WsdlUtilException("No solution id in " + uri);
        }
        return solutionId;
    }
}
