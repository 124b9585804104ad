// Generated on <QDW:now/>: the server configuration, serialized.
<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.util.NdBase64;
import com.quarilix.util.NdSessionStateSerializer;

public class <QDW:prefix/>ServerConfigFactory implements NdServerConfigFactory {

    // Base64 text of the serialized server configuration, split over array elements;
    // getServerConfig passes the whole array to NdBase64.decode.
    private final static String[] _SERVER_CONFIG_ARRAY = {
<QDW:serializedServerConfig/>
    };

    // Decodes and deserializes on every call with nothing cached; any failure, including a failed
    // cast to NdServerConfig, is wrapped in NdServerException.
    public NdServerConfig getServerConfig() throws NdServerException {
        try {
            return (NdServerConfig) NdSessionStateSerializer.deserialize(
                NdBase64.decode(_SERVER_CONFIG_ARRAY, 0, _SERVER_CONFIG_ARRAY.length));
        } catch (Exception e) {
            throw new NdServerException(e);
        }
    }
}
