/*
 * Converts web-service XML to rule-engine values and back, for single values and for collections.
 * Incoming DOM elements go through externalValueToInternalValue. For a collection, the child
 * elements are split out and converted by their contained type: XML-typed children go through
 * XmlCollectionConverter, and primitive children are read from their text into a typed array.
 * Outgoing values go through internalValueToExternalValue, which builds a fresh "return" element
 * with one "item" child per collection entry. The inner DefaultDeploymentType resolves the type
 * name or class a descriptor deploys as, and it reads the classProvider that setClassProvider
 * stores on the outer mapper.
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorExternalObject;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.java.NdAdvisorJavaTypes;
import com.quarilix.engines.rules.java.NdRulesJavaValueMapper;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClass;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClassProvider;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlTypeDescriptor;
import com.quarilix.engines.rules.xml.NdXmlClass;
import com.quarilix.engines.rules.xml.XmlCollectionConverter;
import com.quarilix.engines.rules.xml.XmlElementHolder;
import com.quarilix.engines.rules.xml.PrimitiveValueConverter;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java.NdIndexedCollection;
import com.quarilix.objects.java.NdJavaArrayCollection;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.qdeployer.NdWebServiceDeploymentTypeNameMapper;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NdRulesWebServiceValueMapper extends NdRulesJavaValueMapper
{
	/**
	 * Stays null until setClassProvider is called. While it is null, XML type names come straight
	 * from the descriptor; once it is set, they are looked up through this provider.
	 */
	private transient NdAdvisorExternalXmlClassProvider classProvider;

	public NdRulesWebServiceValueMapper()
	{
	}

	public NdRulesWebServiceValueMapper(NdDeploymentValueMapperConfig config)
	{
		super(config);
	}

	/**
	 * Casts the argument to Element, so a non-null non-Element fails here. Returns null, never an
	 * empty array, when the argument is null, has no children or has only non-element children.
	 * Otherwise returns the element children in document order.
	 */
	Element[] getChildElements(Object argument)
	{

		if (argument == null)
		{
			return null;
		}
		Element result = (Element) argument;

		NodeList childrenNodeList = result.getChildNodes();

		if (childrenNodeList == null || childrenNodeList.getLength() == 0)
		{
			return null;
		}

		// The reason we do this is because we might get back text
		// node as well which causes issues when I try to map the
		// nodes returned

		Vector childElements = new Vector();

		for (int i = 0; i < childrenNodeList.getLength(); i++)
		{
			Node child = childrenNodeList.item(i);
			// Drops text, whitespace and comment nodes. For example "<a> <b/> </a>" has three
			// child nodes, text, element and text, and yields one Element.
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				childElements.addElement(child);
			}
		}

		if (childElements.isEmpty())
		{
			return null;
		}

		Element[] re = new Element[childElements.size()];

		childElements.copyInto(re);

		return re;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object externalValueToInternalValue(NdExecutionContext context, Object incomingValue, NdExternalTypeDescriptor typeDescr) throws NdIllegalReturnValueException
	{
		if (incomingValue == null)
			return null;

		Object nativeObj = null;
		Object result = null;

		if (typeDescr instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
		{
			Element[] children = getChildElements(incomingValue);
			NdExternalTypeDescriptor containedType = ((NdAdvisorExternalJavaCollectionTypeDescriptor) typeDescr).getContainedTypeDescriptor();

			if (containedType instanceof NdAdvisorExternalXmlTypeDescriptor)
			{
				nativeObj = XmlCollectionConverter.convertCollection(context, children, containedType);
			}
			else if (containedType instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
			{
				Object temp = null;

				// A collection with no element children comes back as null, and it becomes a
				// zero-length array so the result is an empty typed array.
				Element[] childArray = (children != null) ? children : new Element[0];

				// The array's component type comes from the contained primitive descriptor, and
				// the array is sized to the child count before it is filled by index.
				Class javaType = NdIndexedCollection.getArrayElementJavaType(containedType);

				temp = NdDotNETLib.getArrayReflectorForElementType(javaType).newInstance(javaType, childArray.length);

				for (int i = 0; i < childArray.length; i++)
				{
					String xmlValue = childArray[i].getTextContent();

					// The context must be an NdRulesScriptExecutionContext, or this cast throws.
					// Each child's text is parsed by the contained primitive type.
					Object npo = NdAdvisorWebServiceXmlTypes.xmlValueToAdvisorPrimitiveValue(((NdRulesScriptExecutionContext) context).getScriptContext(), xmlValue, (NdAdvisorPrimitiveJavaTypeDescriptor) containedType);

					// Array.set unboxes the parsed value when the array's component type is
					// primitive.
					Array.set(temp, i, npo);

				}
				nativeObj = temp;
			}
			else
			{
				throw new RuntimeException(NdStrings.format1("NotSupportYet", children));
			}

			// The filled native array is wrapped using the collection descriptor itself, not the
			// contained descriptor.
			result = NdAdvisorJavaTypes.javaValueToAdvisorValue((NdRulesScriptExecutionContext) context, nativeObj, typeDescr);

		}
		else
			result = elementToInternalValue(context, incomingValue, typeDescr);

		return result;

	}

	/**
	 * Accepts only an Element. XML-typed descriptors go through XmlCollectionConverter and are
	 * then wrapped. Primitive descriptors parse the element's text content. Any other descriptor
	 * throws.
	 */
	private Object elementToInternalValue(NdExecutionContext context, Object incomingValue, NdExternalTypeDescriptor typeDescr) throws NdIllegalReturnValueException
	{

		if (!(incomingValue instanceof Element))
			throw new RuntimeException(NdStrings.format1("NotSupportYet", incomingValue));
		NdRulesScriptExecutionContext scriptContext = ((NdRulesScriptExecutionContext) context);
		Object result = null;
		Element elementValue = (Element) incomingValue;
		if (typeDescr instanceof NdAdvisorExternalXmlTypeDescriptor)
			result = NdAdvisorJavaTypes.javaValueToAdvisorValue(scriptContext, XmlCollectionConverter.convertElement(context, incomingValue, typeDescr),
					typeDescr);

		else if (typeDescr instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
		{

			String xmlValue = elementValue.getTextContent();

			result = NdAdvisorWebServiceXmlTypes.xmlValueToAdvisorPrimitiveValue(scriptContext.getScriptContext(), xmlValue,
					(NdAdvisorPrimitiveJavaTypeDescriptor) typeDescr);
		}
		else
			throw new RuntimeException(NdStrings.format1("NotSupportYet", incomingValue));
		return result;

	}

	@Override
	@SuppressWarnings("unchecked")
	public Object internalValueToExternalValue(NdExecutionContext context, Object returnValue, Object deploymentTypeObj)
	{
		if (returnValue == null)
			return null;
		Object result = null;
		// A DefaultDeploymentType from getDefaultDeploymentType only wraps a descriptor, so it is
		// unwrapped here so that the instanceof checks below see the descriptor.
		if (deploymentTypeObj instanceof DefaultDeploymentType)
		{
			deploymentTypeObj = ((DefaultDeploymentType) deploymentTypeObj).getDescriptor();
		}

		try
		{
			if (deploymentTypeObj instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) // Collections
			{
				NdExternalTypeDescriptor typeDescr = ((NdAdvisorExternalJavaCollectionTypeDescriptor) deploymentTypeObj).getContainedTypeDescriptor();

				Object nativeObj = null;
				// Outside a native mapping context the value is an NdAdvisorExternalObject whose
				// implementation object holds the collection. Inside one, the value is the
				// collection itself.
				if (!context.isInNativeMappingContext())
					nativeObj = ((NdAdvisorExternalObject) returnValue).getImplementationObject();
				else
					nativeObj = returnValue;

				if (typeDescr instanceof NdAdvisorExternalXmlTypeDescriptor)
				{
					if (!(nativeObj instanceof NdIndexedCollection))
						throw new RuntimeException(NdStrings.format1("NotSupportYet", returnValue));

					NdIndexedCollection javaNewObj = (NdIndexedCollection) nativeObj;

					Object backArray = javaNewObj.getNativeCollection();

					Object backElements = null;

					if (backArray instanceof NdJavaArrayCollection)
						backElements = ((NdJavaArrayCollection) backArray).getJavaArray();

					// The element array matches the backing array's length. Slots whose entry is
					// not an XmlElementHolder stay null, and buildReturnElement later writes them
					// as an item with the text "null".
					Element[] elementArray = new Element[Array.getLength(backElements)];

					// each element is renamed to "item"
					for (int i = 0; i < elementArray.length; i++)
					{
						Object obj = Array.get(backElements, i);

						if (obj != null && obj instanceof XmlElementHolder)
						{
							elementArray[i] = ((XmlElementHolder) obj).getElement();

							// renameNode may return a different node, so the result is stored
							// back. The held element is renamed in its own document to the
							// unqualified name "item".
							elementArray[i] = (Element) elementArray[i].getOwnerDocument().renameNode(elementArray[i], "", "item");
						}
					}

					result = buildReturnElement(elementArray);

				}

				else // primitive type
				{
					Class clazz = ((NdAdvisorPrimitiveJavaTypeDescriptor) typeDescr).getJavaClass();
					// BigInteger entries are converted as long before they are written out.
					if (clazz == BigInteger.class)
						clazz = Long.TYPE;

					if (!(nativeObj instanceof NdIndexedCollection))
						throw new RuntimeException(NdStrings.format1("NotSupportYet", returnValue));

					NdIndexedCollection javaNewObj = (NdIndexedCollection) nativeObj;

					Object backArray = javaNewObj.getNativeCollection();

					Object backElements = null;

					if (backArray instanceof NdJavaArrayCollection)
						backElements = ((NdJavaArrayCollection) backArray).getJavaArray();

					Object[] elementArray = new Object[Array.getLength(backElements)];

					for (int i = 0; i < elementArray.length; i++)
					{
						elementArray[i] = (PrimitiveValueConverter.convertPrimitive(Array.get(backElements, i), clazz));
					}

					result = buildReturnElement(elementArray);

				}
			}
			else
				return internalValueToElement(returnValue, deploymentTypeObj);

		}

		catch (Exception e)
		{
			throw new NdWrappedRuntimeException(e);
		}

		return result;
	}

	/**
	 * A primitive becomes "<return>text</return>" in a new document. Any other value must be an
	 * NdAdvisorExternalObject, and its held element is returned as it is, without renaming. The
	 * result is null when the implementation is not an XmlElementHolder.
	 */
	private Element internalValueToElement(Object returnValue, Object typeDescriptor) throws ParserConfigurationException
	{
		Element result = null;
		if (typeDescriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor) // primitive
																			// type
		{
			Class clazz = ((NdAdvisorPrimitiveJavaTypeDescriptor) typeDescriptor).getJavaClass();
			if (clazz == BigInteger.class)
				clazz = Long.TYPE;

			result = buildReturnElement(PrimitiveValueConverter.convertPrimitive(returnValue, clazz));

		}

		else
		// otherwise the value's implementation holds an XML element
		{
			Object implementObj = ((NdAdvisorExternalObject) returnValue).getImplementation();

			if (implementObj != null && implementObj instanceof XmlElementHolder)
			{

				result = ((XmlElementHolder) implementObj).getElement();
			}
		}

		return result;
	}

	/**
	 * Builds a new document on each call, so the object must not be null because getClass is read.
	 * For an array, Element entries are adopted, which moves them out of their documents, and
	 * every other entry becomes an "item" holding String.valueOf of the entry. For example {1, 2}
	 * gives "<return><item>1</item><item>2</item></return>". A non-array value becomes the text of
	 * "return" itself.
	 */
	private Element buildReturnElement(Object object) throws ParserConfigurationException
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

		Element result = doc.createElement("return");

		if (object.getClass().isArray())
		{
			for (int i = 0, n = Array.getLength(object); i < n; i++)
			{
				Element item = null;
				Object obj = Array.get(object, i);
				if (obj instanceof Element)
				{
					item = (Element) doc.adoptNode((Element) obj);
				}
				else
				{
					item = doc.createElement("item");
					item.setTextContent(String.valueOf(obj));
				}

				result.appendChild(item);
			}
		}
		else
		{
			result.setTextContent(object.toString());
		}

		return result;

	}

	@Override
	public Object getDefaultDeploymentType(NdClassLoadingContext classLoader, NdExternalTypeDescriptor td)
	{

		// Resolution is deferred; the wrapper works out the type only when getDeploymentTyp is
		// called.
		return new DefaultDeploymentType(classLoader, td);

	}

	/**
	 * A Class gives its short name; any other value, such as a type-name String from
	 * resolveDeploymentType, gives its toString.
	 */
	private String getTypeName(Object deploymentTypeObj)
	{
		if (deploymentTypeObj instanceof Class)
		{
			return NdBeanInfo.getShortClassName((Class) deploymentTypeObj);
		}
		else
		{
			return deploymentTypeObj.toString();
		}

	}

	@SuppressWarnings("unchecked")
	protected Object getDefaultXmlDeploymentType(NdClassLoadingContext classLoader, NdAdvisorExternalXmlTypeDescriptor td)
	{
		// Unlike getDefaultDeploymentType, this resolves straight away and returns the resolved
		// type rather than the wrapper.
		return new DefaultDeploymentType(classLoader, td).getDeploymentTyp();
	}

	/**
	 * Pairs a descriptor with its class-loading context. As an inner class, it reads the outer
	 * mapper's classProvider each time it resolves.
	 */
	class DefaultDeploymentType implements NdWebServiceDeploymentTypeNameMapper.WebServiceDeploymentType
	{
		private NdExternalTypeDescriptor descriptor;

		private NdClassLoadingContext context;

		DefaultDeploymentType(NdClassLoadingContext classLoader, NdExternalTypeDescriptor td)
		{
			descriptor = td;
			context = classLoader;
		}

		@Override
		@SuppressWarnings("unchecked")
		public Object getDeploymentTyp()
		{
			return resolveDeploymentType(context, descriptor);
		}

		@SuppressWarnings("unchecked")
		public Object resolveDeploymentType(NdClassLoadingContext classLoader, NdExternalTypeDescriptor typeDescr)
		{
			Object result = null;
			if (typeDescr instanceof NdAdvisorExternalXmlTypeDescriptor)
			{
				result = getXmlTypeName(typeDescr);
			}
			else if (typeDescr instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
			{
				result = NdAdvisorWebServiceXmlTypes.primitiveTypeToJAXBClass(typeDescr);

				if (result == null)
					result = ((NdAdvisorPrimitiveJavaTypeDescriptor) typeDescr).getJavaClass();
			}
			else if (typeDescr instanceof NdAdvisorExternalJavaCollectionTypeDescriptor)
			{
				NdExternalTypeDescriptor containedDescr = ((NdAdvisorExternalJavaCollectionTypeDescriptor) typeDescr).getContainedTypeDescriptor();

				String typeName = null;

				if (containedDescr instanceof NdAdvisorPrimitiveJavaTypeDescriptor)
				{
					try
					{
						typeName = NdAdvisorWebServiceXmlTypes.primitiveTypeToXSType((NdAdvisorPrimitiveJavaTypeDescriptor) containedDescr).getXsTypeName();
					}
					catch (NdIllegalReturnValueException e)
					{
						throw new NdWrappedRuntimeException(e);
					}

				}
				else
				{
					Object deployType = resolveDeploymentType(classLoader, containedDescr);
					typeName = getTypeName(deployType);
				}

				result = NdDeploymentUtil.capitalizeInitial(typeName) + "s";
			}
			else
				throw new RuntimeException(NdStrings.format1("NotSupportYet", typeDescr));
			return result;
		}

		public NdExternalTypeDescriptor getDescriptor()
		{
			return descriptor;
		}

		private String getXmlTypeName(NdExternalTypeDescriptor typeDescr)
		{
			String sameName = null;
			// The choice is made at call time, so a provider set after this wrapper was created
			// still applies.
			if (classProvider == null)
			{
				sameName = ((NdAdvisorExternalXmlTypeDescriptor) typeDescr).getXmlTypeName();
			}
			else
			{
				sameName = getXmlClassName(typeDescr);
			}
			return sameName;
		}

		/**
		 * Looks the descriptor up through the class provider. Any lookup failure is rethrown as a
		 * RuntimeException that carries only the original message.
		 */
		private String getXmlClassName(NdExternalTypeDescriptor typeDescr)
		{
			String clazzName = null;
			NdAdvisorExternalXmlClass naexc = null;
			try
			{
				naexc = (NdAdvisorExternalXmlClass) classProvider.findExternalClassForImplementation(typeDescr);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e.getMessage());
			}

			NdXmlClass nxc = naexc.getXmlClass();

			clazzName = nxc.getClassName();

			String aClass = nxc.getAlternateClassName();

			// The alternate name wins when it is present. For example class "A" with alternate "B"
			// gives "B", while a null alternate keeps "A".
			if (!clazzName.equals(aClass))
			{
				if (aClass == null)
					aClass = clazzName;
				clazzName = aClass;
			}

			return clazzName;

		}
	}

	/**
	 * Set this before deployment types are resolved, because XML type names read the provider at
	 * resolution time.
	 */
	public void setClassProvider(NdAdvisorExternalXmlClassProvider classProvider)
	{
		this.classProvider = classProvider;
	}
}
