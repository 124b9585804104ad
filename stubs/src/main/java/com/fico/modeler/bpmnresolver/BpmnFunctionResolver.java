/* Stand-in for outside code that is not served by any registry. */
package com.fico.modeler.bpmnresolver;

public class BpmnFunctionResolver
{
}
