/*
 * Serializes external class, method and property handles, Externalizable objects and arrays as
 * tagged items, each starting with a negative int marker where -1 stands for null. writeValue is
 * the entry point and dispatches by type. A method is encoded by its declaring class plus one of
 * three forms: a direct signature, an enumeration or collection role, or the property it accesses.
 * Externalizable objects and arrays are numbered on first write, so a later write emits only a
 * back-reference index, while replaceObject interns NdSerializableValue instances and records each
 * object it sees so it is later written as a literal. finish writes the object list, flushes and
 * clears every table, and close calls it before closing the underlying stream.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.WjHBhdK;
import com.quarilix.engines.rules.WjHBxqK;
import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalMethodSignature;
import com.quarilix.objects.base.NdExternalMethodSignatureDescriptor;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSerializableValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

public class NdExternalObjectOutputStream extends WjHBhdK implements WjHBxqK, NdServerRulesSerializationVersionInfo {

    /**
     * Reported as 1.0 through getMajorVersion and getMinorVersion.
     */
    private static final int MAJOR_VERSION = 1;
    private static final int MINOR_VERSION = 0;

    /**
     * Recreated empty by each reset and handed out through getClassTable; nothing in this class
     * adds entries.
     */
    private Hashtable classTable;

    private Vector objects;
    /**
     * True from construction until finish starts, then set back to true by the reset at the end of
     * finish; reported through isCollecting.
     */
    private boolean collecting;
    private Hashtable internedValues;

    /**
     * Keyed by the original objects seen by replaceObject; lookups use equals and hashCode, so a
     * later object equal to a recorded one is also treated as replaced.
     */
    private Hashtable replacedObjects;
    private Hashtable externalizableIndexes;
    /**
     * Next index to hand out; reset sets it to 0, so indexes count from 0 again after each finish.
     */
    private int externalizableCount;
    private Hashtable arrayIndexes;
    private int arrayCount;
    private Hashtable classDescriptors;
    /**
     * Becomes the index of the next ClassDescriptor and restarts at 0 on reset.
     */
    private int classCount;
    /**
     * Used by writeExternalMethod to resolve a method by name and parameter types.
     */
    private NdExternalClassMapper mapper;

    /**
     * Results of matchPropertyAccessor: the method matched the property's read method, its write
     * method, or neither.
     */
    private static final int NO_MATCH = 1;
    private static final int READ_MATCH = 2;
    private static final int WRITE_MATCH = 3;

    /**
     * Strips every array level to reach the element type, e.g. String[][] gives String and int[][]
     * gives int; it must be given an array class, since a non-array class has a null component
     * type.
     */
    private static Class baseComponentType(Class clazz) {
        Class componentType = clazz.getComponentType();
        if (componentType.isArray()) {
            componentType = baseComponentType(componentType);
        }
        return componentType;
    }

    /**
     * Recreates every table and counter, so indexes and class descriptors restart at 0 and no
     * back-reference can point across a finish; called from the constructor and at the end of
     * finish.
     */
    private void reset() {
        classTable = new Hashtable();

        // an ordered list of references will be accumulated and stored
        // when the stream is finished
        objects = new Vector();

        // interned serializable values, keyed by value, so equal values
        // share the first instance seen
        internedValues = new Hashtable();

        // objects which have already been passed through replaceObject
        // by the standard serialization mechanism
        replacedObjects = new Hashtable();

        // a map from externalizable objects to a sequential index so we only
        // store an externalizable object once
        externalizableIndexes = new Hashtable();
        externalizableCount = 0;

        // a map from array objects to a sequential index so we only
        // store an array once
        arrayIndexes = new Hashtable();
        arrayCount = 0;

        // a map from Class to Class descriptor.  class descriptor
        // contain serial version ids.
        classDescriptors = new Hashtable();
        classCount = 0;
        collecting = true;
    }

    /**
     * Tries the enumeration's next method and then its hasNext method against the wanted
     * signature; on a match it writes -8 or -9, then nec's implementation class, and returns the
     * match, otherwise it writes nothing and returns null. When called for a collection, nec is
     * the collection class and not the enumeration class passed as neec.
     */
    private NdExternalMethod findIteratorMethod(
        NdExternalEnumerationClass neec,
        NdExternalClass nec,
        NdExternalMethod method,
        NdExternalMethodSignatureDescriptor type
    )
        throws IOException {
        NdExternalMethod iteratorMethod = null;
        NdExternalMethod nextMethod = neec.getNextMethod();
        if (nextMethod != null) {
            NdExternalMethodSignatureDescriptor enumType =
                NdExternalMethodSignatureDescriptor.createDescriptor(nextMethod);
            if (type.equals(enumType)) {
                iteratorMethod = nextMethod;
                writeMarker(-8, method);
                writeClass(nec);
            }
        }
        if (iteratorMethod == null) {
            NdExternalMethod hasMoreElementsMethod = neec.getHasNextMethod();
            if (hasMoreElementsMethod != null) {
                NdExternalMethodSignatureDescriptor enumType =
                    NdExternalMethodSignatureDescriptor.createDescriptor(
                        hasMoreElementsMethod);
                if (type.equals(enumType)) {
                    iteratorMethod = hasMoreElementsMethod;
                    writeMarker(-9, method);
                    writeClass(nec);
                }
            }
        }
        return iteratorMethod;
    }

    /**
     * Compares the signature with the read method (only when hasGetter is true) and then with the
     * write method; a read match stops the search, so a signature matching both reports
     * READ_MATCH.
     */
    private int matchPropertyAccessor(
            NdExternalProperty property,
            NdExternalMethodSignatureDescriptor methDesc,
            boolean hasGetter) {
        int match = NO_MATCH;

        // first check for a read match if desired
        if (hasGetter) {
            NdExternalMethod method = property.getReadMethod();
            if (method != null) {
                NdExternalMethodSignatureDescriptor propDesc =
                        NdExternalMethodSignatureDescriptor.createDescriptor(
                                method);
                if (methDesc.equals(propDesc)) {
                    match = READ_MATCH;
                }
            }
        }

        // if we did not already find a match, or no was desired, check
        // for a write match.  note a read match is always preferred over
        // a write match.
        if (match == NO_MATCH) {
            NdExternalMethod method = property.getWriteMethod();
            if (method != null) {
                NdExternalMethodSignatureDescriptor propDesc =
                        NdExternalMethodSignatureDescriptor.createDescriptor(
                                method);
                if (methDesc.equals(propDesc)) {
                    match = WRITE_MATCH;
                }
            }
        }

        return match;
    }

    private void writeMethodAsProperty(
            NdExternalMethod method,
            String name,
            NdExternalTypeDescriptor[] parameterTypes,
            NdExternalClass nec,
            NdExternalMethodSignatureDescriptor methDesc)
            throws IOException {
        // Search the class for a property accessor matching the
        // specified method.
        NdExternalProperty[] properties;
        // Static methods are matched only against static properties and instance methods only
        // against instance properties.
        if (((NdExternalMember) method).isStatic()) {
            properties = nec.getDeclaredStaticProperties();
        } else {
            properties = nec.getDeclaredProperties();
        }
        NdExternalProperty match = null;
        boolean hasGetter = false;
        boolean isReadMethod = false;
        NdExternalTypeDescriptor returntype = method.getReturnType();

        // A method returning void cannot be a getter, so it is checked only against write methods.
        hasGetter = (!returntype.equals(
                NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID));
        // The first property in declared order that matches wins; e.g. if properties A and B both
        // match, A is written.
        for (int i = 0, length = properties.length; i < length; i += 1) {
            int matchValue = matchPropertyAccessor(properties[i],
                    methDesc, hasGetter);
            if (matchValue == READ_MATCH) {
                isReadMethod = true;
                match = properties[i];
                break;
            } else if (matchValue == WRITE_MATCH) {
                match = properties[i];
                break;
            }
        }
        if (match == null) {
            // Search the class for a value property accessor matching the
            // specified method.
            if (!((NdExternalMember) method).isStatic()) {
                NdExternalValueProperty valueprop =
                        nec.getDeclaredValueProperty();
                if (valueprop != null) {
                    int matchValue = matchPropertyAccessor(valueprop,
                            methDesc, hasGetter);
                    if (matchValue == READ_MATCH) {
                        isReadMethod = true;
                        match = valueprop;
                    } else if (matchValue == WRITE_MATCH) {
                        match = valueprop;
                    }
                }
            }
        }
        // Neither a declared property nor the value property fits, so the method cannot be
        // encoded.
        if (match == null) {
            throw new NotSerializableException(NdStrings.SiPpkXT(
                    "ExternalMethodSerializationFailure",
                    nec.getName(),name,
                    Integer.toString(parameterTypes.length)));
        } else {
            // Encoded as -7, the matched property, then true for a read accessor or false for a
            // write accessor.
            writeMarker(-7, method);
            writeExternalProperty(match);
            writeBoolean(isReadMethod);
        }
    }

    /**
     * Writes the count and then each entry through writeValue, so entries carry the same markers
     * as top-level values.
     */
    private void writeObjectList() throws IOException {
        int objectCount = objects.size();
        writeInt(objectCount);

        for (int i = 0; i < objectCount; i += 1) {
            writeValue(objects.elementAt(i));
        }
    }

    /**
     * ObjectStreamClass.lookup returns null for a class that is not serializable, which is
     * reported here; otherwise the serial version UID is captured. The superclass is kept only if
     * it is Externalizable, so a descriptor chain ends at the first ancestor that is not. The
     * descriptor takes the current classCount as its index.
     */
    private ClassDescriptor createClassDescriptor(Class type)
            throws IOException {
        long serialVersionUid = 0;
        ObjectStreamClass osc = ObjectStreamClass.lookup(type);
        if (osc == null) {
            throw new NotSerializableException(
                    NdStrings.SiPpkVR(
                    "ClassNotSerializable",type.getName()));
        } else {
            serialVersionUid = osc.getSerialVersionUID();
        }

        Class superType = type.getSuperclass();
        if (!NdBaseObject.isAssignableFrom(
                java.io.Externalizable.class,superType)) {
            // Superclass is not Externalizable
            superType = null;
        }
        ClassDescriptor cd
                = new ClassDescriptor(type,serialVersionUid,superType,classCount);
        classCount += 1;
        return cd;
    }

    /**
     * Writes each Externalizable class's descriptor at most once between resets: -18, the class
     * name, the serial version UID and the superclass name or null, then the superclass descriptor
     * by recursion, so a subclass appears before its ancestors. The descriptor is entered in the
     * table before anything is written. A class that is not Externalizable raises
     * NotSerializableException.
     */
    private void ensureClassDescriptor(Class type) throws IOException {
        if (NdBaseObject.isAssignableFrom(java.io.Externalizable.class,type)) {
            ClassDescriptor cd = null;
            cd = (ClassDescriptor) classDescriptors.get(type);
            if (cd == null) {
                cd = createClassDescriptor(type);
           	classDescriptors.put(type,cd);
           	writeMarker(-18,cd);
           	writeClassDescriptorData(cd);
           	if (cd.superType != null) {
                    ensureClassDescriptor(cd.superType);
                }
            }
        } else {
            // Class Implementing Serializable, or Object Class
            throw new NotSerializableException(
                    NdStrings.SiPpkVR(
                    "ClassNotExternalizable",type.getName()));
        }
    }

    private void writeClassDescriptorData(ClassDescriptor cd)
            throws IOException {
        writeObject(cd.type.getName());
        writeLong(cd.serialVersionUid);
        if (cd.superType == null) {
            writeObject(null);
        } else {
            writeObject(cd.superType.getName());
        }
    }

    /**
     * Writes -2 followed by the value through writeObject, or only -1 when the value is null.
     */
    protected void writeLiteral(Object value) throws IOException {
        // value goes through standard serialization
        writeMarker(-2, value);
        if (value != null) {
            writeObject(value);
        }
    }

    /**
     * Each tagged item starts here: the marker when value is non-null, otherwise -1; the return
     * value tells the caller whether a body should follow, though most callers test the value
     * themselves.
     */
    protected boolean writeMarker(int marker, Object value) throws IOException {
        if (value != null) {
            writeInt(marker);
            return true;
        } else {
            writeInt(-1);
            return false;
        }
    }

    /**
     * A class handle is written as its implementation Class through writeObject, not as the handle
     * itself.
     */
    protected void writeClass(NdExternalClass nec) throws IOException {
        Class type = nec.getImplementationClass();
        writeObject(type);
    }

    /**
     * The index is stored before writeExternal runs, so if the object's own writeExternal reaches
     * it again it comes out as a -15 back-reference instead of recursing; the first externalizable
     * gets 0, the second 1.
     */
    protected void writeExternalizableBody(Externalizable o)
            throws IOException {
        externalizableIndexes.put(o,new Integer(externalizableCount));
        externalizableCount += 1;
        writeObject(o.getClass().getName());
        o.writeExternal(this);
    }

    /**
     * As with externalizables, the index is stored before the elements. Only the outer component
     * type name is written, then the length and each element through writeValue; for an
     * NdExternalClass[][] the name written is that of NdExternalClass[], and each inner array goes
     * back through writeArray.
     */
    protected void writeArrayBody(Object o)
            throws IOException {
        arrayIndexes.put(o,new Integer(arrayCount));
        arrayCount += 1;
        Class componentType = o.getClass().getComponentType();
        writeObject(componentType.getName());
        int length = Array.getLength(o);
        writeInt(length);
        for (int i = 0; i < length; i += 1) {
            Object subValue = Array.get(o,i);
            writeValue(subValue);
        }
    }

    // must call finish during close
    public NdExternalObjectOutputStream(OutputStream out,
            NdExternalClassMapper classMapper)
            throws IOException, SecurityException {
        super(out);
        // Turns on the replaceObject hook, so interning and the record of replaced objects take
        // effect.
        enableReplaceObject(true);
        mapper = classMapper;
        reset();
    }

    /**
     * External handle types are tested before Externalizable, so an object that is both is written
     * as the handle; anything not matched by the earlier tests falls through to writeLiteral.
     */
    public void writeValue(Object o) throws IOException {
        if (o == null) {
            writeInt(-1);
        } else if (o instanceof NdExternalClass) {
            writeExternalClass((NdExternalClass) o);
        } else if (o instanceof NdExternalMethod) {
            writeExternalMethod((NdExternalMethod) o);
        } else if (o instanceof NdExternalProperty) {
            writeExternalProperty((NdExternalProperty) o);
        } else if (o instanceof Externalizable) {
            writeExternalizable((Externalizable) o);
        } else if (o.getClass().isArray()) {
            writeArray(o);
        } else {
            writeLiteral(o);
        }
    }

    /**
     * The repeat check comes first: a numbered array is written again as -17 and its index. A new
     * array gets -16 and a body only when its innermost element type is an external class, method,
     * property or Externalizable; other arrays, and arrays already seen by replaceObject, go out
     * as literals and are never numbered.
     */
    public void writeArray(Object o) throws IOException {
        if (o != null) {
            if (replacedObjects.containsKey(o)) {
                // This object was replaced
                writeLiteral(o);
            } else {
                Integer index = (Integer) arrayIndexes.get(o);
                if (index == null) {
                    Class componentType = baseComponentType(o.getClass());
                    if (NdBaseObject.isAssignableFrom(
                            NdExternalClass.class,componentType)) {
                        writeMarker(-16, o); // external class
                        writeArrayBody(o);
                    } else if (NdBaseObject.isAssignableFrom(
                            NdExternalMethod.class,componentType)) {

                         writeMarker(-16, o);
                         writeArrayBody(o);
                    } else if (NdBaseObject.isAssignableFrom(
                            NdExternalProperty.class,componentType)) {
                        writeMarker(-16, o);
                        writeArrayBody(o);
                    } else if (NdBaseObject.isAssignableFrom(
                            Externalizable.class,componentType)) {
                        writeMarker(-16, o);
                        writeArrayBody(o);
                    } else {
                        writeLiteral(o);
                    }
                } else {
                    writeMarker(-17, o);
                    writeInt(index.intValue());
                }
            }
        } else {
            writeInt(-1);
        }
    }

    /**
     * The first write is -14 and the body, and a repeat is -15 and the index; an object already
     * seen by replaceObject is written as a literal instead.
     */
    public void writeExternalizable(Externalizable o) throws IOException {
        if (o != null) {
            if (replacedObjects.containsKey(o)) {
                // This object was replaced
                writeLiteral(o);
            } else {
                Integer index = (Integer) externalizableIndexes.get(o);
                if (index == null) {
                    writeMarker(-14, o);
                    writeExternalizableBody(o);
                } else {
                    writeMarker(-15, o);
                    writeInt(index.intValue());
                }
            }
        } else {
            writeInt(-1);
        }
    }

    public void writeExternalClass(NdExternalClass nec)
            throws IOException {
        writeMarker(-5, nec);
        if (nec != null) {
            writeClass(nec);
        }
    }

    /**
     * Resolution order: a method of the declaring class with the same name, parameter types and
     * return type (-6, class, name, parameter types); then the enumeration next and hasNext roles;
     * for collections the contains method (-10), the enumeration method (-11), then the next and
     * hasNext methods of the collection's enumeration class; last, a property accessor (-7). A
     * null method is written as -1 alone.
     */
    public void writeExternalMethod(NdExternalMethod method)
            throws IOException {
        if (method != null) {
            NdExternalClass nec = ((NdExternalMember) method).getDeclaringClass();
            String name = method.getName();
            NdExternalTypeDescriptor[] parameterTypes = ((NdExternalMethodSignature) method).getParameterTypes();
            NdExternalMethod match = null;
            // Ambiguous or missing lookups are not errors here; they leave match null and move on
            // to the role and property checks.
            try {
                match = nec.lookupMethod(mapper, name, parameterTypes);
                if (match != null) {
                   // A lookup hit with a different return type counts as no match.
                   if (!match.getReturnType().equals(method.getReturnType())) {
                        match = null;
                    }
                }
            } catch (NdAmbiguousMethodException e) {
            } catch (java.lang.NoSuchMethodException e) {
            }

            if (match != null) {
                writeMarker(-6, method);
                writeClass(nec);
                writeObject(name);
                // The parameter type array goes through writeObject, not writeArray.
                writeObject(parameterTypes);
            } else {
                // First check for iterator methods
                NdExternalMethodSignatureDescriptor type =
                        NdExternalMethodSignatureDescriptor.createDescriptor(
                            name, parameterTypes);
                NdExternalMethod iteratorMethod = null;
                if (nec instanceof NdExternalEnumerationClass) {
                    NdExternalEnumerationClass neec =
                          (NdExternalEnumerationClass)nec;
                    iteratorMethod = findIteratorMethod
                            (neec, nec, method, type);
                }
                if (iteratorMethod == null) {
                    if (nec instanceof NdExternalCollectionClass) {
                        NdExternalCollectionClass neec =
                        (NdExternalCollectionClass) nec;
                        NdExternalProperty isContainedProperty =
                            neec.getIsContainedProperty();
                        NdExternalMethod isContainedMethod = null;
                        if (isContainedProperty != null) {
                            isContainedMethod = isContainedProperty.getReadMethod();
                            if (type.equals(NdExternalMethodSignatureDescriptor.createDescriptor(isContainedMethod))) {
                                iteratorMethod = isContainedMethod;
                                writeMarker(-10, method);
                                writeClass( nec);
                            }
                        }
                        if (iteratorMethod == null) {
                            NdExternalMethod enumerationMethod =
                                neec.getEnumerationMethod();
                            if (enumerationMethod != null) {
                                if (type.equals(
                                NdExternalMethodSignatureDescriptor.
                                        createDescriptor(enumerationMethod))) {
                                    iteratorMethod = enumerationMethod;
                                    writeMarker(-11, method);
                                    writeClass(nec);
                                }
                            }
                        }
                        if (iteratorMethod == null) {
                            NdExternalEnumerationClass enumerationClass =
                                ((NdExternalCollectionClass) nec).getEnumerationClass();
                            if (enumerationClass != null) {
                                iteratorMethod = findIteratorMethod(
                                    enumerationClass, nec, method, type);
                            }
                        }
                    }
                }
                // No role matched, so writeMethodAsProperty either writes the property form or
                // throws NotSerializableException.
                if (iteratorMethod == null) {
                    writeMethodAsProperty(
                            method, name, parameterTypes, nec, type);
                }
            }
        } else {
            writeMarker(-6, method);
        }
    }

    /**
     * A collection property whose read method has the signature of the collection's contains
     * property is written as -38 plus the collection class. Other properties are written as -12,
     * the declaring class, the name and the static flag, value properties are handed to
     * writeValueProperty, and null is -1.
     */
    public void writeExternalProperty(NdExternalProperty property)
            throws IOException {
        if (property == null) {
            writeMarker(-12, property);
        } else if (property instanceof NdExternalValueProperty) {
            writeValueProperty((NdExternalValueProperty) property);
        } else {
            NdExternalIndexedProperty iterationProperty = null;
            NdExternalClass nec = ((NdExternalMember) property).getDeclaringClass();
            if (nec instanceof NdExternalCollectionClass) {
                NdExternalCollectionClass collectionClass =
                    (NdExternalCollectionClass) nec;
                NdExternalProperty isContainedProperty =
                    collectionClass.getIsContainedProperty();
                if (isContainedProperty != null) {
                    NdExternalMethod method = property.getReadMethod();
                    if (method != null) {
                        NdExternalMethodSignatureDescriptor methDesc =
                                NdExternalMethodSignatureDescriptor.createDescriptor(method);
                        NdExternalMethodSignatureDescriptor containsDesc =
                        NdExternalMethodSignatureDescriptor.createDescriptor(
                            isContainedProperty.getReadMethod());
                        if (methDesc.equals(containsDesc)) {
                            iterationProperty =
                                (NdExternalIndexedProperty) isContainedProperty;
                            writeMarker(-38, property);
                            writeClass(nec);
                        }
                    }
                }
            }
            if (iterationProperty == null) {
                writeMarker(-12, property);
                if (property != null) {
                    writeClass(nec);
                    writeObject(((NdExternalMember) property).getName());
                    writeBoolean(((NdExternalMember) property).isStatic());
                }
            }


        }
    }

    /**
     * Only -13 and the declaring class are written; nothing names the property itself.
     */
    public void writeValueProperty(NdExternalValueProperty property)
            throws IOException {
        writeMarker(-13, property);
        if (property != null) {
            NdExternalClass nec = ((NdExternalMember) property).getDeclaringClass();
            writeClass(nec);
        }
    }

    public Hashtable getClassTable() {
        return classTable;
    }

    public Vector getObjectList() {
        return objects;
    }

    /**
     * Makes sure the object's class and its Externalizable ancestors have descriptors written in
     * the stream.
     */
    public void writeClassDescriptor(Externalizable o)
            throws IOException {
        ensureClassDescriptor(o.getClass());
    }

    public boolean isCollecting() {
        return collecting;
    }

    /**
     * Always false for this stream.
     */
    public boolean isSharedReferenceEnabled() {
        return false;
    }

    /**
     * collecting is cleared while the list is written, then reset sets it back to true and clears
     * every table, so the stream can start a new section after finish.
     */
    public void finish() throws IOException {
        collecting = false;
        writeObjectList();
        flush();
        reset();
    }

    /**
     * The finally block closes the underlying stream even if finish fails.
     */
    public void close() throws IOException {
        try {
            finish();
        } finally {
            super.close();
        }
    }

    /**
     * Equal values share the first instance seen: if a and b are equal and a is interned first,
     * interning b returns a. The table compares by equals and hashCode.
     */
    private NdSerializableValue internValue(NdSerializableValue o) {
        NdSerializableValue prevValue = (NdSerializableValue) internedValues.get(o);
        if (prevValue == null) {
            // First occurrence of this value
            internedValues.put(o, o);
            prevValue = o;
        }
        return prevValue;
    }

    /**
     * The original object, not its interned replacement, is recorded in replacedObjects, so
     * writeArray and writeExternalizable later send that object as a literal; objects that are not
     * NdSerializableValue pass through unchanged.
     */
    protected Object replaceObject(Object o) throws IOException {
        Object replacedObject = o;
        if (o instanceof NdSerializableValue)
            replacedObject = internValue((NdSerializableValue) o);
        if (o != null) {
            // Remember objects written through standard serialization
            replacedObjects.put(o, o);
        }
        return replacedObject;
    }

    public int getMajorVersion() {
        return(MAJOR_VERSION);
    }

    public int getMinorVersion() {
        return(MINOR_VERSION);
    }

    /**
     * Per-class record built by createClassDescriptor; index is the creation order since the last
     * reset and is not part of the written descriptor data.
     */
    private static class ClassDescriptor {
        public Class type;
        public long serialVersionUid;
        public Class superType;
        public int index;

        public ClassDescriptor(Class type,
                long serialVersionUid,Class superType, int index) {
            this.type = type;
            this.serialVersionUid = serialVersionUid;
            this.superType = superType;
            this.index = index;
        }
    }
}
