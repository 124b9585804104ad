package com.quarilix.util.crypto;

public class NdEncryptionCipher
{
}
