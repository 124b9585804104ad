package com.quarilix.server.deploy.webservice;

import com.quarilix.server.base.NdServerException;

import javax.xml.namespace.QName;

/**
 * Wsdl definition model.
 * Provides the WSDL and schema content, the registry of
 * schemas and the types registered under java class names.
 *
 */
public interface NdWsdlDefinitionModel
{

  /**
   * This and the next constant hold different strings and must not be swapped.
   */
  public static final String AUTHORIZATION_HEADER = "AuthorizationHeader";

  /**
   * The header name as it is written, distinct from the key above.
   */
  public static final String AUTHORIZATION_HEADER_NAME = "Authorization";

  /**
   * Indicates if auhorization header
   * is required.
   *
   * @return true if required.
   */

  public boolean isAuthorizationHeaderRequired();

  /**
   * If set to true authorization header will be required.
   *
   * @param mustAuthorize - if must authorize.
   */

  public void setAuthorizationHeaderRequired(boolean mustAuthorize);


  /**
   * Returns the WSDL root model content.
   *
   * @return WSDL document.
   * @exception NdServerException can be thrown by generation errors.
   */

  public String getWSDLContent() throws NdServerException;

  /**
   * Returns a schema content by the schema key.
   *
   * @param schemaKey - schema key.
   * @return schema content as a string.
   * @exception NdServerException can be thrown by schema generation errors.
   */

  public String getSchemaContent(String schemaKey) throws NdServerException;

  /**
   * Returns a schema name by the schema key.
   *
   * @param schemaKey - schema key.
   *
   * @return a schema name (e.g. myType).
   */

  public String getSchemaName(String schemaKey);

  /**
   * Returns the array of all registered schema keys.
   * @return an array of registered schema keys.
   */

  public String[] getSchemaKeys();

  /**
   * Returns an array of all registered schema names.
   *
   * @return array of registered schema names.
   *
   * @exception NdServerException can be thrown in case of 
   * schema name registration errors.
   */

  public String[] getSchemaNames() throws NdServerException;

  /**
   * Returns a schema key by the schema name and namespace.
   *
   * @param schemaName - a schema name.
   * 
   * @param namespace - a namespace (e.g. user- defined namespace).
   * @return a schema key or <code>null</code>
   *         if there is no schema with such a name in the specified name space.
   *
   * @exception NdServerException can be thrown in case of schema retrieval errors.
   */

  public String findSchemaKey(String namespace, String schemaName) throws NdServerException;

  /**
   * Registers a schema. The method is intended for use by generators.
   *
   * @param schemaKey - schema key.
   * @param schemaName - schema name.
   * @param namespace - namespace.
   *
   * @exception NdServerException can be thrown in case of
   * schema registration errors.
   */

  public void registerSchema(String schemaKey, String schemaName, String namespace) throws NdServerException;

  /**
   * Gets the type descriptor array
   * registered under the java class name.
   *
   * @param javaTypeName - a java class name for which the type descriptors must be returned.
   *
   * @return an array of type descriptors registered under the java class name.
   */

  public QName[] getRegisteredType(String javaTypeName);

}
