/* Stand-in for the rules repository (not rebuilt here): the base of the providers that offer a project's functionals to choose from. */
package com.quarilix.template.repository.provider;

public class NdPromFunctionalsProvider
{
}
