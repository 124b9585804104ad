/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Creates and releases the Java object streams a .NET deserialization reads embedded Java content with. */
public interface NdJavaStreamFactory {
    ObjectInputStream createStream(InputStream in) throws IOException;

    void releaseStream(ObjectInputStream in);
}
