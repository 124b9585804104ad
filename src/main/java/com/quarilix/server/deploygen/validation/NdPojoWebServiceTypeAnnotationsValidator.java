package com.quarilix.server.deploygen.validation;

import com.quarilix.engines.rules.NdAdvisorExternalJavaTypeDescriptor;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInvalidTypeException;
import com.quarilix.objects.base.NdTypeValidator;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This type validator complains about certain JAXB annotations on JAXB classes.
 */
public class NdPojoWebServiceTypeAnnotationsValidator implements NdTypeValidator
{
  @Override
  public void checkValidity(NdExternalTypeDescriptor inTypeDesc) throws NdInvalidTypeException
  {
    // Only Java types can be checked for JAXB annotations, so any other descriptor is rejected
    // before the cast below.
    if (!(inTypeDesc instanceof NdAdvisorExternalJavaTypeDescriptor))
    {
      throw new NdInvalidTypeException(
              inTypeDesc,
              NdStrings.formatMessage(
                      "OnlyJavaTypesValidInDeployment",
                      NdRuleServiceDefinition.getDeploymentTypeDisplayName("POJO_webservice")));
    }

    // The raw Class is needed because the annotations are read by reflection.
    Class typeClass = ((NdAdvisorExternalJavaTypeDescriptor) inTypeDesc).getJavaClass();

    // We look for both the XmlRootElement and XmlType annotations.
    XmlRootElement rootElem = (XmlRootElement) typeClass.getAnnotation(XmlRootElement.class);
    XmlType xmlType = (XmlType) typeClass.getAnnotation(XmlType.class);

    // Underscores are removed from the short class name used in the message.
    String typeClassNameWithoutUnderscores = NdBeanInfo.getShortClassName(typeClass).replace("_", "");

    // If there's no XmlType annotation, we can only complain if there's an XmlRootElementAnnotation.
    // Otherwise, we check for errors in the XmlType annotation.
    if (xmlType == null)
    {
      // An XmlRootElement without an XmlType is rejected. A class with neither annotation passes.
      if (rootElem != null)
      {
        throw new NdInvalidTypeException(
                inTypeDesc,
                NdStrings.formatMessage("ClassHasIncompatibleAnnotations", typeClass.getName()) + "\n" +  
                NdStrings.formatMessage("IncompatibleAnnotationNoType", typeClassNameWithoutUnderscores));
      }
    }
    else
    {
      // There's an XmlType annotation. Complain if the name is empty.

      if ("".equals(xmlType.name()))
      {
        throw new NdInvalidTypeException(
                inTypeDesc,
                NdStrings.formatMessage("ClassHasIncompatibleAnnotations", typeClass.getName()) + "\n" + 
                NdStrings.getMessage("IncompatibleEmptyTypeName"));
      }
    }
  }
}
