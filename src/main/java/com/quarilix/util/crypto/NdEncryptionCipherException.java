package com.quarilix.util.crypto;

public class NdEncryptionCipherException extends Exception
{
}
