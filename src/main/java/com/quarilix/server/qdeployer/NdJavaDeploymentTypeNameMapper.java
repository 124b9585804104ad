package com.quarilix.server.qdeployer;

import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java5.JavaTypeDescriptor;

/** 
 *  Used to map java type names into deployer type names.
 */
public class NdJavaDeploymentTypeNameMapper implements NdDeploymentTypeNameMapper {

    /**
     * Set once in the constructor and read by getDeploymentTypeName and by subclasses through
     * getConfig().
     */
    private NdDeploymentValueMapperConfig config;

    private static final String JAVA_LANG_PACKAGE = "java.lang";

   /** 
    * Constructor.
    * <MT>Mod Threaded</MT>
 
    * @param config Configuration.
    */
    public NdJavaDeploymentTypeNameMapper(NdDeploymentValueMapperConfig config) {
        this.config = config;
    }

   /** 
    * Returns the short version of a type name by stripping off the "java.lang" package if necessary.
    * <MT>Stateless</MT>
    * 
    * @param typeName Long type name.
    * return The short type name.
    */
    protected static String getShortTypeName(String typeName) {
        // Only names whose package is exactly "java.lang" are shortened. Any other name is
        // returned as given.
        if (JAVA_LANG_PACKAGE.equals(NdBeanInfo.getPackageName(typeName))) {
            // The + 1 also drops the dot after the package. For example, "java.lang.String" loses
            // its first 10 characters and becomes "String".
            typeName = typeName.substring(JAVA_LANG_PACKAGE.length() + 1);
        }       
        return typeName;
    }

    /** 
    * Returns the configuration.
    * <MT>Stateless</MT>
    * 
    * @return Configuration.
    */
    protected final NdDeploymentValueMapperConfig getConfig() {
        return config;
    }

   /** 
    * Returns the name of the deployment type for the given value.
    * <MT>Stateless</MT>
    * 
    * @param value Value.
    * return Deployment type name for the value.
    */
    @Override
    public String getDeploymentTypeName(Object value) {
        String result;
        // Only a Class value is passed through NdJavaTypes.getUnboxedType, and only when the
        // config asks for native types. All other values are named exactly as getBoxedTypeName
        // names them.
        if (config.getUseNativeTypesForPrimitiveValues() &&
            value instanceof Class) {
              result = getBoxedTypeName(NdJavaTypes.getUnboxedType((Class)value)); 
        } else {
            result = getBoxedTypeName(value);
        }
        return result;
    }

   /** 
    * Returns the boxed name of the deployment type for the given value.
    * <MT>Stateless</MT>
    * 
    * @param value Value.
    * return Boxed deployment type name for the value.
    */
    @Override
    public String getBoxedTypeName(Object value) {
        String result;
        if (value instanceof JavaTypeDescriptor) {
            result = ((JavaTypeDescriptor)value).
                getShortJavaTypeName(JAVA_LANG_PACKAGE);
        } else {
            // Any value other than a JavaTypeDescriptor must be a Class. Other objects throw
            // ClassCastException here, and null gets through the cast but throws
            // NullPointerException at isArray().
            Class javaClass = (Class)value;
            // If a java class is an array, we must construct the type name manually,
            // because java reflection gives us the encoded binary name format.
            if (javaClass.isArray()) {
                // Counts the array dimensions down to the innermost non-array class. For
                // String[][].class, getName() gives "[[Ljava.lang.String;", while this gives a
                // count of 2 and "String[][]".
                int componentCount = 1;
                Class componentClass = javaClass.getComponentType();
                while (componentClass.isArray()) {
                    ++componentCount;
                    componentClass = componentClass.getComponentType();
                }
                result = getShortTypeName(componentClass.getName());
                for (int i = 0; i < componentCount; i++) {
                    result += "[]";
                }
            } else {
                result = getShortTypeName(javaClass.getName());
            }
        }
        return result;
    }
}
