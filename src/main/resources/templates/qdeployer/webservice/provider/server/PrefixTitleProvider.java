<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import javax.xml.transform.Source;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

/**
 * SOAP web service of the rule server <QDW:serverConfigName/> as described by its WSDL: each payload
 * goes to the server named in the ndconfig.server resource of this package (NdWebServiceProvider).
 */
@WebServiceProvider(serviceName = "<QDW:providerClassName/>Service")
@ServiceMode(Service.Mode.PAYLOAD)
public class <QDW:providerClassName/> implements Provider<Source> {

<QDW:include filename="WsServer.java"/>
    public Source invoke(Source request) {
        try {
            com.quarilix.server.deploy.webservice.java.NdWebServiceProvider provider =
                    (com.quarilix.server.deploy.webservice.java.NdWebServiceProvider) server();
            return provider.processSOAPPayload(request, "<QDW:serviceName/>");
        } catch (com.quarilix.server.base.NdServerException e) {
            throw new WebServiceException(e.getMessage(), e);
        }
    }
}
