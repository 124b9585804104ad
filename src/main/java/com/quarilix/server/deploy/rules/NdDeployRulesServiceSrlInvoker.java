/*
 * Runs a rules functional item as a service call: it builds the argument array, invokes the item
 * in interpreted or native mode, then converts the item's return value into the service result.
 * When an object factory is configured, the call gets a single argument, a service object built
 * from the raw call arguments; otherwise each raw argument is converted to its parameter's type.
 * In native mode each conversion step runs inside a native mapping context on the agent's
 * execution context, begun before the step and ended in a finally block.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdExitException;
import com.quarilix.engines.rules.NdFunctionalItem;
import com.quarilix.engines.rules.NdParameter;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.imperative.ImperativeClassUtil;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.rules.NdRulesServiceAgent;

public class NdDeployRulesServiceSrlInvoker {

    private NdFunctionalItem functionalItem = null;

    private NdDeployRulesServiceClientContext clientContext = null;

    private NdDeployRulesServiceObjectFactory objectFactory = null;

    private NdValueMapper valueMapper = null;

    private NdParameter[] parameters = null;

    public NdDeployRulesServiceSrlInvoker(NdFunctionalItem functionalItem,
                                       NdDeployRulesServiceClientContext clientContext,
                                       NdDeployRulesServiceObjectFactory objectFactory,
                                       NdValueMapper valueMapper) {
        this.functionalItem = functionalItem;
        this.clientContext = clientContext;
        this.objectFactory = objectFactory;
        this.valueMapper = valueMapper;
        // The parameter list is read once here; invoke indexes it by argument position, so it
        // needs an entry for each call-time argument, or at least a first entry in the factory
        // path when running natively.
        parameters = functionalItem.getParameters();
    }

    public Object invoke(NdServiceExecContext serviceExecContext, Object[] callTimeArgs) throws NdExitException {
        NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent) serviceExecContext.getServiceAgent();
        Object result = null;

        // Native execution mode decides which invoke variant runs and whether the conversions are
        // wrapped in native mapping contexts.
        boolean callMethodCompiled = functionalItem.isExecutionModeNative();
        NdExecutionContext execContext = serviceAgent.getServiceAgentExecutionContext();
        Object[] callTimeMappedArgs;

        // create an SRL service object in case one has been configured
        if (objectFactory != null) {
            callTimeMappedArgs = new Object[1];

            // The service object is mapped as external unless the function runs natively and its
            // first parameter is a class type that is not natively mappable; only in that case is
            // the object built inside a native mapping context.
            boolean mapAsExternal = true;

            if (callMethodCompiled) {
                NdType paramType = parameters[0].getType();
                if (paramType instanceof NdClass) {
                    boolean isNativeMappable = ImperativeClassUtil.isNativeMappable((NdClass) paramType);
                    if (!isNativeMappable)
                        mapAsExternal = false;
                }
            }

            boolean doneNativeMappingEntity = false;
            if (!mapAsExternal) {
                // The flag returned by begin is passed back to the matching end call in the
                // finally block, so the context is closed even when the factory throws.
                doneNativeMappingEntity = execContext.beginNativeMappingContext();
            }

            Object serviceObject;
            try {
                serviceObject = objectFactory.newServiceObject(serviceExecContext, callTimeArgs);
            } finally {
                if (!mapAsExternal) {
                    execContext.endNativeMappingContext(doneNativeMappingEntity);
                }
            }

            if (mapAsExternal) {
                // External mapping passes the factory's object through the agent's object mapper
                // as a transient instance before it becomes the only argument.
                serviceObject = serviceAgent.getObjectMapper().mapTransientInstance(serviceObject);
                callTimeMappedArgs[0] = serviceObject;
            } else {
                callTimeMappedArgs[0] = serviceObject;
            }
        } else {
            boolean doneNativeMappingEntity = false;
            if (callMethodCompiled) {
                doneNativeMappingEntity = execContext.beginNativeMappingContext();
            }

            try {
                // The mapped array has the same length as the raw arguments; entry i is converted
                // using the external type descriptor of parameter i.
                callTimeMappedArgs = new Object[callTimeArgs.length];
                for (int i = 0; i < callTimeArgs.length; i++) {

                    try {
                        callTimeMappedArgs[i] = valueMapper.externalValueToInternalValue(serviceAgent.getServiceAgentExecutionContext(),
                                                                                         callTimeArgs[i],
                                                                                         parameters[i].getType().getExternalTypeDescriptor());

                    } catch (NdIllegalReturnValueException e) {
                        // A conversion failure is rethrown as a session runtime exception whose
                        // message carries the argument index and the function name; a failure on
                        // the third argument, for example, reports index "2".
                        throw new NdServiceSessionRuntimeException(serviceExecContext, NdStrings.formatTwo("CouldNotConvertServiceArgToAdvisorFunctionArg",Integer.toString(i),functionalItem.getName()), e);
                    } catch (RuntimeException e) {
                        // Any other runtime failure during conversion gets the same message and
                        // keeps the original exception as its cause.
                        throw new NdServiceSessionRuntimeException(serviceExecContext,NdStrings.formatTwo("CouldNotConvertServiceArgToAdvisorFunctionArg", Integer.toString(i), functionalItem.getName()), e);
                    }
                }
            } finally {
                if (callMethodCompiled) {
                    execContext.endNativeMappingContext(doneNativeMappingEntity);
                }
            }
        }

        // invoke advisor functional
        if (!callMethodCompiled) {
            result = functionalItem.catchInvoke(serviceAgent.getServiceAgentScriptContext(), callTimeMappedArgs);
        } else {
            result = functionalItem.catchInvokeCompiled(serviceAgent.getServiceAgentScriptContext(), callTimeMappedArgs);
        }

        boolean doneNativeMappingResult = false;
        if (callMethodCompiled) {
            // In native mode, result conversion gets its own mapping context, separate from the
            // one used for the arguments.
            doneNativeMappingResult = execContext.beginNativeMappingContext();
        }
        try {
            // translate the advisor result to an output Object that can be sent back
            result = clientContext.getServiceResult(serviceExecContext, result,
                                                    getSrlReturnType());
        } catch (NdServiceSessionException e) {
            // A checked session exception from result conversion is rethrown unchecked with a
            // message naming the function.
            throw new NdServiceSessionRuntimeException(serviceExecContext, NdStrings.formatOne("CouldNotConvertAdvisorResultToServiceResult", functionalItem.getName()), e);
        } finally {
            if (callMethodCompiled) {
                // Native references held by the script context are released before the mapping
                // context ends, and this happens only in native mode.
                serviceAgent.getServiceAgentScriptContext().releaseNativeReferences();
                execContext.endNativeMappingContext(doneNativeMappingResult);
            }
        }

        return result;
    }

    /**
     * Returns the declared return type of the functional item, which is also the target type for
     * result conversion in invoke.
     */
    public NdType getSrlReturnType() {
        return functionalItem.getReturnType();
    }
}
