/*
 * Extends the rule-engine value mapper so that web-service clients exchange durations as
 * javax.xml.datatype.Duration values, while every other value is handled by the superclass
 * unchanged. Going out, internalValueToExternalValue spots a Duration or Duration[] target, and
 * for arrays it lets the superclass build an NdDuration[]; each NdDuration is rebuilt from its ISO
 * string by toXmlDuration. Coming in, externalValueToInternalValue spots a duration descriptor,
 * either directly or inside a collection descriptor, parses each Duration's string form into an
 * NdDuration and then passes that result to the superclass. getDefaultClientDeploymentType
 * separately chooses the client-side type as a Class or a type-name string.
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.java.NdRulesJavaValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.util.NdClassLoadingContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class NdRulesJavaWebServiceValueMapper extends NdRulesJavaValueMapper
{

  /**
   * Returned by getDurationDeploymentType as the client-side class for durations.
   */
  private static final Class durationClass = Duration.class;

  /**
   * constructor.
   */
  public NdRulesJavaWebServiceValueMapper(NdDeploymentValueMapperConfig config)
  {
    super(config);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object internalValueToExternalValue(NdExecutionContext context, Object value, Object clientArgumentType) throws IllegalArgumentException
  {
    // Null is returned before any type check, for single values and arrays alike.
    if(value==null)
    {
      return null;
    }

    if(!isDurationType(clientArgumentType))
    {
      return super.internalValueToExternalValue(context, value, clientArgumentType);
    }

    Object result = null;
    // Convert the rule engine durations to javax.xml.datatype.Duration values.
    if(((Class)clientArgumentType).isArray())
    {
      // For arrays the superclass first turns the value into NdDuration[], and the cast depends on
      // it returning exactly that array type.
      Object converted = super.internalValueToExternalValue(context, value, NdDuration[].class);
      NdDuration[] durations = (NdDuration[])converted;

      Duration[] xmlDurations = new Duration[durations.length];
      for(int counter = 0; counter<durations.length; counter++)
      {
        xmlDurations[counter] = toXmlDuration(durations[counter].getISOString());
      }
      result = xmlDurations;
    }
    else
    {
      // A single value is cast straight to NdDuration without going through the superclass.
      result = toXmlDuration(((NdDuration)value).getISOString());
    }
    return result;
  }

  protected boolean isDurationType(Object clientArgumentType)
  {
    if(clientArgumentType==null)
    {
      return false;
    }

    // Only Class instances are examined; any other kind of argument type counts as not a duration.
    if(!( clientArgumentType instanceof Class ))
    {
      // can never be a duration, since clientArgumentType here is a java type.
      return false;
    }

    Class clazz = (Class)clientArgumentType;
    // Array classes are tested by their component type, so Duration[] matches as well as Duration.
    if(clazz.isArray())
    {
      return isDurationType(clazz.getComponentType());
    }

    if(clazz==javax.xml.datatype.Duration.class)
    {
      return true;
    }

    return false;
  }

  /**
   * Parses an ISO 8601 duration by hand; for "-P1Y2M3DT4H5M6.5S" the sign is negative, the date
   * part is "1Y2M3D" and the time part is "4H5M6.5S", giving year 1, month 2, day 3, hour 4,
   * minute 5 and second 6.5, and any field absent from the string stays zero.
   */
  protected Duration toXmlDuration(String isoDuration)
      throws IllegalArgumentException
  {
    int year = 0;
    int month = 0;
    int day = 0;
    int hour = 0;
    int minute = 0;
    BigDecimal second = BigDecimal.ZERO;

    // Only a leading minus sign is recognised; it is removed before the 'P' is skipped.
    boolean positive = !isoDuration.startsWith("-");
    String durationString;
    if(positive)
    {
      durationString = isoDuration;
    }
    else
    {
      durationString = isoDuration.substring(1);
    }

    String datePart = "";
    String timePart = "";

    // Splitting at 'T' is what lets the same letter 'M' mean months before it and minutes after
    // it; substring(1) drops the first character, taken to be the 'P' designator, without checking
    // it.
    int tIndex = durationString.indexOf("T");
    if(tIndex<0)
    {
      datePart = durationString.substring(1);
    }
    else
    {
      datePart = durationString.substring(1, tIndex);
      timePart = durationString.substring(tIndex+1);
    }

    StringBuffer buffer = new StringBuffer();

    for(int counter = 0; counter<datePart.length(); counter++)
    {
      char c = datePart.charAt(counter);
      // Digits collect in the buffer until a designator letter turns them into a field and clears
      // it; characters that are neither digits nor Y, M or D are skipped.
      if(Character.isDigit(c))
      {
        buffer.append(c);
      }
      else
      {
        if(c=='Y')
        {
          year = Integer.parseInt(buffer.toString());
          buffer = new StringBuffer();
        }
        else
        {
          if(c=='M')
          {
            month = Integer.parseInt(buffer.toString());
            buffer = new StringBuffer();
          }
          else
          {
            if(c=='D')
            {
              day = Integer.parseInt(buffer.toString());
              buffer = new StringBuffer();
            }
          }
        }
      }
    }

    // Starts the time part with an empty buffer, so digits left in the date part without a
    // following designator are dropped.
    buffer = new StringBuffer();

    for(int counter = 0; counter<timePart.length(); counter++)
    {
      char c = timePart.charAt(counter);
      // The '.' is allowed here so seconds can carry a fraction for BigDecimal; a fraction on
      // hours or minutes makes Integer.parseInt throw NumberFormatException, which is an
      // IllegalArgumentException.
      if(Character.isDigit(c) || c=='.')
      {
        buffer.append(c);
      }
      else
      {
        if(c=='H')
        {
          hour = Integer.parseInt(buffer.toString());
          buffer = new StringBuffer();
        }
        else
        {
          if(c=='M')
          {
            minute = Integer.parseInt(buffer.toString());
            buffer = new StringBuffer();
          }
          else
          {
            if(c=='S')
            {
              second = new BigDecimal(buffer.toString());
              buffer = new StringBuffer();
            }
          }
        }
      }
    }

    try
    {
      // A DatatypeFactory is created on every call; a configuration failure is rethrown as
      // IllegalArgumentException with only the original message.
      return DatatypeFactory.newInstance().newDuration(positive, BigInteger.valueOf(year), BigInteger.valueOf(month),
          BigInteger.valueOf(day), BigInteger.valueOf(hour), BigInteger.valueOf(minute), second);
    }
    catch(DatatypeConfigurationException ie)
    {
      throw new IllegalArgumentException(ie.getMessage());
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object externalValueToInternalValue(NdExecutionContext context, Object clientArg, NdExternalTypeDescriptor descriptor) throws NdIllegalReturnValueException, IllegalArgumentException
  {
    // Null passes through unchanged before the descriptor is inspected.
    if(clientArg==null)
    {
      return null;
    }

    if(!isDurationType(descriptor))
    {
      // descriptor is not a duration type.
      return super.externalValueToInternalValue(context, clientArg, descriptor);
    }

    // Parse the javax.xml.datatype.Duration values into rule engine durations.
    Object result = null;
    NdCalendar cal;
    Calendar jcal = new GregorianCalendar();
    // NdDuration parsing gets a calendar built from the default time zone of a new
    // GregorianCalendar and the first locale Calendar reports as available.
    cal = new NdCalendar(jcal.getTimeZone(), Calendar.getAvailableLocales()[0]);

    // A List is copied into a Duration[] first; any other argument is cast directly to Duration[].
    if(descriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
    {
      // A collection descriptor means the client sent a Duration array or a List of them.
      Duration[] xmlValues = clientArg instanceof List
          ? (Duration[])((List)clientArg).toArray(new Duration[0])
          : (Duration[])clientArg;
      NdDuration[] durations = new NdDuration[xmlValues.length];
      for(int counter = 0; counter<xmlValues.length; counter++)
      {
        // Duration.toString gives the lexical ISO form, which NdDuration parses back; a
        // ParseException is rethrown carrying the offending string.
        String isoStr = xmlValues[counter].toString();
        try
        {
          durations[counter] = NdDuration.getDurationFromISOString(cal, isoStr);
        }
        catch(ParseException pe)
        {
          throw new NdIllegalReturnValueException(isoStr, pe);
        }
      }
      result = durations;
    }
    else
    {
      String isoStr = clientArg.toString();
      try
      {
        result = NdDuration.getDurationFromISOString(cal, isoStr);
      }
      catch(ParseException pe)
      {
        throw new NdIllegalReturnValueException(isoStr, pe);
      }
    }

    // The parsed NdDuration or NdDuration[] is still passed through the superclass, so its own
    // mapping for this descriptor applies after parsing.
    result = super.externalValueToInternalValue(context, result, descriptor);
    return result;
  }

  /**
   * Collection descriptors are tested by their contained type, and primitive descriptors match
   * when their Java class is NdDuration; anything else, null included, is not a duration.
   */
  protected boolean isDurationType(NdExternalTypeDescriptor descriptor)
  {

    boolean answer = false;
    if(descriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
    {
      NdAdvisorExternalJavaCollectionTypeDescriptor coldesc =
          (NdAdvisorExternalJavaCollectionTypeDescriptor)descriptor;
      NdExternalTypeDescriptor containedType = coldesc.getContainedTypeDescriptor();
      answer = isDurationType(containedType);
    }
    else if(descriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
    {
      Class javaClass = ((NdAdvisorPrimitiveJavaTypeDescriptor)descriptor).getJavaClass();
      answer = javaClass==NdDuration.class;
    }
    return answer;
  }

  protected Class getDurationDeploymentType()
  {
    return durationClass;
  }

  /**
   * {@inheritDoc}
   */
  public Object getDefaultClientDeploymentType(NdClassLoadingContext loader, NdExternalTypeDescriptor type)
  {
    // Holds a Class for primitive descriptors and a String for the other kinds, which is why the
    // return type is Object.
    Object className=null;
    if(type instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
    {
      // Uses the JAXB class where one is mapped, otherwise the descriptor's own Java class, as for
      // void.
      Class jaxbClass = NdAdvisorWebServiceXmlTypes.primitiveTypeToJAXBClass(type);
      if(jaxbClass==null)
      {
        // no JAXB mapping; fall back to the descriptor's own Java class.
        jaxbClass = ((NdAdvisorPrimitiveJavaTypeDescriptor)type).getJavaClass();
      }
      className = jaxbClass;
    }
    else if(type instanceof NdAdvisorExternalJavaTypeDescriptor)
    {
      NdAdvisorExternalJavaTypeDescriptor desc  = (NdAdvisorExternalJavaTypeDescriptor)type;
      Class clazz = desc.getJavaClass();

      // Check if the class has the XmlType annotation and set the name to the
      // one specified in the annotation.
      XmlType anno = (XmlType)clazz.getAnnotation(XmlType.class);
      // The short class name is the default, and a name given in an XmlType annotation replaces
      // it.
      className = NdBeanInfo.getShortClassName(clazz);
      if(anno!=null)
      {
        String typeName = anno.name();
        // An annotation with an empty type name is rejected with a RuntimeException instead of
        // falling back to the class name.
        if("".equals(typeName))
        {
          String msg = NdStrings.format1("ClassHasIncompatibleAnnotations", clazz.getName());
          msg = msg +
            "\n" + NdStrings.get("IncompatibleEmptyTypeName");
          throw new RuntimeException(msg);
        }
        if(typeName!=null)
        {
          className = typeName;
        }
      }
    }
    else if(type instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
    {
      // Collections become a generic List type string built from the contained type, such as
      // "java.util.List<Long>" for a contained class whose boxed name is java.lang.Long.
      NdAdvisorExternalJavaCollectionTypeDescriptor colType = (NdAdvisorExternalJavaCollectionTypeDescriptor)type;
      NdExternalTypeDescriptor containedType = colType.getContainedTypeDescriptor();
      String name; 
      if(containedType instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
      {
        name = getBoxedTypeName((NdAdvisorPrimitiveJavaTypeDescriptor)containedType);
      }
      else if(containedType instanceof NdAdvisorExternalJavaTypeDescriptor)
      {
        // contained type is an existing java type
        NdAdvisorExternalJavaTypeDescriptor nextType = (NdAdvisorExternalJavaTypeDescriptor)containedType;
        name = NdBeanInfo.getShortClassName(nextType.getJavaClass());
      }
      else
      {
        // Contained types other than primitive or existing Java descriptors raise a
        // RuntimeException naming that type.
        throw new RuntimeException(NdStrings.format1("NotSupportYet", containedType));
      }
      className = "java.util.List<"+name+">";
    }
    else
    {
      // Descriptor kinds other than the three handled above raise a RuntimeException naming the
      // type.
      throw new RuntimeException(NdStrings.format1("NotSupportYet", type));
    }
    return className;
  }

  private String getBoxedTypeName(NdAdvisorPrimitiveJavaTypeDescriptor containedType)
  {
    // Starts from the same JAXB class choice as the primitive branch above, falling back to the
    // descriptor's own class, and then boxes it so it can appear in a generic List.
    Class embeddedClass = NdAdvisorWebServiceXmlTypes.primitiveTypeToJAXBClass(containedType);
    if(embeddedClass==null)
    {
      // no JAXB mapping; fall back to the descriptor's own Java class.
      embeddedClass = containedType.getJavaClass();
    }
    Class boxedClass = NdJavaTypes.getBoxedType(embeddedClass);

    // Strip the java.lang. package prefix from the boxed class name.
    String typeName = boxedClass.getName();
    // The prefix is found anywhere but cut from the front, so "java.lang.Double" becomes "Double",
    // while names outside java.lang such as java.math.BigDecimal keep their full package.
    if(typeName.indexOf("java.lang.")>=0)
    {
      typeName = typeName.substring("java.lang.".length());
    }

    return typeName;
  }

}
