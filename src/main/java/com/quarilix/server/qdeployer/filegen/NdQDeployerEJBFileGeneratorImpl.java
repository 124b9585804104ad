/*
 * Extends the J2EE file generator with values and conditional commands for EJB deployment
 * templates. The name accessors derive class, interface, script and descriptor names from fixed
 * template names through inherited helpers. Jar and bean names are built from the deployment code
 * prefix plus "Server". The conditional commands read attributes from the template command, look
 * up a tag in the EJB environment's tag list, and either expand the nested generator source or
 * return a replacement string. The uniqueness commands share the inherited uniqueList, so each
 * type is expanded at most once across calls.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.server.qdeployer.NdEJBDeploymentEnvironmentDetails;
import com.quarilix.util.NdGenerator;
import com.quarilix.util.NdWrappedRuntimeException;

public class NdQDeployerEJBFileGeneratorImpl extends NdQDeployerJ2EEFileGeneratorImpl {

	/**
	 * Class names and encoding identifiers are held here as plain text only; no class is loaded.
	 */
	protected static final String BEAN_SERIALIZER_CLASS     = "org.apache.soap.encoding.soapenc.BeanSerializer";
	protected static final String ELEMENT_SERIALIZER_CLASS  = "org.apache.soap.encoding.literalxml.XMLParameterSerializer";
	protected static final String XML_ELEMENT_TYPE          = "org.w3c.dom.Element";

	protected static final String DEFAULT_ENCODING_CONSTANT = "Constants.NS_URI_SOAP_ENC";
	protected static final String DEFAULT_ENCODING_URL      = "http://schemas.xmlsoap.org/soap/encoding/";

	protected static final String XML_ENCODING_CONSTANT     = "Constants.NS_URI_LITERAL_XML";
	protected static final String XML_ENCODING_URL          = "http://xml.apache.org/xml-soap/literalxml/";

	protected String  _copydestination;
	protected String  _manifestpath;
	protected String[] _excludeJars;

	/**
	 * Each full-name and short-name pair uses the same template name and differs only in the
	 * boolean passed to getClassOrInterfaceName.
	 */
	public String beanClassFullName() {
		return getClassOrInterfaceName("PrefixTitleBean.java",true);
	}
	public String beanClassName() {
		return getClassOrInterfaceName("PrefixTitleBean.java",false);
	}
	public String businessInterfaceFullName() {
		return getClassOrInterfaceName("PrefixTitleBusiness.java",true);
	}
	public String businessInterfaceName() {
		return getClassOrInterfaceName("PrefixTitleBusiness.java",false);
	}
	/**
	 * Each of these resolves the file name generated from a fixed template name.
	 */
	public String clientJarScriptName() {
		return getFileNameFromTemplate("PrefixClient.bat");
	}
	public String deployWebServiceScriptName() {
		return getFileNameFromTemplate("PrefixDeployWebService.bat");
	}
	public String descriptEarName() {
		return getFileNameFromTemplate("PrefixDescriptEar.xml");
	}
	public String descriptJarName() {
		return getFileNameFromTemplate("PrefixDescriptJar.xml");
	}
	public String descriptName() {
		return getFileNameFromTemplate("PrefixDescript.xml");
	}
	public String earScriptName() {
		return getFileNameFromTemplate("PrefixEar.bat");
	}
	/**
	 * Example: a deployment code prefix of "Pay" gives "PayServer" here, "PayServer.jar" for the
	 * server jar and "PayServer.ser" for the session bean.
	 */
	public String ejbName() {
		return getDeploymentDetails().getDeploymentCode().getPrefix() + "Server";
	}
	public String ejbServerJar() {
		return getDeploymentDetails().getDeploymentCode().getPrefix() + "Server" + "." + "jar";
	}
	public String homeInterfaceFullName() {
		return getClassOrInterfaceName("PrefixTitleHome.java",true);
	}
	public String homeInterfaceName() {
		return getClassOrInterfaceName("PrefixTitleHome.java",false);
	}
	public String remoteInterfaceFullName() {
		return getClassOrInterfaceName("PrefixTitleRemote.java",true);
	}
	public String remoteInterfaceName() {
		return getClassOrInterfaceName("PrefixTitleRemote.java",false);
	}
	public String serverJarScriptName() {
		return getFileNameFromTemplate("PrefixServer.bat");
	}
	public String sessionBeanName() {
		return getDeploymentDetails().getDeploymentCode().getPrefix() + "Server" + "." + "ser";
	}
	public String hasUniqueReturnType(NdGenerator.GeneratorSource generator, NdGenerator.CommandAttributes command)
	{
		String arrayMatchesScalarOutStr;
		arrayMatchesScalarOutStr=getAttribute(command.getProperty("arrayMatchesScalar"),"false");
		// The Boolean string constructor yields true only for "true" in any case. The default
		// "false" or any other text gives false.
		boolean arrayMatchesScalarOut= new Boolean(arrayMatchesScalarOutStr).booleanValue();
		// A void return produces no output. This check uses currentReturnType without the
		// array/scalar flag.
		if (currentReturnType().equals("void")) return "";
		// The body is expanded only the first time a return type is seen. The type is recorded in
		// uniqueList so later calls with the same type return empty.
		if (!uniqueList.contains(currentReturnType(arrayMatchesScalarOut)))
		{
			uniqueList.addElement(currentReturnType(arrayMatchesScalarOut));
			return  generate(generator);
		}
		return "";
	}
	/** Exclude from list if it is void */
	public String hasUniqueType(NdGenerator.GeneratorSource generator, NdGenerator.CommandAttributes command)
	{
		String                outrdvs="";
		String arrayMatchesScalarOutStr;
		arrayMatchesScalarOutStr=getAttribute(command.getProperty("arrayMatchesScalar"),"false");
		boolean arrayMatchesScalarOut= new Boolean(arrayMatchesScalarOutStr).booleanValue();
		// A null or void current type produces no output. Otherwise it works like the return type
		// check: first occurrence expands, repeats return empty.
		if (currentType()!=null)
		{
			if (!currentType().equals("void"))
			{
				if (!uniqueList.contains(currentType(arrayMatchesScalarOut)))
				{
					uniqueList.addElement(currentType(arrayMatchesScalarOut));
					outrdvs=  generate(generator);
				}
			}
		}
		return outrdvs;
	}
	public String ifEquality(NdGenerator.GeneratorSource generator, NdGenerator.CommandAttributes command)
	{
		String                outrdvs="";
		String tagOutStr;
		tagOutStr=getAttribute(command.getProperty("tag"),"unknown");
		String valueOutStr;
		valueOutStr=getAttribute(command.getProperty("value"),"unknown");
		String booleanOutStr;
		booleanOutStr=getAttribute(command.getProperty("boolean"),"unknown");
		String tagValue;
		String tagValueOut=null;
		boolean booleanOut= new Boolean(booleanOutStr).booleanValue();
		// Expansion needs boolean to be "true" and the tag's value to equal the value attribute.
		// For example, with tag=X and value=Y, output is produced only if the tag list maps X to
		// Y.
		if (tagOutStr!= null && booleanOutStr!= null)
		{
			tagValue=(String) ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getTagList().get(tagOutStr);
			if ((booleanOut && tagValue!=null) || (!booleanOut && tagValue==null))
			{
				if (valueOutStr.equals(tagValue))
				{
					tagValueOut=tagValue;
					outrdvs=  generate(generator);
				}
			}
		}
		return outrdvs;
	}
	public String ifExistence(NdGenerator.GeneratorSource generator, NdGenerator.CommandAttributes command)
	{
		String                outrdvs="";
		String tagOutStr;
		tagOutStr=getAttribute(command.getProperty("tag"),"unknown");
		String booleanOutStr;
		booleanOutStr=getAttribute(command.getProperty("boolean"),"unknown");
		String tagValue;
		String tagValueOut=null;
		boolean booleanOut= new Boolean(booleanOutStr).booleanValue();
		if (tagOutStr!= null && booleanOutStr!= null)
		{
			tagValue=(String) ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getTagList().get(tagOutStr);
			// The boolean attribute chooses whether the tag must be present ("true") or absent
			// (any other text). The nested source is expanded only when that holds.
			if ((booleanOut && tagValue!=null) || (!booleanOut && tagValue==null))
			{
				tagValueOut=tagValue;
				outrdvs=  generate(generator);
			}
		}
		return outrdvs;
	}
	public String replaceTagValue(NdGenerator.GeneratorSource generator, NdGenerator.CommandAttributes command)
	{
		String                outrdvs;
		String tagOutStr;
		tagOutStr=getAttribute(command.getProperty("tag"),"unknown");
		String valueOutStr;
		valueOutStr=getAttribute(command.getProperty("value"),"unknown");
		String booleanOutStr;
		booleanOutStr=getAttribute(command.getProperty("boolean"),"unknown");
		String replacementOutStr;
		replacementOutStr=getAttribute(command.getProperty("replacement"),"unknown");
		String defaultOutStr;
		defaultOutStr=getAttribute(command.getProperty("default"),"unknown");
		String tagValue;
		String tagValueOut=null;
		boolean booleanOut= new Boolean(booleanOutStr).booleanValue();
		if (tagOutStr!= null && booleanOutStr!= null)
		{
			tagValue=(String) ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getTagList().get(tagOutStr);
			// Returns the replacement only when the presence test passes and the tag's value
			// equals the value attribute. For example, if X maps to "a", then value "a" gives the
			// replacement and value "b" gives the default. Every other path gives the default.
			if ((booleanOut && tagValue!=null) || (!booleanOut && tagValue==null))
			{
				if (valueOutStr.equals(tagValue))
				{
					tagValueOut=tagValue;
					outrdvs=  replacementOutStr;
				}
				else
				{
					outrdvs=  defaultOutStr;
				}
			}
			else
			{
				outrdvs=  defaultOutStr;
			}
		}
		else
		{
			outrdvs=  defaultOutStr;
		}
		return outrdvs;
	}
	public String searchAndReplaceTagValue(NdGenerator.GeneratorSource generator, NdGenerator.CommandAttributes command)
	{
		String tagOutStr;
		tagOutStr=getAttribute(command.getProperty("tag"),"unknown");
		String searchOutStr;
		searchOutStr=getAttribute(command.getProperty("search"),"unknown");
		String replaceOutStr;
		replaceOutStr=getAttribute(command.getProperty("replace"),"unknown");
		String            tagValue=null;
		String          tagValueOut=null;
		if (tagOutStr!= null)
		{
			// The tag's value is looked up and the search attribute is compiled as a regular
			// expression. Matches in the tag's value are then replaced with the replace attribute.
			tagValue=(String) ((NdEJBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getTagList().get(tagOutStr);
		}
		tagValueOut=tagValue;
		NdRegularExpression re=null;
		try
		{
			re=new NdRegularExpression(searchOutStr,null);
		}
		catch(NdRegExSyntaxException se)
		{
			// The method declares no checked exceptions, so a bad search pattern is rethrown
			// wrapped in a runtime exception.
			throw new NdWrappedRuntimeException(se);
		}
		return re.substitute(tagValueOut, replaceOutStr);
	}
}
