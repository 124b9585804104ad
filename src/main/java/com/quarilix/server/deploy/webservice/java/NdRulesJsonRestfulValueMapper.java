/*
 * Converts values between JSON text and rule-engine values for a RESTful deployment. Incoming
 * values pass through externalValueToInternalValue: a JSON string is parsed into a Java object,
 * then handed to NdAdvisorJavaTypes.javaValueToAdvisorValue. The target class comes from the type
 * descriptor, and collection descriptors are routed to convertCollectionValue, which builds
 * arrays, Vectors or Hashtables. Outgoing values pass through internalValueToExternalValue, where
 * the parent class produces a Java value that javaObjectToJson then writes as text. Every Jackson
 * call shares one ObjectMapper, which each constructor builds through configureMapper, so the
 * mapper exists before any conversion runs.
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.java.NdAdvisorJavaTypes;
import com.quarilix.engines.rules.java.NdRulesJavaValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdExternalJavaType;
import com.quarilix.objects.java.NdIndexedCollection;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.objects.java.NdKeyedCollection;
import com.quarilix.objects.java.NdModifiableIndexedCollection;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class NdRulesJsonRestfulValueMapper extends NdRulesJavaValueMapper {
    /**
     * Both constructors must call configureMapper, because every conversion method dereferences
     * the mapper field without a null check.
     */
    public NdRulesJsonRestfulValueMapper () {
        super();
        configureMapper();
    }

    public NdRulesJsonRestfulValueMapper (final NdDeploymentValueMapperConfig config) {
        super(config);
        configureMapper();
    }

    /**
     * Parses one JSON string into an instance of pClass. Classes are matched with ==, so a
     * subclass of a listed type skips its special branch and goes to Jackson. Date, time and
     * timestamp use fixed SimpleDateFormat patterns that mirror javaObjectToJson, so values
     * written by this class read back the same way. Each call creates its own SimpleDateFormat
     * because that class is not thread-safe.
     */
    protected Object jsonToJavaObject(final String pSource, final Class pClass) {
        Object aResult = null;
        try {
            if (pClass == NdDate.class) {
                // The NdDate branch yields a plain java.util.Date, not an NdDate; the later
                // javaValueToAdvisorValue step receives this Date.
                final SimpleDateFormat aFormat = new SimpleDateFormat("d-MMM-yyyy");
                final Date aDate = aFormat.parse(pSource);
                aResult = aDate;

            } else if (pClass == NdDuration.class) {
                final Calendar aCal = new GregorianCalendar();
                // The calendar takes the default time zone of a new GregorianCalendar and the
                // first entry of Calendar.getAvailableLocales(); the same construction is repeated
                // for time and timestamp.
                aResult = NdDuration.getDurationFromISOString(new NdCalendar(aCal.getTimeZone(), Calendar.getAvailableLocales()[0]), pSource);

            } else if (pClass == NdMoneyAmount.class) {
                // A malformed amount throws NumberFormatException, which is itself an
                // IllegalArgumentException, so callers see the same exception type as for the
                // caught errors below.
                aResult = new BigDecimal(pSource);

            } else if (pClass == NdTime.class) {
                // The pattern uses 24-hour HH together with an am/pm marker, so the input text
                // must contain both.
                final Date aTime = new SimpleDateFormat("HH:mm:ss aaa").parse(pSource);
                final Calendar aCal = new GregorianCalendar();
                final NdCalendar aNdCal = new NdCalendar(aCal.getTimeZone(), Calendar.getAvailableLocales()[0]);
                aResult = new NdTime(aNdCal, aTime);

            } else if (pClass == NdTimestamp.class) {
                final Date aDate = new SimpleDateFormat("d-MMM-yyyy,HH:mm:ss aaa").parse(pSource);
                final Calendar aCal = new GregorianCalendar();
                final NdCalendar aNdCal = new NdCalendar(aCal.getTimeZone(), Calendar.getAvailableLocales()[0]);
                aResult = new NdTimestamp(aNdCal, aDate);

            } else if (pClass == String.class) {
                // The source string is returned as is, with no JSON unquoting, so surrounding
                // quote characters stay in the value.
                aResult = pSource;
            } else {
                aResult = mapper.readValue(pSource, pClass);
            }

            return aResult;
        } catch (final IOException e) {
            // Both Jackson IO failures and date parse failures become IllegalArgumentException,
            // carrying the source text and target class.
            throw new IllegalArgumentException(NdStrings.format2("mapperErr", pSource, pClass), e);
        } catch (final ParseException e) {
            throw new IllegalArgumentException(NdStrings.format2("mapperErr", pSource, pClass), e);
        }
    }

    /**
     * Reads a JSON array into a Vector whose element type comes from constructVectorType.
     */
    protected Vector jsonToVector(final String pSource, final CollectionType pClass) {
        try {
            return mapper.readValue(pSource, pClass);
        } catch (final IOException e) {
            throw new IllegalArgumentException(NdStrings.format2("mapperErr", pSource, pClass), e);
        }
    }

    /**
     * Reads a JSON object into a Hashtable typed by constructHashtableType, with String keys.
     */
    protected Hashtable jsonToHashtable(final String pSource, final MapType pClass) {
        try {
            return mapper.readValue(pSource, pClass);
        } catch (final IOException e) {
            throw new IllegalArgumentException(NdStrings.format2("mapperErr", pSource, pClass), e);
        }
    }

    /**
     * Date-like values are written as bare formatted strings, not JSON-quoted. The NdDate branch
     * formats its java Date with the same "d-MMM-yyyy" pattern the parser expects, and the time
     * and timestamp branches do the same with their patterns. All other values go through Jackson
     * with indented output. Matching here uses instanceof, so subclasses are caught as well.
     */
    protected String javaObjectToJson(final Object pSource) {
        String aResult;
        try {
            if (pSource instanceof NdDate) {
                final Date aDate = ((NdDate) pSource).getJavaDate();
                aResult = new SimpleDateFormat("d-MMM-yyyy").format(aDate);

            } else if (pSource instanceof NdDuration) {
                aResult = ((NdDuration) pSource).getISOString();
            } else if (pSource instanceof NdMoneyAmount) {
                aResult = ((NdMoneyAmount) pSource).getDecimalValue().toString();
            } else if (pSource instanceof NdTime) {
                aResult = ((NdTime) pSource).format("HH:mm:ss aaa");
            } else if (pSource instanceof NdTimestamp) {
                aResult = ((NdTimestamp) pSource).format("d-MMM-yyyy,HH:mm:ss aaa");
            } else {
                aResult = mapper.writeValueAsString(pSource);
            }
            return aResult;
        } catch (final JsonProcessingException e) {
            throw new IllegalArgumentException(NdStrings.format1("mapToJsonErr", pSource), e);
        }
    }

    /**
     * Builds the Jackson type Vector<E>, where E is the class that getArrayElementJavaType returns
     * for the contained element descriptor.
     */
    public CollectionType constructVectorType(final NdAdvisorExternalJavaCollectionTypeDescriptor pDesc) {
        final Class aTypeClass = NdIndexedCollection.getArrayElementJavaType(pDesc.getContainedTypeDescriptor());
        return mapper.getTypeFactory().constructCollectionType(Vector.class, aTypeClass);
    }

    /**
     * The key type is fixed to String, which matches the String-key check in
     * convertCollectionValue; the value type is derived as in constructVectorType.
     */
    public MapType constructHashtableType(final NdAdvisorExternalJavaCollectionTypeDescriptor pDesc) {
        final Class aTypeClass = NdIndexedCollection.getArrayElementJavaType(pDesc.getContainedTypeDescriptor());
        return mapper.getTypeFactory().constructMapType(Hashtable.class, String.class, aTypeClass);
    }

    /**
     * A collection descriptor goes to convertCollectionValue. Otherwise the class comes from a
     * primitive or external Java descriptor, and any other descriptor kind is rejected. The source
     * is cast to String, so a non-String source fails with ClassCastException. The context is cast
     * to NdRulesScriptExecutionContext for the final mapping.
     */
    @Override
    public Object externalValueToInternalValue(final NdExecutionContext pContext, final Object pSource,
        final NdExternalTypeDescriptor pDescriptor) throws NdIllegalReturnValueException, IllegalArgumentException {
        final Object aResult;
        if (pDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) {
            aResult = convertCollectionValue(pContext, pSource, (NdAdvisorExternalJavaCollectionTypeDescriptor) pDescriptor);
        } else {
            Class aJavaClass = null;

            if (pDescriptor instanceof NdPrimitiveJavaTypeDescriptor) {
                // Primitive descriptors are mapped through NdJavaTypes.getUnboxedType before
                // parsing.
                aJavaClass = NdJavaTypes.getUnboxedType(((NdPrimitiveJavaTypeDescriptor) pDescriptor).getJavaClass());
            } else if (pDescriptor instanceof NdExternalJavaType) {
                aJavaClass = ((NdExternalJavaType) pDescriptor).getJavaClass();
            } else {
                throw new IllegalArgumentException(NdStrings.format2("ConvertToErr", pSource, pDescriptor));
            }

            // A descriptor whose class resolves to null cannot be parsed, so it is rejected with
            // the same message as an unknown descriptor kind.
            if (aJavaClass == null) {
                throw new IllegalArgumentException(NdStrings.format2("ConvertToErr", pSource, pDescriptor));
            }
            aResult = jsonToJavaObject((String) pSource, aJavaClass);
        }

        return NdAdvisorJavaTypes.javaValueToAdvisorValue((NdRulesScriptExecutionContext) pContext, aResult, pDescriptor);
    }


    /**
     * Builds one of three collection kinds, chosen by exact equality of the descriptor's
     * collection class. A null source returns null here, whereas the scalar path passes null on to
     * jsonToJavaObject.
     */
    private Object convertCollectionValue(final NdExecutionContext pContext, final Object pSource,
        final NdAdvisorExternalJavaCollectionTypeDescriptor pDescriptor) throws NdIllegalReturnValueException, IllegalArgumentException {
        final Object aResult;

        if (pSource == null) {
            return null;
        }

        final Class aCollectionClass = pDescriptor.getCollectionClass();
        final NdExternalTypeDescriptor aValueTypeDescriptor = pDescriptor.getContainedTypeDescriptor();

        //JSON to NdJavaObject
        if (aCollectionClass.equals(indexedCollectionClass)) {
            // Unlike constructVectorType, this passes the collection descriptor itself, and
            // Jackson parses the whole string into the class returned for it.
            final Class aTypeClass = NdIndexedCollection.getArrayElementJavaType(pDescriptor);
            final Object aImmutableArray = jsonToJavaObject((String) pSource, aTypeClass);
            // Only arrays whose elements are themselves collections are changed by
            // convertArrayElements; other arrays pass through unchanged.
            aResult = convertArrayElements(pContext, aImmutableArray, pDescriptor);
        } else if (aCollectionClass.equals(modifiableIndexedCollectionClass)) {
            final CollectionType aVectorType = constructVectorType(pDescriptor);
            final Vector aVector = jsonToVector((String) pSource, aVectorType);
            aResult = new NdModifiableIndexedCollection(aValueTypeDescriptor, aVector);
        } else if (aCollectionClass.equals(keyedCollectionClass)) {
            final NdExternalTypeDescriptor aKeyTypeDescriptor = pDescriptor.getKeyTypeDescriptor();
            // JSON object keys are strings, so only a primitive descriptor whose Java class is
            // exactly String is accepted as the key type.
            if (!(aKeyTypeDescriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor)) {
                throw new IllegalArgumentException(NdStrings.format2("ConvertToErr", pSource, aKeyTypeDescriptor));

            }
            final Class aKeyType = ((NdAdvisorPrimitiveJavaTypeDescriptor) aKeyTypeDescriptor).getJavaClass();
            if (aKeyType != String.class) {
                throw new IllegalArgumentException(NdStrings.format2("ConvertToErr", pSource, aKeyType));
            }

            final MapType aHashtableType = constructHashtableType(pDescriptor);
            final Hashtable aHashtable = jsonToHashtable((String) pSource, aHashtableType);
            aResult = new NdKeyedCollection(aValueTypeDescriptor, aKeyTypeDescriptor, aHashtable);
        } else {
            throw new IllegalArgumentException(NdStrings.format2("ConvertToErr", pSource, aCollectionClass));
        }

        return aResult;
    }

    /**
     * When the element descriptor is a collection, it builds an NdCollection array of the same
     * length. Each member is passed to convertNestedCollection with the element's collection
     * descriptor; for two members, slots 0 and 1 each receive one converted collection. Otherwise
     * the parsed array is returned as is.
     */
    private Object convertArrayElements(final NdExecutionContext pContext, Object pSource, final NdAdvisorExternalJavaCollectionTypeDescriptor
        pCollectionTypeDescriptor) throws NdIllegalReturnValueException, IllegalArgumentException {
        Object aResult = null;
        //If we have an array of arrays, convert each underlying array to NdCollection
        final NdExternalTypeDescriptor aElementTypeDescriptor = NdAdvisorJavaTypes.getCollectionElementType(pCollectionTypeDescriptor);
        if (aElementTypeDescriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) {
            final NdAdvisorExternalJavaCollectionTypeDescriptor aCollectionDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)
                aElementTypeDescriptor;
            final Class aTypeClass = NdIndexedCollection.getArrayElementJavaType(aCollectionDescriptor);
            final int aLength = Array.getLength(pSource);
            // The new array has NdCollection as its component type, so each slot can hold the
            // converted NdCollection.
            aResult = Array.newInstance(NdCollection.class, aLength);
            for (int i = 0; i < aLength; i++) {
                final Object aMember = Array.get(pSource, i);
                Array.set(aResult, i, convertNestedCollection(pContext, aMember, aCollectionDescriptor));
            }

            pSource = aResult;
        }
        return pSource;
    }

    /**
     * Recursing into convertCollectionValue must happen outside a native mapping context. If one
     * is active it is ended first, and the finally block restores it even when conversion throws.
     * The flag ensures a context is begun again only if this call ended one.
     */
    private NdCollection convertNestedCollection(final NdExecutionContext pContext, final Object pSource,
        final NdAdvisorExternalJavaCollectionTypeDescriptor pCollectionDescriptor) throws NdIllegalReturnValueException, IllegalArgumentException {
        boolean aEndedContext = false;
        try {
            if (pContext.isInNativeMappingContext()) {
                aEndedContext = true;
                //if we are in a native mapping context, end it before calling recursively and restore it afterwards
                pContext.endNativeMappingContext(false);
            }
            return (NdCollection) convertCollectionValue(pContext, pSource, pCollectionDescriptor);
        } finally {
            if (aEndedContext) {
                pContext.beginNativeMappingContext();
            }
        }
    }

    /**
     * Two stages: the parent mapper turns the engine value into a plain Java value, and
     * javaObjectToJson then turns that value into text.
     */
    @Override
    public Object internalValueToExternalValue(final NdExecutionContext pContext, final Object pValue,
        final Object pTypeDescriptor) throws IllegalArgumentException {
        //this returns a Java value to pass to Jackson
        final Object aValue = super.internalValueToExternalValue(pContext,pValue, pTypeDescriptor);
        //convert the value to JSON before returning it
        return javaObjectToJson(aValue);
    }

    /**
     * The descriptor is cast to NdExternalJavaType, so other descriptor kinds fail here.
     * Modifiable indexed collections are checked first, so they win if both tests pass. The method
     * returns the Vector or Hashtable class, matching what the JSON readers produce; all other
     * types defer to the parent.
     */
    @Override
    public Object getDefaultDeploymentType(NdClassLoadingContext pContext, NdExternalTypeDescriptor pTypeDesc) {
        Object aResult;
        final Class aJavaClass = ((NdExternalJavaType) pTypeDesc).getJavaClass();
        if (NdBaseObject.isAssignableFrom(modifiableIndexedCollectionClass, aJavaClass)) {
            aResult = vectorClass;
        } else if (NdBaseObject.isAssignableFrom(keyedCollectionClass, aJavaClass)) {
            aResult = hashtableClass;
        } else {
            aResult = super.getDefaultDeploymentType(pContext, pTypeDesc);
        }
        return aResult;
    }

    /**
     * setAnnotationIntrospector replaces Jackson's default introspector, so JAXB annotations, not
     * Jackson's own annotations, control property names and inclusion. INDENT_OUTPUT makes every
     * serialized value multi-line.
     */
    private void configureMapper() {
        mapper = new ObjectMapper();
        @SuppressWarnings("deprecation")
        JaxbAnnotationIntrospector introspector = new JaxbAnnotationIntrospector(mapper.getTypeFactory());
        mapper.setAnnotationIntrospector(introspector);

        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
    }

    /**
     * Marked transient, so Java serialization leaves it out; it is only assigned in
     * configureMapper.
     */
    private transient ObjectMapper mapper;

    /**
     * These class constants are compared with equals in convertCollectionValue and tested for
     * assignability in getDefaultDeploymentType.
     */
    private static final Class indexedCollectionClass = NdIndexedCollection.class;
    private static final Class modifiableIndexedCollectionClass = NdModifiableIndexedCollection.class;
    private static final Class keyedCollectionClass = NdKeyedCollection.class;
    private static final Class hashtableClass = Hashtable.class;
    private static final Class vectorClass = Vector.class;
}
