/* Stand-in for the modeler's BPMN function resolver (com.fico.modeler.bpmnresolver.BpmnFunctionResolver): reads *.bpmn assets. */
package com.fico.modeler.bpmnresolver;

import com.fico.dmp.solution.explorer.FunctionResolver;

public class BpmnFunctionResolver extends FunctionResolver
{
    public BpmnFunctionResolver()
    {
        super(".bpmn");
    }
}
