/* Stand-in for the rule engine (not rebuilt here): a function: one entry point of the rule project, computed by NdStandInProject. */
package com.quarilix.engines.rules;

public class NdFunction extends NdFunctionalItem
{
    private final NdParameter[] parameters;
    private final NdType returnType;

    NdFunction(NdStandInProject.EntryPoint entryPoint, NdRuleAgent agent)
    {
        super(entryPoint.getName());
        parameters = new NdParameter[entryPoint.getParameters().size()];
        for (int i = 0; i < parameters.length; i++) {
            NdStandInProject.Param p = entryPoint.getParameters().get(i);
            parameters[i] = new NdParameter(p.getName(), agent.lookupType(p.getType()), this);
        }
        returnType = agent.lookupType(entryPoint.getReturnType());
    }

    @Override
    public NdParameter[] getParameters() { return parameters.clone(); }

    @Override
    public NdType getReturnType() { return returnType; }

    @Override
    public Object invoke(NdScriptContext context, Object[] args) throws NdExitException
    {
        return context.invoke(this, args);
    }
}
