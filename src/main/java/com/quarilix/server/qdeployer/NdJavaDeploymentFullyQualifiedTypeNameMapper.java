package com.quarilix.server.qdeployer;

import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.java5.JavaTypeDescriptor;

/**
 * Returns Java fully qualified type names.
 * <p/>
 * For a JavaTypeDescriptor, the name is taken from JavaTypeDescriptor.getJavaTypeName instead of Class.getName.
 */
public class NdJavaDeploymentFullyQualifiedTypeNameMapper extends NdJavaDeploymentTypeNameMapper {
    public NdJavaDeploymentFullyQualifiedTypeNameMapper(NdDeploymentValueMapperConfig config) {
        super(config);
    }

    /**
     * Returns the type name of the passed representation object.  Non-array classes use their fully
     * qualified name.  Arrays use the short name of the element type followed by one <code>[]</code>
     * per dimension.
     *
     * @param typeObj The type to get the name of (can be a Class or JavaTypeDescriptor).
     * @return The type name as a string.
     */
    @Override
    public String getBoxedTypeName(Object typeObj) {
        String typeName;
        if (typeObj instanceof JavaTypeDescriptor) {
            JavaTypeDescriptor type = (JavaTypeDescriptor) typeObj;
            typeName = type.getJavaTypeName();
        } else {
            Class type = (Class) typeObj;
            if (type.isArray()) {
                int numDims = 1;
                Class elementType = type.getComponentType();
                while (elementType.isArray()) {
                    elementType = elementType.getComponentType();
                    numDims++;
                }
                typeName = getShortTypeName(elementType.getName());
                for (int i = 0; i < numDims; i++)
                    typeName += "[]";
            } else {
                typeName = type.getName();
            }
        }
        return typeName;
    }
}
