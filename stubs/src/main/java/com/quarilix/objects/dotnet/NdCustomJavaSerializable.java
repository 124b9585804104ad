/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.dotnet;

/** An object whose Java serialization a .NET host may customize. */
public interface NdCustomJavaSerializable {
}
