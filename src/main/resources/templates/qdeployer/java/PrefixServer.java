<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.local.NdLocalServerException;

/**
 * The rule server <QDW:serverConfigName/>: one method per entry point of its rule service.
 * Generated on <QDW:now/>.
 */
public class <QDW:serverClassName/> extends <QDW:parentServerClassFullName/> {

    // Hands the configuration straight to the parent server class, whose constructor may throw
    // NdLocalServerException.
    public <QDW:serverClassName/>(NdServerConfig serverConfig) throws NdLocalServerException {
        super(serverConfig);
    }
<QDW:method>
    public <QDW:returnType/> <QDW:invokeMethodName/>(<QDW:parameter><QDW:type/> <QDW:name/><QDW:comma/></QDW:parameter>)
            throws NdLocalServerException, NdServiceSessionException, NdServiceException {
        // Service name and entry point id are fixed at generation time, the third argument is
        // null, and the parameters are packed in declaration order; a method with a return type
        // casts the result to its boxed type, which unboxes for a primitive return.
        Object result = <QDW:serverInvocationMethod/>("<QDW:serviceName/>", "<QDW:entryPointId/>", null, new Object[] {<QDW:parameter><QDW:name/><QDW:comma/></QDW:parameter>});
<QDW:hasReturnType>        return (<QDW:boxedReturnType/>) result;
</QDW:hasReturnType>    }
</QDW:method>}
