/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Opens and closes the Java object streams a .NET deserialization reads embedded Java content with. */
public interface DotNetStreamHandler {
    ObjectInputStream openObjectInputStream(InputStream in) throws IOException;

    void closeObjectInputStream(ObjectInputStream in);
}
