/*
 * Maps the rule engine's primitive type descriptors to XML Schema type objects and to the Java
 * classes used for JAXB binding, using two static tables filled once when the class loads and only
 * read afterwards. primitiveTypeToXSType throws for a descriptor it has no entry for, while
 * primitiveTypeToJAXBClass returns null and leaves any fallback to its caller. Turning XML text
 * back into an engine value is handed straight to XmlValueConverter.
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.xml.XsBooleanType;
import com.quarilix.engines.rules.xml.XsDurationType;
import com.quarilix.engines.rules.xml.XsMoneyType;
import com.quarilix.engines.rules.xml.XsRealType;
import com.quarilix.engines.rules.xml.XsStringType;
import com.quarilix.engines.rules.xml.XsTimestampType;
import com.quarilix.engines.rules.xml.XsType;
import com.quarilix.engines.rules.xml.XmlValueConverter;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.base.TypeDescriptorNames;

import java.math.BigDecimal;
import java.util.Hashtable;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Helper class for mapping Advisor types on to XML Schema types.
 */
public class NdAdvisorWebServiceXmlTypes
{
  static final XsType xsStringType = new XsStringType();
  /**
   * Integer, date, time and void use the plain XsType built from a numeric type code, while
   * string, real, timestamp, boolean, duration and money have their own XsType subclasses; each
   * instance is shared by every lookup.
   */
  static final XsType xsIntegerType = new XsType((short) 35);
  static final XsType xsRealType = new XsRealType();
  static final XsType xsDateType = new XsType((short) 5);
  static final XsType xsTimeType = new XsType((short) 4);
  static final XsType xsTimestampType = new XsTimestampType();
  static final XsType xsBooleanType = new XsBooleanType();
  static final XsType xsDurationType = new XsDurationType();
  static final XsType xsMoneyType = new XsMoneyType();
  static final XsType xsVoidType = new XsType((short) -1);

  /**
   * Both tables are keyed by the descriptor constants, so a lookup succeeds only for a descriptor
   * equal to one of those constants; Hashtable also rejects a null key with a
   * NullPointerException.
   */
  private static Hashtable xsTypesByDescriptor = new Hashtable();
  private static Hashtable jaxbClassesByDescriptor = new Hashtable();

  static
  {
    // All ten primitive kinds, void included, get an XML Schema type here, so
    // primitiveTypeToXSType fails only for descriptors outside this set.
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING, xsStringType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER, xsIntegerType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL, xsRealType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE, xsDateType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME, xsTimeType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP, xsTimestampType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN, xsBooleanType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DURATION, xsDurationType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY, xsMoneyType);
    xsTypesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID, xsVoidType);

    // Void has no entry in this table, so primitiveTypeToJAXBClass returns null for it; date, time
    // and timestamp all share XMLGregorianCalendar, so the class alone cannot tell those three
    // kinds apart.
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING, String.class);
    // Integer, real and boolean map to the primitive classes long, double and boolean rather than
    // their boxed forms.
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER, long.class);
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL, double.class);
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DATE, XMLGregorianCalendar.class);
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIME, XMLGregorianCalendar.class);
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_TIMESTAMP, XMLGregorianCalendar.class);
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN, boolean.class);
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_DURATION, Duration.class);
    jaxbClassesByDescriptor.put(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_MONEY, BigDecimal.class);
  }

  /**
   * Accepts any external descriptor, but only the nine primitive constants above give a non-null
   * Class; every other descriptor yields null.
   */
  public static Class primitiveTypeToJAXBClass(NdExternalTypeDescriptor value)
  {
    return (Class)jaxbClassesByDescriptor.get(value);
  }

  public static XsType primitiveTypeToXSType(NdAdvisorPrimitiveJavaTypeDescriptor desc) throws NdIllegalReturnValueException
  {
    Object typeIndex = xsTypesByDescriptor.get(desc);
    // A null here means the descriptor is none of the ten registered constants, and the
    // descriptor's name is put into the exception message.
    if(typeIndex==null)
    {
        throw new NdIllegalReturnValueException(NdStrings.format1("CannotConvertPrimitiveTypeToNSType", TypeDescriptorNames.nameOf(desc)));
    }
    return (XsType)typeIndex;
  }

  /**
   * Adds no logic of its own; the converter does all parsing of the XML value for the requested
   * return type.
   */
  public static Object xmlValueToAdvisorPrimitiveValue(NdScriptContext ctx, String xmlValue, NdAdvisorPrimitiveJavaTypeDescriptor rettype ) throws NdIllegalReturnValueException
  {
    return XmlValueConverter.toAdvisorPrimitiveValue(ctx, xmlValue, rettype);
  }
}
