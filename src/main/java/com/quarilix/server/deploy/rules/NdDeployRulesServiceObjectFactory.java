/*
 * Creates the service data object for a rules service call from an advisor class, either through
 * the rules engine or directly as a plain Java object. newServiceObject asks the execution context
 * whether it is in native mapping mode. Outside that mode, service arguments are converted with
 * the value mapper against the stored parameter types, and the object is created and mapped in the
 * engine. Inside it, the raw arguments go straight to Java reflection. An optional init method
 * runs after creation; without one, the factory invoker produces the object. Every failure is
 * reported as a service session runtime exception naming the advisor class.
 */
package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.NdAdvisorExternalMetaClassObject;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalMethodInvoker;
import com.quarilix.objects.base.NdExternalObject;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.objects.dotnet.NdJavaConstructorReflector;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.rules.NdRulesServiceAgent;

import java.lang.reflect.InvocationTargetException;

public class NdDeployRulesServiceObjectFactory {

	public NdDeployRulesServiceObjectFactory(NdClass aClass, NdExternalMethodInvoker aFactoryInvoker, NdExternalMethodInvoker anInitMethodInvoker, NdExternalTypeDescriptor[] aParameterTypes, NdValueMapper aValueMapper) {
		advisorClass = aClass;
		factoryInvoker = aFactoryInvoker;
		initMethodInvoker = anInitMethodInvoker;
		parameterTypes = aParameterTypes;
		valueMapper = aValueMapper;
	}

	public NdDeployRulesServiceObjectFactory(NdClass aClass, NdExternalMethodInvoker aFactoryInvoker, NdExternalMethodInvoker anInitMethodInvoker, NdExternalParameter[] aParameterTypes, NdValueMapper aValueMapper) {
		// Delegates with null types, then fills parameterTypes from each parameter's type;
		// aParameterTypes must not be null.
		this(aClass, aFactoryInvoker, anInitMethodInvoker, ((NdExternalTypeDescriptor[]) null), aValueMapper);
		parameterTypes = new NdExternalTypeDescriptor[aParameterTypes.length];
		for(int i = 0;i < aParameterTypes.length;i++) {
			parameterTypes[i] = aParameterTypes[i].getType();
		}
	}

	public NdDeployRulesServiceObjectFactory(NdClass aClass, NdExternalMethodInvoker aFactoryInvoker, NdExternalTypeDescriptor[] aParameterTypes, NdValueMapper aValueMapper) {
		// With no init method, newServiceObject creates the object through the factory invoker
		// alone.
		this(aClass, aFactoryInvoker, null, aParameterTypes, aValueMapper);
	}

	public NdDeployRulesServiceObjectFactory(NdClass aClass, NdExternalMethodInvoker aFactoryInvoker, NdExternalParameter[] aParameterTypes, NdValueMapper aValueMapper) {
		this(aClass, aFactoryInvoker, null, aParameterTypes, aValueMapper);
	}

	public NdClass getAdvisorClass() {
		return advisorClass;
	}

