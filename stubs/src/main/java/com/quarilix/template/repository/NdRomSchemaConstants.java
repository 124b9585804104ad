/* Stand-in for the rules repository (not rebuilt here): the schema constants of the repository object model (none are used here). */
package com.quarilix.template.repository;

public interface NdRomSchemaConstants
{
}
