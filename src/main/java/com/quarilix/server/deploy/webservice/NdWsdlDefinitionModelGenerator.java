package com.quarilix.server.deploy.webservice;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.qdeployer.NdQDeployerModel;

/**
 * The class creates a WSDL definition model
 * by the given model and it's associated mapping.
 */

public abstract class NdWsdlDefinitionModelGenerator
{

  /**
   * The implementation is loaded by name at run time, so moving or renaming that class requires
   * changing this string. The field is package-private and not final, so code in this package can
   * replace it.
   */
  static String implementationClassName =
    "com.quarilix.server.deploy.webservice.java.NdWsdlDefinitionModelGeneratorImpl";

  /**
   * Returns the wsdl model for a given deployment model.
   *
   * @return the wsdl model or null if no WSDL-based services
   * defined in the admin model.
   */

  public abstract NdWsdlDefinitionModel getWsdlDefinitionModel();

  /**
   * Generates wsdl definition model.
   *
   * @param deployerModel - a deployer mode.
   *
   * @exception NdServerException can be thrown.
   */

  public abstract void generateModel(NdQDeployerModel deployerModel) throws NdServerException;


  /**
   * Returns a new instance of the Java generator implementation.
   * @return a generator instance.
   * @exception NdServerException that can be thrown in case of generator creation errors.
   * 
   * @see NdWsdlDefinitionModel
   * 
   */

  public static NdWsdlDefinitionModelGenerator newInstanceForJava() throws NdServerException {
    Object generator;

    try {
      // A missing class, a missing no-argument constructor or a failing constructor all become
      // NdServerException.
      generator = Class.forName(implementationClassName).newInstance();
    } catch (Exception e) {
      throw new NdServerException(e);
    }

    // A loaded class that does not extend this one fails here with ClassCastException.
    return (NdWsdlDefinitionModelGenerator) generator;
  }

}
