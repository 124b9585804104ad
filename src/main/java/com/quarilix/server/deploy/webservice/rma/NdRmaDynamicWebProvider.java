package com.quarilix.server.deploy.webservice.rma;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.deploy.webservice.NdWebServiceDeploymentBase;
import com.quarilix.server.deploy.webservice.java.NdWebServiceProvider;

import javax.annotation.PreDestroy;
import javax.xml.transform.Source;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

/**
 * The web service of an RMA dynamic web deployment. The deployment places this class and its
 * server configuration (ndconfig.server) in this package, so the delegate server is the provider
 * that configuration names (NdWebServiceProvider, or NdDMPWebServiceProvider in DMP). Each SOAP
 * payload is handed to it for the first service of that server.
 */
@WebServiceProvider(serviceName = "RmaDynamicWebService")
@ServiceMode(Service.Mode.PAYLOAD)
public class NdRmaDynamicWebProvider extends NdWebServiceDeploymentBase implements Provider<Source>
{
    /**
     * The server is created on the first request, so a configuration that cannot start is reported
     * to the caller as a SOAP fault instead of failing the web application.
     */
    public Source invoke(Source request)
    {
        try {
            NdWebServiceProvider server;
            synchronized (this) {
                if (getDelegateServer() == null)
                    initialize();
                server = (NdWebServiceProvider) getDelegateServer();
            }
            return server.processSOAPPayload(request, server.getServiceNames()[0]);
        } catch (NdServerException e) {
            throw new WebServiceException(e.getMessage(), e);
        }
    }

    @PreDestroy
    public void destroy()
    {
        try {
            shutdown();
        } catch (NdServerException e) {
            throw new WebServiceException(e.getMessage(), e);
        }
    }
}
