package com.quarilix.server.qdeployer.filegen;

import com.quarilix.engines.rules.interf.NdSrlFunctional;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.rules.NdSrlArgumentsObjectFactory;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code>NdQDeployerDefProjectVerifier</code> is a default implementation of the project verifier 
 * that extends the <code>NdQDeployerProjectVerifier</code> class.
 */
public class NdQDeployerDefProjectVerifier extends NdQDeployerProjectVerifier {


  /**
   * Constructor
   *
   * @param extractor the <code>NdQDeployerExtractor</code> object
   */
  public NdQDeployerDefProjectVerifier(NdQDeployerExtractor extractor) {
    super(extractor);
  }


  /** 
   * Checks if the given string matches any of the strings in the list of string 
   *
   * @param stringToMatch the string which have to tested for match with the strings in the list
   * @param stringsToMatchAgainst the list the string against which stringToMatch have to tested
   *
   * @return boolean value indicating if any of the strings in the list matches the given string
   */
  private boolean containsString(String stringToMatch,
                                 String[] stringsToMatchAgainst) {
    // An empty list gives false. equals is called on stringToMatch, so it must not be null.
    boolean found = false;
    for (int i = 0; i < stringsToMatchAgainst.length; i++) {
      if (stringToMatch.equals(stringsToMatchAgainst[i])) {
        found = true;
        break;
      }
    }
    return (found);
  }

  /**
   * Extracts the name of the method represented by a method signature string.
   * For e.g. if the method signatue string is "func(String arg1, int arg2)",
   * the method returns "func"
   *
   * @param methodSignatureString the method signature string.
   *
   * @return the name of the method
   */
  private String extractMethodName(String methodSignatureString) {
    // The signature must contain "("; otherwise indexOf returns -1 and substring throws. For
    // example, "func(String a)" gives "func".
    return (methodSignatureString.substring(0, methodSignatureString.indexOf("(")));
  }

  /**
   * Parses the method signature and finds out all the argument types in the
   * signature
   *
   * @param methodSignatureString the method signature
   *
   * @return an array of arguments types in the method signature
   */
  private String[] parseArgumentTypes(String methodSignatureString) {
    String[] argumentTypes = new String[0];

    //Extract the argument types from between the parantheses
    String argumentsString = methodSignatureString.substring(methodSignatureString.
        indexOf("(") + 1, methodSignatureString.indexOf(")"));
    //Separate the types using a StringTokenizer
    StringTokenizer tokenizer = new StringTokenizer(argumentsString, ",");
    // Tokens are only trimmed, so a parameter name stays part of its type string. "f(String, int)"
    // gives {"String", "int"}, while "f()" gives an empty array.
    argumentTypes = new String[tokenizer.countTokens()];
    int i = 0;
    while (tokenizer.hasMoreTokens()) {
      argumentTypes[i] = tokenizer.nextToken().trim();
      i++;
    }
    return (argumentTypes);
  }

  /**
   * Checks the equality of  a pair of string arrays
   *
   * @param arrayA the first string array
   * @param arrayB the second string array
   *
   * @return a boolean value indicating the string arrays are equal
   */
  private boolean elementsMatch(String[] arrayA, String[] arrayB) {
    // Compares position by position over arrayA's length only. Callers must make sure arrayB is at
    // least that long. Two empty arrays match.
    boolean elementsMatch = true;
    for (int i = 0; i < arrayA.length; i++) {
      if (!arrayA[i].equals(arrayB[i])) {
        elementsMatch = false;
        break;
      }
    }
    return (elementsMatch);
  }

  /**
   * Checks if the String arrays contain the same set of elements
   *
   * @param argumentTypes first String array
   * @param argumentTypes2 second String array
   *
   * @return a boolean value indicating if the String arrays have the same set
   * of elements
   */
  private boolean argumentTypesMatch2(String[] argumentTypes,
                                      String[] argumentTypes2) {
    boolean match = false;
    // A null second array counts as an empty argument list. elementsMatch then loops zero times
    // and never reads the null array.
    if ( ( (argumentTypes2 != null) &&
          (argumentTypes.length == argumentTypes2.length)) ||
        ( (argumentTypes2 == null) && (argumentTypes.length == 0)) ) {
      if (elementsMatch(argumentTypes, argumentTypes2)) {
        match = true;
      }
    }
    return (match);
  }

