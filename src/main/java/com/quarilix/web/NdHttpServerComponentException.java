package com.quarilix.web;

public class NdHttpServerComponentException extends Exception
{
}
