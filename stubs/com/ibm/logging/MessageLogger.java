/*
 * Stand-in for the logging library's MessageLogger, which can't be had: only the members the
 * sources call. Logger implements it.
 */
package com.ibm.logging;

public interface MessageLogger
{
    void message(long type, Object source, String method, String key);

    void message(long type, Object source, String method, String key, Object param);

    void message(long type, Object source, String method, String key, Object param1,
            Object param2);

    void exception(long type, Object source, String method, Throwable throwable);
}
