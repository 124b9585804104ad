package com.quarilix.server.qdeployer;

/**
 * Interface for mappers that determine the type name 
 * given either an NdTypeInfo or a Class. 
 *
 */

public interface NdDeploymentTypeNameMapper {
	
	/**
	 * The descriptor is untyped; the Java implementation accepts a Class or a JavaTypeDescriptor.
	 */
	public String getDeploymentTypeName (Object javaTypeDescriptor);

	/**
	 * Used when the array type is contained within an array or a collection. 
	 * E.g. Object[] is contained in Object[][] (array) or in List<Object[]> (java.util.List). 
	 * In either case the naming conventions are different than if the type is used as the array element type 
	 * as in NdTypeInfo.getShortJavaType.
	 */
	public String getBoxedTypeName (Object javaTypeDescriptor);
}
