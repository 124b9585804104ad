/* Stand-in for the rules repository (not rebuilt here): something that extracts part of a project for deployment. */
package com.quarilix.template.repository.deploy;

public interface NdRomExtractor
{
}