	public Object newServiceObject(NdServiceExecContext aContext, Object[] aServiceArgs) {
		Object rc = null;
		NdRulesServiceAgent theServiceAgent = (NdRulesServiceAgent) aContext.getServiceAgent();
		String theClassName = advisorClass.getName();
		NdExecutionContext theExecutionContext = theServiceAgent.getServiceAgentExecutionContext();
		Object[] theNetworkServerArgs = null;
		if(!theExecutionContext.isInNativeMappingContext()) {
			// Each argument i is converted against parameterTypes[i], so parameterTypes needs at
			// least as many entries as aServiceArgs; for example, three args need three types. In
			// native mode this array stays null and is never used.
			theNetworkServerArgs = new Object[aServiceArgs.length];
			for(int i = 0;i < aServiceArgs.length;i++) {
				try {
					theNetworkServerArgs[i] = valueMapper.externalValueToInternalValue(theExecutionContext, aServiceArgs[i], parameterTypes[i]);
				} catch (NdIllegalReturnValueException rvx) {
					// The message carries the failing argument's index and the advisor class name.
					throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatTwo("CouldNotConvertServiceArgToAdvisorArg", Integer.toString(i), theClassName), rvx);
				} catch (RuntimeException rx) {
					throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatTwo("CouldNotConvertServiceArgToAdvisorArg", Integer.toString(i), theClassName), rx);
				}
			}
		}
		try {
			if(initMethodInvoker != null) {
				if(!theExecutionContext.isInNativeMappingContext()) {
					// The engine object is created and its implementation object taken before init
					// runs, so the returned object belongs to the instance that init then sets up.
					NdObject theObj = advisorClass.newInstance(theServiceAgent.getServiceAgentScriptContext());
					rc = theServiceAgent.getObjectMapper().getImplementationObject(theObj);
					initMethodInvoker.invoke(theExecutionContext, (NdExternalObject) theObj, theNetworkServerArgs);
				} else {
					NdExternalTypeDescriptor theExternalClass = advisorClass.getExternalClass().getImplementationClass();
					if(!(theExternalClass instanceof NdExternalJavaType)) {
						throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatOne("NativeInstantiationNotSupportedForClass", theClassName));
					}
					// Native mode needs a no-argument constructor on the Java class, and the init
					// method then receives the unconverted service arguments.
					rc = ((NdExternalJavaType) theExternalClass).getJavaClass().newInstance();
					((NdJavaMethodReflector) initMethodInvoker).invoke(rc, aServiceArgs);
				}
			} else if(!theExecutionContext.isInNativeMappingContext()) {
				// The factory invoker is called against a meta-class wrapper of the advisor class,
				// with the converted arguments.
				NdAdvisorExternalMetaClassObject theNetworkServerMetaClass = new NdAdvisorExternalMetaClassObject(advisorClass);
				NdObject theAdvisorObj = (NdObject) factoryInvoker.invoke(theExecutionContext, theNetworkServerMetaClass, theNetworkServerArgs);
				rc = theServiceAgent.getObjectMapper().getImplementationObject(theAdvisorObj);
			} else {
				if(!(advisorClass.getExternalClass().getImplementationClass() instanceof NdExternalJavaType)) {
					throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatOne("NativeInstantiationNotSupportedForClass", theClassName));
				}
				// A constructor reflector builds the object directly. Any other invoker is treated
				// as a method reflector and called with a null target, that is, as a static
				// method.
				if(factoryInvoker instanceof NdJavaConstructorReflector) {
					rc = ((NdJavaConstructorReflector) factoryInvoker).newInstance(aServiceArgs);
				} else {
					rc = ((NdJavaMethodReflector) factoryInvoker).invoke(null, aServiceArgs);
				}
			}
		} catch (InvocationTargetException ix) {
			// Reflection and conversion failures all map to the same instantiation message.
			throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatOne("CouldNotInstantiateServiceDataClass", theClassName), ix);
		} catch (InstantiationException ix) {
			throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatOne("CouldNotInstantiateServiceDataClass", theClassName), ix);
		} catch (IllegalAccessException ix) {
			throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatOne("CouldNotInstantiateServiceDataClass", theClassName), ix);
		} catch (NdIllegalReturnValueException ix) {
			throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatOne("CouldNotInstantiateServiceDataClass", theClassName), ix);
		} catch (RuntimeException rx) {
			throw new NdServiceSessionRuntimeException(aContext, NdStrings.formatOne("CouldNotInstantiateServiceDataClass", theClassName), rx);
		}
		return rc;
	}
	private NdClass advisorClass;
	private NdExternalMethodInvoker factoryInvoker;
	private NdExternalMethodInvoker initMethodInvoker;
	private NdExternalTypeDescriptor[] parameterTypes;
	private NdValueMapper valueMapper;
}
