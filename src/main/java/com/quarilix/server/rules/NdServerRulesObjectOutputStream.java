/*
 * Serializes rule data through an ObjectOutputStream subclass that writes its own int tag before
 * each value, so strings, arrays, externalizable objects and external class, method and property
 * references can be written compactly and referred back to by handle. writeJavaObject dispatches
 * on runtime type. Each custom path writes a negative tag and registers a handle numbered by its
 * table's current size; later writes of an equal value emit a back-reference tag plus that number.
 * Arrays and externalizables that standard serialization has already passed through replaceObject
 * are tracked in writtenObjects and routed back to the standard tagged path. finish appends the
 * collected engine nodes, flushes, and clears every table so the stream can start a new batch.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdRulesObjectOutputStream;
import com.quarilix.engines.rules.NdRulesSerializationVersionInfo;
import com.quarilix.engines.rules.expressions.NdExpression;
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
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSerializableValue;
import com.quarilix.util.NdSystemProperties;

import java.io.Externalizable;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each handle table numbers its entries separately, from 0, in the order they are first written;
 * the numbers in back-reference tags are positions in that order.
 */
public class NdServerRulesObjectOutputStream extends NdRulesObjectOutputStream
        implements NdRulesSerializationVersionInfo, NdServerRulesSerializationVersionInfo {
    private static final int SET_FLAG = 1;
    private static final int CLEAR_FLAG = 0;
    /**
     * The getters hand out these live collections. Only engineNodesList is written, by
     * writeEngineNodes during finish, one entry per element in Vector order.
     */
    private Hashtable engineNodesTable;
    private Vector engineNodesList;
    /**
     * True from initState until finish starts writing the engine nodes; reported through
     * isRegistering.
     */
    private boolean registering;
    /**
     * Maps each NdSerializableValue seen by replaceObject to the first equal instance, so equal
     * values are serialized as one shared object.
     */
    private NdHashMap valueCache;
    /**
     * Objects already passed through replaceObject. Arrays and externalizables found here are
     * written with the standard tagged path instead of getting a custom handle.
     */
    private NdHashMap writtenObjects;
    /**
     * Maps an Externalizable to its handle number, assigned in writeUntaggedExternalizable. Used
     * for -19 back-references and for the ExternalizableRef replacement.
     */
    private NdHashMap externalizableHandles;
    /**
     * Keyed by ArrayKey, so an Object[] with the same component type and matching elements reuses
     * the handle of an earlier array, even when it is a different instance.
     */
    private NdHashMap arrayHandles;
    /**
     * Maps a string to its handle number; writeString emits -8 plus this number for a repeated
     * string.
     */
    private NdHashMap stringHandles;
    /**
     * Maps a class to its ClassDescriptor, whose handleIndex is the map size at registration.
     * Membership here stops a class descriptor from being written twice.
     */
    private NdHashMap descriptorHandles;
    private NdExternalClassMapper classMapper;
    /**
     * Read once per batch in initState; selects writeUTF over the helper for string bodies.
     */
    private boolean utfStrings;
    /**
     * The kinds accessorKindFor returns and its callers test.
     */
    private static final int NO_ACCESSOR = 1;
    private static final int READ_ACCESSOR = 2;
    private static final int WRITE_ACCESSOR = 3;

    /**
     * Unwraps nested array types down to the element type at the bottom; for example, String[][]
     * yields String[] and then String.
     */
    private static Class innermostComponentType(Class arrayType) {
        Class componentType = arrayType.getComponentType();
        if (componentType.isArray()) {
            componentType = innermostComponentType(componentType);
        }
        return componentType;
    }

    /**
     * Resets every handle table and cache, so numbering restarts at 0. It is called by the
     * constructor and again at the end of finish, so handles never refer back across a finish.
     */
    private void initState() {
        engineNodesTable = new Hashtable();
        engineNodesList = new Vector();
        valueCache = new NdHashMap();
        writtenObjects = new NdHashMap();
        externalizableHandles = new NdHashMap();
        arrayHandles = new NdHashMap();
        stringHandles = new NdHashMap();
        descriptorHandles = new NdHashMap();
        registering = true;
        utfStrings = NdSystemProperties.getBooleanSystemProperty("nd.useUTFStringSerialization", false);
    }

    /**
     * Tries the enumeration's next method first, then its hasNext method, comparing signature
     * descriptors. On a match it writes -12 or -13 followed by externalClass, which may be a
     * collection class rather than the enumeration itself. Returns the matched method, or null
     * having written nothing.
     */
    private NdExternalMethod writeEnumerationAccessor(NdExternalEnumerationClass externalEnumeration,
                                                      NdExternalClass externalClass, NdExternalMethod externalMethod,
                                                      NdExternalMethodSignatureDescriptor descriptor) throws IOException {
        NdExternalMethod methodFound = null;
        NdExternalMethod nextMethod = externalEnumeration.getNextMethod();
        if ((nextMethod != null) && (descriptor
                .equals(NdExternalMethodSignatureDescriptor.createDescriptor(nextMethod)))) {
            methodFound = nextMethod;
            writeTag(-12, externalMethod);
            writeUntaggedExternalClass(externalClass);
        }
        if (methodFound == null) {
            NdExternalMethod hasNextMethod = externalEnumeration.getHasNextMethod();
            if ((hasNextMethod != null) && (descriptor
                    .equals(NdExternalMethodSignatureDescriptor.createDescriptor(hasNextMethod)))) {
                methodFound = hasNextMethod;
                writeTag(-13, externalMethod);
                writeUntaggedExternalClass(externalClass);
            }
        }
        return methodFound;
    }

    // Returns NO_ACCESSOR if no accessor matches, READ_ACCESSOR for the read method,
    // WRITE_ACCESSOR for the write method.
    private int accessorKindFor(NdExternalProperty property,
                                NdExternalMethodSignatureDescriptor descriptor, boolean readable) {
        // The read method is tested only when readable is true, and the write method only when the
        // read method did not match, so a read match takes precedence.
        int accessorKind = NO_ACCESSOR;
        if (readable) {
            NdExternalMethod readMethod = property.getReadMethod();
            if ((readMethod != null) && (descriptor
                    .equals(NdExternalMethodSignatureDescriptor.createDescriptor(readMethod)))) {
                accessorKind = READ_ACCESSOR;
            }
        }
        if (accessorKind == NO_ACCESSOR) {
            NdExternalMethod writeMethod = property.getWriteMethod();
            if ((writeMethod != null) && (descriptor
                    .equals(NdExternalMethodSignatureDescriptor.createDescriptor(writeMethod)))) {
                accessorKind = WRITE_ACCESSOR;
            }
        }
        return accessorKind;
    }

    /**
     * This is the last fallback of writeExternalMethod: it finds a property whose read or write
     * method has the same signature descriptor as the method. Static methods search the declared
     * static properties; instance methods search the declared properties and then the class's
     * value property. It writes -11, the property, and a boolean that is true for a read-method
     * match and false for a write-method match.
     */
    private void writePropertyBackedMethod(NdExternalMethod externalMethod, String methodName,
                                           NdExternalTypeDescriptor[] parameterTypes,
                                           NdExternalClass externalClass,
                                           NdExternalMethodSignatureDescriptor descriptor) throws IOException {
        NdExternalProperty propertyFound = null;
        NdExternalProperty[] propertyList = externalMethod.isStatic() ? externalClass
                .getDeclaredStaticProperties()
                : externalClass.getDeclaredProperties();
        // True only when the method returns something other than void, so a void method such as a
        // setter is never matched against a read method.
        boolean readAccessorFound = externalMethod.getReturnType()
                .equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID) ? false : true;
        boolean writeAccessorFound = false;
        // The first property in declared order that matches wins; later properties are not
        // examined.
        for (int i = 0, n = propertyList.length; i < n; i++) {
            int accessorKind = accessorKindFor(propertyList[i], descriptor, readAccessorFound);
            if (accessorKind == READ_ACCESSOR) {
                propertyFound = propertyList[i];
                writeAccessorFound = true;
                break;
            }
            if (accessorKind == WRITE_ACCESSOR) {
                propertyFound = propertyList[i];
                writeAccessorFound = false;
                break;
            }
        }
        // The value property is consulted only for instance methods, and only after no declared
        // property matched.
        if ((propertyFound == null) && (!externalMethod.isStatic())) {
            NdExternalValueProperty valueProperty = externalClass.getDeclaredValueProperty();
            if (valueProperty != null) {
                int accessorKind = accessorKindFor(valueProperty, descriptor, readAccessorFound);
                if (accessorKind == READ_ACCESSOR) {
                    writeAccessorFound = true;
                    propertyFound = valueProperty;
                } else if (accessorKind == WRITE_ACCESSOR) {
                    writeAccessorFound = false;
                    propertyFound = valueProperty;
                }
            }
        }
        // Reached when no lookup, enumeration, collection or property match exists, so the method
        // has no encoding.
        if (propertyFound == null) {
            throw new NotSerializableException(NdStrings
                    .formatThree("ExternalMethodSerializationFailure",
                            externalClass.getName(), methodName,
                            Integer.toString(parameterTypes.length)));
        }
        writeTag(-11, externalMethod);
        writeExternalProperty(propertyFound);
        writeBoolean(writeAccessorFound);
    }

    /**
     * Writes the node count followed by each node through writeJavaObject, so nodes get the same
     * handle and back-reference treatment as any other value. An empty list writes just 0.
     */
    private void writeEngineNodes() throws IOException {
        int engineNodeCount = this.engineNodesList.size();
        writeInt(engineNodeCount);
        for (int i = 0; i < engineNodeCount; i++) {
            Object engineNodeObject = this.engineNodesList.elementAt(i);
            writeJavaObject(engineNodeObject);
        }
    }

    /**
     * Per-class record written under tag -22: class name, serialVersionUID, and the superclass
     * only if it passes the Externalizable check.
     */
    private static final class ClassDescriptor {
        public final Class classType;
        public final long serialVersionUid;
        public final Class superType;
        public final int handleIndex;

        public ClassDescriptor(Class classType, long serialVersionUid, Class superType, int handleIndex) {
            this.classType = classType;
            this.serialVersionUid = serialVersionUid;
            this.superType = superType;
            this.handleIndex = handleIndex;
        }
    }

    /**
     * ObjectStreamClass.lookup returns null for a class that is not Serializable, which becomes
     * NotSerializableException here. handleIndex is the map size before insertion, so it is 0 for
     * the first class registered.
     */
    private ClassDescriptor lookupClassDescriptor(Class classType) throws IOException {
        ObjectStreamClass streamClass = ObjectStreamClass.lookup(classType);
        if (streamClass == null) {
            throw new NotSerializableException(
                    NdStrings.formatOne("ClassNotSerializable", classType.getName()));
        }
        long serialVersionUid = streamClass.getSerialVersionUID();
        Class superType = classType.getSuperclass();
        if (!NdBaseObject.isAssignableFrom(Externalizable.class, superType)) {
            superType = null;
        }
        ClassDescriptor descriptor = new ClassDescriptor(classType, serialVersionUid, superType,
                descriptorHandles.size());
        descriptorHandles.put(classType, descriptor);
        return descriptor;
    }

    /**
     * Writes descriptors from subclass to superclass. For B extends A where both pass the
     * Externalizable check, B's descriptor is written first, then A's through the recursive call.
     * A class already in descriptorHandles writes nothing, and its superclasses are skipped too,
     * because the recursion only happens on first registration.
     */
    private void registerExternalizableDescriptor(Class classType) throws IOException {
        if (!NdBaseObject.isAssignableFrom(Externalizable.class, classType)) {
            throw new NotSerializableException(
                    NdStrings.formatOne("ClassNotExternalizable", classType.getName()));
        }
        if (((ClassDescriptor) descriptorHandles.get(classType)) == null) {
            ClassDescriptor descriptor = lookupClassDescriptor(classType);
            writeTag(-22, descriptor);
            writeClassDescriptor(descriptor);
            if (descriptor.superType != null) {
                registerExternalizableDescriptor(descriptor.superType);
            }
        }
    }

    /**
     * A superclass that is absent is written as a null string, which is the -1 marker from
     * writeString.
     */
    private void writeClassDescriptor(ClassDescriptor descriptor) throws IOException {
        writeString(descriptor.classType.getName());
        writeLong(descriptor.serialVersionUid);
        if (descriptor.superType == null) {
            writeString(null);
        } else {
            writeString(descriptor.superType.getName());
        }
    }

    /**
     * Null writes only the -1 marker. Any other object writes -2 and leaves the body to
     * NdDotNETLib.writeObjectHelper.
     */
    protected void writeTaggedJavaObject(Object javaObject) throws IOException {
        writeTag(-2, javaObject);
        if (javaObject != null) {
            NdDotNETLib.writeObjectHelper(this, javaObject);
        }
    }

    /**
     * Every tagged value starts with this int: the given code for a non-null object, or -1 for
     * null. The return value tells the caller whether a body should follow.
     */
    protected boolean writeTag(int code, Object object) throws IOException {
        if (object != null) {
            writeInt(code);
            return true;
        }
        writeInt(-1);
        return false;
    }

    /**
     * Writes the implementation class with no tag in front; callers have already written the tag
     * that identifies what follows.
     */
    protected void writeUntaggedExternalClass(NdExternalClass externalClass) throws IOException {
        NdDotNETLib.writeObjectHelper(this, externalClass.getImplementationClass());
    }

    /**
     * The handle is registered before writeExternal runs. If the object's writeExternal passes the
     * same object back to writeExternalizable, that nested write becomes a -19 back-reference
     * instead of recursing. The class name goes through writeString and so shares string handles.
     */
    protected void writeUntaggedExternalizable(Externalizable externalizable) throws IOException {
        externalizableHandles.put(externalizable, new Integer(externalizableHandles.size()));
        writeString(externalizable.getClass().getName());
        externalizable.writeExternal(this);
    }

    /**
     * Map key for array back-references. Equal keys need identical component types and
     * element-by-element matches under NdBaseObject.areIdentical, so String[] {"a"} and Object[]
     * {"a"} get different handles.
     */
    private static final class ArrayKey {
        public final Object[] elements;
        public final Class componentType;

        ArrayKey(Object[] elements) {
            this.elements = elements;
            componentType = elements != null ? elements.getClass().getComponentType() : null;
        }

        /**
         * The same reference counts as equal. Exactly one null, or differing lengths, counts as
         * unequal.
         */
        private static final boolean arrayContentsEqual(Object[] array1, Object[] array2) {
            if (array1 == array2) {
                return true;
            }
            if ((array1 == null) || (array2 == null)) {
                return false;
            }
            int length = array1.length;
            if ((length != array2.length)) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!NdBaseObject.areIdentical(array1[i], array2[i])) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Adds the component type's hash, or 0 when there is no array, to
         * NdExpression.calcObjectHashCode of the elements.
         */
        public int hashCode() {
            return (componentType != null ? componentType.hashCode() : 0) +
                    NdExpression.calcObjectHashCode(elements);
        }

        public boolean equals(Object obj) {
            boolean areEqual;
            if (obj instanceof ArrayKey) {
                areEqual = NdBaseObject.areIdentical(componentType, ((ArrayKey) obj).componentType);
                if (areEqual) {
                    areEqual = arrayContentsEqual(elements, ((ArrayKey) obj).elements);
                }
            } else {
                areEqual = false;
            }
            return areEqual;
        }
    }

    /**
     * Registers the array's handle before writing its elements. It then writes the component type
     * name through writeString, the length, and each element through writeJavaObject, so nested
     * arrays recurse into writeArray. The cast requires an Object[], and each branch of
     * writeArrayValue that calls this only does so with one.
     */
    protected void writeUntaggedArray(Object array) throws IOException {
        arrayHandles.put(new ArrayKey((Object[]) array), new Integer(arrayHandles.size()));
        writeString(array.getClass().getComponentType().getName());
        int length = Array.getLength(array);
        writeInt(length);
        for (int i = 0; i < length; i++) {
            writeJavaObject(Array.get(array, i));
        }
    }

    /**
     * enableReplaceObject(true) turns on the replaceObject hook that interns values and records
     * written objects, and it can throw SecurityException under a security manager. initState must
     * run before any write so that the tables exist.
     */
    public NdServerRulesObjectOutputStream(OutputStream out,
                                           NdExternalClassMapper classMapper)
            throws IOException, SecurityException {
        super(out);
        enableReplaceObject(true);
        this.classMapper = classMapper;
        initState();
    }

    /**
     * Dispatch order matters. An object that is both an external type and Externalizable takes the
     * external-type path, because those tests come first. Arrays not caught earlier go to
     * writeArray, and everything else falls back to writeTaggedJavaObject.
     */
    public void writeJavaObject(Object javaObject) throws IOException {
        if (javaObject == null) {
            writeInt(-1);
        } else if (javaObject instanceof String) {
            writeString((String) javaObject);
        } else if (javaObject instanceof NdExternalClass) {
            writeExternalClass((NdExternalClass) javaObject);
        } else if (javaObject instanceof NdExternalMethod) {
            writeExternalMethod((NdExternalMethod) javaObject);
        } else if (javaObject instanceof NdExternalProperty) {
            writeExternalProperty((NdExternalProperty) javaObject);
        } else if (javaObject instanceof Externalizable) {
            writeExternalizable((Externalizable) javaObject);
        } else if (javaObject.getClass().isArray()) {
            writeArray(javaObject);
        } else {
            writeTaggedJavaObject(javaObject);
        }
    }

    /**
     * The first occurrence writes -7 and the string body; repeats write -8 and the handle. For
     * example, writing "a", "b", "a" emits -7 a, -7 b, then -8 0.
     */
    public void writeString(String string) throws IOException {
        if (string == null) {
            writeInt(-1);
        } else {
            Integer index = (Integer) stringHandles.get(string);
            if (index == null) {
                writeInt(-7);
                writeUntaggedString(string);
            } else {
                writeInt(-8);
                writeInt(index.intValue());
            }
        }
    }

    /**
     * The handle is taken from the current table size before the body is written.
     */
    protected void writeUntaggedString(String string) throws IOException {
        stringHandles.put(string, new Integer(stringHandles.size()));
        if (utfStrings) {
            writeUTF(string);
        } else {
            NdDotNETLib.writeObjectHelper(this, string);
        }
    }

    /**
     * Unlike writeArray, this skips the component-type test and always uses the custom -20 form
     * for a new array.
     */
    public void writeJavaObjectArray(Object[] array) throws IOException {
        writeArrayValue(array, true);
    }

    public void writeArray(Object array) throws IOException {
        writeArrayValue(array, false);
    }

    /**
     * Checks run in this order. An array already seen by replaceObject goes to the standard tagged
     * path. Otherwise an Object[] with an equal earlier ArrayKey writes -21 and its handle. A new
     * array uses the custom -20 form when onlyAllowSupportedTypes is true, or when its innermost
     * component type is an external class, method, property, Externalizable or String. Any other
     * array goes to writeTaggedJavaObject.
     */
    private void writeArrayValue(Object array, boolean onlyAllowSupportedTypes)
            throws IOException {
        if (array != null) {
            if (!writtenObjects.containsKey(array)) {
                Integer index = (array instanceof Object[])
                        ? (Integer) arrayHandles.get(new ArrayKey((Object[]) array)) : null;
                if (index == null) {
                    if (!onlyAllowSupportedTypes) {
                        Class baseComponentType = innermostComponentType(array.getClass());
                        if (NdBaseObject.isAssignableFrom(NdExternalClass.class,
                                baseComponentType)) {
                            writeTag(-20, array);
                            writeUntaggedArray(array);
                        } else if (NdBaseObject
                                .isAssignableFrom(NdExternalMethod.class, baseComponentType)) {
                            writeTag(-20, array);
                            writeUntaggedArray(array);
                        } else if (NdBaseObject
                                .isAssignableFrom(NdExternalProperty.class, baseComponentType)) {
                            writeTag(-20, array);
                            writeUntaggedArray(array);
                        } else if (NdBaseObject
                                .isAssignableFrom(Externalizable.class, baseComponentType)) {
                            writeTag(-20, array);
                            writeUntaggedArray(array);
                        } else if (String.class.equals(baseComponentType)) {
                            writeTag(-20, array);
                            writeUntaggedArray(array);
                        } else {
                            writeTaggedJavaObject(array);
                        }
                    } else {
                        writeTag(-20, array);
                        writeUntaggedArray(array);
                    }
                } else {
                    writeTag(-21, array);
                    writeInt(index.intValue());
                }
            } else {
                writeTaggedJavaObject(array);
            }
        } else {
            writeInt(-1);
        }
    }

    /**
     * There are three outcomes. An existing handle gives -19 and the number. An object already
     * seen by replaceObject stays on the standard tagged path. A new object gives -18, its class
     * name and its writeExternal data.
     */
    public void writeExternalizable(Externalizable externalizable) throws IOException {
        if (externalizable != null) {
            Integer index = (Integer) externalizableHandles.get(externalizable);
            if (index == null) {
                if (!writtenObjects.containsKey(externalizable)) {
                    writeTag(-18, externalizable);
                    writeUntaggedExternalizable(externalizable);
                } else {
                    writeTaggedJavaObject(externalizable);
                }
            } else {
                writeTag(-19, externalizable);
                writeInt(index.intValue());
            }
        } else {
            writeInt(-1);
        }
    }

    /**
     * Writes -9 and the implementation class, or only -1 for null.
     */
    public void writeExternalClass(NdExternalClass externalClass) throws IOException {
        writeTag(-9, externalClass);
        if (externalClass != null) {
            writeUntaggedExternalClass(externalClass);
        }
    }

    /**
     * Encodes a method so it can be found again. It first looks the method up on its declaring
     * class by name and parameter types, and accepts the result only when the return type also
     * matches. Ambiguous or missing lookups are swallowed and fall through to the special cases. A
     * direct match writes -10, the class, the name, and the parameter type array through the
     * standard writeObject.
     */
    public void writeExternalMethod(NdExternalMethod externalMethod) throws IOException {
        if (externalMethod != null) {
            NdExternalClass externalClass = externalMethod.getDeclaringClass();
            String methodName = externalMethod.getName();
            NdExternalParameter[] rmp = externalMethod.getParameters();
            NdExternalTypeDescriptor[] parameterTypes = new NdExternalTypeDescriptor[rmp.length];
            for (int i = 0; i < rmp.length; i++) {
                parameterTypes[i] = rmp[i].getType();
            }
            NdExternalMethod methodFound = null;
            try {
                methodFound = externalClass
                        .lookupMethod(classMapper, methodName, parameterTypes);
                if ((methodFound != null) && (!methodFound.getReturnType()
                        .equals(externalMethod.getReturnType()))) {
                    methodFound = null;
                }
            } catch (NdAmbiguousMethodException e) {
            } catch (NoSuchMethodException e) {
            }
            if (methodFound != null) {
                writeTag(-10, externalMethod);
                writeUntaggedExternalClass(externalClass);
                writeString(methodName);
                writeObject(parameterTypes);
            } else {
                // Fallbacks run in this order: enumeration next or hasNext, the collection's
                // isContained read method (-14), the collection's enumeration method (-15),
                // accessors of the collection's enumeration class, and finally a property
                // accessor.
                NdExternalMethodSignatureDescriptor descriptor = NdExternalMethodSignatureDescriptor
                        .createDescriptor(methodName, parameterTypes);
                if (externalClass instanceof NdExternalEnumerationClass) {
                    methodFound = writeEnumerationAccessor((NdExternalEnumerationClass) externalClass,
                            externalClass, externalMethod, descriptor);
                }
                if ((methodFound == null) && (externalClass instanceof NdExternalCollectionClass)) {
                    NdExternalCollectionClass collectionClass = (NdExternalCollectionClass) externalClass;
                    NdExternalIndexedProperty isContainedProperty = collectionClass
                            .getIsContainedProperty();
                    if (isContainedProperty != null) {
                        NdExternalMethod isContainedMethod = isContainedProperty.getReadMethod();
                        if (descriptor.equals(NdExternalMethodSignatureDescriptor
                                .createDescriptor(isContainedMethod))) {
                            methodFound = isContainedMethod;
                            writeTag(-14, externalMethod);
                            writeUntaggedExternalClass(externalClass);
                        }
                    }
                    if (methodFound == null) {
                        NdExternalMethod enumerationMethod = collectionClass.getEnumerationMethod();
                        if ((enumerationMethod != null) && (descriptor.equals(
                                NdExternalMethodSignatureDescriptor.createDescriptor(enumerationMethod)))) {
                            methodFound = enumerationMethod;
                            writeTag(-15, externalMethod);
                            writeUntaggedExternalClass(externalClass);
                        }
                    }
                    if (methodFound == null) {
                        NdExternalEnumerationClass externalEnumeration = collectionClass
                                .getEnumerationClass();
                        if (externalEnumeration != null) {
                            // The collection class, not the enumeration class, is written after
                            // the -12 or -13 tag.
                            methodFound = writeEnumerationAccessor(externalEnumeration,
                                    externalClass, externalMethod,
                                    descriptor);
                        }
                    }
                }
                if (methodFound == null) {
                    writePropertyBackedMethod(externalMethod, methodName, parameterTypes,
                            externalClass, descriptor);
                }
            }
        } else {
            // Null writes only -1, since writeTag sees a null object.
            writeTag(-10, externalMethod);
        }
    }

    /**
     * A value property is delegated to writeExternalValueProperty. A property of a collection
     * class whose read method has the same signature as the collection's isContained read method
     * writes -43 and the class. Every other property writes -16, the class, its name and its
     * static flag. Null writes -1.
     */
    public void writeExternalProperty(NdExternalProperty externalProperty) throws IOException {
        if (externalProperty == null) {
            writeTag(-16, externalProperty);
        } else if (externalProperty instanceof NdExternalValueProperty) {
            writeExternalValueProperty((NdExternalValueProperty) externalProperty);
        } else {
            NdExternalIndexedProperty isContainedProperty = null;
            NdExternalClass externalClass = externalProperty.getDeclaringClass();
            if (externalClass instanceof NdExternalCollectionClass) {
                isContainedProperty = ((NdExternalCollectionClass) externalClass)
                        .getIsContainedProperty();
                if (isContainedProperty != null) {
                    NdExternalMethod readMethod = externalProperty.getReadMethod();
                    // A property without a read method can never match the isContained property.
                    if ((readMethod == null) || !NdExternalMethodSignatureDescriptor
                            .createDescriptor(readMethod).equals(
                                    NdExternalMethodSignatureDescriptor.createDescriptor(isContainedProperty
                                            .getReadMethod()))) {
                        isContainedProperty = null;
                    } else {
                        writeTag(-43, externalProperty);
                        writeUntaggedExternalClass(externalClass);
                    }
                }
            }
            if (isContainedProperty == null) {
                writeTag(-16, externalProperty);
                if (externalProperty != null) {
                    writeUntaggedExternalClass(externalClass);
                    writeString(externalProperty.getName());
                    writeBoolean(externalProperty.isStatic());
                }
            }
        }
    }

    /**
     * Writes -17 and the declaring class; the property is identified by its class alone.
     */
    public void writeExternalValueProperty(NdExternalValueProperty externalValueProperty)
            throws IOException {
        writeTag(-17, externalValueProperty);
        if (externalValueProperty != null) {
            writeUntaggedExternalClass(externalValueProperty.getDeclaringClass());
        }
    }

    /**
     * Both getters return the live collections, not copies, so elements added to the list are what
     * finish writes.
     */
    public Hashtable getEngineNodesTable() {
        return engineNodesTable;
    }

    public Vector getEngineNodesList() {
        return engineNodesList;
    }

    /**
     * Makes sure the descriptors for the object's class and its Externalizable superclasses are in
     * the stream, each written at most once per batch.
     */
    public void registerExternalizableClass(Externalizable e) throws IOException {
        registerExternalizableDescriptor(e.getClass());
    }

    /**
     * True until finish begins; initState sets it back to true for the next batch.
     */
    public boolean isRegistering() {
        return registering;
    }

    public boolean isAnalyzing() {
        return false;
    }

    /**
     * registering is cleared before the engine nodes are written, and the tables are reset only
     * after flush, so the nodes can still back-reference handles from the batch.
     */
    public void finish() throws IOException {
        this.registering = false;
        writeEngineNodes();
        flush();
        initState();
    }

    /**
     * The finally block closes the underlying stream even when finish throws.
     */
    public void close() throws IOException {
        try {
            finish();
        } finally {
            super.close();
        }
    }

    /**
     * Returns the first instance stored for an equal value. If v1 and later an equal v2 arrive,
     * both calls return v1, so standard serialization writes one object and then a back-reference.
     */
    private NdSerializableValue internValue(NdSerializableValue value) {
        NdSerializableValue possibleSharedValue = (NdSerializableValue) valueCache.get(value);
        if (possibleSharedValue == null) {
            valueCache.put(value, value);
            possibleSharedValue = value;
        }
        return possibleSharedValue;
    }

    /**
     * Serializable placeholder written in place of an Externalizable that already has a custom
     * handle; index holds that handle number.
     */
    static final class ExternalizableRef implements Serializable {
        public int index;

        ExternalizableRef(int index) {
            this.index = index;
        }
    }

    /**
     * Runs for each object that standard serialization writes. After the parent's replacement,
     * equal NdSerializableValue instances are interned, and an Externalizable already written by
     * writeUntaggedExternalizable is swapped for an ExternalizableRef. The parent's result, not
     * the interned or swapped object, is recorded in writtenObjects, so later custom writes of
     * that object defer to the standard path.
     */
    protected Object replaceObject(Object obj) throws IOException {
        Object replaced = super.replaceObject(obj);
        obj = replaced;
        if (obj instanceof NdSerializableValue) {
            obj = internValue((NdSerializableValue) obj);
        }
        if (obj instanceof Externalizable) {
            Integer handle = (Integer) externalizableHandles.get(obj);
            if (handle != null) {
                obj = new ExternalizableRef(handle.intValue());
            }
        }
        // Null results are not recorded.
        if (replaced != null) {
            writtenObjects.put(replaced, replaced);
        }
        return obj;
    }

    /**
     * Together with getMinorVersion, reports version 1.0 for the format this stream writes.
     */
    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }
}
