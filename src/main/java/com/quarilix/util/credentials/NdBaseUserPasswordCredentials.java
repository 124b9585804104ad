package com.quarilix.util.credentials;

public class NdBaseUserPasswordCredentials
{
}
