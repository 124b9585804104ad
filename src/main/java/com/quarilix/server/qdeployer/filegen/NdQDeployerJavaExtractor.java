/*
 * Works out, for one entry point of a deployed rules service, the deployment type names used when
 * generating service files: return and parameter types in plain and boxed form, each for the
 * server or the client side. Each public extract method builds a fresh value mapper from the
 * service config. It then turns the entry point's SRL type strings into type descriptors,
 * branching on the Java name of the config's client context factory and on the isSrl flag. The
 * mapper converts each descriptor into a deployment type, and a type name mapper chosen by target
 * language turns that type into a string. getExternalClasses separately lists the user classes of
 * every BOM in the project, standard classes first and expert classes after.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdDeploymentValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdIndexedCollection;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdServiceInvocationResult;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;
import com.quarilix.server.qdeployer.NdDeploymentTypeNameMapper;
import com.quarilix.server.qdeployer.NdJavaDeploymentTypeNameMapper;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdArray;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *	This class extracts important informat from an SRL object model 
 *	which is useful for generating deployed web service files.
 */


public class NdQDeployerJavaExtractor extends NdQDeployerExtractor 
{
	protected final static String OBJECT_CLASS = "java.lang.Object";
	protected final static String OBJECT_CLASS_ARRAY = "java.lang.Object[]";
	protected final static String ND_COLLECTION_CLASS = "com.quarilix.objects.java.NdCollection";
	/**
	 * Tag values stored against class names by collectExternalClasses; getExternalClasses later
	 * splits the names into two groups by comparing against these tags.
	 */
	protected final static String EXPERT_ENTRY = "EXPERT";
	protected final static String STANDARD_ENTRY = "STANDARD";
	protected final static String SRL_OBJECT_TYPE = "object";
	
	protected final static String NDOBJECT_CLASS = "com.quarilix.engines.rules.NdObject";

	/**
	 *	Create an NdQDeployerJavaExtractor object for the specified project,
	 *	rom schema, and service name.
	 */

	public NdQDeployerJavaExtractor(NdPromRulesProject a_Project, NdRomSchemaSupport rbm_schema, String srvc_n)
		throws NdRomException
	{
		super(a_Project, rbm_schema, srvc_n);
	}
	
	
	
	/**
	 *	Create an NdQDeployerJavaExtractor object for the specified project,
	 *	rom schema, service name, and deployment item extractor.
	 */

	public NdQDeployerJavaExtractor(NdPromRulesProject a_Project, NdRomSchemaSupport rbm_schema, String srvc_n,
							NdPromItemExtractor deployment_extractor) throws NdRomException
	{ 
		super(a_Project, rbm_schema, srvc_n, deployment_extractor);
	}

	/**
	 * Turns an SRL type string into a descriptor; a null string yields the void descriptor, and a
	 * base type the BOM cannot find raises NdServerException. For "Foo[][]", array_pos is 3, the
	 * loop counts one more '[' so array_dimensions is 2, the lookup uses "Foo", and the result is
	 * an indexed collection of an indexed collection of Foo.
	 */
	private NdExternalTypeDescriptor resolveTypeDescriptor(String type_str) throws NdRomException, NdServerException
	{
		NdExternalTypeDescriptor descr = null;
		if(type_str != null)
		{
			int array_pos 	= -1;
			int array_dimensions 	= 0;
			boolean is_array = false;
			array_pos = type_str.indexOf("[");
			if(array_pos != -1)
			{
				is_array = true;
				array_dimensions ++;
				
				// Counts every further '[' after the first one, so anything between the brackets
				// is ignored and only the count matters.
				for(int dimIdx = array_pos +1; dimIdx < type_str.length(); dimIdx ++)
				{
					if(type_str.charAt(dimIdx) == '[')
					{
						array_dimensions ++;
					}
					
				}
				// The bracket suffix is cut off before the lookup because the BOM knows only the
				// element type, not array forms.
				type_str = type_str.substring(0,array_pos);
			}
			descr = getBomSupport().getTypeDescriptor(type_str);
			if(descr == null)
			{
				throw new NdServerException(NdStrings.formatOne("FailedToFindSrlType",type_str));
			}
			if(is_array)
			{
				// each array dimension is wrapped in an indexed collection
				for (int dimIdx = 0; dimIdx < array_dimensions; dimIdx ++)
				{
					// The first pass wraps the element descriptor and each later pass wraps the
					// previous result, so the outermost collection stands for the first dimension.
					descr = NdAdvisorExternalJavaCollectionTypeDescriptor.
						createInstance(NdIndexedCollection.class, descr);
				}
			}
				
		}
		else
		{
			descr = NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID;
		}
		return descr;
			
	}
	
	
	/**
	 * Fills ht_table_addr with class name to tag for the allowed classes of one BOM; a null or
	 * empty array adds nothing. A name seen again, including from another BOM, overwrites the
	 * earlier tag, so each name appears once in the table.
	 */
	private void collectExternalClasses (NdPromBom bom, NdExternalClass [] necs, Hashtable ht_table_addr)
	{
		if (necs != null && necs.length > 0) 
		{
			for (int i = 0; i < necs.length; i++) 
			{
				// Allowance is judged on the implementation class, while the expert test and the
				// stored name use the declared class itself.
				NdExternalClass implClass = getExternalImplementationClass(necs[i]);
				if(isAllowableExternalClass(bom,implClass))
				{
					if (bom.isExpertClass(necs[i]))
					{
						ht_table_addr.put(necs[i].getName(), EXPERT_ENTRY);
					}
					else 
					{
						ht_table_addr.put(necs[i].getName(), STANDARD_ENTRY);
					}
				}
			}
		}
	}
	
	
	/**
	 *	Return true if this is an external class which should be allowed in BRL IL
	 * 	generated web service code. Also used for generation warnings during BRL IL generation.
	 * 	This method considers only the main list of classes and the builtin/support class lists.
	 */

