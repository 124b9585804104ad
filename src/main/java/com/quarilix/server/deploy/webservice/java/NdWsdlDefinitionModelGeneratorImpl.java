/*
 * Builds a WSDL definition for an RPC/literal SOAP web service exposing a deployed rules server,
 * using the deployer model's server configuration and the tags of its deployment environment.
 * generateModel drives the whole build. It stores the deployer model, creates a fresh definition
 * model and reads system properties that choose SOAP 1.2 or SOAP 1.1 extensions and decide whether
 * an authorization header is added. It then builds the port type (one operation per usable entry
 * point, each with request and response messages), the service with its port, binding and address,
 * and finally the schema Types. getXMLType maps each entry point's parameter and return type
 * descriptors to schema QNames and registers schemas, elements and collection types in the
 * definition model as it goes, which is why Types are built last. The fields deployerModel,
 * targetNamespace and soapBindingType are set by generateModel and read by the builder methods, so
 * those methods depend on it running first.
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.engines.rules.NdAdvisorExternalJavaCollectionTypeDescriptor;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlClass;
import com.quarilix.engines.rules.xml.NdAdvisorExternalXmlTypeDescriptor;
import com.quarilix.engines.rules.xml.NdDefXmlClassProviderResource;
import com.quarilix.engines.rules.xml.NdXmlClass;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceConfig;
import com.quarilix.server.deploy.rules.NdDeployRulesServiceEntryPointConfig;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModel;
import com.quarilix.server.deploy.webservice.NdWsdlDefinitionModelGenerator;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.qdeployer.NdEJBDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.server.qdeployer.filegen.NdQDeployerJavaExtractor;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdSystemProperties;

import java.util.Hashtable;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Each generateModel call replaces the held definition model and per-call fields, so
 * getWsdlDefinitionModel returns the result of the latest call.
 */
public class NdWsdlDefinitionModelGeneratorImpl extends NdWsdlDefinitionModelGenerator {
    private NdWsdlDefinitionModelImpl definitionModel;
    /**
     * Namespace of every QName this class creates: the service, port type, binding, messages and
     * authorization header element. It comes from the WebServiceNamespace environment tag, or the
     * default when that tag is absent.
     */
    private transient String targetNamespace;
    /**
     * SOAP 1.2 extensions are used only when this equals the SOAP 1.2 WSDL binding namespace
     * exactly. Null or any other value falls back to SOAP 1.1 extensions in every branch below.
     */
    private String soapBindingType;
    private NdQDeployerModel deployerModel;

    /**
     * Used by getWebServiceNamespace when the environment tag WebServiceNamespace is missing or
     * has length zero.
     */
    static final String DEFAULT_NAMESPACE = "http://www.fairisaac.com/blazeadvisor/webservice";

    /**
     * One entry per usable rules entry point. A null returnType gives a response message with no
     * part, and null parameters give a request message with no parts.
     */
    class OperationDescriptor{
        QName returnType;
        String entryPointName;
        ParameterDescriptor[] parameters;

        OperationDescriptor (QName returnType, String entryPointName, ParameterDescriptor[] parameters) {
            this.returnType = returnType;
            this.entryPointName = entryPointName;
            this.parameters = parameters;
        }

    }

    /**
     * Pairs an entry point parameter's schema type QName with its name from the extractor;
     * createParts turns each into one message Part.
     */
    class ParameterDescriptor{
        QName typeName;
        String parameterName;

        ParameterDescriptor (QName qName, String parameterName) {
            typeName = qName;
            this.parameterName = parameterName;
        }
    }

    /**
     * QName that also carries collection details. getXMLType builds one for each collection type:
     * its local part is the contained type's local part plus "s", its prefix is "tns", and it
     * records the contained QName. fixedArray starts true and numElements starts at zero, and
     * neither is changed in this class.
     */
    public static class NdCollectionQName extends QName{

        private boolean fixedArray = true;
        private int numElements;
        private QName containedQName;

        public NdCollectionQName (String param0) {
            super(param0);
        }

        public NdCollectionQName (String param0, String param1) {
            super(param0, param1);
        }

        public NdCollectionQName (String param0, String param1, String param2) {
            super(param0, param1, param2);
        }

        public QName getContainedQName () {
            return containedQName;
        }