  /**
   * Checks if a Functional object matches any of the method signatures
   * specified.
   *
   * @param funcObj the <code>NdSrlFunctional</code> object
   * @param methodSignatures the method signatures against which the funcObj has
   * to be matched.
   *
   * @return boolean value indicating if fncObj matches any of the method
   * signatures.
   */
  private boolean matchesAnyMethod(NdSrlFunctional funcObj,
                                   String[] methodSignatures) {
    boolean match = false;
    for (int i = 0; i < methodSignatures.length; i++) {
      if (!match) {
        // The name must equal the text before "(", and the argument types must match in order. The
        // first matching signature ends the search, and an empty signature list gives false.
        if (funcObj.getSrlName().equals(extractMethodName(methodSignatures[i])) &&
            argumentTypesMatch2(parseArgumentTypes(methodSignatures[i]),
                                funcObj.getSrlArgumentType())) {
          match = true;
          break;
        }
      }
    }
    return (match);
  }

  /**
   * Checks if any of the given method signatures matches the constructor of the
   * NdSrlArgumentsObjectFactory object.
   *
   * @param objectFactory the <code>NdSrlArgumentsObjectFactory</code> object
   * @param methodSignatures the method signatures to be matched against
   *
   * @return boolean value indicating if any of the method signatures matches
   * the constructor of the factory.
   */
  private boolean hasMatchingConstructor(NdSrlArgumentsObjectFactory
                                         objectFactory,
                                         String[] methodSignatures) {
    boolean match = false;
    for (int i = 0; i < methodSignatures.length; i++) {
      // Only argument types are compared here. Method names in the signatures are ignored.
      if (argumentTypesMatch2(parseArgumentTypes(methodSignatures[i]),
                              objectFactory.getSrlConstructorArgumentType())) {
        match = true;
        break;
      }
    }
    return (match);
  }

  /**
   * Checks if the configuration of the <code>NdSrlArgumentsObjectFactory</code>
   * object is valid in the project
   *
   * @param factory the <code>NdSrlArgumentsObjectFactory</code> object
   *
   * @return boolean value indicating if the factory is valid
   * @throws NdServerException
   */
  private boolean isFactoryValid(NdSrlArgumentsObjectFactory factory)
    throws NdServerException {
    boolean isValid = true;
    // The factory class must appear among the extractor's external classes, which include array
    // classes.
    String[] filteredClasses = getExtractor().getExternalClassesWithArrays();

    //For basic data arguments, only the class name needs to be checked to make sure it is implemented
    String className = factory.getSrlClass();
    //Verify that className is implemented in the project
    if (!containsString(className, filteredClasses)) {
      isValid = false;
    }
    if (isValid) {
      //For object arguments, check one of the following:
      // the srlObjectInitializer for the name defined and the object specified exists in the project
      NdSrlFunctional initializerFunctional = factory.
          getSrlObjectInitializerFunctional();
      // With an initializer functional, one of the class's init methods must match it. Otherwise
      // one of its constructors must match the factory's constructor argument types.
      if (initializerFunctional != null) {
        if (!matchesAnyMethod(initializerFunctional,
                              getExtractor().getInitMethodsForClass(className))) {
          isValid = false;
        }
      }
      //OR verify the existence of the constructor of the class
      else {
        if (!hasMatchingConstructor(factory,
                                    getExtractor().getConstructorMethodsForClass(
            className))) {
          isValid = false;
        }
      }
    }
    return (isValid);
  }