	protected boolean isAllowableExternalClass (NdPromBom bom, NdExternalClass nec)
	{
		// Checks run in order: null class, hidden class, null BOM, then builtin and support
		// classes of that BOM; only a class passing all of them is allowed.
		if (nec == null) return false;
		
		if (nec.isHidden())
		{
			return false;
		}
		
		if (bom == null) return false;
		// filter out non-user classes
		if (bom.isBuiltinClass(nec)) return false;
		if (bom.isSupportClass(nec)) return false;
		
		return true;
	}
	
	/**
	 *	Return the service-config type name string for the type descriptor.
	 *  There is some nuance here for arrays. For array descriptors, we
	 *	use the service-config array type name instead of the regular type name
	 *	derived from mapper.getTypeName result. This ensures that the arg object file
	 *	entry for the array type maps to a java collection class, instead of
	 *	to a java primitive array class. Thus, each boxed argument in the arg object
	 *	file can be tagged properly as java collection objects.  
	 */

	@Override
	protected String getServiceConfigTypeName(NdExternalClass nec, NdExternalTypeDescriptor ntd) throws NdServerException
	{
		// Collection descriptors, which resolveTypeDescriptor builds for array types, take the
		// external type name; every other descriptor takes the regular type name. A null or empty
		// name becomes NdServerException, and a NdRomException from the BOM support is wrapped in
		// one.
		String tn = null;
		try
		{
			boolean is_array = false;
			if(ntd instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
			{
				is_array=true;
			}
			if(is_array)
			{
				tn = getBomSupport().getExternalTypeName(ntd);
			}
			else
			{
				tn = getBomSupport().getTypeName(ntd);
			}
			if(tn == null || tn.length() == 0)
			{
				NdServerException sex;
				sex = new NdServerException(NdStrings.formatOne("ErrorGettingServiceConfigFromType", ntd));
				throw sex;
			}
		}
		catch (NdRomException rex) 
		{
			throw new NdServerException (rex);
		}
		return tn;
	}

	/**
	 *	Creates a new deployment type name mapper based on the provided class name. Note that
	 *	if a class name is used that doesn't exist, this method will throw an exception.
	 */

	private static NdDeploymentTypeNameMapper createTargetNameMapper(String className,
		NdDeploymentValueMapperConfig config, String target_lang) throws NdServerException
	{
		try 
		{
			// Loads the mapper class by name and calls its public constructor that takes a
			// NdDeploymentValueMapperConfig. A missing class, a missing constructor, a throwing
			// constructor or a class that is not a NdDeploymentTypeNameMapper all end in the
			// NdServerException below, which names both the class and the language.
			Class classObject = Class.forName(className);
			Constructor constructor = classObject.getConstructor(new Class[] { NdDeploymentValueMapperConfig.class });
			return (NdDeploymentTypeNameMapper) constructor.newInstance(new Object[] { config });
		}
		catch (Exception ex)
		{
			throw new NdServerException(NdStrings.formatTwo(
				"FailedToConstructDeploymentTypeNameMapper", className, target_lang), ex);
		}
	}

	/**
	 *	Returns the deployment type name mapper for the specified target language. If the target language
	 *	is not supported, then this method throws an exception.
	 */

	protected NdDeploymentTypeNameMapper getDeploymentTypeNameMapper(NdDeploymentValueMapperConfig config)
		throws NdServerException
	{
		NdDeploymentTypeNameMapper ret = null;
		// With .NET support enabled, the target language string must be exactly "J#", "C#" or
		// "Visual Basic", and any other value throws. With it disabled, the Java mapper is used
		// whatever the target language is.
		if (NdDotNETLib.isDotNETSupportEnabled() == true)
		{
			String target_lang = getTargetLanguage();
			if ("J#".equals(target_lang))
			{
				// These mapper classes are only reached by name at run time, so if one cannot be
				// loaded the failure shows up through createTargetNameMapper rather than at
				// compile time.
				ret = createTargetNameMapper
					("com.quarilix.server.qdeployer.netonly.NdJSharpDeploymentTypeNameMapper",
					config, target_lang);
			}
			else if ("C#".equals(target_lang))
			{
				ret = createTargetNameMapper
					("com.quarilix.server.qdeployer.netonly.NdCSharpDeploymentTypeNameMapper",
					config, target_lang);
			}
			else if ("Visual Basic".equals(target_lang))
			{
				ret = createTargetNameMapper
					("com.quarilix.server.qdeployer.netonly.NdVBDeploymentTypeNameMapper",
					config, target_lang);
			}
			else
			{
				throw new NdServerException(NdStrings.formatOne("UnsupportedTargetLanguage", target_lang));
			}
		}
		else
		{
			ret = new NdJavaDeploymentTypeNameMapper(config);
		}
		return ret;
	}


	/**
	 *	Resolve the return type descriptor if possible; otherwise, return null.
	 *	If the factory is not properly configured, or if the return mapper is not found,
	 *	then this method will throw an appropriate exception.
	 */

	private NdExternalTypeDescriptor resolveReturnTypeDescriptor (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl)
		throws NdServerException, NdRomException, NdTemplateResolveException, NdTemplateException
	{
		// Returns null when config or entryPoint is null. The invoker-mapper context is decided
		// first, whatever isSrl says. Otherwise the SRL path uses the result extractor functional
		// when one is set, or else picks by context: mapper and poster use the arguments object's
		// SRL class, invoker uses the functional's return type. The non-SRL path returns an
		// indexed collection of Object for mapper and poster, and the functional return type for
		// invoker. Any other context factory throws.
		NdExternalTypeDescriptor desc = null;
		if (config != null && entryPoint != null)
		{
			NdDeployRulesServiceClientContextFactory ctxFactory = config.getDeployRulesServiceClientContextFactory();

			if(ctxFactory.getJavaName().equals
				("com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext"))
			{
				desc = resolveInvokerReturnDescriptor(config, entryPoint);
				return desc;
			}

			if (isSrl == true)
			{
				NdSrlFunctional rmf = entryPoint.getSrlResultExtractorFunctional();
				NdSrlArgumentsObjectFactory objFactory = entryPoint.getSrlArgumentsObjectFactory();
				try
				{
					if(rmf != null)
					{
						// The return type is read through the arguments object class, so both the
						// extractor and the SRL class of the arguments object factory are needed
						// here.
						NdExternalClass objClass = getArgObjectResultExtractorExternalClass(rmf, objFactory.getSrlClass());
						desc = getArgObjectReturnType(objClass, rmf, objFactory.getSrlClass());
					}
					else
					{
						if (ctxFactory.getJavaName().equals(
							"com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext") ||
							ctxFactory.getJavaName().equals(
							"com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext"))
						{
							// The descriptor comes from a type string, so an array SRL class comes
							// back wrapped in indexed collections.
							desc = resolveTypeDescriptor(objFactory.getSrlClass());
						}
						else if (ctxFactory.getJavaName().equals
							("com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext"))
						{
							desc = getFunctionalReturnType(config, entryPoint);
						}
						else
						{
							throw new NdServerException(
								NdStrings.formatOne("UnsupportedServiceClientContextFactoryClass",
								ctxFactory.getJavaName()));
						}
					}
				}
				catch (NdClassImportException imex)
				{
					NdServerException noex;
					noex = new NdServerException (imex);
					throw noex;
				}
			}
			else
			{
				if (ctxFactory.getJavaName().equals(
					"com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext") ||
					ctxFactory.getJavaName().equals(
					"com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext"))
				{
					desc = NdAdvisorExternalJavaCollectionTypeDescriptor.
						createInstance(NdIndexedCollection.class, NdAdvisorExternalJavaTypeDescriptor.DESC_OBJECT);
						
				}
				else if (ctxFactory.getJavaName().equals(
					"com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext"))
				{
					desc = getFunctionalReturnType(config, entryPoint);
				}
				else
				{
					throw new NdServerException(NdStrings.formatOne("UnsupportedServiceClientContextFactoryClass",
						ctxFactory.getJavaName()));
				}
			}
		}
		return desc;
	}

	/**
	 * Returns an explicitly configured deployment result type, or null, which tells
	 * getReturnDeploymentType to derive the type from a descriptor. Mapper and poster contexts
	 * always give null, and so does the SRL path whenever a result extractor functional is set.
	 * Invoker and invoker-mapper contexts look up the entry point's configured result type, which
	 * is itself null when none is set.
	 */
	private Object resolveExplicitReturnType (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl)
		throws NdServerException
	{
		Object ret = null;
		if (config != null && entryPoint != null)
		{
			NdDeployRulesServiceClientContextFactory ctxFactory = config.getDeployRulesServiceClientContextFactory();
			if (ctxFactory.getJavaName().equals(
				"com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext"))
			{
				ret = lookupDeploymentResultType(createValueMapper(config), entryPoint);
			}
			else if (isSrl == true)
			{
				NdSrlFunctional rmf = entryPoint.getSrlResultExtractorFunctional();
				NdSrlArgumentsObjectFactory objFactory = entryPoint.getSrlArgumentsObjectFactory();
				if (rmf == null)
				{
					if (ctxFactory.getJavaName().equals(
						"com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext") ||
						ctxFactory.getJavaName().equals(
						"com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext"))
					{
						ret = null;
					}
					else if (ctxFactory.getJavaName().equals(
						"com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext"))
					{
						ret = lookupDeploymentResultType(
							createValueMapper(config), entryPoint);
					}
					else
					{
						throw new NdServerException(
							NdStrings.formatOne("UnsupportedServiceClientContextFactoryClass",
								ctxFactory.getJavaName()));
					}
				}
			}
			else
			{
				if (ctxFactory.getJavaName().equals(
					"com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext") ||
					ctxFactory.getJavaName().equals(
					"com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext"))
				{
					ret = null;
				}
				else if (ctxFactory.getJavaName().equals(
					"com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext"))
				{
					ret = lookupDeploymentResultType(createValueMapper(config), entryPoint);
				}
				else
				{
					throw new NdServerException(NdStrings.formatOne("UnsupportedServiceClientContextFactoryClass",
						ctxFactory.getJavaName()));
				}
			}
		}
		return ret;
	}

	/**
	 * When the entry point carries mapping arguments, the service returns a
	 * NdServiceInvocationResult wrapper instead of the functional's own return type.
	 */
	private NdExternalTypeDescriptor resolveInvokerReturnDescriptor (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint)
		throws NdRomException, NdTemplateException, NdTemplateResolveException
	{
		if (hasMappingArguments(config, entryPoint) == true)
		{
			return NdAdvisorExternalJavaTypeDescriptor.createInstance(NdServiceInvocationResult.class);
		}
		else
		{
			return getFunctionalReturnType(config, entryPoint);
		}
	}

	/**
	 *	Returns true if this entry point config installed with the specified config factory
	 *	includes mapping arguments.
	 */

	public boolean hasMappingArguments (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint)
	{
		// True when a mapping arguments object factory is set, or when the mapping class array has
		// at least one entry; an empty array counts as no mapping arguments.
		if (entryPoint.getSrlMappingArgumentsObjectFactory() != null)
		{
			return true;
		}
		else if (entryPoint.getSrlMappingClass() != null && entryPoint.getSrlMappingClass().length > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * A null result type name means nothing was configured and yields null. A name the mapper
	 * cannot resolve throws an unchecked RuntimeException, which the public extract methods catch
	 * and rewrap as NdServerException.
	 */
	private Object lookupDeploymentResultType (NdDeploymentValueMapper mapper,
		NdDeployRulesServiceEntryPointConfig entryPoint)
	{
		Object ret = null;
		String resultTypeName = entryPoint.getDeploymentResultType();
		if (resultTypeName != null)
		{
			ret = mapper.getDeploymentType(getBomSupport().getClassLoadingContext(), resultTypeName);
			if (ret == null)
			{
				throw new RuntimeException(NdStrings.formatTwo
					("FailedToLookupRequestedResultTypeForEntryPoint",
					resultTypeName, entryPoint.getEntryPointId()));
			}
		}
		return ret;
	}

	/**
	 * The explicitly configured type takes priority; only when it is absent is a descriptor
	 * resolved and mapped, through either the client default or the server default depending on
	 * isClientReturnDesc.
	 */
	private Object getReturnDeploymentType (NdDeploymentValueMapper mapper,
		NdDeployRulesServiceConfig config, NdDeployRulesServiceEntryPointConfig entryPoint,
		boolean isSrl, boolean isClientReturnDesc) throws NdServerException, NdRomException,
		NdTemplateResolveException, NdTemplateException
	{
		Object ret = resolveExplicitReturnType(config, entryPoint, isSrl);
		if (ret == null)
		{
			NdExternalTypeDescriptor returnTypeDescriptor = resolveReturnTypeDescriptor(config, entryPoint, isSrl);
			// setBomSupport does nothing in this class; the call lets a subclass hand BOM support
			// to the mapper before it maps the descriptor.
			setBomSupport(mapper, getBomSupport());
			if (isClientReturnDesc == true)
			{
				ret = mapper.getDefaultClientDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
					returnTypeDescriptor);
			}
			else
			{
				ret = mapper.getDefaultDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
					returnTypeDescriptor);
			}
		}
		return ret;
	}

	/**
	 *	This method returns the server return type for software compuation objects, (when this is not
	 *	equal to internal execution server deployment type).
	 */

	@Override
	public Object extractServerNativeReturnType (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws NdServerException
	{
		// Returns the deployment type object itself rather than a name. NdServerException is
		// rethrown unchanged so it is not wrapped twice; every other exception, including the
		// RuntimeException from lookupDeploymentResultType, is wrapped.
		try
		{
			NdDeploymentValueMapper mapper = createValueMapper(config);
			return getReturnDeploymentType(mapper, config, entryPoint, isSrl, false);
		}
		catch (NdServerException srex)
		{
			throw srex;
		}
		catch (Exception ex)
		{
			throw new NdServerException (ex);
		}
	}

	/**
	 *	Return the server client return deployment type; note that the client
	 *	type may be different than the server return type or the internal execution
	 *	server deployment type.
	 */

	@Override
	public String extractServerClientReturnType (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws NdServerException
	{
		// Shares extractReturnTypeName with extractServerReturnType; the true flag selects the
		// client default deployment type.
		return extractReturnTypeName(config, entryPoint, isSrl, true);
	}

	@Override
	public String extractServerReturnType (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws NdServerException
	{
		return extractReturnTypeName(config, entryPoint, isSrl, false);
	}

	/**
	 * The type name mapper is built from the value mapper's own configuration, so the names match
	 * the deployment types that mapper produced.
	 */
	private String extractReturnTypeName (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl, boolean isClientReturnDesc)
		throws NdServerException
	{
		try
		{
			NdDeploymentValueMapper mapper = createValueMapper(config);
			Object returnType = getReturnDeploymentType(mapper, config, entryPoint, isSrl, isClientReturnDesc);
			NdDeploymentTypeNameMapper typeNameMapper =
				getDeploymentTypeNameMapper(mapper.getConfiguration());
			return typeNameMapper.getDeploymentTypeName(returnType);
		}
		catch (NdServerException srex)
		{
			throw srex;
		}
		catch (Exception ex)
		{
			throw new NdServerException (ex);
		}
	}

	@Override
	public String extractServerClientBoxedReturnType (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws NdServerException
	{
		return extractBoxedReturnTypeName(config, entryPoint, isSrl, true);
	}

	@Override
	public String extractServerBoxedReturnType (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws NdServerException
	{
		return extractBoxedReturnTypeName(config, entryPoint, isSrl, false);
	}

	/**
	 * Same steps as extractReturnTypeName, except that the final name comes from getBoxedTypeName.
	 */
	private String extractBoxedReturnTypeName (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl, boolean isClientReturnDesc)
		throws NdServerException
	{
		try
		{
			NdDeploymentValueMapper mapper = createValueMapper(config);
			Object returnType = getReturnDeploymentType(mapper, config, entryPoint, isSrl, isClientReturnDesc);
			NdDeploymentTypeNameMapper typeNameMapper =
				getDeploymentTypeNameMapper(mapper.getConfiguration());
			return typeNameMapper.getBoxedTypeName(returnType);
		}
		catch (NdServerException srex)
		{
			throw srex;
		}
		catch (Exception ex)
		{
			throw new NdServerException (ex);
		}
	}

	/**
	 * Picks the SRL argument type strings for the entry point and resolves each one with
	 * resolveTypeDescriptor. An invoker-mapper context returns argument types followed by mapping
	 * types. On the SRL path, the initializer functional's types win over the constructor types.
	 * Otherwise mapper and poster use the mapping classes and invoker uses the invocation
	 * functional's types. Null types give an empty array.
	 */
	private NdExternalTypeDescriptor[] computeParameterTypeDescriptors (
		NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws
		NdServerException, NdClassImportException, NdRomException
	{
		NdExternalTypeDescriptor [] desc = null;
		String [] types =  null;
		NdDeployRulesServiceClientContextFactory ctxFactory =
			config.getDeployRulesServiceClientContextFactory ();

		if (entryPoint == null)
		{
			// A null entry point falls back to the factory's first entry point before any branch
			// runs, so every branch below works on a concrete entry point.
			entryPoint = ctxFactory.getDeployRulesServiceEntryPointConfig (0);
		}

		if (ctxFactory.getJavaName().equals(
			"com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext"))
		{
			return toTypeDescriptors(collectArgumentTypes(entryPoint));
		}

		if (isSrl == true)
		{
			NdSrlArgumentsObjectFactory objFactory =
				entryPoint.getSrlArgumentsObjectFactory();
			if (objFactory.getSrlObjectInitializerFunctional() == null)
			{
				types = objFactory.getSrlConstructorArgumentType();
			}
			else
			{
				types = objFactory.getSrlObjectInitializerFunctional().getSrlArgumentType();
			}
		}
		else
		{
			if (ctxFactory.getJavaName().equals(
				"com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext") ||
				ctxFactory.getJavaName().equals(
				"com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext"))
			{
				types = entryPoint.getSrlMappingClass();
			}
			else if (ctxFactory.getJavaName().equals(
				"com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext"))
			{
				types = entryPoint.getSrlInvocationFunctional().getSrlArgumentType();
			}
			else
			{
				throw new NdServerException(NdStrings.formatOne("UnsupportedServiceClientContextFactoryClass",
					ctxFactory.getJavaName()));
			}
		}
		if (types != null)
		{
			desc = new NdExternalTypeDescriptor[types.length];
			for (int i = 0; i < types.length; i ++)
			{
				desc[i] = resolveTypeDescriptor (types[i]);
			}
		}
		else
		{
			desc = new NdExternalTypeDescriptor [0];
		}
		return desc;
	}

	/**
	 * Resolves each string as computeParameterTypeDescriptors does at its end; a null array gives
	 * an empty one, and a null element gives the void descriptor.
	 */
	private NdExternalTypeDescriptor[] toTypeDescriptors (String[] types)
		throws NdRomException, NdServerException
	{
		if (types == null) return new NdExternalTypeDescriptor [0];
		NdExternalTypeDescriptor [] ret =
			new NdExternalTypeDescriptor [types.length];
		for (int i = 0; i < types.length; i ++)
		{
			ret[i] = resolveTypeDescriptor(types[i]);
		}
		return ret;
	}

	/**
	 * Argument types come from the arguments object factory if one is set, otherwise from the
	 * invocation functional. Mapping types come from the mapping arguments factory, otherwise from
	 * the mapping class list. With arguments [A, B] and mappings [M] the result is [A, B, M]; if
	 * either side is null the other is returned as it is.
	 */
	private String[] collectArgumentTypes (NdDeployRulesServiceEntryPointConfig entryPoint)
	{
		String [] argTypes = null;
		String [] mappingArgs = null;
		if (entryPoint.getSrlArgumentsObjectFactory() != null)
		{
			argTypes = entryPoint.getSrlArgumentsObjectFactory().getArgumentTypes();
		}
		else
		{
			argTypes = entryPoint.getSrlInvocationFunctional().getSrlArgumentType();
		}
		if (entryPoint.getSrlMappingArgumentsObjectFactory() != null)
		{
			mappingArgs = entryPoint.getSrlMappingArgumentsObjectFactory().getArgumentTypes();
		}
		else
		{
			mappingArgs = entryPoint.getSrlMappingClass();
		}
		if (mappingArgs == null) return argTypes;
		if (argTypes == null) return mappingArgs;
		String [] ret = new String [mappingArgs.length + argTypes.length];
		System.arraycopy(argTypes, 0, ret, 0, argTypes.length);
		System.arraycopy(mappingArgs, 0, ret, argTypes.length, mappingArgs.length);
		return ret;
	}

	/**
	 *	Return an array of parameter type discriptor strings. In general, these strings
	 *	correspond to externally-deployed SRL classes.
	 */

	@Override
	public String[] extractParameterTypes(NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl)
		    throws NdServerException
	{
		// The false flag selects server default deployment types for the names.
		return computeParameterTypeNames(config, entryPoint, isSrl, false);
	}

	/**
	 *	Return an array of parameter type discriptor strings. In general, these strings
	 *	correspond to externally-deployed SRL classes.
	 */

	@Override
	public String[] extractClientParameterTypes (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl)
		    throws NdServerException
	{
		return computeParameterTypeNames(config, entryPoint, isSrl, true);
	}

	/**
	 * Maps each parameter descriptor to a deployment type, client or server by the flag, and then
	 * to its name. When there are no descriptors it returns an empty array without building any
	 * mapper. NdClassImportException and NdRomException are wrapped, NdServerException passes
	 * through, and unchecked exceptions are not caught.
	 */
	private String[] computeParameterTypeNames (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl, boolean isClientReturnDesc)
		    throws NdServerException
	{
		try
		{
			NdExternalTypeDescriptor [] argDescriptors =
				computeParameterTypeDescriptors(config, entryPoint, isSrl);
			if (argDescriptors.length > 0)
			{
				NdDeploymentValueMapper mapper = createValueMapper(config);
				NdDeploymentTypeNameMapper typeNameMapper = getDeploymentTypeNameMapper(mapper.getConfiguration());
	
				String [] argNames = new String [argDescriptors.length];
				for (int i = 0; i < argDescriptors.length; i ++)
				{
					Object argType = null;
					if (isClientReturnDesc == true)
					{
						argType = mapper.getDefaultClientDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
							argDescriptors[i]);
					}
					else
					{
						argType = mapper.getDefaultDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
							argDescriptors[i]);
					}
					argNames[i] = typeNameMapper.getDeploymentTypeName(argType);
				}
				return argNames;
			}
			else
			{
				return new String [0];
			}
		}
		catch (NdClassImportException imex)
		{
			NdServerException srex;
			srex = new NdServerException(imex);
			throw srex;
		}
		catch (NdRomException rex)
		{
			NdServerException sex = new NdServerException(rex);
			throw sex;
		}
	}

	/**
	 *	Return an array of parameter boxed type discriptor strings. In general,
	 *	these strings
	 *	correspond to externally-deployed SRL classes.
	 */

	@Override
	public String [] extractParameterBoxedTypes (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl)
		    throws NdServerException
	{
		return computeParameterBoxedTypeNames(config, entryPoint, isSrl, false);
	}

	/**
	 *	Return an array of parameter boxed type discriptor strings. In general,
	 *	these strings
	 *	correspond to externally-deployed SRL classes.
	 */

	@Override
	public String [] extractClientParameterBoxedTypes (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl)
		    throws NdServerException
	{
		return computeParameterBoxedTypeNames(config, entryPoint, isSrl, true);
	}

	/**
	 * Identical to computeParameterTypeNames except that each name comes from getBoxedTypeName.
	 */
	private String [] computeParameterBoxedTypeNames (NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl, boolean isClientReturnDesc)
		    throws NdServerException
	{
		try
		{
			NdExternalTypeDescriptor [] argDescriptors =
				computeParameterTypeDescriptors(config, entryPoint, isSrl);
			if (argDescriptors.length > 0)
			{
				NdDeploymentValueMapper mapper = createValueMapper(config);
				NdDeploymentTypeNameMapper typeNameMapper = getDeploymentTypeNameMapper(mapper.getConfiguration());
	
				String [] argNames = new String [argDescriptors.length];
				for (int i = 0; i < argDescriptors.length; i ++)
				{
					Object argType = null;
					if (isClientReturnDesc == true)
					{
						argType = mapper.getDefaultClientDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
							argDescriptors[i]);
					}
					else
					{
						argType = mapper.getDefaultDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
							argDescriptors[i]);
					}
					argNames[i] = typeNameMapper.getBoxedTypeName(argType);
				}
				return argNames;
			}
			else
			{
				return new String [0];
			}
		}
		catch (NdClassImportException imex)
		{
			NdServerException srex;
			srex = new NdServerException(imex);
			throw srex;
		}
		catch (NdRomException rex)
		{
			NdServerException sex = new NdServerException(rex);
			throw sex;
		}
	}

	/**
	 * Gathers allowed classes from every BOM into one table, so a name shared by several BOMs
	 * appears once, tagged by the last BOM that had it. The array is sized from the table, and
	 * because every value is one of the two tags, the standard and expert groups fill it exactly.
	 * For example, standard names B and A with expert name C give three slots, with the two
	 * standard names first and C last.
	 */
	@Override
	public String[]  getExternalClasses()
	{
		Hashtable ht_table_addr;
				
		ht_table_addr =  new Hashtable();
		NdPromBom [] boms = getProject().getBoms();
		for (int bi = 0; bi < boms.length; bi ++)
		{
			NdExternalClass [] necs = boms[bi].getClasses ();
			collectExternalClasses (boms[bi], necs, ht_table_addr);
		}
		String[] ret = new String[ht_table_addr.size()];
	  	NdArray stdClasses = new NdArray();
	  	NdArray expClasses = new NdArray();
	  	
	  	// Hashtable key order is not defined, so the names are put into NdArray with addSorted
	  	// rather than being copied in table order.
	  	Enumeration enum_elems = ht_table_addr.keys();
	  	while (enum_elems.hasMoreElements ()) 
		{
			String key = (String) enum_elems.nextElement();
	  		Object obj = ht_table_addr.get(key);
	  		if (obj.equals(STANDARD_ENTRY))
	  		{
	  			stdClasses.addSorted(key);
	  		}
		}
	  	
	  	Enumeration enum_elems2 = ht_table_addr.keys();
	   	while (enum_elems2.hasMoreElements ()) 
		{
			String key = (String)enum_elems2.nextElement();
	  		Object obj = ht_table_addr.get(key);
	  		if (obj.equals(EXPERT_ENTRY))
	  		{
	  			expClasses.addSorted(key);
	  		}
		}
	  	
	   	// Standard classes come first, followed by expert classes; each group is sorted on its own.

		int cc_standard = stdClasses.count ();
		String[] stdClassArray = new String[cc_standard];
		stdClasses.copyInto (stdClassArray);
		// Standard names fill slots 0 to cc_standard-1 and expert names start at offset
		// cc_standard.
		System.arraycopy(stdClassArray, 0, ret, 0, cc_standard);
		int cc_expert = expClasses.count ();
		String[] expClassArray = new String[cc_expert];
		expClasses.copyInto (expClassArray);
		System.arraycopy(expClassArray, 0, ret, cc_standard, cc_expert);
		
		return ret;
	}

	/**
	 *	Returns true if this NdClass has an external implementation class (e.g. external java),
	 *	defined. This method returns false if the implementation class
	 *  is not defined or if it simply wraps an internal class.
	 */

	@Override
	public boolean isNdClassInstanceOfExternalType(NdExternalClass ndClass)
	{
		// The || short-circuits, so the .NET check and its cast to NdExternalJavaType run only
		// when the implementation class is not an external Java type descriptor.
		boolean presetType = false;
		if(ndClass.getImplementationClass() instanceof NdAdvisorExternalJavaTypeDescriptor ||
			NdDotNETLib.isExternalDotNETType
			((NdExternalJavaType) ndClass.getImplementationClass()) == true)
		{
			// real external java class
			presetType = true;
		}
		return presetType;
	}

	/**
	 *	Return a string which describes the deployed return type for this
	 *	entry point.
	 */

	@Override
	public String extractFunctionalReturnType(NdDeployRulesServiceConfig config, NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws NdServerException
	{
		// A configured deployment result type wins; otherwise the functional's return type is
		// mapped to its server default deployment type. Every exception, NdServerException
		// included, is wrapped in a new NdServerException, as is the RuntimeException from
		// lookupDeploymentResultType for an unknown configured type.
		try
		{
			NdDeploymentValueMapper mapper = createValueMapper(config);
			NdDeploymentTypeNameMapper deploymentTypeNameMapper =
				getDeploymentTypeNameMapper(mapper.getConfiguration());
			Object deploymentResultType = lookupDeploymentResultType(mapper, entryPoint);
			if (deploymentResultType == null)
			{
				NdExternalTypeDescriptor functionalResultType = getFunctionalReturnType(entryPoint);
				deploymentResultType = mapper.getDefaultDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
					functionalResultType);
			}
			return(deploymentTypeNameMapper.getDeploymentTypeName(deploymentResultType));
		}
		catch (Exception ex)
		{
			throw new NdServerException(ex);
		}
	}

	/**
	 *	Return a string which describes the deployed boxed return type for this
	 *	entry point.
	 */

	@Override
	public String extractFunctionalBoxedReturnType(NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint, boolean isSrl) throws NdServerException
	{
		// Same resolution as extractFunctionalReturnType, but the final name comes from
		// getBoxedTypeName.
		try
		{
			NdDeploymentValueMapper mapper = createValueMapper(config);
			NdDeploymentTypeNameMapper deploymentTypeNameMapper =
				getDeploymentTypeNameMapper(mapper.getConfiguration());
			Object deploymentResultType = lookupDeploymentResultType(mapper, entryPoint);
			if (deploymentResultType == null)
			{
				NdExternalTypeDescriptor functionalResultType = getFunctionalReturnType(entryPoint);
				deploymentResultType = mapper.getDefaultDeploymentType(getProject().getBomSupport().getClassLoadingContext(),
					functionalResultType);
			}
			return deploymentTypeNameMapper.getBoxedTypeName(deploymentResultType);
		}
		catch (Exception ex)
		{
			throw new NdServerException(ex);
		}
	}

	/**
	 *	Returns the return type descriptor (not the deployment type) for the entry point.
	 */

	public NdExternalTypeDescriptor extractReturnTypeDescriptor(NdDeployRulesServiceConfig config,
		NdDeployRulesServiceEntryPointConfig entryPoint)
		throws NdServerException, NdRomException, NdTemplateResolveException, NdTemplateException
	{
		// Always uses the non-SRL branches of resolveReturnTypeDescriptor, so a mapper or poster
		// context yields an indexed collection of Object.
		return resolveReturnTypeDescriptor(config, entryPoint, false);
	}

	/**
	 *	This method returns an array of parameter type descriptors. In
	 *	general, these
	 *	correspond to externally-deployed SRL classes.
	 */

	public NdExternalTypeDescriptor[] extractParameterTypeDescriptors(NdDeployRulesServiceConfig config, NdDeployRulesServiceEntryPointConfig entryPoint)
		throws NdServerException, NdClassImportException, NdRomException
	{
		// Always uses the non-SRL path; a null entry point falls back to the factory's first entry
		// point.
		return computeParameterTypeDescriptors(config, entryPoint, false);
	}

	/**
	 * Empty hook called whenever a value mapper is created or used for a return type; a subclass
	 * can override it to attach BOM support.
	 */
	protected void setBomSupport(NdDeploymentValueMapper mapper, NdPromBomSupport bom_support)
	{
		return;
	}
	
	/**
	 * Each call builds a new mapper from the config's service agent value mapper factory, so no
	 * mapper state is shared between extract calls.
	 */
	private NdDeploymentValueMapper createValueMapper (NdDeployRulesServiceConfig config)
	{
		NdDeploymentValueMapper mapper = config.getServiceAgentValueMapperFactory()
			.newServiceAgentDeploymentValueMapper();
		setBomSupport(mapper, getBomSupport());

		return mapper;
	}
}
