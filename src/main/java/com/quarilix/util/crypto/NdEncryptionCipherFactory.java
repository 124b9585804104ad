package com.quarilix.util.crypto;

public class NdEncryptionCipherFactory
{
}
