<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * REST resource of the rule server <QDW:serverConfigName/>: one POST per entry point, arguments
 * as query parameters, the result as text.
 */
@Path("/<QDW:webServiceClassName/>")
public class <QDW:webServiceClassName/> {

<QDW:include filename="WsServer.java"/><QDW:method>
    @POST
    @Path("/<QDW:invokeMethodName/>")
    @Produces(MediaType.TEXT_PLAIN)
    public String <QDW:invokeMethodName/>(<QDW:parameter>@QueryParam("<QDW:name/>") <QDW:type/> <QDW:name/><QDW:comma/></QDW:parameter>) throws Exception {
        return String.valueOf(server().invokeService("<QDW:serviceName/>", "<QDW:entryPointId/>", null, new Object[] {<QDW:parameter><QDW:name/><QDW:comma/></QDW:parameter>}));
    }
</QDW:method>}
