/* Stand-in for the rules repository (not rebuilt here): the annotation of a project deployment; the stand-in annotates nothing beyond making one. */
package com.quarilix.template.repository.deploy;

public class NdDeploymentAnnotation
{
}