        public void setContainedQName (QName qName) {
            this.containedQName = qName;
        }

        public boolean isFixedArray () {
            return fixedArray;
        }

        public void setFixedArray (boolean fixed) {
            this.fixedArray = fixed;
        }

        public int getNumElements () {
            return numElements;
        }

        public void setNumElements (int num) {
            this.numElements = num;
        }
    }

    /**
     * Returns null until generateModel has run at least once.
     */
    public NdWsdlDefinitionModel getWsdlDefinitionModel() {
        return definitionModel;
    }

    /**
     * The order of steps matters. targetNamespace and soapBindingType must be set before any
     * builder runs, the port type must be in the definition before the service is built, and Types
     * come last so that they see every registration made by getXMLType.
     */
    public void generateModel(NdQDeployerModel deployerModel) throws NdServerException {
        try {
            this.deployerModel = deployerModel;
            this.definitionModel = new NdWsdlDefinitionModelImpl();
            deployerModel.getDeploymentEnvironment().getDeploymentEnvironment();
            String deploymentEnvironment = NdSystemProperties.getSystemProperty("DMP_ENV");
            // The header is required whenever the DMP_ENV property exists, whatever its value,
            // including an empty string.
            boolean authorizationHeaderRequired = (deploymentEnvironment != null);

            // Read once here and checked by createPort2 and createBinding2 on each SOAP extension
            // they add.
            soapBindingType = NdSystemProperties.getSystemProperty("RMA_SOAP_BINDING_TYPE");

            definitionModel.setAuthorizationHeaderRequired(authorizationHeaderRequired);

            // Find the xml class provider resource - if exists.
            NdDefXmlClassProviderResource classProviders = findXmlClassProviderResource(deployerModel);
            // Null when the class providers hold no XML provider resource; it is stored either
            // way.
            definitionModel.setXmlClassProviderResource(classProviders);

            //Set the target namespace. Default value is set in case this namespace name
            //cannot be retrieved from environment setup.
            targetNamespace = getWebServiceNamespace();
            // Must be assigned before createPortType2 and createService2, since every QName they
            // build uses this field.
            definitionModel.setTargetNamespace(targetNamespace);

            //Set the document's QName - namespace:name;
            definitionModel.getDefinition().setQName(new QName(targetNamespace, getServerName()));

            //Create the portType
            PortType portType = createPortType2();
            // createBinding2 looks this port type up in the definition by QName, so it has to be
            // added before createService2 runs.
            definitionModel.getDefinition().addPortType(portType);

            //Create the service.
            Service service = createService2();
            definitionModel.getDefinition().addService(service);

            // Create the Types element.
            Types types = createTypes();
            // createTypes runs after all getXMLType calls made while building operations, so
            // makeTypes works from every schema, element and collection registration they made.
            definitionModel.getDefinition().setTypes(types);
        }
        catch (Exception e) {
            // Any failure, including the IllegalArgumentException raised for an unsupported type,
            // reaches callers wrapped in NdServerException.
            throw new NdServerException(e);
        }
    }

    /**
     * Scans the class provider resources in order and returns the first one that is an
     * NdDefXmlClassProviderResource. It returns null when the array is null or nothing matches.
     */
    private NdDefXmlClassProviderResource findXmlClassProviderResource (NdQDeployerModel deployerModel) throws NdRomException {
        NdClassProviderResource[] resources = deployerModel.getExtractor().getBomSupport().getClassProviderResources();
        if (resources == null)
            return null;
        for (int i = 0; i < resources.length; i++) {
            if (resources[i] instanceof NdDefXmlClassProviderResource)
                return (NdDefXmlClassProviderResource)resources[i];
        }
        return null;
    }

    /**
     * The port type's QName is targetNamespace plus getPortTypeName(). createService2 rebuilds the
     * same name to find this port type again.
     */
    PortType createPortType2 () throws Exception {
        String webServiceName = getPortTypeName();
        PortType portType = definitionModel.getDefinition().createPortType();
        portType.setQName(new QName(targetNamespace, webServiceName));
        portType.setUndefined(false);
        OperationDescriptor[] descriptors = createOperationDescriptors();
        Operation[] operations = new Operation[descriptors.length];
        for (int j = 0; j < operations.length; j++) {
            // createOperationDescriptors leaves a null slot for each entry point with no
            // invocation setup. Those slots are skipped, so the port type can have fewer
            // operations than there are entry points.
            if (descriptors[j] == null)
                continue;
            operations[j] = createOperation2(descriptors[j]);
            portType.addOperation(operations[j]);
        }
        return portType;
    }

