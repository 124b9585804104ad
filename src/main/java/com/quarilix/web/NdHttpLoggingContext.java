package com.quarilix.web;

/**
 * Where web components write their log messages.
 */
public interface NdHttpLoggingContext
{
    void log(String message);

    void log(String message, Throwable throwable);
}
