/*
 * Checks the entry points of a rules service deployment against the rules project's functionals
 * and repairs their signatures. The public methods read the entry-point configs from the first
 * service config of a server config. validateEntryPoints hands each config to an abstract per-kind
 * check and returns what the subclass collected, and pruneInvalidEntryPoints writes back the list
 * without the rejected ones. correctInvalidEntryPointFunctionals lets the subclass flag entry
 * points whose signatures do not fit, then finds for each one the project functional of the same
 * name whose loosely normalized types match, and copies that functional's exact external types
 * onto the entry point. Before comparison, any non-built-in name other than Object becomes Class,
 * and array and association names are rebuilt from their normalized parts.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.patterns.NdRegExMatch;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServerConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceClientContextFactory;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlInvocationFunctional;
import com.quarilix.server.deploygen.NdDeploymentEntityExtractor;
import com.quarilix.server.qdeployer.NdQDeployerConstants;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.template.engine.TypeNameValidator;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply the three per-entry-point checks, and each check receives a vector to add
 * entry points to. This class only copies that vector out afterwards.
 */
public abstract class NdQDeployerProjectVerifier 
    implements NdQDeployerConstants
{
    /**
     * An array name is arrayPrefix plus an element type, e.g. array_of_Class. An association name
     * is associationFromPrefix, a source type, associationToSeparator and a target type, e.g.
     * association_from_Order_to_Item.
     */
    private static final String fixedArrayPrefix = "fixed_array_of_";
    private static final String arrayPrefix = "array_of_";    
    private static final String associationFromPrefix = "association_from_";    
    private static final String associationToSeparator = "_to_";    
    /**
     * anySuffixPattern matches any run of characters, and captureGroupPattern wraps it in the
     * single group that each pattern below captures.
     */
    private static final String anySuffixPattern = ".*";
    private static final String captureGroupPattern = "(" + anySuffixPattern + ")";    
    private static final String anchorStart = "^";
    
    /**
     * Builds the four anchored patterns once, when the class loads. A syntax error is rethrown
     * unchecked, so the class then fails to initialize.
     */
    static
    {
        try
        {
            // The leading anchor keeps fixed_array_of_X from matching arrayPattern, so the two
            // array kinds never overlap.
            arrayPattern = new NdRegularExpression(anchorStart + arrayPrefix +
                captureGroupPattern, null);            
            fixedArrayPattern = new NdRegularExpression(
                anchorStart + fixedArrayPrefix + captureGroupPattern, null);
            // For association_from_Order_to_Item this pattern captures the source type Order.
            // associationToPattern below differs only in capturing the target type, Item.
            associationFromPattern = new NdRegularExpression(
                anchorStart + associationFromPrefix + captureGroupPattern + 
                    associationToSeparator + anySuffixPattern, null);
            associationToPattern = new NdRegularExpression(
                anchorStart + associationFromPrefix + anySuffixPattern +
                    associationToSeparator + captureGroupPattern, null);
        }
        catch (NdRegExSyntaxException e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }

    private static final NdRegularExpression arrayPattern;    
    private static final NdRegularExpression fixedArrayPattern;    
    private static final NdRegularExpression associationFromPattern;    
    private static final NdRegularExpression associationToPattern;   

	/**
	 * These are the normalized placeholders: every non-empty name that is not built-in, not
	 * complex and not Object normalizes to Class.
	 */
	private static final String classTypeName = "Class";
	private static final String objectTypeName = "Object";
     
	/**
	 * Keys of the descriptor table that buildFunctionalDescriptor fills and functionalMatches
	 * reads.
	 */
	private static final String functionNameKey = "functionName";
	private static final String argsKey = "args";
	private static final String returnTypeKey = "returnType";

	/**
	 * Supplies the rules project, whose BOM support turns Java type names into external names in
	 * toExternalTypeName and whose functionals are searched for repairs.
	 */
	private NdQDeployerExtractor extractor;

	public NdQDeployerProjectVerifier(NdQDeployerExtractor extractor) 
    {
		this.extractor = extractor;
	}

	protected NdQDeployerExtractor getExtractor() 
    {
		return extractor;
	}

	/**
	 * Called by validateEntryPoints once per entry point of a mapper or poster client context.
	 * Whatever the implementation adds to entryPoints is returned as valid.
	 */
	protected abstract void validateMapperPosterEntryPoint(
        NdDeployRulesServiceEntryPointConfig config, Vector entryPoints) 
        throws NdServerException;

	/**
	 * Called by validateEntryPoints once per entry point of an invoker client context. Whatever
	 * the implementation adds to entryPoints is returned as valid.
	 */
	protected abstract void validateInvokerEntryPoint(
        NdDeployRulesServiceEntryPointConfig config, Vector entryPoints) 
        throws NdServerException;

	/**
	 * Called once per entry point of an invoker or invoker-mapper client context. Whatever the
	 * implementation adds to entryPoints is treated as an invalid entry point, and its signature
	 * is then rewritten by assignFunctionalSignatures.
	 */
	protected abstract void validateEntryPointFunctionalSignature(
        NdDeployRulesServiceEntryPointConfig entryPointConfig, 
        Vector entryPoints)
        throws NdServerException;

	/**
	 * Only the first service config is read. Mapper and poster contexts share one check and the
	 * invoker context has its own. Any other factory class name, or having no entry points, yields
	 * an empty array rather than an error.
	 */
	public NdDeployRulesServiceEntryPointConfig[] validateEntryPoints(
        NdDeployRulesServerConfig serverConfig) 
        throws NdServerException 
    {	
		Vector vecValidEntryPoints = 
            new Vector();
		NdDeployRulesServiceClientContextFactory clientContextFactory = 
            serverConfig.getDeployRulesServiceConfig(0).
                getDeployRulesServiceClientContextFactory();
		NdDeployRulesServiceEntryPointConfig[] entryPoints =
            clientContextFactory.getDeployRulesServiceEntryPointConfig();
		String strClientFactoryClassName =
            clientContextFactory.getJavaName();
		
		if (entryPoints != null && entryPoints.length > 0)
		{
			if (strClientFactoryClassName.equals(
                "com.quarilix.server.deploy.rules.NdDeployMapperRulesServiceClientContext") ||
					strClientFactoryClassName.equals("com.quarilix.server.deploy.rules.NdDeployPosterRulesServiceClientContext"))
			{
				for (int i = 0; i < entryPoints.length; i++)
				{
					validateMapperPosterEntryPoint(entryPoints[i], vecValidEntryPoints);
				}
			}
			else if (strClientFactoryClassName.equals("com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext"))
			{
				for (int i = 0; i < entryPoints.length; i++)
				{
					validateInvokerEntryPoint(entryPoints[i], vecValidEntryPoints);
				}
			}
		}

		NdDeployRulesServiceEntryPointConfig[] arrEntryPoints = 
            new NdDeployRulesServiceEntryPointConfig[vecValidEntryPoints.size()];
		vecValidEntryPoints.copyInto(arrEntryPoints);

		return arrEntryPoints;
	}


	/**
	 * Linear search that calls object.equals, so object must not be null.
	 */
	private boolean contains(Object object, Object[] vector) {
		boolean bFound = false;

		for (int i = 0; i < vector.length; i++) {
			if (object.equals(vector[i])) {
				bFound = true;
				break;
			}
		}
		return bFound;
	}

	/**
	 * Rewrites the first service's entry-point list without any entry equal to one in
	 * invalidEntrypoints, keeping the order of the rest; e.g. entries A, B, C with B invalid
	 * become A, C. A null or empty invalid list leaves the config untouched.
	 */
	public void pruneInvalidEntryPoints(NdDeployRulesServerConfig serverConfig, NdDeployRulesServiceEntryPointConfig[] invalidEntrypoints) {
		if (invalidEntrypoints != null && invalidEntrypoints.length > 0) {
			NdDeployRulesServiceClientContextFactory clientContextFactory = serverConfig.getDeployRulesServiceConfig(0).getDeployRulesServiceClientContextFactory();
			NdDeployRulesServiceEntryPointConfig[] entryPoints = clientContextFactory.getDeployRulesServiceEntryPointConfig();

			Vector vec = new Vector();
			for (int i = 0; i < entryPoints.length; i++) {
				if (!contains(entryPoints[i], invalidEntrypoints)) {
					vec.addElement(entryPoints[i]);
				}
			}

			NdDeployRulesServiceEntryPointConfig[] validEntryPoints = new NdDeployRulesServiceEntryPointConfig[vec.size()];
			vec.copyInto(validEntryPoints);

			clientContextFactory.setDeployRulesServiceEntryPointConfig(validEntryPoints);

		}

	}

	/**
	 * Only invoker and invoker-mapper client contexts get signature checks. For other factories,
	 * or when there are no entry points, the vector stays as it was.
	 */
	private void validateFunctionalSignatures(NdDeployRulesServiceEntryPointConfig[] entryPointConfig, String strClientFactoryClassName, Vector vecInvalidEntryPoints) 
        throws NdServerException
    {
		if (entryPointConfig != null && entryPointConfig.length > 0)
		{
			if (strClientFactoryClassName.equals(
                "com.quarilix.server.deploy.rules.NdDeployInvokerRulesServiceClientContext") ||
                (strClientFactoryClassName.equals(
                "com.quarilix.server.deploy.rules.NdDeployInvokerMapperRulesServiceClientContext")))
			{
				for (int i = 0; i < entryPointConfig.length; i++)
				{
					validateEntryPointFunctionalSignature(entryPointConfig[i], vecInvalidEntryPoints);
				}
			}
		}
	}

    /**
     * Returns submatch 0 of a successful match, or an empty string when the pattern did not match,
     * so a non-match never produces null.
     */
    private String firstSubmatch(NdRegExMatch match)
    {
        String subMatch = "";
                
        if (match != null && match.getMatch() != null)
        {
            subMatch = match.getSubmatch(0);
        }
        
        return subMatch;
    }
    
    /**
     * Both extractSubmatch and extractCapture return the captured group of pattern for typeName,
     * or an empty string when it does not match.
     */
    private String extractSubmatch(String typeName, NdRegularExpression pattern)
    {
        return firstSubmatch(pattern.match(typeName));
    }
    
    private String extractCapture(String typeName, NdRegularExpression pattern)
    {
        return firstSubmatch(pattern.match(typeName));
    }
    
    private boolean matches(String typeName, NdRegularExpression pattern)
    {
        NdRegExMatch match = pattern.match(typeName);
        
        return (match != null && match.getMatch() != null);             
    }
        
    /**
     * Complex names are array, fixed-array and association names. associationToPattern is not
     * needed here, because any name it matches also matches associationFromPattern.
     */
    private boolean isComplexType(String strTypeName)
    {        
        return matches(strTypeName, arrayPattern) || 
            matches(strTypeName, fixedArrayPattern) ||
            matches(strTypeName, associationFromPattern); 
    }
    
	/**
	 * Rebuilds a complex name with each component normalized, recursing through normalizeTypeName
	 * for nested names. For example, array_of_Customer becomes array_of_Class and
	 * association_from_Order_to_Object becomes association_from_Class_to_Object, assuming Customer
	 * and Order are not built-in names. Names that are not complex come back unchanged.
	 */
	private String canonicalizeType(String typeName) 
    {
	    String canonicalTypeName = "";
    
		if (matches(typeName, arrayPattern))
		{
			canonicalTypeName  = arrayPrefix +                 
                normalizeTypeName(extractCapture(typeName, arrayPattern));
		}
		else if (matches(typeName, fixedArrayPattern))
		{
			canonicalTypeName  = fixedArrayPrefix + 
                normalizeTypeName(extractCapture(typeName, fixedArrayPattern));
		}
		else if (matches(typeName, associationFromPattern))
		{
			 String strFromType = normalizeTypeName(
                 extractSubmatch(typeName, associationFromPattern));
			 String strToType = normalizeTypeName(
                 extractSubmatch(typeName, associationToPattern));

			 canonicalTypeName = associationFromPrefix + strFromType + 
                 associationToSeparator + strToType;
		}
		else 
        {
			canonicalTypeName = typeName;
		}

		return canonicalTypeName;
	}




	/**
	 * Maps a type name to the form used for loose comparison. Built-in names stay, complex names
	 * are canonicalized, Object stays Object, any other non-empty name becomes Class, and an empty
	 * name stays empty. The built-in check runs first, so it wins over the other cases.
	 */
	private String normalizeTypeName(String typeName) 
    {
		String strNormalizedTypeName = "";

		if (TypeNameValidator.isBuiltInTypeName(typeName))
        {
			strNormalizedTypeName = typeName;
        }
		else if (isComplexType(typeName))
        {
			strNormalizedTypeName = canonicalizeType(typeName);
		}
		else if (typeName.length() > 0) 
        {
			if (typeName.equals(objectTypeName)) 
            {
				strNormalizedTypeName = objectTypeName;
			}
			else 
            {
				strNormalizedTypeName = classTypeName;
			}
		}

		return strNormalizedTypeName;
	}



	/**
	 * Packs the name, the normalized argument types and the normalized return type into a table
	 * keyed by the constants above. A null return type becomes an empty string and null args
	 * become an empty array. functionName must not be null, since Hashtable rejects null values.
	 */
	private Hashtable buildFunctionalDescriptor(String functionName, String[] args, String returnType) 
    {

		returnType = (returnType != null) ? returnType : "";
		returnType = normalizeTypeName(returnType);
		String[] normalizedArgs = new String[(args != null) ? args.length : 0];

		for (int i = 0; i < normalizedArgs.length; i++)
        {
			normalizedArgs[i] = normalizeTypeName(args[i]);
        }

		Hashtable htblFunctionalDescriptor = new Hashtable();
		htblFunctionalDescriptor.put(functionNameKey, functionName);
		htblFunctionalDescriptor.put(argsKey, normalizedArgs);
		htblFunctionalDescriptor.put(returnTypeKey, returnType);

		return htblFunctionalDescriptor;
	}


	/**
	 * Describes the entry point's functional. Its SRL type names are first mapped to external
	 * names through the project BOM, so they can be compared with the output of
	 * describePromFunctional.
	 */
	private Hashtable describeInvocationFunctional(NdSrlInvocationFunctional functional) 
        throws NdServerException
    {
		String functionName = functional.getSrlName();		
		String returnType = toExternalTypeName(functional.getSrlReturnType());
		String[] srlArgs = functional.getSrlArgumentType();
		
		String[] args = new String[(srlArgs != null) ? srlArgs.length : 0];
		
		for (int i = 0; i < args.length; i++)
		{
			args[i] = toExternalTypeName(srlArgs[i]);
		}
		return buildFunctionalDescriptor(functionName, args, returnType);
	}
	
	
	/**
	 * Describes a project functional from its generic types. A missing generic type yields an
	 * empty name, and null parameters count as none.
	 */
	private Hashtable describePromFunctional(NdPromSrlFunctional functional) throws NdServerException 
    {
		String functionName = functional.getName();
		String returnType = genericTypeToExternalName(functional.getSrlGenericType());
		NdPromSrlParameter[] params = functional.getSrlParameters();
		params = (params != null) ? params : new NdPromSrlParameter[0];

		String[] args = new String [params.length];
		for (int i = 0; i < params.length; i++)
		{
			args[i] = genericTypeToExternalName(params[i].getSrlGenericType());
		}
		return buildFunctionalDescriptor(functionName, args, returnType);
	}



	/**
	 * Loose match in which the second argument is the lenient side: Object there accepts anything,
	 * Class there accepts Class or Object, and otherwise the names must be equal. For example,
	 * (Class, Object) and (Object, Class) both match, while (Class, array_of_Class) does not.
	 */
	private boolean typeMatches(String typeNameUsedByUser, String typeNameUsedDuringGeneration) 
    {        
		if (typeNameUsedDuringGeneration.equals(objectTypeName))
        {
			return true;
		}
        
		if (typeNameUsedDuringGeneration.equals(classTypeName) && (typeNameUsedByUser.equals(classTypeName) || typeNameUsedByUser.equals(objectTypeName)))
        {
            return true;
        }

		return NdBaseObject.areEqual(typeNameUsedDuringGeneration, typeNameUsedByUser);

	}

	/**
	 * Compares two complex names of the same kind by their captured element, source and target
	 * types, using typeMatches. Names of different kinds, or names that are not complex, give
	 * false. Captured parts are compared as they are, so a nested element such as array_of_Class
	 * on the first side matches only the same name or Object on the second side.
	 */
	private boolean genericTypeMatches(String typeNameUsedByUser, String typeNameUsedDuringGeneration) 
    {
        boolean bGenericTypeMatches = false;
        
		if (matches(typeNameUsedDuringGeneration, arrayPattern) && matches(typeNameUsedByUser, arrayPattern))
        {
			String objectTypeNameUsedDuringGeneration = extractCapture(typeNameUsedDuringGeneration, arrayPattern);
			String objectTypeNameUsedByUser = extractCapture(typeNameUsedByUser, arrayPattern);
			
			bGenericTypeMatches = typeMatches(objectTypeNameUsedByUser, objectTypeNameUsedDuringGeneration);            
		}
		else if (matches(typeNameUsedDuringGeneration, fixedArrayPattern) &&
            matches(typeNameUsedByUser, fixedArrayPattern))
        {
			String objectTypeNameUsedDuringGeneration = 
                extractCapture(typeNameUsedDuringGeneration, fixedArrayPattern);
			String objectTypeNameUsedByUser = 
                extractCapture(typeNameUsedByUser, fixedArrayPattern);

			bGenericTypeMatches = typeMatches(objectTypeNameUsedByUser, objectTypeNameUsedDuringGeneration);            
		}
		else if (matches(typeNameUsedDuringGeneration, associationFromPattern) && 
                matches(typeNameUsedByUser, associationFromPattern))
        {
			String fromTypeUsedDuringGeneration = 
                extractCapture(typeNameUsedDuringGeneration, associationFromPattern);
			String fromTypeUsedByUser = 
                extractCapture(typeNameUsedByUser, associationFromPattern);
			String toTypeUsedDuringGeneration = 
                extractCapture(typeNameUsedDuringGeneration, associationToPattern);
			String toTypeUsedByUser = 
                extractCapture(typeNameUsedByUser, associationToPattern);
			
			bGenericTypeMatches = typeMatches(fromTypeUsedByUser, fromTypeUsedDuringGeneration) && 
				typeMatches(toTypeUsedByUser, toTypeUsedDuringGeneration);
		}
				
		return bGenericTypeMatches;
	}

	/**
	 * A complex second name requires a complex first name of the same kind. A simple second name
	 * goes to typeMatches, so e.g. (array_of_Class, Object) matches but (array_of_Class, Class)
	 * does not.
	 */
	private boolean argumentTypeMatches(String typeNamedUsedByUser, String typeNameUsedDuringGeneration) 
    {
		boolean bArgumentTypeMatches = false;
		
		if (isComplexType(typeNameUsedDuringGeneration))
		{
			if (isComplexType(typeNamedUsedByUser))
            {
				bArgumentTypeMatches = genericTypeMatches(typeNamedUsedByUser, typeNameUsedDuringGeneration);            
            }
		}
		else
        {
			bArgumentTypeMatches = typeMatches(typeNamedUsedByUser, typeNameUsedDuringGeneration);            
        }
		
		return bArgumentTypeMatches;
	}


	/**
	 * Pairs arguments by position after checking that the lengths are equal, and stops at the
	 * first pair that fails. Two empty lists match.
	 */
	private boolean argumentTypesMatch(String[] argumentTypesUsedByUser, 
        String[] argumentTypesUsedDuringGeneration) 
    {
		boolean bArgumentsMatch = 
            argumentTypesUsedByUser.length == argumentTypesUsedDuringGeneration.length;
		int i = 0;
		
		while(bArgumentsMatch && i < argumentTypesUsedByUser.length)
		{
			bArgumentsMatch = argumentTypeMatches(argumentTypesUsedByUser[i],
                argumentTypesUsedDuringGeneration[i]);
			i++;
		}
		
		return bArgumentsMatch;
	}
	
	

	/**
	 * Compares the name, then the return type, then the argument types, stopping at the first
	 * difference. The project functional's types go in the first position of argumentTypeMatches
	 * and the entry point's in the second, so Object or Class on the entry point side is the
	 * lenient one.
	 */
	private boolean functionalMatches(NdPromSrlFunctional pojoFunctional, NdSrlInvocationFunctional userFunctional) 
        throws NdServerException
    {
		Hashtable htblPojoFunctionalDescriptor = describePromFunctional(pojoFunctional);
		Hashtable htblUserFunctionalDescriptor = describeInvocationFunctional(userFunctional);
				
		boolean bFunctionalMatches = NdBaseObject.areEqual(htblPojoFunctionalDescriptor.get(functionNameKey), 
            htblUserFunctionalDescriptor.get(functionNameKey));
		
		if (bFunctionalMatches)
		{
			bFunctionalMatches = 
                argumentTypeMatches((String)htblPojoFunctionalDescriptor.get(returnTypeKey), 
                    (String)htblUserFunctionalDescriptor.get(returnTypeKey));
		}
		
		if (bFunctionalMatches)
		{
			bFunctionalMatches = 
                argumentTypesMatch((String[])htblPojoFunctionalDescriptor.get(argsKey), 
                    (String[])htblUserFunctionalDescriptor.get(argsKey));
		}
		
		return bFunctionalMatches;
	}



    
	/**
	 * Turns a generic type into the Java type string that the content util produces, then into an
	 * external name. A null type yields an empty string.
	 */
	private String genericTypeToExternalName(NdPromSrlGenericType srlGenericType) throws NdServerException 
    {
		if (srlGenericType == null) 
        {
			return "";
		}
		
		String javaTypeName = 
            NdPromSrlGenericTypeContentUtil.convertToString(srlGenericType);
		
		return toExternalTypeName(javaTypeName);		
	}

	/**
	 * Resolves the name through the extractor's project BOM, from Java name to type descriptor to
	 * external name. A null name gives an empty string without touching the BOM, and ROM failures
	 * surface as a server error with a localized message.
	 */
	private String toExternalTypeName(String javaTypeName) throws NdServerException 
    {
		if (javaTypeName == null) 
        {
			return "";
		}
		
		NdPromBomSupport bom = extractor.getProject().getBomSupport();
		try 
        {
			return bom.getExternalTypeName(bom.getTypeDescriptor(javaTypeName));
		} 
        catch (NdRomException e) 
        {            
            throw new NdServerException(NdStrings.get("ErrorDeterminingFunctionalType"), e);
		}
	}
    
	/**
	 * For each entry point flagged invalid, picks the project functional to copy from and
	 * overwrites the entry point's invocation functional in place. Entry points are handled in
	 * order and the first failure throws, leaving earlier ones already changed.
	 */
	private void assignFunctionalSignatures(NdDeployRulesServiceEntryPointConfig[] invalidEntryPoints, NdPromSrlFunctional[] functionals) throws NdServerException 
    {
		for (int i = 0; i < invalidEntryPoints.length; i++) 
        {			
			Vector vecCandidateFunctionals = new Vector();
			NdDeployRulesServiceEntryPointConfig invalidEntryPoint = 
                invalidEntryPoints[i];
			NdSrlInvocationFunctional userFunctional = 
                invalidEntryPoint.getSrlInvocationFunctional();
			
			/*
				determine candidate set
			*/
			String invalidFunctionalName = userFunctional.getSrlName();								
			// Candidates are all project functionals with the same name, compared with
			// NdBaseObject.areEqual.
			for (int j = 0; j < functionals.length; j++) 
            {
				NdPromSrlFunctional functional = functionals[j];
				String strFunctionalName = functional.getName();				
				if (NdBaseObject.areEqual(invalidFunctionalName, strFunctionalName)) 
                {					
					vecCandidateFunctionals.addElement(functional);
				}
			}
							
			NdPromSrlFunctional matchingPojoFunctional = null;
			// The outcome depends on the candidate count. A single candidate that matches is
			// taken. A single candidate that does not match, or no candidate at all, falls to the
			// last branch and throws the can't-find-any error. With several candidates, exactly
			// one match wins, several matches throw the multiple error, and no match leaves the
			// choice null.
			if (vecCandidateFunctionals.size() == 1 &&
                functionalMatches((NdPromSrlFunctional)vecCandidateFunctionals.elementAt(0), userFunctional))
			{
				matchingPojoFunctional = (NdPromSrlFunctional)vecCandidateFunctionals.elementAt(0);
			}
			else if (vecCandidateFunctionals.size() > 1)
            {
				Vector matchingCandidateFunctionals = new Vector();

				for (Enumeration functionalEnum = vecCandidateFunctionals.elements(); functionalEnum.hasMoreElements(); )
				{
					NdPromSrlFunctional candidateFunctional = (NdPromSrlFunctional)functionalEnum.nextElement();
                    
					if (functionalMatches(candidateFunctional, userFunctional))
                    {
						matchingCandidateFunctionals.addElement(candidateFunctional);
                    }
				}	

				if (matchingCandidateFunctionals.size() == 1)
				{
					matchingPojoFunctional = (NdPromSrlFunctional)matchingCandidateFunctionals.elementAt(0);
				}
				else if (matchingCandidateFunctionals.size() > 1)
				{
                    throw new NdServerException(
                        NdStrings.formatOne("FoundMultipleFunctionalsForInvalidEntryPoint", invalidEntryPoint.getEntryPointId()));
				}
			}
			else
			{
                throw new NdServerException(
                    NdStrings.formatOne("CantFindAnyFunctionalForInvalidEntryPoint", invalidEntryPoint.getEntryPointId()));
			}

			// The choice can be null here only from the several-candidates branch, when none of
			// them matched.
			if (matchingPojoFunctional == null)
            {
                throw new NdServerException(
                    NdStrings.formatOne("CantFindFunctionalForInvalidEntryPoint", invalidEntryPoint.getEntryPointId()));
            }
			else
			{
				NdPromSrlGenericType srlGenericType = matchingPojoFunctional.getSrlGenericType();				
				// Without a generic type the entry point keeps its current return type. Its
				// arguments are always replaced, and a null parameter list becomes no arguments.
				if (srlGenericType != null)
                {
					invalidEntryPoint.getSrlInvocationFunctional().setSrlReturnType(
                        genericTypeToExternalName(srlGenericType));
                }
									
				NdPromSrlParameter[] pojoParams = matchingPojoFunctional.getSrlParameters();
				pojoParams = (pojoParams != null) ? pojoParams : new NdPromSrlParameter[0];
				String[] invocationFunctionalArguments = new String [pojoParams.length];
				for (int k = 0; k < pojoParams.length; k++)
                {
					invocationFunctionalArguments[k] = 
                        genericTypeToExternalName(pojoParams[k].getSrlGenericType());
                }
				
				invalidEntryPoint.getSrlInvocationFunctional().setSrlArgumentType(
                    invocationFunctionalArguments);
			}
		}	
			
	}
	
	/**
	 * Reads the functionals of the extractor's project and the entry points of the model's first
	 * service config. It then lets validateEntryPointFunctionalSignature flag invalid entry points
	 * and repairs only those.
	 */
	public void correctInvalidEntryPointFunctionals(
        NdQDeployerModel model) throws NdServerException 
    {
		
		NdDeploymentEntityExtractor deploymentEntityExtractor =
            new NdDeploymentEntityExtractor(extractor.getProject());
        NdPromSrlFunctional[] functionals =
            deploymentEntityExtractor.getFunctionals(false);
        
		Vector vecInvalidEntryPoints = new Vector();
		NdDeployRulesServiceClientContextFactory clientContextFactory = 
            model.getServerConfig().getDeployRulesServiceConfig(0).getDeployRulesServiceClientContextFactory();
		validateFunctionalSignatures(clientContextFactory.getDeployRulesServiceEntryPointConfig(), clientContextFactory.getJavaName(), vecInvalidEntryPoints);

		NdDeployRulesServiceEntryPointConfig[] invalidEntryPoints = 
            new NdDeployRulesServiceEntryPointConfig[vecInvalidEntryPoints.size()];
		vecInvalidEntryPoints.copyInto(invalidEntryPoints);

		if (invalidEntryPoints.length > 0)
        {
			assignFunctionalSignatures(invalidEntryPoints, functionals);
        }
	}
	
		
}
