<QDW:include filename="EjbHeader.java"/>/**
 * Stateless session bean running the rule server <QDW:serverConfigName/>; its configuration is the
 * resource <QDW:serverConfigFileNameBase/> that the env-entry ndconfig.server of its descriptor names.
 */
public class <QDW:beanClassName/> extends com.quarilix.server.deploy.ejb.session.NdStatelessEjbServerBean
        implements <QDW:businessInterfaceName/> {
<QDW:method>
    public <QDW:returnType/> <QDW:invokeMethodName/>(<QDW:parameter><QDW:type/> <QDW:name/><QDW:comma/></QDW:parameter>) throws java.rmi.RemoteException {
        Object result = invokeService("<QDW:serviceName/>", "<QDW:entryPointId/>", new Object[] {<QDW:parameter><QDW:name/><QDW:comma/></QDW:parameter>});
<QDW:hasReturnType>        return (<QDW:boxedReturnType/>) result;
</QDW:hasReturnType>    }
</QDW:method>}