    /**
     * Returns null rather than an empty array for null or empty input, and createOperation2 checks
     * for that. Part order follows parameter order.
     */
    Part[] createParts (ParameterDescriptor[] parameterDescriptors) {
        Part[] parts = null;
        if (parameterDescriptors == null || parameterDescriptors.length == 0)
            return parts;

        parts = new Part[parameterDescriptors.length];
        for (int i = 0; i < parameterDescriptors.length; i++) {
            parts[i] = definitionModel.getDefinition().createPart();
            parts[i].setName(parameterDescriptors[i].parameterName);
            parts[i].setTypeName(parameterDescriptors[i].typeName);
        }

        return parts;
    }

    /**
     * The response carries the result as a single part named "return" whose type is the given
     * QName.
     */
    Part createReturnPart (QName qName) {
        Part part = definitionModel.getDefinition().createPart();
        part.setName("return");
        part.setTypeName(qName);
        return part;
    }

    /**
     * Builds both messages for every operation even when the entry point has no parameters or no
     * result. For an entry point named scoreApplicant, the messages are scoreApplicantRequest and
     * scoreApplicantResponse in targetNamespace.
     */
    Operation createOperation2 (OperationDescriptor descriptor) {
        Operation operation = definitionModel.getDefinition().createOperation();
        operation.setName(descriptor.entryPointName);
        operation.setUndefined(false);
        Input input = definitionModel.getDefinition().createInput();
        Output output = definitionModel.getDefinition().createOutput();
        operation.setInput(input);
        operation.setOutput(output);

        Message inMessage = definitionModel.getDefinition().createMessage();
        inMessage.setQName(new QName(targetNamespace, descriptor.entryPointName + "Request"));
        inMessage.setUndefined(false);
        definitionModel.getDefinition().addMessage(inMessage);
        input.setMessage(inMessage);
        Part[] parts = createParts(descriptor.parameters);
        if (parts != null) {
            for (int j = 0; j < parts.length; j++) {
                inMessage.addPart(parts[j]);
            }
        }

        Message outputMessage = definitionModel.getDefinition().createMessage();
        outputMessage.setQName(new QName(targetNamespace, descriptor.entryPointName + "Response"));
        outputMessage.setUndefined(false);
        definitionModel.getDefinition().addMessage(outputMessage);

        output.setMessage(outputMessage);
        // A null return type, for example a primitive with no XSD name in getXMLType, leaves the
        // response message without parts.
        if (descriptor.returnType != null) {
            outputMessage.addPart(createReturnPart(descriptor.returnType));
        }

        return operation;
    }

    /**
     * Builds a service with exactly one port. The port refers to the port type by a name rebuilt
     * through getPortTypeName, which produces the same string createPortType2 used.
     */
    Service createService2 () throws Exception {
        String webServiceName = getServiceName();
        Service service = definitionModel.getDefinition().createService();
        QName serviceQName = new QName(targetNamespace, webServiceName);
        service.setQName(serviceQName);
        String portTypeName = getPortTypeName();
        Port port = createPort2(new QName(targetNamespace, portTypeName));
        service.addPort(port);
        return service;
    }


