<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import javax.jws.WebMethod;
import javax.jws.WebService;

/**
 * SOAP web service of the rule server <QDW:serverConfigName/>: one operation per entry point.
 */
@WebService(serviceName = "<QDW:webServiceClassName/>Service")
public class <QDW:webServiceClassName/> {

<QDW:include filename="WsServer.java"/><QDW:method>
    @WebMethod
    public <QDW:returnType/> <QDW:invokeMethodName/>(<QDW:parameter><QDW:type/> <QDW:name/><QDW:comma/></QDW:parameter>) throws Exception {
        // The parameters are passed in declaration order as the entry point's arguments. When the
        // method has a return type, the result is cast to its boxed type, and a primitive return
        // type is then unboxed.
        Object result = server().invokeService("<QDW:serviceName/>", "<QDW:entryPointId/>", null, new Object[] {<QDW:parameter><QDW:name/><QDW:comma/></QDW:parameter>});
<QDW:hasReturnType>        return (<QDW:boxedReturnType/>) result;
</QDW:hasReturnType>    }
</QDW:method>}
