/* Stand-in for the template engine (not rebuilt here): told about content that could not be resolved. */
package com.quarilix.template.engine;

public interface NdUnresolvedContentHandler
{
}