    /**
     * Creating the port also creates its binding, so the definition gets one binding for its
     * single port. The address extension follows soapBindingType the same way the binding does.
     */
    Port createPort2 (QName portTypeName) throws Exception {
        Port port = definitionModel.getDefinition().createPort();
        String portName = getPortName();
        port.setName(portName);

        // The comparison is exact string equality, so any other spelling of the namespace selects
        // the SOAP 1.1 address.
        if (soapBindingType != null && soapBindingType.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
            QName soapAddressQname = new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "address");
            SOAP12Address address = (SOAP12Address)definitionModel.createExtension(Port.class, soapAddressQname);
            // The location is the base URL from the environment tags, then the server name, then
            // the service name, joined by slashes.
            String addressLocation = getServiceAddress();
            address.setLocationURI(addressLocation);
            port.addExtensibilityElement(address);
        } else {
            QName soapAddressQname = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "address");
            SOAPAddress address = (SOAPAddress)definitionModel.createExtension(Port.class, soapAddressQname);
            String addressLocation = getServiceAddress();
            address.setLocationURI(addressLocation);
            port.addExtensibilityElement(address);
        }
        Binding binding = createBinding2(portTypeName);
        port.setBinding(binding);

        return port;
    }

    Types createTypes () throws ParserConfigurationException {
        return definitionModel.makeTypes();
    }

    /**
     * Builds the RPC binding. For each port type operation it adds a binding operation with an
     * empty SOAP action and literal input and output bodies in the definition's target namespace,
     * plus an authorization header on the input when the model requires one.
     */
    Binding createBinding2 (QName portTypeName) throws WSDLException {
        // Create the WSDL binding definition
        Binding binding = definitionModel.getDefinition().createBinding();
        // The binding is added to the definition first and filled in afterwards through the same
        // reference.
        definitionModel.getDefinition().addBinding(binding);
        binding.setUndefined(false);
        String bindingName = getBindingName();
        QName bindingQName = new QName(targetNamespace, bindingName);
        binding.setQName(bindingQName);
        // Depends on generateModel having already added the port type under this QName; otherwise
        // there is no port type to attach.
        PortType portType = definitionModel.getDefinition().getPortType(portTypeName);
        binding.setPortType(portType);

        // Set the "use SOAP style" info
        String transportUri = null;

        if (soapBindingType != null && soapBindingType.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
            QName soapBindingQName = new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "binding");
            SOAP12Binding soapBinding = (SOAP12Binding)definitionModel.createExtension(Binding.class, soapBindingQName);
            // RPC style over the HTTP transport is used for both SOAP versions; only the extension
            // classes differ.
            soapBinding.setStyle("rpc");
            transportUri = "http://schemas.xmlsoap.org/soap/http";
            soapBinding.setTransportURI(transportUri);
            binding.addExtensibilityElement(soapBinding);
        } else {
            QName soapBindingQName = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "binding");
            SOAPBinding soapBinding = (SOAPBinding)definitionModel.createExtension(Binding.class, soapBindingQName);
            soapBinding.setStyle("rpc");
            transportUri = "http://schemas.xmlsoap.org/soap/http";
            soapBinding.setTransportURI(transportUri);
            binding.addExtensibilityElement(soapBinding);
        }

        int operationSize = portType.getOperations().size();

        // Every operation in the port type gets a binding operation with the same name, so the
        // binding covers exactly the operations that createPortType2 added.
        Operation[] operations = (Operation[])portType.getOperations().toArray(new Operation[operationSize]);
        for (int i = 0; i < operations.length; i++) {
            String operationName = operations[i].getName();

            BindingOperation bindingOperation = definitionModel.getDefinition().createBindingOperation();
            binding.addBindingOperation(bindingOperation);
            bindingOperation.setName(operationName);

            // Add the operation reference.
            bindingOperation.setOperation(operations[i]);

            if (soapBindingType != null && soapBindingType.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
                SOAP12Operation soapBindingOperation = (SOAP12Operation)definitionModel.createExtension(BindingOperation.class, new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "operation"));
                bindingOperation.addExtensibilityElement(soapBindingOperation);
                // Each operation is bound with an empty SOAP action string.
                soapBindingOperation.setSoapActionURI("");
            } else {
                SOAPOperation soapBindingOperation = (SOAPOperation)definitionModel.createExtension(BindingOperation.class, new QName("http://schemas.xmlsoap.org/wsdl/soap/", "operation"));
                bindingOperation.addExtensibilityElement(soapBindingOperation);
                soapBindingOperation.setSoapActionURI("");
            }

            // Generate the body definition for this Wsdl operation binding
            BindingInput bindingInput = definitionModel.getDefinition().createBindingInput();
            bindingOperation.setBindingInput(bindingInput);

            if (soapBindingType != null && soapBindingType.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
                SOAP12Body soapBody = (SOAP12Body)definitionModel.createExtension(BindingInput.class, new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "body"));
                bindingInput.addExtensibilityElement(soapBody);
                // Literal use with a namespace on the body matches the RPC style set on the
                // binding; the namespace is the definition's target namespace.
                soapBody.setUse("literal");
                if (shouldSetBodyNamespace())
                    soapBody.setNamespaceURI(definitionModel.getDefinition().getTargetNamespace());
            } else {
                SOAPBody soapBody = (SOAPBody)definitionModel.createExtension(BindingInput.class, new QName("http://schemas.xmlsoap.org/wsdl/soap/", "body"));
                bindingInput.addExtensibilityElement(soapBody);
                soapBody.setUse("literal");
                // shouldSetBodyNamespace returns true, so the namespace is set on every input and
                // output body.
                if (shouldSetBodyNamespace())
                    soapBody.setNamespaceURI(definitionModel.getDefinition().getTargetNamespace());
            }

            // When DMP_ENV is set, every operation's input carries a SOAP header built from a
            // message named AuthorizationHeader. That message is rebuilt and added again for each
            // operation under the same QName.
            if (definitionModel.isAuthorizationHeaderRequired()) {
                Part authHeaderPart = definitionModel.getDefinition().createPart();
                authHeaderPart.setName("AuthorizationHeader");
                // The header part refers to an element named Authorization in targetNamespace, not
                // to a type, unlike the operation parts.
                authHeaderPart.setElementName(new QName(targetNamespace, "Authorization"));
                Message authHeaderMessage = definitionModel.getDefinition().createMessage();
                authHeaderMessage.setQName(new QName(targetNamespace, "AuthorizationHeader"));
                authHeaderMessage.setUndefined(false);
                authHeaderMessage.addPart(authHeaderPart);
                definitionModel.getDefinition().addMessage(authHeaderMessage);
                if (soapBindingType != null && soapBindingType.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
                    SOAP12Header authHeader = (SOAP12Header)definitionModel.createExtension(BindingInput.class, new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "header"));
                    authHeader.setMessage(authHeaderMessage.getQName());
                    // The header names its message by QName and its part by name, so both must
                    // match the message and part built just above.
                    authHeader.setPart(authHeaderPart.getName());
                    authHeader.setUse("literal");
                    bindingInput.addExtensibilityElement(authHeader);
                } else {
                    SOAPHeader authHeader = (SOAPHeader)definitionModel.createExtension(BindingInput.class, new QName("http://schemas.xmlsoap.org/wsdl/soap/", "header"));
                    authHeader.setMessage(authHeaderMessage.getQName());
                    authHeader.setPart(authHeaderPart.getName());
                    authHeader.setUse("literal");
                    bindingInput.addExtensibilityElement(authHeader);
                }
            }

            // Generate the output definition for this Wsdl operation binding
            BindingOutput bindingOutput = definitionModel.getDefinition().createBindingOutput();
            bindingOperation.setBindingOutput(bindingOutput);
            if (soapBindingType != null && soapBindingType.equals("http://schemas.xmlsoap.org/wsdl/soap12/")) {
                SOAP12Body soapResult = (SOAP12Body)definitionModel.createExtension(BindingOutput.class, new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "body"));
                bindingOutput.addExtensibilityElement(soapResult);
                soapResult.setUse("literal");
                if (shouldSetBodyNamespace())
                    soapResult.setNamespaceURI(definitionModel.getDefinition().getTargetNamespace());
            } else {
                SOAPBody soapResult = (SOAPBody)definitionModel.createExtension(BindingOutput.class, new QName("http://schemas.xmlsoap.org/wsdl/soap/", "body"));
                bindingOutput.addExtensibilityElement(soapResult);
                soapResult.setUse("literal");
                if (shouldSetBodyNamespace())
                    soapResult.setNamespaceURI(definitionModel.getDefinition().getTargetNamespace());
            }

        }
        return binding;
    }

    /**
     * Returns true in every case, so every body gets a namespace.
     */
    private boolean shouldSetBodyNamespace() {
        return true;
    }

    /**
     * Composes the port address from the environment's base URL, the server name and the service
     * name. A Host tag of srv1 and a Port tag of 8080 give srv1:8080 after the scheme, followed by
     * /<ServerName>/<ServiceName>.
     */
    String getServiceAddress () throws Exception {
        String serverName = getServerName();
        String serviceName = getServiceName();
        String baseUrl = getBaseUrl();
        return baseUrl + "/" + serverName + "/" + serviceName;
    }

    /**
     * The server configuration name is passed through makeFileNameValid and then capitalizeInitial
     * before it is used in any generated name.
     */
    private String getCapitalizedServerName () {
        return NdDeploymentUtil.capitalizeInitial(NdDeploymentUtil.makeFileNameValid(deployerModel.getServerConfig().getName()));
    }

    /**
     * A null or empty prefix is returned unchanged; only a non-empty prefix is made file-name
     * valid and capitalized.
     */
    private String getCapitalizedPrefix () {
        String prefix = deployerModel.getDeploymentCode().getPrefix();
        if (prefix != null && prefix.length() != 0) {
            prefix = NdDeploymentUtil.capitalizeInitial(NdDeploymentUtil.makeFileNameValid(prefix));
        }
        return prefix;
    }

    /**
     * Every generated name is the prefix, then the server name, then a fixed suffix. A prefix of
     * loan and a server of scoring that are already valid file names give LoanScoringBinding, and
     * the sibling methods give LoanScoringPort, LoanScoringPortType, LoanScoringService and
     * LoanScoringServer.
     */
    String getBindingName () {
        return getCapitalizedPrefix() + getCapitalizedServerName() + "Binding";
    }

    String getPortName () {
        return getCapitalizedPrefix() + getCapitalizedServerName() + "Port";
    }

    String getPortTypeName () {
        return getCapitalizedPrefix() + getCapitalizedServerName() + "PortType";
    }

    String getServiceName () {
        return getCapitalizedPrefix() + getCapitalizedServerName() + "Service";
    }

    /**
     * Used for the definition's local name and as the first path segment of the service address.
     */
    String getServerName () {
        return getCapitalizedPrefix() + getCapitalizedServerName() + "Server";
    }

    /**
     * Reads the WebServiceNamespace tag from the EJB deployment environment's tag list. A null or
     * empty value gives DEFAULT_NAMESPACE.
     */
    String getWebServiceNamespace () throws Exception {
        String namespace = null;
        NdEJBDeploymentEnvironmentDetails deploymentEnvironment = (NdEJBDeploymentEnvironmentDetails)deployerModel.getDeploymentEnvironment();
        Hashtable table = deploymentEnvironment.getTagList();
        namespace = (String)table.get("WebServiceNamespace");
        if (namespace == null || namespace.length() == 0)
            namespace = DEFAULT_NAMESPACE;
        return namespace;
    }

    /**
     * The Host and Port tags are inserted as text into an HTTP base URL with no trailing slash, so
     * getServiceAddress adds the separator.
     */
    String getBaseUrl () throws Exception {
        NdEJBDeploymentEnvironmentDetails deploymentEnvironment = (NdEJBDeploymentEnvironmentDetails)deployerModel.getDeploymentEnvironment();
        Hashtable table = deploymentEnvironment.getTagList();
        String host = (String)table.get("Host");
        String port = (String)table.get("Port");
        return "http://" + host + ":" + port;
    }

    /**
     * Maps a type descriptor to a schema QName in three cases: XML classes, primitives and
     * collections. Any other descriptor throws IllegalArgumentException. XML classes and
     * collections also register schemas, elements or collection types in the definition model, and
     * the collection case and element-with-named-type case recurse into this method.
     */
    protected QName getXMLType (NdQDeployerJavaExtractor extractor, NdExternalTypeDescriptor descriptor) throws Exception {
        QName qName = null;
        boolean typeAndElementNamesAreDifferent = false;
        if (descriptor instanceof NdAdvisorExternalXmlTypeDescriptor) {
            NdAdvisorExternalXmlClass xmlClass = (NdAdvisorExternalXmlClass)extractor.getBomSupport().getBomClass(descriptor).getRuntimeBinding();
            NdXmlClass xmlClassImpl = xmlClass.getXmlClass();
            String nodeName = xmlClassImpl.getNodeName();
            String nodeTypeName = xmlClassImpl.getNodeTypeName();
            String key = xmlClass.getKey();
            String schemaKey = xmlClassImpl.getSchemaKey();
            String namespace = xmlClassImpl.getNamespace();
            // An XML class with no namespace of its own is placed in the WSDL's target namespace.
            if (namespace == null || namespace.length() == 0)
                namespace = definitionModel.getDefinition().getTargetNamespace();
            // The schema is registered only when the class has a key; the prefix lookup below runs
            // in every case.
            if (key != null)
                definitionModel.registerSchema(schemaKey, key, namespace);
            String prefix = definitionModel.getSchemaPrefix(namespace);
            qName = new QName(namespace, nodeName, prefix);
            // When the element name and type name differ, the QName must name the type rather than
            // the element. A type found in the external package is resolved recursively through
            // its implementation class; otherwise the type name is used in the same namespace and
            // prefix.
            if (!nodeName.equals(nodeTypeName)) {
                typeAndElementNamesAreDifferent = true;
                if (nodeTypeName != null) {
                    NdExternalClass typeExternalClass = xmlClass.getExternalPackage().findExternalClass(nodeTypeName);
                    if (typeExternalClass != null) {
                        NdExternalTypeDescriptor typeExternalClassDescriptor = typeExternalClass.getImplementationClass();
                        qName = getXMLType(extractor, typeExternalClassDescriptor);
                    } else {
                        qName = new QName(namespace, nodeTypeName, prefix);
                    }
                }
            }

            // An element with a separately named type is registered under the schema key when
            // there is one, otherwise under the class key; with both null, nothing is registered.
            // When element and type names match, the QName is registered as a type under the
            // schema key.
            if (typeAndElementNamesAreDifferent) {
                nodeName = xmlClass.getElementName();
                if (schemaKey != null)
                    definitionModel.registerElementQName(schemaKey, nodeName, qName);
                else if (key != null)
                    definitionModel.registerElementQName(key, nodeName, qName);
            } else {
                definitionModel.registerTypeWithSchemaKey(schemaKey, qName);
            }
        } else if (descriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor) {
            // Primitives map to built-in XSD types with the xsd prefix. When the mapping has no
            // XSD name, qName stays null, which drops the return part or leaves a parameter part
            // with no type.
            NdAdvisorPrimitiveJavaTypeDescriptor primitiveType = (NdAdvisorPrimitiveJavaTypeDescriptor)descriptor;
            String typeName = NdAdvisorWebServiceXmlTypes.primitiveTypeToXSType(primitiveType).getXsdTypeName();
            if (typeName != null) {
                qName = new QName("http://www.w3.org/2001/XMLSchema", typeName, "xsd");
            }
        } else if (descriptor instanceof NdAdvisorExternalJavaCollectionTypeDescriptor) {
            // The contained type is resolved first, possibly registering it. A contained QName
            // with local part Applicant becomes a collection type named Applicants in the target
            // namespace with prefix tns, and the QName returned by registerCollectionQName is
            // used.
            NdAdvisorExternalJavaCollectionTypeDescriptor collectionTypeDescriptor = (NdAdvisorExternalJavaCollectionTypeDescriptor)descriptor;
            NdExternalTypeDescriptor containedType = collectionTypeDescriptor.getContainedTypeDescriptor();
            QName containedTypeQName = getXMLType(extractor, containedType);
            String collectionTypeQNameLocalPart = containedTypeQName.getLocalPart() + "s";
            String collectionNamespaceUri = definitionModel.getDefinition().getTargetNamespace();
            NdCollectionQName collectionTypeQName = new NdCollectionQName(collectionNamespaceUri, collectionTypeQNameLocalPart, "tns");
            collectionTypeQName.setContainedQName(containedTypeQName);
            qName = definitionModel.registerCollectionQName(collectionTypeQName);
        } else {
            // The bare type name goes into the message here; getReturnXmlType and
            // getParameterDescriptors catch this and rethrow with entry point context.
            String name = extractor.getBomSupport().getTypeName(descriptor);
            throw new IllegalArgumentException(NdStrings.format1("TypeNotSupportedInXMLDocumentWebService", name));
        }
        return qName;
    }

    /**
     * Reads only the first rules service configuration. The result has one slot per entry point,
     * and entry points lacking all three of the invocation functional, mapping class and arguments
     * object factory keep a null slot that createPortType2 skips.
     */
    private OperationDescriptor[] createOperationDescriptors () throws Exception {
        NdQDeployerJavaExtractor extractor = (NdQDeployerJavaExtractor)deployerModel.getExtractor();

        NdDeployRulesServiceConfig deployRulesServiceConfig = deployerModel.getServerConfig().getDeployRulesServiceConfig()[0];

        NdDeployRulesServiceEntryPointConfig[] entryPointConfigs = deployRulesServiceConfig.getDeployRulesServiceClientContextFactory().getDeployRulesServiceEntryPointConfig();
        OperationDescriptor[] descriptors = new OperationDescriptor[entryPointConfigs.length];
        for (int i = 0; i < entryPointConfigs.length; i++) {
            NdDeployRulesServiceEntryPointConfig entryPointConfig = entryPointConfigs[i];
            if (entryPointConfig.getSrlInvocationFunctional() == null && entryPointConfig.getSrlMappingClass() == null && entryPointConfig.getSrlArgumentsObjectFactory() == null)
                continue;
            QName returnType = getReturnXmlType(deployRulesServiceConfig, entryPointConfig, extractor);
            // The entry point id converted to a Java name becomes the operation name and the base
            // of both message names.
            String entryPointName = NdDeploymentUtil.convertStringToJavaName(entryPointConfig.getEntryPointId());
            ParameterDescriptor[] parameters = getParameterDescriptors(deployRulesServiceConfig,
                                                                       entryPointConfig,
                                                                       extractor);
            OperationDescriptor descriptor = new OperationDescriptor(returnType, entryPointName, parameters);
            descriptors[i] = descriptor;
        }
        return descriptors;
    }

    /**
     * Resolves the entry point's return type through getXMLType and rethrows an unsupported type
     * with the entry point id and the type name in the message.
     */
    private QName getReturnXmlType (NdDeployRulesServiceConfig serviceConfig, NdDeployRulesServiceEntryPointConfig entryPointConfig, NdQDeployerJavaExtractor extractor) throws Exception {
        NdExternalTypeDescriptor bomEquivalentTypeDescriptor = extractor.extractReturnTypeDescriptor(serviceConfig, entryPointConfig);
        try {
            return getXMLType(extractor, bomEquivalentTypeDescriptor);
        }
        catch (IllegalArgumentException E) {
            String name = extractor.getBomSupport().getTypeName(bomEquivalentTypeDescriptor);
            throw new IllegalArgumentException(NdStrings.format2("ReturnTypeNotSupportedInXMLDocumentWebService", entryPointConfig.getEntryPointId(), name));
        }
    }

    /**
     * Returns null when the entry point has no parameter types. Otherwise every type is resolved
     * first, and a failure reports the parameter's position counted from 1, the entry point id and
     * the type name.
     */
    private ParameterDescriptor[] getParameterDescriptors (NdDeployRulesServiceConfig deployRulesServiceConfig, NdDeployRulesServiceEntryPointConfig entryPointConfig, NdQDeployerJavaExtractor extractor) throws Exception {
        ParameterDescriptor[] parameters = null;
        NdExternalTypeDescriptor[] bomEquivalentParameterTypes = extractor.extractParameterTypeDescriptors(deployRulesServiceConfig, entryPointConfig);
        if (bomEquivalentParameterTypes == null || bomEquivalentParameterTypes.length == 0)
            return parameters;

        QName[] parameterTypes = new QName[bomEquivalentParameterTypes.length];
        for (int i = 0; i < bomEquivalentParameterTypes.length; i++) {
            try {
                parameterTypes[i] = getXMLType(extractor, bomEquivalentParameterTypes[i]);
            }
            catch (IllegalArgumentException e) {
                String name = extractor.getBomSupport().getTypeName(bomEquivalentParameterTypes[i]);
                throw new IllegalArgumentException(NdStrings.format3("ParameterTypeNotSupportedInXMLDocumentWebService", Integer.toString(i + 1), entryPointConfig.getEntryPointId(), name));
            }
        }

        // Names are matched to types by index, so the name array must have at least as many
        // entries as there are parameter types.
        String[] parameterNames = extractor.extractParameterNames(deployRulesServiceConfig, entryPointConfig, false);
        parameters = new ParameterDescriptor[parameterTypes.length];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = new ParameterDescriptor(parameterTypes[i], parameterNames[i]);
        }

        return parameters;
    }
}