  /**
   * Validates a Mapper/Poster entry point to check the implementation of
   * arument factory and the entry point.
   *
   * @param entryPoint the EntryPoint to be verified in the project
   * @param validationErrors list of objects that did not pass the validation.
   * Any failure in the verification will add the entry point to the
   * validationErrors vector.
   *
   * @throws NdServerException
   */
  @Override
  protected void validateMapperPosterEntryPoint(NdDeployRulesServiceEntryPointConfig
                                                entryPoint,
                                                Vector validationErrors) throws
      NdServerException {
    // Without a factory, every mapping class must be an external class. The first missing one
    // records the entry point once and returns.
    boolean hasArgFactory = entryPoint.getSrlArgumentsObjectFactory() != null;
    if (!hasArgFactory) {
      String[] filteredClasses = getExtractor().getExternalClassesWithArrays();
      String[] mappingClasses = entryPoint.getSrlMappingClass();
      for (int i = 0; i < mappingClasses.length; i++) {
        if (!containsString(mappingClasses[i], filteredClasses)) {
          //validation failed. Exit immediately.
          validationErrors.addElement(entryPoint);
          return;
        }
      }
    }
    else {
      //Factory exists. Check the configuration of the factory
      NdSrlArgumentsObjectFactory argumentsFactory = entryPoint.
          getSrlArgumentsObjectFactory();

      boolean failedValidation = false;

      //Factory class name validation

      if (!isFactoryValid(argumentsFactory)) {
        failedValidation = true;
        validationErrors.addElement(entryPoint);
      }

      // The result extractor is checked only after the factory passes, so the entry point is added
      // at most once. Extractor methods are looked up on the factory's class.
      if (!failedValidation) {
        //results extractor verification
        NdSrlFunctional resultExtractorFunctional = entryPoint.
            getSrlResultExtractorFunctional();
        if ( (resultExtractorFunctional != null)) {
          String factoryClass = argumentsFactory.getSrlClass();
          String[] resultExtractorMethods = getExtractor().
              getResultExtractorMethodsForClass(factoryClass);
          if (!matchesAnyMethod(resultExtractorFunctional,
                                resultExtractorMethods)) {
            validationErrors.addElement(entryPoint);
            failedValidation = true;
          }
        }
      }
    }
  }

  /**
   * Validates an Invoker Entry point to check the entry)point itself and  the
   * implementation of any argument factory defined for the entry point.
   *
   * @param entryPoint the EntryPoint to be verified in the project
   * @param validationErrors list of objects that did not pass the validation.
   * If the the entry point configuration or any configuration of the argument
   * factory is not valid, the entry point will be added tothe
   * validationErrors.
   *
   * @throws NdServerException
   */
  @Override
  protected void validateInvokerEntryPoint(NdDeployRulesServiceEntryPointConfig
                                           entryPoint,
                                           Vector validationErrors) throws
      NdServerException {
    // Every exception raised here is wrapped in a new NdServerException, including an
    // NdServerException thrown by isFactoryValid.
    try { //verify that the srlFunctionalObject is associated to
      // methods in the project
      boolean hasArgFactory = entryPoint.getSrlArgumentsObjectFactory() != null;
      if (hasArgFactory) {
        NdSrlArgumentsObjectFactory argumentsFactory = entryPoint.
            getSrlArgumentsObjectFactory();
        boolean failedValidation = false;
        //Call any functional obj for the entry point and check whether
        //any of the methods of the called class is defined in the project
        NdSrlFunctional actionFunctionalObj = getExtractor().
            lookupFunctionalForEntryPoint(
                entryPoint);

        // The functional must resolve before the factory is checked, so one entry point is never
        // recorded twice.
        if (actionFunctionalObj == null) {
          failedValidation = true;
          validationErrors.addElement(entryPoint);
        }

        //Verify the configuration for the factory using the isFactoryValid() method
        if (!failedValidation) {
          if (!isFactoryValid(argumentsFactory)) {
            validationErrors.addElement(entryPoint);
          }
        }
      }
      else { //factory does not exist
        // For srlFunctional, resolve with methods in the project
        NdSrlFunctional actionFunctionalObj = getExtractor().
            lookupFunctionalForEntryPoint(
                entryPoint);
        if (actionFunctionalObj == null) {
          validationErrors.addElement(entryPoint);
        }
      }

    }
    catch (Exception e) {
      throw new NdServerException(e);
    }

  }

  /**
   * Verifies an entry point's functional config with the correpsonding method
   * defined in the project
   * @param entryPoint the entry point whose functional object is to be verified
   * @param validationErrors the list of entry points that do not pass the test
   *
   * @throws com.quarilix.server.base.NdServerException
   */
  @Override
  protected void validateEntryPointFunctionalSignature(NdDeployRulesServiceEntryPointConfig entryPoint,
                                Vector validationErrors) throws
      NdServerException {
    // This only checks that the entry point's functional resolves. No factory is checked here.
    try {
      NdSrlFunctional actionFunctionalObj = getExtractor().
          lookupFunctionalForEntryPoint(
      entryPoint);
      if (actionFunctionalObj == null) {
        validationErrors.addElement(entryPoint);
      }
    }
    catch (Exception e) {
      throw new NdServerException(e);
    }
  }

}
