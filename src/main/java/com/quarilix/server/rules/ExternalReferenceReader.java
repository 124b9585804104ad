/*
 * Reads references to external classes, methods and properties from a serialized stream and
 * resolves them against live class metadata. Each reference starts with a negative tag, and
 * getJavaObject, readMethod and readProperty dispatch on that tag to a per-kind reader. That
 * reader reads and resolves an external class descriptor, then reads any name, flag or parameter
 * descriptors and looks the member up on that class. The LibraryLoadingContext given at
 * construction is stored as construct info and reused by getClassResolver for every class import.
 * The inner mapper, handed to each method lookup, imports classes through that same resolver, and
 * a failed lookup becomes an NdSerializationException with a formatted message.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.ExternalReferenceInput;
import com.quarilix.engines.rules.LibraryLoadingContext;
import com.quarilix.engines.rules.SerializationReader;
import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdEnvironment;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.base.ExternalTypeDescriptorFormatter;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdSerializationException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;

public class ExternalReferenceReader extends SerializationReader implements ExternalReferenceInput {
    /**
     * Created once in the constructor and passed to every lookupMethod call made by
     * readExternalMethod.
     */
    private NdExternalClassMapper mapper;
    /**
     * Written only through the package-private setRawFlag and exposed by getRawFlag; none of the
     * reading methods in this class consult it.
     */
    private boolean rawFlag;

    /**
     * Mapper that answers only descriptor-based class lookups by delegating to the reader's class
     * resolver; the environment, slot-name lookup, type converter and internal info all return
     * null.
     */
    private class ClassMapper implements NdExternalClassMapper {
        public NdEnvironment getEnvironment() {
            return null;
        }

        public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor descr) {
            try {
                return getClassResolver().importExternalClass(descr);
            } catch (NdClassImportException exception) {
                throw new NdWrappedRuntimeException(exception);
            }
        }

        public NdExternalClass getExternalClass(String classSlotName) {
            return null;
        }

        public NdTypeConverter getTypeConverter() {
            return null;
        }

        public Object getInternalInfo(NdExternalClass cls) {
            return null;
        }
    }

    /**
     * Imports the class named by the descriptor and reports both an import exception and a null
     * result with the same UnableToFindExternalClass message, so callers never receive null.
     */
    private NdExternalClass resolveExternalClass(NdExternalTypeDescriptor extClsDescr)
        throws NdSerializationException {

        NdExternalClass externalClass;

        try {
            externalClass = getClassResolver().importExternalClass(extClsDescr);
        } catch (NdClassImportException exception) {
            throw new NdSerializationException(exception,
                NdStrings.formatOne("UnableToFindExternalClass",
                    ExternalTypeDescriptorFormatter.format(extClsDescr)));
        }

        if (externalClass == null) {
            throw new NdSerializationException(NdStrings.formatOne("UnableToFindExternalClass",
                    ExternalTypeDescriptorFormatter.format(extClsDescr)));
        }

        return externalClass;
    }

    /**
     * Derives the base reader's class-loading context. A null library context yields null, and a
     * non-null one must also implement NdClassLoadingContextProvider or the cast throws
     * ClassCastException.
     */
    private static NdClassLoadingContext classLoadingContextOf(
        LibraryLoadingContext libraryLoadingContext) {
        NdClassLoadingContext classLoadingContext = null;

        if (libraryLoadingContext != null) {
            classLoadingContext = ((NdClassLoadingContextProvider) libraryLoadingContext).getClassLoadingContext();
        }

        return classLoadingContext;
    }

    public ExternalReferenceReader(InputStream inputStream,
        LibraryLoadingContext libraryLoadingContext) throws IOException, NdSerializationException {
        // The class-loading context comes from a static helper because the superclass constructor
        // runs before any instance state or instance method is usable.
        super(inputStream, classLoadingContextOf(libraryLoadingContext));

        // Stored as construct info, which getClassResolver casts back to LibraryLoadingContext for
        // every import.
        setConstructInfo(libraryLoadingContext);
        mapper = new ClassMapper();
    }

    protected LibraryLoadingContext getClassResolver() {
        return (LibraryLoadingContext) getConstructInfo();
    }

    /**
     * Maps each reference tag to its reader, and unknown tags go to the superclass so ordinary
     * serialized objects still decode. For example, tag -47 reads a class reference, a method name
     * and an array of parameter descriptors, then returns the resolved method.
     */
    @Override
    protected Object getJavaObject(int tag) throws IOException, NdSerializationException {
        Object object;

        if (tag == -46) {
            object = readExternalClass();
        } else if (tag == -47) {
            object = readExternalMethod();
        } else if (tag == -49) {
            object = readEnumerationNextMethod();
        } else if (tag == -50) {
            object = readEnumerationHasNextMethod();
        } else if (tag == -51) {
            object = readCollectionContainsMethod();
        } else if (tag == -55) {
            object = readIsContainedProperty();
        } else if (tag == -52) {
            object = readCollectionEnumerationMethod();
        } else if (tag == -48) {
            object = readPropertyMethod();
        } else if (tag == -53) {
            object = readExternalProperty();
        } else if (tag == -54) {
            object = readValueProperty();
        } else {
            object = super.getJavaObject(tag);
        }

        return object;
    }

    /**
     * The class reference is a serialized NdExternalTypeDescriptor, and any other object type
     * there throws ClassCastException.
     */
    protected NdExternalClass readExternalClass() throws IOException, NdSerializationException {
        return resolveExternalClass((NdExternalTypeDescriptor) getJavaSerializable());
    }

    /**
     * Returns null unless checkTag reports the class tag -46.
     */
    public NdExternalClass readOptionalExternalClass() throws IOException, NdSerializationException {
        NdExternalClass externalClass = null;

        if (checkTag(-46)) {
            externalClass = readExternalClass();
        }

        return externalClass;
    }

    /**
     * Reads the class, the name and the parameter descriptors in this fixed order, which must
     * match how they were written. An ambiguous match, a missing method and a null lookup result
     * all produce the same UnableToFindMatchingExternalMethod message with the parameter count as
     * its third argument; for a two-parameter method that argument is "2".
     */
    protected NdExternalMethod readExternalMethod() throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        String methodName = getString();
        NdExternalTypeDescriptor[] params = (NdExternalTypeDescriptor[]) getJavaSerializable();

        NdExternalMethod externalMethod;

        try {
            externalMethod = externalClass.lookupMethod(mapper, methodName, params);
        } catch (NdAmbiguousMethodException exception) {
            throw new NdSerializationException(exception,
                NdStrings.formatThree("UnableToFindMatchingExternalMethod",
                    externalClass.getName(), methodName, Integer.toString(params.length)));
        } catch (NoSuchMethodException exception) {
            throw new NdSerializationException(exception,
                NdStrings.formatThree("UnableToFindMatchingExternalMethod",
                    externalClass.getName(), methodName, Integer.toString(params.length)));
        }

        if (externalMethod == null) {
            throw new NdSerializationException(
                NdStrings.formatThree("UnableToFindMatchingExternalMethod",
                    externalClass.getName(), methodName, Integer.toString(params.length)));
        }

        return externalMethod;
    }

    /**
     * Reads a tagged property reference via readProperty, then a boolean that selects the read
     * method when true and the write method when false.
     */
    protected NdExternalMethod readPropertyMethod() throws IOException, NdSerializationException {
        NdExternalProperty property = readProperty();
        boolean read = getBoolVal();
        NdExternalMethod method;

        if (read) {
            method = property.getReadMethod();
        } else {
            method = property.getWriteMethod();
        }

        // A property without the requested accessor gets a read-specific or write-specific message
        // naming the declaring class and the property.
        if (method == null) {
            if (read) {
                throw new NdSerializationException(
                    NdStrings.formatTwo("UnableToFindPropertyReadMethod",
                        property.getDeclaringClass().getName(), property.getName()));
            } else {
                throw new NdSerializationException(
                    NdStrings.formatTwo("UnableToFindPropertyWriteMethod",
                        property.getDeclaringClass().getName(), property.getName()));
            }
        }

        return method;
    }

    /**
     * An enumeration class is used directly, while a collection class supplies its enumeration
     * class, and the next method is taken from that.
     */
    protected NdExternalMethod readEnumerationNextMethod()
        throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        NdExternalEnumerationClass enumerationClass;

        if ((externalClass instanceof NdExternalEnumerationClass) ||
                !(externalClass instanceof NdExternalCollectionClass)) {
            enumerationClass = (NdExternalEnumerationClass) externalClass;
        } else {
            enumerationClass = ((NdExternalCollectionClass) externalClass).getEnumerationClass();
        }

        NdExternalMethod nextMethod = enumerationClass.getNextMethod();

        if (nextMethod == null) {
            throw new NdSerializationException(
                NdStrings.formatOne("UnableToFindEnumerationNextMethod", externalClass.getName()));
        }

        return nextMethod;
    }

    /**
     * Uses the same class-to-enumeration resolution as readEnumerationNextMethod but returns the
     * has-next method.
     */
    protected NdExternalMethod readEnumerationHasNextMethod()
        throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        NdExternalEnumerationClass enumerationClass;

        if ((externalClass instanceof NdExternalEnumerationClass) ||
                !(externalClass instanceof NdExternalCollectionClass)) {
            enumerationClass = (NdExternalEnumerationClass) externalClass;
        } else {
            enumerationClass = ((NdExternalCollectionClass) externalClass).getEnumerationClass();
        }

        NdExternalMethod hasNextMethod = enumerationClass.getHasNextMethod();

        if (hasNextMethod == null) {
            throw new NdSerializationException(
                NdStrings.formatOne("UnableToFindEnumerationHasNextMethod",
                    externalClass.getName()));
        }

        return hasNextMethod;
    }

    /**
     * The contains method is the read method of the collection's is-contained indexed property,
     * and a missing property or a missing read method both raise
     * UnableToFindCollectionContainsMethod. The class must be a collection class or the cast
     * throws ClassCastException.
     */
    protected NdExternalMethod readCollectionContainsMethod()
        throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        NdExternalCollectionClass collClass = (NdExternalCollectionClass) externalClass;
        NdExternalIndexedProperty property = collClass.getIsContainedProperty();
        NdExternalMethod readMethod = (property == null) ? null : property.getReadMethod();

        if (readMethod == null) {
            throw new NdSerializationException(
                NdStrings.formatOne("UnableToFindCollectionContainsMethod",
                    externalClass.getName()));
        }

        return readMethod;
    }

    /**
     * Returns the indexed property itself rather than its read method, and a missing property is
     * reported as an IOException.
     */
    protected NdExternalIndexedProperty readIsContainedProperty()
        throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        NdExternalCollectionClass collClass = (NdExternalCollectionClass) externalClass;
        NdExternalIndexedProperty indexedProperty = collClass.getIsContainedProperty();

        if (indexedProperty == null) {
            throw new IOException(
                NdStrings.formatOne("UnableToFindCollectionIsContainedProperty",
                    externalClass.getName()));
        }

        return indexedProperty;
    }

    /**
     * Returns the collection class's enumeration method and fails with
     * UnableToFindCollectionEnumerationMethod when it is absent.
     */
    protected NdExternalMethod readCollectionEnumerationMethod()
        throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        NdExternalCollectionClass collClass = (NdExternalCollectionClass) externalClass;
        NdExternalMethod enumerationMethod = collClass.getEnumerationMethod();

        if (enumerationMethod == null) {
            throw new NdSerializationException(
                NdStrings.formatOne("UnableToFindCollectionEnumerationMethod",
                    externalClass.getName()));
        }

        return enumerationMethod;
    }

    /**
     * Reads one tag and dispatches to the matching method reader, and -1 means no method and
     * yields null. Any other tag, including class or property tags, is treated as corruption.
     */
    public NdExternalMethod readMethod() throws IOException, NdSerializationException {
        NdExternalMethod method;

        switch (getTag()) {
        case -1:
            method = null;

            break;

        case -47:
            method = readExternalMethod();

            break;

        case -51:
            method = readCollectionContainsMethod();

            break;

        case -52:
            method = readCollectionEnumerationMethod();

            break;

        case -48:
            method = readPropertyMethod();

            break;

        case -49:
            method = readEnumerationNextMethod();

            break;

        case -50:
            method = readEnumerationHasNextMethod();

            break;

        default:
            throw corruptedException();
        }

        return method;
    }

    /**
     * Reads the class, the property name and a static flag, in that order. False searches instance
     * properties and true searches static ones, and each has its own not-found message.
     */
    protected NdExternalProperty readExternalProperty() throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        String propName = getString();
        boolean stat = getBoolVal();
        NdExternalProperty property;

        if (!stat) {
            property = externalClass.lookupProperty(propName);

            if (property == null) {
                throw new NdSerializationException(
                    NdStrings.formatTwo("UnableToFindExternalProperty", externalClass.getName(),
                        propName));
            }
        } else {
            property = externalClass.lookupStaticProperty(propName);

            if (property == null) {
                throw new NdSerializationException(
                    NdStrings.formatTwo("UnableToFindStaticExternalProperty",
                        externalClass.getName(), propName));
            }
        }

        return property;
    }

    /**
     * The value property is looked up without a name, so only the class reference is read from the
     * stream.
     */
    protected NdExternalValueProperty readValueProperty()
        throws IOException, NdSerializationException {
        NdExternalClass externalClass = readExternalClass();
        NdExternalValueProperty valueProperty = externalClass.lookupValueProperty();

        if (valueProperty == null) {
            throw new NdSerializationException(
                NdStrings.formatOne("UnableToFindExternalValueProperty", externalClass.getName()));
        }

        return valueProperty;
    }

    /**
     * Works like readMethod but for property tags -53, -54 and -55, with -1 yielding null. The
     * result is held as Object and cast at the end, so the indexed property from -55 must also be
     * an NdExternalProperty.
     */
    public NdExternalProperty readProperty() throws IOException, NdSerializationException {
        Object property;

        switch (getTag()) {
        case -1:
            property = null;

            break;

        case -53:
            property = readExternalProperty();

            break;

        case -54:
            property = readValueProperty();

            break;

        case -55:
            property = readIsContainedProperty();

            break;

        default:
            throw corruptedException();
        }

        return (NdExternalProperty) property;
    }

    /**
     * Returns null unless checkTag reports the value-property tag -54.
     */
    public NdExternalValueProperty readOptionalValueProperty()
        throws IOException, NdSerializationException {
        NdExternalValueProperty valueProperty = null;

        if (checkTag(-54)) {
            valueProperty = readValueProperty();
        }

        return valueProperty;
    }

    public boolean getRawFlag() {
        return rawFlag;
    }

    void setRawFlag(boolean rawFlag) {
        this.rawFlag = rawFlag;
    }
}
