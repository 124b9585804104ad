package com.quarilix.server.deploy.rules;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalObjectMapper;
import com.quarilix.engines.rules.NdAdvisorExternalPrimitiveType;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdExitException;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.imperative.ImperativeClassUtil;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalObject;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceExecutor;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.rules.NdRulesServiceAgent;

/**
 * Server service client context implementation for poster rulesets.
 */
public class NdDeployPosterRulesServiceClientContext
   extends NdDeployRulesServiceClientContext
   implements NdServiceExecutor
{

//----------------------------------------------------------------------------
//  Private Data
//----------------------------------------------------------------------------
	
	/**
	 * The user-specified and inferred service argument class names for the current service method.
	 */
	private String[] serviceArgClassNames;
	/**
	 * Whether the current service method argument being mapped is an array.
	 */
	private boolean currentArgIsArray;
	
//----------------------------------------------------------------------------
//  Constructor
//----------------------------------------------------------------------------
	
	/**
	 * Initialize the object.
	 * 
	 * @param factory factory used to create this instance
	 * @param agentName name of the agent for this client context
	 */
	public NdDeployPosterRulesServiceClientContext(NdServiceClientContextFactory factory, String agentName)
	{
		super(factory, agentName);
	}

//----------------------------------------------------------------------------
//  Public Methods
//----------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	public NdServiceExecutor getServiceExecutor(NdServiceExecContext context)
	{
		// This object is its own executor, so serviceArgClassNames and currentArgIsArray are
		// shared by startInvocation, execute and getServiceResult of the same invocation.
		return this;
	}
	
	/**
	 * Return whether objects can be mapped without a native mapping context: the
	 * agent has no native functionals, or the service entry point always maps
	 * posted objects.
	 */
	private boolean useDirectMapping(NdServiceExecContext context, NdExecutionContext executionContext)
		throws NdServiceSessionException
	{
		// Direct mapping holds when the agent has no native functionals. Otherwise it holds only
		// when the factory is a NdDeployRulesServiceClientContextFactory and that entry point's
		// config asks to always map posted objects.
		boolean directMapping =
			!((NdRulesScriptExecutionContext)executionContext).getScriptContext().getAgent().getHasNativeFunctionals();
		if (!directMapping)
		{
			NdServiceClientContextFactory factory = getServiceClientContextFactory();
			if (factory instanceof NdDeployRulesServiceClientContextFactory)
			{
				NdDeployRulesServiceEntryPointConfig config =
					getServiceEntryPointConfig((NdDeployRulesServiceClientContextFactory)factory, context);
				if (config.getAlwaysMapPostedObjects())
					directMapping = true;
			}
		}
		return directMapping;
	}

	@Override
	public void startInvocation(NdServiceExecContext context)
	{
		super.startInvocation(context);
		
		// Get the mapping context.
		NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent)context.getServiceAgent();
		NdAdvisorExternalObjectMapper objectMapper = serviceAgent.getObjectMapper();
		NdExecutionContext executionContext = serviceAgent.getServiceAgentExecutionContext();
		
		// See if direct mapping can be used.
		boolean directMapping;
		try
		{
			directMapping = useDirectMapping(context, executionContext);
		}
		catch (NdServiceSessionException e)
		{
			throw new NdServiceSessionRuntimeException(context, e);
		}
		
		// Get the data object argument, if it exists.
		boolean saved = false;
		// Every beginNativeMappingContext is paired with endNativeMappingContext in a finally
		// block and is given back the saved flag. A direct-mapping invocation never opens a native
		// mapping context.
		if (!directMapping)
			saved = executionContext.beginNativeMappingContext();
		Object serviceData = null;
		try
		{
			serviceData = getServiceInputObject(context, getServiceArgs());
		}
		catch (NdServiceSessionException e)
		{
			throw new NdServiceSessionRuntimeException(context, e);
		}
		finally
		{
			if (!directMapping)
				executionContext.endNativeMappingContext(saved);
		}

		// The service method takes a single data argument (and the data object can be
		// recognized at mapping time). We post a single instance.
		if (serviceData != null)
		{
			setServiceData(serviceData);
			
			// Wrap and post the data object.
			NdClass mappingClass = getServiceDataMappingClass(context, serviceData);
			if (directMapping)
			{
				// Map the data object directly.
				setMappedServiceData(objectMapper.mapInstance(mappingClass.getName(), serviceData));
			}
			else if (ImperativeClassUtil.requiresInstanceMapping(mappingClass))
			{
				// Some classes are mapped as instances even within a native mapping context.
				setMappedServiceData(objectMapper.mapInstance(mappingClass.getName(), serviceData));
			}
			else
			{
				// A null mapped value tells getServiceResult that the object was inserted rather
				// than instance-mapped, so it looks up the mapping class again from the raw data.
				setMappedServiceData(null);
				insertObject(executionContext, serviceData);
			}
		}
		
		// The service method does not take a data object argument. We post each instance argument
		// individually.
		else
		{
			Object[] serviceArgs = getServiceArgs();
			Object[] srlServiceArgs = new Object[serviceArgs.length];
			// This array is rebuilt on every invocation and parallels serviceArgs by index. A null
			// entry means no mapping class is known, and execute and getServiceResult then fall
			// back to class-less posting and mapping.
			serviceArgClassNames = new String[serviceArgs.length];
			for (int i = 0; i < serviceArgs.length; i++)
			{
				// A null argument is rejected, and the message names its zero-based index.
				if (serviceArgs[i] == null)
				{
					throw new NdServiceSessionRuntimeException(
						context,
						NdStrings.formatOne(
							"CannotPostNullServiceArgument",
							Integer.toString(i))
						+ "\n"
						+ NdStrings.lookup("NoMatchingServiceDataClass"));
				}
				
				// If the argument is a primitive value, we cannot post it.
				NdValueMapper valueMapper = serviceAgent.getServiceAgentValueMapper();
				Object internalTypeDescriptor =
					valueMapper.getInternalTypeDescriptor(serviceAgent.getServiceAgentExecutionContext(), serviceArgs[i]);
				// Primitive values have no instance to post, so any primitive argument fails the
				// whole invocation.
				if (internalTypeDescriptor instanceof NdAdvisorExternalPrimitiveType)
				{
					throw new NdServiceSessionRuntimeException(
						context,
						NdStrings.formatOne(
							"CannotPostServiceArgument",
							Integer.toString(i))
						+ "\n"
						+ NdStrings.lookup("NoMatchingServiceDataClass"));
				}
				
				// Get the class we should map the argument to.
				String serviceMappingClass = null;
				try
				{
					serviceMappingClass = getServiceMappingClass(context, getServiceArgs(), i);
				}
				catch (NdServiceSessionException e)
				{
					throw new NdServiceSessionRuntimeException(context, e);
				}
				if (serviceMappingClass != null)
				{
					// Two array spellings are accepted, and both drop the brackets. Example:
					// "[Order]" becomes "Order" and "Order[]" becomes "Order". The first form
					// strips the last character whatever it is.
					if (serviceMappingClass.startsWith("["))
					{
						// The flag is set on every branch before it is read below, so it only
						// describes argument i.
						currentArgIsArray = true;
						serviceArgClassNames[i] =
							serviceMappingClass.substring(1, serviceMappingClass.length() - 1);
					}
					else if (serviceMappingClass.endsWith("[]"))
					{
						currentArgIsArray = true;
						serviceArgClassNames[i] =
							serviceMappingClass.substring(0, serviceMappingClass.length() - 2);
					}
					else
					{
						currentArgIsArray = false;
						serviceArgClassNames[i] = serviceMappingClass;
					}
				}
				else
				{
					// With no mapping class, the argument is treated as a single value and mapped
					// as java.lang.Object.
					currentArgIsArray = false;
					serviceArgClassNames[i] = null;
				}
				
				valueMapper = serviceAgent.getServiceAgentValueMapper();
				if (currentArgIsArray)
				{
					NdClass mappingClass = null;
					NdExternalTypeDescriptor externalTypeDescriptor;
					if (serviceArgClassNames[i] == null)
					{
						// The external object is mapped to java.lang.Object if its class is not
						// known.
						externalTypeDescriptor = NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT;
					}
					else
					{
						try
						{
							mappingClass = lookupClass(context, serviceArgClassNames[i]);
							externalTypeDescriptor = mappingClass.getExternalTypeDescriptor();
						}
						catch (NdServiceSessionException e)
						{
							throw new NdServiceSessionRuntimeException(
								context,
								NdStrings.formatOne(
									"CannotMapServiceArgument",
									Integer.toString(i)),
								e);
						}
					}
					
					// Get an array of external objects.
					Object[] arrayValues;
					try
					{
						arrayValues =
							valueMapper.externalValueArrayToExternalValues(
								serviceAgent.getServiceAgentExecutionContext(),
								serviceArgs[i]);
					}
					catch (RuntimeException e)
					{
						throw new NdServiceSessionRuntimeException(
							context,
							NdStrings.formatOne(
								"CannotMapServiceArgument",
								Integer.toString(i)),
							e);
					}
					
					// Determine the array length.
					int arrayLength;
					try
					{
						arrayLength = arrayValues.length;
					}
					catch (IllegalArgumentException e)
					{
						throw new NdServiceSessionRuntimeException(
							context,
							NdStrings.formatOne(
								"CannotGetArrayLength",
								Integer.toString(i)),
							e);
					}
				
					// Map each array element.
					saved = false;
					// Only the element conversion runs inside the native mapping context. Posting
					// the elements happens after the context is closed.
					if (!directMapping)
						saved = executionContext.beginNativeMappingContext();
					Object[] mappedData = new Object[arrayLength];
					try
					{
						for (int j = 0; j < arrayLength; j++)
						{
							Object value = arrayValues[j];
							try
							{
								mappedData[j] = valueMapper.externalValueToInternalValue(
									serviceAgent.getServiceAgentExecutionContext(),
									value,
									externalTypeDescriptor);
							}
							catch (NdIllegalReturnValueException e)
							{
								throw new NdServiceSessionRuntimeException(
									context,
									NdStrings.formatOne(
										"CannotPostServiceArgument",
										Integer.toString(i)),
									e);
							}
							catch (RuntimeException e)
							{
								throw new NdServiceSessionRuntimeException(
									context,
									NdStrings.formatOne(
										"CannotPostServiceArgument",
										Integer.toString(i)),
									e);
							}
						}
					}
					finally
					{
						if (!directMapping)
							executionContext.endNativeMappingContext(saved);
					}
				
					// Keep the array of mapped values.
					srlServiceArgs[i] = mappedData;
				
					// We will post each array element individually.
					for (int j = 0; j < mappedData.length; j++)
					{
						// NdObject results are explicitly mapped, and others are inserted into the
						// execution context. terminateSession undoes both with applyExplicitUnmap
						// and removeAllInsertedObjects.
						if (mappedData[j] instanceof NdObject)
							((NdObject)mappedData[j]).applyExplicitMap();
						else
							insertObject(executionContext, mappedData[j]);
					}
				}
				else
				{
					NdClass mappingClass = null;
					NdExternalTypeDescriptor externalTypeDescriptor;
					if (serviceArgClassNames[i] == null)
					{
						// The external object is mapped to java.lang.Object if its class is not
						// known.
						externalTypeDescriptor = NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT;
					}
					else
					{
						try
						{
							mappingClass = lookupClass(context, serviceArgClassNames[i]);
							externalTypeDescriptor = mappingClass.getExternalTypeDescriptor();
						}
						catch (NdServiceSessionException e)
						{
							throw new NdServiceSessionRuntimeException(
								context,
								NdStrings.formatOne(
									"CannotMapServiceArgument",
									Integer.toString(i)),
								e);
						}
					}
					
					// Map the argument value.
					saved = false;
					if (!directMapping)
						saved = executionContext.beginNativeMappingContext();
					Object mappedData;
					try
					{
						mappedData = valueMapper.externalValueToInternalValue(
							serviceAgent.getServiceAgentExecutionContext(),
							serviceArgs[i],
							externalTypeDescriptor);
					}
					catch (NdIllegalReturnValueException e)
					{
						throw new NdServiceSessionRuntimeException(
							context,
							NdStrings.formatOne(
								"CannotPostServiceArgument",
								Integer.toString(i)),
							e);
					}
					catch (RuntimeException e)
					{
						throw new NdServiceSessionRuntimeException(
							context,
							NdStrings.formatOne(
								"CannotPostServiceArgument",
								Integer.toString(i)),
							e);
					}
					finally
					{
						if (!directMapping)
							executionContext.endNativeMappingContext(saved);
					}
					srlServiceArgs[i] = mappedData;
				
					// Post the argument.
					if (mappedData instanceof NdObject)
						((NdObject)mappedData).applyExplicitMap();
					else
						insertObject(executionContext, mappedData);
				}
			}
			// execute and getServiceResult read these values back by the same index as
			// serviceArgClassNames.
			setSrlServiceArgs(srlServiceArgs);
		}
	}

	@Override
	public void execute(NdServiceExecContext context)
	{
		NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent)context.getServiceAgent();
		NdAdvisorExternalObjectMapper objectMapper = serviceAgent.getObjectMapper();

		try
		{
			// A non-null data object means startInvocation took the single-data path, and no
			// per-argument values were stored.
			Object serviceData = getServiceData();
			
			// Only a single data argument is to be posted.
			if (serviceData != null)
			{				
				String mappingClassName = null;
				try
				{
					mappingClassName =
						getServiceInputObjectMappingClass(context, getServiceArgs());
				}
				catch (NdServiceSessionException e)
				{
					throw new NdServiceSessionRuntimeException(context, e);
				}
				// Without a mapping class name, the object is posted without an explicit class.
				if (mappingClassName != null)
					objectMapper.postEvent(mappingClassName, serviceData);
				else
					objectMapper.postEvent(serviceData);
			}
			
			// Post all of the individual arguments.
			else
			{
				Object[] srlServiceArgs = getSrlServiceArgs();
				for (int i = 0; i < srlServiceArgs.length; i++)
				{
					// Post an array of instances.
					if (srlServiceArgs[i] instanceof Object[])
					{
						Object[] arr = (Object[])srlServiceArgs[i];
						int len = arr.length;
						for (int j = 0; j < len; j++)
						{
							// External objects are unwrapped so the engine receives the underlying
							// implementation.
							if (arr[j] instanceof NdExternalObject)
							{
								if (serviceArgClassNames[i] != null)
								{
									objectMapper.postEvent(
										serviceArgClassNames[i],
										((NdExternalObject)arr[j]).getImplementation());
								}
								else
								{
									objectMapper.postEvent(
										((NdExternalObject)arr[j]).getImplementation());
								}
							}
							else
							{
								if (serviceArgClassNames[i] != null)
									objectMapper.postEvent(serviceArgClassNames[i], arr[j]);
								else
									objectMapper.postEvent(arr[j]);
							}
						}
					}
					
					// Post a single instance.
					else
					{
						if (srlServiceArgs[i] instanceof NdExternalObject)
						{
							if (serviceArgClassNames[i] != null)
							{
								objectMapper.postEvent(
									serviceArgClassNames[i],
									((NdExternalObject)srlServiceArgs[i]).getImplementation());
							}
							else
							{
								objectMapper.postEvent(
									((NdExternalObject)srlServiceArgs[i]).getImplementation());
							}
						}
						else
						{
							if (serviceArgClassNames[i] != null)
								objectMapper.postEvent(serviceArgClassNames[i], srlServiceArgs[i]);
							else
								objectMapper.postEvent(srlServiceArgs[i]);
						}
					}
				}
			}

			// The rules run only after every argument has been posted.
			serviceAgent.execute();
		}
		catch (InterruptedException e)
		{
			throw new NdServiceSessionRuntimeException(
				context, NdStrings.lookup("InterruptedWhilePosting"), e);
		}
		catch (NdExitException e)
		{
			// Just ignore this exception and allow the session to terminate normally.
		}
	}

	@Override
	public void terminateSession(NdServiceExecContext context)
	{
		NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent)context.getServiceAgent();
		NdAdvisorExternalObjectMapper objectMapper = serviceAgent.getObjectMapper();
		
		// Unwrap and un-post the data argument.
		NdObject[] mappedData = getAllMappedServiceData();
		// Instance-mapped data objects are unmapped through their implementation objects.
		for (int i = 0; i < mappedData.length; i++)
			objectMapper.unmapInstance(mappedData[i].getImplementationObject());
		
		// Un-map all of the explicitly mapped arguments.
		Object[][] advisorArgs = getAllSrlServiceArgs();
		for (int i = 0; i < advisorArgs.length; i++)
		{
			Object[] args = advisorArgs[i];
			for (int j = 0; j < args.length; j++)
			{
				// For array arguments, only elements that are NdObject instances were explicitly
				// mapped, so only those are unmapped.
				if (isArray(args[j]))
				{
					int arrayLength;
					Object[] arr = (Object[])args[j];
					arrayLength = arr.length;
					for (int k = 0; k < arrayLength; k++)
					{
						Object element = null;
						try
						{
							element = arr[k];
						}
						catch (IllegalArgumentException e)
						{
							throw new NdServiceSessionRuntimeException(
								context,
								NdStrings.formatTwo(
									"CannotGetArrayElement",
									Integer.toString(j),
									Integer.toString(k)),
								e);
						}
						catch (ArrayIndexOutOfBoundsException e)
						{
							throw new NdServiceSessionRuntimeException(
								context,
								NdStrings.formatTwo(
									"CannotGetArrayElement",
									Integer.toString(j),
									Integer.toString(k)),
								e);
						}
					
						// If any element of the array is explicitly mappable, then un-map it.
						if (element instanceof NdObject)
							((NdObject)element).applyExplicitUnmap();
					}
				}
				else
				{
					if (args[j] instanceof NdObject)
						((NdObject)args[j]).applyExplicitUnmap();
				}
			}
		}
		
		// Retract all inserted objects.
		NdExecutionContext executionContext = serviceAgent.getServiceAgentExecutionContext();
		// Inserted objects are retracted before the base class ends the session.
		removeAllInsertedObjects(executionContext);
		
		super.terminateSession(context);
	}
	
	/**
	 * Returns whether the specified object is an array.
	 * 
	 * @param object the object to test
	 * @return <code>true</code> if the specified object is an array,
	 *   <code>false</code> if not
	 */
	private boolean isArray(Object object)
	{
		boolean isArray = false;
		// A null object is never treated as an array.
		if (object != null)
		{
			isArray = NdDotNETLib.isObjectAnArray(object);
		}
		return isArray;
	}

	@Override
	public Object getServiceResult(NdServiceExecContext context)
	{
		NdRulesServiceAgent serviceAgent = (NdRulesServiceAgent)context.getServiceAgent();
		NdExecutionContext executionContext = serviceAgent.getServiceAgentExecutionContext();
		
		// See if direct mapping can be used.
		boolean directMapping;
		try
		{
			directMapping = useDirectMapping(context, executionContext);
		}
		catch (NdServiceSessionException e)
		{
			throw new NdServiceSessionRuntimeException(context, e);
		}
		
		Object serviceResult = null;
		Object serviceData = getServiceData();
		if (serviceData != null)
		{
			// Since native mapping data may be specified for the result object of the
			// service method, we first need to map the result.
			boolean saved = false;
			if (!directMapping)
				saved = executionContext.beginNativeMappingContext();
			try
			{
				Object result;
				NdClass dataClass;
				NdObject wrappedData = getMappedServiceData();
				// A null wrapped value means the data object was inserted rather than wrapped (see
				// startInvocation), so its class is looked up again.
				if (wrappedData == null)
				{
					dataClass = getServiceDataMappingClass(context, serviceData);
					result = serviceData;
				}
				else
				{
					result = wrappedData;
					dataClass = wrappedData.getNdClass();
				}
				
				serviceResult = getServiceResult(context, result, dataClass);
			}
			catch (NdServiceSessionException e)
			{
				throw new NdServiceSessionRuntimeException(context, e);
			}
			finally
			{
				if (!directMapping)
					executionContext.endNativeMappingContext(saved);
			}
		}
		else
		{
			// Since native mapping data may be specified for the arguments of the
			// service method, we first need to possibly map back the arguments.
			boolean saved = false;
			if (!directMapping)
				saved = executionContext.beginNativeMappingContext();
			Object[] args = getServiceArgs();
			Object[] srlServiceArgs = getSrlServiceArgs();
			Object[] mappedServiceArgs = new Object[srlServiceArgs.length];
			try
			{
				for (int i = 0; i < mappedServiceArgs.length; i++)
				{
					// Array arguments are handed back as the caller's original values rather than
					// being mapped back.
					if (isArray(srlServiceArgs[i]))
						mappedServiceArgs[i] = args[i];
					else
					{
						try
						{
							if (srlServiceArgs[i] instanceof NdObject)
							{
								mappedServiceArgs[i] =
									getServiceResult(
										context,
										srlServiceArgs[i],
										((NdObject)srlServiceArgs[i]).getNdClass());
							}
							else
							{
								// A plain value's class comes from the name recorded in
								// startInvocation, which may be null.
								mappedServiceArgs[i] = getServiceResult(context,
									srlServiceArgs[i],
									getMappingClass(
										context,
										serviceArgClassNames[i],
										srlServiceArgs[i]));
							}
						}
						catch (NdServiceSessionException e)
						{
							throw new NdServiceSessionRuntimeException(context, e);
						}
					}
				}
			}
			finally
			{
				if (!directMapping)
					executionContext.endNativeMappingContext(saved);
			}
			
			// Combine the mapped arguments into a single external array value.
			NdValueMapper valueMapper = context.getServiceAgent().getServiceAgentValueMapper();
			NdExecutionContext valueMapperExecutionContext =
				context.getServiceAgent().getServiceAgentExecutionContext();
			serviceResult =
				valueMapper.externalValuesToExternalValueArray(
					valueMapperExecutionContext,
					mappedServiceArgs);
			
			// Release the mapped arguments which are not arrays.
			for (int i = 0; i < mappedServiceArgs.length; i++)
			{
				// Only mapped values created here are released, after they are combined. Array
				// entries are the caller's own arguments and are skipped.
				if (!isArray(srlServiceArgs[i]) && mappedServiceArgs[i] != null)
				{
					valueMapper.releaseExternalValue(valueMapperExecutionContext, mappedServiceArgs[i]);
				}
			}
		}
		
		setServiceResult(context, serviceResult);
		return serviceResult;
	}

	@Override
	public void cleanUpInvocation(NdServiceExecContext context)
	{
		// All per-invocation cleanup is delegated to cleanUpLastInvocation.
		cleanUpLastInvocation(context);
	}

}
