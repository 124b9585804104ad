package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.RulesObjectWriter;
import com.quarilix.engines.rules.TaggedObjectWriter;
import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalMethodSignatureDescriptor;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.util.NdSerializationException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes external classes, methods and properties as tagged references. Each form begins with a
 * negative tag followed by the data that form carries. The tag chosen and the fields after it make
 * up the stream layout, so any change here is a format change.
 */
public class ExternalObjectReferenceWriter extends TaggedObjectWriter implements RulesObjectWriter, NdServerRulesSerializationVersionInfo {

    private static final int ACCESS_NONE = 1;
    private static final int ACCESS_READ = 2;
    private static final int ACCESS_WRITE = 3;

    private static final int ACCESS_ZERO = 0;
    private static final int ACCESS_DEFAULT = 1;

    /**
     * Mapper which is used when looking up methods of external classes.
     */
    private NdExternalClassMapper classMapper;


    /**
     * Get the major format version number supported by this object writer.
     *
     * @return the major format version number supported by this object writer.
     */
    @Override
    public int getMajorVersion() {
        // A header built by NdServerRulesSerializationHeader.create with this object as version
        // info records 1 as the major and 0 as the minor version.
        return 1;
    }


    /**
     * Get the minor format version number supported by this object writer.
     *
     * @return the minor format version number supported by this object writer.
     */
    @Override
    public int getMinorVersion() {
        return 0;
    }


    /**
     * [HELPER] Write an NdExternalMethod converted enumeration method into the output stream stream, based on the specified enumeration class.
     *
     * @param enumerationClass the enumeration class of the enumeration method.
     * @param enclosingClass the enclosing external class from which the enumeration method is derived (which may be the same as the enumeration class).
     * @param enumerationMethod the external method (returned from the object model in some form).
     * @param enumerationMethodDesc the method signature descriptor for the enumeration method.
     * @return the enumeration method which was found to apply, or <CODE>null</CODE> if none applies.
     */
    private NdExternalMethod writeEnumerationMethod(NdExternalEnumerationClass enumerationClass,
            NdExternalClass enclosingClass, NdExternalMethod enumerationMethod, NdExternalMethodSignatureDescriptor enumerationMethodDesc)
            throws IOException {

        // The next method is tested before hasNext, and at most one tag is written. If neither
        // matches, nothing is written and null tells the caller to try another form.
        NdExternalMethod lastCheckedMethod = null;

        // Test for specific enumeration class methods
        //
        NdExternalMethod nextElementMethod = enumerationClass.getNextMethod();
        if (nextElementMethod != null) {
            if (enumerationMethodDesc.equals(NdExternalMethodSignatureDescriptor.createDescriptor(nextElementMethod))) {
                lastCheckedMethod = nextElementMethod;

                // No method name or parameter types follow. The tag plus the enclosing class's
                // implementation class is all this form carries, which is why enclosingClass may
                // differ from enumerationClass.
                putTag(-49, enumerationMethod);
                putJavaSerializable(enclosingClass.getImplementationClass());
            }
        }

        if (lastCheckedMethod == null) {
            NdExternalMethod hasNextElementMethod = enumerationClass.getHasNextMethod();
            if (hasNextElementMethod != null) {
                if (enumerationMethodDesc.equals(NdExternalMethodSignatureDescriptor.createDescriptor(hasNextElementMethod))) {
                    lastCheckedMethod = hasNextElementMethod;

                    putTag(-50, enumerationMethod);
                    putJavaSerializable(enclosingClass.getImplementationClass());
                }
            }
        }

        return lastCheckedMethod;
    }


    /**
     * [HELPER] Determine whether or not the specified external property supports the specified access method, given a signature description.
     *
     * @param externalProperty the external property to be tested for method access.
     * @param externalMethodSignatureDescriptor the method signature descriptor which specifies the required method access method semantics.
     * @param isNonVoidReturnMethod is <CODE>true</CODE> if the method returns values, <CODE>false</CODE> otherwise.
     * @return the direction (read/write or none) which the specifed external property supports for the specified method signature.
     */
    private int propertyAccessKind(NdExternalProperty externalProperty, NdExternalMethodSignatureDescriptor externalMethodSignatureDescriptor,
            boolean isNonVoidReturnMethod) {

        // Stays ACCESS_NONE and is returned as such when neither accessor matches the descriptor.
        int result = ACCESS_NONE;

        // Test for read access first - this has priority for non-void methods
        //
        if (isNonVoidReturnMethod) {
            NdExternalMethod externalMethod = externalProperty.getReadMethod();
            if (externalMethod != null) {
                if (externalMethodSignatureDescriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(externalMethod))) {
                    result = ACCESS_READ;
                }
            }
        }

