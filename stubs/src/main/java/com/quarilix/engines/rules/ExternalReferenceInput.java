/* Stand-in for the rule engine (not rebuilt here): marks a reader that resolves references to outside classes, methods and properties. */
package com.quarilix.engines.rules;

public interface ExternalReferenceInput
{
}
