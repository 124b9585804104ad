/* Stand-in for the rules repository (not rebuilt here): supplies the user name and password a connection lacks. */
package com.quarilix.repository.base;

import java.net.PasswordAuthentication;

public interface NdCredentialsProvider
{
    /** Null when the provider has none for that repository. */
    PasswordAuthentication getCredentials(String repositoryName) throws NdRepositoryException;
}