        // Test for write access next if appropriate
        //
        if (result == ACCESS_NONE) {
            NdExternalMethod externalMethod = externalProperty.getWriteMethod();
            if (externalMethod != null) {
                if (externalMethodSignatureDescriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(externalMethod))) {
                    result = ACCESS_WRITE;
                }
            }
        }

        return result;
    }

    /**
     * [HELPER] Write an NdExternalMethod converted property style method into the output stream stream, based on the specified external class and
     * method signature.
     *
     * @param externalMethod the external method (returned from the object model in some form).
     * @param methodName the name of the method which has been constructed for this external method.
     * @param methodParameterTypes the array of java types which have been constructed describing the parameter types of the external method.
     * @param enclosingClass the enclosing external class from which the enumeration method is derived.
     * @param externalMethodSignatureDescriptor the method signature descriptor which is to be used directly for matching purposes.
     */
    private void writeMethodAsProperty(NdExternalMethod externalMethod, String methodName, NdExternalTypeDescriptor[] methodParameterTypes,
            NdExternalClass enclosingClass, NdExternalMethodSignatureDescriptor externalMethodSignatureDescriptor)
            throws IOException, NdSerializationException {

        // Static methods are matched only against static properties, and instance methods only
        // against instance properties.
        NdExternalProperty[] properties;
        if (externalMethod.isStatic()) {
            properties = enclosingClass.getDeclaredStaticProperties();
        } else {
            properties = enclosingClass.getDeclaredProperties();
        }

        boolean isNonVoidReturnMethod = !externalMethod.getReturnType().equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID);

        NdExternalProperty externalProperty = null;
        boolean isReadAccessKind = false;
        // Properties are checked in declaration order, and the first match, read or write, wins.
        // Reordering the declared properties can change which property is written.
        for (int indexProperty = 0, countProperties = properties.length; indexProperty < countProperties; ++indexProperty) {
            int accessKind = propertyAccessKind(properties[indexProperty], externalMethodSignatureDescriptor, isNonVoidReturnMethod);
            if (accessKind == ACCESS_READ) {
                externalProperty = properties[indexProperty];
                isReadAccessKind = true;
                break;
            } else if (accessKind == ACCESS_WRITE) {
                // The first matching property wins, whether it matches by read or by write method
                //
                externalProperty = properties[indexProperty];
                isReadAccessKind = false;
                break;
            }
        }

        // The value property is a fallback for instance methods only, tried after all declared
        // properties.
        if (externalProperty == null) {
            if (!externalMethod.isStatic()) {
                NdExternalValueProperty valueProperty = enclosingClass.getDeclaredValueProperty();
                if (valueProperty != null) {
                    int accessKind = propertyAccessKind(valueProperty, externalMethodSignatureDescriptor, isNonVoidReturnMethod);
                    if (accessKind == ACCESS_READ) {
                        externalProperty = valueProperty;
                        isReadAccessKind = true;
                    } else if (accessKind == ACCESS_WRITE) {
                        externalProperty = valueProperty;
                        isReadAccessKind = false;
                    }
                }
            }
        }

        // No form applied. The message carries the class name, the method name and the parameter
        // count as text, e.g. "2" for a two-argument method.
        if (externalProperty == null) {
            throw new NdSerializationException(NdStrings.formatThree("ExternalMethodSerializationFailure", enclosingClass.getName(), methodName,
                    Integer.toString(methodParameterTypes.length)));
        }

        // If we found a matching read method or write method, encode as a property
        //
        putTag(-48, externalMethod);
        writeExternalProperty(externalProperty);
        putBoolVal(isReadAccessKind);
    }

    /**
     * Construct an ExternalObjectReferenceWriter for writing external object reference objects to an output stream.
     *
     * @param os the output stream which the external object reference objects are to be written to.
     * @param externalClassMapper the mapper which is used when looking up methods of external classes.
     * @exception java.io.IOException if a low level I/O error occurs.
     * @exception com.quarilix.util.NdSerializationException if a serialization error occurs.
     */
    public ExternalObjectReferenceWriter(OutputStream os, NdExternalClassMapper externalClassMapper)
            throws IOException, NdSerializationException {
        super(os);

        this.classMapper = externalClassMapper;
    }

    /**
     * Write the specified object.
     * For objects which represent instances of external classes, methods, or properties, this specifies
     * that the equivalent java class, method, or property is to be used.
     * All other objects are handed to the base class.
     *
     * @param obj the object to be serialized.
     * @exception java.io.IOException for I/O errors.
     * @exception com.quarilix.util.NdSerializationException if a serialization error occurs.
     */
    @Override
    public void putJavaObject(Object obj) throws IOException, NdSerializationException {
        // Checks run in this order, so an object of several of these kinds is written by the first
        // that matches. Null matches none and goes to the base class.
        if (obj instanceof NdExternalClass) {
            writeExternalClass((NdExternalClass) obj);
        } else if (obj instanceof NdExternalMethod) {
            writeExternalMethod((NdExternalMethod) obj);
        } else if (obj instanceof NdExternalProperty) {
            writeExternalProperty((NdExternalProperty) obj);
        } else {
            super.putJavaObject(obj);
        }
    }

    /**
     * Write an NdExternalClass implementation object.
     *
     * @param externalClass the external class to be written to the output stream.
     * @exception java.io.IOException if a low level I/O error occurs.
     * @exception com.quarilix.util.NdSerializationException if a serialization error occurs.
     */
    public void writeExternalClass(NdExternalClass externalClass) throws IOException, NdSerializationException {
        // For null only the tag is written. Otherwise the implementation class follows it.
        putTag(-46, externalClass);
        if (externalClass != null) {
            putJavaSerializable(externalClass.getImplementationClass());
        }
    }

    /**
     * Write an NdExternalMethod implementation object.
     *
     * @param externalMethod the external method object to be written to the output stream.
     * @exception java.io.IOException if a low level I/O error occurs.
     * @exception com.quarilix.util.NdSerializationException if a serialization error occurs.
     */
    public void writeExternalMethod(NdExternalMethod externalMethod)
            throws IOException, NdSerializationException {
        // Forms are tried in a fixed order: lookup by name and types, enumeration methods,
        // collection methods, the collection's enumeration class, and then properties. The first
        // one that applies writes the method.
        if (externalMethod != null) {
            NdExternalClass enclosingClass = externalMethod.getDeclaringClass();
            String methodName = externalMethod.getName();
            NdExternalParameter[] methodParameters = externalMethod.getParameters();
            NdExternalTypeDescriptor[] methodParameterTypes = new NdExternalTypeDescriptor[methodParameters.length];
            for (int indexParameter = 0; indexParameter < methodParameters.length; ++indexParameter) {
                methodParameterTypes[indexParameter] = methodParameters[indexParameter].getType();
            }

            // First see if the method can be resolved by name and signature - if so, encode it using the standard form
            //
            NdExternalMethod lookupEnclosingMethod = null;
            try {
                // A hit with a different return type, an ambiguous match or no match all fall
                // through to the descriptor-based forms instead of failing.
                lookupEnclosingMethod = enclosingClass.lookupMethod(this.classMapper, methodName, methodParameterTypes);

                // If the method return type is not identical, then treat this as a failure and go on...
                //
                if (lookupEnclosingMethod != null) {
                    if (!lookupEnclosingMethod.getReturnType().equals(externalMethod.getReturnType())) {
                        lookupEnclosingMethod = null;
                    }
                }
            } catch (NdAmbiguousMethodException ex) {
                lookupEnclosingMethod = null;
            } catch (NoSuchMethodException nsme) {
                lookupEnclosingMethod = null;
            }

            if (lookupEnclosingMethod != null) {
                // Encode the external method using the default explicit form
                //
                putTag(-47, externalMethod);
                putJavaSerializable(enclosingClass.getImplementationClass());
                putString(methodName);
                putJavaSerializable(methodParameterTypes);
            } else {
                // Only construct the method descriptor now (it is not needed for the default explicit form)
                //
                NdExternalMethodSignatureDescriptor externalMethodSignatureDescriptor =
                        NdExternalMethodSignatureDescriptor.createDescriptor(methodName, methodParameterTypes);

                // Otherwise, we may be able to resolve a signature descriptor variant which is relative to the enclosing class
                //
                NdExternalMethod lastCheckedMethod = null;

                // A class that is both an enumeration class and a collection class has its
                // enumeration methods tried first.
                if (enclosingClass instanceof NdExternalEnumerationClass) {
                    // Try enumeration methods first
                    //
                    lastCheckedMethod = writeEnumerationMethod((NdExternalEnumerationClass) enclosingClass, enclosingClass, externalMethod,
                            externalMethodSignatureDescriptor);
                }

                if (lastCheckedMethod == null) {
                    if (enclosingClass instanceof NdExternalCollectionClass) {
                        // Try collection methods next
                        //
                        NdExternalCollectionClass enclosingCollectionClass = (NdExternalCollectionClass) enclosingClass;

                        // Test for specific collection class methods
                        //
                        NdExternalIndexedProperty isContainedProperty = enclosingCollectionClass.getIsContainedProperty();
                        if (isContainedProperty != null) {
                            // lastCheckedMethod doubles as the match flag. It is reset to null on
                            // a mismatch so the next checks still run.
                            lastCheckedMethod = isContainedProperty.getReadMethod();

                            if (externalMethodSignatureDescriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(lastCheckedMethod))) {
                                putTag(-51, externalMethod);
                                putJavaSerializable(enclosingClass.getImplementationClass());
                            } else {
                                lastCheckedMethod = null;
                            }
                        }

                        if (lastCheckedMethod == null) {
                            NdExternalMethod enumerationMethod = enclosingCollectionClass.getEnumerationMethod();
                            if (enumerationMethod != null) {
                                if (externalMethodSignatureDescriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(enumerationMethod))) {
                                    lastCheckedMethod = enumerationMethod;

                                    // Like -51, this carries only the tag and the implementation
                                    // class.
                                    putTag(-52, externalMethod);
                                    putJavaSerializable(enclosingClass.getImplementationClass());
                                }
                            }
                        }

                        if (lastCheckedMethod == null) {
                            // Try enumeration methods of the enumeration class too
                            //
                            NdExternalEnumerationClass enumerationClass = enclosingCollectionClass.getEnumerationClass();
                            if (enumerationClass != null) {
                                // enclosingClass is passed as the class to write, so the tag is
                                // followed by the collection's implementation class, not the
                                // enumeration class's.
                                lastCheckedMethod = writeEnumerationMethod(enumerationClass, enclosingClass, externalMethod,
                                        externalMethodSignatureDescriptor);
                            }
                        }
                    }
                }

                if (lastCheckedMethod == null) {
                    // Last chance - search properties for read or write accessors to handle this method
                    //
                    writeMethodAsProperty(externalMethod, methodName, methodParameterTypes, enclosingClass, externalMethodSignatureDescriptor);
                }
            }
        } else {
            // A null method is written as tag -47 alone, with nothing after it.
            putTag(-47, externalMethod);
        }
    }

    /**
     * Write an external propery object.
     *
     * @param externalProperty the external property object to be written to the output stream.
     * @exception java.io.IOException if a low level I/O error occurs.
     * @exception com.quarilix.util.NdSerializationException if a serialization error occurs.
     */
    public void writeExternalProperty(NdExternalProperty externalProperty)
            throws IOException, NdSerializationException {
        // Null is written as tag -53 with no fields after it.
        if (externalProperty == null) {
            // write an explicit null external property reference
            //
            putTag(-53, externalProperty);
        } else {
            // Value properties always use the -54 form, even when declared in a collection class.
            if (externalProperty instanceof NdExternalValueProperty) {
                writeValueProperty((NdExternalValueProperty) externalProperty);
            } else {
                boolean isContainedProperty = false;

                NdExternalClass enclosingClass = externalProperty.getDeclaringClass();
                if (enclosingClass instanceof NdExternalCollectionClass) {
                    NdExternalCollectionClass enclosingCollectionClass = (NdExternalCollectionClass) enclosingClass;

                    // Test for specific collection class properties
                    //
                    NdExternalIndexedProperty enclosingClassIsContainedProperty = enclosingCollectionClass.getIsContainedProperty();
                    if (enclosingClassIsContainedProperty != null) {
                        // See if the property has the same read signature as the collection class isContained property
                        //
                        NdExternalMethod readMethod = externalProperty.getReadMethod();
                        if (readMethod != null) {
                            NdExternalMethodSignatureDescriptor externalMethodSignatureDescriptor =
                                    NdExternalMethodSignatureDescriptor.createDescriptor(readMethod);
                            NdExternalMethodSignatureDescriptor isContainedMethodSignatureDescriptor =
                                    NdExternalMethodSignatureDescriptor.createDescriptor(enclosingClassIsContainedProperty.getReadMethod());
                            // A property whose read signature equals that of the collection's
                            // isContained read method is written as tag -55 plus the class,
                            // without its name.
                            if (externalMethodSignatureDescriptor.equals(isContainedMethodSignatureDescriptor)) {
                                putTag(-55, externalProperty);
                                putJavaSerializable(enclosingClass.getImplementationClass());

                                isContainedProperty = true;
                            }
                        }
                    }
                }

                if (!isContainedProperty) {
                    // Encode the external property using the default explicit form
                    //
                    putTag(-53, externalProperty);
                    if (externalProperty != null) {
                        putJavaSerializable(enclosingClass.getImplementationClass());
                        putString(externalProperty.getName());
                        putBoolVal(externalProperty.isStatic());
                    }
                }
            }
        }
    }

    /**
     * Write an external value propery object.
     *
     * @param externalValueProperty the external value property object to be written to the output stream.
     * @exception java.io.IOException if a low level I/O error occurs.
     * @exception com.quarilix.util.NdSerializationException if a serialization error occurs.
     */
    public void writeValueProperty(NdExternalValueProperty externalValueProperty)
            throws IOException, NdSerializationException {
        // Tag -54, then the declaring class's implementation class. For null only the tag is
        // written.
        putTag(-54, externalValueProperty);
        if (externalValueProperty != null) {
            putJavaSerializable(externalValueProperty.getDeclaringClass().getImplementationClass());
        }
    }
}
